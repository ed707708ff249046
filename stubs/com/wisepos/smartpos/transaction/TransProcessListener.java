/*
 * Stand-in for the payment terminal's SDK (the device can't be had here): how the EMV kernel
 * (TransProcess) reports a transaction's steps. A Java interface, because its implementers
 * override onMultiAppSelection with different nullability.
 */
package com.wisepos.smartpos.transaction;

import java.util.List;

public interface TransProcessListener {
    /** The kernel is ready for a card: open the reader. */
    void onWaitCard();

    /**
     * returnType 3 go online, 4 terminated, 7 paused at interactionPoint (1 after application
     * selection, 3 after the card's records are read), 8 approved, 9 declined online, 10 the
     * stripe step is done; error 0 or an error code.
     */
    void onTransReturn(int returnType, int error, int interactionPoint);

    /** Each candidate is a 61 template TLV in hex holding the application's 4F and 50. */
    void onMultiAppSelection(List<String> candidateAppDataTlvList, boolean isFirstSelect);

    /** 16 asks for an online PIN, 1 for an offline PIN. */
    void onInputPin(int flag);

    void onPresentCardAgain();

    void onNfcCardReadingCompleted(int status);

    void onObtainData(int type, byte[] firstData, byte[] secondData);
}
