/*
 * Data holder for receiver details, filled either field by field through its setters or all at
 * once by copying a Receiver. Flags default to false and the channel defaults to 0 until set.
 */
package com.quatatec.responsecardsdk.internal.socket;

import com.quatatec.json.library.model.TurningJsonObject;
import com.quatatec.responsecardsdk.receiver.Receiver;

class ReceiverForSocket extends TurningJsonObject {
	private String id;
	private int channel;
	private String firmwareVersion;
	private String model;
	private boolean channelInUse;
	private boolean channelInUseSupported;
	private boolean channelChangeAllowed;
	/* The default is an empty protected constructor. */
	protected ReceiverForSocket() {

	}

	/**
	 * This constructor creates a ReceiverForSocket based on the passed
	 * receiver reference.
	 * 
	 * @param receiver the receiver whose values are copied
	 */
	protected ReceiverForSocket(Receiver receiver) {
			// Copies each value from the given receiver; a null receiver fails here with a
			// NullPointerException.
			setChannel(receiver.getChannel());
			setId(receiver.getId());
			setFirmwareVersion(receiver.getFirmwareVersion());
			setModel(receiver.getModel());
			setChannelInUseSupported(receiver.isChannelInUseSupported());
			// The in-use state is copied only when the receiver supports it; otherwise
			// channelInUse keeps its default of false, so isCurrentChannelInUse returns false for
			// unsupported receivers.
			if (receiver.isChannelInUseSupported()) {
			    setChannelInUse(receiver.isCurrentChannelInUse());
			}
			setChannelChangeAllowed(receiver.isChannelChangeAllowed());
	}

	public String getModel() {
		return model;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public String getId() {
		return id;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public boolean isCurrentChannelInUse() {
		return channelInUse;
	}

	public boolean isChannelInUseSupported() {
		return channelInUseSupported;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setChannelInUse(boolean channelInUse) {
		this.channelInUse = channelInUse;
	}

	public void setChannelInUseSupported(boolean channelInUseSupported) {
		this.channelInUseSupported = channelInUseSupported;
	}

	public boolean isChannelChangeAllowed() {
		return channelChangeAllowed;
	}

	public void setChannelChangeAllowed(boolean channelChangeAllowed) {
		this.channelChangeAllowed = channelChangeAllowed;
	}
}
