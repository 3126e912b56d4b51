/*
 * Derives revision numbers for four Mifare configuration blocks of one mfrID and combines them
 * into one int. The blocks are the application master keys, the application numbers with their
 * crypto salt, the optional MAD content, and the transponder layout. Each getter reads settings
 * from an MfrConfigDataStore, builds the matching SAP body and takes its Adler-32 checksum. If
 * that checksum differs from the hex checksum saved by the last call, the getter increments the
 * stored revision and saves the checksum of the body carrying the new revision. Revisions and
 * checksums persist in the data store, so every getter has side effects. The transponder getter
 * reads the MAD checksum that the MAD getter writes, so get_hash calls the MAD getter first.
 */
package com.zenlelio.app.a1.utils.AccessRightsTransfer;

import android.content.Context;

import com.zenlelio.app.a1.MfrConfigDataStore;
import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.service.sap.MifMadCnf;
import com.zenlelio.app.a1.service.sap.MifMadContent;
import com.zenlelio.app.a1.service.sap.MifMasterCnf;
import com.zenlelio.app.a1.service.sap.MifZenlelioCnf;
import com.zenlelio.app.a1.service.sap.MifTransponderCnf;
import com.zenlelio.app.a1.service.sap.MifTransponderCnfOption;
import com.zenlelio.app.a1.service.sap.SapMifCryptoType;
import com.zenlelio.app.a1.service.sap.body.SapMfrApplicationMadCnfBody;
import com.zenlelio.app.a1.service.sap.body.SapMfrApplicationMasterCnfBody;
import com.zenlelio.app.a1.service.sap.body.SapMfrZenlelioMasterCnfBody;
import com.zenlelio.app.a1.service.sap.body.SapMfrTransponderCnfBody;
import com.zenlelio.app.a1.service.sap.body.interfaces.I_SapMfrApplicationMadCnfBody;
import com.zenlelio.app.a1.service.sap.body.interfaces.I_SapMfrApplicationMasterCnfBody;
import com.zenlelio.app.a1.service.sap.body.interfaces.I_SapMfrZenlelioMasterCnfBody;
import com.zenlelio.app.a1.service.sap.body.interfaces.I_SapMfrTransponderCnfBody;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.I_MfrConfigKeysTable;

import java.util.ArrayList;
import java.util.Objects;
import java.util.StringTokenizer;

/**
 * Holds only static methods and no instance state; all state lives in the data store opened for
 * each mfrID.
 */
public class MifareConfigState {
    public static final String TAG = "MifareConfigState";

    /**
     * Returns the revision of the Mifare application master configuration, increasing it
     * when the configuration checksum differs from the stored one.
     *
     * @return - the current revision OR
     * 0                                            - if mfrID is not positive
     */
    public static long get_mifare_app_master_config_revision(long mfrID, Context context) throws IllegalStateException {
        // Stays 0 when mfrID is not positive: the data store is never opened and nothing is
        // written.
        long data_revision_id = 0;
        if (mfrID > 0) {
            MfrConfigDataStore dataStore = new MfrConfigDataStore(context, mfrID);
            String mifare_custom_masterkey_enable = dataStore.getString(context.getString(I_MfrConfigKeysTable.CUSTOM_MASTER_KEY_ENABLE), "0");
            // The stored revision and last checksum both default to "1" when absent, so a first
            // call starts from revision 1 and checksum 1. The checksum is saved with
            // Long.toHexString and so is parsed here with radix 16.
            data_revision_id = Long.parseLong(Objects.requireNonNull(dataStore.getString("master_cnf_rev_id", "1")));
            long last_app_cnf_hash = Long.parseLong(Objects.requireNonNull(dataStore.getString("master_cnf_last_hash", "1")), 16);

            ArrayList<MifMasterCnf> masterCnfs = new ArrayList<>();
            SapMifCryptoType cryptoType = new SapMifCryptoType(SapMifCryptoType.Type.AES_128);
            // Filled only when the custom flag is "1", and the same flag gates adding it to
            // masterCnfs, so the array reaches the body only after it is filled.
            byte[] custom_masterkey = new byte[16];
            if ("1".equals(mifare_custom_masterkey_enable)) {
                String strKey = dataStore.getString(context.getString(I_MfrConfigKeysTable.CUSTOM_MASTER_KEY),
                        context.getString(R.string.pref_mifare_custom_masterkey_default_value));
                // The key is stored as 16 space-separated hex tokens. Each token is parsed as a
                // short and narrowed to a byte, so "FF" gives 255 and then (byte) -1. A wrong
                // token count throws IllegalStateException, and a non-hex token throws
                // NumberFormatException from Short.parseShort.
                StringTokenizer stringTokenizer = new StringTokenizer(strKey, " ");
                if (stringTokenizer.countTokens() != 16) {
                    throw new IllegalStateException("ERROR: mifare_custom_master_key" + " have bad length = " +
                            stringTokenizer.countTokens() + " but must be 16 !!!");
                }
                for (int i = 0; i < 16; i++) {
                    custom_masterkey[i] = (byte) Short.parseShort(stringTokenizer.nextToken(), 16);
                }
            }
            // The standard key is parsed and checked for 16 tokens on every call, whatever the
            // custom flag says.
            String key_standart = dataStore.getString(context.getString(I_MfrConfigKeysTable.STANDART_MASTER_KEY),
                    context.getString(R.string.pref_mifare_zenlelio_standart_masterkey_enable_summary));
            StringTokenizer stringTokenizer = new StringTokenizer(key_standart, " ");
            if (stringTokenizer.countTokens() != 16) {
                throw new IllegalStateException("ERROR: mifare_standart_master_key" + " have bad length = "
                        + stringTokenizer.countTokens() + " but must be 16 !!!");
            }
            byte[] standart_masterkey = new byte[16];
            for (int i = 0; i < 16; i++) {
                standart_masterkey[i] = (byte) Short.parseShort(stringTokenizer.nextToken(), 16);
            }

            // The custom key goes first and the standard key second, giving one or two entries.
            // The transponder getter reports the same count as its master key number.
            if ("1".equals(mifare_custom_masterkey_enable)) {
                masterCnfs.add(new MifMasterCnf(cryptoType, custom_masterkey));
            }
            masterCnfs.add(new MifMasterCnf(cryptoType, standart_masterkey));

            I_SapMfrApplicationMasterCnfBody applicationMasterCnfBody = new SapMfrApplicationMasterCnfBody(data_revision_id, masterCnfs);
            // This checksum comes from the body built with the stored revision and is compared
            // with the stored checksum to detect a changed configuration.
            long rev_id_hash = applicationMasterCnfBody.get_adler32_checksum();

            Log.d(TAG, "get_mifare_app_master_config_revision() last_hash = " +
                    last_app_cnf_hash + " current_hash = " + rev_id_hash);
            // Example: on a first call the stored values are revision 1 and checksum 1. If the
            // body's checksum differs, the revision becomes 2 and the checksum of the body now
            // carrying revision 2 is saved. A later call with unchanged settings rebuilds the body
            // with revision 2 and computes the checksum saved before, so the revision stays at 2
            // rather than growing on every call.
            if (rev_id_hash != last_app_cnf_hash) {
                data_revision_id++;
                dataStore.putString("master_cnf_rev_id", String.valueOf(data_revision_id));
                // The revision is set on the body before the checksum is recomputed, so the saved
                // value is the one the next call computes from the saved revision.
                applicationMasterCnfBody.setData_revision_id(data_revision_id);
                last_app_cnf_hash = applicationMasterCnfBody.get_adler32_checksum();
                dataStore.putString("master_cnf_last_hash", Long.toHexString(last_app_cnf_hash));
            }
        }
        return data_revision_id;
    }

    /**
     * Uses the same revision scheme as the master config, under the sloxx_cnf_* keys. It covers
     * one or two MifZenlelioCnf entries that share a 16-byte salt and differ in their 3-byte
     * application number.
     */
    public static long get_mifare_app_sloxx_config_revision(long mfrID, Context context) throws IllegalStateException {
        long data_revision_id = 0;
        if (mfrID > 0) {
            MfrConfigDataStore dataStore = new MfrConfigDataStore(context, mfrID);
            String mifare_custom_app_number_enable = dataStore.getString(context.getString(I_MfrConfigKeysTable.CUSTOM_APP_NUMBER_ENABLE), "0");
            data_revision_id = Long.parseLong(Objects.requireNonNull(dataStore.getString("sloxx_cnf_rev_id", "1")));
            long last_app_cnf_hash = Long.parseLong(Objects.requireNonNull(dataStore.getString("sloxx_cnf_last_hash", "1")), 16);

            ArrayList<MifZenlelioCnf> zenlelioCnfs = new ArrayList<>(1);
            SapMifCryptoType cryptoType = new SapMifCryptoType(SapMifCryptoType.Type.AES_128);
            byte[] custom_app_number = new byte[3];
            if ("1".equals(mifare_custom_app_number_enable)) {
                String strKey = dataStore.getString(context.getString(I_MfrConfigKeysTable.CUSTOM_APP_NUMBER),
                        context.getString(R.string.pref_mifare_custom_applications_number_default_value));
                StringTokenizer stringTokenizer = new StringTokenizer(strKey, " ");
                if (stringTokenizer.countTokens() != 3) {
                    throw new IllegalStateException("ERROR: mifare_custom_app_number" + " have bad length = " +
                            stringTokenizer.countTokens() + " but must be 3 !!!");
                }
                for (int i = 0; i < 3; i++) {
                    custom_app_number[i] = (byte) Short.parseShort(stringTokenizer.nextToken(), 16);
                }
            }
            // The standard application number comes only from the app resources, not from the data
            // store, so a stored setting cannot change it.
            String key_standart = context.getString(R.string.pref_mifare_zenlelio_standart_applications_number_default_value);
            StringTokenizer stringTokenizer = new StringTokenizer(key_standart, " ");
            if (stringTokenizer.countTokens() != 3) {
                throw new IllegalStateException("ERROR: mifare_standart_app_number" + " have bad length = "
                        + stringTokenizer.countTokens() + " but must be 3 !!!");
            }
            byte[] standart_app_number = new byte[3];
            for (int i = 0; i < 3; i++) {
                standart_app_number[i] = (byte) Short.parseShort(stringTokenizer.nextToken(), 16);
            }
            // The salt falls back to an empty string, which yields zero tokens and throws
            // IllegalStateException. A 16-token salt must therefore already be stored for this
            // mfrID before this getter or get_hash can succeed.
            String crypto_key_salt = dataStore.getString("sloxx_cnf_crypto_key_salt", "");
            stringTokenizer = new StringTokenizer(crypto_key_salt, " ");
            if (stringTokenizer.countTokens() != 16) {
                throw new IllegalStateException("ERROR: mifare_crypto_key_salt" + " have bad length = "
                        + stringTokenizer.countTokens() + " but must be 16 !!!");
            }
            byte[] mifare_crypto_key_salt = new byte[16];
            for (int i = 0; i < 16; i++) {
                mifare_crypto_key_salt[i] = (byte) Short.parseShort(stringTokenizer.nextToken(), 16);
            }


            // The custom entry goes first and the standard entry second, both with the same salt.
            // This gives one or two entries, matching app_id_nr in the transponder getter.
            if ("1".equals(mifare_custom_app_number_enable)) {
                zenlelioCnfs.add(new MifZenlelioCnf(cryptoType, mifare_crypto_key_salt, custom_app_number));
            }
            zenlelioCnfs.add(new MifZenlelioCnf(cryptoType, mifare_crypto_key_salt, standart_app_number));

            I_SapMfrZenlelioMasterCnfBody zenlelioMasterCnfBody = new SapMfrZenlelioMasterCnfBody(data_revision_id, zenlelioCnfs);
            long rev_id_hash = zenlelioMasterCnfBody.get_adler32_checksum();

            Log.d(TAG, "get_mifare_app_sloxx_config_revision() last_hash = " +
                    last_app_cnf_hash + " current_hash = " + rev_id_hash);
            // Uses the same change check and persistence as the master config, under
            // sloxx_cnf_rev_id and sloxx_cnf_last_hash.
            if (rev_id_hash != last_app_cnf_hash) {
                data_revision_id++;
                dataStore.putString("sloxx_cnf_rev_id", String.valueOf(data_revision_id));
                zenlelioMasterCnfBody.setData_revision_id(data_revision_id);
                last_app_cnf_hash = zenlelioMasterCnfBody.get_adler32_checksum();
                dataStore.putString("sloxx_cnf_last_hash", Long.toHexString(last_app_cnf_hash));
            }
        }
        return data_revision_id;
    }

    /**
     * Tracks the revision of the optional MAD content. A stored checksum of 1 marks "no MAD
     * content": it is both the default and the value written when MAD is disabled or its content
     * is empty.
     */
    public static long get_mifare_app_mad_config_revision(long mfrID, Context context) throws IllegalStateException {
        long data_revision_id = 0;
        if (mfrID > 0) {
            MfrConfigDataStore dataStore = new MfrConfigDataStore(context, mfrID);
            String mifare_custom_mad_enable = dataStore.getString(context.getString(I_MfrConfigKeysTable.MAD_ENABLE), "0");
            data_revision_id = Long.parseLong(Objects.requireNonNull(dataStore.getString("mad_cnf_rev_id", "1")));
            long last_app_cnf_hash = Long.parseLong(Objects.requireNonNull(dataStore.getString("mad_cnf_last_hash", "1")), 16);

            if ("1".equals(mifare_custom_mad_enable)) {
                // Each field defaults to null when not stored, and MifMadContent.is_empty decides
                // from them whether there is content to send.
                String mad_name = dataStore.getString(
                        context.getString(I_MfrConfigKeysTable.MAD_NAME), null);
                String mad_vorename = dataStore.getString(
                        context.getString(I_MfrConfigKeysTable.MAD_VORENAME), null);
                String mad_gender = dataStore.getString(
                        context.getString(I_MfrConfigKeysTable.MAD_GENDER), null);
                String mad_others = dataStore.getString(
                        context.getString(I_MfrConfigKeysTable.MAD_OTHERS), null);
                MifMadContent content = new MifMadContent(mad_name, mad_vorename, mad_gender, mad_others);
                // Empty content counts as a change only once. If the previous state had content
                // (checksum not 1), the revision increments and the marker 1 is saved; later calls
                // with empty content then leave the revision as it is.
                if(content.is_empty()) {
                    if(last_app_cnf_hash != 1) {
                        data_revision_id ++;
                        dataStore.putString("mad_cnf_rev_id", String.valueOf(data_revision_id));
                        last_app_cnf_hash = 1;
                        dataStore.putString("mad_cnf_last_hash", Long.toHexString(last_app_cnf_hash));
                    }
                } else {
                    ArrayList<MifMadCnf> mad_cnfs = new ArrayList<>(1);
                    // The content is sent with crypto type PLAIN, a null second argument and the
                    // serialized fields as data.
                    mad_cnfs.add(new MifMadCnf(new SapMifCryptoType(SapMifCryptoType.Type.PLAIN),
                            null,
                            content.serialize()));
                    I_SapMfrApplicationMadCnfBody mad_body = new SapMfrApplicationMadCnfBody(
                            data_revision_id, mad_cnfs);
                    long rev_id_hash = mad_body.get_adler32_checksum();

                    Log.d(TAG, "get_mifare_app_mad_config_revision() last_hash = " +
                            last_app_cnf_hash + " current_hash = " + rev_id_hash);
                    if(last_app_cnf_hash != rev_id_hash) {
                        data_revision_id++;
                        dataStore.putString("mad_cnf_rev_id", String.valueOf(data_revision_id));
                        mad_body.setData_revision_id(data_revision_id);
                        last_app_cnf_hash = mad_body.get_adler32_checksum();
                        dataStore.putString("mad_cnf_last_hash", Long.toHexString(last_app_cnf_hash));
                    }
                }
            } else {
                // Disabled MAD is handled like empty content: one increment on the switch from
                // content to none, then no further changes.
                Log.d(TAG, "get_mifare_app_mad_config_revision() last_hash = " +
                        last_app_cnf_hash);
                if(last_app_cnf_hash != 1) {
                    data_revision_id ++;
                    dataStore.putString("mad_cnf_rev_id", String.valueOf(data_revision_id));
                    last_app_cnf_hash = 1;
                    dataStore.putString("mad_cnf_last_hash", Long.toHexString(last_app_cnf_hash));
                }
            }
        }
        return data_revision_id;
    }

    /**
     * Describes the transponder layout as one MifTransponderCnf whose counts follow the other
     * three configs. Its revision is stored under trnsp_cng_rev_id and its checksum under
     * trnsp_cnf_last_hash, and renaming either key would lose the saved value.
     */
    public static long get_mifare_transponder_config_revision(long mfrID, Context context) throws IllegalStateException {
        long data_revision_id = 0;
        if (mfrID > 0) {
            MfrConfigDataStore dataStore = new MfrConfigDataStore(context, mfrID);
            data_revision_id = Long.parseLong(Objects.requireNonNull(dataStore.getString("trnsp_cng_rev_id", "1")));
            long last_app_cnf_hash = Long.parseLong(Objects.requireNonNull(dataStore.getString("trnsp_cnf_last_hash", "1")), 16);

            String mifare_custom_masterkey_enable = dataStore.getString(context.getString(I_MfrConfigKeysTable.CUSTOM_MASTER_KEY_ENABLE), "0");
            String mifare_custom_app_number_enable = dataStore.getString(context.getString(I_MfrConfigKeysTable.CUSTOM_APP_NUMBER_ENABLE), "0");

            String mifare_custom_mad_enable = dataStore.getString(context.getString(I_MfrConfigKeysTable.MAD_ENABLE), "0");
            // Reads the MAD checksum as the raw hex string. Long.toHexString(1) is "1", so
            // comparing with "1" detects the no-content marker written by the MAD getter. The MAD
            // getter must run first for this value to be current, as it does in get_hash.
            String last_mad_cnf_hash = dataStore.getString("mad_cnf_last_hash", "1");

            // Is 2 when the custom master key is enabled and 1 otherwise, equal to the number of
            // MifMasterCnf entries built by the master getter. app_id_nr counts the MifZenlelioCnf
            // entries the same way.
            byte master_key_nr = "1".equals(mifare_custom_masterkey_enable) ? (byte) 2 : (byte) 1;
            byte app_id_nr = "1".equals(mifare_custom_app_number_enable) ? (byte) 2 : (byte) 1;

            // Is 1 only when MAD is enabled and content was present at the last MAD check
            // (checksum not the marker). Disabled or empty MAD gives 0.
            byte mad_app_nr = ("1".equals(mifare_custom_mad_enable) && !"1".equals(last_mad_cnf_hash)) ? (byte) 1 : (byte) 0;  // reserve place for some MAD_APP_ID; 0 mean no MAD application

            ArrayList<MifTransponderCnf> arrayList = new ArrayList<>(1);
            MifTransponderCnfOption option = new MifTransponderCnfOption(true, true,
                    true, true);
            // The four options and the other three counts are fixed, so only the two custom flags
            // and the MAD state can change the values passed to this body.
            MifTransponderCnf transponderCnf = new MifTransponderCnf(option, (byte) 1,
                    master_key_nr, (byte) 1, (byte) 1, app_id_nr, mad_app_nr);
            arrayList.add(transponderCnf);

            I_SapMfrTransponderCnfBody transponderConfigurationBody =
                    new SapMfrTransponderCnfBody(data_revision_id, arrayList);

            long rev_id_hash = transponderConfigurationBody.get_adler32_checksum();

            Log.d(TAG, "get_mifare_transponder_config_revision() last_hash = " +
                    last_app_cnf_hash + " current_hash = " + rev_id_hash);
            // Uses the same change check as the other getters. Flipping a custom flag or the MAD
            // state changes the counts passed to the body, and with them the inputs to its
            // checksum.
            if (rev_id_hash != last_app_cnf_hash) {
                data_revision_id++;
                dataStore.putString("trnsp_cng_rev_id", String.valueOf(data_revision_id));
                transponderConfigurationBody.setData_revision_id(data_revision_id);
                last_app_cnf_hash = transponderConfigurationBody.get_adler32_checksum();
                dataStore.putString("trnsp_cnf_last_hash", Long.toHexString(last_app_cnf_hash));
            }
        }
        return data_revision_id;
    }

    public static int get_hash(long mfrID, Context context) throws IllegalStateException {
        // Every call runs all four getters, which may increment and persist revisions. If a later
        // getter throws, such as the sloxx getter with no stored salt, the earlier getters may
        // already have saved new revisions.
        long app_master_config_revision = get_mifare_app_master_config_revision(mfrID, context);
        long app_sloxx_config_revision = get_mifare_app_sloxx_config_revision(mfrID, context);
        long app_mad_config_revision = get_mifare_app_mad_config_revision(mfrID, context);
        long transponder_config_revision = get_mifare_transponder_config_revision(mfrID, context);
        // Objects.hash folds the Long hash codes with factor 31 from a seed of 1. With all
        // revisions 1 it gives ((((1*31+1)*31+1)*31+1)*31+1) = 954305. For a non-positive mfrID
        // all revisions are 0 and the result is 31^4 = 923521.
        int hash = Objects.hash(app_master_config_revision,
                app_sloxx_config_revision,
                app_mad_config_revision,
                transponder_config_revision);
        Log.d(TAG, "get_hash() app_master_config_revision = " + app_master_config_revision +
                " app_sloxx_config_revision = " + app_sloxx_config_revision +
                " app_mad_config_revision = " + app_mad_config_revision +
                " transponder_config_revision = " + transponder_config_revision +
                " hash = " + hash);
        return hash;
    }
}
