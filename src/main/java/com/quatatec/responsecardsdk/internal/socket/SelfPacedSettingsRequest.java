/*
 * Carries one SelfPacedSettingsForSocket as the payload of a Request; it is null until setMessage
 * is called.
 */
package com.quatatec.responsecardsdk.internal.socket;

class SelfPacedSettingsRequest extends Request {

    private SelfPacedSettingsForSocket message;

    SelfPacedSettingsForSocket getMessage() {
        return message;
    }

    void setMessage(SelfPacedSettingsForSocket message) {
        this.message = message;
    }
}
