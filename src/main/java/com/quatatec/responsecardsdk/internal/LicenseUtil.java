/*
 * Checks a License by recomputing a salted SHA-256 checksum over its license text and comparing it
 * with the stored checksum. It then reads the second semicolon-separated field as a yyyyMMdd
 * expiry date. A correctly signed but expired license raises LicenseExpiredException, and every
 * other handled failure raises InvalidLicenseException.
 */
package com.quatatec.responsecardsdk.internal;

import com.quatatec.responsecardsdk.InvalidLicenseException;
import com.quatatec.responsecardsdk.License;
import com.quatatec.responsecardsdk.LicenseExpiredException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validates the license provided to {@link ResponseCard}.
 *
 */
class LicenseUtil {
    private final static Logger LOGGER = LoggerFactory.getLogger(LicenseUtil.class);
    
    static void validateLicense(License license) {
        boolean isValidLicense = false;
        String salt = license.getSalt();
        String checksum = license.getChecksum();
        String licenseProperty = license.getLicense();
        int featureSet = license.getFeatureSet();
        if (salt != null && licenseProperty != null && checksum != null){
            // The text is split before the feature set is appended, so splitLicense[1] is the
            // expiry field of the original text.
            String[] splitLicense = licenseProperty.split(";");
            // A feature set of 0 or 1 leaves the hashed text unchanged; a feature set of 3 appends
            // ";3".
            if(featureSet > 1){
                licenseProperty = licenseProperty + ";" + featureSet;
            }
            String licensePrivate = "12212011" + licenseProperty + "20111221";
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.reset();
                // The digest covers the hex-decoded salt bytes followed by the wrapped text in the
                // platform default charset; an odd-length or non-hex salt ends in the
                // DecoderException branch.
                md.update(Hex.decodeHex(salt.toCharArray()));
                byte[] digest = md.digest(licensePrivate.getBytes());
                String licenseString = Hex.encodeHexString(digest);
                if (licenseString.toLowerCase().equals(checksum.toLowerCase())) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    Date date = sdf.parse(splitLicense[1]);
                    Calendar expireCalendar = Calendar.getInstance();
                    expireCalendar.setTime(date);
                    Calendar today = Calendar.getInstance();
                    // The parsed date is midnight at the start of the expiry day, so the license
                    // counts as expired from that midnight on.
                    if(!expireCalendar.after(today)){
                        LOGGER.error("License has expired.");
                        // No catch below handles this exception, so it reaches the caller in place
                        // of InvalidLicenseException.
                        throw new LicenseExpiredException();
                    } else {
                        LOGGER.info("License valid.");
                        isValidLicense = true;
                    }
                }
                else{
                   LOGGER.error("License key has been tampered with.  Please check your license file.");
                }
            }
            catch (NoSuchAlgorithmException e) {
                LOGGER.error("Unable to load security algorithm.");
            } catch (DecoderException e) {
                LOGGER.error("Not able to decode the salt");
            } catch (ParseException e) {
                LOGGER.error("Not able to parse the date");
            }
        } else {
            LOGGER.error("Invalid salt, license, and/or checksum");
        }
        if (!isValidLicense) {
            throw new InvalidLicenseException();
        }
    }
}
