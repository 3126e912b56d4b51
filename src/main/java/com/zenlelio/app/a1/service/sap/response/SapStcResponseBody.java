/*
 * Holds the status code of a status response, writes it into the frame only when it is non-zero,
 * and turns codes into display text. toLocalisedString looks a code up in the app's string
 * resources and appends the number, while statuscode_is_known tests whether a code is on the
 * recognised list. The two switches are kept separately, so a newly supported code has to be added
 * to each.
 */
package com.zenlelio.app.a1.service.sap.response;

import android.content.Context;

import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapStcResponseBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapStcResponseBody extends SapBody implements I_SapStcResponseBody
{
	/**
	 * Zero means no code on the wire: SapStcResponse stores 0 for a one-byte frame, and serialize
	 * then writes nothing.
	 */
	private int statuscode;

	/**
	 * Package-private, so only code in this package, such as SapStcResponse, can create one.
	 */
	SapStcResponseBody(int statuscode)
	{
		this.statuscode = statuscode;
	}

	@Override
	public void serialize(ArrayList<Byte> frame)
	{
		// Non-zero codes append four bytes through ByteUtils.intToBytes, giving the 5-byte frame
		// that SapStcResponse reads back with ByteUtils.toInt. Zero appends nothing, which leaves
		// the 1-byte form.
		if (this.statuscode != 0) {
			ByteUtils.intToBytes(this.statuscode, frame);
		}
	}

	/**
	 * Returns the resource text for a known code followed by the code in parentheses, or just the
	 * number for anything else. The context is used only on the known-code branches, so an unknown
	 * code never touches it.
	 */
	public static String toLocalisedString(int statuscode, Context context)
	{
		String str;
		// The switch matches exact values only, with no ranges, so each code needs its own case.
		switch (statuscode) {
			// Zero has its own text too, so a response parsed from a one-byte frame still yields a
			// label such as "<text> (0)".
			case 0: str = context.getString(R.string.status_eok_text); break;
			case -1: str = context.getString(R.string.status_eperm_text); break;
			case -2: str = context.getString(R.string.status_enoent_text); break;
			case -5: str = context.getString(R.string.status_eio_text); break;
			case -12: str = context.getString(R.string.status_enomem_text); break;
			case -16: str = context.getString(R.string.status_ebusy_text); break;
			case -22: str = context.getString(R.string.status_einval_text); break;
			case -48: str = context.getString(R.string.status_enotsup_text); break;
			case -62: str = context.getString(R.string.status_etimeout_text); break;
			case -90: str = context.getString(R.string.status_emsgsize_text); break;
			case -259: str = context.getString(R.string.status_eversion_text); break;
			case -263: str = context.getString(R.string.status_eauth_fail_text); break;
			case -264: str = context.getString(R.string.status_enoauth_text); break;
			// This code returns a fixed literal instead of a resource, so its text does not change
			// with the device locale.
			case -303: str = "Das Gerät unterstützt nicht die angeforderte Funktion."; break;
			case -1184: str = context.getString(R.string.status_emcl_unknown_text); break;
			case -1185: str = context.getString(R.string.status_emid_unknown_text); break;
			case -1186: str = context.getString(R.string.status_ehost_text); break;
			case -1187: str = context.getString(R.string.status_ereqs_na_text); break;
			case -1188: str = context.getString(R.string.status_ereqg_na_text); break;
			case -1194: str = context.getString(R.string.status_eactprogress_text); break;
			case -1195: str = context.getString(R.string.status_eactdup_text); break;
			case -1214: str = context.getString(R.string.status_eclient_text); break;
			case -1215: str = context.getString(R.string.status_etreqs_na_text); break;
			case -1216: str = context.getString(R.string.status_etreqg_na_text); break;
			case -1284: str = context.getString(R.string.status_sap_stc_sapce_no_free_slot_text); break;
			case -1314: str = context.getString(R.string.status_ecmd_mcl_text); break;
			case -1315: str = context.getString(R.string.status_ecmd_mid_text); break;
			case -8192: str = context.getString(R.string.status_epayl_few_text); break;
			case -8193: str = context.getString(R.string.status_epayl_much_text); break;
			case -8194: str = context.getString(R.string.status_erfu_text); break;
			case -8195: str = context.getString(R.string.status_edata_up_to_date_text); break;
			case -8212: str = context.getString(R.string.status_ecfgg_support_text); break;
			case -8213: str = context.getString(R.string.status_ecfgi_support_text); break;
			case -8222: str = context.getString(R.string.status_elicense_required_text); break;
			case -8223: str = context.getString(R.string.status_elicense_available_text); break;
			case -8224: str = context.getString(R.string.status_elicense_act_deny_text); break;
			case -8232: str = context.getString(R.string.status_eext_device_text); break;
			case -8233: str = context.getString(R.string.status_eno_connection_text); break;
			case -8242: str = context.getString(R.string.status_edev_state_nfactory_text); break;
			case -8243: str = context.getString(R.string.status_edev_state_ninit_text); break;
			case -8262: str = context.getString(R.string.status_edev_mode_nselective_text); break;
			case -8263: str = context.getString(R.string.status_edev_mode_denycom_text); break;
			case -8282: str = context.getString(R.string.status_erev_global_text); break;
			case -8292: str = context.getString(R.string.status_edeny_devusage_text); break;
			case -10544: str = context.getString(R.string.status_eaclacc_deny_undefined_text); break;
			case -10545: str = context.getString(R.string.status_eaclacc_deny_cfg_time_text); break;
			case -10546: str = context.getString(R.string.status_eaclacc_deny_cfg_date_text); break;
			case -10562: str = context.getString(R.string.status_eaclass_deny_im_not_found_text); break;
			case -10564: str = context.getString(R.string.status_eaclass_deny_handle_blocked_text); break;
			case -10817: str = context.getString(R.string.status_alm_stc_arm_timeout_text); break;
			case -10818: str = context.getString(R.string.status_alm_stc_disarm_timeout_text); break;
			case -10819: str = context.getString(R.string.status_alm_stc_arm_override_text); break;
			case -10820: str = context.getString(R.string.status_alm_stc_disarm_override_text); break;
			case -10821: str = context.getString(R.string.status_alm_stc_arm_ready_text); break;
			case -10844: str = context.getString(R.string.status_alm_stc_no_connection_text); break;
			case -10976: str = context.getString(R.string.status_rem_stc_remblock_active_text); break;
			case -10994: str = context.getString(R.string.status_rem_stc_remblock_no_connection_text); break;
			case -10995: str = context.getString(R.string.status_rem_ctc_remunlock_no_connection); break;
			// Unknown codes return early without the suffix: -7 gives "-7", not "-7 (-7)".
			default: return String.valueOf(statuscode);
		}
		// Every known code reaches this line; for example, -16 gives its resource text followed by
		// " (-16)".
		return str + " (" + statuscode + ")";
	}

	/**
	 * Package-private membership test over a fixed list of codes. The list includes every code
	 * that toLocalisedString maps, plus -10547 and -10552, which toLocalisedString prints as bare
	 * numbers.
	 */
	static boolean statuscode_is_known(int statuscode)
	{
		// Each listed code returns true at once, and the values are all distinct, so the order of
		// the cases does not matter.
		switch (statuscode) {
			case 0: return true;
			case -1: return true;
			case -2: return true;
			case -5: return true;
			case -12: return true;
			case -16: return true;
			case -22: return true;
			case -48: return true;
			case -62: return true;
			case -90: return true;
			case -259: return true;
			case -263: return true;
			case -264: return true;
			case -303: return true;
			case -1184: return true;
			case -1185: return true;
			case -1186: return true;
			case -1187: return true;
			case -1188: return true;
			case -1194: return true;
			case -1195: return true;
			case -1214: return true;
			case -1215: return true;
			case -1216: return true;
			case -1284: return true;
			case -1314: return true;
			case -1315: return true;
			case -8192: return true;
			case -8193: return true;
			case -8194: return true;
			case -8195: return true;
			case -8212: return true;
			case -8213: return true;
			case -8222: return true;
			case -8223: return true;
			case -8224: return true;
			case -8232: return true;
			case -8233: return true;
			case -8242: return true;
			case -8243: return true;
			case -8262: return true;
			case -8263: return true;
			case -8282: return true;
			case -8292: return true;
			case -10544: return true;
			case -10545: return true;
			case -10546: return true;
			case -10547: return true;
			case -10552: return true;
			case -10562: return true;
			case -10564: return true;
			case -10817: return true;
			case -10818: return true;
			case -10819: return true;
			case -10820: return true;
			case -10821: return true;
			case -10844: return true;
			case -10976: return true;
			case -10994: return true;
			case -10995: return true;
		}

		// Any code not listed, including every positive value, is reported as unknown.
		return false;
	}

	@Override
	public int getStatuscode()
	{
		return statuscode;
	}

	@Override
	public void setStatuscode(int statuscode)
	{
		// Only the stored value changes, and serialize reads it on each call, so switching from 0
		// to a non-zero code adds four bytes to later frames.
		this.statuscode = statuscode;
	}
}
