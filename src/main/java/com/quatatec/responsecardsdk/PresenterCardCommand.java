package com.quatatec.responsecardsdk;

/**
 * Possible commands that a user can make using the Presenter Card.
 */
public enum PresenterCardCommand {
  /**
   * The button that starts and stops a presentation or self paced mode.
   */
  START_STOP,

  /**
   * The button that navigates to the previous question.
   */
  BACK,

  /**
   * The button that navigates to the next question.
   */
  FORWARD,

  /**
   * The programmable button 1.
   */
  PROGRAMMABLE_1,
  
  /**
   * The programmable button 2.
   */
  PROGRAMMABLE_2,
  
  /**
   * The programmable button 3.
   */
  PROGRAMMABLE_3,
  
  /**
   * The button used to toggle the visibility of the answer grid.
   */
  SHOW_HIDE
}
