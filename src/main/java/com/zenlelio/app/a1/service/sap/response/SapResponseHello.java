/*
 * Builds an outgoing hello response from values instead of parsing a frame. The constructor hands
 * all fourteen fields, unchanged and in the same order, to SapResponseHelloBody, which does the
 * encoding. No header byte is passed to the superclass.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.SapDeviceType;
import com.zenlelio.app.a1.service.sap.SapDeviceUsage;
import com.zenlelio.app.a1.service.sap.SapFirmwareId;
import com.zenlelio.app.a1.service.sap.SapFirmwareType;
import com.zenlelio.app.a1.service.sap.SapHelloConfiguration;
import com.zenlelio.app.a1.service.sap.SapImType;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseHello;

public class SapResponseHello extends SapResponse implements I_SapResponseHello {
  public SapResponseHello(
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

    // The argument order must match SapResponseHelloBody's parameter list. Several neighbouring
    // parameters share a type, such as the two shorts and the run of ints, so a swapped pair would
    // still compile.
    body = new SapResponseHelloBody(api_version,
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
}
