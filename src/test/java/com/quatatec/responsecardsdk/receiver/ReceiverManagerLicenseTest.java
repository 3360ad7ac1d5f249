/*
 * Checks that ReceiverManager.getInstance refuses a licence with InvalidLicenseException, whether
 * the licence is given as values or read from a properties file, and closes the manager after each
 * test.
 */
package com.quatatec.responsecardsdk.receiver;

import com.quatatec.responsecardsdk.InvalidLicenseException;
import com.quatatec.responsecardsdk.License;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReceiverManagerLicenseTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void closeManager() {
        // Runs after each test, including those that end in the expected exception.
        ReceiverManager.closeInstance();
    }

    @Test(expected = InvalidLicenseException.class)
    public void wrongChecksumIsRefused() {
        // A licence given as values that do not pass the checksum check.
        ReceiverManager.getInstance(new License("00ff", "Customer;20991231", "1234abcd", 3));
    }

    @Test(expected = InvalidLicenseException.class)
    public void licenseFileWithoutChecksumIsRefused() throws Exception {
        File file = folder.newFile("license.properties");
        // The file has licence, salt and type entries but no checksum entry.
        Files.write(file.toPath(), "license=Customer;20991231\nsalt=00ff\nlicensetype=3\n"
                .getBytes(StandardCharsets.ISO_8859_1));
        ReceiverManager.getInstance(file);
    }

    @Test(expected = InvalidLicenseException.class)
    public void unreadableLicenseFileIsRefused() {
        // A file that was never created in the temporary folder.
        ReceiverManager.getInstance(new File(folder.getRoot(), "missing.properties"));
    }
}
