// Stand-in for the nguyenhoanglam ImagePicker library's picker screen (not served by the package
// registries): lists the device's images from MediaStore and returns the chosen one as the
// result's images.
package com.nguyenhoanglam.imagepicker.ui.imagepicker

import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ArrayAdapter
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity

import com.nguyenhoanglam.imagepicker.model.Image
import com.nguyenhoanglam.imagepicker.model.ImagePickerConfig

private const val EXTRA_IMAGES = "images"

@Suppress("UNCHECKED_CAST")
fun Intent.getImages(): ArrayList<Image> =
    getSerializableExtra(EXTRA_IMAGES) as? ArrayList<Image> ?: arrayListOf()

class ImagePickerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val config = intent.getSerializableExtra("ImagePickerConfig") as? ImagePickerConfig
        // Of the whole config only imageTitle is read; the library's colours, camera, folder and
        // limit settings have no effect here.
        title = config?.imageTitle
        val images = loadImages()
        val listView = ListView(this)
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, images.map { it.name })
        // Each tap returns exactly one image and closes, whatever multipleMode or maxSize say,
        // unlike the library, which allows several picks.
        listView.setOnItemClickListener { _, _, position, _ ->
            setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_IMAGES, arrayListOf(images[position])))
            finish()
        }
        setContentView(listView)
    }

    private fun loadImages(): List<Image> {
        val images = mutableListOf<Image>()
        val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME)
        contentResolver.query(collection, projection, null, null,
            MediaStore.Images.Media.DATE_ADDED + " DESC")?.use { cursor ->
            while (cursor.moveToNext()) {
                images.add(Image(ContentUris.withAppendedId(collection, cursor.getLong(0)), cursor.getString(1)))
            }
        }
        return images
    }
}
