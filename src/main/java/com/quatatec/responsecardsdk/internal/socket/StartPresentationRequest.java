/*
 * Carries one PresentationRequest as the payload of a Request, null until setMessage stores it.
 */
package com.quatatec.responsecardsdk.internal.socket;

class StartPresentationRequest extends Request {

    private PresentationRequest message;

    PresentationRequest getMessage() {
        return message;
    }

    void setMessage(PresentationRequest message) {
        this.message = message;
    }
}
