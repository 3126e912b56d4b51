/*
 * Holds a certificate as an ordered list of SapTlvd entries and converts it to and from bytes. The
 * byte-array constructor first validates every entry from the start position to the end of the
 * frame with check_certificate, and only then parses them. serialize and to_bytearray write the
 * entries back in list order.
 */
package com.zenlelio.app.a1.service.sap;

import java.util.ArrayList;

public class SapCertificate {
    /**
     * Entries are kept in insertion order, and that order is the order in which they are
     * serialized.
     */
    ArrayList<SapTlvd> cert_entrys;

    public SapCertificate() {
        cert_entrys = new ArrayList<>();
    }

    public SapCertificate(SapTlvd first_cert_entry) {
        cert_entrys = new ArrayList<>();
        cert_entrys.add(first_cert_entry);
    }

    /**
     * The whole frame tail must be valid before anything is parsed, so a bad entry anywhere leaves
     * no partly filled object. The loop relies on each SapTlvd.set call returning the position
     * just after the entry it read. The entries must therefore end exactly at frame.length.
     */
    public SapCertificate(byte[] frame, int position) throws Exception {
        cert_entrys = new ArrayList<>();
        IllegalArgumentException ret = check_certificate(frame, position);
        if (ret != null) throw ret;

        int current_pos = position;
        while (current_pos < frame.length) {
            SapTlvd sap_tlvd = new SapTlvd();
            current_pos = sap_tlvd.set(frame, current_pos);
            cert_entrys.add(sap_tlvd);
        }
    }

    public void add_entry(SapTlvd sapTlvd) {
        cert_entrys.add(sapTlvd);
    }

    /**
     * Returns the error instead of throwing it, and returns null when every entry is valid. An
     * empty tail (position at or past frame.length) counts as invalid. Any exception from
     * SapTlvd.check_tlvd is wrapped together with the position at which it occurred.
     */
    public static IllegalArgumentException check_certificate(byte[] frame, int position) {
        if (position >= frame.length) {
            return new IllegalArgumentException("SapCertificate.check_certificate() frame.length <= current_position");
        }
        int current_pos = position;
        try {
            while (current_pos < frame.length)
                current_pos = SapTlvd.check_tlvd(frame, current_pos);
        } catch (Exception e) {
            return new IllegalArgumentException("SapCertificate.check_certificate() position = " + current_pos + " SapTlvd.check_tlvd() returns " + e.toString());
        }
        return null;
    }

    public void serialize(ArrayList<Byte> arrayList_byte) {
        if (cert_entrys.size() > 0) {
            for (SapTlvd sapTlvd : cert_entrys) sapTlvd.serialize(arrayList_byte);
        }
    }


    @Override
    public String toString() {
        return "SapCertificate{" +
                "cert_entrys=" + cert_entrys +
                '}';
    }

    /**
     * Unboxes the serialized list into a new array of the same length. An empty certificate gives
     * an empty array.
     */
    public byte[] to_bytearray() {
        ArrayList<Byte> arrayList_byte = new ArrayList<>();
        serialize(arrayList_byte);
        int size = arrayList_byte.size();
        byte[] byte_array_bytes = new byte[size];
        for (int i = 0; i < size; i++) byte_array_bytes[i] = arrayList_byte.get(i);
        return byte_array_bytes;
    }

}
