/*
 * Builder and setting in one object: the setters store values and return this for chaining, and
 * build returns the same instance, not a copy. Both values start null, and setter calls made after
 * build still change the setting that a Presentation already holds.
 */
package com.quatatec.responsecardsdk.presentation;

import com.quatatec.responsecardsdk.receiver.Receiver;

import java.util.List;

public final class PresentationSettingBuilder implements PresentationSetting {

    private PresentationListener presentationListener;
    private List<Receiver> receivers;

    public PresentationSetting build() {
        return this;
    }

    public PresentationSettingBuilder setPresentationListener(final PresentationListener presentationListener) {
        this.presentationListener = presentationListener;
        return this;
    }

    public PresentationSettingBuilder setReceivers(final List<Receiver> receivers) {
        this.receivers = receivers;
        return this;
    }

    public PresentationListener getPresentationListener() {
        return presentationListener;
    }

    public List<Receiver> getReceivers() {
        return receivers;
    }

}
