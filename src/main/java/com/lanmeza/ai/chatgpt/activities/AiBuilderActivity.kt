/*
 * Gives every screen the same start-up order and one way to open another screen. onCreate sets the
 * content view from setLayoutView before it calls initialize, so subclasses can look up their
 * views inside initialize. The instance startActivity and the companion's activityIntent build the
 * same intent, and the fragment base reuses activityIntent too.
 */
package com.lanmeza.ai.chatgpt.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's screens: inflates the layout the subclass names, then hands over to initialize.
 */
abstract class AiBuilderActivity : AppCompatActivity() {

    /**
     * Must return a layout resource id; it is read once per creation, inside onCreate.
     */
    abstract fun setLayoutView(): Int

    abstract fun initialize(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setLayoutView())
        initialize(savedInstanceState)
    }

    /**
     * Uses this activity as the context for activityIntent. The bundle defaults to null, so no
     * extra is added unless one is passed.
     */
    fun startActivity(clazz: Class<out Activity>, isNewTask: Boolean, bundle: Bundle? = null) {
        startActivity(activityIntent(this, clazz, isNewTask, bundle))
    }

    companion object {
        /**
         * The bundle travels nested under the "bundle" extra. A new task clears the activities
         * above the target.
         */
        fun activityIntent(context: Context, clazz: Class<out Activity>, isNewTask: Boolean, bundle: Bundle?): Intent {
            val intent = Intent(context, clazz)
            if (bundle != null) {
                intent.putExtra("bundle", bundle)
            }
            if (isNewTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            return intent
        }
    }
}
