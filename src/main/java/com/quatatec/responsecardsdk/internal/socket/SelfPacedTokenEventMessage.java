/*
 * Carries one SocketSelfPacedTokenEvent as the payload of a Message, null until setMessage stores
 * it.
 */
package com.quatatec.responsecardsdk.internal.socket;

class SelfPacedTokenEventMessage extends Message {

    private SocketSelfPacedTokenEvent message;

    SocketSelfPacedTokenEvent getMessage() {
        return message;
    }

    void setMessage(SocketSelfPacedTokenEvent message) {
        this.message = message;
    }
}
