/*
 * Data holder that pairs a device id with a participant message string, wrapped by
 * ParticipantMessageEventMessage as its payload.
 */
package com.quatatec.responsecardsdk.internal.socket;

import com.quatatec.json.library.model.TurningJsonObject;

class ParticipantMessageEvent extends TurningJsonObject {
	private String deviceId;
	private String participantMessage;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getParticipantMessage() {
		return participantMessage;
	}
	
	public void setParticipantMessage(String participantMessage) {
		this.participantMessage = participantMessage;
	}

}
