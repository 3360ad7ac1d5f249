/*
 * Holds a participant's id as a TurningJsonObject, with an unchecked getter and setter.
 */
package com.quatatec.responsecardsdk;

import com.quatatec.json.library.model.TurningJsonObject;

/**
 * Participant value object.
 */
public final class Participant extends TurningJsonObject {
  private String id;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }
}
