/*
 * Encodes one access-option record whose length depends on which optional parts are present. The
 * extended option and both durations are written only when they are non-null. Because all fields
 * are final, every call to serialize yields the same bytes.
 */
package com.zenlelio.app.a1.service.sap;

import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class AccessOptionDataset_L1 {
	private final SapAclAccOption acloption;
	private final SapAclAccOptionExtended acloption_extended;
	private final SapAclDuration acl_active_duration;
	private final SapAclDuration acl_delay_duration;
	private final int notification_time_id;
	
	
	public AccessOptionDataset_L1(
	      SapAclAccOption acloption,
	      SapAclAccOptionExtended acloption_extended,
	      SapAclDuration acl_active_duration,
	      SapAclDuration acl_delay_duration,
	      int notification_time_id) {
		this.acloption = acloption;
		this.acloption_extended = acloption_extended;
		this.acl_active_duration = acl_active_duration;
		this.acl_delay_duration = acl_delay_duration;
		this.notification_time_id = notification_time_id;
	}
	
	
	/**
	 * The order is option byte, extended option, active duration, delay duration, then
	 * notification id. acloption is always read, so it must be non-null.
	 */
	public void serialize(ArrayList<Byte> buffer) {
		buffer.add(acloption.get());
		
		if(acloption_extended!=null) {
			ByteUtils.shortToBytes(acloption_extended.get(), buffer);
		}
		
		if(acl_active_duration!=null) {
			buffer.add(acl_active_duration.get());
		}
		
		if(acl_delay_duration!=null) {
			buffer.add(acl_delay_duration.get());
		}
		
		// The int is narrowed to short, which keeps only its low 16 bits, so 70000 is written as
		// 4464.
		ByteUtils.shortToBytes((short)notification_time_id, buffer);
	}
}
