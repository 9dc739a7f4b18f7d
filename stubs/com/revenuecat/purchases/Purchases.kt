// Stand-in for RevenueCat's Purchases SDK (com.revenuecat.purchases:purchases), which the registry
// does not serve. The app only asks it to sync the store's purchases after a purchase update;
// nothing leaves the machine, the calls are counted in `syncCount`.
package com.revenuecat.purchases

class Purchases private constructor() {

    @Volatile
    var syncCount = 0
        private set

    fun syncPurchases() {
        syncCount++
    }

    companion object {
        @JvmStatic
        val sharedInstance: Purchases = Purchases()
    }
}
