// Stand-in for the image model of the nguyenhoanglam ImagePicker library (not served by the
// package registries): one picked image, its content Uri and its name.
package com.nguyenhoanglam.imagepicker.model

import android.net.Uri

import java.io.Serializable

class Image(uri: Uri, val name: String) : Serializable {
    private val uriString = uri.toString()

    val uri: Uri get() = Uri.parse(uriString)
}
