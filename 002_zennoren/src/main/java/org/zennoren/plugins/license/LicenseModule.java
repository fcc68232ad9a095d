package org.zennoren.plugins.license;

import com.google.inject.Provides;
import com.google.inject.multibindings.OptionalBinder;

import io.jsonwebtoken.JwtParser;
import io.jsonwebtoken.Jwts;

import java.net.URI;
import java.util.Set;

import javax.inject.Named;
import javax.inject.Singleton;

import org.graylog2.plugin.PluginConfigBean;
import org.graylog2.plugin.PluginModule;
import org.zennoren.plugins.license.api.LicenseManager;
import org.zennoren.plugins.license.api.LicenseService;

/**
 * The license store, status and checks: LicenseManager (a default the cloud module may replace),
 * the @RequiresLicense request filter, the license report periodical and its settings, and the
 * license check enterprise search asks. Token signatures are checked with LicenseSigningKeyResolver.
 */
public class LicenseModule extends PluginModule {
    @Override
    public Set<? extends PluginConfigBean> getConfigBeans() {
        return Set.of(new LicenseConfiguration());
    }

    @Override
    protected void configure() {
        OptionalBinder.newOptionalBinder(binder(), LicenseManager.class).setDefault().to(DefaultLicenseManager.class);
        bind(LicenseService.class).to(LicenseServiceImpl.class);
        addJerseyDynamicFeature(CheckLicenseDynamicFeature.class);
        addPeriodical(LicenseReportPeriodical.class);
    }

    @Provides
    @Singleton
    JwtParser licenseJwtParser(LicenseSigningKeyResolver signingKeyResolver) {
        return Jwts.parserBuilder().setSigningKeyResolver(signingKeyResolver).build();
    }

    @Provides
    @Named("ViewsLicenseCheck")
    LicenseCheck viewsLicenseCheck(LicenseManager licenseManager) {
        return () -> licenseManager.hasValidLicense(URI.create(LicenseManager.ENTERPRISE));
    }
}
