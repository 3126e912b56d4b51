/*
 * Declares the contract for an SMS message object: string constants for the message layout, a
 * version number, a set of integer status codes, and accessors for the message fields. It also
 * declares methods that take a body string, build text for a command and check a body.
 */
package com.zenlelio.app.a1;

import java.security.NoSuchAlgorithmException;

public interface I_Sms {

    /**
     * Interface fields are implicitly static and final; HEAD, SEPARATOR and the two command
     * strings are constants shared by every implementation.
     */
    public static final String HEAD = "SLXX";
    public static final String SEPARATOR = ";";
    public static final String COMMAND_REQUEST = "1";
    public static final String COMMAND_RESPONSE = "2";
    public static final int VERSION = 3;

    /**
     * The status codes are all multiples of ten except SMS_FALSE_HASH at 35, and all are distinct.
     * They are not declared in numeric order, as SMS_FALSE_HEAD at 50 shows, and SMS_IS_VALID is
     * the only one whose name reports success.
     */
    public static final int SMS_IS_VALID = 10;
    public static final int SMS_IS_NULL = 20;
    public static final int SMS_IS_EMPTY = 30;
    public static final int SMS_FALSE_HASH = 35;
    public static final int SMS_FALSE_AMOUNT_OF_PARTS = 40;
    public static final int SMS_SIZE_NOT_READABLE = 60;
    public static final int SMS_BODY_IS_NULL = 70;
    public static final int SMS_BODY_IS_EMPTY = 80;
    public static final int SMS_WRONG_SIZE = 90;
    public static final int SMS_BODY_SYNTAX_ERROR = 100;
    public static final int SMS_BODY_PARSE_ERROR = 110;
    public static final int SMS_BODY_ERROR = 120;
    public static final int SMS_BODY_WRONG_AMOUNT_OF_ELEMENTS = 130;
    public static final int SMS_VERSION_NOT_READABLE = 140;
    public static final int SMS_VERSION_TO_HIGH = 150;
    public static final int SMS_VERSION_TO_LOW = 160;
    public static final int SMS_BODY_UNKNOWN_COMMAND = 170;
    public static final int SMS_FALSE_HEAD = 50;
    public static final int SMS_MANDANT_UID_IS_NULL = 180;
    public static final int SMS_MANDANT_UID_IS_EMPTY = 190;
    public static final int SMS_MANDANT_UID_IS_ZERO = 200;
    public static final int SMS_MANDANT_UID_WRONG_FORMAT = 210;
    public static final int SMS_MANDANT_NAME_IS_NULL = 220;
    public static final int SMS_MANDANT_NAME_IS_EMPTY = 230;
    public static final int SMS_MANDANT_NAME_WRONG_FORMAT = 240;
    public static final int SMS_PASSWORD_IS_NULL = 250;
    public static final int SMS_PASSWORD_IS_EMPTY = 260;
    public static final int SMS_PASSWORD_WRONG_FORMAT = 270;
    public static final int SMS_INSTALLATION_ID_IS_NULL = 310;
    public static final int SMS_INSTALLATION_ID_IS_EMPTY = 320;
    public static final int SMS_INSTALLATION_ID_WRONG_FORMAT = 330;
    public static final int SMS_STP_PUB_KEY_ID_IS_NULL = 340;
    public static final int SMS_STP_PUB_KEY_IS_EMPTY = 350;
    public static final int SMS_STP_PUB_KEY_WRONG_FORMAT = 360;
    public static final int SMS_RANDOM_ID_IS_NULL = 370;
    public static final int SMS_RANDOM_ID_IS_EMPTY = 380;
    public static final int SMS_RANDOM_ID_IS_ZERO = 390;
    public static final int SMS_RANDOM_ID_WRONG_FORMAT = 400;

    public void set(String bodyStr);
    public String get();
    public int get_version();
    public String getMandant_uid();
    public String getMandant_name();
    public String getCommand();
    public String getInstallation_id();
    public String get_stp_public_key();
    public int get_random_id();
    public String getPasswd();

    void setMandant_name(String mandant_name);

    public void setMandant_uid(String mandant_uid);

    public void setPasswd(String passWd);

    public void setInstallation_id(String installation_id);

    public void set_stp_public_key(String stp_public_key);

    public void set_random_id(int random_id);

    /**
     * The throws clause lets implementations report bad input as IllegalArgumentException and a
     * missing java.security algorithm as NoSuchAlgorithmException; the latter is checked, so
     * callers must catch or declare it.
     */
    String create(String command) throws IllegalArgumentException, NoSuchAlgorithmException;

    /**
     * Returns an int, the same type as the SMS_* status codes above.
     */
    public int isValid(String sms_body);

}
