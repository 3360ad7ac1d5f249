package com.quatatec.responsecardsdk.selfpaced;

/** Keypad Input Mode.
 * 
 */
public enum KeypadInputMode {
	/** Allow numbers and letters from the keypad. */
	ALPHA_NUMERIC,
	
	/** Only allow numbers from the keypad. */
	NUMERIC,
    
}
