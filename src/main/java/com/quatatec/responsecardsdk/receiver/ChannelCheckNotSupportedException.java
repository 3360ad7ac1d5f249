package com.quatatec.responsecardsdk.receiver;

/**
 * Exception for when a channel check is requested on a receiver which doesn't support it.
 */
public final class ChannelCheckNotSupportedException extends RuntimeException {

}
