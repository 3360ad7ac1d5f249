package com.quatatec.responsecardsdk.internal.socket;

/**
 * Self-paced event reporting whether the version a participant entered is valid.
 */
class SocketSelfPacedValidVersionEvent extends SocketSelfPacedEvent {
    private String version;
    private boolean valid;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isValid() {
        return valid;
    }

    public void setIsValid(boolean valid) {
        this.valid = valid;
    }
}
