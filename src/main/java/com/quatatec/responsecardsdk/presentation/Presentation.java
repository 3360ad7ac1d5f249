/*
 * Runs a response-card question over the receivers named by its PresentationSetting, on top of the
 * lifecycle in BasePresentation. start checks that a setting and a question are present before
 * calling validateLicenseType and the base start. Each enable method first checks every receiver
 * for the feature and collects all that fail into one exception, then calls validateLicenseType
 * and passes the setting's receivers to the inherited overload. Each disable method skips all
 * checks and does nothing when no setting is present, and the is...Supported methods run the same
 * checks and turn the feature exception into false.
 */
package com.quatatec.responsecardsdk.presentation;

import com.quatatec.responsecardsdk.internal.BasePresentation;
import com.quatatec.responsecardsdk.internal.Question;
import com.quatatec.responsecardsdk.receiver.Receiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Presentation models a response card based question. In addition to the inherited fields,
 * it has a <PresentationSetting>.
 * 
 * @see <PresentationSetting>
 *
 */
public final class Presentation extends BasePresentation {

    /** cleared when the Presentation is stopped */
    private boolean isStarted = true;

    /**
     * Model strings are matched exactly against Receiver.getModel(); RRRF-02 is barred only from
     * logins and custom ids, while RRHID-02 is barred from all four features.
     */
    private static final String RF_02_MODEL = "RRRF-02";
    private static final String HID_IR_MODEL = "RRHID-02";
    /**
     * Lowest firmware versions passed to isVersionAtLeast for logins and custom ids; the login
     * value is also shown in the javadoc of enableRequireParticipantLogins through the value tag.
     */
    private static final String REQUIRE_PARTICIPANT_LOGINS_SUPPORTED_VERSION = "0.3.4";
    private static final String REQUIRE_CUSTOM_ID_SUPPORTED_VERSION = "0.4.8";

    public Presentation() {
    }

    public PresentationSetting getPresentationSetting() {
        return presentationSetting;
    }

    /**
     * Sets the {@link PresentationSetting} for this Presentation.
     * @param presentationSetting
     */
    public void setPresentationSetting(PresentationSetting presentationSetting) {
        // The argument must not be null, because the next line calls getPresentationListener on
        // it, and a null would raise NullPointerException after the field has already been
        // overwritten. Receivers, by contrast, are read from the setting afresh on every enable,
        // disable and check.
        this.presentationSetting = presentationSetting;
        super.setPresentationListener(presentationSetting.getPresentationListener());
    }

    public Question getQuestion() {
        return question;
    }

    /**
     * Sets the question for this Presentation.
     * @param question
     */
    public void setQuestion(Question question) {
        this.question = question;
    }

    /**
     * Begins execution of Presentation.
     */
    @Override
    public void start() {
        // A missing setting throws PresentationSettingMissingException before the question is
        // checked, and both checks fail before validateLicenseType or the base start run.
        validatePresentation();
        validateLicenseType();
        super.start();
    }

    /**
     * Ends execution of the Presentation.
     */
    @Override
    public void stop() {
        isStarted = false;
        super.stop();
    }

    /**
     * Enables participant messages on the receivers used in this presentation.
     */
    public void enableParticipantMessages() {
        // Support is checked before validateLicenseType, so an unsupported receiver is reported
        // through its own exception even when the license check would also fail; a null receiver
        // list passes the check and null is handed on.
        validateParticipantMessagesSupport();
        validateLicenseType();
        enableParticipantMessages(presentationSetting.getReceivers());
    }

    public void disableParticipantMessages() {
        // Disabling needs no support or license check, and with no setting present the call does
        // nothing instead of throwing.
        if (presentationSetting != null) {
            disableParticipantMessages(presentationSetting.getReceivers());
        }
    }

    public void enablePresenterCard() {
        // The presenter card check rejects only HID-IR receivers, so RF-02 receivers pass here
        // although they fail the login and custom id checks.
        validateValidPresenterCardSupport();
        validateLicenseType();
        enablePresenterCard(presentationSetting.getReceivers());
    }

    public void disablePresenterCard() {
        if (presentationSetting != null) {
            disablePresenterCard(presentationSetting.getReceivers());
        }
    }

    /**
     * Sets the {@link Receiver} to require participant to log in before responding. Requires firmware version {@value #REQUIRE_PARTICIPANT_LOGINS_SUPPORTED_VERSION} 
     * and Receiver type not equal to {@value #RF_02_MODEL} or {@value #HID_IR_MODEL}. 
     */
    public void enableRequireParticipantLogins() {
        validateParticipantLoginSupport();
        validateLicenseType();
        enableRequireParticipantLogins(presentationSetting.getReceivers());
    }

    public void disableRequireParticipantLogins() {
        if (presentationSetting != null) {
            disableRequireParticipantLogins(presentationSetting.getReceivers());
        }
    }

    public void enableRequestCustomId() {
        validateCustomIdSupport();
        validateLicenseType();
        enableRequestCustomId(presentationSetting.getReceivers());
    }

    public void disableRequestCustomId() {
        if (presentationSetting != null) {
            disableRequestCustomId(presentationSetting.getReceivers());
        }
    }

    /**
     * Checks whether the {@link Receiver}s support requiring participants to log in before responding.
     * 
     * @return true if the receivers support required logins.  
     */
    public boolean isRequireParticipantLoginsSupported() {
        // Only the login exception becomes false; with no setting,
        // PresentationSettingMissingException still escapes, and a null or empty receiver list
        // yields true.
        boolean supported;
        try {
            validateParticipantLoginSupport();
            supported = true;
        } catch (ParticipantLoginsNotSupportedException e) {
            supported = false;
        }
        return supported;
    }

    private void validatePresentation() {
        validatePresentationSetting();
        validatePresentationQuestion();
    }

    private void validatePresentationSetting() {
        if (presentationSetting == null) {
            throw new PresentationSettingMissingException();
        }
    }

    private void validatePresentationQuestion() {
        if (question == null) {
            throw new PresentationQuestionMissingException();
        }
    }

    /**
     * Every receiver is checked before anything is thrown, so the exception lists each failing
     * one. For example, receivers of model RRRF-02 and RRHID-02 plus one of another model with
     * passing firmware give an exception holding the first two.
     */
    private void validateParticipantLoginSupport() {
        validatePresentationSetting();
        if (presentationSetting.getReceivers() != null) {
            List<Receiver> unsupportedReceivers = new ArrayList<Receiver>();
            List<Receiver> receivers = presentationSetting.getReceivers();
            for (Receiver receiver : receivers) {
                if (!isValidParticipantLoginReceiver(receiver)) {
                    unsupportedReceivers.add(receiver);
                }
            }

            if (unsupportedReceivers.size() > 0) {
                throw new ParticipantLoginsNotSupportedException(unsupportedReceivers);
            }
        }
    }

    /**
     * A receiver whose getModel() returns null is not excluded by the model tests, because
     * String.equals with a null argument is false, so the firmware check alone decides.
     */
    private boolean isValidParticipantLoginReceiver(Receiver receiver) {
        // Firmware versions are compared part by part as numbers, so "0.10.0" is above "0.3.4".
        return (!RF_02_MODEL.equals(receiver.getModel()) && !HID_IR_MODEL.equals(receiver.getModel())
                && isVersionAtLeast(receiver.getFirmwareVersion(), REQUIRE_PARTICIPANT_LOGINS_SUPPORTED_VERSION));
    }

    /**
     * Checks whether {@link Receiver} supports a response in the format of a Custom Id.
     * @return true if the receiver supports Custom Id responses.
     */
    public boolean isRequestCustomIdSupported() {
        // Same pattern as isRequireParticipantLoginsSupported: only CustomIdNotSupportedException
        // becomes false, a missing setting still throws, and a null or empty receiver list gives
        // true.
        boolean supported;
        try {
            validateCustomIdSupport();
            supported = true;
        } catch (CustomIdNotSupportedException e) {
            supported = false;
        }
        return supported;
    }

    private void validateCustomIdSupport() {
        validatePresentationSetting();
        if (presentationSetting.getReceivers() != null) {
            List<Receiver> unsupportedReceivers = new ArrayList<Receiver>();
            List<Receiver> receivers = presentationSetting.getReceivers();
            for (Receiver receiver : receivers) {
                if (!isValidCustomIdReceiver(receiver)) {
                    unsupportedReceivers.add(receiver);
                }
            }

            if (unsupportedReceivers.size() > 0) {
                throw new CustomIdNotSupportedException(unsupportedReceivers);
            }
        }
    }

    /**
     * Like the login test, this one excludes both RRRF-02 and RRHID-02 by model before the
     * firmware check.
     */
    private boolean isValidCustomIdReceiver(Receiver receiver) {
        // Same comparison as for logins, here against "0.4.8".
        return (!RF_02_MODEL.equals(receiver.getModel()) && !HID_IR_MODEL.equals(receiver.getModel())
                && isVersionAtLeast(receiver.getFirmwareVersion(), REQUIRE_CUSTOM_ID_SUPPORTED_VERSION));
    }

    private void validateParticipantMessagesSupport() {
        validatePresentationSetting();
        if (presentationSetting.getReceivers() != null) {
            List<Receiver> unsupportedReceivers = new ArrayList<Receiver>();
            List<Receiver> receivers = presentationSetting.getReceivers();
            for (Receiver receiver : receivers) {
                if (!isValidParticipantMessagesReceiver(receiver)) {
                    unsupportedReceivers.add(receiver);
                }
            }

            if (unsupportedReceivers.size() > 0) {
                throw new ParticipantMessagesNotSupportedException(unsupportedReceivers);
            }
        }
    }

    /**
     * Only the model is tested here and firmware is not consulted, so any receiver other than
     * HID-IR passes.
     */
    private boolean isValidParticipantMessagesReceiver(Receiver receiver) {
        return (!HID_IR_MODEL.equals(receiver.getModel()));
    }

    private void validateValidPresenterCardSupport() {
        validatePresentationSetting();
        if (presentationSetting.getReceivers() != null) {
            List<Receiver> unsupportedReceivers = new ArrayList<Receiver>();
            List<Receiver> receivers = presentationSetting.getReceivers();
            for (Receiver receiver : receivers) {
                if (!isValidPresenterCardReceiver(receiver)) {
                    unsupportedReceivers.add(receiver);
                }
            }

            if (unsupportedReceivers.size() > 0) {
                throw new PresenterCardNotSupportedException(unsupportedReceivers);
            }
        }
    }

    private boolean isValidPresenterCardReceiver(Receiver receiver) {
        return (!HID_IR_MODEL.equals(receiver.getModel()));
    }

}
