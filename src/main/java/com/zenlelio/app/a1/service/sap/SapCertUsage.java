/*
 * Wraps a certificate-usage enum and maps raw bytes to it. The static lookups scan the enum
 * constants in declaration order. is_valid_usage reports whether a byte has a match, and
 * to_cert_usage returns that constant or throws.
 */
package com.zenlelio.app.a1.service.sap;

public class SapCertUsage {
    private CertUsage usage;

    public SapCertUsage(CertUsage usage) {
        this.usage = usage;
    }

    @Override
    public String toString() {
        return "SapCertUsage{" +
                "usage=" + usage +
                '}';
    }

    public CertUsage get_usage() {
        return usage;
    }

    public void set_usage(CertUsage usage) {
        this.usage = usage;
    }

    /**
     * The codes are not contiguous, so only the ten listed values pass. For example, 7 and 12 both
     * return false.
     */
    static public boolean is_valid_usage(byte cert_usage_byte) {
        CertUsage[] values = CertUsage.values();
        for (CertUsage cert_usage : values) {
            if (cert_usage_byte == cert_usage.get_usage()) return true;
        }
        return false;
    }

    /**
     * A byte with no matching constant throws IllegalArgumentException. For example, 20 maps to
     * LICENSE.
     */
    static public CertUsage to_cert_usage(byte cert_usage_byte) {
        CertUsage[] values = CertUsage.values();
        for (CertUsage cert_usage : values) {
            if (cert_usage_byte == cert_usage.get_usage()) return cert_usage;
        }
        throw new IllegalArgumentException(cert_usage_byte + " isn't valid cert usage.");
    }

    public enum CertUsage {
        UNDEFINED((byte) 0),
        ROOT((byte) 1),
        COMPANY((byte) 5),
        PRODUCT_LINE((byte) 6),
        PRODUCT((byte) 10),
        PRODUCT_END((byte) 11),
        FIRMWARE((byte) 15),
        FIRMWARE_END((byte) 16),
        LICENSE((byte) 20),
        LICENSE_END((byte) 21);

        private final byte usage;

        CertUsage(byte usage) {
            this.usage = usage;
        }

        public byte get_usage() {
            return usage;
        }
    }
}
