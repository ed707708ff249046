/*
 * Records which MSI plan lengths, from 3 to 24 months, are enabled, and checks whether a given
 * amount may be charged to one of them. Each is…MsiValid check pairs a minimum-amount constant
 * with its plan flag. A null flag counts as disabled, because every check compares the flag with
 * true.
 */
package com.fenlebex.wpos6.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Minimums are inclusive. With has3Msi true, 300.0 qualifies and 299.99 does not. For the 6-month
 * plan, 600.0 passes and 599.99 fails.
 */
private const val MIN_AMOUNT_3_MSI_PROMOTION = 300

private const val MIN_AMOUNT_6_MSI_PROMOTION = 600

private const val MIN_AMOUNT_9_MSI_PROMOTION = 900

private const val MIN_AMOUNT_12_MSI_PROMOTION = 1200

private const val MIN_AMOUNT_18_MSI_PROMOTION = 1800

private const val MIN_AMOUNT_24_MSI_PROMOTION = -1

/**
 *
 *
 * @property has3Msi Obtener si el plan tiene habilidato MSIs con la duracion de 3 meses
 * @property has6Msi Obtener si el plan tiene habilidato MSIs con la duracion de 6 meses
 */
@Parcelize
data class MsiModel(
    val has3Msi: Boolean? = false,
    val has6Msi: Boolean? = false,
    val has9Msi: Boolean? = false,
    val has12Msi: Boolean? = false,
    val has18Msi: Boolean? = false,
    val has24Msi: Boolean? = false,
) : Parcelable {

    /**
     * Retorna si algún plan tiene habilitado los MSI. (3, 6, 9, 12, 18, 24 meses)
     */
    fun hasMsiEnable(): Boolean {
        // Each flag is compared with true, so a null flag behaves like false. All six null or
        // false gives false.
        return this.has3Msi == true || this.has6Msi == true
                || this.has9Msi == true || this.has12Msi == true
                || this.has18Msi == true || this.has24Msi == true
    }


    /***
     * Retorna si es posible cobrar una transacción a un plan de 3 MSI
     */
    fun is3MsiValid(amount: Double): Boolean {
        return amount >= MIN_AMOUNT_3_MSI_PROMOTION && has3Msi == true
    }

    /***
     * Retorna si es posible cobrar una transacción a un plan de 6 MSI
     */
    fun is6MsiValid(amount: Double): Boolean {
        return amount >= MIN_AMOUNT_6_MSI_PROMOTION && has6Msi == true
    }

    /***
     * Retorna si es posible cobrar una transacción a un plan de 9 MSI
     */
    fun is9MsiValid(amount: Double): Boolean {
        return amount >= MIN_AMOUNT_9_MSI_PROMOTION && has9Msi == true
    }

    /***
     * Retorna si es posible cobrar una transacción a un plan de 12 MSI
     */
    fun is12MsiValid(amount: Double): Boolean {
        return amount >= MIN_AMOUNT_12_MSI_PROMOTION && has12Msi == true
    }

    /***
     * Retorna si es posible cobrar una transacción a un plan de 18 MSI
     */
    fun is18MsiValid(amount: Double): Boolean {
        return amount >= MIN_AMOUNT_18_MSI_PROMOTION && has18Msi == true
    }

    /***
     * Retorna si es posible cobrar una transacción a un plan de 24 MSI
     */
    fun is24MsiValid(amount: Double): Boolean {
        // This check compares the amount with MIN_AMOUNT_24_MSI_PROMOTION (-1) using >, not >=. With
        // has24Msi true, any amount above -1, including 0.0, passes.
        return amount > MIN_AMOUNT_24_MSI_PROMOTION && has24Msi == true
    }
}
