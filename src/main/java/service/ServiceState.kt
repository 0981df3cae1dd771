/*
 * Holds a process-wide running flag, false at start, readable through isRunning or the field.
 */
package service

object ServiceState {
    var running = false

    fun isRunning() = running
}
