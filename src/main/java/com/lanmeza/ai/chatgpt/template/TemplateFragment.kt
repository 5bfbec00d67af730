/*
 * Shows the AI template catalogue from the server, with a horizontal row of filters above one
 * list. The list switches between a one-column view of templates grouped by category and a
 * two-column grid of one category's templates. initialize builds both adapters before it starts
 * the async fetch, so the callback can fill them, and the first adapter shown is the grouped one.
 * The filter row and category headers both go through filterTemplates. Tapping a template opens a
 * detail fragment for logged-in users and the login screen for everyone else.
 */
package com.lanmeza.ai.chatgpt.template

import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanmeza.ai.chatgpt.R
import com.lanmeza.ai.chatgpt.fragments.AiBuilderFragment
import com.lanmeza.ai.chatgpt.login.LoginRequiredActivity
import com.lanmeza.ai.chatgpt.utils.SessionState
import com.lanmeza.ai.chatgpt.webservices.RetrofitController
import com.lanmeza.ai.chatgpt.webservices.templates.Template
import com.lanmeza.ai.chatgpt.webservices.templates.TemplateModels
import com.lanmeza.ai.chatgpt.webservices.templates.TemplateResult
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TemplateFragment : AiBuilderFragment(),
    CategoryTemplateAdapter.CategoryListener,
    CategoryTemplateAdapter.TemplateListener {
    private lateinit var filtersRecyclerView: RecyclerView
    private lateinit var templateRecyclerView: RecyclerView
    private lateinit var ivGoPremium: ImageView
    /**
     * Category groups exactly as the server returns them; they back the grouped view shown under
     * "All".
     */
    private var resultTemplate: List<TemplateResult> = emptyList()
    /**
     * All templates from every group, flattened in server order; each category filter runs over
     * this list.
     */
    private var allTemplates: List<Template> = emptyList()
    private var filteredTemplates: List<Template> = emptyList()
    private var filters: List<String> = emptyList()
    /**
     * Category id last picked through filterTemplates; onCategoryClick uses it to move the filter
     * row's highlight. Choosing "All" leaves it unchanged.
     */
    private var filterPosition: Int = 0

    private lateinit var templateItemAdapter: TemplateItemAdapter
    private lateinit var categoryTemplateAdapter: CategoryTemplateAdapter
    private lateinit var filtersAdapter: FiltersAdapter

    override fun setLayoutView(): Int {
        return R.layout.template_list
    }

    /**
     * Both adapters exist before fetchTemplates runs, so its callback can call updateList on them.
     */
    override fun initialize(savedInstanceState: Bundle?) {
        initializeFilters()
        initializeTemplates()
        fetchTemplates()
        initializeButtons()
    }

    private fun initializeButtons() {
        ivGoPremium = requireView().findViewById(R.id.ivGoPremium)
        ivGoPremium.setOnClickListener {
            // Handle premium click
            loadMemberShipWebView()
        }
    }

    private fun initializeFilters() {
        filtersRecyclerView = requireView().findViewById(R.id.filters_recycler_view)
        filtersRecyclerView.layoutManager = LinearLayoutManager(
            activity, LinearLayoutManager.HORIZONTAL, false
        )

        // A label's index in this list equals the id getCategoryID returns for it, for example
        // "Ecommerce" at index 4 gives 4. "All" at index 0 is handled separately in
        // filterTemplates.
        filters = listOf(
            "All",
            "Article And Blogs",
            "Ads And Marketing Tools",
            "General Writing",
            "Ecommerce",
            "Social Media",
            "Other",
            "Website"
        )

        filtersAdapter = FiltersAdapter(filters, requireContext())
        filtersAdapter.setOnItemClickListener(object : FiltersAdapter.OnItemClickListener {
            override fun onFilterSelected(filter: String) {
                filterTemplates(filter)
            }
        })
        filtersRecyclerView.adapter = filtersAdapter
    }

    private fun initializeTemplates() {
        templateRecyclerView = requireView().findViewById(R.id.template_list_recycler)
        templateRecyclerView.layoutManager =
            GridLayoutManager(activity, 1)
        // The flat adapter starts empty, is filled by the fetch, and is only attached once a
        // single category is filtered.
        templateItemAdapter = TemplateItemAdapter(emptyList(), object : TemplateItemAdapter.OnItemClickListener {
            override fun onItemClick(item: Template) {
                onTemplateItemClick(item)
            }
        })
        templateRecyclerView.adapter = templateItemAdapter

        // The grouped adapter is attached last, so it is what first appears; this fragment listens
        // for both category and template taps.
        categoryTemplateAdapter = CategoryTemplateAdapter(mutableListOf(), this, this)
        templateRecyclerView.adapter = categoryTemplateAdapter
        categoryTemplateAdapter.setOnCategoryClickListener(object : OnCategoryClickListener {
            override fun onCategoryClick(category: TemplateResult) {
                filterTemplates(category.title)
            }
        })
    }

    interface OnCategoryClickListener {
        fun onCategoryClick(category: TemplateResult)
    }

    private fun fetchTemplates() {
        RetrofitController.fetchTemplates(object : Callback<TemplateModels?> {
            override fun onResponse(call: Call<TemplateModels?>, response: Response<TemplateModels?>) {
                // Non-2xx responses end up here rather than in onFailure, and both paths show the
                // same toast; activity?.let skips the toast once the fragment is detached.
                if (response.isSuccessful) {
                    val templateModels = response.body()
                    resultTemplate = templateModels!!.results
                    // For example, two groups holding 3 and 2 templates give an allTemplates of 5.
                    allTemplates = resultTemplate.flatMap {
                        it.templates
                    }
                    filteredTemplates = allTemplates
                    templateItemAdapter.updateList(allTemplates)
                    categoryTemplateAdapter.updateList(resultTemplate.toMutableList())
                } else {
                    activity?.let {
                        Toast.makeText(it, "Failed to fetch templates", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }

            override fun onFailure(call: Call<TemplateModels?>, t: Throwable) {
                activity?.let {
                    Toast.makeText(it, "Failed to fetch templates", Toast.LENGTH_SHORT)
                        .show()
                }
            }
        })
    }

    private fun onTemplateItemClick(item: Template) {
        val url = "https://ai-builder.example/ai_templates/" + item.slug
        // The template's active value is passed on as the pro flag.
        loadTemplateWebView(item.title, url, item.active)
    }

    /**
     * Logged-in users get the detail fragment in the child container on the back stack, so Back
     * returns to the list. Others go to LoginRequiredActivity without the bundle.
     */
    private fun loadTemplateWebView(title: String, url: String, isPro: Int) {
        val bundle = Bundle()
        bundle.putString("web_view_title", title)
        bundle.putString("template", url)
        bundle.putInt("is_pro", isPro)
        if (SessionState.getInstance().isLoggedIn) {
            val templateWebViewFragment = TemplateDetailsFragment()
            val fragmentTransaction = childFragmentManager.beginTransaction()
            templateWebViewFragment.arguments = bundle
            fragmentTransaction.replace(R.id.child_fragment_container, templateWebViewFragment)
                .addToBackStack(null)
                .commit()
        } else {
            startActivity(LoginRequiredActivity::class.java, false)
        }
    }

    /**
     * "Social Media" maps to 5: filterPosition becomes 5, only templates with categoryId 5 are
     * kept, and the list shows them two per row. "All" brings back the grouped single-column view.
     */
    private fun filterTemplates(filter: String) {
        filteredTemplates = if (filter == "All") {
            allTemplates
        } else {
            val categoryId = getCategoryID(filter)
            filterPosition = categoryId
            allTemplates.filter { it.categoryId == categoryId }
        }

        val isAllSelected = filter == "All"

        if (isAllSelected) {
            templateRecyclerView.layoutManager = GridLayoutManager(activity, 1)
            // Every time "All" is picked, a new grouped adapter replaces the previous one.
            categoryTemplateAdapter = CategoryTemplateAdapter(
                resultTemplate as MutableList<TemplateResult>,
                this,
                this
            )
            templateRecyclerView.adapter = categoryTemplateAdapter
        } else {
            templateRecyclerView.layoutManager = GridLayoutManager(activity, 2)
            filteredTemplates = allTemplates.filter { it.categoryId == getCategoryID(filter) }
            templateItemAdapter.updateList(filteredTemplates)
            templateRecyclerView.adapter = templateItemAdapter
        }
    }

    /**
     * Any name not listed, including a server category title spelled differently, returns 0.
     */
    private fun getCategoryID(categoryName: String): Int {
        return when (categoryName) {
            "Article And Blogs" -> 1
            "Ads And Marketing Tools" -> 2
            "General Writing" -> 3
            "Ecommerce" -> 4
            "Social Media" -> 5
            "Other" -> 6
            "Website" -> 7
            else -> 0
        }
    }

    /**
     * Uses the same bundle keys as template pages. Logged-in users open WebViewActivity; others go
     * to the login screen, which also gets the bundle.
     */
    private fun loadMemberShipWebView() {
        val bundle = Bundle()
        bundle.putString("web_view_title", "Membership Plan")
        bundle.putString("template", "https://ai-builder.example/membership/changeplan")

        if (SessionState.getInstance().isLoggedIn) {
            startActivity(WebViewActivity::class.java, false, bundle)
        } else {
            startActivity(LoginRequiredActivity::class.java, false, bundle)
        }
    }

    /**
     * A category header tap filters by its title, then uses the resulting id as the filter row
     * position, since ids match filter indexes.
     */
    override fun onCategoryClick(category: TemplateResult) {
        filterTemplates(category.title)

        filtersAdapter.setSelectedPosition(filterPosition)
    }

    /**
     * Goes through the same path as taps in the flat list.
     */
    override fun onTemplateSelected(template: Template) {
        onTemplateItemClick(template)
    }
}
