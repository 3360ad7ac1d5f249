/*
 * Unchecked exception carrying each receiver that failed Presentation's participant-login check,
 * by model or firmware version; the list is stored by reference as given and can be replaced
 * later.
 */
package com.quatatec.responsecardsdk.presentation;

import com.quatatec.responsecardsdk.receiver.Receiver;

import java.util.List;

public final class ParticipantLoginsNotSupportedException extends RuntimeException {

    private List<Receiver> unsupportedReceivers;

    public ParticipantLoginsNotSupportedException(List<Receiver> unsupportedReceivers) {
        this.unsupportedReceivers = unsupportedReceivers;
    }

    public List<Receiver> getUnsupportedReceivers() {
        return unsupportedReceivers;
    }

    public void setUnsupportedReceivers(List<Receiver> unsupportedReceivers) {
        this.unsupportedReceivers = unsupportedReceivers;
    }

}
