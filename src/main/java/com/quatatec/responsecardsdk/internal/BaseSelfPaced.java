/*
 * Runs self-paced mode by sending login and question commands to every receiver in
 * selfPacedSetting, each cast to HidReceiver, and allows the mode only if a license has bit 1 of
 * the feature set. startLogins() is the only step that passes the setting to HidReceiver, where it
 * is stored statically.
 */
package com.quatatec.responsecardsdk.internal;

import com.quatatec.responsecardsdk.License;
import com.quatatec.responsecardsdk.SelfPacedModeNotSupportedException;
import com.quatatec.responsecardsdk.receiver.Receiver;
import com.quatatec.responsecardsdk.selfpaced.SelfPacedListener;
import com.quatatec.responsecardsdk.selfpaced.SelfPacedSetting;

import java.util.List;

public abstract class BaseSelfPaced extends BasePolling {
  protected SelfPacedSetting selfPacedSetting;
  
  /**
   * Bit 1 of the feature set: 2 and 3 pass, 1 does not, and the default of -1 does.
   */
  private static final byte SELF_PACED_BIT = 0x02;

  protected void startLogins() {
    HidReceiver.setSelfPacedSetting(selfPacedSetting);
    List<Receiver> receivers = selfPacedSetting.getReceivers();
    for (int i = 0; i < receivers.size(); i++) {
      HidReceiver receiver = (HidReceiver) receivers.get(i);
      receiver.startSelfPacedLogins();
    }
  }

  protected void startQuestions() {
    List<Receiver> receivers = selfPacedSetting.getReceivers();
    for (int i = 0; i < receivers.size(); i++) {
      HidReceiver receiver = (HidReceiver) receivers.get(i);
      receiver.startSelfPacedQuestions();
    }

  }

  protected void stopQuestions() {
    List<Receiver> receivers = selfPacedSetting.getReceivers();
    for (int i = 0; i < receivers.size(); i++) {
      HidReceiver receiver = (HidReceiver) receivers.get(i);
      receiver.stopSelfPacedQuestions();
    }
  }

  protected void stopLogins() {
    List<Receiver> receivers = selfPacedSetting.getReceivers();
    for (int i = 0; i < receivers.size(); i++) {
      HidReceiver receiver = (HidReceiver) receivers.get(i);
      receiver.stopSelfPacedLogins();
    }

    // This is the same static alias map that BasePresentation clears when custom ids are disabled.
    ListenerEvent.QT_ALIAS_MAP.clear();
  }

  protected void validateLicenseType() {
    boolean typeFound = false;
    List<Receiver> receivers = selfPacedSetting.getReceivers();
    validateLicense(receivers);

    for (Receiver receiver : receivers) {
      License lic = ((HidReceiver)receiver).getLicense();
      // A receiver without a license is skipped rather than failing the check; if every receiver
      // is skipped, the mode is rejected.
      if(lic == null) {
        continue;
      }
      
      int featureSet = lic.getFeatureSet();
      if((featureSet & SELF_PACED_BIT) == SELF_PACED_BIT) {
        typeFound = true;
        break;
      }
    }
    
    if(!typeFound) {
      throw new SelfPacedModeNotSupportedException();
    }
  }
  
  /**
   * Like the setting, the listener is static, so one listener serves every receiver.
   */
  protected void setSelfPacedListener(SelfPacedListener selfPacedListener){
    HidReceiver.setSelfPacedListener(selfPacedListener);
  }

}
