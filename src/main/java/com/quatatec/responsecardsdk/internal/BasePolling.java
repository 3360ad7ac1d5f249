package com.quatatec.responsecardsdk.internal;

import com.quatatec.responsecardsdk.receiver.Receiver;

import java.util.List;

/**
 * These helpers cast every receiver to HidReceiver; any other Receiver type raises
 * ClassCastException.
 */
public abstract class BasePolling {

  /**
   * Enables participant messages on each of the given receivers.
   */
  protected void enableParticipantMessages(List<Receiver> receivers) {
    // Receivers are processed in list order. An exception on one leaves the later ones untouched.
    for (int i = 0; i < receivers.size(); i++) {
      HidReceiver receiver = (HidReceiver) receivers.get(i);
      receiver.enableParticipantMessages();
    }
  }

  protected void disableParticipantMessages(List<Receiver> receivers) {
    for (int i = 0; i < receivers.size(); i++) {
      HidReceiver receiver = (HidReceiver) receivers.get(i);
      receiver.disableParticipantMessages();
    }
  }

  /**
   * Performs necessary operations to enable the Presenter Card feature at the receiver level.
   */
  protected void enablePresenterCard(List<Receiver> receivers) {

    for (int i = 0; i < receivers.size(); i++) {
      HidReceiver receiver = (HidReceiver) receivers.get(i);
      receiver.enablePresenterCard();
    }
  }

  /**
   * Performs necessary operations to disable the Presenter Card feature at the receiver level.
   */
  protected void disablePresenterCard(List<Receiver> receivers) {
    for (int i = 0; i < receivers.size(); i++) {
      HidReceiver receiver = (HidReceiver) receivers.get(i);
      receiver.disablePresenterCard();
    }
  }

  /**
   * The check is delegated to each receiver; failures surface as whatever exception the receiver
   * throws.
   */
  protected void validateLicense(List<Receiver> receivers) {
    for (int i = 0; i < receivers.size(); i++) {
      HidReceiver receiver = (HidReceiver) receivers.get(i);
      receiver.validateLicense();
    }
  }

  /**
   * Compares dotted firmware versions part by part as numbers, so "0.10.0" is at least "0.3.3".
   */
  protected static boolean isVersionAtLeast(String version, String minimum) {
    String[] parts = version.split("\\.");
    String[] minimumParts = minimum.split("\\.");
    for (int i = 0; i < minimumParts.length; i++) {
      int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
      int minimumPart = Integer.parseInt(minimumParts[i]);
      if (part != minimumPart) {
        return part > minimumPart;
      }
    }
    return true;
  }

}
