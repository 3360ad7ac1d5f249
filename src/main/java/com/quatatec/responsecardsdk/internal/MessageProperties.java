package com.quatatec.responsecardsdk.internal;

/**
 * Byte values and indexes used in receiver messages.
 *
 */
interface MessageProperties {

    /** The index of the HEADER byte. */
    byte HEADER = 0x00;

    /** The index of the INDEX_HID_PACKET_SIZE byte. */
    byte INDEX_HID_PACKET_SIZE = 0x00;

    /** The index of the PROTOCOL_INDEX byte. */
    byte PROTOCOL_INDEX = 0x01;

    /** The size of an ACK message. */
    byte ACK_MESSAGE_SIZE = 0x02;

    /** Header byte that represents a start of packet. */
    byte STX = 0x02;

    /** Header byte that represents an end of packet. */
    byte ETX = 0x03;

    /** Header byte that represents acknowledgment of last packet. */
    byte ACK = 0x06;

    /** Header byte that represents a negative acknowledgment. */
    byte NAK = 0x15;

    /** Packet size below which indicates an essay question. */
    byte ESSAY_PACKET_SIZE = 0x10;

    /** The index of the INDEX_COMMAND byte. */
    byte INDEX_COMMAND = 0x02;

    /** The index of the INDEX_START_RECEIVER_ID byte. */
    byte INDEX_START_RECEIVER_ID = 0x04;

    /** The index of the INDEX_END_RECEIVER_ID byte. */
    byte INDEX_END_RECEIVER_ID = 0x07;

    /** The start index of the receiver license format. */
    byte INDEX_START_RECEIVER_LICENSE_FORMAT = 0x04;

    /** The end index of the receiver license format. */
    byte INDEX_END_RECEIVER_LICENSE_FORMAT = 0x40;

    /** The index of the GET_VERSION_MAJOR byte. */
    byte INDEX_GET_VERSION_MAJOR = 0x04;

    /** The index of the GET_VERSION_MINOR byte. */
    byte INDEX_GET_VERSION_MINOR = 0x05;

    /** The index of the INDEX_START_GET_CHANNEL byte. */
    byte INDEX_START_GET_CHANNEL = 0x04;

    /** The index of the INDEX_END_GET_CHANNEL byte. */
    byte INDEX_END_GET_CHANNEL = 0x07;

    /** The index of the INDEX_START_DEVICE_ID byte. */
    byte INDEX_START_DEVICE_ID = 0x04;

    /** The index of the INDEX_END_DEVICE_ID byte. */
    byte INDEX_END_DEVICE_ID = 0x0a;

    /** The index of the INDEX_SINGLE_RESPONSE byte. */
    byte INDEX_SINGLE_RESPONSE = 0x0a;

    /** The index of the first multiple message id byte. */
    byte INDEX_START_MULTI_MESSAGE_1 = 0X0a;

    /** The index of the second multiple message id byte. */
    byte INDEX_START_MULTI_MESSAGE_2 = 0X0b;

    /** The index of the INDEX_START_ESSAY_MESSAGE_SIZE byte. */
    byte INDEX_ESSAY_MESSAGE_SIZE_START = 0x0c;

    /** The index of the INDEX_END_ESSAY_MESSAGE_SIZE byte. */
    byte INDEX_ESSAY_MESSAGE_SIZE_END = 0x10;

    /** The index of the INDEX_START_ESSAY_MESSAGE byte. */
    byte INDEX_START_ESSAY_MESSAGE = 0x0c;

    /** The index of the INDEX_END_ESSAY_MESSAGE byte. */
    byte INDEX_END_ESSAY_MESSAGE = 0x1c;

    /** The index of the INDEX_END_SHORT_ANSWER_MESSAGE byte. */
    byte INDEX_END_SHORT_ANSWER_MESSAGE = 0x1c;

    /** The index of the INDEX_START_SHORT_ANSWER_MESSAGE byte. */
    byte INDEX_START_SHORT_ANSWER_MESSAGE = 0x0c;

    /** The index of the INDEX_MESSAGE_LENGTH byte. */
    byte INDEX_MESSAGE_LENGTH = 0x03;

    /** The index of the MULTI_MESSAGE_ID_START byte. */
    byte INDEX_MULTI_MESSAGE_ID_START = 0x0a;

    /** The index of the MULTI_MESSAGE_ID_END byte. */
    byte INDEX_MULTI_MESSAGE_ID_END = 0x0c;

    /** The index of the INDEX_PARTICIPANT_MESSAGE_LENGTH_START byte. */
    byte INDEX_PARTICIPANT_MESSAGE_LENGTH_START = 0x0c;

    /** The index of the INDEX_PARTICIPANT_MESSAGE_LENGTH_END byte. */
    byte INDEX_PARTICIPANT_MESSAGE_LENGTH_END = 0x10;

    /** The index of the INDEX_PARTICIPANT_MESSAGE_MESSAGE_START byte. */
    byte INDEX_PARTICIPANT_MESSAGE_MESSAGE_START = 0x0c;

    /** The index of the INDEX_PRESENTATION_LOGIN_OLD_SESSION_ID_START byte. */
    byte INDEX_PRESENTATION_LOGIN_OLD_SESSION_ID_START = 0x0c;

    /** The index of the INDEX_PRESENTATION_LOGIN_PARTICIPANT_ID_START byte. */
    byte INDEX_PRESENTATION_LOGIN_PARTICIPANT_ID_START = 0x0c;

    /** The index of the INDEX_PRESENTATION_LOGIN_PARTICIPANT_ID_END byte. */
    byte INDEX_PRESENTATION_LOGIN_PARTICIPANT_ID_END = 0x1b;

    /** The index of the INDEX_PRESENTATION_LOGIN_VALID byte. */
    byte INDEX_PRESENTATION_LOGIN_VALID = 0x0b;

    /** The index of the INDEX_PRESENTATION_LOGIN_SESSION_ID_START byte. */
    byte INDEX_PRESENTATION_LOGIN_SESSION_ID_START = 0x0c;

    /** The index of the INDEX_REQUEST_QT_CUSTOM_ID_SESSION_ID_START byte. */
    byte INDEX_REQUEST_QT_CUSTOM_ID_SESSION_ID_START = 0x0b;

    /**
     * Index ranges in this interface are used with Arrays.copyOfRange, so END values are
     * exclusive; e.g. device ID 0x04 to 0x0a is six bytes.
     */
    byte INDEX_CUSTOM_ID = 0x1b;

    /**
     * IR frames use different offsets from the other receivers: the device ID is at 1 to 6 and the
     * response byte follows at 7.
     */
    byte INDEX_START_IR_DEVICE_ID = 0x01;

    byte INDEX_END_IR_DEVICE_ID = 0x07;

    byte INDEX_IR_RESPONSE = 0x07;

    byte INDEX_SELF_PACED_SUB_COMMAND = 0x0a;
    
    byte INDEX_SELF_PACED_BATTERY_LEVEL_START = 0x0c;
    
    byte INDEX_SELF_PACED_BATTERY_LEVEL_END = 0x0e;
    
    /**
     * Self-paced login fields lie back to back: each END is the next START, battery 12 to 13, last
     * token 14 to 19, software version 20 to 22, language 23 to 25.
     */
    byte INDEX_SELF_PACED_LAST_TOKEN_START = 0x0e;

    byte INDEX_SELF_PACED_LAST_TOKEN_END = 0x14;
    
    byte INDEX_SELF_PACED_SOFTWARE_VERSION_START = 0x14;
    
    byte INDEX_SELF_PACED_SOFTWARE_VERSION_END = 0x17;
    
    byte INDEX_SELF_PACED_LANGUAGE_START = 0x17;
    
    byte INDEX_SELF_PACED_LANGUAGE_END = 0x1a;
    
    byte INDEX_SELF_PACED_HW_REV = 0x1a;

    byte INDEX_SELF_PACED_CUSTOM_ID = 0x1b;

    byte INDEX_SELF_PACED_USER_ID_START = 0x0c;

    byte INDEX_SELF_PACED_USER_ID_END = 0x1b;
    
    byte INDEX_SELF_PACED_TOKEN_START = 0x0d;

    byte INDEX_SELF_PACED_INITIAL_MESSAGE_BOTTOM_START = 0x0b;

    byte INDEX_SELF_PACED_INITIAL_MESSAGE_TOP_START = 0x1b;

    byte INDEX_SELF_PACED_VERSION_START = 0x0c;

    byte INDEX_SELF_PACED_VERSION_END = 0x1b;

    byte INDEX_SELF_PACED_QUESTION_COUNT_START = 0x0d;

    byte INDEX_SELF_PACED_QUESTION_LIST_DESCRIPTION_START = 0x0d;

    byte INDEX_SELF_PACED_QUESTION_BLOCK_START = 0x0c;

    byte INDEX_SELF_PACED_QUESTION_RANGE = 0x0c;

    byte INDEX_SELF_PACED_QUESTION_NUMBER = 0x0b;

    byte INDEX_SELF_PACED_QUESTION_RESPONSE_START = 0x0c;

    byte INDEX_SELF_PACED_QUESTION_RESPONSE_END = 0x1c;

    byte INDEX_SELF_PACED_ESSAY_RESPONSE_LENGTH_START = 0x0c;

    byte INDEX_SELF_PACED_ESSAY_RESPONSE_LENGTH_END = 0x10;

    byte INDEX_SELF_PACED_ESSAY_QUESTION_NUMBER = 0x10;

    byte INDEX_SELF_PACED_FINAL_MESSAGE_BOTTOM_START = 0x1b;

    byte INDEX_SELF_PACED_FINAL_MESSAGE_TOP_START = 0x0b;
    
    byte INDEX_SELF_PACED_FINAL_SEND_LENGTH_START = 0x0c;

    byte INDEX_SELF_PACED_FINAL_SEND_LENGTH_END = 0x10;
    
    /**
     * This index falls inside the battery and token ranges above, so it only holds for frames of a
     * different layout.
     */
    byte INDEX_SELF_PACED_CHECKSUM = 0x0f;
    
    byte INDEX_SELF_PACED_RESPONSES_START = 0x0c;
    
    byte INDEX_SELF_PACED_RESPONSE_SETTING_HIGH_BITS = 0x0b;
    
    byte INDEX_SELF_PACED_RESPONSE_SETTING_LOW_BITS = 0x0c;
    
    byte INDEX_SELF_PACED_RESPONSE_FINAL_SEND_IS_VALID = 0x0b;
    
    byte INDEX_SELF_PACED_RESPONSE_QUESTION_RANGE = 0x0b;
    
    byte PARTICIPANT_MESSAGE_MESSAGE_LENGTH = 0x10;
    
    byte PARTICIPANT_QUESTION_MESSAGE_LENGTH = 0x0c;
    
    byte PARTICIPANT_QUESTION_RESPONSE = 0x3f;
    
    byte CHANNEL_IS_IN_USE = (byte)0xff;
    
    byte LINE_FEED = 0x0a;
    
    byte CARRIAGE_RETURN = 0x0d;
    
    byte IR_RESPONSE_LENGTH = 0x09;

    byte SELF_PACED_RESPONSE_COMMAND = 0x54;
    
    byte SELF_PACED_RESPONSE_LENGTH = 0x24;

    /**
     * The max sizes are one more than the usable lengths given in the trailing notes.
     */
    byte SELF_PACED_MAX_SIZE_INITIAL_TOP_MESSAGE = 0x0a; //length is 9

    byte SELF_PACED_MAX_SIZE_INITIAL_BOTTOM_MESSAGE = 0x10;//length is 15

    byte SELF_PACED_MAX_SIZE_QUESTION_LIST_DESCRIPTION = 0x18;//length is 23

    byte SELF_PACED_MAX_SIZE_FINAL_TOP_MESSAGE = 0x10;//length is 15

    byte SELF_PACED_MAX_SIZE_FINAL_BOTTOM_MESSAGE = 0x0a;//length is 9

    byte SELF_PACED_RESPONSES_LENGTH = 0x10;
    
    byte SELF_PACED_RESPONSE_DELIMITER = 0x1c;


    /** The value that means we are setting a parameter. */
    byte MODE_SET = 0x30;

    /** The value that means we are getting a parameter. */
    byte MODE_GET = 0x31;

    /** The value that means we are turning a parameter on. */
    byte MODE_ENABLE = 0x31;

    /** The value that means we are turning a parameter off. */
    byte MODE_DISABLE = 0x30;

    byte MODE_PARTICIPANT_MESSAGE = (byte) 0x80;

    byte MODE_PARTICIPANT_MESSAGE_XR = (byte) 0x71;

    byte MODE_PRESENTER_CARD = (byte) 0x70;

    /** The value the command to set whether invalid responses should be sent. */
    byte MODE_INVALID_RESPONSES = 0x64;

    byte MODE_PRESENTATION_LOGINS = (byte) 0x40;

    byte MODE_PRESENTATION_LOGINS_ENABLE = 0x01;

    byte MODE_PRESENTATION_LOGINS_DISABLE = 0x00;

    byte MODE_REQUEST_CUSTOM_ID = 0x41;

    byte MODE_REQUEST_CUSTOM_ID_ENABLE = 0x01;

    byte MODE_REQUEST_CUSTOM_ID_DISABLE = 0x00;

    /** The value that means we want to get the device id. */
    byte GET_DEVICE_ID = 0x43;
    
    byte UNLOCK = 0x45;

    byte LOCK = 0x4c;

    /** The value that means we want to get the channel. */
    byte GET_CHANNEL = 0x63;

    /** The value that means we received a response for the channel. */
    byte GET_CHANNEL_RESPONSE = 0x72;

    /** The value that means we want to get the version. */
    byte GET_VERSION = 0x76;

    byte GET_VERSION_RESPONSE = 0x7a;

    /** The value that means we want to set the channel. */
    byte SET_CHANNEL = 0x63;

    /** The value that means the command pertains to presentation. */
    byte PRESENTATION = 0x70;

    /** The value that means the command pertains to the presentation. */
    byte COMMAND_PRESENTATION = 0x63;

    /** The value that means we want to enable all aspects of presentation. */
    byte PRESENTATION_ALL = 0x33;

    byte DEVICE_SINGLE_RESPONSE = 0x6b;

    byte DEVICE_MULTI_RESPONSE_NUMERIC = (byte) 0x8a;

    byte DEVICE_MULTI_RESPONSE_ALPHA = (byte) 0x89;
    
    /** The value that indicates this is the start message for a multiple message response. */
    byte START_MULTI_RESPONSE_1 = 0x00;

    byte START_MULTI_RESPONSE_2 = 0x01;

    byte DEVICE_MULTI_RESPONSE_XR = 0x6d;

    byte DEVICE_NUMERIC_RESPONSE = 0x78;

    /** The character used in responses to designate a space. */
    byte SPACE = 0x20;

    byte ESSAY = (byte) 0x86;

    /** The value that indicates this is the first message for a multiple message response. */
    byte MULTIPLE_MESSAGES_START_MESSAGE = 0x00;
    
    /** The value that indicates this is the final message for a multiple message response. */
    byte MULTIPLE_MESSAGES_FINAL_MESSAGE = (byte) 0xff;
    
    byte COMMAND_SHORT_ANSWER = (byte) 0x94;

    byte COMMAND_PARTICIPANT_ID = (byte) 0x84;

    byte COMMAND_PRESENTATION_LOGINS = 0x60;

    byte COMMAND_REQUEST_CUSTOM_ID = 0x61;
    
    /**
     * Equals SELF_PACED_FINAL_SEND and GET_VERSION (0x76), and COMMAND_SELF_PACED_QUESTIONS equals
     * SELF_PACED_RESPONSE (0x82); direction and context tell them apart.
     */
    byte COMMAND_SELF_PACED_LOGINS = 0x76;

    byte COMMAND_SELF_PACED_QUESTIONS = (byte) 0x82;

    byte SELF_PACED_MESSAGE = (byte) 0x81;

    byte SELF_PACED_QUESTION_BLOCK = (byte) 0x87;

    byte SELF_PACED_RESPONSE = (byte) 0x82;
    
    byte SELF_PACED_FINAL_SEND = 0x76;

    byte SELF_PACED_LOGIN_INITIATED = (byte) 0xf1;
    
    byte SELF_PACED_VERIFY_USER_ID = (byte) 0xf3;

    byte SELF_PACED_INITIAL_MESSAGE = (byte) 0xf7;

    byte SELF_PACED_VERIFY_VERSION = (byte) 0xf2;

    byte SELF_PACED_QUESTION_COUNT = (byte) 0xf4;

    byte SELF_PACED_QUESTION_LIST_DESCRIPTION = (byte) 0xf5;

    byte SELF_PACED_WAITING_TO_START = (byte) 0xe1;

    byte SELF_PACED_LOGIN_CANCELLED = (byte) 0xe2;

    byte SELF_PACED_STARTING_QUESTIONS = (byte) 0xe3;

    byte SELF_PACED_FINAL_MESSAGE = (byte) 0xf6;

    /** The index of protocol packet */
    byte PROTOCOL_PACKET = 0x04;

    /**
     * These indexes serve receivers whose command is two bytes, at 2 and 3, with COMMAND_1 as the
     * first byte.
     */
    byte INDEX_COMMAND_1 = 0x02;

    byte INDEX_COMMAND_2 = 0x03;

    byte INDEX_START_GET_RECEIVER_ID = 0x04;

    byte INDEX_END_GET_RECEIVER_ID = 0x08;

    /**
     * The seed takes bytes 8 to 11, right after the receiver ID at 4 to 7.
     */
    byte INDEX_START_SEED = 0x08;

    byte INDEX_END_SEED = 0x0c;

    byte INDEX_ACK = 0x04;

    byte INDEX_VERSION_MAJOR = 0x04;

    byte INDEX_VERSION_MINOR = 0x05;

    byte INDEX_VERSION_PATCH = 0x06;

    byte INDEX_MULTI_MESSAGE = 0x0c;

    byte INDEX_VALID_RESPONSES = 0x07;

    byte INDEX_CHANNEL_IN_USE_CHANNEL = 0x04;

    byte COMMAND_1 = 0x00;

    byte GET_DEVICE_ID_2 = 0x02;

    byte GET_VERSION_2 = 0x04;

    byte LOCK_2 = 0x06;

    byte UNLOCK_2 = 0x07;

    byte GET_LICENSE_FORMAT = 0x09;

    byte GET_CHANNEL_IN_USE = 0x12;

}
