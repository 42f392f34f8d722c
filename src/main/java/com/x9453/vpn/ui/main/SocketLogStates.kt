/*
 * Connection states written to socket logs, each paired with the string value it is stored under.
 */
package com.x9453.vpn.ui.main

enum class SocketLogStates(val value: String) {

    CONNECTION_SUCCESS("connection_success"),
    CONNECTION_FAILED("connection_failed"),
    CONNECTION_TERMINATION("connection_termination"),
    CONNECTION_CLOSE("connection_closed");

    companion object {

        /**
         * Reverse lookup by that string; returns null when no state matches.
         */
        fun findByValue(value: String): SocketLogStates? {
            return values().find { it.value == value }
        }

    }
}
