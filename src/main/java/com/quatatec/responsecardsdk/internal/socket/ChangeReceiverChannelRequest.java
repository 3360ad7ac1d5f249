/*
 * Request subtype that carries a ReceiverForSocket as its message payload.
 */
package com.quatatec.responsecardsdk.internal.socket;

class ChangeReceiverChannelRequest extends Request {
    private ReceiverForSocket message;

    ReceiverForSocket getMessage() {
        return message;
    }
    
    void setMessage(ReceiverForSocket message) {
        this.message = message;
    }
}
