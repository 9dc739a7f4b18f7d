package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** True when no network with internet access is connected. */
fun Context.isOffline(): Boolean {
    val manager = getSystemService(ConnectivityManager::class.java) ?: return true
    val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return true
    return !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
}
