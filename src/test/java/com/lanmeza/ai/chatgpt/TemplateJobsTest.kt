/*
 * Robolectric tests that drive the dashboard's templates tab end to end. Each test launches the
 * dashboard, either logged out through AppHost.launch or logged in through logIn, and waits until
 * the template list is filled and laid out. It then clicks rows, filter chips, the back arrow and
 * the premium buttons, and checks the views, toasts and started intents that result. The helpers
 * reach rows and chips by child position, so they only see views that are laid out; waiting first
 * is what keeps getChildAt from failing. The titles and counts asserted here have to match the
 * template data the tests' backend hands out.
 */
package com.lanmeza.ai.chatgpt

import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import backend.AppHost

import com.lanmeza.ai.chatgpt.dashboard.DashboardActivity
import com.lanmeza.ai.chatgpt.login.LoginRequiredActivity
import com.lanmeza.ai.chatgpt.template.CategoryTemplateAdapter
import com.lanmeza.ai.chatgpt.template.TemplateDetailsFragment
import com.lanmeza.ai.chatgpt.template.TemplateItemAdapter
import com.lanmeza.ai.chatgpt.template.WebViewActivity
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class TemplateJobsTest : AppTestBase() {

    /**
     * Blocks until the adapter reports at least one item and the RecyclerView has at least one
     * child view, so callers can index rows at once. A null adapter counts as zero items.
     */
    private fun templatesLoaded(dashboard: DashboardActivity): RecyclerView {
        val list = dashboard.findViewById<RecyclerView>(R.id.template_list_recycler)
        waitFor { (list.adapter?.itemCount ?: 0) > 0 && list.childCount > 0 }
        return list
    }

    /**
     * Returns the laid-out chip whose filter_text equals name exactly. first throws
     * NoSuchElementException when none matches, and that includes a chip scrolled out of view,
     * which is not a child.
     */
    private fun filterChip(dashboard: DashboardActivity, name: String): View {
        val chips = dashboard.findViewById<RecyclerView>(R.id.filters_recycler_view)
        return (0 until chips.childCount).map { chips.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.filter_text).text == name }
    }

    private fun texts(view: View) = AppHost.shownTexts(view)

    @Test
    fun templatesTabShowsCategoriesWithAtMostTwoTemplatesAndTheirIcons() {
        val list = templatesLoaded(AppHost.launch().get() as DashboardActivity)
        // Each adapter item is one category row, and this data gives seven.
        assertEquals(7, list.adapter!!.itemCount)
        val blogs = list.getChildAt(0)
        // A row's texts run: the category name, then the title and description of each template
        // shown. Five entries therefore mean two templates.
        assertEquals(listOf("Article And Blogs", "Blog Post Ideas", "Ideas for your next blog post", "Blog Intro",
            "An opening paragraph that hooks readers"), texts(blogs))
        // The cast fails unless the template icon was built as an IconicsDrawable.
        val icon = blogs.findViewById<View>(R.id.template_1).findViewById<ImageView>(R.id.icon).drawable as IconicsDrawable
        assertEquals(FontAwesome.Icon.faw_lightbulb, icon.icon)
        // The row is found by its first text, the category name. first throws if that row is not
        // laid out.
        val other = (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it)[0] == "Other" }
        // Other's single template leaves the second slot GONE rather than INVISIBLE, so it takes
        // no space.
        assertEquals(View.GONE, other.findViewById<View>(R.id.template2).visibility)
        // "fa fa-pencil" names no icon: the closest one stands in.
        val writing = (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it)[0] == "General Writing" }
        val closest = writing.findViewById<View>(R.id.template_1).findViewById<ImageView>(R.id.icon).drawable as IconicsDrawable
        // This only checks that some icon was chosen, not which one, so the matching rule can
        // change without breaking the test.
        assertTrue(closest.icon!!.name.isNotEmpty())
        // "fa-edit" has no style prefix in front of it: its icon is found all the same.
        val edit = writing.findViewById<View>(R.id.template_2).findViewById<ImageView>(R.id.icon).drawable as IconicsDrawable
        assertEquals(FontAwesome.Icon.faw_edit, edit.icon)
        // The row that showed one template, bound again to a category of two, shows both.
        (list.adapter as CategoryTemplateAdapter).bindViewHolder(list.getChildViewHolder(other) as CategoryTemplateAdapter.CategoryViewHolder, 0)
        assertEquals(View.VISIBLE, other.findViewById<View>(R.id.template2).visibility)
    }

    @Test
    fun failedFetchIsReported() {
        // Stopping the backend before launch makes the first template fetch fail.
        backend.stop()
        val dashboard = AppHost.launch().get() as DashboardActivity
        // The toast only comes once the request has failed, so the test waits for it instead of
        // asserting at once.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Failed to fetch templates", ShadowToast.getTextOfLatestToast())
        // A fetch that fails after its tab has been left reports nothing.
        for (tab in listOf(R.id.tab_templates, R.id.tab_speech)) {
            // Clicking templates and then speech starts a fresh fetch and leaves its tab before it
            // can fail. executePendingTransactions makes each switch take effect at once.
            dashboard.findViewById<View>(tab).performClick()
            dashboard.supportFragmentManager.executePendingTransactions()
        }
        // AppHost.waitFor(1) must give false: no second toast may appear in that wait, so the
        // count stays at one.
        assertFalse(AppHost.waitFor(1) { ShadowToast.shownToastCount() > 1 })
    }

    @Test
    fun filtersShowOneCategoryInAGridAndAllGoesBack() {
        val dashboard = AppHost.launch().get() as DashboardActivity
        val list = templatesLoaded(dashboard)
        filterChip(dashboard, "Website").performClick()
        idle()
        // Picking a single category swaps in TemplateItemAdapter with a two-column grid.
        assertTrue(list.adapter is TemplateItemAdapter)
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)
        val cards = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf("SEO Meta Description", "Landing Page Headline"), cards.map { it.findViewById<TextView>(R.id.title).text })
        // Only the second Website template is pro, so only its label shows.
        assertEquals(listOf(View.GONE, View.VISIBLE), cards.map { it.findViewById<View>(R.id.pro_label).visibility })
        filterChip(dashboard, "General Writing").performClick()
        idle()
        // The second General Writing card uses the unprefixed fa-edit (see the first test), so the
        // grid adapter resolves it as well.
        assertEquals(FontAwesome.Icon.faw_edit, (list.getChildAt(1).findViewById<ImageView>(R.id.icon).drawable as IconicsDrawable).icon)

        filterChip(dashboard, "All").performClick()
        idle()
        // All brings back the per-category adapter with all seven rows.
        assertTrue(list.adapter is CategoryTemplateAdapter && list.adapter!!.itemCount == 7)

        // Tapping the second row's header works like picking its chip. The list becomes that
        // category's two-card grid, and the selection moves from All to Ads And Marketing Tools.
        list.getChildAt(1).findViewById<View>(R.id.ll_category_header).performClick()
        idle()
        assertTrue(list.adapter is TemplateItemAdapter && list.adapter!!.itemCount == 2)
        assertTrue(filterChip(dashboard, "Ads And Marketing Tools").isSelected)
        assertFalse(filterChip(dashboard, "All").isSelected)
    }

    @Test
    fun openingATemplateShowsItsPageAndBackUnwindsIt() {
        val dashboard = logIn()
        val list = templatesLoaded(dashboard)
        // This needs a session. Logged out, the same click starts LoginRequiredActivity instead,
        // as the logged-out test checks.
        list.getChildAt(0).findViewById<View>(R.id.template1).performClick()
        idle()
        // The details page sits in the dashboard fragment's child fragment manager, not in the
        // activity's own.
        val details = dashboard.supportFragmentManager.findFragmentById(R.id.dashboard_fragment_container)!!
            .childFragmentManager.findFragmentById(R.id.child_fragment_container) as TemplateDetailsFragment
        val page = details.requireView().findViewById<WebView>(R.id.web_view)
        // The page URL is the templates path plus the template's slug, here blog-post-ideas.
        assertEquals("https://ai-builder.example/ai_templates/blog-post-ideas", shadowOf(page).lastLoadedUrl)
        assertEquals(View.VISIBLE, dashboard.findViewById<View>(R.id.iv_back).visibility)

        // Two history entries leave the WebView a page to go back to. The first back press must
        // therefore call goBack and keep the details open.
        shadowOf(page).pushEntryToHistory("https://ai-builder.example/ai_templates/blog-post-ideas")
        shadowOf(page).pushEntryToHistory("https://ai-builder.example/ai_templates/blog-post-ideas/result")
        dashboard.onBackPressed()
        assertEquals(1, shadowOf(page).goBackInvocations)
        assertTrue(details.isAdded)
        // Back presses unwind in order: page history, then the details fragment, which also hides
        // the back arrow, and finally the dashboard itself, which finishes.
        dashboard.onBackPressed()
        idle()
        assertFalse(details.isAdded)
        assertFalse(dashboard.isFinishing)
        assertEquals(View.GONE, dashboard.findViewById<View>(R.id.iv_back).visibility)
        dashboard.onBackPressed()
        assertTrue(dashboard.isFinishing)
    }

    @Test
    fun aProTemplateShowsTheProLabel() {
        val dashboard = logIn()
        val list = templatesLoaded(dashboard)
        // The second template of the second row is a pro one.
        list.getChildAt(1).findViewById<View>(R.id.template2).performClick()
        idle()
        assertEquals(View.VISIBLE, dashboard.findViewById<View>(R.id.pro_label).visibility)
    }

    @Test
    fun loggedOutTemplateOrPremiumLeadsToLoginRequired() {
        val dashboard = AppHost.launch().get() as DashboardActivity
        templatesLoaded(dashboard).getChildAt(0).findViewById<View>(R.id.template1).performClick()
        // nextStartedActivity removes the intent it returns, so the next call reads the one
        // started after it.
        assertEquals(LoginRequiredActivity::class.java.name, shadowOf(dashboard).nextStartedActivity.component!!.className)
        dashboard.findViewById<View>(R.id.ivGoPremium).performClick()
        val intent = shadowOf(dashboard).nextStartedActivity
        assertEquals(LoginRequiredActivity::class.java.name, intent.component!!.className)
        // The premium click must carry the membership title in the bundle extra. The template
        // click is not checked for that.
        assertEquals("Membership Plan", intent.getBundleExtra("bundle")!!.getString("web_view_title"))
    }

    @Test
    fun goPremiumOpensTheMembershipPageFromEachTab() {
        val dashboard = logIn()
        idle()
        // Each tab has its own premium button id, and all three must open the same membership
        // page.
        val buttons = listOf(R.id.tab_templates to R.id.ivGoPremium, R.id.tab_speech to R.id.iv_go_premium,
            R.id.tab_settings to R.id.go_premium_button)
        for ((tab, button) in buttons) {
            dashboard.findViewById<View>(tab).performClick()
            idle()
            dashboard.findViewById<View>(button).performClick()
            val intent = shadowOf(dashboard).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
            // Feeding the started intent to a fresh WebViewActivity checks that its extras alone
            // are enough to title the page and load the plan URL.
            val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
            assertEquals("Membership Plan", page.findViewById<TextView>(R.id.web_view_title_text_view).text.toString())
            assertEquals(View.VISIBLE, page.findViewById<View>(R.id.web_view_top_action_bar).visibility)
            assertTrue(shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl.endsWith("/membership/changeplan"))
        }
    }
}
