/*
 * Holds the self-paced session settings that the socket layer sends inside a
 * SelfPacedSettingsRequest, as a mutable bean whose getters return exactly what the setters
 * stored. The defaults leave the user id prompt and final message off and the initial-message and
 * version prompts false, with user id entry alpha-numeric and version entry numeric, so only
 * values that differ need setting.
 */
package com.quatatec.responsecardsdk.internal.socket;

import com.quatatec.json.library.model.TurningJsonObject;
import com.quatatec.responsecardsdk.selfpaced.FinalMessageMode;
import com.quatatec.responsecardsdk.selfpaced.KeypadInputMode;
import com.quatatec.responsecardsdk.selfpaced.UserIdPromptMode;

import java.util.List;

class SelfPacedSettingsForSocket extends TurningJsonObject {
    /**
     * Setters accept any value, null included, without checks, so a null replaces the OFF default.
     */
    private UserIdPromptMode userIdPromptMode = UserIdPromptMode.OFF;
    private KeypadInputMode userIdKeypadInputMode = KeypadInputMode.ALPHA_NUMERIC;
    private KeypadInputMode versionKeypadInputMode = KeypadInputMode.NUMERIC;
    private boolean promptVersion;
    private boolean displayInitialMessage;
    private FinalMessageMode displayFinalMessage = FinalMessageMode.OFF;
    /**
     * Null until setReceivers is called; the list reference is stored and returned as is, so later
     * changes the caller makes to that list show through this object.
     */
    private List<ReceiverForSocket> receivers;

    public List<ReceiverForSocket> getReceivers() {
        return receivers;
    }

    public void setReceivers(List<ReceiverForSocket> receivers) {
        this.receivers = receivers;
    }

    public UserIdPromptMode getUserIdPromptMode() {
        return userIdPromptMode;
    }

    public void setUserIdPromptMode(UserIdPromptMode userIdPromptMode) {
        this.userIdPromptMode = userIdPromptMode;
    }

    public KeypadInputMode getUserIdKeypadInputMode() {
        return userIdKeypadInputMode;
    }

    public void setUserIdKeypadInputMode(KeypadInputMode userIdKeypadInputMode) {
        this.userIdKeypadInputMode = userIdKeypadInputMode;
    }

    public KeypadInputMode getVersionKeypadInputMode() {
        return versionKeypadInputMode;
    }

    public void setVersionKeypadInputMode(KeypadInputMode versionKeypadInputMode) {
        this.versionKeypadInputMode = versionKeypadInputMode;
    }

    public FinalMessageMode getDisplayFinalMessage() {
        return displayFinalMessage;
    }

    public void setDisplayFinalMessage(FinalMessageMode displayFinalMessage) {
        this.displayFinalMessage = displayFinalMessage;
    }

    public boolean isDisplayInitialMessage() {
        return displayInitialMessage;
    }

    public void setDisplayInitialMessage(boolean displayInitialMessage) {
        this.displayInitialMessage = displayInitialMessage;
    }

    public boolean isPromptVersion() {
        return promptVersion;
    }

    public void setPromptVersion(boolean promptVersion) {
        this.promptVersion = promptVersion;
    }
}
