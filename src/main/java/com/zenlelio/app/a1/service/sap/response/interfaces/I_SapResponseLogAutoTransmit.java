/*
 * Response that exposes a single int count through get_cnt_abs_during_init.
 */
package com.zenlelio.app.a1.service.sap.response.interfaces;

public interface I_SapResponseLogAutoTransmit extends I_SapResponse
{
    public int get_cnt_abs_during_init();
}
