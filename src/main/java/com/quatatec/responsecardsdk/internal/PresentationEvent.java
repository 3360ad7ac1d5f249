package com.quatatec.responsecardsdk.internal;

/**
 * An abstract class for any events related to the presentation.
 * This is a marker class to assist in filtering events.
 */
abstract class PresentationEvent extends ListenerEvent {
}
