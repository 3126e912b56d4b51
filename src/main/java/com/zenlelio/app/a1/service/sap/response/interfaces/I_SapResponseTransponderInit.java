package com.zenlelio.app.a1.service.sap.response.interfaces;

import com.zenlelio.app.a1.service.sap.response.SapMifTranspResCfg;

/**
 * Init reply; compare its status code with the constants below.
 */
public interface I_SapResponseTransponderInit extends I_SapResponse
{

    public byte get_type();
    public int get_medium_id();
    public byte[] get_uid();
    public int get_app_id();
    public byte get_config_id();
    /**
     * Unlike the read reply, it carries a SapMifTranspResCfg and no open id.
     */
    public SapMifTranspResCfg get_resp_conf();
    public int get_statuscode();
    // Transponder existiert nicht auf dem Device
    public int ETRP_REMOVED = -10383;
    // Transponder is der gewünschte Master mit unterschiedlicher AppId (T_SYS->m_tpread_new_master)
    public int ETRP_AUTH_MKEY = -10384;
    // Freigantscode (NULL) noch nicht gesetzt (vor 1. setup)
    public int ETRP_AUTH_AKEY = -10385;
    // App Id bereits besetzt
    public int ETRP_FREE_APP_ID = -10386;
    // Transponder bereits initiiert
    public int ETRP_ALREADY_INIT = -10387;
    // Das angeforderte Modul wurde nicht installiert/ist nicht aktiviert
    public int EMODULE_DISABLED = -303;
    // Zeitüberschreitung (Multisig: zu langsame Transponder)
    public int ETIMEOUT = -62;
    /**
     * Same value as STATUS_ELICENSE_REQUIRED in I_SapStcResponseBody.
     */
    public int ELICENSE_REQUIRED = -8222;
}
