/*
 * Parses a frame whose first byte goes to the superclass constructor and whose remaining bytes, at
 * least one, are each kept in order as a group entry.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseLicenseGroups;

import java.util.ArrayList;

public class SapResponseLicenseGroups extends SapResponse implements I_SapResponseLicenseGroups {

	ArrayList<Byte> groups;


	public SapResponseLicenseGroups(byte[] frame) {
		// An empty frame yields 0, so the check below rejects it with IllegalArgumentException.
		super(frame.length > 0 ? frame[0] : 0);

		groups = new ArrayList<Byte>();

		if (!SapResponseLicenseGroups.canBeSapResponseLicenseGroup(frame))
			throw new IllegalArgumentException("frame isn't a " + this.getClass().getSimpleName() + ".");

		if (frame.length > 1)
			for (int i = 1; i < frame.length; i++) {
				groups.add(frame[i]);
			}
	}

	static public boolean canBeSapResponseLicenseGroup(byte[] frame) {
		if (frame.length > 1)
			return true;

		return false;
	}

	@Override
	public ArrayList<Byte> get_groups() {
		return groups;
	}

}
