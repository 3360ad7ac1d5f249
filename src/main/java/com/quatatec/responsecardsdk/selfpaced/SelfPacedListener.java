package com.quatatec.responsecardsdk.selfpaced;

import com.quatatec.responsecardsdk.Device;
import com.quatatec.responsecardsdk.Participant;
import com.quatatec.responsecardsdk.PresenterCardCommand;
import com.quatatec.responsecardsdk.Response;

import java.util.List;

/**
 * Self-Paced Listener.
 */
public interface SelfPacedListener {
    /**
     * Self paced login initiated.
     * 
     * @param device
     *            Clicker responding
     * @return the appropriate self-paced mode
     */
    SelfPacedMode loginInitiatedEvent(Device device);

    /**
     * Called with a self-paced token from a login.
     *
     * @param device Device which needs a token.
     * @param token Token from the login.
     * @return the token to use
     */
    String selfPacedTokenEvent(Device device, String token);

    /**
     * Whether or not the participant is valid (if the participant should be allowed to log in).
     *
     * @param device Device which is logged in
     * @param participant The participant
     * @return Whether or not the participant is valid.
     */
    boolean isValidParticipant(Device device, Participant participant);
    
    
    /**
     * the initial message to display on the clicker.
     *
     * @param device Device which is logged in
     * @return the initial message
     */
    DisplayMessage getInitialMessage(Device device);

    /**
     * Whether or not the device version (and the entered version string) is valid.
     *
     * @param device the device which needs self paced listener
     * @param version Version (user-entered string)
     * @return True if the version is valid and should be logged in, false otherwise.
     */
    boolean isValidVersion(Device device, String version);

    /**
     * Returns the list of questions to be answered during the current self-paced session.
     *
     * @param device the device  requesting questions
     * @return the list of question to be answered
     */
    QuestionList getQuestionList(Device device);

    /**
     * Called when the clicker is waiting to start.
     *
     * @param device the device which is waiting to start
     */
    void waitingToStartEvent(Device device);
    
    /**
     * Called when the login of a clicker is cancelled.
     *
     * @param device the device whose login was cancelled
     */
    void loginCancelledEvent(Device device);

    /**
     * Called when the clicker starts taking the questions.
     *
     * @param device the device currently taking questions
     */
    void startingQuestionsEvent(Device device);

    /**
     * Called when a response is received.
     * 
     * @param response Response.
     */
    void responseReceivedEvent(Response response);

    /**
     * Final response send event
     *
     * @param device the device ending its questions.
     * @param preResponses The responses which need to be verified as acceptable for saving.
     */
    void finalSendEvent(Device device, List<Response> preResponses);

    /**
     * The final message to display on the clicker.
     *
     * @param device the device ending its questions.
     * @return the final message
     */
    DisplayMessage getFinalMessage(Device device);

    /**
     * Called when a participant message is received from the receiver.
     * @param device RF Device instance.
     * @param message participant message
     */
    void participantMessageReceivedEvent(final Device device, final String message);   
    
    /**
     * Called when the receiver receives a presenter card command.
     * @param device RF Device instance.
     * @param command presenter card command
     */
    void presenterCardCommandReceivedEvent(final Device device, final PresenterCardCommand command);
}
