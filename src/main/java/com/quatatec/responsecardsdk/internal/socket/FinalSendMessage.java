/*
 * Message subtype whose payload is a list of Response objects.
 */
package com.quatatec.responsecardsdk.internal.socket;

import com.quatatec.responsecardsdk.Response;

import java.util.List;

class FinalSendMessage extends Message {
    private List<Response> message;

    List<Response> getMessage() {
        return message;
    }

    void setMessage(List<Response> message) {
        this.message = message;
    }



}
