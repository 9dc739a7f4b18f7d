/*
 * Exposes connectivity as a StateFlow that starts as true and is flipped by networkCallback's
 * onAvailable and onLost. The callback has an effect only once something registers it with
 * connectivityManager, which this class does not do.
 */
package app.billing

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import kotlinx.coroutines.flow.MutableStateFlow

class NetworkMonitor(context: Context) {

    val isOnline = MutableStateFlow(true)
    val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            isOnline.value = true
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            isOnline.value = false
        }
    }
}
