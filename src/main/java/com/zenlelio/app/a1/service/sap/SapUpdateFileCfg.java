/*
 * Holds a one-byte update-file configuration. The public constructor accepts only CFG_PLAIN or
 * CFG_256 and throws for anything else, while the private constructor leaves config at 0.
 */
package com.zenlelio.app.a1.service.sap;

public class SapUpdateFileCfg {
    private byte config = 0;

    public static final int SIZE_IN_BYTES = 1;

    public static final byte CFG_MASK = 0x07;
    public static final byte CFG_PLAIN = 1;
    public static final byte CFG_256 = 2;

    private SapUpdateFileCfg() {

    }

    public SapUpdateFileCfg(byte config) {
        if (config != CFG_PLAIN &&
                config != CFG_256) {
            throw new IllegalArgumentException("invalid config = " + config);
        }
        this.config = config;
    }

    public byte get_config() {
        return config;
    }
}
