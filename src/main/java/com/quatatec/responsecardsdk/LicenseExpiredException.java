package com.quatatec.responsecardsdk;

/**
 * Thrown when a {@link com.quatatec.responsecardsdk.License} has expired.
 */
public final class LicenseExpiredException extends RuntimeException {

}
