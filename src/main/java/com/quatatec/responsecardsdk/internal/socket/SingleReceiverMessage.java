/*
 * Carries a single ReceiverForSocket as the payload of a Message, null until setMessage stores it.
 */
package com.quatatec.responsecardsdk.internal.socket;

class SingleReceiverMessage extends Message {

    private ReceiverForSocket message;

    ReceiverForSocket getMessage() {
        return message;
    }

    void setMessage(ReceiverForSocket message) {
        this.message = message;
    }
}
