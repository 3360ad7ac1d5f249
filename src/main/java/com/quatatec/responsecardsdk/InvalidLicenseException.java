package com.quatatec.responsecardsdk;

/**
 * Thrown when a {@link com.quatatec.responsecardsdk.License} contains invalid data.
 */
public final class InvalidLicenseException extends RuntimeException {

}
