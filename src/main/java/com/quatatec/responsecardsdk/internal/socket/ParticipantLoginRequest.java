/*
 * Request subtype that carries an EnableRequest as its message payload.
 */
package com.quatatec.responsecardsdk.internal.socket;

class ParticipantLoginRequest extends Request {
    private EnableRequest message;

    EnableRequest getMessage() {
        return message;
    }
    
    void setMessage(EnableRequest message) {
        this.message = message;
    }
}
