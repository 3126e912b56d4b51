/*
 * Body type that carries an int status code through setStatuscode and getStatuscode, plus named
 * constants to compare that code against. Interface fields are implicitly public static final, so
 * these are shared compile-time constants and not per-instance state. Zero is the success value,
 * and every other constant is negative. All the values are distinct, so looking a code up by value
 * finds at most one name.
 */
package com.zenlelio.app.a1.service.sap.response.interfaces;

import com.zenlelio.app.a1.service.sap.I_SapBody;

public interface I_SapStcResponseBody extends I_SapBody
{
    /**
     * This is the only non-negative constant, so comparing getStatuscode() with it separates
     * success from every listed error.
     */
    public int STATUS_EOK = 0;
    public int STATUS_EPERM = -1;
    public int STATUS_ENOENT = -2;
    public int STATUS_EIO = -5;
    public int STATUS_ENOMEM = -12;
    public int STATUS_EBUSY = -16;
    public int STATUS_EINVAL = -22;
    public int STATUS_ENOTSUP = -48;
    /**
     * This has the same value as ETIMEOUT in the transponder response interfaces. Likewise,
     * STATUS_EMODULE_DISABLED (-303) and STATUS_ELICENSE_REQUIRED (-8222) match EMODULE_DISABLED
     * and ELICENSE_REQUIRED there, so a code compares equal under either name.
     */
    public int STATUS_ETIMEOUT = -62;
    public int STATUS_EMSGSIZE = -90;
    public int STATUS_EMODULE_DISABLED = -303;
    public int STATUS_EVERSION = -259;
    public int STATUS_ENOAUTH = -264;
    public int STATUS_EAUTH_FAIL = -263;
    public int STATUS_EMCL_UNKNOWN = -1184;
    public int STATUS_EMID_UNKNOWN = -1185;
    public int STATUS_EHOST = -1186;
    public int STATUS_EREQS_NA = -1187;
    public int STATUS_EREQG_NA = -1188;
    public int STATUS_ECLIENT = -1214;
    public int STATUS_ETREQS_NA = -1215;
    public int STATUS_ETREQG_NA = -1216;
    public int STATUS_EACTPROGRESS = -1194;
    public int STATUS_EACTDUP = -1195;
    public int STATUS_ECMD_MID = -1315;
    public int STATUS_ECMD_MCL = -1314;

    public int STATUS_ECFGG_SUPPORT = -8212;
    public int STATUS_ECFGI_SUPPORT = -8213;

    public int STATUS_ELICENSE_REQUIRED = -8222;
    public int STATUS_ELICENSE_AVAILABLE = -8223;
    public int STATUS_ELICENSE_ACT_DENY = -8224;

    public int STATUS_EEXT_DEVICE = -8232;
    public int STATUS_ENO_CONNECTION = -8233;
    public int STATUS_EDEV_STATE_NFACTORY = -8242;
    public int STATUS_EDEV_STATE_NINIT = -8243;
    public int STATUS_EDEV_MODE_NSELECTIVE = -8262;
    public int STATUS_EDEV_MODE_DENYCOM = -8263;
    public int STATUS_EDENY_DEVUSAGE = -8292;
    public int STATUS_EREV_GLOBAL = -8282;
    public int STATUS_EDATA_UP_TO_DATE = -8195;
    public int STATUS_EPAYL_FEW = -8192;
    public int STATUS_EPAYL_MUCH = -8193;
    public int STATUS_ERFU = -8194;

    public int STATUS_SAP_STC_SAPCE_NO_FREE_SLOT = -1284;

    public int STATUS_ALM_STC_NO_CONNECTION = -10844;
    public int STATUS_ALM_STC_ARM_TIMEOUT = -10817;
    public int STATUS_ALM_STC_DISARM_TIMEOUT = -10818;
    public int STATUS_ALM_STC_ARM_OVERRIDE = -10819;
    public int STATUS_ALM_STC_DISARM_OVERRIDE = -10820;
    public int STATUS_ALM_STC_ARM_READY = -10821;

    public int STATUS_REM_STC_REMBLOCK_NO_CONNECTION = -10994;
    public int STATUS_REM_STC_REMBLOCK_ACTIVE = -10976;
    public int STATUS_REM_STC_REMUNLOCK_NO_CONNECTION = -10995;

    public int STATUS_EACLACC_DENY_UNDEFINED = -10544; // other err than CFG_TIME, CFG_DATE, CFG_DTIME
    public int STATUS_EACLACC_DENY_CFG_TIME = -10545;
    public int STATUS_EACLACC_DENY_CFG_DATE = -10546;
    public int STATUS_EACLACC_DENY_CFG_DTIME = -10547;
    public int STATUS_EACLACC_DENY_IM_VALID = -10552;

    public int STATUS_EACLASS_DENY_IM_NOT_FOUND = -10562;
    public int STATUS_EACLASS_DENY_HANDLE_BLOCKED = -10564;

    /**
     * These have the same signatures as in I_SapStcResponse, so a class implementing both
     * interfaces supplies one pair of methods.
     */
    public void setStatuscode(int statuscode);
    public int getStatuscode();
}
