package com.quatatec.responsecardsdk.presentation;

import com.quatatec.responsecardsdk.Device;
import com.quatatec.responsecardsdk.Participant;
import com.quatatec.responsecardsdk.PresenterCardCommand;
import com.quatatec.responsecardsdk.Response;

/**
 * Clients implement this interface in order to respond to response card based
 * responses obtained from a presentation (that is, a responseReceivedEvent). Clients may
 * optionally respond to validation of participant already logged in.
 * 
 * @see Response
 *
 */
public interface PresentationListener {

    /**
     * Invoked when a Response has been successfully obtained
     * from a Receiver.
     * 
     * @param response Response
     */
    void responseReceivedEvent(Response response);

    /**
     * Invoked when a message is received from a Receiver.  This method is called if {@link Presentation#enableParticipantMessages()} is called.
     *
     */
    void participantMessageReceivedEvent(final Device device, final String message);

    /**
     * Invoked when a Presenter Card Command is received from a Receiver.  This method is called if {@link Presentation#enablePresenterCard()} is called.
     *
     */
    void presenterCardCommandReceivedEvent(final Device device, final PresenterCardCommand presenterCardCommand);

    /**
     * Used to respond to prompting for a valid participant if Participant login is required, that is, 
     * you is provided a Device and a Participant to determine whether this participant is 
     * valid for the currently active Presentation. 
     * 
     * @param device,       Device providing the events from a receiver. Compare this device to your held "current" device.
     * @param participant   Participant provided by clicker id. Compare the current participant to your held "current" participant.
     * @return bool  Return true in order to validate this participant, false to invalidate.
     */
    boolean isValidParticipantLogin(Device device, Participant participant);
}
