/*
 * Works rule by rule. A rule whose source fails to parse is logged and left unchanged, and the
 * remaining rules are still processed.
 */
package org.zennoren.plugins.securityapp.sigma.migrations;

import org.graylog2.migrations.Migration;
import org.zennoren.plugins.securityapp.sigma.SigmaRule;
import org.zennoren.plugins.securityapp.sigma.SigmaRuleParser;
import org.zennoren.plugins.securityapp.sigma.SigmaRuleParsingException;
import org.zennoren.plugins.securityapp.sigma.model.DBSigmaRuleService;
import org.zennoren.plugins.securityapp.sigma.model.SigmaRuleDto;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import javax.inject.Inject;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;

/**
 * Re-parses every stored rule from its YAML source, so searches given as lists of maps are stored
 * in the current parsed form. The update time is kept.
 */
public class V202301101700_UpdateSigmaRulesForListsOfMaps extends Migration {
    private static final Logger LOG = LoggerFactory.getLogger(V202301101700_UpdateSigmaRulesForListsOfMaps.class);
    private final DBSigmaRuleService dbRuleService;
    private final SigmaRuleParser parser;

    @Inject
    public V202301101700_UpdateSigmaRulesForListsOfMaps(DBSigmaRuleService dbRuleService, SigmaRuleParser parser) {
        this.dbRuleService = dbRuleService;
        this.parser = parser;
    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2023-01-10T17:00:00Z");
    }

    @Override
    public void upgrade() {
        // The whole stream is collected into a list before any rule is updated.
        dbRuleService.streamAll().toList().forEach(dto -> {
            try {
                // The stored source is encoded as UTF-8 bytes, because the parser reads from an
                // InputStream.
                final SigmaRule parsed = parser.parse(new ByteArrayInputStream(dto.ruleSource().getBytes(StandardCharsets.UTF_8)));
                // Only the parsed form changes; the id, the source and updatedAt are passed back
                // exactly as they were read.
                dbRuleService.updateRuleSource(dto.id(), parsed, dto.ruleSource(), dto.updatedAt());
            } catch (SigmaRuleParsingException e) {
                // Only parsing errors are caught here; the rule keeps its previous parsed form and
                // the loop moves on.
                LOG.warn("Could not re-parse Sigma rule <{}>: {}", dto.id(), e.getMessage());
            }
        });
    }
}
