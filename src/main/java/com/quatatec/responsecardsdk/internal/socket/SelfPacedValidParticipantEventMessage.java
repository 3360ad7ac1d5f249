/*
 * Carries one SocketSelfPacedValidParticipantEvent, with its participant id and valid flag, as a
 * Message payload that is null until set.
 */
package com.quatatec.responsecardsdk.internal.socket;

class SelfPacedValidParticipantEventMessage extends Message {

    private SocketSelfPacedValidParticipantEvent message;

    SocketSelfPacedValidParticipantEvent getMessage() {
        return message;
    }

    void setMessage(SocketSelfPacedValidParticipantEvent message) {
        this.message = message;
    }
}
