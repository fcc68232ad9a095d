package org.zennoren.plugins.cloud.license;

import java.time.ZonedDateTime;

import javax.inject.Inject;

import org.graylog2.migrations.Migration;

/**
 * Installs the configured license during migrations. Writing is skipped when the same license id
 * is already stored.
 */
public class V20211015134000_AddLicenseMigration extends Migration {

    private final LicenseWriter licenseWriter;

    @Inject
    public V20211015134000_AddLicenseMigration(LicenseWriter licenseWriter) {
        this.licenseWriter = licenseWriter;
    }

    @Override
    public ZonedDateTime createdAt() {
        // This timestamp fixes where the migration sorts among the others, so keep it unchanged.
        return ZonedDateTime.parse("2021-10-15T13:40:00Z");
    }

    @Override
    public void upgrade() {
        licenseWriter.write();
    }
}
