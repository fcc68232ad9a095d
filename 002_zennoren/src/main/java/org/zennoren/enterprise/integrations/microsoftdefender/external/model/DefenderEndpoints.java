package org.zennoren.enterprise.integrations.microsoftdefender.external.model;

/** The Defender for Endpoint API and the token scope that grants access to it. */
public final class DefenderEndpoints {
    public static final String RESOURCE_URL = "https://api.securitycenter.microsoft.com/";
    public static final String AUTH_SCOPE = "https://api.securitycenter.microsoft.com/.default";

    private DefenderEndpoints() {
    }
}
