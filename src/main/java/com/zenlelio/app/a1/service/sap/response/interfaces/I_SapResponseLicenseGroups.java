/*
 * Response that exposes its groups as a list of boxed Byte values.
 */
package com.zenlelio.app.a1.service.sap.response.interfaces;

import java.util.ArrayList;

public interface I_SapResponseLicenseGroups extends I_SapResponse
{
    public ArrayList<Byte> get_groups();
}
