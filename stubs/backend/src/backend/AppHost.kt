// Part of the backend stand-in's harness: starts the stand-in, points the app at it, and starts the
// app under Robolectric the way a launcher does. Used by StartApp and by the tests.
package backend

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

import unnamed.AppConstants

object AppHost {

    fun startBackend(): BackendServer = BackendServer().start().also { AppConstants.BASE_URL = it.baseUrl }

    /**
     * Starts the activity that the launcher would start for this package.
     */
    fun launch(): ActivityController<out Activity> {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val clazz = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(clazz, intent).setup()
    }

    /**
     * Runs the main looper until the condition holds; network answers arrive from other threads.
     */
    fun waitFor(seconds: Int = 10, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            if (condition()) return true
            Thread.sleep(20)
        }
        return false
    }

    /**
     * The texts of the shown text views, in screen order.
     */
    fun shownTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
