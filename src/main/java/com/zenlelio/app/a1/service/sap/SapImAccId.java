/*
 * Packs one of the four access levels and an access id into a 16-bit value and appends it to a
 * byte list.
 */
package com.zenlelio.app.a1.service.sap;

import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapImAccId {

    public static final int ACC_LEVEL_1 = 0;
    public static final int ACC_LEVEL_2 = 1;
    public static final int ACC_LEVEL_3 = 2;
    public static final int ACC_LEVEL_4 = 3;

    private int acc_level;
    private int acc_id;

    public SapImAccId(int acc_level, int acc_id) {
        if (acc_level != ACC_LEVEL_1 && acc_level != ACC_LEVEL_2 && acc_level != ACC_LEVEL_3 && acc_level != ACC_LEVEL_4) {
            throw new IllegalArgumentException("invalid acc_level = "+acc_level);
        }
        this.acc_level = acc_level;
        this.acc_id = acc_id;
    }

    public void serialize(ArrayList<Byte> data) {
        // The id starts at bit 3, above the level. For example, id 5 at level 2 gives (5 << 3) | 2
        // = 42. Id bits shifted past bit 15 are lost in the cast.
        short imAccId = (short) ((acc_id << 3) | acc_level);

        ByteUtils.shortToBytes(imAccId, data);
    }
}
