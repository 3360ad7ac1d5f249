package com.quatatec.responsecardsdk.internal.socket;

import com.quatatec.json.library.model.TurningJsonObject;

/**
 * Request body that turns a presentation feature on or off.
 */
class EnableRequest extends TurningJsonObject {
    private boolean enable;

    public boolean isEnable() {
        return enable;
    }
}
