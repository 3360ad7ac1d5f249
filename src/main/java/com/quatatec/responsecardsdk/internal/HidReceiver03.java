/*
 * Adapts the RRRF-02 behaviour to the RRRF-03 receiver. Its lock, device id, unlock and version
 * frames start with PROTOCOL_PACKET and COMMAND_1, and unlocking uses a 12-byte payload masked
 * with a seed. setSeed must be called before getUnlockMessage, because getUnlockData reads seed.
 * For license checking, validateReceiverLicenseFormat queues a request and blocks on a latch until
 * setReceiverLicenseFormat stores the reply or the wait times out. It then compares the reply with
 * three accepted layouts. Channel check support depends on the reported firmware version.
 */
package com.quatatec.responsecardsdk.internal;

import com.codeminders.hidapi.HIDDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class HidReceiver03 extends HidReceiver02 {

	static final int VID = 0X2798;
	static final int PID = 0X0002;

	private static final Logger LOGGER = LoggerFactory.getLogger(HidReceiver03.class);

	private static final String MODEL = "RRRF-03";

	//Lowest firmware version supporting the channel check
	private static final String CHANNEL_CHECK_SUPPORTED_VERSION = "0.3.3";

	/**
	 * These frames carry PROTOCOL_PACKET and COMMAND_1 in place of STX and have no ETX.
	 */
	private static final byte[] MESSAGE_LOCK = new byte[] {
			//@formatter:off
			(byte)0x00,
			(byte)0x05,
			PROTOCOL_PACKET,
			COMMAND_1,
			LOCK_2
			//@formatter:on 
	};
	
	private static final byte[] MESSAGE_GET_DEVICE_ID = new byte[] {
			//@formatter:off
			(byte)0x00,
			(byte)0x05,
			PROTOCOL_PACKET,
			COMMAND_1,
			GET_DEVICE_ID_2
			//@formatter:on
		};
	
	/**
	 * Prefix for getUnlockMessage, which appends the 12 raw unlock bytes. The length 0x0F (15)
	 * counts the three header bytes plus those 12.
	 */
	private static final byte[] MESSAGE_UNLOCK = new byte[] {
			//@formatter:off
			(byte)0x00,
			(byte)0x0F,
			PROTOCOL_PACKET,
			COMMAND_1,
			UNLOCK_2
			//@formatter:on 
	};
	
	private static final byte[] MESSAGE_GET_VERSION = new byte[] {
			//@formatter:off
			(byte)0x00,
			(byte)0x05,
			PROTOCOL_PACKET,
			COMMAND_1,
			GET_VERSION_2
			//@formatter:on
	};
	
	/**
	 * Four per-byte keys, matching the four loop passes in getUnlockData. SECRET_KEY_1 masks the
	 * first group and SECRET_KEY_2 masks the third.
	 */
	private static final byte[] SECRET_KEY_1 = new byte[] {
			//@formatter:off
			(byte)0x00,
			(byte)0x00,
			(byte)0x00,
			(byte)0x00
			//@formatter:on
	};
	
	private static final byte[] SECRET_KEY_2 = new byte[] {
			//@formatter:off
			(byte)0x00,
			(byte)0x00,
			(byte)0x00,
			(byte)0x00
			//@formatter:on
	};
	
	//@formatter:off
    private byte[] seed;
	//@formatter:on 
	
	private static final byte[] VALIDATE_LICENSE_FORMAT_BYTES = new byte[] {
			//@formatter:off
			(byte)0x00,
			(byte)0x05,
			(byte)0x04,
			(byte)0x00,
			(byte)0x09
			//@formatter:on 
	};
	
	//@formatter:off
	private static final byte[] VALID_TP_LICENSE = new byte[] {
			 (byte)0x85, 
			 (byte)0x05, 
			 (byte)0x51, 
			 (byte)0x32, 
			 (byte)0x73,
			 (byte)0x4C, 
			 (byte)0x46, 
			 (byte)0x57, 
			 (byte)0x31, 
			 (byte)0x52, 
			 (byte)0x43, 
			 (byte)0x2B, 
			 (byte)0x57, 
			 (byte)0x6D, 
			 (byte)0x33, 
			 (byte)0x5A,
			 (byte)0x75, 
			 (byte)0x74, 
			 (byte)0x34, 
			 (byte)0x77, 
			 (byte)0x79, 
			 (byte)0x78,
			 (byte)0x39, 
			 (byte)0x6F,
			 (byte)0x32, 
			 (byte)0x34, 
			 (byte)0x64, 
			 (byte)0x34, 
			 (byte)0x62,
			 (byte)0x71, 
			 (byte)0x6D, 
			 (byte)0x55, 
			 (byte)0x2B, 
			 (byte)0x4E, 
			 (byte)0x46,
			 (byte)0x58, 
			 (byte)0x74, 
			 (byte)0x70, 
			 (byte)0x2F, 
			 (byte)0x50, 
			 (byte)0x50,
			 (byte)0x77, 
			 (byte)0x56,
			 (byte)0x50, 
			 (byte)0x4D, 
			 (byte)0x3D, 
			(byte) 0xFF, 
			(byte) 0xFF, 
			(byte) 0xFF, 
			(byte) 0xFF, 
			(byte) 0xFF, 
			(byte) 0xFF, 
			(byte) 0xFF, 
			(byte) 0xFF, 
			(byte) 0xFF, 
			(byte) 0xFF, 
			(byte) 0xFF, 
			(byte) 0xFF, 
			(byte) 0xFF, 
			(byte) 0xFF 
      //@formatter:on
   };
	
	//@formatter:off
	private static final byte[] VALID_TP_CLOUD_LICENSE = new byte[] {
			(byte)0x88,  
			(byte)0x08, 
			(byte)0x34, 
			(byte)0x52,
			(byte)0x31,
			(byte)0x6F, 
			(byte)0x46,
			(byte)0x64,
			(byte)0x37,
			(byte)0x53, 
			(byte)0x37,
			(byte)0x42,
			(byte)0x59,
			(byte)0x36, 
			(byte)0x65,
			(byte)0x75, 
			(byte)0x65, 
			(byte)0x37,
			(byte)0x37,
			(byte)0x7A,
			(byte)0x6F, 
			(byte)0x6D,
			(byte)0x36,
			(byte)0x62, 
			(byte)0x7A,
			(byte)0x76, 
			(byte)0x70, 
			(byte)0x37,
			(byte)0x47,
			(byte)0x48, 
			(byte)0x4A, 
			(byte)0x67,
			(byte)0x39, 
			(byte)0x32,
			(byte)0x68, 
			(byte)0x66, 
			(byte)0x72,
			(byte)0x43,
			(byte)0x43, 
			(byte)0x33, 
			(byte)0x72,
			(byte)0x77,
			(byte)0x71,
			(byte)0x74,
			(byte)0x51, 
			(byte)0x3D, 
			(byte)0xFF,
			(byte)0xFF,
			(byte)0xFF,
			(byte)0xFF, 
			(byte)0xFF,
			(byte)0xFF, 
			(byte)0xFF,
			(byte)0xFF, 
			(byte)0xFF,
			(byte)0xFF, 
			(byte)0xFF,
			(byte)0xFF, 
			(byte)0xFF,
			(byte)0xFF 
   };
   
	/**
	 * isOffLineLicense compares only these two leading bytes of the reply.
	 */
	private static final byte[] OFFLINE_LICENSE_HEADER = new byte[] {
			//@formatter:off
			(byte)0x89, 
			(byte)0x09
			//@formatter:on
	};
	
	//6 second timeout to get license
	private static final int GET_LICENSE_FORMAT_TIMEOUT = 6000;
	
	/**
	 * A new latch is created for each validation. It is released by setReceiverLicenseFormat, or
	 * by waitForLicenseFormat when interrupted.
	 */
	private CountDownLatch setLicenseFormatLatch;
	
	/**
	 * Holds the last license reply. It is not reset between validations, so a reply stored earlier
	 * is still compared after a timeout.
	 */
	private byte[] receiverLicenseFormatBytes;

	public HidReceiver03(final HIDDevice hidDevice) {
		super(hidDevice);
	}

	@Override
	public String getModel() {
		return MODEL;
	}

	@Override
	protected byte[] getDeviceIdMessage() {
		return MESSAGE_GET_DEVICE_ID;
	}

	@Override
	protected CreateReadMessage getCreateReadMessage() {
		return new CreateReadMessage03(rawQueue, readQueue, this);
	}

	@Override
	protected ReadMessageParser getReadMessageParser() {
		return new ReadMessageParser03(this, readQueue);
	}

	@Override
	void setSeed(byte[] seed) {
		// getUnlockData XORs the first four bytes of the seed into the payload, so the seed must
		// be set, with four or more bytes, before unlocking.
		this.seed  = seed;
	}
	
	@Override
	protected byte[] getLockMessage() {
		return MESSAGE_LOCK;
	}

	@Override
	protected byte[] getUnlockMessage(byte[] deviceId) {

		byte[] unlockMessage = null;

		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byteArrayOutputStream.write(MESSAGE_UNLOCK);
			byteArrayOutputStream.write(getUnlockData(deviceId));
			unlockMessage = byteArrayOutputStream.toByteArray();
		} catch (IOException e) {
			String message = "Unable to unlock receiver. ID: " + getId();
			LOGGER.error(message, e);
			throw new RuntimeException(message);
		}
		return unlockMessage;
	}

	private byte[] getUnlockData(byte[] deviceId) {
		// Bytes 0-3 and 8-11 hold masked random values, and bytes 4-7 hold the device id mixed
		// with both random groups.
		byte[] unlockData = new byte[12];
		Random random = new Random();

		for (int i = 0; i < 4; i++) {
			// fill first and third group of 4 bytes with randoms
			unlockData[i] = (byte) random.nextInt();
			unlockData[i + 8] = (byte) random.nextInt();

			// fill the second 4 with the device id with a particular formula
			unlockData[i + 4] = (byte)((deviceId[i] ^ unlockData[i]) + unlockData[i + 8]);
			// And the combine with both secret keys and seed
			unlockData[i] = (byte)( unlockData[i] ^ seed[i] ^ SECRET_KEY_1[i]);
			unlockData[i + 8] = (byte)((unlockData[i + 8] ^ (seed[i] ^ SECRET_KEY_2[i])));
		}
		
		// Unlike the 02 model, the bytes are returned raw, with no hex encoding and no ETX.
		return unlockData;
	}

	@Override
	protected byte[] getFirmwareVersionMessage() {
		return MESSAGE_GET_VERSION;
	}

	@Override
	protected boolean is02Receiver() {
		return false;
	}

	@Override
	boolean isValidChannelCheckReceiver() {
		//Used for comparing firmware levels
		return BasePolling.isVersionAtLeast(getFirmwareVersion(), CHANNEL_CHECK_SUPPORTED_VERSION);
	}
	
	@Override
	protected boolean validateReceiverLicenseFormat() {
		boolean success = false;
		// The latch is created before the request is queued, so an immediate reply counts down
		// this latch.
		setLicenseFormatLatch = new CountDownLatch(1);
		writeQueue.offer(VALIDATE_LICENSE_FORMAT_BYTES);
		// Returns after a reply or after 6000 ms. Either way the reply field decides the result,
		// and without a reply it is false.
		waitForLicenseFormat();
		
		if(receiverLicenseFormatBytes != null){
			// The checks run in order: exact TP layout, exact TP cloud layout, then the offline
			// header.
			success = validateTpLicense();
		    
			if(!success){
			    success = validateTpCloudLicense();
			}
						
			if(!success){
				success = isOffLineLicense();
			}	
		}
		return success;
	}

	private void waitForLicenseFormat() {
		try {
			// The result of await is ignored, so a timeout looks the same as a reply to the
			// caller.
			setLicenseFormatLatch.await(GET_LICENSE_FORMAT_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			LOGGER.debug(e.getMessage(), e);
			// On interrupt the latch is counted down to leave it open, and the interrupt is only
			// logged.
			setLicenseFormatLatch.countDown();
		}
	}

	@Override
	protected void setReceiverLicenseFormat(byte[] receiverLicenseFormat) {
		receiverLicenseFormatBytes = receiverLicenseFormat;
		setLicenseFormatLatch.countDown();
	}

	private boolean validateTpLicense() {
		boolean success = false;
		
		// The lengths must be equal first, and then each compared byte must match.
		if(VALID_TP_LICENSE.length == receiverLicenseFormatBytes.length){
			success = true;
			for(int i = 0; i < VALID_TP_CLOUD_LICENSE.length; i++){
				//Check all bytes
				if(VALID_TP_LICENSE[i] != receiverLicenseFormatBytes[i]){
					success = false;
					break;
				}
			}	
		}
		return success;
	}
	
	private boolean validateTpCloudLicense() {
		boolean success = false;
		
		if(VALID_TP_CLOUD_LICENSE.length == receiverLicenseFormatBytes.length){
			success = true;
			for(int i = 0; i < VALID_TP_CLOUD_LICENSE.length; i++){
				//Check all bytes
				if(VALID_TP_CLOUD_LICENSE[i] != receiverLicenseFormatBytes[i]){
					success = false;
					break;
				}
			}	
		}
		return success;
	}
	
	private boolean isOffLineLicense() {
		boolean success = false;
		
		// The length is checked against the cloud layout, and then only the header bytes are
		// inspected.
		if(VALID_TP_CLOUD_LICENSE.length == receiverLicenseFormatBytes.length){
			success = true;
			// Only check the header bytes
			for(int i = 0; i < OFFLINE_LICENSE_HEADER.length; i++){
				if(OFFLINE_LICENSE_HEADER[i] != receiverLicenseFormatBytes[i]){
					success = false;
					break;
				}
			}	
		}
		return success;
	}
}
