/*
 * Unchecked exception carrying the receivers that failed Presentation's custom id check, so
 * callers can see which ones fall short. The list reference is stored as given and can be replaced
 * through the setter.
 */
package com.quatatec.responsecardsdk.presentation;

import com.quatatec.responsecardsdk.receiver.Receiver;

import java.util.List;

public final class CustomIdNotSupportedException extends RuntimeException {

    private List<Receiver> unsupportedReceivers;

    public CustomIdNotSupportedException(List<Receiver> unsupportedReceivers) {
        this.unsupportedReceivers = unsupportedReceivers;
    }

    public List<Receiver> getUnsupportedReceivers() {
        return unsupportedReceivers;
    }

    public void setUnsupportedReceivers(List<Receiver> unsupportedReceivers) {
        this.unsupportedReceivers = unsupportedReceivers;
    }

}
