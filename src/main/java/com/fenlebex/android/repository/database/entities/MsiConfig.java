/*
 * Which months-without-interest (MSI) plans the store offers. It is Java because callers read each
 * flag both as a Kotlin property and as a call.
 */
package com.fenlebex.android.repository.database.entities;

public class MsiConfig {
    private final boolean is3MonthsEnable;
    private final boolean is6MonthsEnable;
    private final boolean is9MonthsEnable;
    private final boolean is12MonthsEnable;
    private final boolean is18MonthsEnable;

    public MsiConfig(boolean is3MonthsEnable, boolean is6MonthsEnable, boolean is9MonthsEnable,
                     boolean is12MonthsEnable, boolean is18MonthsEnable) {
        this.is3MonthsEnable = is3MonthsEnable;
        this.is6MonthsEnable = is6MonthsEnable;
        this.is9MonthsEnable = is9MonthsEnable;
        this.is12MonthsEnable = is12MonthsEnable;
        this.is18MonthsEnable = is18MonthsEnable;
    }

    public boolean is3MonthsEnable() {
        return is3MonthsEnable;
    }

    public boolean is6MonthsEnable() {
        return is6MonthsEnable;
    }

    public boolean is9MonthsEnable() {
        return is9MonthsEnable;
    }

    public boolean is12MonthsEnable() {
        return is12MonthsEnable;
    }

    public boolean is18MonthsEnable() {
        return is18MonthsEnable;
    }
}
