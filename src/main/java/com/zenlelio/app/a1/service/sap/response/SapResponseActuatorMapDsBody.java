/*
 * Serializes actuator mappings as a revision id, then one config byte, then each mapping in list
 * order.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.ActuatorMappingDs;
import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseActuatorMapDsBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapResponseActuatorMapDsBody extends SapBody implements I_SapResponseActuatorMapDsBody {
    private long data_revision_id;
    /**
     * No shown code changes this field, so every serialized body carries 0x00 here.
     */
    private byte actuator_map_config = (byte) 0x00;
    private ArrayList<ActuatorMappingDs> actuator_mapping_ds_s;

    public SapResponseActuatorMapDsBody(long data_revision_id, ArrayList<ActuatorMappingDs> actuatorMappingDses) {
        this.data_revision_id = data_revision_id;
        actuator_mapping_ds_s = actuatorMappingDses;
    }

    @Override
    public void serialize(ArrayList<Byte> buffer) {
        // Casting to int drops the upper 32 bits of the long revision id.
        ByteUtils.intToBytes((int) data_revision_id, buffer);
        buffer.add(actuator_map_config);
        // An empty list ends the output right after the config byte.
        for(ActuatorMappingDs sapActuatorMappingDs : actuator_mapping_ds_s) {
            sapActuatorMappingDs.serialize(buffer);
        }
    }
}
