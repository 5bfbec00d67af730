// Part of the backend stand-in's harness: the README's start command. It starts the stand-in and
// the app from its launcher, waits for the templates, and prints what the first screen shows.
package backend

import androidx.recyclerview.widget.RecyclerView

import com.lanmeza.ai.chatgpt.R

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class StartApp {

    @Test
    fun start() {
        val backend = AppHost.startBackend()
        try {
            val activity = AppHost.launch().get()
            val list = activity.findViewById<RecyclerView>(R.id.template_list_recycler)
            AppHost.waitFor { (list.adapter?.itemCount ?: 0) > 0 && list.childCount > 0 }
            println("First screen of " + activity.javaClass.simpleName + " (backend " + backend.baseUrl + "):")
            AppHost.shownTexts(activity.window.decorView).forEach { println("  $it") }
        } finally {
            backend.stop()
        }
    }
}
