// Stand-in for the code that the Kotlin Android Extensions plugin generates for
// res/layout/activity_my_posted_product.xml (the plugin does not run on Kotlin 2.x): one accessor
// per view id.
package kotlinx.android.synthetic.main.activity_my_posted_product

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.lanmeza.ai.chatgpt.R

/**
 * Each accessor calls findViewById on every use, without the plugin's per-activity view cache.
 */
val Activity.my_posted_product_parent_layout: ConstraintLayout get() = findViewById(R.id.my_posted_product_parent_layout)
val Activity.my_products_title_text_view: TextView get() = findViewById(R.id.my_products_title_text_view)
val Activity.my_products_recycler_view: RecyclerView get() = findViewById(R.id.my_products_recycler_view)
val Activity.no_my_products_frame: LinearLayout get() = findViewById(R.id.no_my_products_frame)
val Activity.no_my_products_added: TextView get() = findViewById(R.id.no_my_products_added)
