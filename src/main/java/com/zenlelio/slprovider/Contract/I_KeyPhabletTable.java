/*
 * Names the key_phablet table, its columns and three length limits.
 */
package com.zenlelio.slprovider.Contract;

public interface  I_KeyPhabletTable extends I_DbTable {
    String TABLE_NAME = "key_phablet";

    String COLUMN_ID = "_id";
    String COLUMN_USER_ID = "user_id";
    /**
     * Stored as medium_id, as in the other key tables.
     */
    String COLUMN_RANDOM_ID = "medium_id";
    String COLUMN_PHONE_NR = "phone_nr";
    String COLUMN_ENCRYPTION_PSWD = "encryption_pswd";
    String COLUMN_E_MAIL = "e_mail";
    String COLUMN_STP_PUBLIC_KEY = "stp_public_key";
    /**
     * Several constant names differ from their column strings; for example, this one is stored as
     * mandant_ar_sended_on. Always use the constant, not the spelled-out name.
     */
    String COLUMN_MANDANT_PERMISSION_SENDED_ON = "mandant_ar_sended_on";
    String COLUMN_MANDANT_PERMISSION_RESPONSE_RECIVED_ON = "mandant_ar_response_recived_on";
    String COLUMN_AR_SENDED_ON = "ar_sended_on";
    String COLUMN_MANDANT_PERMISSION_DELIVERED_ON = "mandant_ar_delivered_on";
    String COLUMN_CERT_DATA = "cert_data";
    String COLUMN_CERT_SIGNATUR = "cert_signatur";
    String COLUMN_INSTALLATION_ID = "installation_id";
    /**
     * Stored under the column name wait_on_android_id.
     */
    String COLUMN_WAIT_ON_INSTALLATION_ID = "wait_on_android_id";
    String COLUMN_NEED_UPDATE = "need_update";

    /**
     * Length limits: 32 for the encryption password, 128 for the e-mail address and 32 for the
     * phone number.
     */
    int MAX_ENCRYPTION_PSWD_LENGTH = 32;
    int MAX_E_MAIL_LENGHT = 128;
    int MAX_PHONE_NR_LENGHT = 32;
}
