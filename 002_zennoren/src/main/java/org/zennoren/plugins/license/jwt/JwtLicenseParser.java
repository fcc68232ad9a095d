package org.zennoren.plugins.license.jwt;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtParser;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.zennoren.plugins.license.api.License;
import org.zennoren.plugins.license.api.LicenseEnterprise;
import org.zennoren.plugins.license.api.LicenseObjectMapper;
import org.zennoren.plugins.license.api.Licensee;
import org.zennoren.plugins.license.api.claims.EnterpriseClaimsV1;
import org.zennoren.plugins.license.api.claims.EnterpriseClaimsV2;

/**
 * Reads a license from a signed JWT. The signature is checked by the injected parser (its key
 * comes from LicenseSigningKeyResolver); a token that fails the check throws a JwtException or
 * the resolver's exception. Claims: jti, iss, sub, nbf, iat, exp; "version"; "trial"; the
 * licensee's "company", "name", "email"; and "enterprise" in the form of its version
 * (EnterpriseClaimsV1 for version 1, EnterpriseClaimsV2 otherwise).
 */
@Singleton
public class JwtLicenseParser {
    private final JwtParser jwtParser;

    @Inject
    public JwtLicenseParser(JwtParser jwtParser) {
        this.jwtParser = jwtParser;
    }

    public License parse(String token) {
        final Claims claims = jwtParser.parseClaimsJws(token).getBody();
        final int version = claims.get("version", Integer.class);
        final Object enterprise = claims.get("enterprise");
        return License.builder()
                .version(version)
                .id(claims.getId())
                .issuer(claims.getIssuer())
                .subject(claims.getSubject())
                .audience(Licensee.fromClaims(claims))
                .trial(Boolean.TRUE.equals(claims.get("trial", Boolean.class)))
                .notBeforeDate(utc(claims.getNotBefore()))
                .issueDate(utc(claims.getIssuedAt()))
                .expirationDate(utc(claims.getExpiration()))
                .enterprise(version == 1 ? fromV1(convert(enterprise, EnterpriseClaimsV1.class)) : fromV2(convert(enterprise, EnterpriseClaimsV2.class)))
                .build();
    }

    private static <T> T convert(Object claim, Class<T> type) {
        return LicenseObjectMapper.get().convertValue(claim, type);
    }

    private static ZonedDateTime utc(Date date) {
        return ZonedDateTime.ofInstant(date.toInstant(), ZoneOffset.UTC);
    }

    // Version 1 licenses limit only cluster ids and nodes: no remote check, no traffic limit.
    private static LicenseEnterprise fromV1(EnterpriseClaimsV1 claims) {
        return LicenseEnterprise.builder()
                .clusterIds(claims.clusterIds())
                .numberOfNodes(claims.numberOfNodes())
                .requireRemoteCheck(false)
                .allowedRemoteCheckFailures(0)
                .trafficLimit(Long.MAX_VALUE)
                .trafficCheckRange(Duration.ZERO)
                .allowedTrafficViolations(0)
                .expirationWarningRange(Duration.ZERO)
                .build();
    }

    // Version 2 licenses no longer limit the number of nodes.
    private static LicenseEnterprise fromV2(EnterpriseClaimsV2 claims) {
        return LicenseEnterprise.builder()
                .clusterIds(claims.clusterIds())
                .numberOfNodes(Integer.MAX_VALUE)
                .requireRemoteCheck(claims.requireRemoteCheck())
                .allowedRemoteCheckFailures(claims.allowedRemoteCheckFailures())
                .trafficLimit(claims.trafficLimit())
                .trafficCheckRange(claims.trafficCheckRange())
                .allowedTrafficViolations(claims.allowedTrafficViolations())
                .expirationWarningRange(claims.expirationWarningRange())
                .build();
    }
}
