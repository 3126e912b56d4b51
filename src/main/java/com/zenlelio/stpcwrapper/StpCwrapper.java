/*
 * This code is a Java front end for a native library. Each public method logs its inputs, passes
 * them to a matching private native method, and logs the result, with private keys masked as
 * "<hidden>". One instance tracks one server peer. stpw_create_server stores the peer id, which
 * the receive, close, terminate and transfer-stat calls then pass down. The private
 * stpw_cb_event_* methods forward events to the registered listener only when their peer id
 * matches it. stpw_tx_to_iface raises a connection-finished flag that is_connection_finished reads
 * and can clear. The key, certificate and TLV generation methods never touch the peer id or the
 * flag.
 */
package com.zenlelio.stpcwrapper;

import java.util.Locale;

public class StpCwrapper {
    private static final String TAG = StpCwrapper.class.getSimpleName();

    static {
        // Runs once when the class is initialized, so the native methods below are linked before
        // any instance exists. An Exception thrown here is printed and not rethrown.
        try {
            Log.d(TAG, "LoadLibrary...");
            System.loadLibrary("stpcwrapper-lib");
            Log.d(TAG, "Library loaded.");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Peer id returned by stpw_create_server. It is -1 until a non-negative id arrives, and again
     * after free(). Every per-peer native call and each callback's match check reads this field.
     */
    private int peer_id = -1;
    /**
     * Set only by stpw_tx_to_iface, when the native transmit call returns
     * STP_ERROR_CONNECTION_FINISHED. Cleared only by is_connection_finished(true) or free().
     */
    private boolean connection_finished = false;

    /**
     * Initializes the native side with the configuration bytes and the disable-log flag set to
     * false. Any nonzero result aborts construction: for example, a result of 2 throws an
     * Exception with message "init_stpcwrapper returns 2". So every constructed instance saw a
     * zero result.
     */
    public StpCwrapper(byte[] stpw_config) throws Exception {
        boolean disable_logfile = false;
        int stpwr = init_stpcwrapper(disable_logfile, stpw_config);
        if (stpwr != 0) {
            throw new Exception("init_stpcwrapper returns " + stpwr);
        }
    }

    /**
     * Tears down in a fixed order. It closes the peer, falls back to terminate when close returns
     * a negative code, drops the listener, releases the native side, and finally resets the Java
     * fields so the instance has no peer and no finished connection.
     */
    public void free() {
        Log.d(TAG, "finalize()");
        // Close and terminate both read the current peer_id, so they must run before peer_id is
        // reset below. If no server was ever created, -1 is what they pass.
        int stpwr = this.stpw_connection_close();
        if (stpwr < 0) {
            this.stpw_connection_terminate();
        }
        // After this line, every callback method returns early with a warning, because each one
        // checks for a null listener first.
        this.listener = null;
        this.free_stpcwrapper();
        this.peer_id = -1;
        connection_finished = false;
    }

    /**
     * Passes random, random_len and the two key arrays to the native call; no field of this
     * instance is read or changed. The caller supplies the output arrays.
     */
    public void stpw_key_generate(byte[] random, int random_len, byte[] stp_private_key, byte[] stp_public_key) {
        // Key material (random seed, private key) is not written to the log.
        Log.d(TAG, String.format(Locale.getDefault(),
                "stpw_key_generate(), random = %s len = %d",
                "<hidden>", random_len));
        stpw_key_generate_c(random, random_len, stp_private_key, stp_public_key);
        Log.d(TAG, String.format("stpw_key_generate(), privateKey = %s", "<hidden>"));
        // Logged after the native call, so it shows stp_public_key's contents as they are once
        // that call returns.
        Log.d(TAG, String.format("stpw_key_generate(), publicKey = %s", ByteUtils.byteArrayToHexString(stp_public_key, " ", false)));
    }

    /**
     * Creates the server end from the random input and the key pair and returns the native result
     * unchanged. Only a non-negative result replaces this.peer_id. For example, 0 stores 0, while
     * -5 is returned but leaves the previous id (initially -1) in place.
     */
    public int stpw_create_server(byte[] random, int random_len, byte[] stp_private_key, byte[] stp_public_key) {
        Log.d(TAG, String.format(Locale.getDefault(),
                "stpw_create_server(), random = %s len = %d",
                "<hidden>", random_len));
        Log.d(TAG, String.format("stpw_create_server(), privateKey = %s", "<hidden>"));
        Log.d(TAG, String.format("stpw_create_server(), publicKey = %s", ByteUtils.byteArrayToHexString(stp_public_key, " ", false)));

        int stpw_peer_id = stpw_create_server_c(random, random_len, stp_private_key, stp_public_key);

        Log.d(TAG, "stpw_create_server(), return = " + stpw_peer_id);
        // The test is > -1 rather than >= 0; both accept exactly the non-negative results.
        if (stpw_peer_id > -1) {
            this.peer_id = stpw_peer_id;
        }

        return stpw_peer_id;
    }

    /**
     * Passes bytes received from the interface to the native layer for the current peer. consumed
     * and immediately_tx_to_iface are one-element in/out arrays: their [0] slots are logged before
     * the call and again after it. Both arrays need at least one element, or the log lines throw
     * ArrayIndexOutOfBoundsException.
     */
    public int stpw_rx_from_iface(byte[] buf, int buf_len, int[] consumed, boolean[] immediately_tx_to_iface) {
        // Built once before the call and reused in both log lines, so the second line shows buf as
        // it was passed in, not after the call.
        String buf_str = ByteUtils.byteArrayToHexString(buf, " ", false);
        Log.d(TAG, String.format(Locale.getDefault(),
                "stpw_rx_from_iface() peer_id = %d, len = %d, consmed = %d, immediatelyTxToIface = %s, data = %s",
                peer_id, buf_len, consumed[0], immediately_tx_to_iface[0], buf_str));
        int stpw_retval = stpw_rx_from_iface_c(peer_id, buf, buf_len, consumed, immediately_tx_to_iface);
        Log.d(TAG, String.format(Locale.getDefault(),
                "stpw_rx_from_iface() return = %d, peer_id = %d, len = %d, consmed = %d, immediatelyTxToIface = %s, data = %s",
                stpw_retval, peer_id, buf_len, consumed[0], immediately_tx_to_iface[0], buf_str));
        return stpw_retval;
    }

    /**
     * Hands application data for transfer xfer_id to the native layer for the current peer and
     * returns its code unchanged.
     */
    public int stpw_rx_from_app(int xfer_id, byte[] buf, int buf_len) {
        // Uses the five-argument hex formatter, unlike the other methods here. buf is formatted
        // again after the call, so the second log line shows its contents after the native call.
        String buf_str = ByteUtils.byteArrayToHexString(buf, " ", false, -1, true);
        Log.d(TAG, String.format(Locale.getDefault(),
                "stpw_rx_from_app() peer_id = %d, xfer_id = %d, len = %d, data = %s",
                peer_id, xfer_id, buf_len, buf_str));
        int stpw_retval = stpw_rx_from_app_c(peer_id, xfer_id, buf, buf_len);
        buf_str = ByteUtils.byteArrayToHexString(buf, " ", false, -1, true);
        Log.d(TAG, String.format(Locale.getDefault(),
                "stpw_rx_from_app() return = %d, peer_id = %d, xfer_id = %d, len = %d, data = %s",
                stpw_retval, peer_id, xfer_id, buf_len, buf_str));

        return stpw_retval;
    }

    /**
     * Asks the native layer for bytes to send on the interface. buf_len is a one-element in/out
     * slot, read for the first log line and reported again after the call, while buf_len_max is
     * passed as is. this.peer_id is neither read nor changed here.
     */
    public int stpw_tx_to_iface(byte[] buf, int[] buf_len, int buf_len_max) {
        String buf_str = ByteUtils.byteArrayToHexString(buf, " ", false);
        Log.d(TAG, String.format(Locale.getDefault(),
                "stpw_tx_to_iface() len = %d, len_max = %d, data = %s",
                buf_len[0], buf_len_max, buf_str));

        // A fresh array for each call, starting at -1. The peer id in the log stays -1 unless the
        // native call writes into it. The value is never stored on the instance.
        int[] tx_peer_id = new int[] {-1};
        int stpw_retval = stpw_tx_to_iface_c(tx_peer_id, buf, buf_len, buf_len_max);

        // Only this exact code sets the flag; other negative results, including
        // STP_ERROR_NO_DATA_AVAILABLE, leave it as it was. Once set, the flag stays true across
        // later calls until is_connection_finished(true) or free() clears it.
        if (stpw_retval == STP_ERROR_CONNECTION_FINISHED) {
            connection_finished = true;
        }

        // Rebuilt after the call so the log shows buf's contents as they are after the native
        // call.
        buf_str = ByteUtils.byteArrayToHexString(buf, " ", false);
        Log.d(TAG, String.format(Locale.getDefault(),
                "stpw_tx_to_iface() return = %d, peer_id = %d, len = %d, len_max = %d, data = %s",
                stpw_retval, tx_peer_id[0], buf_len[0], buf_len_max, buf_str));

        return stpw_retval;
    }

    /**
     * Closes the current peer and returns the native result unchanged. free() treats a negative
     * result as the cue to terminate instead. Neither close nor terminate resets peer_id.
     */
    public int stpw_connection_close() {
        Log.d(TAG, String.format(Locale.getDefault(),
                "stpw_connection_close(), peer_id = %d", peer_id));
        int stpwr = stpw_connection_close_c(peer_id);
        Log.d(TAG, String.format(Locale.getDefault(),
                "stpw_connection_close(), return = %d", stpwr));
        return stpwr;
    }

    /**
     * free() calls this only after a negative close result, but it is also public for direct use.
     * It uses the same stored peer_id.
     */
    public int stpw_connection_terminate() {
        Log.d(TAG, String.format(Locale.getDefault(),
                "stpw_connection_terminate(), peer_id = %d", peer_id));
        int stpwr = stpw_connection_terminate_c(peer_id);
        Log.d(TAG, String.format(Locale.getDefault(),
                "stpw_connection_terminate(), return = %d", stpwr));
        return stpwr;
    }

    /**
     * Calls the native generator for the given authority uid. The public key is hex-logged before
     * and after the call; the private key is never logged.
     */
    public int idrw_root_generate(int certs_auth_uid, byte[] certs_auth_private_key, byte[] certs_auth_public_key) {
        // The hex strings are built only when is_logable(3) is true, so the formatting work is
        // skipped when that check fails.
        if(Log.is_logable(3)) {
            String cert_auth_prvkey_str = "<hidden>";
            String cert_auth_pubkey_str = ByteUtils.byteArrayToHexString(certs_auth_public_key, " ", false);
            Log.d(TAG, String.format(Locale.getDefault(),
                    "idrw_root_generate() cert_uid=%d, secret_key=\"%s\", public_key=\"%s\"",
                    certs_auth_uid, cert_auth_prvkey_str, cert_auth_pubkey_str));
        }

        int e = idrw_root_generate_c(certs_auth_uid, certs_auth_private_key, certs_auth_public_key);

        // Repeated after the call so the log shows the public key array's contents once the native
        // call has returned.
        if(Log.is_logable(3)) {
            String cert_auth_prvkey_str = "<hidden>";
            String cert_auth_pubkey_str = ByteUtils.byteArrayToHexString(certs_auth_public_key, " ", false);
            Log.d(TAG, String.format(Locale.getDefault(),
                    "idrw_root_generate() cert_uid=%d, secret_key=\"%s\", public_key=\"%s\"",
                    certs_auth_uid, cert_auth_prvkey_str, cert_auth_pubkey_str));
        }

        return e;
    }

    /**
     * Builds a device certificate into device_cert. device_cert_len is a one-element in/out slot
     * and device_cert_len_max is passed as is. Every other argument goes to the native call
     * unchanged, and its result is returned.
     */
    public int idrw_device_end_generate(byte[] auth_private_key, byte[] auth_public_key_uca,
                                        byte[] obj_id, byte[] stp_public_key,
                                        byte[] signature,
                                        byte[] device_cert, int[] device_cert_len, int device_cert_len_max,
                                        int certs_auth_uid, int cert_device_type, short cert_device_usage,
                                        int cert_device_uid,
                                        int cert_id, byte cert_id_type, int cert_id_context) {
        // Uses the same guarded logging as idrw_root_generate. cert_data shows device_cert before
        // the call here, and after it in the block below.
        if(Log.is_logable(3)) {
            String auth_priv_key_hex = "<hidden>";
            String auth_pub_key_uca_hex = ByteUtils.byteArrayToHexString(auth_public_key_uca, " ", false);
            String obj_id_hex = ByteUtils.byteArrayToHexString(obj_id, " ", false);
            String stp_pub_key_hex = ByteUtils.byteArrayToHexString(stp_public_key, " ", false);
            String signature_hex = ByteUtils.byteArrayToHexString(signature, " ", false);
            String cert_hex = ByteUtils.byteArrayToHexString(device_cert, " ", false);
            Log.d(TAG, String.format(Locale.getDefault(),
                    "idrw_device_end_generate()\n" +
                            "auth_secret_key = \"%s\" auth_public_key = \"%s\"\n" +
                            "obj_id = \"%s\" stp_public_key = \"%s\"\n" +
                            "signature = \"%s\" cert_data = \"%s\"\n" +
                            "cert_len = %d, cert_len_max = %d, cert_auth_uid = %d, dev_type = %d, " +
                            "dev_usage = %d, dev_uid = %d, dev_id = %d, im_type = %d, " +
                            "im_id = %d",
                    auth_priv_key_hex, auth_pub_key_uca_hex,
                    obj_id_hex, stp_pub_key_hex,
                    signature_hex, cert_hex,
                    device_cert_len[0], device_cert_len_max, certs_auth_uid, cert_device_type,
                    cert_device_usage, cert_device_uid,
                    cert_id,cert_id_type,
                    cert_id_context));
        }

        int ret = idrw_device_end_generate_c(auth_private_key, auth_public_key_uca,
                obj_id, stp_public_key,
                signature,
                device_cert, device_cert_len, device_cert_len_max,
                certs_auth_uid, cert_device_type, cert_device_usage,
                cert_device_uid,
                cert_id, cert_id_type, cert_id_context);

        // device_cert_len[0] here reports the slot after the native call. The array needs at least
        // one element, or either log block throws.
        if(Log.is_logable(3)) {
            String auth_priv_key_hex = "<hidden>";
            String auth_pub_key_uca_hex = ByteUtils.byteArrayToHexString(auth_public_key_uca, " ", false);
            String obj_id_hex = ByteUtils.byteArrayToHexString(obj_id, " ", false);
            String stp_pub_key_hex = ByteUtils.byteArrayToHexString(stp_public_key, " ", false);
            String signature_hex = ByteUtils.byteArrayToHexString(signature, " ", false);
            String cert_hex = ByteUtils.byteArrayToHexString(device_cert, " ", false);
            Log.d(TAG, String.format(Locale.getDefault(),
                    "idrw_device_end_generate()\n" +
                            "auth_secret_key = \"%s\" auth_public_key = \"%s\"\n" +
                            "obj_id = \"%s\" stp_public_key = \"%s\"\n" +
                            "signature = \"%s\" cert_data = \"%s\"\n" +
                            "cert_len = %d, cert_len_max = %d, cert_auth_uid = %d, dev_type = %d, " +
                            "dev_usage = %d, dev_uid = %d, dev_id = %d, im_type = %d, " +
                            "im_id = %d",
                    auth_priv_key_hex, auth_pub_key_uca_hex,
                    obj_id_hex, stp_pub_key_hex,
                    signature_hex, cert_hex,
                    device_cert_len[0], device_cert_len_max, certs_auth_uid, cert_device_type,
                    cert_device_usage, cert_device_uid,
                    cert_id, cert_id_type,
                    cert_id_context));
        }

        return ret;
    }

    /**
     * Checks a device certificate using the same fields that idrw_device_end_generate takes, minus
     * the private key. Here device_cert_len is a plain input value, not an in/out slot, and no
     * maximum length is passed.
     */
    public int idrw_device_end_cert_check(byte[] auth_public_key_uca,
                                        byte[] obj_id, byte[] stp_public_key,
                                        byte[] signature,
                                        byte[] device_cert, int device_cert_len,
                                        int certs_auth_uid, int cert_device_type, short cert_device_usage,
                                        int cert_device_uid,
                                        int cert_id, byte cert_id_type, int cert_id_context) {
        if(Log.is_logable(3)) {
            String auth_pub_key_uca_hex = ByteUtils.byteArrayToHexString(auth_public_key_uca, " ", false);
            String obj_id_hex = ByteUtils.byteArrayToHexString(obj_id, " ", false);
            String stp_pub_key_hex = ByteUtils.byteArrayToHexString(stp_public_key, " ", false);
            String signature_hex = ByteUtils.byteArrayToHexString(signature, " ", false);
            String cert_hex = ByteUtils.byteArrayToHexString(device_cert, " ", false);

            Log.d(TAG, String.format(Locale.getDefault(),
                    "idrw_device_end_cert_check()\n" +
                            "auth_public_key = \"%s\"\n" +
                            "obj_id = \"%s\" stp_public_key = \"%s\"\n" +
                            "signature = \"%s\" cert_data = \"%s\"\n" +
                            "cert_len = %d, cert_auth_uid = %d, dev_type = %d, " +
                            "dev_usage = %d, dev_uid = %d, dev_id = %d, im_type = %d, " +
                            "im_id = %d",
                    auth_pub_key_uca_hex,
                    obj_id_hex, stp_pub_key_hex,
                    signature_hex, cert_hex,
                    device_cert_len, certs_auth_uid, cert_device_type,
                    cert_device_usage, cert_device_uid,
                    cert_id,cert_id_type,
                    cert_id_context));
        }

        int ret = idrw_device_end_cert_check_c(auth_public_key_uca,
                obj_id, stp_public_key,
                signature,
                device_cert, device_cert_len,
                certs_auth_uid, cert_device_type, cert_device_usage,
                cert_device_uid,
                cert_id, cert_id_type, cert_id_context);

        // Unlike the other methods, this result line is logged without an is_logable(3) guard.
        Log.d(TAG, "idrw_device_end_cert_check() ret = " + ret);

        return ret;
    }

    /**
     * Queries state for transfer stp_xfer_id on the current peer. data_len and data_offset are
     * one-element in/out slots, reported again after the call.
     */
    public int stpw_xfer_stat(int stp_xfer_id, int[] data_len, int[] data_offset) {
        // Both arrays are checked for zero length before the log reads index 0, so an empty array
        // raises IllegalArgumentException instead of an index error. A null array still fails on
        // .length with a NullPointerException.
        int data_len_length = data_len.length;
        if (data_len_length == 0) {
            throw new IllegalArgumentException("data_len.length is 0");
        }
        if (data_offset.length == 0) {
            throw new IllegalArgumentException("data_offset.length is 0");
        }

        Log.d(TAG, String.format(Locale.getDefault(),
                "stpw_xfer_stat() stp_peer_id = %d, stp_xfer_id = %d, data_len = %d, data_offset = %d",
                peer_id, stp_xfer_id, data_len[0], data_offset[0]));

        int ret = stpw_xfer_stat_c(peer_id, stp_xfer_id, data_len, data_offset);

        Log.d(TAG, String.format(Locale.getDefault(),
                "stpw_xfer_stat() ret = %d, data_len = %d, data_offset = %d",
                ret, data_len[0], data_offset[0]));

        return ret;
    }

    /**
     * Builds TLV data into aoi_tlv_data. aoi_tlv_len is a one-element in/out length slot and
     * aoi_tlv_len_max is passed as is. The two long values and the id fields are forwarded
     * unchanged, and the native result is returned.
     */
    public int aoiw_v1_gen_tlv(byte[] aoi_v1_private_key,
                               byte[] aoi_v1_public_key,
                               byte[] aoi_obj_data,
                               byte[] aoi_tlv_data,
                               int[] aoi_tlv_len,
                               int aoi_tlv_len_max,
                               int aoi_cert_auth_uid,
                               long aoi_valitity_not_before,
                               long aoi_valitity_not_after,
                               byte id_type,
                               int id_context,
                               int id_uca_dev_type,
                               int id_uca_dev_id,
                               int id_uca_dev_uid) {
        // Guarded by is_logable(3) like the other generators. The private key is masked, and
        // aoi_tlv_data is logged before the native call here and after it below.
        if(Log.is_logable(3)) {
            String auth_priv_key_hex = "<hidden>";
            String auth_pub_key_hex = ByteUtils.byteArrayToHexString(aoi_v1_public_key, " ", false);
            String obj_data_hex = ByteUtils.byteArrayToHexString(aoi_obj_data, " ", false);
            String cert_data_hex = ByteUtils.byteArrayToHexString(aoi_tlv_data, " ", false);
            Log.d(TAG, String.format(Locale.getDefault(),
                    "aoiw_v1_gen_tlv()\n" +
                            "auth_secret_key = \"%s\" auth_public_key = \"%s\"\n" +
                            "obj_id = \"%s\" aoi_data = \"%s\"\n" +
                            "aoi_len = %d, aoi_len_max = %d, cert_auth_uid = %d, " +
                            "valid_from = %d, valid_to = %d, im_type = %d, im_id = %d, " +
                            "dev_type = %d, dev_id = %d, dev_uid = %d",
                    auth_priv_key_hex, auth_pub_key_hex,
                    obj_data_hex, cert_data_hex,
                    aoi_tlv_len[0], aoi_tlv_len_max, aoi_cert_auth_uid, aoi_valitity_not_before,
                    aoi_valitity_not_after, id_type, id_context, id_uca_dev_type,
                    id_uca_dev_id, id_uca_dev_uid));
        }

        int ret = aoiw_v1_gen_tlv_c(aoi_v1_private_key,
                aoi_v1_public_key,
                aoi_obj_data,
                aoi_tlv_data,
                aoi_tlv_len,
                aoi_tlv_len_max,
                aoi_cert_auth_uid,
                aoi_valitity_not_before,
                aoi_valitity_not_after,
                id_type,
                id_context,
                id_uca_dev_type,
                id_uca_dev_id,
                id_uca_dev_uid);

        if(Log.is_logable(3)) {
            String auth_priv_key_hex = "<hidden>";
            String auth_pub_key_hex = ByteUtils.byteArrayToHexString(aoi_v1_public_key, " ", false);
            String obj_data_hex = ByteUtils.byteArrayToHexString(aoi_obj_data, " ", false);
            String cert_data_hex = ByteUtils.byteArrayToHexString(aoi_tlv_data, " ", false);
            Log.d(TAG, String.format(Locale.getDefault(),
                    "aoiw_v1_gen_tlv()\n" +
                            "auth_secret_key = \"%s\" auth_public_key = \"%s\"\n" +
                            "obj_id = \"%s\" aoi_data = \"%s\"\n" +
                            "aoi_len = %d, aoi_len_max = %d, cert_auth_uid = %d, " +
                            "valid_from = %d, valid_to = %d, im_type = %d, im_id = %d, " +
                            "dev_type = %d, dev_id = %d, dev_uid = %d",
                    auth_priv_key_hex, auth_pub_key_hex,
                    obj_data_hex, cert_data_hex,
                    aoi_tlv_len[0], aoi_tlv_len_max, aoi_cert_auth_uid, aoi_valitity_not_before,
                    aoi_valitity_not_after, id_type, id_context, id_uca_dev_type,
                    id_uca_dev_id, id_uca_dev_uid));
        }

        return ret;
    }

    /**
     * Public return codes that callers can compare results against. Inside this class, only
     * STP_ERROR_CONNECTION_FINISHED is tested, in stpw_tx_to_iface.
     */
    public static final int STP_ERROR_NO_DATA_AVAILABLE = -61;
    public static final int STP_ERROR_CONNECTION_FINISHED = -1039;

    /**
     * Native counterparts of the public methods. The public wrappers add logging and, for the
     * per-peer calls, the stored peer_id argument. Arrays of length one act as in/out slots.
     */
    private native int init_stpcwrapper(boolean disable_log, byte[] stpw_config);
    private native void free_stpcwrapper();
    private native void stpw_key_generate_c(byte[] random, int random_len, byte[] stp_private_key, byte[] stp_public_key);
    private native int stpw_create_server_c(byte[] random, int random_len, byte[] stp_private_key, byte[] stp_public_key);
    private native int stpw_rx_from_iface_c(int peer_id, byte[] buf, int buf_len, int[] consumed, boolean[] immediately_tx_to_iface);
    private native int stpw_rx_from_app_c(int peer_id, int xfer_id, byte[] buf, int buf_len);
    /**
     * Unlike the other per-peer calls, this one takes peer_id as an int array. stpw_tx_to_iface
     * supplies a new one on each call instead of the stored id.
     */
    private native int stpw_tx_to_iface_c(int[] peer_id, byte[] buf, int[] buf_len, int buf_len_max);
    private native int stpw_connection_close_c(int peer_id);
    private native int stpw_connection_terminate_c(int peer_id);
    private native int idrw_root_generate_c(int certs_auth_uid, byte[] certs_auth_private_key, byte[] certs_auth_public_key);

    private native int idrw_device_end_generate_c(byte[] auth_private_key, byte[] auth_public_key_uca,
                                        byte[] obj_id, byte[] stp_public_key,
                                        byte[] signature,
                                        byte[] device_cert, int[] device_cert_len, int device_cert_len_max,
                                        int cert_auth_uid, int cert_device_type, short cert_device_usage,
                                        int cert_device_uid,
                                        int cert_id, byte cert_id_type, int cert_id_context);

    private native int idrw_device_end_cert_check_c(byte[] auth_public_key_uca,
                                        byte[] obj_id, byte[] stp_public_key,
                                        byte[] signature,
                                        byte[] device_cert, int device_cert_len,
                                        int cert_auth_uid, int cert_device_type, short cert_device_usage,
                                        int cert_device_uid,
                                        int cert_id, byte cert_id_type, int cert_id_context);

    private native int stpw_xfer_stat_c(int stp_peer_id, int stp_xfer_id, int[] data_len, int[] data_offset);
    private native int aoiw_v1_gen_tlv_c(byte[] aoi_v1_private_key,
                               byte[] aoi_v1_public_key,
                               byte[] aoi_obj_data,
                               byte[] aoi_tlv_data,
                               int[] aoi_tlv_len,
                               int aoi_tlv_len_max,
                               int aoi_cert_uid,
                               long aoi_valitity_not_before,
                               long aoi_valitity_not_after,
                               byte id_type,
                               int id_context,
                               int id_uca_dev_type,
                               int id_uca_dev_id,
                               int id_uca_dev_uid);

    /**
     * Receiver for connection events. The private stpw_cb_event_* methods forward to it, minus
     * their peer id, only when that id matches this.peer_id.
     */
    public interface I_StpEventListener {

        void stpw_cb_event_established(byte[] stpw_cb_event_established_dev_public_key);

        void stpw_cb_event_closed(int reason);

        /**
         * app_proto_data is handed over as the same array the callback method received, together
         * with its offset and length. Implementations should read the range those two values give.
         */
        void stpw_cb_event_rx(int stp_xfer_id, byte[] app_proto_data, int app_proto_data_offset, int app_proto_data_len, boolean peer_wants_close, boolean end_of_message);

        void stpw_cb_event_tx(int transfer_id);

    }

    /**
     * A single listener: set_listener replaces any previous one and free() clears it. While it is
     * null, each callback method logs a warning and drops the event.
     */
    private I_StpEventListener listener = null;

    /**
     * Accepts null, which has the same effect as never setting a listener.
     */
    public void set_listener(I_StpEventListener listener) {
        this.listener = listener;
    }

    /**
     * Forwards an established event only when peer_id equals the stored server id. Before
     * stpw_create_server succeeds, the stored id is -1, so only an event carrying -1 would pass. A
     * null key is logged as NULL and still forwarded as null.
     */
    private void stpw_cb_event_established(int peer_id, byte[] stp_public_key) {
        String stp_public_key_str = "NULL";
        if(stp_public_key != null) {
            stp_public_key_str = ByteUtils.byteArrayToHexString(stp_public_key, " ", false);
        }
        Log.d(TAG, String.format(Locale.getDefault(),
                "stpw_cb_event_established(), peer_id = %d, stp_public_key = %s",
                peer_id, stp_public_key_str));
        // Checked before the peer id, so a missing listener is reported whichever peer the event
        // is for.
        if(listener == null) {
            Log.w(TAG, "stpw_cb_event_established(), StpEventListener is not setted.");
            return;
        }
        if(peer_id == this.peer_id) {
            listener.stpw_cb_event_established(stp_public_key);
        }
        else {
            Log.w(TAG, String.format(Locale.getDefault(),
                    "stpw_cb_event_established(), peer_id = %d isn't servers peer id = %d",
                    peer_id, this.peer_id));
        }
    }

    /**
     * Same filter as the established callback: a null listener drops the event, and a mismatched
     * peer id is logged and dropped. reason is passed through unchanged.
     */
    private void stpw_cb_event_closed(int peer_id, int reason) {
        Log.d(TAG, String.format(Locale.getDefault(),
                "stpw_cb_event_closed(), peer_id = %d, reason = %d",
                peer_id, reason));
        if(listener == null) {
            Log.w(TAG, "stpw_cb_event_closed(), StpEventListener is not setted.");
            return;
        }
        if(peer_id == this.peer_id) {
            listener.stpw_cb_event_closed(reason);
        }
        else {
            Log.w(TAG, String.format(Locale.getDefault(),
                    "stpw_cb_event_established(), peer_id = %d isn't servers peer id = %d",
                    peer_id, this.peer_id));
        }
    }

    /**
     * Same filter as the other callbacks. The whole app_proto_data array is hex-logged, not just
     * the offset and length range. A null array is logged as NULL and forwarded as null.
     */
    private void stpw_cb_event_rx(int peer_id, int stp_xfer_id, byte[] app_proto_data, int app_proto_data_offset, int app_proto_data_len, boolean peer_wants_close, boolean end_of_message) {
        String app_proto_data_str = "NULL";
        if(app_proto_data != null) {
            app_proto_data_str = ByteUtils.byteArrayToHexString(app_proto_data, " ", false);
        }
        Log.d(TAG, String.format(Locale.getDefault(),
                "stpw_cb_event_rx(), peer_id = %d, xfer_id = %d, data = %s, offset = %d, len = %d, fin = %s, bidirectional = %s",
                peer_id, stp_xfer_id, app_proto_data_str, app_proto_data_offset, app_proto_data_len,
                peer_wants_close, end_of_message));
        if(listener == null) {
            Log.w(TAG, "stpw_cb_event_rx(), StpEventListener is not setted.");
            return;
        }
        if(peer_id == this.peer_id) {
            listener.stpw_cb_event_rx(stp_xfer_id, app_proto_data, app_proto_data_offset,
                    app_proto_data_len, peer_wants_close, end_of_message);
        }
        else {
            Log.w(TAG, String.format(Locale.getDefault(),
                    "stpw_cb_event_established(), peer_id = %d isn't servers peer id = %d",
                    peer_id, this.peer_id));
        }
    }

    /**
     * Forwards transfer_id through the same null-listener and peer-id filter as the other
     * callbacks.
     */
    private void stpw_cb_event_tx(int peer_id, int transfer_id) {
        Log.d(TAG, String.format(Locale.getDefault(),
                "stpw_cb_event_tx(), peer_id = %d, xfer_id = %d",
                peer_id, transfer_id));
        if(listener == null) {
            Log.w(TAG, "stpw_cb_event_tx(), StpEventListener is not setted.");
            return;
        }
        if(peer_id == this.peer_id) {
            listener.stpw_cb_event_tx(transfer_id);
        }
        else {
            Log.w(TAG, String.format(Locale.getDefault(),
                    "stpw_cb_event_established(), peer_id = %d isn't servers peer id = %d",
                    peer_id, this.peer_id));
        }
    }

    /**
     * Returns the flag set by stpw_tx_to_iface. With reset=true the flag is cleared first, so that
     * call always returns false. For example, after a transmit returned -1039,
     * is_connection_finished(false) gives true, and a following is_connection_finished(true) gives
     * false.
     */
    public boolean is_connection_finished(boolean reset) {
        if(reset) {
            connection_finished = false;
        }
        return connection_finished;
    }

}
