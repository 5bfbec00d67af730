/*
 * Screen that lists the user's affiliate transactions. initialize attaches an empty adapter, then
 * requests the affiliates asynchronously. The fetched list goes into that same adapter instance,
 * so the adapter field must already be assigned when the callback runs. A tap on the back image
 * leads to onBackPressed.
 */
package com.lanmeza.ai.chatgpt.affiliate

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mikepenz.iconics.IconicsDrawable
import com.lanmeza.ai.chatgpt.R
import com.lanmeza.ai.chatgpt.activities.AiBuilderActivity
import com.lanmeza.ai.chatgpt.webservices.RetrofitController

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import unnamed.AffiliateResponse

class AffiliateActivity: AiBuilderActivity(), View.OnClickListener {
    /**
     * The layout resource id this screen is built from.
     */
    override fun setLayoutView(): Int = R.layout.affiliate_layout

    override fun onClick(view: View?) {
        // A null view or an unlisted id matches no branch, so nothing happens.
        when (view?.id){
            R.id.affiliation_back_image_view -> onBackPressed()
        }
    }

    /**
     * Starts with an empty list so the RecyclerView has an adapter before any data exists. Rows
     * appear once the user's affiliate data arrives and goes to updateList.
     */
    override fun initialize(savedInstanceState: Bundle?) {
        recyclerView = findViewById<RecyclerView>(R.id.recycler_view_affiliate)
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager

        affiliateAdapter = AffiliateAdapter(emptyList())
        recyclerView.adapter = affiliateAdapter
        // The callback runs later, after initialize has returned. A response whose body or
        // affiliates list is null leaves the current rows unchanged.
        RetrofitController.fetchAffiliates(object : Callback<AffiliateResponse> {
            override fun onResponse(call: Call<AffiliateResponse>, response: Response<AffiliateResponse>) {
                response.body()?.affiliates?.let { affiliateAdapter.updateList(it) }
            }

            override fun onFailure(call: Call<AffiliateResponse>, t: Throwable) {}
        })
    }

    /**
     * Assigned in initialize. Reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var affiliateAdapter: AffiliateAdapter
    private lateinit var recyclerView: RecyclerView
    private var icon: IconicsDrawable? = null

}
