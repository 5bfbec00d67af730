/*
 * Holds one referral record decoded by Gson, linking referrer, referred user and transaction, with
 * payment, commission and rate as whole numbers.
 */
package unnamed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Affiliate(
    @Expose @SerializedName("id")
    val id: Int,
    @Expose @SerializedName("referrer_id")
    val referrerId: Int,
    @Expose @SerializedName("referred_id")
    val referredId: Int,
    @Expose @SerializedName("transaction_id")
    val transactionId: Int,
    @Expose @SerializedName("payment")
    val payment: Int,
    @Expose @SerializedName("commission")
    val commission: Int,
    @Expose @SerializedName("rate")
    val rate: Int,
    @Expose @SerializedName("gateway")
    val gateway: String,
    @Expose @SerializedName("date")
    val date: String
)
