/*
 * A self-paced event pairing a participant id with a valid flag; the id starts null and the flag
 * false, and the flag is written through setIsValid and read through isValid.
 */
package com.quatatec.responsecardsdk.internal.socket;

class SocketSelfPacedValidParticipantEvent extends SocketSelfPacedEvent {
    private String participantId;
    private boolean valid;

    public String getParticipantId() {
        return participantId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public boolean isValid() {
        return valid;
    }

    public void setIsValid(boolean valid) {
        this.valid = valid;
    }
}
