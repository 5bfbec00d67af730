/*
 * Finds the device's last known position and returns it through a callback, or prompts the user to
 * turn on GPS. getCurrentLatLng checks location permission first. It then checks whether the GPS
 * provider is on, and only then asks the fused location client for its last location.
 */
package com.lanmeza.ai.chatgpt.utils

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng

class LocationUtils {

    fun getCurrentLatLng(context: Context, onCallBack: OnGetLatLngCallBack) {
        // Either fine or coarse permission is enough. Only when both are missing is
        // onPermissionDenied called, and nothing else runs.
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            onCallBack.onPermissionDenied()
        } else {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // On this branch only the dialog appears, and the callback receives neither
                // success nor denial.
                buildAlertMessageNoGps(context)
                Log.d("GetMyLatLng", "GPS_PROVIDER: OFF ")
            } else {
                val fusedLocationClient: FusedLocationProviderClient =
                    LocationServices.getFusedLocationProviderClient(context)
                fusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
                    if (location != null) {
                        onCallBack.onSuccess(LatLng(location.latitude, location.longitude))
                    }
                }
            }
        }
    }

    private fun buildAlertMessageNoGps(context: Context) {
        // The dialog cannot be dismissed by a back press or an outside tap. Yes opens the system
        // location settings through the given context, and No just closes the dialog.
        val builder = AlertDialog.Builder(context)
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", DialogInterface.OnClickListener { dialog, id -> context.startActivity(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)) })
                .setNegativeButton("No", DialogInterface.OnClickListener { dialog, id -> dialog.cancel() })
        val alert = builder.create()
        alert.show()
    }

    /**
     * At most one of these methods fires per getCurrentLatLng call. Neither fires when GPS is off
     * or the last location is null.
     */
    interface OnGetLatLngCallBack {
        fun onPermissionDenied()

        fun onSuccess(latLng: LatLng)
    }
}
