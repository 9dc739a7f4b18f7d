package com.belmerix.speechify2.screens.scan

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import androidx.fragment.app.Fragment
import com.belmerix.speechify2.R
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** Shared steps of the scan flow tests. */
object ScanTestSupport {
    val app get() = RuntimeEnvironment.getApplication()

    /** LocalDatabase keeps its shared instance in a static, which an earlier test may have closed or opened in its own app. */
    fun freshDatabase() {
        val field = com.belmerix.speechify2.localDatabase.LocalDatabase::class.java.getDeclaredField("instance")
        field.isAccessible = true
        field.set(null, null)
    }

    fun grantCamera() = shadowOf(app).grantPermissions(Manifest.permission.CAMERA)

    fun tutorialSeen(seen: Boolean) {
        app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
            .putBoolean("SEEN_SCANNING_TUTORIALS", seen).commit()
    }

    /** The screen the scan's nav host shows. */
    fun currentScreen(activity: ScanFlowActivity): Fragment {
        ShadowLooper.idleMainLooper()
        val host = activity.supportFragmentManager.findFragmentById(R.id.scanNavHostFragment)!!
        return host.childFragmentManager.primaryNavigationFragment ?: host.childFragmentManager.fragments.first()
    }

    /** Idles the main looper until [done] holds or the time is up; background work (Glide, Room) runs meanwhile. */
    fun waitFor(timeoutMs: Long = 5000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            if (done()) return true
            Thread.sleep(20)
        }
        ShadowLooper.idleMainLooper()
        return done()
    }

    /** A JPEG of the given size and colour in the test's cache folder. */
    fun jpeg(name: String, width: Int, height: Int, color: Int = Color.WHITE): File {
        val file = File(app.cacheDir, name)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }
}
