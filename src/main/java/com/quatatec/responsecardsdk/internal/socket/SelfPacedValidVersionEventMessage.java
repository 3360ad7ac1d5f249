/*
 * Carries one SocketSelfPacedValidVersionEvent as a Message payload, null until set; its accessors
 * are public although the class is package-private.
 */
package com.quatatec.responsecardsdk.internal.socket;

class SelfPacedValidVersionEventMessage extends Message {
    private SocketSelfPacedValidVersionEvent message;

    public SocketSelfPacedValidVersionEvent getMessage() {
        return message;
    }

    public void setMessage(SocketSelfPacedValidVersionEvent message) {
        this.message = message;
    }
}
