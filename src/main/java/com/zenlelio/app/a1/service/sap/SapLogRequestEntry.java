/*
 * Serializes a log request as the 2-byte options word from SapLogGetCfg followed by a 4-byte log
 * limit, in that order.
 */
package com.zenlelio.app.a1.service.sap;

import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapLogRequestEntry {
    private final SapLogGetCfg config; //2 Byte
    private final long log_limit; //4 Byte

    public SapLogRequestEntry(SapLogGetCfg config, long log_limit){
        this.config = config;
        this.log_limit = log_limit;
    }

    public void serialize(final ArrayList<Byte> dest){
        ByteUtils.shortToBytes(this.config.get(), dest);
        // The cast keeps only the low 32 bits of the limit.
        ByteUtils.intToBytes((int)this.log_limit, dest);
    }
}
