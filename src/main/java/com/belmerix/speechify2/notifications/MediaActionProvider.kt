/*
 * Supplies the player notification's custom transport buttons and turns taps on them into media
 * session commands. The notification manager first gets every possible action from
 * createCustomActions. On each update it asks getCustomActions which keys to show. A tapped key
 * comes back to onCustomAction, which sends a named command through the media controller to the
 * service's session callback.
 */
package com.belmerix.speechify2.notifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.support.v4.media.session.MediaControllerCompat
import com.belmerix.speechify2.R
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import androidx.core.app.NotificationCompat

class MediaActionProvider(context: Context, mediaController: MediaControllerCompat) : PlayerNotificationManager.CustomActionReceiver {
    val mediaController = mediaController

    private enum class ActionType {
        PLAY,
        PAUSE,
        FORWARD,
        REWIND,
    }

    /**
     * Each pair holds the key that the notification manager uses and the action it shows for that
     * key. All four broadcasts share request code 0, but their action strings differ, so each one
     * gets its own PendingIntent.
     */
    val rewindAction = Pair(
        "REWIND",
        NotificationCompat.Action(
            R.drawable.ic_outline_skip_previous_24, "",
            PendingIntent.getBroadcast(context, 0, Intent("REWIND").setPackage(context.packageName), PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE),
        ),
    )
    val forwardAction = Pair(
        "FORWARD",
        NotificationCompat.Action(
            R.drawable.ic_outline_skip_next_24, "",
            PendingIntent.getBroadcast(context, 0, Intent("FORWARD").setPackage(context.packageName), PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE),
        ),
    )
    val playAction = Pair(
        "PLAY",
        NotificationCompat.Action(
            R.drawable.ic_baseline_play_32, "",
            PendingIntent.getBroadcast(context, 0, Intent("PLAY").setPackage(context.packageName), PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE),
        ),
    )
    val pauseAction = Pair(
        "PAUSE",
        NotificationCompat.Action(
            R.drawable.ic_baseline_pause_32, "",
            PendingIntent.getBroadcast(context, 0, Intent("PAUSE").setPackage(context.packageName), PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE),
        ),
    )

    override fun onCustomAction(player: Player, action: String, intent: Intent) {
        // valueOf throws for any key that is not an ActionType name, so only the four registered
        // keys may arrive here. The skip keys are sent under PlaybackCommands names.
        when (ActionType.valueOf(action)) {
            ActionType.PLAY -> mediaController.sendCommand("PLAY", null, null)
            ActionType.PAUSE -> mediaController.sendCommand("PAUSE", null, null)
            ActionType.FORWARD -> mediaController.sendCommand(PlaybackCommands.SKIP_FORWARD.name, null, null)
            ActionType.REWIND -> mediaController.sendCommand(PlaybackCommands.SKIP_BACKWARD.name, null, null)
        }
    }

    override fun getCustomActions(player: Player): List<String> {
        // The order fixes the button layout: rewind, one toggle, then forward. The toggle is pause
        // while the player is playing and play otherwise.
        return listOf(
            ActionType.REWIND,
            if (player.isPlaying) ActionType.PAUSE else ActionType.PLAY,
            ActionType.FORWARD,
        ).map { it.name }.toList()
    }

    override fun createCustomActions(context: Context, instanceId: Int): Map<String, NotificationCompat.Action> {
        return mutableMapOf<String, NotificationCompat.Action>().apply {
            // Both toggle states are registered, so whichever key getCustomActions returns already
            // has an action.
            listOf(rewindAction, playAction, pauseAction, forwardAction).forEach {
                put(it.first, it.second)
            }
        }
    }
}
