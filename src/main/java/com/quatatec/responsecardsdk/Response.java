package com.quatatec.responsecardsdk;

import com.quatatec.json.library.model.TurningJsonObject;

/**
 * Response value object.
 */
public final class Response extends TurningJsonObject {
  /**
   * The response value.
   */
  private String response;
  
  /**
   * The raw response received from the Receiver.
   */
  private String rawResponse;
  
  /**
   * The device that sent the response.
   */
  private Device device;

  /**
   * The participant that used the device to send the response.
   */
  private Participant participant;

  /**
   * The current index of the question.
   */
  private Integer questionIndex;

  /**
   * Returns the response value.
   *
   * @return The value of the response.
   */
  public String getResponse() {
    // This may be null until set; nothing in this class fills it in.
    return response;
  }

  /**
   * Sets the response value.
   *
   * @param response
   *     The value of the response.
   */
  public void setResponse(String response) {
    this.response = response;
  }

  /**
   * Returns the raw response sent by the receiver.
   *
   * @return The value of the raw response.
   */
  public String getRawResponse() {
    return rawResponse;
  }

  /**
   * Sets the raw response value.
   *
   *  @param rawResponse the value of the raw response.
   */
  public void setRawResponse(String rawResponse) {
    // Stored as given; the raw form is kept alongside the parsed response value.
    this.rawResponse = rawResponse;
  }

  /**
   * The device that sent the response.
   *
   * @return The device that sent the response.
   */
  public Device getDevice() {
    return device;
  }

  /**
   * Sets the device that sent the response.
   *
   * @param device
   *     The device that sent the response.
   */
  public void setDevice(Device device) {
    this.device = device;
  }

  /**
   * The participant that used the device to send the response.
   *
   * @return The participant that used the device to send the response.
   */
  public Participant getParticipant() {
    return participant;
  }

  /**
   * Sets the participant that used the device to send the response.
   *
   * @param participant
   *     The participant that used the device to send the response.
   */
  public void setParticipant(Participant participant) {
    this.participant = participant;
  }

  /**
   * The current index of the question.
   *
   * @return The current index of the question.
   */
  public Integer getQuestionIndex() {
    // This is an Integer, so it may be null when no question index was set.
    return questionIndex;
  }

  /**
   * Sets the current index of the question.
   *
   * @param questionIndex
   *     The current index of the question.
   */
  public void setQuestionIndex(Integer questionIndex) {
    // Null is accepted and means no index.
    this.questionIndex = questionIndex;
  }
}
