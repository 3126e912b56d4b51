package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.SapDeviceType;
import com.zenlelio.app.a1.service.sap.SapDeviceUsage;
import com.zenlelio.app.a1.service.sap.SapFirmwareId;
import com.zenlelio.app.a1.service.sap.SapFirmwareType;
import com.zenlelio.app.a1.service.sap.SapHelloConfiguration;
import com.zenlelio.app.a1.service.sap.SapImType;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseHello;

/**
 * Builds a hello response from its individual fields; all serialization is delegated to the body.
 */
public class SapResponseHello extends SapResponse implements I_SapResponseHello {
  public SapResponseHello(
          short version,
          SapHelloConfiguration configuration,
          SapFirmwareType firmware_type,
          SapFirmwareId firmware_id,
          int firmware_build,
          SapDeviceType device_type,
          SapDeviceUsage device_usage,
          short device_id,
          int api_version,
          int feature_flags,
          long device_uid,
          SapImType store,
          int max_frame_size,
          int max_entries) {

    // Arguments are passed on in the same order the body constructor declares them.
    body = new SapResponseHelloBody(version,
            configuration,
            firmware_type,
            firmware_id,
            firmware_build,
            device_type,
            device_usage,
            device_id,
            api_version,
            feature_flags,
            device_uid,
            store,
            max_frame_size,
            max_entries);
  }
}
