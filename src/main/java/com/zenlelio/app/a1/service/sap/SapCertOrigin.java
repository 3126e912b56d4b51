/*
 * Wraps a certificate-origin enum and maps raw bytes to it. Both static lookups scan the enum
 * constants linearly. is_valid_origin answers yes or no, and to_cert_origin returns the matching
 * constant or throws.
 */
package com.zenlelio.app.a1.service.sap;

public class SapCertOrigin {
    private CertOrigin origin;

    public SapCertOrigin(CertOrigin origin) {
        this.origin = origin;
    }

    @Override
    public String toString() {
        return "SapCertOrigin{" +
                "origin=" + origin +
                '}';
    }

    public CertOrigin get_origin() {
        return origin;
    }

    public void set_origin(CertOrigin origin) {
        this.origin = origin;
    }

    /**
     * Example: 2 matches RIG and returns true; 3 matches nothing and returns false.
     */
    static public boolean is_valid_origin(byte cert_origin_byte) {
        CertOrigin[] values = CertOrigin.values();
        for (CertOrigin cert_origin : values) {
            if (cert_origin_byte == cert_origin.get_origin()) return true;
        }
        return false;
    }

    /**
     * Unknown bytes throw IllegalArgumentException instead of returning null. Callers can test
     * with is_valid_origin first to avoid the exception.
     */
    static public CertOrigin to_cert_origin(byte cert_origin_byte) {
        CertOrigin[] values = CertOrigin.values();
        for (CertOrigin cert_origin : values) {
            if (cert_origin_byte == cert_origin.get_origin()) return cert_origin;
        }
        throw new IllegalArgumentException(cert_origin_byte + " isn't valid cert origin.");
    }

    public enum CertOrigin {
        UNDEFINED((byte) 0),
        PRODUCTION((byte) 1),
        RIG((byte) 2);
        private final byte origin;

        CertOrigin(byte origin) {
            this.origin = origin;
        }

        public byte get_origin() {
            return this.origin;
        }
    }
}
