/*
 * Gives fragments the same start-up pattern and intent builder as the activity base.
 */
package com.lanmeza.ai.chatgpt.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.lanmeza.ai.chatgpt.activities.AiBuilderActivity

/**
 * Base of the app's fragments: inflates the layout the subclass names and calls initialize once the
 * view exists, so requireView() works there.
 */
abstract class AiBuilderFragment : Fragment() {

    abstract fun setLayoutView(): Int

    abstract fun initialize(savedInstanceState: Bundle?)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(setLayoutView(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialize(savedInstanceState)
    }

    /**
     * Returns null while the fragment is not attached to a context.
     */
    fun getMContext(): Context? = context

    fun startActivity(clazz: Class<out Activity>, isNewTask: Boolean, bundle: Bundle? = null) {
        // requireContext throws when the fragment is detached, so call this only while the
        // fragment is added.
        startActivity(AiBuilderActivity.activityIntent(requireContext(), clazz, isNewTask, bundle))
    }
}
