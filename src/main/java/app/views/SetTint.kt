package app.views

import android.content.res.ColorStateList
import android.widget.ImageView

/** Tints the image in one colour (the listen sheet's toolbar and transport buttons). */
fun ImageView.setTint(color: Int) {
    imageTintList = ColorStateList.valueOf(color)
}
