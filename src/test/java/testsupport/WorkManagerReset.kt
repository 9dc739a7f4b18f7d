package testsupport

import androidx.work.impl.WorkManagerImpl

/** WorkManager keeps its instance in statics across Robolectric's applications. */
fun forgetWorkManager() {
    for (name in listOf("sDelegatedInstance", "sDefaultInstance")) {
        WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
    }
}
