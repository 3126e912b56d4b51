/*
 * Body type that declares no members beyond those of I_SapBody.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

import com.zenlelio.app.a1.service.sap.I_SapBody;

public interface I_SapRequestCpuInfoBody extends I_SapBody {

}
