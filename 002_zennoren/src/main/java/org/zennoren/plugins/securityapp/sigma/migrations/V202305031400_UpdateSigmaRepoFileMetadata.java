/*
 * Rebuilds each stored repository's file list, keeping its order. Entries of the rule-file type
 * are replaced by copies that carry metadata taken from their parsed GridFS content. Each
 * repository is then saved as a whole.
 */
package org.zennoren.plugins.securityapp.sigma.migrations;

import org.graylog2.migrations.Migration;
import org.zennoren.plugins.files.impl.GridFSFileService;
import org.zennoren.plugins.securityapp.sigma.SigmaRule;
import org.zennoren.plugins.securityapp.sigma.SigmaRuleParser;
import org.zennoren.plugins.securityapp.sigma.git.DBGitRepositoryService;
import org.zennoren.plugins.securityapp.sigma.git.GitRepository;
import org.zennoren.plugins.securityapp.sigma.git.SigmaRepoFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import javax.inject.Inject;
import java.io.ByteArrayInputStream;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills the rule metadata (description, product, tags) of stored repository rule files from the
 * rule file kept in GridFS. Directories and files that can't be read or parsed stay as they are.
 */
public class V202305031400_UpdateSigmaRepoFileMetadata extends Migration {
    private static final Logger LOG = LoggerFactory.getLogger(V202305031400_UpdateSigmaRepoFileMetadata.class);
    private final DBGitRepositoryService repositoryService;
    private final GridFSFileService fileService;
    private final SigmaRuleParser parser;

    @Inject
    public V202305031400_UpdateSigmaRepoFileMetadata(DBGitRepositoryService repositoryService, GridFSFileService fileService,
                                                      SigmaRuleParser parser) {
        this.repositoryService = repositoryService;
        this.fileService = fileService;
        this.parser = parser;
    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2023-05-03T14:00:00Z");
    }

    @Override
    public void upgrade() {
        // All repositories are collected first, and every one is saved again, even when none of
        // its files changed.
        for (GitRepository repository : repositoryService.streamAll().toList()) {
            final List<SigmaRepoFile> files = new ArrayList<>();
            for (SigmaRepoFile file : repository.files()) {
                // Only entries whose type equals FILE_TYPE are read and parsed; all other entries
                // are copied unchanged at the same position.
                files.add(SigmaRepoFile.FILE_TYPE.equals(file.type()) ? withMetadata(file) : file);
            }
            // toBuilder keeps id, name, uri, branch and directories, so only the file list differs
            // in the saved document.
            repositoryService.update(repository.toBuilder().files(files).build());
        }
    }

    private SigmaRepoFile withMetadata(SigmaRepoFile file) {
        try {
            // The file's id serves as its GridFS key; read returns the raw bytes, which are parsed
            // as a Sigma rule.
            final SigmaRule rule = parser.parse(new ByteArrayInputStream(fileService.read(file.id())));
            // A missing description becomes "" because ruleDescription may not be null. The
            // product is taken from the log source when one exists. Tags are joined with spaces,
            // so [a, b] gives "a b", while null or empty tags give null.
            return file.toBuilder()
                    .ruleDescription(rule.description() == null ? "" : rule.description())
                    .product(rule.logSource() == null ? null : rule.logSource().product())
                    .tags(rule.tags() == null || rule.tags().isEmpty() ? null : String.join(" ", rule.tags()))
                    .build();
        } catch (Exception e) {
            // Any exception, whether from reading or from parsing, is logged, and the original
            // entry is kept.
            LOG.warn("Could not read Sigma repository file <{}>: {}", file.id(), e.getMessage());
            return file;
        }
    }
}
