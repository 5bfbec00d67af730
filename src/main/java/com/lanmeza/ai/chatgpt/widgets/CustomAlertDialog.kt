/*
 * The dialog's whole content is a ProgressBar. onCreate makes the window background transparent so
 * only the spinner shows, and turns off cancelling, so back presses and outside taps don't close
 * it and the caller must dismiss it.
 */
package com.lanmeza.ai.chatgpt.widgets

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.ProgressBar

/**
 * A modal progress dialog: a spinner that blocks the screen until dismissed.
 */
class CustomAlertDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProgressBar(context))
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
    }
}
