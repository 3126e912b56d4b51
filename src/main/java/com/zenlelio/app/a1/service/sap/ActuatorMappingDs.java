/*
 * Encodes the mapping of one actuator on a device: actor info byte, device type, device id,
 * actuator id and a trigger id.
 */
package com.zenlelio.app.a1.service.sap;

import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class ActuatorMappingDs {
	private SapActorInfo actor_info;
	private SapDeviceType dev_type;
    private int device_id;
    private byte actuator_id;
    /**
     * No shown code changes this field, so serialize always ends with a zero byte.
     */
    private byte actuator_triger_id = 0;
	
	public ActuatorMappingDs(
		      SapActorInfo actor_info,
		      SapDeviceType dev_type,
		      int device_id,
		      byte actuator_id) {
		this.actor_info = actor_info;
		this.dev_type = dev_type;
		this.device_id = device_id;
		this.actuator_id = actuator_id;
	}
	
	public void serialize(ArrayList<Byte> buffer) {
		buffer.add(actor_info.get());
		ByteUtils.shortToBytes(dev_type.getType().getType(), buffer);
		// The cast keeps only the low 16 bits of device_id.
		ByteUtils.shortToBytes((short)device_id, buffer);
		buffer.add(actuator_id);
		buffer.add(actuator_triger_id);
	}
}
