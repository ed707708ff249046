/*
 * Who started the transaction: the own point-of-sale app, an external integrator or a kiosk.
 */
package com.fenlebex.repository.io

enum class IntegratorType {
    FENLEBEX,
    EXTERNAL,
    KIOSK
}
