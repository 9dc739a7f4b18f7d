/*
 * Contract for work started by one suspending run call.
 */
package app.auth

interface SuspendableTask {
    suspend fun run()
}
