/*
 * Wraps a 16-bit firmware id. APP_FIRMWARE_ID is the one fixed id defined here.
 */
package com.zenlelio.app.a1.service.sap;

public class SapFirmwareId
{
    static public final short APP_FIRMWARE_ID = 30000;
    private short id;

    public SapFirmwareId(short id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "SapFirmwareId{" +
                "id=" + id +
                '}';
    }

    public short get_id() {
        return id;
    }

    public void set_id(short id) {
        this.id = id;
    }
}
