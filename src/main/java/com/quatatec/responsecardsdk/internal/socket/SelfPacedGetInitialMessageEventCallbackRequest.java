/*
 * Request subtype whose message payload is a SocketSelfPacedGetInitialMessageEvent.
 */
package com.quatatec.responsecardsdk.internal.socket;

class SelfPacedGetInitialMessageEventCallbackRequest extends Request {

    private SocketSelfPacedGetInitialMessageEvent message;

    SocketSelfPacedGetInitialMessageEvent getMessage() {
        return message;
    }

    void setMessage(SocketSelfPacedGetInitialMessageEvent message) {
        this.message = message;
    }
}
