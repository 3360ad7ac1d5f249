package com.quatatec.responsecardsdk.receiver;

/**
 * A Receiver.
 */
public interface Receiver {
    
    /** The model name of the receiver.
     * @return The model name of the receiver.
     */
    String getModel();
    
    /** The firmware version of the receiver.
     * @return The firmware version of the receiver.
     */
    String getFirmwareVersion();
    
    /** The ID (normally serial number) of the receiver.
     * @return The ID (normally serial number) of the receiver.
     */
    String getId();
    
    /** The channel which the receiver is operating on.
     * @return The channel which the receiver is operating on.
     */
    int getChannel();
    
    /** Sets the receiver channel.
     * @param channel The receiver channel.
     */
    void setChannel(int channel);

    /** Whether or not the channel is currently in use. Is only supported on receivers which support checking if the receiver channel is in use.
     * @return Whether or not the channel is currently in use.
     */
    boolean isCurrentChannelInUse();
    
    /** Whether or not the channel can be determined if it is in use.
     * 
     * This is supported on firmware version 0.3.3 and on.
     * @return Whether or not the channel can be determined if it is in use.
     */
    boolean isChannelInUseSupported(); 
    
    /** Whether or not the receiver supports changing the channel.
     * @return Whether or not the receiver supports changing the channel.
     */
    boolean isChannelChangeAllowed();

}
