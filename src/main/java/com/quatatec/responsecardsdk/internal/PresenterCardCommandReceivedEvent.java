package com.quatatec.responsecardsdk.internal;

import com.quatatec.responsecardsdk.PresenterCardCommand;
import com.quatatec.responsecardsdk.presentation.PresentationListener;
import com.quatatec.responsecardsdk.selfpaced.SelfPacedListener;

/**
 * Handles when a user presses one of the action buttons on the card device.
 */
class PresenterCardCommandReceivedEvent extends ListenerEvent {
	/**
	 * Indicates the index in the message that we need to get the command value from.
	 */
    private static final int INDEX_COMMAND = 27;
    
    /**
     * The start stop byte for the command value.
     */
    private static final byte COMMAND_BYTE_START_STOP = 0x32;
    /**
     * The back byte for the command value.
     */
    private static final byte COMMAND_BYTE_BACK = 0x34;
    /**
     * The forward byte for the command value.
     */
    private static final byte COMMAND_BYTE_FORWARD = 0x36;
    /**
     * The programmable 1 byte for the command value.
     */
    private static final byte COMMAND_BYTE_PROGRAMMABLE_1 = 0x37;
    /**
     * The programmable 2 byte for the command value.
     */
    private static final byte COMMAND_BYTE_PROGRAMMABLE_2 = 0x38;
    /**
     * The programmable 3 byte for the command value.
     */
    private static final byte COMMAND_BYTE_PROGRAMMABLE_3 = 0x39;
    /**
     * The show/hide byte for the command value.
     */
    private static final byte COMMAND_BYTE_SHOW_HIDE = 0x3A;
    
    /**
     * The command that was pressed.
     */
	private PresenterCardCommand command;

	/**
	 * Returns the last command performed using the card device.
	 * 
	 * @return the PresenterCardCommand that was pressed
	 */
	public PresenterCardCommand getCommand() {
		return command;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public void parse(byte[]... messages) {
		super.parse(messages);
		
		// Only the first message of the parcel is read for the command.
		parseCommand(messages[0]);
	}

	/**
	 * Parses the presenter card command from the message.
	 * 
	 * @param message the first found message for a parcel
	 */
	private void parseCommand(byte[] message) {
		// An unlisted command byte leaves command null, so send delivers nothing.
		switch(message[INDEX_COMMAND]) {
			case COMMAND_BYTE_START_STOP:
				command = PresenterCardCommand.START_STOP;
				break;
				
			case COMMAND_BYTE_BACK:
				command = PresenterCardCommand.BACK;
				break;
				
			case COMMAND_BYTE_FORWARD:
				command = PresenterCardCommand.FORWARD;
				break;
				
			case COMMAND_BYTE_PROGRAMMABLE_1:
				command = PresenterCardCommand.PROGRAMMABLE_1;
				break;
				
			case COMMAND_BYTE_PROGRAMMABLE_2:
				command = PresenterCardCommand.PROGRAMMABLE_2;
				break;
				
			case COMMAND_BYTE_PROGRAMMABLE_3:
				command = PresenterCardCommand.PROGRAMMABLE_3;
				break;
				
			case COMMAND_BYTE_SHOW_HIDE:
				command = PresenterCardCommand.SHOW_HIDE;
				break;
		}
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public void send() {
		// A null command means the byte was not recognised, so no listener is notified.
		if (command != null) {
			PresentationListener presentationListener = HidReceiver.getPresentationListener();
			SelfPacedListener selfPacedListener = HidReceiver.getSelfPacedListener();
			
			// The presentation listener takes precedence; the self paced listener is notified only
			// when no presentation listener is set.
			if (presentationListener != null) {
				presentationListener.presenterCardCommandReceivedEvent(device, command);
			} else if (selfPacedListener != null) {
				selfPacedListener.presenterCardCommandReceivedEvent(device, command);
			}
		}
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public byte[] getWriteMessage() {
		return null;
	}
}
