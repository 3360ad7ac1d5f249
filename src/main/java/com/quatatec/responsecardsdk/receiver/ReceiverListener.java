package com.quatatec.responsecardsdk.receiver;

/**
 * Receiver Listener.
 */
public interface ReceiverListener {
    
    /** called when a receiver is added.
     * @param receiver The receiver which was added.
     */
    void receiverAdded(Receiver receiver);
    
    /** called when a receiver is removed.
     * @param receiver The receiver which was removed.
     */
    void receiverRemoved(Receiver receiver);

}
