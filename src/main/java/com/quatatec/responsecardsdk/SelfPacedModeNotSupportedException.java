package com.quatatec.responsecardsdk;

/**
 * Thrown when a Self Paced call is made but the feature is not supported
 * based on the {@link com.quatatec.responsecardsdk.License} that was used
 * during the initialization of the {@link com.quatatec.responsecardsdk.ResponseCardSdk}.
 *
 */
public final class SelfPacedModeNotSupportedException extends RuntimeException {

}
