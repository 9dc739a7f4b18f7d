package app.callbacks

/**
 * The receiver is passed as the first argument of the call below.
 */
internal suspend fun v7.p_2.awaitResponseResult(responseHandler: v7.g_2): Any? =
    com.github.kittinunf.fuel.core.a_2.b(this, responseHandler)
