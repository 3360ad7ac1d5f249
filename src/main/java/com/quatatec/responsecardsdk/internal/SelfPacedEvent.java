/*
 * Shared base for self-paced events: it builds the fixed-size reply frame sent back to a keypad
 * and packs the SelfPacedSetting into two flag bytes for those replies.
 * getSelfPacedResponseMessage lays out the header, command byte and space-filled text area and
 * stamps the device id in; subclasses then overwrite parts of the text area. getSettingLowBits and
 * the two getSettingHighBits overloads OR named bit constants together, with the private helper
 * supplying the input-mode bits common to both overloads. QUESTION_LIST_MAP is static and so
 * shared by every self-paced event.
 */
package com.quatatec.responsecardsdk.internal;

import com.quatatec.responsecardsdk.Device;
import com.quatatec.responsecardsdk.selfpaced.KeypadInputMode;
import com.quatatec.responsecardsdk.selfpaced.QuestionList;
import com.quatatec.responsecardsdk.selfpaced.SelfPacedMode;
import com.quatatec.responsecardsdk.selfpaced.SelfPacedSetting;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

/**
 * Self Paced Event.
 */
abstract class SelfPacedEvent extends ListenerEvent {

    protected SelfPacedSetting selfPacedSetting;

    /**
     * Keyed by device id string; SelfPacedFinalSendEvent reads it to pair each returned answer
     * with its question, and a missing entry yields no responses.
     */
    protected static ConcurrentHashMap<String, QuestionList> QUESTION_LIST_MAP = new ConcurrentHashMap<>();

    private static final int REJOIN = 0x01;
    private static final int DISPLAY_INITIAL_MESSAGE = 0x02;
    private static final int DISPLAY_FINAL_MESSAGE_WITH_OUT_PROMPT = 0x04;
    private static final int DISPLAY_FINAL_MESSAGE_WITH_PROMPT = 0x08;
    private static final int NOT_DELAY_SELF_PACED_TOKEN = 0x10;
    private static final int DISPLAY_VERSION_PROMPT = 0x20;
    private static final int DISPLAY_USER_ID_PROMPT_WITH_PREVIOUS_ID = 0x40;
    private static final int DISPLAY_USER_ID_PROMPT_BLANK = 0x80;
    private static final int TRITON = 0x01;
    private static final int ENCRYPTED = 0x02;
    private static final int VERSION_NUMERIC = 0x00;
    private static final int VERSION_ALPHA_NUMERIC = 0x04;
    private static final int USER_ID_ALPHA_NUMERIC = 0x20;
    private static final int USER_ID_NUMERIC = 0x30;
    /**
     * RESUME is zero, so resume mode leaves the top two bits clear; the four modes use only bits
     * 0x40 and 0x80.
     */
    private static final int RESUME  = 0x00;
    private static final int RESEND = 0x40;
    private static final int START_NEW = 0x80;
    private static final int INELIGIBLE = 0xC0;
    private static final int ACCEPTED = 0x40;

    public SelfPacedSetting getSelfPacedSetting() {
        return selfPacedSetting;
    }

    public void setSelfPacedSetting(SelfPacedSetting selfPacedSetting) {
        this.selfPacedSetting = selfPacedSetting;
    }

    public Device getDevice() {
        return device;
    }

    @Override
    public byte[] getWriteMessage() {
        return null;
    }

    /**
     * Get self paced response message.
     *
     * @param messageId message command byte
     * @return self paced response message
     */
    protected byte[] getSelfPacedResponseMessage(byte messageId) {

        // The frame is 38 bytes: a leading zero, length, STX, command, six device-id placeholders,
        // messageId at offset 10, 26 spaces from offset 11 and ETX at offset 37.
        byte[] message = new byte[] {
                0, SELF_PACED_RESPONSE_LENGTH, STX, SELF_PACED_RESPONSE_COMMAND, 0, 0, 0, 0, 0, 0,
                messageId,
                0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20,
                0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20,
                ETX
        };

        System.arraycopy(getDeviceIdBytes(), 0, message, INDEX_START_DEVICE_ID, 6);

        return message;
    }

    /**
     * Get device id bytes.
     *
     * @return device id bytes
     */
    private byte[] getDeviceIdBytes() {
        // Left-pads to six characters with '0', so id "4B1" becomes "0004B1"; the caller copies
        // only six bytes, so a longer id keeps its first six characters.
        return StringUtils.leftPad(device.getId(), 6, '0').getBytes();
    }

    /**
     * Get self paced settings low bits.
     *
     * @return setting low bits.
     */
    protected byte getSettingLowBits() {
        int flag = 0;

        if(selfPacedSetting.isDisplayInitialMessage()) {
            flag |= DISPLAY_INITIAL_MESSAGE;
        }

        switch(selfPacedSetting.isDisplayFinalMessage()) {
            case ON_WITHOUT_PROMPT:
                flag |= DISPLAY_FINAL_MESSAGE_WITH_OUT_PROMPT;
                break;
            case ON_WITH_PROMPT:
                flag |= DISPLAY_FINAL_MESSAGE_WITH_PROMPT;
                break;
            // Any other final-message setting leaves both final-message bits clear.
            default:
                break;
        }
        // always set
        flag |= NOT_DELAY_SELF_PACED_TOKEN;

        if(selfPacedSetting.isDisplayVersionPrompt()) {
            flag |= DISPLAY_VERSION_PROMPT;
        }

        // display user id prompt bits
        switch(selfPacedSetting.isDisplayUserIdPrompt()) {
            case ON_DEFAULT_PREVIOUS_ID:
                flag |= DISPLAY_USER_ID_PROMPT_WITH_PREVIOUS_ID;
                break;
            case ON:
                flag |= DISPLAY_USER_ID_PROMPT_BLANK;
                break;
            default:
                // either off or on default "0"
                break;
        }

        // Example: initial message on, final message ON_WITH_PROMPT, version prompt off and user
        // id prompt ON give 0x02 | 0x08 | 0x10 | 0x80 = 0x9A, which the cast stores as a negative
        // byte.
        return (byte) flag;
    }

    /**
     * Get self paced settings high bits - start new/resume/resend/ineligible
     *
     * @return setting high bits.
     */
    protected byte getSettingHighBits(SelfPacedMode selfPacedMode) {
        // Example: alpha-numeric version (0x04), numeric user id (0x30) and NEW mode (0x80) give
        // 0xB4.
        int flags = getSettingHighBits();

        switch(selfPacedMode) {
            case RESEND:
                flags |= RESEND;
                break;
            case NEW:
                flags |= START_NEW;
                break;
            case INELIGIBLE:
                flags |= INELIGIBLE;
                break;
            default:
                // Resume
                flags |= RESUME;
                break;
        }

         return (byte) flags;
    }

    /**
     * Get self paced settings high bits - accepted
     *
     * @return setting high bits.
     */
    protected byte getSettingHighBits(boolean accepted) {
        // The accepted flag reuses the 0x40 bit that RESEND sets in the mode overload.
        int flags = getSettingHighBits();

        if(accepted) {
            flags |= ACCEPTED;
        }

        return (byte) flags;
    }

    /**
     * Get high bits not containing start new/resume/resend/ineligible or accepted
     *
     * @return setting high bits.
     */
    private int getSettingHighBits() {
        int flags = 0;

        if(selfPacedSetting.getVersionKeypadInputMode() == KeypadInputMode.ALPHA_NUMERIC) {
            flags |= VERSION_ALPHA_NUMERIC;
        } else {
            // Numeric 0 bits explicitly
            flags |= VERSION_NUMERIC;
        }

        switch(selfPacedSetting.getUserIdKeypadInputMode()) {
            case NUMERIC:
                // USER_ID_NUMERIC 0x30 includes the 0x20 bit of USER_ID_ALPHA_NUMERIC plus 0x10;
                // any other mode leaves both bits clear.
                flags |= USER_ID_NUMERIC;
                break;
            case ALPHA_NUMERIC:
                flags |= USER_ID_ALPHA_NUMERIC;
                break;
            default:
                // Leave bits as 0
                break;
        }

        return flags;
    }
}
