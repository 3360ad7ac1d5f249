package com.quatatec.responsecardsdk.receiver;

import com.quatatec.responsecardsdk.InvalidLicenseException;
import com.quatatec.responsecardsdk.License;
import com.quatatec.responsecardsdk.internal.AbstractReceiverManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The Manager for the voting session.
 */
public final class ReceiverManager extends AbstractReceiverManager {
    /**
     * Shared singleton, created lazily without synchronization; concurrent first calls can each
     * build an instance.
     */
    private static ReceiverManager instance;
    private static final String RF_02_MODEL = "RRRF-02";
    private static final String CHANNEL_CHECK_SUPPORTED_VERSION = "0.3.3";

    private ReceiverManager(final License license) {
        super(license);
    }

    /** Creates an instance in DSDK.
     * @param lic License object
     * @return ReceiverManager instance of the DSDK voting session manager
     */
    public static ReceiverManager getInstance(final License lic) {
        // Once created, later calls return the existing instance and ignore the license passed in.
        if (instance == null) {
            instance = new ReceiverManager(lic);
        }
        return instance;
    }

    /** Creates an instance in DSDK.
     * @param licenseFile A license file.
     * @return ReceiverManager instance of the DSDK voting session manager
     */
    public static ReceiverManager getInstance(final File licenseFile) {
        final License license = new License();
        // Missing keys leave the matching License field null; only an I/O failure is turned into
        // InvalidLicenseException.
        try (FileInputStream licenseStream = new FileInputStream(licenseFile)) {
            final Properties licenseProperties = new Properties();
            licenseProperties.load(licenseStream);
            license.setLicense(licenseProperties.getProperty("license"));
            license.setChecksum(licenseProperties.getProperty("checksum"));
            license.setSalt(licenseProperties.getProperty("salt"));
            license.setFeatureSet(licenseProperties.getProperty("licensetype"));
        } catch (IOException ex) {
            throw new InvalidLicenseException();
        }
        return getInstance(license);
    }
    
    /**
     * Closes and clears the singleton so the next getInstance builds a new manager from a new
     * license.
     */
    public static void closeInstance() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }
    
    @Override
    public boolean isChannelInUse(final int channel) {
        return super.isChannelInUse(channel);
    }
    
    @Override
    public boolean isChannelInUseSupported() {
        return super.isChannelInUseSupported();
    }
}
