/*
 * Packs MIFARE transponder request options into one config byte. Bit 0 says whether an end exists,
 * bit 1 whether an IM id is available, bits 4 and 5 pick the UID filter size, and bit 6 turns
 * open-id writing on. One constructor ORs four option values together, the other takes a ready
 * byte, and the query methods mask their bits back out.
 */
package com.zenlelio.app.a1.service.sap.request;

/**
 * SAP MIFARE transponder request configuration.
 */
public class SapMifTranspReqCfg {

    /**
     * The zero-valued options add no bits when ORed, so choosing one of them just leaves its field
     * clear.
     */
    public static final byte ONLY_START_EXISTS = 0;
    public static final byte START_AND_END_EXISTS = 1;
    public static final byte IM_ID_16_BIT = 2;
    public static final byte IM_ID_NOT_AVAILABLE = 0;
    public static final byte UID_FILTER_DISABLED = 0;
    public static final byte UID_FILTER_4_OCTET = (byte) 0x10;
    public static final byte UID_FILTER_7_OCTET = 0x20;
    public static final byte UID_FILTER_10_OCTET = 0x30;
    public static final byte WRITE_OPEN_ID_OFF = 0;
    public static final byte WRITE_OPEN_ID_ON = (byte) 0x40;

    private byte config = 0;


    public SapMifTranspReqCfg(byte im_id_cfg, byte exists_cfg, byte uid_filter_cfg, byte write_open_cfg)
    {
        this.config |= im_id_cfg;
        this.config |= exists_cfg;
        this.config |= uid_filter_cfg;
        this.config |= write_open_cfg;
    }

    public SapMifTranspReqCfg(byte config)
    {
        this.config = config;
    }

    public boolean end_exists() {
        return (config & START_AND_END_EXISTS) != 0;
    }
    public byte get_config() { return config; }
    public int get_uid_size()
    {
        // The UID filter is a two-bit field, so compare the whole field.
        int uid_filter = config & UID_FILTER_10_OCTET;
        // Example: options 0x02, 0x01, 0x20 and 0x40 give config 0x63, and 0x63 & 0x30 is 0x20, so
        // the size is 7; a cleared field returns 0.
        if(uid_filter == UID_FILTER_4_OCTET) return 4;
        if(uid_filter == UID_FILTER_7_OCTET) return 7;
        if(uid_filter == UID_FILTER_10_OCTET) return 10;
        return 0;
    }
    public boolean im_id_available() {
        return (config & IM_ID_16_BIT) != 0;
    }
    public boolean write_open_id() {
        return (config & WRITE_OPEN_ID_ON) != 0;
    }
}
