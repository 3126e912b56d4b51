/*
 * Holds two kinds of configuration keys next to the mif_config_keys table and its _key column. The
 * string constants are literal key names for a crypto salt and for per-area revision ids and last
 * hashes, so they can be compared as plain text. The int constants are Android string resource ids
 * for preference keys. Each one must be resolved to its text through Resources or a Context before
 * it can be used as a preference key.
 */
package com.zenlelio.slprovider.Contract;

import com.zenlelio.slprovider.R;

public interface I_MfrConfigKeysTable extends I_DbTable {

	public static final String TABLE_NAME = "mif_config_keys";
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_KEY = "_key";
	
	
	/**
	 * Four configuration areas (trnsp, master, sloxx and mad) each get a revision-id key and a
	 * last-hash key.
	 */
	public static final String SLOXX_CNF_CRYPTO_KEY_SALT = "sloxx_cnf_crypto_key_salt";
	public static final String TRNSP_CNF_REV_ID = "trnsp_cng_rev_id";
	public static final String MASTER_CNF_REV_ID = "master_cnf_rev_id";
	public static final String SLOXX_CNF_REV_ID = "sloxx_cnf_rev_id";
	public static final String MAD_CNF_REV_ID = "mad_cnf_rev_id";
	public static final String TRNSP_CNF_LAST_HASH = "trnsp_cnf_last_hash";
	public static final String MASTER_CNF_LAST_HASH = "master_cnf_last_hash";
	public static final String SLOXX_CNF_LAST_HASH = "sloxx_cnf_last_hash";
	public static final String MAD_CNF_LAST_HASH = "mad_cnf_last_hash";
	
	
	
	/**
	 * R.string fields are resource ids generated by the Android build, so their values can differ
	 * between builds. Only the strings they resolve to stay fixed, so store those rather than the
	 * ids.
	 */
	public static final int STANDART_MASTER_KEY = R.string.pref_mifare_zenlelio_standart_masterkey;
	public static final int CUSTOM_MASTER_KEY_ENABLE = R.string.pref_mifare_custom_masterkey_enable_key;
	public static final int CUSTOM_MASTER_KEY = R.string.pref_mifare_custom_masterkey_key;
	public static final int CUSTOM_APP_NUMBER_ENABLE = R.string.pref_mifare_custom_applications_number_enable_key;
	public static final int CUSTOM_APP_NUMBER = R.string.pref_mifare_custom_applications_number_key;                                                 
	public static final int DYNAMUC_APP_NUMBER_ENABLE = R.string.pref_mifare_dynamic_applications_number_enable_key;
	public static final int MAD_ENABLE = R.string.pref_mifare_mad_enable_key;
	public static final int MAD_VORENAME = R.string.pref_mifare_mad_vorename_key;
	public static final int MAD_NAME = R.string.pref_mifare_mad_name_key;
	public static final int MAD_GENDER = R.string.pref_mifare_mad_gender_key;
	public static final int MAD_OTHERS = R.string.pref_mifare_mad_miscellaneous_key;
}
