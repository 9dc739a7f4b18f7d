package app.billing

import android.util.Log
import cl.j0_2
import hl.n_2
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

    object AppCoroutines {
        /**
         * Every context carries the shared handler, so errors in root coroutines started with
         * launch are logged instead of crashing.
         */
        fun mainContext(): CoroutineContext = j0_2.b + exceptionHandler
        fun ioContext(): CoroutineContext = j0_2.c + exceptionHandler
        fun defaultContext(): CoroutineContext = n_2.a + exceptionHandler

        private val exceptionHandler: CoroutineExceptionHandler =
            object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
                override fun handleException(context: CoroutineContext, exception: Throwable) {
                    Log.e("CoroutineCrash", exception.message ?: "", exception)
                    exception.printStackTrace()
                }
            }
    }
