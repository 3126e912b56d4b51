package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.I_SapHelloBody;
import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.SapDeviceType;
import com.zenlelio.app.a1.service.sap.SapDeviceUsage;
import com.zenlelio.app.a1.service.sap.SapFirmwareId;
import com.zenlelio.app.a1.service.sap.SapFirmwareType;
import com.zenlelio.app.a1.service.sap.SapHelloBody;
import com.zenlelio.app.a1.service.sap.SapHelloConfiguration;
import com.zenlelio.app.a1.service.sap.SapImType;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseHelloBody;

import java.util.ArrayList;

/**
 * Adapts the shared hello body to the response body interface.
 */
public class SapResponseHelloBody extends SapBody implements I_SapResponseHelloBody {
  private final I_SapHelloBody body;

  SapResponseHelloBody(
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
    // The shared hello body owns the field layout, so the byte format is defined there.
    body = new SapHelloBody(version,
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

  @Override
  public void serialize(ArrayList<Byte> write_to) {
    // Output comes entirely from the wrapped hello body.
    body.serialize(write_to);
  }
}
