/*
 * Declares the getters that init and reset responses share: a status code, the device type, the
 * uid length and value, and the extended device info. Because neither subtype adds anything, code
 * can handle both through this type.
 */
package com.zenlelio.app.a1.service.sap.response.interfaces;

import com.zenlelio.app.a1.service.sap.SapDeviceType;

public interface I_SapResponseDeviceInitOrReset extends I_SapResponse
{
    int get_statuscode();

    public SapDeviceType get_device_type();

    public int get_len_of_device_uid();

    public long get_device_uid();

    public I_SapResponseExtDeviceInfo get_ext_dev_info();
}
