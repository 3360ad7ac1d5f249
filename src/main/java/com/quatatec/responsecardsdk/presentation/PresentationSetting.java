/*
 * Supplies a Presentation with its receivers and with the listener that
 * Presentation.setPresentationSetting hands to the base class.
 */
package com.quatatec.responsecardsdk.presentation;

import com.quatatec.responsecardsdk.receiver.Receiver;

import java.util.List;

public interface PresentationSetting {
    public List<Receiver> getReceivers();

    public PresentationListener getPresentationListener();
}
