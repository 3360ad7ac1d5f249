/*
 * Carries one SocketSelfPacedTokenEvent as the payload of a Request, null until setMessage stores
 * it.
 */
package com.quatatec.responsecardsdk.internal.socket;

class SelfPacedTokenEventCallbackRequest extends Request {

    private SocketSelfPacedTokenEvent message;

    SocketSelfPacedTokenEvent getMessage() {
        return message;
    }

    void setMessage(SocketSelfPacedTokenEvent message) {
        this.message = message;
    }
}
