package com.quatatec.responsecardsdk.internal.socket;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class RequestMessageProcessorErrorTest {
    private final ProcessorHarness harness = new ProcessorHarness();

    @After
    public void stop() {
        harness.stop();
    }

    @Test
    public void lineThatIsNotJsonIsAParsingError() throws Exception {
        assertEquals("JSON_PARSING_EXCEPTION",
                ProcessorHarness.error(harness.request("not json", "RESPONSE")));
        assertEquals("JSON_PARSING_EXCEPTION", ProcessorHarness.error(
                harness.request("{\"type\":\"GET_ALL_RECEIVERS\"}}", "RESPONSE")));
        harness.request("{\"type\":\"GET_ALL_RECEIVERS\"}", "LIST_RECEIVERS");
    }

    @Test
    public void licenseWithoutMessageIsAnsweredAsEmpty() throws Exception {
        assertEquals("EMPTY_REQUEST_MESSAGE",
                ProcessorHarness.error(harness.request("{\"type\":\"LICENSE\"}", "LICENSE")));
    }

    @Test
    public void stopWithoutPresentationIsRefused() throws Exception {
        assertEquals("PRESENTATION_NOT_STARTED", ProcessorHarness.error(
                harness.request("{\"type\":\"STOP_PRESENTATION\"}", "STOP_PRESENTATION")));
    }

    @Test
    public void startPresentationForUnknownReceiverIsRefused() throws Exception {
        String line = "{\"type\":\"START_PRESENTATION\",\"message\":{\"receivers\":[{\"id\":\"00aa11\"}],"
                + "\"question\":{\"questionType\":\"TRUE_FALSE\"}}}";
        assertEquals("NO_RECEIVERS_FOUND_EXCEPTION",
                ProcessorHarness.error(harness.request(line, "START_PRESENTATION")));
    }
}
