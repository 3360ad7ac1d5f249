/*
 * Request subtype whose message payload is a SocketSelfPacedGetFinalMessageEvent.
 */
package com.quatatec.responsecardsdk.internal.socket;

class SelfPacedGetFinalMessageEventCallbackRequest extends Request {

    private SocketSelfPacedGetFinalMessageEvent message;

    SocketSelfPacedGetFinalMessageEvent getMessage() {
        return message;
    }

    void setMessage(SocketSelfPacedGetFinalMessageEvent message) {
        this.message = message;
    }
}
