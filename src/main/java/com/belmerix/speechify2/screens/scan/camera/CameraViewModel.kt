package com.belmerix.speechify2.screens.scan.camera

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

/**
 * The camera screen's own state: the tutorial event, whether a capture is running, and the
 * "Settings" preferences that remember the tutorial was seen (SEEN_SCANNING_TUTORIALS).
 */
class CameraViewModel(application: Application) : AndroidViewModel(application) {

    /** Holder of the app's "Settings" preferences, read by the camera listeners. */
    class Preferences(@JvmField val sharedPreferences: SharedPreferences)

    @JvmField
    val preferences = Preferences(application.getSharedPreferences("Settings", Context.MODE_PRIVATE))

    /** Posted true to show the first tutorial step. */
    @JvmField
    val showTutorialEvent = MutableLiveData<Boolean>()

    /** True from the shutter press until the new photo is shown. */
    @JvmField
    val captureEvent = MutableLiveData(false)

    fun startCapture() {
        captureEvent.value = true
    }

    fun onImageAdded() {
        captureEvent.value = false
    }
}
