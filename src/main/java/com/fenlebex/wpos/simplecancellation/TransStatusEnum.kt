/*
 * The backend's transaction statuses that count as a done cancellation: "C" closed, "NC" approved
 * and not yet closed, "A" approved. value is the status as the backend writes it.
 */
package com.fenlebex.wpos.simplecancellation

enum class TransStatusEnum(val value: String) {
    C("C"),
    NC("NC"),
    A("A"),
}
