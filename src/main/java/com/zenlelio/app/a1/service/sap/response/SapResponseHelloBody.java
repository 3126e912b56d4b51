/*
 * Adapts the shared SapHelloBody to the response body hierarchy. The constructor builds a
 * SapHelloBody from the fourteen hello fields, and serialize simply forwards to it, so a hello
 * response has whatever byte layout SapHelloBody produces.
 */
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

public class SapResponseHelloBody extends SapBody implements I_SapResponseHelloBody {
  /**
   * All field values live in this object; this class keeps no copy of its own.
   */
  private final I_SapHelloBody body;

  /**
   * This constructor is package-private, so instances are created through SapResponseHello.
   */
  SapResponseHelloBody(
          short api_version,
          SapHelloConfiguration config,
          SapFirmwareType firmware_type,
          SapFirmwareId firmware_id,
          int firmware_version,
          SapDeviceType dev_type,
          SapDeviceUsage dev_usage,
          short dev_type_sub,
          int device_uid,
          int current_device_id,
          long current_object_id,
          SapImType im_type,
          int im_id,
          int host_information) {
    // Arguments follow SapHelloBody's constructor order. Ints and shorts sit next to each other,
    // so a misordered call would still compile.
    body = new SapHelloBody(api_version,
            config,
            firmware_type,
            firmware_id,
            firmware_version,
            dev_type,
            dev_usage,
            dev_type_sub,
            device_uid,
            current_device_id,
            current_object_id,
            im_type,
            im_id,
            host_information);
  }

  @Override
  public void serialize(ArrayList<Byte> write_to) {
    // Output is appended to write_to, which is not cleared first.
    body.serialize(write_to);
  }
}
