/*
 * Runs presentation mode by sending each command in turn to every receiver in presentationSetting,
 * each cast to HidReceiver, and allows the mode only if a license has the presentation feature
 * bit. The presentationSetting and question fields must be set before start(), stop() or
 * validateLicenseType() run, because they are read without null checks.
 */
package com.quatatec.responsecardsdk.internal;

import com.quatatec.responsecardsdk.License;
import com.quatatec.responsecardsdk.PresentationModeNotSupportedException;
import com.quatatec.responsecardsdk.presentation.PresentationListener;
import com.quatatec.responsecardsdk.presentation.PresentationSetting;
import com.quatatec.responsecardsdk.receiver.Receiver;

import java.util.List;

public abstract class BasePresentation extends BasePolling {
  protected PresentationSetting presentationSetting;
  protected Question question;
  /**
   * Bit 0 of License.getFeatureSet(); the default feature set of -1 has every bit set, so it
   * passes.
   */
  private static final byte PRESENTATION_BIT = 0x01;

  protected void start() {
    List<Receiver> receivers = presentationSetting.getReceivers();
    for (Receiver receiver : receivers) {
      HidReceiver hidReceiver = (HidReceiver) receiver;
      hidReceiver.startPresentation(question);
    }
  }

  protected void stop() {
    List<Receiver> receivers = presentationSetting.getReceivers();
    for (Receiver receiver : receivers) {
      HidReceiver hidReceiver = (HidReceiver) receiver;
      hidReceiver.stopPresentation();
    }
  }

  protected void enableRequireParticipantLogins(List<Receiver> receivers) {
    for (Receiver receiver : receivers) {
      HidReceiver hidReceiver = (HidReceiver) receiver;
      hidReceiver.enablePresentationLogin();
    }
  }

  protected void disableRequireParticipantLogins(List<Receiver> receivers) {
    for (Receiver receiver : receivers) {
      HidReceiver hidReceiver = (HidReceiver) receiver;
      hidReceiver.disablePresentationLogin();
    }
  }

  protected void enableRequestCustomId(List<Receiver> receivers) {
    for (Receiver receiver : receivers) {
      HidReceiver hidReceiver = (HidReceiver) receiver;
      hidReceiver.enableRequestCustomId();
    }
  }

  protected void disableRequestCustomId(List<Receiver> receivers) {
    for (Receiver receiver : receivers) {
      HidReceiver hidReceiver = (HidReceiver) receiver;
      hidReceiver.disableRequestCustomId();
    }

    // This static map is also cleared by BaseSelfPaced.stopLogins(), so disabling custom ids here
    // clears it for both modes.
    ListenerEvent.QT_ALIAS_MAP.clear();
  }

  /**
   * Each receiver's own license check runs first and may throw; after that, the check passes as
   * soon as any one receiver's license has the presentation bit.
   */
  protected void validateLicenseType() { 
    boolean typeFound = false;
    List<Receiver> receivers = presentationSetting.getReceivers();
    validateLicense(receivers);

    for (Receiver receiver : receivers) {
      License lic = ((HidReceiver)receiver).getLicense();
      if(lic == null) {
        continue;
      }
      
      int featureSet = lic.getFeatureSet();
      // For example, a feature set of 2 gives 2 & 1 = 0 and is skipped, while 3 gives 1 and ends
      // the search.
      if((featureSet & PRESENTATION_BIT) == PRESENTATION_BIT) {
        typeFound = true;
        break;
      }
    }
    
    if(!typeFound) {
      throw new PresentationModeNotSupportedException();
    }
  }

  /**
   * This sets a static listener on HidReceiver, so it serves every receiver, not only those in
   * this setting.
   */
  protected void setPresentationListener(PresentationListener presentationListener) {
    HidReceiver.setPresentationListener(presentationListener);
  }

}
