/*
 * Unchecked exception listing the receivers Presentation rejects when enabling the presenter card,
 * which are those of the HID-IR model; the list is kept by reference and can be replaced through
 * the setter.
 */
package com.quatatec.responsecardsdk.presentation;

import com.quatatec.responsecardsdk.receiver.Receiver;

import java.util.List;

public class PresenterCardNotSupportedException extends RuntimeException {

    private List<Receiver> unsupportedReceivers;

    public PresenterCardNotSupportedException(List<Receiver> unsupportedReceivers) {
        this.unsupportedReceivers = unsupportedReceivers;
    }

    public List<Receiver> getUnsupportedReceivers() {
        return unsupportedReceivers;
    }

    public void setUnsupportedReceivers(List<Receiver> unsupportedReceivers) {
        this.unsupportedReceivers = unsupportedReceivers;
    }

}
