package com.quatatec.responsecardsdk.internal;

import com.codeminders.hidapi.ClassPathLibraryLoader;
import com.codeminders.hidapi.HIDDevice;
import com.codeminders.hidapi.HIDDeviceInfo;
import com.codeminders.hidapi.HIDManager;
import com.quatatec.responsecardsdk.License;
import com.quatatec.responsecardsdk.receiver.ChannelCheckNotSupportedException;
import com.quatatec.responsecardsdk.receiver.Receiver;
import com.quatatec.responsecardsdk.receiver.ReceiverListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to detect TurningTechnologies receivers attached to the system.
 */
public abstract class AbstractReceiverManager {
  /**
   * The number of milliseconds between attempted refreshes of the available HID receivers.
   */
  private static final int EXECUTION_PERIOD = 1250;

  /**
   * The number of milliseconds to wait around HID device enumeration and receiver reinitialization.
   */
  private static final int HID_DEVICE_WAIT = 750;

  /**
   * The logger for the class.
   */
  private static final Logger LOGGER =
      LoggerFactory.getLogger(AbstractReceiverManager.class);
  private static final String HID_MANAGER_ERROR = "Error communicating with receiver manager!";

  private ReceiverListener receiverListener;


  private Timer timer = new Timer();

  private Map<String, Receiver> attachedReceivers = new ConcurrentHashMap<>();
  private List<String> receiverUids = new ArrayList<>();

  private HIDManager hidManager;
  private License license;
  
  /**
   * Flag used to validate if the JNI library has be loaded already by another instance of the sdk.
   */
  private static boolean libraryLoaded;

  protected AbstractReceiverManager(License license) {
    // The license is checked before the native library or any device is touched.
    LicenseUtil.validateLicense(license);
    
    // The flag is static and not synchronized, so two managers created at once may both try the
    // load.
    if(!libraryLoaded){
      // Load the native HID library from the classpath
      libraryLoaded = ClassPathLibraryLoader.loadNativeHIDLibrary();
    }
   
    // Get access to the HidServices using HidManager
    try {
      // Failure to obtain the manager is reported as a RuntimeException, without the original
      // cause.
      hidManager = HIDManager.getInstance();
    } catch (IOException e) {
      throw new RuntimeException(HID_MANAGER_ERROR);
    }
    setLicense(license);

    // The first scan runs on the constructor's thread, so receivers are known before the timer
    // starts.
    refreshAttachedReceivers();
    // Later scans run on the timer thread every EXECUTION_PERIOD ms, after an initial delay of the
    // same length.
    timer.schedule(new RefreshReceiversTask(), EXECUTION_PERIOD, EXECUTION_PERIOD);
  }

  /**
   * Returns all Turning Technologies' receivers attached to the system.
   *
   * @return List of all Turning Technologies' receivers attached to the system.
   */
  public List<Receiver> getAllReceivers() {
    // A copy is returned, so callers can iterate while the refresh adds or removes receivers.
    return new ArrayList<Receiver>(attachedReceivers.values());
  }

  /**
   * Sets the {@link com.quatatec.responsecardsdk.receiver.ReceiverListener} that
   * detects when a {@link com.quatatec.responsecardsdk.receiver.Receiver} is
   * attached or detached.
   *
   * @param receiverListener The receiver listener to be notified of attached or detached receivers.
   */
  public void setReceiverListener(ReceiverListener receiverListener) {
    this.receiverListener = receiverListener;
  }

  private void setLicense(License license) {
    this.license = license;
  }

  /**
   * The timer is stopped first so that no refresh runs against a released manager.
   */
  protected synchronized void close() {
    timer.cancel();
    // Closing twice does nothing the second time because hidManager is cleared to null.
    if (hidManager != null) {
      for (Receiver receiver : attachedReceivers.values()) {
        HidReceiver hidReceiver = (HidReceiver) receiver;
        hidReceiver.close();
      }
      hidManager.release();
      hidManager = null;
    }
  }

  private void refreshAttachedReceivers() {
    // While a post-sleep refresh is in progress, overlapping runs return at once.
    if( refreshing ) {
      LOGGER.debug("*** refreshing ***");
      return;
    }

    /*
     * Detect a sleep according to the timer interval. If a longer than
     * expected interval detected perform necessary operations
     */
    boolean sleepDetected = false;
    long currentRefresh = System.currentTimeMillis();
    // A gap of over 14000 ms against the expected 1250 ms period is taken as a system sleep.
    if( ( currentRefresh - lastRefresh ) > SLEEP_DETECTION_PERIOD ) {
      LOGGER.debug("*** sleep detected ***");
      refreshing = true;
      sleepDetected = true;

      /*
       * Wait for a while before returning the list of devices
       */
      try {
        Thread.sleep(HID_DEVICE_WAIT);
      } catch ( InterruptedException e ) {
        LOGGER.debug("wait interrupted");
      }
    }
    // This is updated after the wait, so the wait itself does not count toward the next gap.
    lastRefresh = System.currentTimeMillis();

    try {
      // This call holds every receiver's HID semaphore while enumerating.
      HIDDeviceInfo[] hidDevices = getAllHidDevices();

      // Wait after listing the devices before opening any of them.
      Thread.sleep(HID_DEVICE_WAIT);

      if (hidDevices != null) {
        for (int i = 0; i < hidDevices.length; i++) {
          filterTurningReceiver(hidDevices[i]);
        }
      }
      // receiverUids was filled by filterTurningReceiver in this pass. Any attached id not seen in
      // it is dropped. The list is then cleared for the next pass.
      removeAttachedReceivers();
      receiverUids.clear();
    } catch (IOException e) {
      refreshing = false;
      throw new RuntimeException(HID_MANAGER_ERROR);
    } catch (InterruptedException e) {
      refreshing = false;
      throw new RuntimeException(HID_MANAGER_ERROR);
    }

    // After a sleep every remaining receiver is reinitialized. refreshing is cleared in finally so
    // later refreshes are not blocked.
    if( sleepDetected ) {
      LOGGER.warn("*** update receivers required ***");
      try {
        Thread.sleep(HID_DEVICE_WAIT);
        for (Receiver receiver : attachedReceivers.values()) {
          HidReceiver hidReceiver = (HidReceiver) receiver;
          hidReceiver.reinitializeReceiver();
        }
      } catch ( InterruptedException e ) {
        throw new RuntimeException(HID_MANAGER_ERROR);
      }finally {
        refreshing = false;
      }
    }
  }

  private HIDDeviceInfo[] getAllHidDevices() throws InterruptedException, IOException {
    // A snapshot of the receivers is used, so the same set is released as was acquired.
    List<Receiver> receivers = getAllReceivers();
    try {
      /*
       * Acquire the HID command semaphore of every attached receiver
       * prior to device enumeration.
       */
      for (Receiver receiver : receivers) {
        HidReceiver hidReceiver = (HidReceiver) receiver;
        // If an acquire is interrupted, the finally block still calls release on every receiver,
        // including ones not yet acquired.
        hidReceiver.acquireHidSemaphore();
      }
      return hidManager.listDevices();
    } finally {
      for (Receiver receiver : receivers) {
        HidReceiver hidReceiver = (HidReceiver) receiver;
        hidReceiver.releaseHidSemaphore();
      }
    }
  }

  private void filterTurningReceiver(HIDDeviceInfo hidDeviceInfo) throws IOException {
    String receiverId = null;
    Receiver receiver = null;

    boolean added = false;

    // The checks are tried in order and only the first match builds a receiver type. Each matching
    // device is recorded in receiverUids, even if it is already attached.
    if (isReceiverSupported(HidReceiverIr.VID, HidReceiverIr.PID, hidDeviceInfo)) {

      receiverId = generateReceiverUid(hidDeviceInfo);
      receiverUids.add(receiverId);

      if (!attachedReceivers.containsKey(receiverId)) {
        // The device is opened only for ids not already in the map. If open returns null it is
        // skipped and will be tried again on the next pass.
        HIDDevice hidDevice = hidDeviceInfo.open();
        if (hidDevice != null) {
          receiver = new HidReceiverIr(hidDevice);
          added = true;
        }
      }
    } else if (isReceiverSupported(HidReceiver02.VID, HidReceiver02.PID, hidDeviceInfo)) {

      receiverId = generateReceiverUid(hidDeviceInfo);
      receiverUids.add(receiverId);

      if (!attachedReceivers.containsKey(receiverId)) {
        HIDDevice hidDevice = hidDeviceInfo.open();
        if (hidDevice != null) {
          receiver = new HidReceiver02(hidDevice);
          added = true;
        }
      }
    } else if (isReceiverSupported(HidReceiver03.VID, HidReceiver03.PID, hidDeviceInfo)) {

      receiverId = generateReceiverUid(hidDeviceInfo);
      receiverUids.add(receiverId);

      if (!attachedReceivers.containsKey(receiverId)) {
        HIDDevice hidDevice = hidDeviceInfo.open();
        if (hidDevice != null) {
          receiver = new HidReceiver03(hidDevice);
          added = true;
        }
      }
    } else if (isReceiverSupported(HidReceiver04.VID, HidReceiver04.PID, hidDeviceInfo)) {

      receiverId = generateReceiverUid(hidDeviceInfo);
      receiverUids.add(receiverId);

      if (!attachedReceivers.containsKey(receiverId)) {
        HIDDevice hidDevice = hidDeviceInfo.open();
        if (hidDevice != null) {
          receiver = new HidReceiver04(hidDevice);
          added = true;
        }
      }
    } else if (isReceiverSupported(HidReceiverLr.VID, HidReceiverLr.PID, hidDeviceInfo)) {

      receiverId = generateReceiverUid(hidDeviceInfo);
      receiverUids.add(receiverId);

      if (!attachedReceivers.containsKey(receiverId)) {
        HIDDevice hidDevice = hidDeviceInfo.open();
        if (hidDevice != null) {
          receiver = new HidReceiverLr(hidDevice);
          added = true;
        }
      }
    }  

    /*
     * Lets check if the receiver has the license code is in the correct format, otherwise no check
     * for expiration and feature set.
     */
    if (added && !((HidReceiver)receiver).validateReceiverLicenseFormat()) {
      added = false;
      LOGGER.error("Receiver found does not contain a valid license format, "
          + "it cannot be used by the SDK");
    }
    
    /*
     * add the receiver to the map if all of the license validation
     * logic passes
     */
    if (added) {
      ((HidReceiver)receiver).setLicense(license);
      // The license is set before the receiver is stored and before the listener learns of it.
      attachedReceivers.put(receiverId, receiver);
      if (receiverListener != null) {
        receiverListener.receiverAdded(receiver);
      }
    }
  }

  private void removeAttachedReceivers() {
    // The keys are copied to an array so entries can be removed while iterating.
    String[] receiverUidsArray = new String[attachedReceivers.size()];
    attachedReceivers.keySet().toArray(receiverUidsArray);

    for (String receiverUid : receiverUidsArray) {
      if (!receiverUids.contains(receiverUid)) {
        Receiver receiver = attachedReceivers.remove(receiverUid);
        if (receiverListener != null) {
          // The listener is told only after the receiver has left the map.
          receiverListener.receiverRemoved(receiver);
        }
        ((HidReceiver) receiver).close();
      }
    }
  }

  protected boolean isReceiverSupported(int vid, int pid, HIDDeviceInfo hidDeviceInfo) {
    // Both the vendor and the product id must match.
    return (vid == hidDeviceInfo.getVendor_id() && pid == hidDeviceInfo.getProduct_id());
  }

  /**
   * The path, manufacturer, vendor id and product id are hashed together to SHA-256 hex. The same
   * device on the same path always gives the same id.
   */
  private String generateReceiverUid(HIDDeviceInfo info) {
    StringBuilder builder = new StringBuilder();
    builder.append(info.getPath()).append(info.getManufacturer_string());
    builder.append(info.getVendor_id()).append(info.getProduct_id());
    return DigestUtils.sha256Hex(builder.toString());
  }

  /**
   * This is initialized at construction, so the first refresh does not see a sleep.
   */
  private long lastRefresh = System.currentTimeMillis();
  /**
   * This is volatile because the constructor thread and the timer thread both read it.
   */
  private volatile boolean refreshing = false;

  private static final int SLEEP_DETECTION_PERIOD = 14000;

  /**
   * Task that executes providing new instances of attached receivers.
   */
  private class RefreshReceiversTask extends TimerTask {

    @Override
    public void run() {
      // close() holds the same lock, so no refresh runs during or after it.
      synchronized (AbstractReceiverManager.this) {
        if (hidManager == null) {
          return;
        }
        try {
          refreshAttachedReceivers();
        } catch (RuntimeException e) {
          // A failed refresh is logged and the timer goes on to the next one.
          LOGGER.error(HID_MANAGER_ERROR, e);
        }
      }
    }
  }

  // Channel check related.

  /**
   * Determine if a channel is in use by another receiver attached to the same receivers or not.
   *
   * @param channel
   *     The channel to verify.
   * @return True if the channel is being used by another receiver attached to the same device.
   */
  protected boolean isChannelInUse(int channel) {
    boolean channelInUse = false;

    // A channel used by any attached receiver counts as in use, without asking the hardware.
    for (Receiver receiver : getAllReceivers()) {
      if (receiver.getChannel() == channel) {
        channelInUse = true;
        break;
      }
    }
    if (!channelInUse) {
      // Only when no local receiver uses the channel is a capable receiver asked. If none exists,
      // ChannelCheckNotSupportedException is thrown.
      HidReceiver hidReceiver = getValidChannelCheckReceiver();
      if (hidReceiver == null) {
        throw new ChannelCheckNotSupportedException();
      }
      channelInUse = hidReceiver.isChannelInUse(channel);
    }
    return channelInUse;
  }

  /**
   * Verifies is the channel check is supported.
   *
   * @return True if a valid receiver that supports channel check is currently attached.
   */
  protected boolean isChannelInUseSupported() {
    return getValidChannelCheckReceiver() != null;
  }

  private HidReceiver getValidChannelCheckReceiver() {
    HidReceiver supportedReceiver = null;
    for (Receiver receiver : getAllReceivers()) {
      if (!(receiver instanceof HidReceiver)) {
        continue;
      }

      HidReceiver hidReceiver = (HidReceiver) receiver;

      // The first capable receiver in the map's iteration order is used.
      if (hidReceiver.isValidChannelCheckReceiver()) {
        supportedReceiver = hidReceiver;
        break;
      }
    }
    return supportedReceiver;
  }
}
