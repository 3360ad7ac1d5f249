/*
 * Request subtype whose message payload is a SocketSelfPacedGetQuestionListEvent.
 */
package com.quatatec.responsecardsdk.internal.socket;

class SelfPacedGetQuestionListEventCallbackRequest extends Request {

    private SocketSelfPacedGetQuestionListEvent message;

    SocketSelfPacedGetQuestionListEvent getMessage() {
        return message;
    }

    void setMessage(SocketSelfPacedGetQuestionListEvent message) {
        this.message = message;
    }
}
