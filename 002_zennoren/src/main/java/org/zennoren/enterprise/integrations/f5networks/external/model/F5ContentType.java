package org.zennoren.enterprise.integrations.f5networks.external.model;

import java.util.Locale;

/** The BIG-IP system logs; the API names them in lower case. */
public enum F5ContentType {
    GTM, LTM, DAEMON, KERNEL, MAIL, MESSAGES, SECURITY, TMM, USER, AUDIT, WEBUI;

    public String apiString() {
        return name().toLowerCase(Locale.ROOT);
    }
}
