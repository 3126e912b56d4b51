/*
 * Response that exposes a list of SapHwInfo entries through get_entrys, shaped like the CPU info
 * response.
 */
package com.zenlelio.app.a1.service.sap.response.interfaces;

import com.zenlelio.app.a1.service.sap.SapHwInfo;

import java.util.ArrayList;

public interface I_SapResponseHwInfo extends I_SapResponse
{

    public ArrayList<SapHwInfo> get_entrys();
}
