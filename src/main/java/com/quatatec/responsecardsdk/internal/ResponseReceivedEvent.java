/*
 * Delivers one parsed Response to the presentation listener that HidReceiver holds, or logs a
 * warning when none is registered; it builds no reply, so getWriteMessage returns null.
 */
package com.quatatec.responsecardsdk.internal;

import com.quatatec.responsecardsdk.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Response received event.
 */
class ResponseReceivedEvent extends PresentationEvent {
    private static final Logger LOGGER = LoggerFactory.getLogger(ResponseReceivedEvent.class);

    private Response response;

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    @Override
    public void send() {

        // Without a listener the response is dropped after the warning; nothing is kept for a
        // later try.
        if(HidReceiver.getPresentationListener() != null) {
            HidReceiver.getPresentationListener().responseReceivedEvent(response);
        } else {
            LOGGER.warn("PresentationListener is null, cannot send response.");
        }
    }

    @Override
    public byte[] getWriteMessage() {
        return null;
    }
}
