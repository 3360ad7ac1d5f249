package com.quatatec.responsecardsdk;

import com.quatatec.json.library.model.TurningJsonObject;

/**
 * License value object.
 */
public final class License extends TurningJsonObject {
  /**
   * The salt used to encrypt the license.
   */
  private String salt;

  /**
   * The contents of the license.
   */
  private String license;

  /**
   * A checksum used to determine if the license is valid.
   */
  private String checksum;
  
  /**
   * Defines what feature set is defined by the license
   */
  private int featureSet = -1;

  /**
   * Default constructor.
   */
  public License() {
  }

  /**
   * Construct a new License with salt, license and checksum.
   *
   * @param salt
   *     The salt used to encrypt the license.
   * @param license
   *     The contents of the license.
   * @param checksum
   *     A checksum used to determine if the license is valid.
   */
  public License(String salt, String license, String checksum) {
    // Fields are stored as given; no validation happens here, and featureSet keeps its default of
    // -1.
    this.salt = salt;
    this.license = license;
    this.checksum = checksum;
  }

  /**
   * Construct a new License with salt, license, checksum and feature set.
   *
   * @param salt
   *     The salt used to encrypt the license.
   * @param license
   *     The contents of the license.
   * @param checksum
   *     A checksum used to determine if the license is valid.
   * @param featureSet
   *     Defines what features to enable.
   * 
   */
  public License(String salt, String license, String checksum,int featureSet) {
    // featureSet is stored as passed, with no range check; callers test single bits of it.
    this.salt = salt;
    this.license = license;
    this.checksum = checksum;
    this.featureSet = featureSet;
  }

  /**
   * Returns the license salt.
   *
   * @return The salt used to encrypt the license.
   */
  public String getSalt() {
    return salt;
  }

  /**
   * Sets the license salt.
   *
   * @param salt
   *     The salt used to encrypt the license.
   */
  public void setSalt(String salt) {
    this.salt = salt;
  }

  /**
   * Returns the license.
   *
   * @return The contents of the license.
   */
  public String getLicense() {
    return license;
  }

  /**
   *  Returns the feature set.
   *  
   *  @return the feature set for the license
   */
  public int getFeatureSet(){
    // The default -1 has every bit set, so a license built without a feature set passes every bit
    // test in the polling classes.
    return featureSet;
  }
  
  /**
   *  Sets the feature set. A null value sets the feature set to 1.
   *  
   *  @param featureSet The integer that represents the bit mask to be set.
   */
  public void setFeatureSet(String featureSet){
    // A null string means feature set 1, which sets only the lowest bit.
    if(featureSet == null) {
      this.featureSet = 1;
    } else {
      try {
        // A value such as "3" sets both of the lowest two bits.
        this.featureSet = Integer.parseInt(featureSet);
      } catch (NumberFormatException e) {
        // An unparsable string leaves the previous featureSet unchanged rather than failing.
        e.printStackTrace();
      }
    }
  }  
  
  /**
   * Sets the license.
   *
   * @param license
   *     The contents of the license.
   */
  public void setLicense(String license) {
    this.license = license;
  }

  /**
   * Returns the checksum.
   *
   * @return The checksum used to determine if the license is valid.
   */
  public String getChecksum() {
    return checksum;
  }

  /**
   * Sets the checksum.
   *
   * @param checksum
   *     The checksum used to determine if the license is valid.
   */
  public void setChecksum(String checksum) {
    this.checksum = checksum;
  }

}
