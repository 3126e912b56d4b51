/*
 * Decodes a device init or reset response frame into a status code, device type, UID and an
 * optional extended device info block. The constructor first runs
 * canBeSapResponseDeviceInitOrReset, which checks only lengths and the config word, and then reads
 * fields at fixed offsets with no further bounds checks. Three layouts are handled. Without the
 * statuscode flag, the frame is 7 bytes holding a type and a 3-byte UID. With a statuscode other
 * than STATUS_EEXT_DEVICE, the device fields are left empty. With STATUS_EEXT_DEVICE, a config
 * word at offset 5 and a second status at offset 9 are followed from offset 13 by optional fields
 * that the config describes.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.I_SapHeader;
import com.zenlelio.app.a1.service.sap.SapDeviceType;
import com.zenlelio.app.a1.service.sap.StcExtDeviceConfig;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseDeviceInitOrReset;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseExtDeviceInfo;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapStcResponseBody;
import com.zenlelio.app.a1.utils.ByteUtils;

@SuppressWarnings("unused")
public class SapResponseDeviceInitOrReset extends SapResponse implements I_SapResponseDeviceInitOrReset {
  final private int statuscode;
  /**
   * This is 3 when the frame carries a 3-byte UID and 0 otherwise. On the extended path this
   * field, dev_type and device_uid are never assigned, so they keep the Java defaults of 0, null
   * and 0.
   */
  private int len_of_device_uid;
  private SapDeviceType dev_type;
  private long device_uid;
  /**
   * This is non-null only when the status is STATUS_EEXT_DEVICE.
   */
  private final I_SapResponseExtDeviceInfo ext_dev_info;

  @SuppressWarnings("ConstantConditions")
  SapResponseDeviceInitOrReset(byte[] frame) {
    // frame[0] is the header byte. An empty frame gives header 0, so the length check below
    // rejects it instead of an index error.
    super(frame.length > 0 ? frame[0] : (byte) 0);

    if (!canBeSapResponseDeviceInitOrReset(frame)) {
      throw new IllegalArgumentException("frame isn't a " + this.getClass().getSimpleName() + ".");
    }

    // This branches on the same flag that the validator reads as STATUSCODE_AVAILABLE in frame[0].
    if (header.have_statuscode()) {
      statuscode = ByteUtils.toInt(frame, 1);
      // this statuscode announces an extended device info block
      if (statuscode == I_SapStcResponseBody.STATUS_EEXT_DEVICE) {
        ext_dev_info = new SapResponseExtDeviceInfo();
        StcExtDeviceConfig config = new StcExtDeviceConfig(ByteUtils.toInt(frame, 5));
        ext_dev_info.set_config(config);
        ext_dev_info.set_statuscode(ByteUtils.toInt(frame, 9));

        // The optional fields start after the fixed part: status at offset 1, config at 5 and
        // inner status at 9, each four bytes apart.
        int idx = 13;

        // Each present field is read at idx, and idx then advances by that field's width: type 2,
        // usage 1, API version 2, id 2, UID 3. The order of these switches must therefore match
        // both the frame order and the sizes summed in the validator.
        switch (config.get_dev_type_available()) {
          case StcExtDeviceConfig.DEVICE_TYPE_NA:
            break;
          case StcExtDeviceConfig.DEVICE_TYPE_AVAILABLE:
            ext_dev_info.set_dev_type(ByteUtils.toShort(frame, idx));
            idx += 2;
            break;
          default:
            throw new IllegalArgumentException("unknown external device type size = " + ByteUtils.intToHexString(config.get_dev_type_available()));
        }

        switch (config.get_dev_usage_available()) {
          case StcExtDeviceConfig.DEVICE_USAGE_NA:
            break;
          case StcExtDeviceConfig.DEVICE_USAGE_AVAILABLE:
            ext_dev_info.set_dev_usage(frame[idx]);
            idx += 1;
            break;
          default:
            throw new IllegalArgumentException("unknown external device usage size = " + ByteUtils.intToHexString(config.get_dev_usage_available()));
        }

        switch (config.get_api_version_available()) {
          case StcExtDeviceConfig.API_VERSION_NA:
            break;
          case StcExtDeviceConfig.API_VERSION_AVAILABLE:
            ext_dev_info.set_api_version(ByteUtils.toInt(frame, idx, 2));
            idx +=2;
            break;
          default:
            throw new IllegalArgumentException("unknown external api version size = " + ByteUtils.intToHexString(config.get_dev_usage_available()));
        }

        switch (config.get_dev_id_available()) {
          case StcExtDeviceConfig.DEV_ID_SIZE_NA:
            break;
          case StcExtDeviceConfig.DEV_ID_SIZE_AVAILABLE:
            ext_dev_info.set_dev_id(ByteUtils.toInt(frame, idx, 2));
            idx +=2;
            break;
          default:
            throw new IllegalArgumentException("unknown external device id size = " + ByteUtils.intToHexString(config.get_dev_usage_available()));
        }

        // The UID is the last field, so idx is not advanced after it.
        switch (config.get_device_uid_size()) {
          case StcExtDeviceConfig.DEV_UID_SIZE_NA:
            break;
          case StcExtDeviceConfig.DEV_UID_SIZE_24:
            ext_dev_info.set_dev_uid(ByteUtils.toInt(frame, idx, 3));
            break;
          default:
            throw new IllegalArgumentException("unknown external device uid size = " + ByteUtils.intToHexString(config.get_device_uid_size()));
        }
      } else {
        // For any other status code, only statuscode carries data and the device fields stay
        // empty.
        len_of_device_uid = 0;
        dev_type = null;
        device_uid = 0;
        ext_dev_info = null;
      }
    } else {
      statuscode = 0;
      // After validation, frame[1] is 1 on this path, so (1 & 0x03) == 0x01 and the length is 3.
      len_of_device_uid = ( ( frame [ 1 ] & 0x03 ) == 0x01 ) ? 3 : 0;
      // The type comes from bytes 2-3 and the UID from the 3 bytes at 4-6, which ends exactly at
      // the required 7-byte length.
      dev_type = new SapDeviceType(SapDeviceType.to_type(ByteUtils.toShort(frame, 2)));
      device_uid = ByteUtils.toLong(frame, 4, 3);
      ext_dev_info = null;
    }
  }

  /**
   * Reports whether the frame length fits one of the layouts. Apart from the config word, no field
   * values are checked.
   */
  static boolean canBeSapResponseDeviceInitOrReset(byte[] frame) {
    if (frame.length < 7) {
      return false;
    }

    // This is the extended layout: the statuscode flag is set and the status equals
    // STATUS_EEXT_DEVICE. Its 13 bytes cover the header, the two status ints and the config int.
    if ((frame[0] & I_SapHeader.STATUSCODE_AVAILABLE) != 0 && ByteUtils.toInt(frame, 1) == I_SapStcResponseBody.STATUS_EEXT_DEVICE) {
      if (frame.length < 13) {
        return false;
      }
      int config = ByteUtils.toInt(frame, 5);
      if (!StcExtDeviceConfig.config_is_ok(config)) {
        return false;
      }
      StcExtDeviceConfig c = new StcExtDeviceConfig(config);

      // Example: if the config reports 16 bits for the type and 24 bits for the UID and nothing
      // else, need_len = 13 + 40 / 8 = 18. That matches the 2 + 3 bytes the constructor reads
      // after offset 13.
      int need_len = 13 + (c.get_dev_type_size_in_bit() + c.get_dev_usage_size_in_bit() + c.get_api_version_size_in_bit() + c.get_dev_id_size_in_bit() + c.get_device_uid_size_in_bit()) / 8;

      // The match must be exact, so trailing bytes also reject the frame.
      return frame.length == need_len;
    }
    // Every other frame must be exactly 7 bytes with frame[1] equal to 1. This rule covers both
    // the no-statuscode layout and non-extended status codes.
    return (frame.length == 7 && frame[1] == 1);
  }

  @Override
  public SapDeviceType get_device_type() {
    return dev_type;
  }

  @Override
  public long get_device_uid() {
    return device_uid;
  }

  @Override
  public I_SapResponseExtDeviceInfo get_ext_dev_info() {
    return ext_dev_info;
  }

  @Override
  public int get_len_of_device_uid() {
    return len_of_device_uid;
  }

  @Override
  public int get_statuscode() {
    return statuscode;
  }

}
