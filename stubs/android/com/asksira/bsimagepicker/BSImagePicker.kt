// Stand-in for the BSImagePicker library (not served by the package registries): a dialog that
// lists the device's images from MediaStore and hands the chosen one, as a file Uri, to the parent
// fragment or activity that implements OnSingleImageSelectedListener.
package com.asksira.bsimagepicker

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ArrayAdapter
import android.widget.ListView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import java.io.File

class BSImagePicker : DialogFragment() {

    interface OnSingleImageSelectedListener {
        fun onSingleImageSelected(uri: Uri?, tag: String?)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val images = loadImages()
        val listView = ListView(requireContext())
        // Rows show only each image's display name as plain text, unlike the library, whose bottom
        // sheet shows image thumbnails.
        listView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, images.map { it.second })
        listView.setOnItemClickListener { _, _, position, _ ->
            val listener = (parentFragment ?: activity) as? OnSingleImageSelectedListener
            listener?.onSingleImageSelected(images[position].first, arguments?.getString(TAG))
            dismiss()
        }
        return AlertDialog.Builder(requireContext()).setView(listView).create()
    }

    private fun loadImages(): List<Pair<Uri, String>> {
        val images = mutableListOf<Pair<Uri, String>>()
        val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME)
        requireContext().contentResolver.query(collection, projection, null, null,
            MediaStore.Images.Media.DATE_ADDED + " DESC")?.use { cursor ->
            while (cursor.moveToNext()) {
                images.add(Uri.fromFile(File(cursor.getString(0))) to cursor.getString(1))
            }
        }
        return images
    }

    companion object {
        private const val TAG = "tag"

        fun newInstance(tag: String): BSImagePicker {
            val picker = BSImagePicker()
            picker.arguments = Bundle().apply { putString(TAG, tag) }
            return picker
        }
    }
}
