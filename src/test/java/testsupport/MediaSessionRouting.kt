/*
 * Delivers media-session traffic within the test process. A registry object maps each session
 * token to its callback and handler, and records every constructed controller. The shadowed
 * setCallback fills that registry. Playback state, metadata and session events go to the callbacks
 * of controllers that share the token, while controller commands and transport controls look up
 * the session's route. Every delivery is a Handler post, so nothing arrives until the looper runs.
 * A session must set its callback before controllers send to it, and because the registry is
 * static, reset() belongs between tests.
 */
package testsupport

import android.content.Context
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaSession

/**
 * The system's media session service, which Robolectric lacks: on a device a MediaController's
 * commands reach the session's callback, and the session's events, state and metadata reach its
 * controllers, through system_server. These shadows route both ways inside the test's process.
 * Use with @Config(shadows = [RoutedMediaSession::class, RoutedMediaController::class,
 * RoutedTransportControls::class]).
 */
object MediaSessionRoutes {
    /**
     * handler is the Handler each routed call is posted onto.
     */
    internal class Route(val callback: MediaSession.Callback, val handler: Handler)

    /**
     * Holds one route per token; calling setCallback again replaces the earlier route.
     */
    internal val sessions = mutableMapOf<MediaSession.Token, Route>()
    /**
     * Controllers are only added here, never removed; only reset() clears the list.
     */
    internal val controllers = mutableListOf<MediaController>()

    /** Forgets this test's sessions and controllers. */
    fun reset() {
        sessions.clear()
        controllers.clear()
    }

    /**
     * Throws IllegalStateException if the session has not set a callback yet, or has cleared it.
     */
    internal fun session(token: MediaSession.Token): Route =
        sessions[token] ?: error("no session callback for this controller's token")

    /**
     * Example: two controllers on one token with one callback each yield two pairs. All of them
     * post on the main looper, whatever handler was given when the callback was registered.
     */
    internal fun callbacksOf(token: MediaSession.Token): List<Pair<MediaController.Callback, Handler>> =
        controllers.filter { it.sessionToken == token }.flatMap { controller ->
            (org.robolectric.shadow.api.Shadow.extract<ShadowMediaController>(controller)).callbacks
                .map { it to Handler(Looper.getMainLooper()) }
        }
}

@Implements(MediaSession::class)
class RoutedMediaSession : ShadowMediaSession() {
    @RealObject
    private lateinit var real: MediaSession

    @Implementation
    fun setCallback(callback: MediaSession.Callback?, handler: Handler?) {
        // Clearing the callback removes the route, so later commands from controllers fail in
        // session().
        if (callback == null) MediaSessionRoutes.sessions.remove(real.sessionToken)
        else MediaSessionRoutes.sessions[real.sessionToken] =
            MediaSessionRoutes.Route(callback, handler ?: Handler(Looper.myLooper() ?: Looper.getMainLooper()))
    }

    @Implementation
    fun sendSessionEvent(event: String, extras: Bundle?) {
        MediaSessionRoutes.callbacksOf(real.sessionToken).forEach { (callback, handler) ->
            handler.post { callback.onSessionEvent(event, extras) }
        }
    }

    /**
     * Only the callbacks registered at the time of the call get the state.
     */
    @Implementation
    fun setPlaybackState(state: PlaybackState?) {
        MediaSessionRoutes.callbacksOf(real.sessionToken).forEach { (callback, handler) ->
            handler.post { callback.onPlaybackStateChanged(state) }
        }
    }

    @Implementation
    fun setMetadata(metadata: MediaMetadata?) {
        MediaSessionRoutes.callbacksOf(real.sessionToken).forEach { (callback, handler) ->
            handler.post { callback.onMetadataChanged(metadata) }
        }
    }

    @Implementation
    fun getCallingPackage(): String = "com.belmerix.speechify2"
}

@Implements(MediaController::class)
class RoutedMediaController : ShadowMediaController() {
    @RealObject
    private lateinit var real: MediaController

    @Implementation
    override fun __constructor__(context: Context, token: MediaSession.Token) {
        // Calls the superclass first, so the controller's token is set before it is registered.
        super.__constructor__(context, token)
        MediaSessionRoutes.controllers += real
    }

    @Implementation
    fun sendCommand(command: String, args: Bundle?, cb: ResultReceiver?) {
        // The route is looked up at send time, so it reflects the session's latest callback.
        val route = MediaSessionRoutes.session(real.sessionToken)
        route.handler.post { route.callback.onCommand(command, args, cb) }
    }
}

@Implements(MediaController.TransportControls::class)
class RoutedTransportControls {
    @RealObject
    private lateinit var real: MediaController.TransportControls

    private fun send(action: MediaSession.Callback.() -> Unit) {
        // TransportControls is an inner class, so its controller is reached through the
        // compiler-generated outer-instance field this$0.
        val outer = real.javaClass.getDeclaredField("this$0").apply { isAccessible = true }.get(real) as MediaController
        val route = MediaSessionRoutes.session(outer.sessionToken)
        // action runs with the session's callback as its receiver, on that session's handler.
        route.handler.post { route.callback.action() }
    }

    @Implementation
    fun play() = send { onPlay() }

    @Implementation
    fun pause() = send { onPause() }

    @Implementation
    fun stop() = send { onStop() }

    @Implementation
    fun playFromMediaId(mediaId: String, extras: Bundle?) = send { onPlayFromMediaId(mediaId, extras) }

    @Implementation
    fun prepareFromMediaId(mediaId: String, extras: Bundle?) = send { onPrepareFromMediaId(mediaId, extras) }
}
