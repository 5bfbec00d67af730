// Stand-in for the nguyenhoanglam ImagePicker library's settings (not served by the package
// registries): the colours, switches and texts the app passes; the picker shows imageTitle and
// hands back one image unless multipleMode is on, at most maxSize.
package com.nguyenhoanglam.imagepicker.model

import java.io.Serializable

class ImagePickerConfig(
    val statusBarColor: String,
    val lightStatusBar: Boolean,
    val toolbarColor: String,
    val toolbarTextColor: String,
    val toolbarIconColor: String,
    val backgroundColor: String,
    val progressIndicatorColor: String,
    val selectedIndicatorColor: String,
    val cameraOnly: Boolean,
    val multipleMode: Boolean,
    val folderMode: Boolean,
    val showNumberIndicator: Boolean,
    val showCamera: Boolean,
    val maxSize: Int,
    val doneTitle: String,
    val folderTitle: String,
    val imageTitle: String,
    val limitMessage: String,
    val rootDirectory: RootDirectory,
    val subDirectory: String,
    val isAlwaysShowDoneButton: Boolean,
    val selectedImages: ArrayList<Image>
) : Serializable
