/*
 * Unchecked exception listing the receivers Presentation rejects when enabling participant
 * messages, which are those of the HID-IR model; the list is kept by reference and can be replaced
 * afterwards.
 */
package com.quatatec.responsecardsdk.presentation;

import com.quatatec.responsecardsdk.receiver.Receiver;

import java.util.List;

public class ParticipantMessagesNotSupportedException extends RuntimeException {

    private List<Receiver> unsupportedReceivers;

    public ParticipantMessagesNotSupportedException(List<Receiver> unsupportedReceivers) {
        this.unsupportedReceivers = unsupportedReceivers;
    }

    public List<Receiver> getUnsupportedReceivers() {
        return unsupportedReceivers;
    }

    public void setUnsupportedReceivers(List<Receiver> unsupportedReceivers) {
        this.unsupportedReceivers = unsupportedReceivers;
    }

}
