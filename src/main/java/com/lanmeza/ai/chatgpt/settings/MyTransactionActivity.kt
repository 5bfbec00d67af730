/*
 * Shows the signed-in user's transactions as a paged, one-column list. initialize sets the texts,
 * sets up the RecyclerView and its scroll listener, then asks for page 1. The activity is its own
 * Retrofit callback, so each page arrives in onResponse or onFailure. onResponse appends the rows,
 * re-sorts the whole list, and shows either the list or the empty frame. The scroll listener asks
 * for the next page only when no request is running and the last page has not been reached.
 * productDataList, the two page counters and the loading flag are shared by all of these.
 */
package com.lanmeza.ai.chatgpt.settings

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager

import com.lanmeza.ai.chatgpt.R
import com.lanmeza.ai.chatgpt.activities.AiBuilderActivity
import com.lanmeza.ai.chatgpt.dashboard.OnProductItemClickListener
import com.lanmeza.ai.chatgpt.premium.TransactionAdapter
import com.lanmeza.ai.chatgpt.utils.GridSpacingItemDecoration
import com.lanmeza.ai.chatgpt.utils.LanguagePack
import com.lanmeza.ai.chatgpt.utils.LazyProductLoading
import com.lanmeza.ai.chatgpt.utils.SessionState
import com.lanmeza.ai.chatgpt.utils.Utility
import com.lanmeza.ai.chatgpt.utils.initScrollListener
import com.lanmeza.ai.chatgpt.webservices.RetrofitController
import com.lanmeza.ai.chatgpt.webservices.productlist.ProductInputData
import com.lanmeza.ai.chatgpt.webservices.transaction.TransactionModel

import kotlinx.android.synthetic.main.activity_my_posted_product.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyTransactionActivity : AiBuilderActivity(),
    OnProductItemClickListener, View.OnClickListener,
    Callback<List<TransactionModel>> {

    /**
     * Set before each request and cleared in onResponse or onFailure; the scroll listener checks
     * it so that one page at a time is requested.
     */
    var isProductDataLoading: Boolean = false
    /**
     * One column, so the grid lays out as a plain vertical list.
     */
    val SPAN_COUNT: Int = 1
    /**
     * Holds every row fetched so far across pages; onResponse appends to it and re-sorts it as a
     * whole.
     */
    val productDataList = ArrayList<TransactionModel>()
    /**
     * productPageNumber is the page last requested. lastProductPageNumber is set one past it
     * whenever a page has rows. For example, page 1 has rows, so the last page becomes 2 and
     * scrolling requests page 2; if page 2 is empty, it stays 2 and no more pages are requested.
     */
    var productPageNumber = 1
    var lastProductPageNumber = 1
    override fun setLayoutView(): Int {
        return R.layout.activity_my_posted_product
    }

    override fun initialize(savedInstanceState: Bundle?) {
        my_products_title_text_view.text = LanguagePack.getString(getString(R.string.transaction))
        no_my_products_added.text =
            LanguagePack.getString(getString(R.string.no_transaction))
        initializePostedPropertyRecyclerView()
        fetchTransactionList()
    }

    // Initializing recycler view
    private fun initializePostedPropertyRecyclerView() {
        my_products_recycler_view.layoutManager =
            GridLayoutManager(this, SPAN_COUNT)
        my_products_recycler_view.setHasFixedSize(false)
        my_products_recycler_view.isNestedScrollingEnabled = false
        my_products_recycler_view.addItemDecoration(
            GridSpacingItemDecoration(SPAN_COUNT, 20, true)
        )
        initializingRecyclerViewScrollListener()
    }

    override fun onClick(view: View?) {
        view?.let {
            when (it.id) {

                R.id.my_products_back_image_view -> {
                    onBackPressed()
                }
            }
        }
    }

    // fetching transaction list data
    private fun fetchTransactionList(isLoadingRequired: Boolean = true) {
        // Set here as well as in the scroll listener, because initialize calls this directly for
        // page 1.
        isProductDataLoading = true
        val productInputData = ProductInputData().apply {
            // Asks for 16 rows per page; the scroll listener's threshold of 8 sits half a page
            // from the end.
            limit = "16"
            pageNumber = productPageNumber.toString()
            userId = SessionState.getInstance().userId
            status = "expire"
        }
        // The request carries the user id and the page; the outcome arrives through this
        // activity's callback methods.
        RetrofitController.fetchUserTransactions(
            SessionState.getInstance().userId,
            this,
            productInputData
        )
    }

    override fun onResponse(
        call: Call<List<TransactionModel>>?,
        response: Response<List<TransactionModel>>?
    ) {
        // Skips view updates while the activity is finishing, but the loading flag below is still
        // reset.
        if (!this@MyTransactionActivity.isFinishing) {
            if (response != null && response.isSuccessful && response.body() != null) {
                response.body()?.let {
                    productDataList.addAll(it)
                    // A page with rows may have a next one; an empty page was the last.
                    if (it.isNotEmpty()) lastProductPageNumber = productPageNumber + 1
                }
                if (productDataList.isNotEmpty()) {
                    try {
                        if (productDataList.isNotEmpty()) {
                            // Sorts ascending by transaction_time parsed as Int. A null or
                            // non-numeric time counts as 0, so such rows end up last.
                            productDataList.sortWith(Comparator { first, second ->
                                (first!!.getTransaction_time()?.toIntOrNull() ?: 0).compareTo(
                                    second!!.getTransaction_time()?.toIntOrNull() ?: 0
                                )
                            })

                        }
                    } catch (e: Exception) {
                        // Exception Occurred
                    }
                    // Reversing the ascending sort puts the largest transaction_time first.
                    // Because the whole accumulated list is re-sorted, rows from a later page can
                    // land above earlier ones. If sorting throws, the exception is swallowed and
                    // the unsorted list is reversed.
                    productDataList.reverse()
                    no_my_products_frame.visibility = View.GONE
                    my_products_recycler_view.visibility = View.VISIBLE
                    // The adapter is built once with productDataList; later pages only notify it,
                    // since the list changed in place by append, sort and reverse.
                    if (my_products_recycler_view.adapter != null) {
                        my_products_recycler_view.adapter?.notifyDataSetChanged()
                    } else {
                        my_products_recycler_view.adapter = TransactionAdapter(productDataList)
                    }
                } else {
                    // Reached on a successful reply when no rows have been loaded yet; an
                    // unsuccessful reply leaves the views as they were.
                    no_my_products_frame.visibility = View.VISIBLE
                    my_products_recycler_view.visibility = View.GONE
                }
            }
        }
        // Runs even if the activity is finishing or the reply failed, so a later scroll can
        // request again.
        isProductDataLoading = false
    }

    override fun onFailure(call: Call<List<TransactionModel>>?, t: Throwable?) {
        if (!this@MyTransactionActivity.isFinishing) {
            isProductDataLoading = false
            // The empty frame and the snackbar appear only when nothing is shown yet; a failed
            // later page keeps the existing rows. The page counter was already advanced, so it now
            // equals lastProductPageNumber and the scroll listener requests nothing more.
            if (productDataList.isEmpty()) {
                no_my_products_frame.visibility = View.VISIBLE
                my_products_recycler_view.visibility = View.GONE
                Utility.showSnackBar(
                    my_posted_product_parent_layout,
                    LanguagePack.getString(getString(R.string.internet_issue)),
                    this@MyTransactionActivity
                )
            }
        }
    }

    override fun onProductItemClicked(
        productId: String?,
        productName: String?,
        userName: String?,
        catId: String?,
        subCatId: String?
    ) {
        val bundle = Bundle()
        bundle.putString("product_id", productId)
        bundle.putString("product_name", productName)
        bundle.putString("product_owner_name", userName)
    }

    override fun onFavoriteClicked(productId: String?, ivFav: AppCompatImageView) {
        TODO("Not yet implemented")
    }

    // recycler view scroll implementation for pagination implementation
    private fun initializingRecyclerViewScrollListener() {
        initScrollListener(my_products_recycler_view, object : LazyProductLoading {
            override fun onProductLoadRequired(position: Int) {
                // Loads more once the reported position is within 8 of the end, e.g. with 16 rows
                // at position 8 or later, until a page comes back empty.
                val itemPosition: Int = productDataList.size - 8
                if (!isProductDataLoading && productDataList != null && position >= itemPosition &&
                    productPageNumber < lastProductPageNumber) {
                    isProductDataLoading = true
                    productPageNumber++
                    fetchTransactionList(false)
                }
            }
        })
    }
}
