/*
 * Wraps Fuel's coroutine awaitResponseResult in an internal extension whose result is typed only
 * as Any?.
 */
package app.callbacks

import com.github.kittinunf.fuel.core.Deserializable
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.coroutines.awaitResponseResult as fuelAwaitResponseResult

internal suspend fun Request.awaitResponseResult(responseHandler: Deserializable<Any>): Any? =
    fuelAwaitResponseResult(responseHandler)
