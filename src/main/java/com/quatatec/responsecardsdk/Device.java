/*
 * Holds one response card's data: its id, a custom id, battery level, software version and
 * language, each behind a plain getter and setter that do no checking. It extends
 * TurningJsonObject, so it can be passed wherever that type is expected.
 */
package com.quatatec.responsecardsdk;

import com.quatatec.json.library.model.TurningJsonObject;

/**
 * Device (response card) value object.
 */
public final class Device extends TurningJsonObject {
  private String id;
  private String customId;
  /**
   * A primitive double, so it reads 0.0 until set; nothing here limits its range.
   */
  private double batteryLevel;
  private String softwareVersion;
  private String language;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getCustomId() {
    return customId;
  }

  public void setCustomId(String customId) {
    this.customId = customId;
  }

  public double getBatteryLevel() {
    return batteryLevel;
  }

  public void setBatteryLevel(double batteryLevel) {
    this.batteryLevel = batteryLevel;
  }

  public String getSoftwareVersion() {
    return softwareVersion;
  }

  public void setSoftwareVersion(String softwareVersion) {
    this.softwareVersion = softwareVersion;
  }

  public String getLanguage() {
    return language;
  }

  public void setLanguage(String language) {
    this.language = language;
  }
}
