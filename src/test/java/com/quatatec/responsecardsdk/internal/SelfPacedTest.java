/*
 * Tests self-paced mode on a HidReceiver03 with firmware 0.4.8, and installs the static listener
 * and setting before each test. Most exchanges go through dialogue, which sends a 0x81 frame with
 * a sub-command and reads back the reply whose leading bytes name the same device and sub-command.
 * The listener answers the receiver with fixed values and pushes events into blocking queues,
 * which the test thread drains with a ten-second bound. The three-question list gives responses
 * their question index, 0 to 2, and decides how each answer text is mapped.
 */
package com.quatatec.responsecardsdk.internal;

import static com.quatatec.responsecardsdk.internal.StandInReceivers.clicker;
import static com.quatatec.responsecardsdk.internal.StandInReceivers.device03;
import static com.quatatec.responsecardsdk.internal.StandInReceivers.join;
import static com.quatatec.responsecardsdk.internal.StandInReceivers.lastWritten;
import static com.quatatec.responsecardsdk.internal.StandInReceivers.text;
import static com.quatatec.responsecardsdk.internal.StandInReceivers.waitFor;
import static com.quatatec.responsecardsdk.internal.StandInReceivers.written;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import com.quatatec.responsecardsdk.Device;
import com.quatatec.responsecardsdk.Participant;
import com.quatatec.responsecardsdk.PresenterCardCommand;
import com.quatatec.responsecardsdk.Response;
import com.quatatec.responsecardsdk.SelfPacedModeNotSupportedException;
import com.quatatec.responsecardsdk.question.Essay;
import com.quatatec.responsecardsdk.question.MultipleChoiceType;
import com.quatatec.responsecardsdk.question.SingleResponseMultipleChoice;
import com.quatatec.responsecardsdk.question.TrueFalse;
import com.quatatec.responsecardsdk.receiver.Receiver;
import com.quatatec.responsecardsdk.selfpaced.DisplayMessage;
import com.quatatec.responsecardsdk.selfpaced.FinalMessageMode;
import com.quatatec.responsecardsdk.selfpaced.KeypadInputMode;
import com.quatatec.responsecardsdk.selfpaced.QuestionList;
import com.quatatec.responsecardsdk.selfpaced.SelfPaced;
import com.quatatec.responsecardsdk.selfpaced.SelfPacedListener;
import com.quatatec.responsecardsdk.selfpaced.SelfPacedMode;
import com.quatatec.responsecardsdk.selfpaced.SelfPacedSettingBuilder;
import com.quatatec.responsecardsdk.selfpaced.SelfPacedSettingMissingException;
import com.quatatec.responsecardsdk.selfpaced.UserIdPromptMode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

import standin.ReceiverDeviceStandIn;

public class SelfPacedTest {
    /**
     * Listener events that carry no object are recorded as strings such as "waiting S00009", in
     * arrival order.
     */
    private final BlockingQueue<String> calls = new LinkedBlockingQueue<>();
    private final BlockingQueue<Response> responses = new LinkedBlockingQueue<>();
    private final BlockingQueue<List<Response>> finalSends = new LinkedBlockingQueue<>();
    /**
     * Written by the listener on the receiver's delivery thread and read by the test thread.
     */
    private volatile Device loggedIn;
    /**
     * Index 0 is a four-choice ALPHA question, 1 is TrueFalse and 2 is an essay; clicker frames
     * number them from 1.
     */
    private final List<Question> questions =
            Arrays.asList(new SingleResponseMultipleChoice(MultipleChoiceType.ALPHA, 4), new TrueFalse(), new Essay());

    private final SelfPacedListener listener = new SelfPacedListener() {
        @Override
        public SelfPacedMode loginInitiatedEvent(Device device) {
            loggedIn = device;
            // Every login is treated as a new session.
            return SelfPacedMode.NEW;
        }

        @Override
        public String selfPacedTokenEvent(Device device, String token) {
            calls.offer("token " + token);
            // The returned "42" comes back in the login reply, zero-padded to six characters as
            // "000042".
            return "42";
        }

        @Override
        public boolean isValidParticipant(Device device, Participant participant) {
            // Only the user id "ALICE" is accepted, and below only the version "B".
            return "ALICE".equals(participant.getId());
        }

        @Override
        public DisplayMessage getInitialMessage(Device device) {
            // In the initial reply the first argument fills the 10-character field at byte 27 and
            // the second the 16-character field at byte 11.
            return new DisplayMessage("Welcome", "Quiz one");
        }

        @Override
        public boolean isValidVersion(Device device, String version) {
            return "B".equals(version);
        }

        @Override
        public QuestionList getQuestionList(Device device) {
            // Every call returns a new list object, and all of them share the questions field.
            return new QuestionList() {
                @Override
                public String getDescription() {
                    return "Chapter 1";
                }

                @Override
                public List<Question> getQuestions() {
                    return questions;
                }
            };
        }

        @Override
        public void waitingToStartEvent(Device device) {
            calls.offer("waiting " + device.getId());
        }

        @Override
        public void loginCancelledEvent(Device device) {
            calls.offer("cancelled " + device.getId());
        }

        @Override
        public void startingQuestionsEvent(Device device) {
            calls.offer("starting " + device.getId());
        }

        @Override
        public void responseReceivedEvent(Response response) {
            responses.offer(response);
        }

        @Override
        public void finalSendEvent(Device device, List<Response> preResponses) {
            // The whole batch is queued as one list, so the test can check its size and order.
            finalSends.offer(preResponses);
        }

        @Override
        public DisplayMessage getFinalMessage(Device device) {
            // In the final reply the order flips: the first argument fills the 16-character field
            // at byte 11 and the second the 10-character field at byte 27.
            return new DisplayMessage("Thank you", "Bye");
        }

        @Override
        public void participantMessageReceivedEvent(Device device, String message) {
        }

        @Override
        public void presenterCardCommandReceivedEvent(Device device, PresenterCardCommand command) {
        }
    };

    private ReceiverDeviceStandIn device;
    private HidReceiver receiver;

    @Before
    public void startSelfPaced() {
        // A new device and receiver for each test keep written-frame counts and per-device state
        // from carrying over between tests.
        device = device03(0, 4, 8);
        receiver = new HidReceiver03(device);
        // Listeners and setting are static on HidReceiver; the presentation listener is cleared so
        // that only the self-paced listener is installed.
        HidReceiver.setPresentationListener(null);
        HidReceiver.setSelfPacedListener(listener);
        // The setting lists this receiver and turns on every prompt and both messages, the final
        // message with a prompt.
        HidReceiver.setSelfPacedSetting(new SelfPacedSettingBuilder()
                .setReceivers(Collections.<Receiver>singletonList(receiver))
                .setSelfPacedListener(listener)
                .setUserIdKeypadInputMode(KeypadInputMode.NUMERIC)
                .setVersionKeypadInputMode(KeypadInputMode.ALPHA_NUMERIC)
                .setDisplayUserIdPrompt(UserIdPromptMode.ON)
                .setDisplayVersionPrompt(true)
                .setDisplayInitialMessage(true)
                .setDisplayFinalMessage(FinalMessageMode.ON_WITH_PROMPT)
                .build());
    }

    private static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
        T item = queue.poll(10, TimeUnit.SECONDS);
        assertNotNull("nothing delivered", item);
        return item;
    }

    /** Sends a 0x81 self-paced message and returns the reply frame the receiver writes back. */
    private byte[] dialogue(String deviceId, int subCommand, int... rest) {
        // Replies start with 0, 36, 2, 84, the six characters of the device id and the echoed
        // sub-command, e.g. 0,36,2,84,'S','0','0','0','0','2',0xf3. Byte 11 is therefore the first
        // payload byte.
        int[] prefix = join(new int[] {0, 36, 2, 84}, text(deviceId, 6), new int[] {subCommand});
        // Counting matching frames first makes sure the returned reply is new, not an earlier
        // reply to the same device and sub-command, which the repeated 0xf3 and 0xf2 calls rely
        // on.
        long before = written(device, prefix);
        device.sendFromClicker(clicker(0x81, deviceId, join(new int[] {subCommand}, rest)));
        return lastWritten(device, before, prefix);
    }

    private static String field(byte[] frame, int from, int length) {
        // Decodes with the platform charset; the fields checked are plain ASCII.
        return new String(frame, from, length);
    }

    @Test
    public void selfPacedRefusesMissingSettingAndLicence() {
        // Three settings each give SelfPacedSettingMissingException: no setting, a setting with no
        // receivers, and one without a listener. Only a complete setting reaches the mode check,
        // which still refuses both startLogins and startQuestions.
        assertThrows(SelfPacedSettingMissingException.class, () -> new SelfPaced().startLogins());
        SelfPaced selfPaced = new SelfPaced();
        selfPaced.setSelfPacedSetting(new SelfPacedSettingBuilder().setSelfPacedListener(listener)
                .setReceivers(Collections.<Receiver>emptyList()).build());
        assertThrows(SelfPacedSettingMissingException.class, selfPaced::startLogins);
        selfPaced.setSelfPacedSetting(new SelfPacedSettingBuilder()
                .setReceivers(Collections.<Receiver>singletonList(receiver)).build());
        assertThrows(SelfPacedSettingMissingException.class, selfPaced::startLogins);
        selfPaced.setSelfPacedSetting(new SelfPacedSettingBuilder().setSelfPacedListener(listener)
                .setReceivers(Collections.<Receiver>singletonList(receiver)).build());
        assertThrows(SelfPacedModeNotSupportedException.class, selfPaced::startLogins);
        assertThrows(SelfPacedModeNotSupportedException.class, selfPaced::startQuestions);
    }

    @Test
    public void startAndStopWriteTheirFrames() {
        // Starting from this count skips frames written while the receiver was built.
        int before = device.getWritten().size();
        receiver.startSelfPacedLogins();
        receiver.startSelfPacedQuestions();
        receiver.stopSelfPacedQuestions();
        receiver.stopSelfPacedLogins();
        // Stopping logins last leaves the receiver in SELF_PACED_LOGIN_STOPPED.
        assertEquals(ReceiverState.SELF_PACED_LOGIN_STOPPED, receiver.getReceiverState());
        waitFor("frames written", () -> device.getWritten().size() == before + 4);
        List<byte[]> frames = device.getWritten().subList(before, before + 4);
        // The 0x76 frames bracket the 0x82 ones, just as the login calls bracket the question
        // calls. The byte before 0x03 is '1' after each start and '0' after each stop.
        assertArrayEquals(new byte[] {0, 5, 2, 0x70, 0x76, 0x31, 3}, frames.get(0));
        assertArrayEquals(new byte[] {0, 5, 2, 0x70, (byte) 0x82, 0x31, 3}, frames.get(1));
        assertArrayEquals(new byte[] {0, 5, 2, 0x70, (byte) 0x82, 0x30, 3}, frames.get(2));
        assertArrayEquals(new byte[] {0, 5, 2, 0x70, 0x76, 0x30, 3}, frames.get(3));
    }

    @Test
    public void loginInitiatedRepliesModeSettingsAndToken() throws Exception {
        // The login payload holds three bytes, the six-character token "123456", the bytes 1, 2,
        // 3, the language "ENG" and two spaces. The token reaches selfPacedTokenEvent, and the
        // device given to loginInitiatedEvent comes out with battery level 3.0, version "1.2.3"
        // and language "ENG".
        byte[] reply = dialogue("S00001", 0xf1, join(new int[] {0, 0xb8, 0x0b}, text("123456", 6),
                new int[] {1, 2, 3}, text("ENG", 3), new int[] {' ', ' '}));
        assertEquals("token 123456", next(calls));
        // Bytes 11 and 12 follow from the setting built in startSelfPaced; bytes 13 to 18 hold the
        // listener's token reply.
        assertEquals((byte) 0xb4, reply[11]);
        assertEquals((byte) 0xba, reply[12]);
        assertEquals("000042", field(reply, 13, 6));
        assertEquals(3.0, loggedIn.getBatteryLevel(), 0.0);
        assertEquals("1.2.3", loggedIn.getSoftwareVersion());
        assertEquals("ENG", loggedIn.getLanguage());
    }

    @Test
    public void userIdAndVersionAreAcceptedByTheListener() {
        // Byte 11 is 0x74 when the listener accepts and 0x34 when it refuses, both for user ids
        // (0xf3) and for versions (0xf2).
        assertEquals((byte) 0x74, dialogue("S00002", 0xf3, join(new int[] {0}, text("ALICE", 15)))[11]);
        assertEquals((byte) 0x34, dialogue("S00002", 0xf3, join(new int[] {0}, text("BOB", 15)))[11]);
        assertEquals((byte) 0x74, dialogue("S00002", 0xf2, join(new int[] {0}, text("B", 15)))[11]);
        assertEquals((byte) 0x34, dialogue("S00002", 0xf2, join(new int[] {0}, text("C", 15)))[11]);
    }

    @Test
    public void questionCountDescriptionAndBlockComeFromTheList() {
        // 0xf4 answers with the question count as three digits, "003"; 0xf5 answers with the list
        // description, padded in a 24-character field at byte 13.
        assertEquals("003", field(dialogue("S00003", 0xf4), 13, 3));
        assertEquals("Chapter 1", field(dialogue("S00003", 0xf5), 13, 24).trim());
        int[] prefix = join(new int[] {0, 36, 2, 84}, text("S00003", 6), new int[] {0x87});
        // 0x87 is its own frame type, not a 0x81 sub-command, so it is sent directly. The new
        // device has no earlier 0x87 reply, so a count of 0 is enough. Byte 11 echoes the
        // requested 0x80, and bytes 12 to 14 follow from the question list.
        device.sendFromClicker(clicker(0x87, "S00003", 0, 0, 0x80));
        byte[] block = lastWritten(device, 0, prefix);
        assertEquals((byte) 0x80, block[11]);
        assertArrayEquals(new byte[] {0x40, (byte) 0xf3, (byte) 0xf6}, Arrays.copyOfRange(block, 12, 15));
    }

    @Test
    public void initialAndFinalMessagesComeFromTheListener() {
        // Each request asks the listener again; the fields are trimmed because they are
        // space-padded.
        byte[] initial = dialogue("S00004", 0xf7);
        assertEquals("Welcome", field(initial, 27, 10).trim());
        assertEquals("Quiz one", field(initial, 11, 16).trim());
        byte[] last = dialogue("S00004", 0xf6);
        assertEquals("Thank you", field(last, 11, 16).trim());
        assertEquals("Bye", field(last, 27, 10).trim());
    }

    @Test
    public void responsesAreMappedByTheirQuestion() throws Exception {
        dialogue("S00005", 0xf4);
        // Type 0x82 carries a space, the 1-based question number and a 16-character answer.
        // Question 1 is the ALPHA question, so "3" becomes "C" with index 0. Question 2 is
        // TrueFalse, so "1" stays "1".
        device.sendFromClicker(clicker(0x82, "S00005", join(new int[] {' ', 1}, text("3", 16))));
        Response response = next(responses);
        assertEquals("C", response.getResponse());
        assertEquals(Integer.valueOf(0), response.getQuestionIndex());
        device.sendFromClicker(clicker(0x82, "S00005", join(new int[] {' ', 2}, text("1", 16))));
        assertEquals("1", next(responses).getResponse());
    }

    @Test
    public void essayResponseIsDeliveredWithItsQuestion() throws Exception {
        int[] body = text("Because", 16);
        // An essay answer spans three frames. The header holds length "0007" for "Because" and
        // question number 3, then comes packet 0,1, then the end frame whose last byte is the body
        // sum. "Because" sums to 696 and nine spaces add 288, 984 in all, sent as its low byte
        // 216.
        device.sendFromClicker(clicker(0x82, "S00006", 0, 0, '0', '0', '0', '7', 3));
        device.sendFromClicker(clicker(0x82, "S00006", join(new int[] {0, 1}, body)));
        device.sendFromClicker(clicker(0x82, "S00006", 0xff, 0xff, 0, 0, 0, Arrays.stream(body).sum()));
        Response response = next(responses);
        assertEquals("Because", response.getResponse());
        // Question number 3 maps to index 2, the essay.
        assertEquals(Integer.valueOf(2), response.getQuestionIndex());
    }

    private byte[] finalSend(String deviceId, int[] body, int checksum) {
        // The prefix names the device, so the latest 0x76 reply for that id is returned even when
        // other devices have also sent 0x76.
        int[] prefix = join(new int[] {0, 36, 2, 84}, text(deviceId, 6), new int[] {0x76});
        // As for essays, this sends a header, one 16-value packet and an end frame carrying the
        // checksum; only the first 16 body values are sent.
        device.sendFromClicker(clicker(0x76, deviceId, 0, 0, '0', '0', '1', '0'));
        device.sendFromClicker(clicker(0x76, deviceId, join(new int[] {0, 1}, Arrays.copyOfRange(body, 0, 16))));
        device.sendFromClicker(clicker(0x76, deviceId, 0xff, 0xff, 0, 0, 0, checksum));
        return lastWritten(device, 0, prefix);
    }

    @Test
    public void finalSendDeliversEveryResponseWhenTheChecksumHolds() throws Exception {
        dialogue("S00007", 0xf4);
        dialogue("S00008", 0xf4);
        // Answers are separated by 0x1c in question order: "2" for the ALPHA question, "1" for
        // TrueFalse and "Why" for the essay. The sum is 50+28+49+28, plus 312 for "Why" and 288
        // for nine spaces, giving 755, sent as its low byte 243.
        int[] body = join(new int[] {'2', 0x1c, '1', 0x1c}, text("Why", 12));
        int checksum = Arrays.stream(body).sum();

        // A wrong checksum gets reply byte 11 of 0 and no finalSendEvent, so the only list queued
        // is S00008's, acknowledged with 1.
        assertEquals(0, finalSend("S00007", body, checksum + 1)[11]);
        assertEquals(1, finalSend("S00008", body, checksum)[11]);
        List<Response> sent = next(finalSends);
        assertEquals(3, sent.size());
        // Each answer is mapped by its question: '2' becomes "B", while the TrueFalse and essay
        // text pass through.
        assertEquals("B", sent.get(0).getResponse());
        assertEquals("1", sent.get(1).getResponse());
        assertEquals("Why", sent.get(2).getResponse());
        assertEquals("S00008", sent.get(0).getDevice().getId());
    }

    @Test
    public void waitingCancelledAndStartingReachTheListener() throws Exception {
        // Sub-commands 0xe1, 0xe2 and 0xe3 have no reply to wait for, so they are sent directly,
        // and the listener events must arrive in the same order.
        device.sendFromClicker(clicker(0x81, "S00009", 0xe1));
        device.sendFromClicker(clicker(0x81, "S00009", 0xe2));
        device.sendFromClicker(clicker(0x81, "S00009", 0xe3));
        assertEquals("waiting S00009", next(calls));
        assertEquals("cancelled S00009", next(calls));
        assertEquals("starting S00009", next(calls));
    }
}
