package com.quatatec.responsecardsdk.internal.socket;

/**
 * Self-paced event carrying the token of a login.
 */
class SocketSelfPacedTokenEvent extends SocketSelfPacedEvent {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
