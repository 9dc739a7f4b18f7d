package app.notifications.observe

import android.app.PendingIntent
import android.graphics.Bitmap
import android.support.v4.media.session.MediaControllerCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager

/**
 * An adapter for setting the description of the media item in the notification.
 *
 * @property controller The MediaControllerCompat instance.
 */
internal class MediaDescriptionAdapter(
    private val controller: MediaControllerCompat,
) : PlayerNotificationManager.MediaDescriptionAdapter {
    override fun createCurrentContentIntent(player: Player): PendingIntent? = controller.sessionActivity

    /**
     * Falls back to the title when there is no description. The title itself falls back to "".
     */
    override fun getCurrentContentText(player: Player): CharSequence? = player.currentMediaItem?.mediaMetadata?.description ?: getCurrentContentTitle(player)

    override fun getCurrentContentTitle(player: Player): CharSequence = player.currentMediaItem?.mediaMetadata?.title ?: ""

    /**
     * No large icon is provided, and the callback is never invoked.
     */
    override fun getCurrentLargeIcon(
        player: Player,
        callback: PlayerNotificationManager.BitmapCallback,
    ): Bitmap? = null

    /**
     * Returns null when there is no current item or no extras. A missing voice extra is
     * left out of the subtext.
     */
    override fun getCurrentSubText(player: Player): CharSequence? {
        val extras = player.currentMediaItem?.mediaMetadata?.extras ?: return null
        return listOf(extras.getString("EXTRA_SELECTED_VOICE"))
            .filterNotNull()
            .joinToString(" - ")
    }
}
