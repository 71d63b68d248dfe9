/*
 * A mutable holder for an organisation's name, its code-of-conduct text and its rules for
 * admitting responders. The class keeps two pairs of settings, one for responders without a
 * certificate and one for responders with one. Each pair is an allow flag with an integer tier.
 */
package com.drarerel.alerter.model;

public class OrgSummary {
    private String name;
    private String codeOfConduct;
    /**
     * Nothing here links a flag to its tier. The tier keeps its value even while the matching flag
     * is false.
     */
    private boolean allowRespondersWithNoCertificate;
    private int noCertificateTier;
    private boolean allowRespondersWithCertificate;
    private int withCertificateTier;
    /**
     * Public and with no accessor, so callers read and write it directly. It defaults to 0 until
     * they do.
     */
    public int ID;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCodeOfConduct() {
        return codeOfConduct;
    }

    public void setCodeOfConduct(String codeOfConduct) {
        this.codeOfConduct = codeOfConduct;
    }

    public boolean isAllowRespondersWithNoCertificate() {
        return allowRespondersWithNoCertificate;
    }

    public void setAllowRespondersWithNoCertificate(boolean allowRespondersWithNoCertificate) {
        this.allowRespondersWithNoCertificate = allowRespondersWithNoCertificate;
    }

    public int getNoCertificateTier() {
        return noCertificateTier;
    }

    public void setNoCertificateTier(int noCertificateTier) {
        this.noCertificateTier = noCertificateTier;
    }

    public boolean isAllowRespondersWithCertificate() {
        return allowRespondersWithCertificate;
    }

    public void setAllowRespondersWithCertificate(boolean allowRespondersWithCertificate) {
        this.allowRespondersWithCertificate = allowRespondersWithCertificate;
    }

    public int getWithCertificateTier() {
        return withCertificateTier;
    }

    public void setWithCertificateTier(int withCertificateTier) {
        this.withCertificateTier = withCertificateTier;
    }
}
