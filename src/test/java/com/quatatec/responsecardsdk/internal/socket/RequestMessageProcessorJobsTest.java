/*
 * Adds one receiver, built on a ReceiverDeviceStandIn, to the processor before each test and
 * checks the messages exchanged for it: pushed add and remove events, listing and channel change,
 * presentation requests, self-paced requests and a full self-paced dialogue. Frames queued with
 * sendFromClicker come back through the receiver as pushed events, read with harness.next; the
 * client's answers go onto the requests queue, and what the processor then writes to the device is
 * read back from the device's record of written frames.
 */
package com.quatatec.responsecardsdk.internal.socket;

import static com.quatatec.responsecardsdk.internal.StandInReceivers.clicker;
import static com.quatatec.responsecardsdk.internal.StandInReceivers.device03;
import static com.quatatec.responsecardsdk.internal.StandInReceivers.join;
import static com.quatatec.responsecardsdk.internal.StandInReceivers.lastWritten;
import static com.quatatec.responsecardsdk.internal.StandInReceivers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quatatec.responsecardsdk.internal.StandInReceivers;
import com.quatatec.responsecardsdk.question.MultipleChoiceType;
import com.quatatec.responsecardsdk.question.SingleResponseMultipleChoice;
import com.quatatec.responsecardsdk.receiver.Receiver;
import com.quatatec.responsecardsdk.selfpaced.SelfPacedSettingBuilder;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.ReceiverDeviceStandIn;

public class RequestMessageProcessorJobsTest {
    /**
     * The receiver id the tests expect the device from device03 to report.
     */
    private static final String ID = "12345678";
    private final ProcessorHarness harness = new ProcessorHarness();
    private ReceiverDeviceStandIn device;
    private Receiver receiver;

    @Before
    public void addReceiver() {
        // The added-event test expects firmware version "0.4.8" from these arguments; channel 1,
        // the device's starting channel, is marked busy, so the channel-in-use query is answered
        // with 0xff and the receiver reports channelInUse true.
        device = device03(0, 4, 8);
        device.setChannelBusy(1);
        receiver = StandInReceivers.receiver03(device);
        // receiverAdded puts a RECEIVER_ADDED_EVENT on the responses queue; tests that wait for
        // other types skip it through harness.next.
        harness.processor.receiverAdded(receiver);
    }

    @After
    public void stop() {
        harness.stop();
    }

    private static JsonObject message(JsonObject answer) {
        return answer.getAsJsonObject("message");
    }

    private static boolean success(JsonObject answer) {
        return message(answer).get("success").getAsBoolean();
    }

    @Test
    public void receiverAddedAndRemovedArePushed() throws Exception {
        JsonObject added = message(harness.next("RECEIVER_ADDED_EVENT"));
        assertEquals(ID, added.get("id").getAsString());
        assertEquals("RRRF-03", added.get("model").getAsString());
        assertEquals("0.4.8", added.get("firmwareVersion").getAsString());
        assertEquals(1, added.get("channel").getAsInt());
        assertTrue(added.get("channelInUseSupported").getAsBoolean());
        assertTrue(added.get("channelInUse").getAsBoolean());
        harness.processor.receiverRemoved(receiver);
        assertEquals(ID, message(harness.next("RECEIVER_REMOVED_EVENT")).get("id").getAsString());
        // After receiverRemoved the receiver is no longer listed.
        JsonArray list = harness.request("{\"type\":\"GET_ALL_RECEIVERS\"}", "LIST_RECEIVERS").getAsJsonArray("message");
        assertEquals(0, list.size());
    }

    @Test
    public void receiversAreListedAndTheirChannelChanged() throws Exception {
        JsonArray list = harness.request("{\"type\":\"GET_ALL_RECEIVERS\"}", "LIST_RECEIVERS").getAsJsonArray("message");
        assertEquals(ID, list.get(0).getAsJsonObject().get("id").getAsString());
        // The new channel reaches the receiver object itself, while an id matching no added
        // receiver is refused.
        assertTrue(success(harness.request("{\"type\":\"CHANGE_RECEIVER_CHANNEL\",\"message\":{\"id\":\"" + ID
                + "\",\"channel\":23}}", "CHANGE_RECEIVER_CHANNEL")));
        assertEquals(23, receiver.getChannel());
        assertEquals("NO_RECEIVERS_FOUND_EXCEPTION", ProcessorHarness.error(harness.request(
                "{\"type\":\"CHANGE_RECEIVER_CHANNEL\",\"message\":{\"id\":\"00000000\",\"channel\":5}}",
                "CHANGE_RECEIVER_CHANNEL")));
    }

    @Test
    public void presentationRequestsAndPushedAnswers() throws Exception {
        // Each of these three requests succeeds with enable false while no presentation runs.
        for (String type : Arrays.asList("PARTICIPANT_LOGIN", "CUSTOM_ID", "PARTICIPANT_MESSAGE")) {
            assertTrue(type, success(harness.request(
                    "{\"type\":\"" + type + "\",\"message\":{\"enable\":false}}", type)));
        }
        // Asked through a request, the presentation is refused for this receiver, so the lines
        // below start it directly on the receiver with StandInReceivers.startPresentation.
        assertEquals("PRESENTATION_MODE_NOT_SUPPORTED_EXCEPTION", ProcessorHarness.error(harness.request(
                "{\"type\":\"START_PRESENTATION\",\"message\":{\"receivers\":[{\"id\":\"" + ID + "\"}],"
                        + "\"question\":{\"questionType\":\"MULTIPLE_CHOICE_SINGLE\","
                        + "\"multipleChoiceType\":\"ALPHA\",\"responseCount\":4}}}",
                "START_PRESENTATION")));

        StandInReceivers.startPresentation(receiver, new SingleResponseMultipleChoice(MultipleChoiceType.ALPHA, 4));
        // The frame from clicker D00001 carrying '2' is expected to arrive as response "B".
        device.sendFromClicker(clicker(0x6b, "D00001", '2'));
        JsonObject response = message(harness.next("RESPONSE"));
        assertEquals("B", response.get("response").getAsString());
        assertEquals("D00001", response.getAsJsonObject("device").get("id").getAsString());

        // Only after participant messages are enabled on the receiver is the '?' frame pushed as a
        // PARTICIPANT_MESSAGE_EVENT.
        StandInReceivers.enableParticipantMessages(receiver);
        device.sendFromClicker(clicker(0x6b, "D00002", '?'));
        JsonObject participantMessage = message(harness.next("PARTICIPANT_MESSAGE_EVENT"));
        assertEquals("D00002", participantMessage.get("deviceId").getAsString());
        assertEquals("?", participantMessage.get("participantMessage").getAsString());
    }

    @Test
    public void selfPacedRequestsNeedSettingsAndTheLicence() throws Exception {
        // Before any SELF_PACED_SETTINGS request, all four start and stop requests answer
        // SELF_PACED_NOT_CREATED_EXCEPTION.
        for (String type : Arrays.asList("SELF_PACED_START_LOGINS", "SELF_PACED_START_QUESTIONS",
                "SELF_PACED_STOP_QUESTIONS", "SELF_PACED_STOP_LOGINS")) {
            assertEquals(type, "SELF_PACED_NOT_CREATED_EXCEPTION",
                    ProcessorHarness.error(harness.request("{\"type\":\"" + type + "\"}", type)));
        }
        assertTrue(success(harness.request("{\"type\":\"SELF_PACED_SETTINGS\",\"message\":{\"receivers\":[{\"id\":\""
                + ID + "\"}],\"promptVersion\":true}}", "SELF_PACED_SETTINGS")));
        // The settings are accepted, but starting logins is still refused for this receiver.
        assertEquals("SELF_PACED_MODE_NOT_SUPPORTED_EXCEPTION", ProcessorHarness.error(
                harness.request("{\"type\":\"SELF_PACED_START_LOGINS\"}", "SELF_PACED_START_LOGINS")));
    }

    /**
     * Returns what lastWritten finds on the device for the pattern joined from the fixed numbers,
     * the device id as six text bytes and the given sub-command; the dialogue test reads the
     * processor's replies to the clicker this way.
     */
    private byte[] reply(String deviceId, int subCommand) {
        return lastWritten(device, 0, join(new int[] {0, 36, 2, 84}, text(deviceId, 6), new int[] {subCommand}));
    }

    /**
     * Offers the client's answer to a pushed event without waiting for anything; its effect is
     * checked afterwards through next or reply.
     */
    private void answer(String type, String fields) {
        harness.requests.offer("{\"type\":\"" + type + "\",\"message\":{\"deviceId\":\"S00001\"," + fields + "}}");
    }

    @Test
    public void selfPacedDialogueRoundTripsWithTheClient() throws Exception {
        harness.request("{\"type\":\"SELF_PACED_SETTINGS\",\"message\":{\"receivers\":[{\"id\":\"" + ID + "\"}]}}",
                "SELF_PACED_SETTINGS");
        // Past the licence check, SelfPaced.startLogins hands the setting to the receivers.
        StandInReceivers.startSelfPacedLogins(receiver, new SelfPacedSettingBuilder()
                .setReceivers(Collections.singletonList(receiver)).build());

        // A login frame from S00001 whose text fields include the token 000777; it is pushed as
        // LOGIN_INITIATED_EVENT.
        device.sendFromClicker(clicker(0x81, "S00001", join(new int[] {0xf1, 0, 0xb8, 0x0b}, text("000777", 6),
                new int[] {1, 0, 0}, text("ENG", 3), new int[] {' ', ' '})));
        assertEquals("S00001", message(harness.next("LOGIN_INITIATED_EVENT")).get("deviceId").getAsString());
        answer("LOGIN_INITIATED_EVENT", "\"selfPacedMode\":\"RESEND\"");
        // After the RESEND answer, the token from the login frame is pushed as
        // SELF_PACED_TOKEN_EVENT.
        assertEquals("000777", message(harness.next("SELF_PACED_TOKEN_EVENT")).get("token").getAsString());
        answer("SELF_PACED_TOKEN_EVENT", "\"token\":\"555\"");
        byte[] login = reply("S00001", 0xf1);
        assertEquals((byte) 0x64, login[11]);
        // The client's token 555 is written back padded to six digits, 000555, at bytes 13 to 18,
        // with 0x64 at byte 11.
        assertEquals("000555", new String(login, 13, 6));

        device.sendFromClicker(clicker(0x81, "S00001", join(new int[] {0xf3, 0}, text("ALICE", 15))));
        assertEquals("ALICE", message(harness.next("VALID_PARTICIPANT_EVENT")).get("participantId").getAsString());
        answer("VALID_PARTICIPANT_EVENT", "\"valid\":true");
        // A valid answer gives the same 0x64 at byte 11 of the 0xf3 reply.
        assertEquals((byte) 0x64, reply("S00001", 0xf3)[11]);

        device.sendFromClicker(clicker(0x81, "S00001", 0xf4));
        harness.next("GET_QUESTION_LIST_EVENT");
        answer("GET_QUESTION_LIST_EVENT", "\"questionList\":{\"version\":\"1\",\"description\":\"Quiz\","
                + "\"questions\":[{\"questionType\":\"TRUE_FALSE\"},{\"questionType\":\"SHORT_ANSWER\"}]}");
        // The list's two questions are written back as the three-digit count 002 at bytes 13 to
        // 15.
        assertEquals("002", new String(reply("S00001", 0xf4), 13, 3));

        int[] body = join(new int[] {'2', 0x1c}, text("Rome", 14));
        // The answer arrives in three frames: an opening one, one with the body, and a closing one
        // whose last value is the sum of the body values.
        device.sendFromClicker(clicker(0x76, "S00001", 0, 0, '0', '0', '1', '0'));
        device.sendFromClicker(clicker(0x76, "S00001", join(new int[] {0, 1}, body)));
        device.sendFromClicker(clicker(0x76, "S00001", 0xff, 0xff, 0, 0, 0, Arrays.stream(body).sum()));
        // The three frames yield one RESPONSE message listing two answers, "2" and "Rome".
        JsonArray responses = harness.next("RESPONSE").getAsJsonArray("message");
        assertEquals(2, responses.size());
        assertEquals("2", responses.get(0).getAsJsonObject().get("response").getAsString());
        assertEquals("Rome", responses.get(1).getAsJsonObject().get("response").getAsString());
    }
}
