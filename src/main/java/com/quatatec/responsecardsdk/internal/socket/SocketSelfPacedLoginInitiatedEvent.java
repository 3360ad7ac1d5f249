/*
 * A self-paced event that adds the SelfPacedMode of a starting login; the mode has no default and
 * stays null until set.
 */
package com.quatatec.responsecardsdk.internal.socket;

import com.quatatec.responsecardsdk.selfpaced.SelfPacedMode;

class SocketSelfPacedLoginInitiatedEvent extends SocketSelfPacedEvent{
    private SelfPacedMode selfPacedMode;

    public SelfPacedMode getSelfPacedMode() {
        return selfPacedMode;
    }

    public void setSelfPacedMode(SelfPacedMode selfPacedMode) {
        this.selfPacedMode = selfPacedMode;
    }
}
