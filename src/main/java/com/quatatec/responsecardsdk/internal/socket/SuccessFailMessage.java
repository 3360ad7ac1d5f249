/*
 * Carries one Result as the payload of a Message, null until setMessage stores it.
 */
package com.quatatec.responsecardsdk.internal.socket;

class SuccessFailMessage extends Message {
    private Result message;

    Result getMessage() {
        return message;
    }

    void setMessage(Result message) {
        this.message = message;
    }
}
