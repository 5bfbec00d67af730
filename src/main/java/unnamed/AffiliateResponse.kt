/*
 * Holds an affiliate summary: wallet and totals arrive as strings, and the referral records nest
 * as Affiliate items.
 */
package unnamed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so callers must handle absent keys.
 */
data class AffiliateResponse(
    @Expose @SerializedName("wallet")
    val wallet: String?,
    @Expose @SerializedName("total_referred")
    val totalReferred: String?,
    @Expose @SerializedName("total_earning")
    val totalEarning: String?,
    @Expose @SerializedName("affiliates")
    val affiliates: List<Affiliate>?,
    @Expose @SerializedName("affiliate_url")
    val affiliateUrl: String?
)
