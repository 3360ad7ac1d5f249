package com.quatatec.responsecardsdk.internal.socket;

import com.quatatec.json.library.model.TurningJsonObject;

/**
 * Self-paced event sent to or answered by the client, naming the device it is about.
 */
class SocketSelfPacedEvent extends TurningJsonObject {
    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
