/*
 * Request subtype whose message payload is a SocketSelfPacedValidVersionEvent.
 */
package com.quatatec.responsecardsdk.internal.socket;

class SelfPacedIsValidVersionEventCallbackRequest extends Request {

    private SocketSelfPacedValidVersionEvent message;

    SocketSelfPacedValidVersionEvent getMessage() {
        return message;
    }

    void setMessage(SocketSelfPacedValidVersionEvent message) {
        this.message = message;
    }
}
