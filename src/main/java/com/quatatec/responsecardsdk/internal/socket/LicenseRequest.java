/*
 * Request subtype that carries a License as its message payload.
 */
package com.quatatec.responsecardsdk.internal.socket;

import com.quatatec.responsecardsdk.License;

class LicenseRequest extends Request {
    private License message;

    License getMessage() {
        return message;
    }
    
    void setMessage(License message) {
        this.message = message;
    }
}
