/*
 * Contract for a component that handles a back press and returns a Boolean.
 */
package com.lanmeza.ai.chatgpt.activities

interface IOnBackPressed {
    fun onBackPressed(): Boolean
}
