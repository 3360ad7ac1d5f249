package com.quatatec.responsecardsdk.internal;

import com.quatatec.responsecardsdk.Participant;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

/**
 * Handles all the incoming login requests to a presentation. The presentation
 * listener decides whether a participant login is valid.
 */
class PresentationLoginEvent extends ListenerEvent {
	/**
     * The participant that sent the login request.
     */
	private Participant participant;
	/**
	 * The sessionId for the message.
	 */
	private byte[] sessionId;
	/**
	 * Store the current login status. If the user returns true then it should be
	 * allowed to respond. This does not check session id.
	 */
	private boolean validLogin = false;
	/**
	 * Used to store the login status per device.
	 */
	private static ConcurrentHashMap<String, Boolean> deviceLoginStatus = new ConcurrentHashMap<String, Boolean>();
	
	/**
     * Returns the SessionID.
     * 
     * @return byte array representing the session id
     */
    public byte[] getSessionId() {
		return sessionId;
	}

	/**
     * Sets the sessionID to the provided value.
     * 
     * @param sessionId to use for this event
     */
	public void setSessionId(byte[] sessionId) {
		this.sessionId = sessionId;
	}

	/**
     * Gets the current participant.
     * 
     * @return participant which returned login response
     */
	public Participant getParticipant() {
		return participant;
	}

	/**
     * Gets the current login status.
     * 
     * @return if login was valid or not.
     */
	public boolean isValidLogin() {
		return validLogin;
	}
	
	/**
	 * Returns a concurrent hash map of <device_id: String, login_status: Boolean> so that
	 * the code can check if a device has logged in or not.
	 * 
	 * @return the status of the login
	 */
	public static ConcurrentHashMap<String, Boolean> getDeviceLoginStatus() {
		return deviceLoginStatus;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public void parse(byte[]... messages) {
		super.parse(messages);
		
		parseParticipant(messages[0]);
	}

	/**
	 * Parses the participant out of the message.
	 * 
	 * @param message the first found message for a parcel
	 */
	private void parseParticipant(byte[] message) {
		participant = new Participant();
		// Bytes 12 to 26 hold the participant id, decoded with the platform default charset and
		// trimmed of padding.
		participant.setId(new String(Arrays.copyOfRange(message, INDEX_PRESENTATION_LOGIN_PARTICIPANT_ID_START,
				INDEX_PRESENTATION_LOGIN_PARTICIPANT_ID_END)).trim());
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public void send() {
		// The presentation listener must be registered, or this throws; its answer also decides
		// the response built by getWriteMessage.
		validLogin = HidReceiver.getPresentationListener().isValidParticipantLogin(device, participant);
		
		// A rejected login never removes an earlier true entry from the shared per-device map.
		if (validLogin) {
			deviceLoginStatus.put(device.getId(), true);
		}
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public byte[] getWriteMessage() {
		final byte[] message = {
			0, 36, 2, 84,
			
			// Serial number
			0, 0, 0, 0, 0, 0,
			
			96, 0,
			
			// Session id
			0, 0,
			
			// Data
			32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32,
			32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32,
			
			3
		};
		
		// A response code of 2 accepts the login and 1 rejects it.
		byte loginResponse = (validLogin) ? (byte) 2 : (byte) 1;
		
		// The device id is zero padded to six characters; only the first six bytes are copied, so
		// a longer id is cut off.
		System.arraycopy(StringUtils.leftPad(device.getId(), 6, '0').getBytes(), 0, message, INDEX_START_DEVICE_ID, 6);
		message[INDEX_PRESENTATION_LOGIN_VALID] = loginResponse;
		// sessionId must be set and hold at least two bytes before this is called, or the copy
		// throws.
		System.arraycopy(sessionId, 0, message, INDEX_PRESENTATION_LOGIN_SESSION_ID_START, 2);
		
		return message;
	}
}
