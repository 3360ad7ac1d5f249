/*
 * Supports the RRRF-04 receiver with the RRRF-03 commands, unlock and license checks. It differs
 * only in its USB product id, its model name, and the 04 reader and parser it builds over the
 * inherited queues.
 */
package com.quatatec.responsecardsdk.internal;

import com.codeminders.hidapi.HIDDevice;

class HidReceiver04 extends HidReceiver03 {

	static final int VID = 0X2798;
	static final int PID = 0X0001;

	private static final String MODEL = "RRRF-04";

	public HidReceiver04(final HIDDevice hidDevice) {
		super(hidDevice);
	}

	@Override
	public String getModel() {
		return MODEL;
	}

	@Override
	protected CreateReadMessage getCreateReadMessage() {
		return new CreateReadMessage04(rawQueue, readQueue, this);
	}

	@Override
	protected ReadMessageParser getReadMessageParser() {
		return new ReadMessageParser04(this, readQueue);
	}
}
