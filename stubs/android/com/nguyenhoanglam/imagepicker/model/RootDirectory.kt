// Stand-in for the nguyenhoanglam ImagePicker library's root folders (not served by the package
// registries).
package com.nguyenhoanglam.imagepicker.model

import android.os.Environment

enum class RootDirectory(val value: String) {
    DCIM(Environment.DIRECTORY_DCIM)
}
