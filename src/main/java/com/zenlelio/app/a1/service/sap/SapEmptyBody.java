/*
 * Frame body that adds no bytes, so the frame serializes to its header alone.
 */
package com.zenlelio.app.a1.service.sap;

import java.util.ArrayList;

public class SapEmptyBody extends SapBody implements I_SapEmptyBody
{
    @Override
    public void serialize(ArrayList<Byte> arrayList_byte) {

    }
}
