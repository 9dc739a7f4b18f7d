package app.callbacks

import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** The home list asks for the next page through throttleFirst: a burst of scroll events loads once. */
class ThrottleFirstTest {

    @Test
    fun burstPassesFirstValueOnlyAndLaterValuePassesAgain() = runBlocking {
        val values = flow {
            emit(1)
            emit(2)
            emit(3)
            Thread.sleep(120)
            emit(4)
        }.throttleFirst(100).toList()

        assertEquals(listOf(1, 4), values)
    }
}
