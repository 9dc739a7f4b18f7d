/*
 * Holds the page chosen in the crop screen's thumbnail strip as LiveData, so the fragment reacts
 * to each choice.
 */
package com.belmerix.speechify2.screens.scan.crop

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.belmerix.speechify2.screens.scan.ScanViewModel

class CropViewModel(application: Application) : AndroidViewModel(application) {

    val pages = MutableLiveData<ScanViewModel.ScanPage>()

}
