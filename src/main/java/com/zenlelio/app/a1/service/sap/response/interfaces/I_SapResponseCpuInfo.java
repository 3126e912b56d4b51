/*
 * Response that exposes a list of SapCpuInfo entries through get_entrys.
 */
package com.zenlelio.app.a1.service.sap.response.interfaces;

import com.zenlelio.app.a1.service.sap.SapCpuInfo;

import java.util.ArrayList;

public interface I_SapResponseCpuInfo extends I_SapResponse
{
   public ArrayList<SapCpuInfo> get_entrys();
}
