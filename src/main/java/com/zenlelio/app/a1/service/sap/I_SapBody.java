/*
 * Contract for a frame body that appends its encoded bytes to a buffer supplied by the caller.
 */
package com.zenlelio.app.a1.service.sap;

import java.util.ArrayList;

public interface I_SapBody {
	void serialize(ArrayList<Byte> buffer);
}
