/*
 * Drives HidReceiver models over a ReceiverDeviceStandIn. The test injects clicker frames with
 * sendFromClicker, then checks either the frames the receiver writes back, read from getWritten,
 * or what reaches a PresentationListener. The listener only pushes events into blocking queues,
 * and the test thread takes them with a bounded wait, so delivery on another thread cannot hang a
 * test. The listener is installed through a static setter on HidReceiver, so each test installs it
 * again before running. Presentation-level tests check the exceptions thrown for missing setup and
 * for receivers that lack a feature.
 */
package com.quatatec.responsecardsdk.internal;

import static com.quatatec.responsecardsdk.internal.StandInReceivers.clicker;
import static com.quatatec.responsecardsdk.internal.StandInReceivers.device02;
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
import com.quatatec.responsecardsdk.PresentationModeNotSupportedException;
import com.quatatec.responsecardsdk.PresenterCardCommand;
import com.quatatec.responsecardsdk.Response;
import com.quatatec.responsecardsdk.presentation.CustomIdNotSupportedException;
import com.quatatec.responsecardsdk.presentation.ParticipantLoginsNotSupportedException;
import com.quatatec.responsecardsdk.presentation.ParticipantMessagesNotSupportedException;
import com.quatatec.responsecardsdk.presentation.Presentation;
import com.quatatec.responsecardsdk.presentation.PresentationListener;
import com.quatatec.responsecardsdk.presentation.PresentationQuestionMissingException;
import com.quatatec.responsecardsdk.presentation.PresentationSettingBuilder;
import com.quatatec.responsecardsdk.presentation.PresentationSettingMissingException;
import com.quatatec.responsecardsdk.presentation.PresenterCardNotSupportedException;
import com.quatatec.responsecardsdk.question.Essay;
import com.quatatec.responsecardsdk.question.MultipleChoiceType;
import com.quatatec.responsecardsdk.question.MultipleResponseMultipleChoice;
import com.quatatec.responsecardsdk.question.ShortAnswer;
import com.quatatec.responsecardsdk.question.SingleResponseMultipleChoice;
import com.quatatec.responsecardsdk.question.TrueFalse;
import com.quatatec.responsecardsdk.receiver.Receiver;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

import standin.ReceiverDeviceStandIn;

public class PresentationTest {
    /**
     * Each queue collects one kind of listener event, and test methods read them in arrival order
     * through next.
     */
    private final BlockingQueue<Response> responses = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
    private final BlockingQueue<PresenterCardCommand> commands = new LinkedBlockingQueue<>();

    private final PresentationListener listener = new PresentationListener() {
        @Override
        public void responseReceivedEvent(Response response) {
            responses.offer(response);
        }

        @Override
        public void participantMessageReceivedEvent(Device device, String message) {
            // Messages are recorded as "deviceId:text", so one string checks both sender and
            // content, e.g. "M00003:Hello".
            messages.offer(device.getId() + ":" + message);
        }

        @Override
        public void presenterCardCommandReceivedEvent(Device device, PresenterCardCommand command) {
            commands.offer(command);
        }

        @Override
        public boolean isValidParticipantLogin(Device device, Participant participant) {
            // Only the participant id "ALICE" is accepted; any other id, such as "MALLORY", is
            // refused, and the login test reads that back from reply byte 11.
            return "ALICE".equals(participant.getId());
        }
    };

    @Before
    public void listen() {
        // The listener is static on HidReceiver, so it is set before every test to replace
        // whatever was installed earlier.
        HidReceiver.setPresentationListener(listener);
    }

    private static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
        // Waits up to ten seconds; a null from poll means nothing arrived, and the assertion then
        // fails the test instead of returning null.
        T item = queue.poll(10, TimeUnit.SECONDS);
        assertNotNull("nothing delivered", item);
        return item;
    }

    private static Presentation presentation(List<Receiver> receivers) {
        // The setting names only the receivers and sets no question, so callers add one when start
        // needs it.
        Presentation presentation = new Presentation();
        presentation.setPresentationSetting(new PresentationSettingBuilder().setReceivers(receivers).build());
        return presentation;
    }

    @Test
    public void presentationRefusesMissingSettingQuestionAndLicence() {
        // The checks follow the order start validates in. First there is no setting, then a
        // setting without a question, and then, with both present, start still throws
        // PresentationModeNotSupportedException.
        assertThrows(PresentationSettingMissingException.class, () -> new Presentation().start());
        List<Receiver> receivers = Collections.singletonList(new HidReceiver03(device03(0, 4, 8)));
        Presentation presentation = presentation(receivers);
        assertThrows(PresentationQuestionMissingException.class, presentation::start);
        presentation.setQuestion(new TrueFalse());
        assertThrows(PresentationModeNotSupportedException.class, presentation::start);
        // Enabling logins through Presentation is refused with the same exception, although a
        // 0.4.8 receiver accepts enablePresentationLogin directly later in this class.
        assertThrows(PresentationModeNotSupportedException.class, presentation::enableRequireParticipantLogins);
    }

    @Test
    public void presentationRefusesFeaturesOnReceiversThatLackThem() {
        // device03 takes major, minor and patch firmware bytes. 0.3.3 lacks logins, 0.4.7 has
        // logins but not custom ids, and 0.10.0 has both. Minor 10 must therefore rank above minor
        // 4 as a number.
        HidReceiver rf02 = new HidReceiver02(device02());
        HidReceiver oldFirmware = new HidReceiver03(device03(0, 3, 3));
        HidReceiver customIdTooOld = new HidReceiver03(device03(0, 4, 7));
        HidReceiver twoDigitMinor = new HidReceiver03(device03(0, 10, 0));
        Presentation presentation = presentation(Arrays.asList(rf02, oldFirmware, customIdTooOld, twoDigitMinor));
        // Each exception lists exactly the refusing receivers, in the order the setting gave them.
        // The HidReceiver02 receiver appears in both lists.
        assertEquals(Arrays.asList(rf02, oldFirmware), assertThrows(ParticipantLoginsNotSupportedException.class,
                presentation::enableRequireParticipantLogins).getUnsupportedReceivers());
        assertEquals(Arrays.asList(rf02, oldFirmware, customIdTooOld), assertThrows(
                CustomIdNotSupportedException.class, presentation::enableRequestCustomId).getUnsupportedReceivers());

        // HidReceiverIr refuses participant messages and the presenter card, while later tests
        // enable both directly on HidReceiver02.
        HidReceiver ir = new HidReceiverIr(device02());
        Presentation irPresentation = presentation(Collections.singletonList(ir));
        assertEquals(Collections.singletonList(ir), assertThrows(ParticipantMessagesNotSupportedException.class,
                irPresentation::enableParticipantMessages).getUnsupportedReceivers());
        assertEquals(Collections.singletonList(ir), assertThrows(PresenterCardNotSupportedException.class,
                irPresentation::enablePresenterCard).getUnsupportedReceivers());
    }

    @Test
    public void startAndStopWriteTheQuestionFrames() {
        ReceiverDeviceStandIn device = device02();
        HidReceiver receiver = new HidReceiver02(device);
        // The device may already hold frames written while the receiver was built, so only frames
        // after this count are checked.
        int before = device.getWritten().size();
        receiver.startPresentation(new SingleResponseMultipleChoice(MultipleChoiceType.NUMERIC, 4));
        receiver.stopPresentation();
        // Writes can land after the calls return, so the test polls until exactly six new frames
        // exist before slicing them.
        waitFor("frames written", () -> device.getWritten().size() == before + 6);
        List<byte[]> frames = device.getWritten().subList(before, before + 6);
        // Each frame starts with 0 and a count of the bytes after that count, then 0x02, and ends
        // with 0x03. Here 5 covers 2, 0x70, 0x33, 0x30, 3, and the 12-byte frames carry 10. The
        // 0x63 and 0x64 frames each appear first with '1' (0x31) and later with '0' (0x30).
        assertArrayEquals(new byte[] {0, 5, 2, 0x70, 0x33, 0x30, 3}, frames.get(0));
        assertArrayEquals(new byte[] {0, 5, 2, 0x70, (byte) 0x8e, 0x31, 3}, frames.get(1));
        assertArrayEquals(new byte[] {0, 10, 2, 0x70, 0x64, 0x31, '4', '1', '2', '3', '4', 3}, frames.get(2));
        assertArrayEquals(new byte[] {0, 5, 2, 0x70, 0x63, 0x31, 3}, frames.get(3));
        assertArrayEquals(new byte[] {0, 5, 2, 0x70, 0x63, 0x30, 3}, frames.get(4));
        assertArrayEquals(new byte[] {0, 10, 2, 0x70, 0x64, 0x30, '4', '1', '2', '3', '4', 3}, frames.get(5));
    }

    /**
     * Restarts the presentation on the same receiver with the given question, injects one frame
     * and returns the text of the next delivered response, so each call changes how later frames
     * are read.
     */
    private String answer(HidReceiver receiver, ReceiverDeviceStandIn device, Question question, byte[] frame)
            throws InterruptedException {
        receiver.startPresentation(question);
        device.sendFromClicker(frame);
        return next(responses).getResponse();
    }

    @Test
    public void singleResponseAnswersAreMappedByTheQuestion() throws Exception {
        ReceiverDeviceStandIn device = device02();
        HidReceiver receiver = new HidReceiver02(device);
        // clicker frames put the type, here 0x6b, at byte 2 and the six-character id at bytes 4 to
        // 9, and the key follows. '2' reads as "B" for the default type, while the same key '0'
        // reads as "10" under NUMERIC but "0" under NUMERIC_ZERO_BASED.
        assertEquals("B", answer(receiver, device, new SingleResponseMultipleChoice(), clicker(0x6b, "000001", '2')));
        assertEquals("10", answer(receiver, device, new SingleResponseMultipleChoice(MultipleChoiceType.NUMERIC),
                clicker(0x6b, "000001", '0')));
        assertEquals("0", answer(receiver, device,
                new SingleResponseMultipleChoice(MultipleChoiceType.NUMERIC_ZERO_BASED), clicker(0x6b, "000001", '0')));
        // TrueFalse passes the key '2' on unchanged as "2".
        assertEquals("2", answer(receiver, device, new TrueFalse(), clicker(0x6b, "000002", '2')));
        // Key 'x' yields no response under TrueFalse, so the next response must come from 000004;
        // a response from 000003 would fail the device-id check.
        device.sendFromClicker(clicker(0x6b, "000003", 'x'));
        device.sendFromClicker(clicker(0x6b, "000004", '1'));
        assertEquals("000004", next(responses).getDevice().getId());
    }

    @Test
    public void multipleResponseAnswersAreJoined() throws Exception {
        ReceiverDeviceStandIn device = device02();
        HidReceiver receiver = new HidReceiver02(device);
        // Spaces in the key run are skipped, each digit maps to its letter and the letters are
        // joined with commas: '1','3' gives "A,C".
        assertEquals("A,C", answer(receiver, device, new MultipleResponseMultipleChoice(),
                clicker(0x89, "000001", ' ', ' ', '1', '3', ' ')));
    }

    @Test
    public void shortAnswerAndEssayGiveTheText() throws Exception {
        ReceiverDeviceStandIn device = device02();
        HidReceiver receiver = new HidReceiver02(device);
        // Two leading bytes precede a 16-character padded text, and the response has no trailing
        // spaces: "PARIS".
        assertEquals("PARIS", answer(receiver, device, new ShortAnswer(),
                clicker(0x94, "000001", join(new int[] {' ', ' '}, text("PARIS", 16)))));

        receiver.startPresentation(new Essay());
        // An essay arrives in parts: first a header whose '0','0','2','0' announces 20 characters,
        // then packets 0,1 and 0,2 of 16 padded characters each, then a 0xff 0xff end frame. "The
        // quick brown " plus "fox!" is exactly 20 characters, and no padding from the second
        // packet shows in the result.
        device.sendFromClicker(clicker(0x86, "000002", 0, 0, '0', '0', '2', '0'));
        device.sendFromClicker(clicker(0x86, "000002", join(new int[] {0, 1}, text("The quick brown ", 16))));
        device.sendFromClicker(clicker(0x86, "000002", join(new int[] {0, 2}, text("fox!", 16))));
        device.sendFromClicker(clicker(0x86, "000002", 0xff, 0xff));
        // A single next call receives the whole essay, delivered as one response.
        Response essay = next(responses);
        assertEquals("The quick brown fox!", essay.getResponse());
        assertEquals("000002", essay.getDevice().getId());
    }

    @Test
    public void rrhid02AnswerFrameGivesTheAnswer() throws Exception {
        ReceiverDeviceStandIn device = device02();
        HidReceiver receiver = new HidReceiverIr(device);
        receiver.startPresentation(new SingleResponseMultipleChoice(MultipleChoiceType.ALPHA));
        // HidReceiverIr frames are raw, without the clicker framing: 0x09, the six-digit id, the
        // key, then CR LF. Key '4' reads as "D" under ALPHA.
        device.sendFromClicker(new byte[] {0x09, '0', '0', '0', '0', '0', '7', '4', 0x0d, 0x0a});
        Response response = next(responses);
        assertEquals("D", response.getResponse());
        assertEquals("000007", response.getDevice().getId());
    }

    @Test
    public void participantLoginsAreDecidedByTheListener() throws Exception {
        ReceiverDeviceStandIn device = device03(0, 4, 8);
        HidReceiver receiver = new HidReceiver03(device);
        receiver.startPresentation(new SingleResponseMultipleChoice(MultipleChoiceType.ALPHA));
        // Logins are enabled after the presentation starts. The session id is read then, so the
        // accepted reply can be compared with it.
        receiver.enablePresentationLogin();
        byte[] sessionId = receiver.getSessionId();

        // Type 0x60 carries two zero bytes and a 15-character padded participant id, and the
        // listener decides the reply.
        device.sendFromClicker(clicker(0x60, "L00001", join(new int[] {0, 0}, text("ALICE", 15))));
        // The reply is found by its leading bytes, which include the sender's id and 0x60. Byte 11
        // is 2 for an accepted login, and bytes 12 and 13 hold the session id.
        byte[] accepted = lastWritten(device, 0, 0, 36, 2, 84, 'L', '0', '0', '0', '0', '1', 0x60);
        assertEquals(2, accepted[11]);
        assertArrayEquals(sessionId, Arrays.copyOfRange(accepted, 12, 14));

        device.sendFromClicker(clicker(0x60, "L00002", join(new int[] {0, 0}, text("MALLORY", 15))));
        // The listener refuses MALLORY, and reply byte 11 becomes 1.
        assertEquals(1, lastWritten(device, 0, 0, 36, 2, 84, 'L', '0', '0', '0', '0', '2', 0x60)[11]);

        // Frames with this prefix are counted before a device that never logged in sends an
        // answer.
        long loginRequests = written(device, 0, 6, 4, 0, 0x40, 1);
        // The answer from L00003 is still delivered, and exactly one more prefixed frame is
        // written after it.
        device.sendFromClicker(clicker(0x6b, "L00003", '1', ' '));
        assertEquals("A", next(responses).getResponse());
        waitFor("login asked again", () -> written(device, 0, 6, 4, 0, 0x40, 1) == loginRequests + 1);
    }

    @Test
    public void customIdIsKeptAndCarriedOnResponses() throws Exception {
        ReceiverDeviceStandIn device = device03(0, 4, 8);
        HidReceiver receiver = new HidReceiver03(device);
        receiver.startPresentation(new SingleResponseMultipleChoice(MultipleChoiceType.ALPHA));
        receiver.enableRequestCustomId();
        // Custom id type 0x61 puts 17 spaces before a one-byte id; byte 200 is later reported as
        // the string "200".
        device.sendFromClicker(clicker(0x61, "C00001", join(text("", 17), new int[] {200})));
        byte[] reply = lastWritten(device, 0, 0, 0x24, 2, 0x54, 'C', '0', '0', '0', '0', '1', 0x61);
        // This reply carries getQtSessionId at bytes 11 and 12.
        assertArrayEquals(receiver.getQtSessionId(), Arrays.copyOfRange(reply, 11, 13));
        device.sendFromClicker(clicker(0x6b, "C00001", '2'));
        // The custom id stays with device id C00001, so its later answer carries it.
        assertEquals("200", next(responses).getDevice().getCustomId());
    }

    @Test
    public void participantMessagesArriveWithAGoodChecksumOnly() throws Exception {
        ReceiverDeviceStandIn device = device02();
        HidReceiver receiver = new HidReceiver02(device);
        // No presentation is started here; enabling messages alone makes a plain 0x6b frame with
        // key '?' arrive as a message.
        receiver.enableParticipantMessages();
        device.sendFromClicker(clicker(0x6b, "M00001", '?'));
        assertEquals("M00001:?", next(messages));

        int[] body = text("Hello", 16);
        // The checksum is the plain sum of the 16 body values: "Hello" is 500 and 11 spaces add
        // 352, giving 852, and clicker sends only its low byte, 84. Sending 853 (low byte 85)
        // means M00002's message is not delivered, so the next one must be M00003's.
        int checksum = Arrays.stream(body).sum();
        sendMessage(device, "M00002", body, checksum + 1);
        sendMessage(device, "M00003", body, checksum);
        assertEquals("M00003:Hello", next(messages));
    }

    private static void sendMessage(ReceiverDeviceStandIn device, String id, int[] body, int checksum) {
        // First a header with two zeroes and '0','0','0','5', five being the length of "Hello";
        // then packet 0,1 with the body; then the end frame with 0xff 0xff, three zeroes and the
        // checksum.
        device.sendFromClicker(clicker(0x80, id, 0, 0, '0', '0', '0', '5'));
        device.sendFromClicker(clicker(0x80, id, join(new int[] {0, 1}, body)));
        device.sendFromClicker(clicker(0x80, id, 0xff, 0xff, 0, 0, 0, checksum));
    }

    @Test
    public void presenterCardCommandsReachTheListener() throws Exception {
        ReceiverDeviceStandIn device = device02();
        HidReceiver receiver = new HidReceiver02(device);
        receiver.enablePresenterCard();
        // Type 0x70 with 17 spaces and then 0x36 must reach the listener as FORWARD.
        device.sendFromClicker(clicker(0x70, "P00001", join(text("", 17), new int[] {0x36})));
        assertEquals(PresenterCardCommand.FORWARD, next(commands));
    }
}
