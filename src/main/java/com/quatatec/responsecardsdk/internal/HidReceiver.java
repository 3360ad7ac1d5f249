/*
 * Drives one HID response-card receiver. The constructor stores the device, starts five daemon
 * threads around the shared queues (incoming raw frames in rawQueue, outgoing frames in
 * writeQueue, listener events in listenerEventQueue) and then blocks in a handshake. Each
 * handshake request, and each later channel request, replaces a CountDownLatch, queues a frame and
 * waits a bounded time for the matching package-private setter to count that latch down; a missed
 * answer only logs a warning and leaves the old value in place. Most commands just queue frames
 * built by the abstract model methods and set receiverState at once, without waiting for the
 * device. Listeners and the self-paced setting are static, so every receiver shares them.
 */
package com.quatatec.responsecardsdk.internal;

import com.codeminders.hidapi.HIDDevice;
import com.quatatec.responsecardsdk.License;
import com.quatatec.responsecardsdk.presentation.PresentationListener;
import com.quatatec.responsecardsdk.receiver.Receiver;
import com.quatatec.responsecardsdk.selfpaced.SelfPacedListener;
import com.quatatec.responsecardsdk.selfpaced.SelfPacedSetting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The core of every receiver model: it owns the HID device, the reader, frame builder, parser,
 * writer and listener threads, runs the handshake and sends the commands that the models build.
 */
abstract class HidReceiver implements Receiver, MessageProperties {

  private static final Logger LOGGER = LoggerFactory.getLogger(HidReceiver.class);

  /** Milliseconds to wait for each answer of the handshake. */
  private static final int HANDSHAKE_TIMEOUT = 3000;

  /** Milliseconds to wait for the threads to end on close. */
  private static final int THREAD_TIMEOUT = 1000;

  /** Reading and writing take one permit each; the manager's enumeration takes them all. */
  private static final int HID_PERMITS = 2;

  /**
   * Static, so a listener or setting given through any receiver applies to all receivers in the
   * process.
   */
  private static PresentationListener presentationListener;
  private static SelfPacedListener selfPacedListener;
  private static SelfPacedSetting selfPacedSetting;

  protected HIDDevice hidDevice;
  protected BlockingQueue<byte[]> rawQueue = new LinkedBlockingQueue<>();
  protected BlockingQueue<ReadMessage> readQueue = new LinkedBlockingQueue<>();
  /**
   * Drained by WriteMessageRunnable; close polls isEmpty on this queue so the final lock frame
   * gets out before the threads are interrupted.
   */
  protected WriteQueue writeQueue = new WriteQueue();
  /**
   * Filled by queueListenerEvent and queueSelfPacedEvent and handed to ListenerEventRunnable, so
   * listener calls do not run on the caller's thread.
   */
  private BlockingQueue<ListenerEvent> listenerEventQueue = new LinkedBlockingQueue<>();

  /**
   * Kept after stopPresentation, so reinitializeReceiver can restart the last question; isQuestion
   * also checks the state.
   */
  protected Question question;
  protected byte[] sessionId;
  protected byte[] qtSessionId;
  /**
   * Records only the last enable or disable call, and is set even when the model returns null and
   * no frame is sent.
   */
  protected boolean participantMessageEnabled;
  private boolean presenterCardEnabled;

  /**
   * Written by callers, by the handshake and by the reinitialize thread. INITIALIZING and
   * DISCONNECTED make reinitializeReceiver return early.
   */
  private volatile ReceiverState receiverState = ReceiverState.INITIALIZING;
  /**
   * Set on another thread through the setters below and read by callers. id stays null if the
   * device never answers, and then the unlock step is skipped.
   */
  private volatile String id;
  private volatile String firmwareVersion;
  private volatile int channel;
  private volatile boolean channelInUse;
  private License license;

  /**
   * Reads and writes take one permit each, so one read and one write can overlap.
   * acquireHidSemaphore takes both permits, so it waits until neither is running.
   */
  private final Semaphore hidSemaphore = new Semaphore(HID_PERMITS);
  /**
   * Holds only the five constructor threads; the ReinitializeReceiver thread is not kept here, and
   * close does not interrupt it.
   */
  private final List<Thread> threads = new ArrayList<>();
  /**
   * close waits up to THREAD_TIMEOUT for three decrementReadWriteLatch calls. A latch that never
   * reaches zero only costs that wait.
   */
  private final CountDownLatch readWriteLatch = new CountDownLatch(3);
  private final CountDownLatch readMessageParserLatch = new CountDownLatch(1);
  private final CountDownLatch responseThreadLatch = new CountDownLatch(1);

  /**
   * Replaced by a fresh latch before every request, and volatile so a setter on another thread
   * counts down the current one. An answer arriving between requests counts down a latch nobody
   * waits on, and counting down a latch already at zero does nothing.
   */
  private volatile CountDownLatch idLatch = new CountDownLatch(1);
  private volatile CountDownLatch lockLatch = new CountDownLatch(1);
  private volatile CountDownLatch firmwareVersionLatch = new CountDownLatch(1);
  private volatile CountDownLatch channelLatch = new CountDownLatch(1);
  private volatile CountDownLatch channelInUseLatch = new CountDownLatch(1);

  /**
   * Blocks until the handshake ends or times out. At worst this is 9000 ms plus the channel
   * timeout, when the id arrives but nothing else does; a silent device costs 6000 ms plus the
   * channel timeout, because the unlock is skipped without an id.
   */
  HidReceiver(HIDDevice hidDevice) {
    this.hidDevice = hidDevice;
    // The threads start before initialize, because the handshake's frames are written and its
    // answers parsed on them.
    startThread(new ReadRawMessages(rawQueue, this));
    startThread(getCreateReadMessage());
    startThread(getReadMessageParser());
    startThread(new WriteMessageRunnable(writeQueue, this));
    startThread(new ListenerEventRunnable(this, listenerEventQueue));
    initialize();
  }

  private void startThread(Runnable runnable) {
    // Daemon threads do not keep the JVM alive if close is never called.
    Thread thread = new Thread(runnable, runnable.getClass().getSimpleName());
    thread.setDaemon(true);
    threads.add(thread);
    thread.start();
  }

  /**
   * The handshake: id (with the seed on the 03 family), unlock, firmware version and channel.
   */
  private void initialize() {
    setReceiverState(ReceiverState.INITIALIZING);
    // A fresh latch for each request, so a count-down from an earlier answer cannot end this wait
    // early.
    idLatch = new CountDownLatch(1);
    queueWriteMessage(getDeviceIdMessage());
    await(idLatch, HANDSHAKE_TIMEOUT);

    if (id != null) {
      lockLatch = new CountDownLatch(1);
      // Hex.decodeHex turns the id text into bytes, e.g. "12345678" into 0x12 0x34 0x56 0x78. The
      // model's unlock frame must be at least three bytes long, because byte 2 is read next.
      byte[] unlockMessage = getUnlockMessage(decodeId());
      queueWriteMessage(unlockMessage);
      // Only an unlock sent as a protocol packet (0x04 at byte 2, the 03 family) is acknowledged
      // with a lock event.
      if (unlockMessage[2] == PROTOCOL_PACKET) {
        await(lockLatch, HANDSHAKE_TIMEOUT);
      }
    }

    // Firmware and channel are requested even when the id never came, so one missed answer does
    // not stop the rest of the handshake.
    firmwareVersionLatch = new CountDownLatch(1);
    queueWriteMessage(getFirmwareVersionMessage());
    await(firmwareVersionLatch, HANDSHAKE_TIMEOUT);

    requestChannel();
    // Set even if some waits timed out; callers can only tell from null or zero values.
    setReceiverState(ReceiverState.PRESENTATION_STOPPED);
  }

  private byte[] decodeId() {
    try {
      return Hex.decodeHex(id);
    } catch (DecoderException e) {
      throw new RuntimeException("Unable to decode receiver id " + id, e);
    }
  }

  private void requestChannel() {
    channelLatch = new CountDownLatch(1);
    queueWriteMessage(getChannelMessage());
    await(channelLatch, getChannelTimeout());
  }

  /**
   * A timeout only logs, so callers carry on with whatever the fields hold. On interrupt the flag
   * is restored, so later awaits on the same thread return at once through this catch.
   */
  private static void await(CountDownLatch latch, int timeout) {
    try {
      if (!latch.await(timeout, TimeUnit.MILLISECONDS)) {
        LOGGER.warn("Receiver did not answer within " + timeout + "ms");
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Reruns the handshake and restarts the presentation or self-paced mode that was running. It
   * runs on a thread of its own, since the parser thread that may call it parses the answers.
   */
  void reinitializeReceiver() {
    // Read before it is overwritten, so the new thread knows what to restore. A second call during
    // a rerun returns early because the state is then INITIALIZING.
    final ReceiverState previousState = receiverState;
    if (previousState == ReceiverState.INITIALIZING || previousState == ReceiverState.DISCONNECTED) {
      return;
    }
    setReceiverState(ReceiverState.INITIALIZING);
    Thread thread = new Thread(() -> {
      initialize();
      // A started presentation without a question, and every stopped state, are only restored, not
      // re-sent. This replaces the PRESENTATION_STOPPED that initialize left behind.
      if (previousState == ReceiverState.PRESENTATION_STARTED && question != null) {
        startPresentation(question);
      } else if (previousState == ReceiverState.SELF_PACED_LOGIN_STARTED) {
        startSelfPacedLogins();
      } else if (previousState == ReceiverState.SELF_PACED_QUESTION_STARTED) {
        startSelfPacedQuestions();
      } else {
        setReceiverState(previousState);
      }
    }, "ReinitializeReceiver");
    thread.setDaemon(true);
    thread.start();
  }

  /**
   * Locks the receiver, ends its threads and closes the device.
   */
  void close() {
    // The lock frame is queued first. The loop then polls every 10 ms, for at most THREAD_TIMEOUT,
    // until writeQueue reports empty.
    queueWriteMessage(getLockMessage());
    long end = System.currentTimeMillis() + THREAD_TIMEOUT;
    try {
      while (!writeQueue.isEmpty() && System.currentTimeMillis() < end) {
        Thread.sleep(10);
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    // Set before the interrupts, so any reinitializeReceiver call from here on returns early.
    setReceiverState(ReceiverState.DISCONNECTED);
    for (Thread thread : threads) {
      thread.interrupt();
    }
    // Each wait is bounded, so these three take at most about 3000 ms, and the device is closed
    // even if a thread never signals its end.
    await(readMessageParserLatch, THREAD_TIMEOUT);
    await(responseThreadLatch, THREAD_TIMEOUT);
    await(readWriteLatch, THREAD_TIMEOUT);
    try {
      hidDevice.close();
    } catch (IOException e) {
      LOGGER.error(e.getMessage(), e);
    }
  }

  // Device I/O

  void writeHidMessage(byte[] message) throws IOException {
    // An interrupt does not abandon taking the permit. The permit is released in finally even when
    // the write throws.
    hidSemaphore.acquireUninterruptibly();
    try {
      hidDevice.write(message);
    } finally {
      hidSemaphore.release();
    }
  }

  int readHidMessage(byte[] data, int timeout) throws IOException {
    hidSemaphore.acquireUninterruptibly();
    try {
      // A negative count becomes an IOException naming the receiver; zero or more is returned as
      // it is.
      int count = hidDevice.readTimeout(data, timeout);
      if (count < 0) {
        throw new IOException("Unable to read from receiver " + id);
      }
      return count;
    } finally {
      hidSemaphore.release();
    }
  }

  /**
   * Takes both permits, so it waits for any read or write in progress and holds off new ones until
   * releaseHidSemaphore returns them. Unlike the I/O methods, it can be interrupted.
   */
  void acquireHidSemaphore() throws InterruptedException {
    hidSemaphore.acquire(HID_PERMITS);
  }

  void releaseHidSemaphore() {
    hidSemaphore.release(HID_PERMITS);
  }

  /**
   * Null frames are dropped, so a model can return null for a command it has no frame for. Any
   * wait that follows such a request then runs its full timeout.
   */
  void queueWriteMessage(byte[] message) {
    if (message != null) {
      writeQueue.offer(message);
    }
  }

  // Threads

  ReceiverState getReceiverState() {
    return receiverState;
  }

  void setReceiverState(ReceiverState receiverState) {
    this.receiverState = receiverState;
  }

  void decrementReadWriteLatch() {
    readWriteLatch.countDown();
  }

  void decrementReadMessageParserLatch() {
    readMessageParserLatch.countDown();
  }

  void responseThreadTerminated() {
    responseThreadLatch.countDown();
  }

  // State set by the parsers

  @Override
  public String getId() {
    return id;
  }

  /**
   * The value is stored before the count-down, so the waiting handshake reads it once await
   * returns; the setters below keep the same order.
   */
  void setId(String id) {
    this.id = id;
    idLatch.countDown();
  }

  @Override
  public String getFirmwareVersion() {
    return firmwareVersion;
  }

  void setFirmwareVersion(String firmwareVersion) {
    this.firmwareVersion = firmwareVersion;
    firmwareVersionLatch.countDown();
  }

  @Override
  public int getChannel() {
    return channel;
  }

  void setChannelInternally(int channel) {
    this.channel = channel;
    channelLatch.countDown();
  }

  /**
   * Only logs and releases the wait; whether the receiver reported locked or unlocked is not
   * stored.
   */
  void lockEvent(boolean locked) {
    LOGGER.debug("Receiver " + id + (locked ? " locked" : " unlocked"));
    lockLatch.countDown();
  }

  void setChannelInUse(boolean channelInUse) {
    this.channelInUse = channelInUse;
    channelInUseLatch.countDown();
  }

  // Receiver

  @Override
  public void setChannel(int channel) {
    // channel changes only through the receiver's answer to the following channel request. Without
    // an answer within getChannelTimeout, the old channel is kept.
    queueWriteMessage(getSetChannelMessage(channel));
    requestChannel();
  }

  /**
   * Without an answer in time, this returns the result of the previous check, which is false
   * before the first check.
   */
  boolean isChannelInUse(int channel) {
    channelInUseLatch = new CountDownLatch(1);
    queueWriteMessage(getChannelInUseMessage(channel));
    await(channelInUseLatch, getChannelTimeout());
    return channelInUse;
  }

  @Override
  public boolean isCurrentChannelInUse() {
    return isChannelInUse(getChannel());
  }

  @Override
  public boolean isChannelInUseSupported() {
    return isValidChannelCheckReceiver();
  }

  // License

  License getLicense() {
    return license;
  }

  void setLicense(License license) {
    this.license = license;
  }

  void validateLicense() {
    // With no license set, nothing is checked.
    if (license != null) {
      LicenseUtil.validateLicense(license);
    }
  }

  // Presentation

  void startPresentation(Question question) {
    this.question = question;
    // All modes are disabled first so the previous question's modes do not stay on; this
    // question's modes are then enabled before the start frame. The state changes when the frames
    // are queued, not when the receiver acts on them.
    queueWriteMessage(getDisableAllPresentationMessage());
    for (byte mode : question.getModes()) {
      queueWriteMessage(getPresentationModeMessage(mode, true));
    }
    queueWriteMessage(getEnableInvalidResponsesMessage());
    queueWriteMessage(getStartPresentationMessage());
    setReceiverState(ReceiverState.PRESENTATION_STARTED);
  }

  void stopPresentation() {
    queueWriteMessage(getStopPresentationMessage());
    queueWriteMessage(getDisableInvalidResponsesMessage());
    setReceiverState(ReceiverState.PRESENTATION_STOPPED);
  }

  Question getQuestion() {
    return question;
  }

  boolean isQuestion() {
    return question != null && receiverState == ReceiverState.PRESENTATION_STARTED;
  }

  void enablePresentationLogin() {
    queueWriteMessage(getEnablePresentationLoginMessage());
  }

  void disablePresentationLogin() {
    queueWriteMessage(getDisablePresentationLoginMessage());
    // getSessionId then returns null until the field is set again.
    sessionId = null;
  }

  byte[] getSessionId() {
    return sessionId;
  }

  void enableRequestCustomId() {
    queueWriteMessage(getEnableRequestCustomIdMessage());
  }

  void disableRequestCustomId() {
    queueWriteMessage(getDisableRequestCustomIdMessage());
  }

  byte[] getQtSessionId() {
    return qtSessionId;
  }

  void enableParticipantMessages() {
    participantMessageEnabled = true;
    queueWriteMessage(getEnableParticipantMessagesMessage());
    queueWriteMessage(getEnableParticipantMessageXrMessage());
  }

  void disableParticipantMessages() {
    participantMessageEnabled = false;
    queueWriteMessage(getDisableParticipantMessagesMessage());
    queueWriteMessage(getDisableParticipantMessageXrMessage());
  }

  boolean isParticipantMessageEnabled() {
    return participantMessageEnabled;
  }

  void enablePresenterCard() {
    presenterCardEnabled = true;
    queueWriteMessage(getEnablePresenterCardMessage());
  }

  void disablePresenterCard() {
    presenterCardEnabled = false;
    queueWriteMessage(getDisablePresenterCardMessage());
  }

  boolean isPresenterCardEnabled() {
    return presenterCardEnabled;
  }

  // Self-paced

  void startSelfPacedLogins() {
    // Set at queue time. reinitializeReceiver uses the two STARTED self-paced states to send the
    // start frame again after a rerun.
    queueWriteMessage(getStartSelfPacedLoginsMessage());
    setReceiverState(ReceiverState.SELF_PACED_LOGIN_STARTED);
  }

  void stopSelfPacedLogins() {
    queueWriteMessage(getStopSelfPacedLoginsMessage());
    setReceiverState(ReceiverState.SELF_PACED_LOGIN_STOPPED);
  }

  void startSelfPacedQuestions() {
    queueWriteMessage(getStartSelfPacedQuestionsMessage());
    setReceiverState(ReceiverState.SELF_PACED_QUESTION_STARTED);
  }

  void stopSelfPacedQuestions() {
    queueWriteMessage(getStopSelfPacedQuestionsMessage());
    setReceiverState(ReceiverState.SELF_PACED_QUESTION_STOPPED);
  }

  // Shared by all receivers

  static PresentationListener getPresentationListener() {
    return presentationListener;
  }

  static void setPresentationListener(PresentationListener listener) {
    presentationListener = listener;
  }

  static SelfPacedListener getSelfPacedListener() {
    return selfPacedListener;
  }

  static void setSelfPacedListener(SelfPacedListener listener) {
    selfPacedListener = listener;
  }

  static void setSelfPacedSetting(SelfPacedSetting setting) {
    selfPacedSetting = setting;
  }

  static void sendListenerEvent(ListenerEvent listenerEvent) {
    // Runs the event on the calling thread, unlike queueListenerEvent.
    listenerEvent.send();
  }

  void queueListenerEvent(ListenerEvent listenerEvent) {
    listenerEventQueue.offer(listenerEvent);
  }

  void queueSelfPacedEvent(SelfPacedEvent selfPacedEvent) {
    // The setting current at queue time is attached, so a later setSelfPacedSetting call does not
    // reach events already queued.
    selfPacedEvent.setSelfPacedSetting(selfPacedSetting);
    queueListenerEvent(selfPacedEvent);
  }

  // Supplied by the receiver models

  protected abstract CreateReadMessage getCreateReadMessage();

  protected abstract ReadMessageParser getReadMessageParser();

  protected abstract byte[] getDeviceIdMessage();

  protected abstract byte[] getLockMessage();

  /**
   * Receives the id decoded from hex and must return at least three bytes, since initialize reads
   * byte 2 to decide whether to wait for the lock event.
   */
  protected abstract byte[] getUnlockMessage(byte[] deviceId);

  protected abstract byte[] getFirmwareVersionMessage();

  protected abstract boolean is02Receiver();

  abstract void setSeed(byte[] seed);

  protected abstract byte[] getChannelMessage();

  protected abstract byte[] getSetChannelMessage(int channel);

  protected abstract byte[] getChannelInUseMessage(int channel);

  abstract boolean isValidChannelCheckReceiver();

  protected abstract byte[] getPresentationModeMessage(byte presentationMode, boolean enabled);

  protected abstract byte[] getStartPresentationMessage();

  protected abstract byte[] getStopPresentationMessage();

  protected abstract byte[] getDisableAllPresentationMessage();

  protected abstract byte[] getEnableParticipantMessagesMessage();

  protected abstract byte[] getDisableParticipantMessagesMessage();

  protected abstract byte[] getEnableParticipantMessageXrMessage();

  protected abstract byte[] getDisableParticipantMessageXrMessage();

  protected abstract byte[] getEnablePresenterCardMessage();

  protected abstract byte[] getDisablePresenterCardMessage();

  protected abstract byte[] getEnablePresentationLoginMessage();

  protected abstract byte[] getDisablePresentationLoginMessage();

  protected abstract byte[] getEnableRequestCustomIdMessage();

  protected abstract byte[] getDisableRequestCustomIdMessage();

  protected abstract byte[] getEnableInvalidResponsesMessage();

  protected abstract byte[] getDisableInvalidResponsesMessage();

  protected abstract byte[] getStartSelfPacedLoginsMessage();

  protected abstract byte[] getStopSelfPacedLoginsMessage();

  protected abstract byte[] getStartSelfPacedQuestionsMessage();

  protected abstract byte[] getStopSelfPacedQuestionsMessage();

  protected abstract void setReceiverLicenseFormat(byte[] receiverLicenseFormat);

  protected abstract boolean validateReceiverLicenseFormat();

  /**
   * Used as the limit for the channel and channel-in-use waits, in place of HANDSHAKE_TIMEOUT.
   */
  protected abstract int getChannelTimeout();
}
