package com.quatatec.responsecardsdk.internal;

/**
 * The current state of the receiver. It is used to indicate the mode of reading messages and the threads in the
 * process of being terminated.
 * 
 */
enum ReceiverState {

    /**
     * The receiver has had its device connection severed.
     */
    DISCONNECTED,
    /**
     * The receiver is currently listening on the Presentation endpoint.
     */
    PRESENTATION_STARTED,
    /**
     * The receiver has ceased listening on the Presentation endpoint.
     */
    PRESENTATION_STOPPED,
    /**
     * The receiver had begun listening on the Self Paced Login endpoint.
     */
    SELF_PACED_LOGIN_STARTED,
    /**
     * The receiver had begun listening on the Question endpoint.
     */
    SELF_PACED_QUESTION_STARTED,
    /**
     * The receiver has ceased listening on the Self Paced Login endpoint.
     */
    SELF_PACED_LOGIN_STOPPED,
    /**
     * The receiver has ceased listening on the Question endpoint.
     */
    SELF_PACED_QUESTION_STOPPED,
    /**
     * The readMessageProcess thread pool has been given the command to shutdown.
     */
    SHUTDOWN_READ_MESSAGE_PARSER_THREADS,
    /**
     * The responseQueueProcessor threads has been given the command to shutdown.
     */
    SHUTDOWN_RESPONSE_QUEUE_THREAD,
    /**
     * The receiver is in the middle of establishing a connection with a response card.
     */
    INITIALIZING;
    
}
