package com.lanmeza.ai.chatgpt.affiliate

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mikepenz.iconics.IconicsDrawable
import com.lanmeza.ai.chatgpt.R
import com.lanmeza.ai.chatgpt.activities.AiBuilderActivity

class AffiliateActivity: AiBuilderActivity(), View.OnClickListener {
    /**
     * Layout resource handed to the base activity for this screen.
     */
    override fun setLayoutView(): Int = R.layout.affiliate_layout

    /**
     * Only the back arrow is handled; clicks on other view ids are ignored.
     */
    override fun onClick(view: View?) {
        when (view?.id){
            R.id.affiliation_back_image_view -> onBackPressed()
        }
    }

    /**
     * Starts with an empty list so the RecyclerView has an adapter before any data exists. Rows
     * appear only after updateList is called.
     */
    override fun initialize(savedInstanceState: Bundle?) {
        recyclerView = findViewById<RecyclerView>(R.id.recycler_view_affiliate)
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager

        affiliateAdapter = AffiliateAdapter(emptyList())
        recyclerView.adapter = affiliateAdapter
    }

    private lateinit var affiliateAdapter: AffiliateAdapter
    private lateinit var recyclerView: RecyclerView
    private var icon: IconicsDrawable? = null

}
