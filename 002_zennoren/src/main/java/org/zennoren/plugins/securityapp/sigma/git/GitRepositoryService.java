/*
 * Clones Git repositories of Sigma rules into a local working directory, parses every YAML rule
 * found there, stores each parsed rule file in GridFS and the repository's file tree in the
 * database, then deletes the working directory. cloneRepository drives that flow through
 * resolveRepoDir, populateFiles and the repository database service. refreshRepository,
 * updateRepository and cloneDefaultRepository all reach it. The stored SigmaRepoFile list is later
 * read back by the directory listing and filtering methods, and importAllRulesInRepository passes
 * its file IDs to the rule service. When no base directory is configured, working directories live
 * under one temporary base directory held in a static field shared by all instances.
 */
package org.zennoren.plugins.securityapp.sigma.git;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.mongodb.MongoException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;
import javax.validation.constraints.NotEmpty;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.NotFoundException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.bson.types.ObjectId;
import org.eclipse.jgit.api.CheckoutCommand;
import org.eclipse.jgit.api.CloneCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.zennoren.plugins.files.FileOperationException;
import org.zennoren.plugins.files.impl.GridFSFileService;
import org.zennoren.plugins.securityapp.sigma.SigmaRule;
import org.zennoren.plugins.securityapp.sigma.SigmaRuleParser;
import org.zennoren.plugins.securityapp.sigma.SigmaRuleParsingException;
import org.zennoren.plugins.securityapp.sigma.SigmaRuleService;
import org.zennoren.plugins.securityapp.sigma.model.DBSigmaRuleService;
import org.zennoren.plugins.securityapp.sigma.model.SigmaRuleDto;
import org.zennoren.plugins.securityapp.sigma.rest.CreateUpdateRepoRequest;
import org.zennoren.plugins.securityapp.sigma.rest.GitRepositoryResponse;
import org.zennoren.plugins.securityapp.sigma.rest.ImportAllRulesRequest;
import org.zennoren.plugins.securityapp.sigma.rest.RepositoryCreateUpdateResponse;
import org.zennoren.plugins.securityapp.sigma.rest.RuleImportRequest;
import org.zennoren.plugins.securityapp.sigma.rest.RuleImportResponse;
import org.zennoren.security.UserContext;
import org.graylog2.database.PaginatedList;
import org.graylog2.rest.models.PaginatedResponse;
import org.graylog2.shared.utilities.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GitRepositoryService {
    private static final Logger LOG = LoggerFactory.getLogger(GitRepositoryService.class);
    /**
     * Matched case-insensitively in populateFiles, so names ending in ".YML" or ".Yaml" are picked
     * up as rules too.
     */
    private static final String[] YML_EXTENSIONS = {".yml", ".yaml"};
    private static final String SIGMAHQ_NAME = "SigmaHQ";
    private static final String SIGMAHQ_URI = "https://github.com/SigmaHQ/sigma.git";
    /**
     * Includes the remote prefix because, with directories set, cloneRepository uses the branch as
     * the checkout start point of a fresh no-checkout clone.
     */
    private static final String SIGMAHQ_BRANCH = "origin/master";
    private static final List<String> SIGMAHQ_DIRECTORIES = List.of("rules");
    /**
     * May be null or empty, in which case getRepoDir falls back to the shared temporary directory.
     */
    private final String repositoryDir;
    private final SigmaRuleParser sigmaRuleParser;
    private final GridFSFileService gridFSFileService;
    private final DBGitRepositoryService dbRepoService;
    private final DBSigmaRuleService dbRuleService;
    private final SigmaRuleService ruleService;
    /**
     * Static so every instance reuses the same temporary base; it is only read and written under
     * the class lock in getRepoDir, apart from the final read there.
     */
    private static Path tempRepoDir;

    @Inject
    public GitRepositoryService(DBGitRepositoryService dbRepoService,
                                SigmaRuleParser sigmaRuleParser,
                                GridFSFileService gridFSFileService,
                                DBSigmaRuleService dbRuleService,
                                SigmaRuleService ruleService,
                                @Named("sigma_git_repository_dir") @Nullable String repositoryDir) {
        this.dbRepoService = dbRepoService;
        this.sigmaRuleParser = sigmaRuleParser;
        this.gridFSFileService = gridFSFileService;
        this.dbRuleService = dbRuleService;
        this.ruleService = ruleService;
        this.repositoryDir = repositoryDir;
    }

    /**
     * With refresh false, a new repository record is created with a fresh ID. With refresh true,
     * the record with the same name must already exist; its ID is kept, its file list is replaced
     * and its old GridFS files are deleted afterwards.
     */
    public RepositoryCreateUpdateResponse cloneRepository(CreateUpdateRepoRequest request, boolean refresh)
            throws GitAPIException, MongoException, IOException {
        // Stays empty unless refreshing, so the deletion step at the end has nothing to remove for
        // a new repository.
        List<SigmaRepoFile> previousFiles = new ArrayList<>();
        final File repoDir = resolveRepoDir(request.name());
        // Depth 1 makes a shallow clone of only the latest commit, since only the current rule
        // files are read.
        final CloneCommand cloneCommand = new CloneCommand()
                .setURI(request.uri())
                .setDirectory(repoDir)
                .setDepth(1);

        // When specific directories are requested, nothing is checked out at clone time, so only
        // the listed paths reach the working tree through the checkout below.
        if (!request.directories().isEmpty()) {
            cloneCommand.setNoCheckout(true);
        }

        try (final Git git = cloneCommand.call()) {
            GitRepository.Builder repoBuilder = null;

            if (!request.directories().isEmpty()) {
                // With paths added, the command writes only those paths from the start point into
                // the working tree. Without a requested branch, the start point is the
                // remote-tracking ref of the cloned default branch, for example "origin/main".
                final CheckoutCommand checkoutCommand = git.checkout()
                        .setName("HEAD^")
                        .setStartPoint(Strings.isNullOrEmpty(request.branch()) ? "origin/" + git.getRepository().getBranch() : request.branch());
                for (String dir : request.directories()) {
                    checkoutCommand.addPath(dir);
                }
                checkoutCommand.call();
            } else if (!Strings.isNullOrEmpty(request.branch())) {
                git.checkout().setName(request.branch()).call();
            }

            // populateFiles below must receive a builder in either branch, because it sets the
            // file list on it.
            if (!refresh) {
                repoBuilder = GitRepository.builder()
                        .id(ObjectId.get().toString())
                        .uri(request.uri())
                        .branch(request.branch())
                        .name(request.name())
                        .files(new ArrayList<>())
                        .directories(request.directories());
            } else {
                // Refresh looks the record up by name, not ID, which is why callers pass the
                // stored name even when a rename is pending.
                GitRepository existingRepo = dbRepoService.getByName(request.name()).orElseThrow(
                        () -> new NotFoundException(StringUtils.f("Unable to find repository with name [%s] to refresh.", request.name())));
                previousFiles = existingRepo.files();
                repoBuilder = existingRepo.toBuilder()
                        .branch(request.branch())
                        .directories(request.directories())
                        .files(new ArrayList<>());
            }

            // Runs before build() so the builder carries the newly parsed file list; per-file
            // parse errors land in the response instead of failing the clone.
            final RepositoryCreateUpdateResponse response = populateFiles(repoDir, repoBuilder, refresh);
            GitRepository repo = repoBuilder.build();

            // Only a new record takes the value returned by save; on refresh the built object
            // already carries the existing ID.
            if (!refresh) {
                repo = dbRepoService.save(repo);
            } else {
                dbRepoService.update(repo);
            }

            // These gridfs entries will now be associated with the Sigma repository and will be deleted if
            // the repository is deleted.
            repo.files().stream()
                    .filter(file -> file.type().equals("file"))
                    .forEach(file -> gridFSFileService.setAdditionalMetadata(file.id(), ImmutableMap.of("temporary", false)));

            // Delete previous files if refreshing a repo.
            if (refresh) {
                // Old GridFS files are removed only after the updated record is saved, so a failed
                // update leaves the old files still referenced.
                previousFiles.stream().filter(file -> file.type().equals("file")).map(SigmaRepoFile::id).forEach(gridFSFileService::delete);
            }

            return response;
        } catch (GitAPIException e) {
            final String error = StringUtils.f("Error cloning Git repository at '%s': %s", request.uri(), e.getMessage());
            LOG.error(error, e);
            throw e;
        } catch (MongoException me) {
            final String error = StringUtils.f("Error saving Git repository metadata to DB: %s", me.getMessage());
            LOG.error(error, me);
            throw me;
        } finally {
            // Runs on success and failure alike. The working copy is never kept, because
            // everything needed later is already in GridFS and the database.
            deleteDirIfExists(request.name(), repoDir);
        }
    }

    public PaginatedResponse<GitRepositoryResponse> findPaginated(String query,
                                                                  int page,
                                                                  int perPage,
                                                                  String order,
                                                                  String sort) {
        final PaginatedList<GitRepository> paginatedList = dbRepoService.allFiltered(query, page, perPage, order, sort, null);
        final List<GitRepositoryResponse> listItems = paginatedList.delegate().stream().map(GitRepositoryResponse::fromRepository).collect(Collectors.toList());
        // The response keeps the source list's total and grand total, with a missing grand total
        // reported as 0.
        final PaginatedList<GitRepositoryResponse> paginatedListItems = new PaginatedList<>(listItems, paginatedList.pagination().total(), page, perPage, paginatedList.grandTotal().orElse(0L));
        return PaginatedResponse.create("sigma_git_repositories", paginatedListItems);
    }

    public Optional<GitRepository> getRepository(String id) {
        return dbRepoService.get(id);
    }

    public void deleteRepository(String id) {
        final Optional<GitRepository> repoOpt = dbRepoService.get(id);

        if (repoOpt.isEmpty()) {
            throw new NotFoundException(StringUtils.f("Unable to find repository with ID: '%s'", id));
        }

        // Delete GridFS files.
        final GitRepository repo = repoOpt.get();

        // Only "file" entries have GridFS content; directory entries exist only inside the
        // repository record.
        repo.files().stream()
                .filter(file -> file.type().equals("file"))
                .forEach(file -> {
                    try {
                        gridFSFileService.delete(file.id());
                    } catch (FileOperationException foe) {
                        // A failed file deletion is only logged, so the remaining files and the
                        // repository record are still deleted.
                        LOG.error("Error deleting Sigma repository file '{}' with ID '{}' from GridFS", file.name(), file.id(), foe);
                    }
                });

        // Delete the repo.
        dbRepoService.delete(id);
    }

    public List<SigmaRepoFile> getFilesInDirectory(String repoId, String path) {
        final GitRepository repo = getRepository(repoId).orElseThrow(
                () -> new NotFoundException(StringUtils.f("Unable to find repository with ID: '%s'", repoId)));

        // Stored paths are relative and contain "/" only below the top level, so this keeps just
        // the root entries.
        if (path.isEmpty() || path.equals("/")) {
            // We just want top-level directories and files if there is no path.
            return repo.files().stream()
                    .filter(file -> !file.path().contains("/"))
                    .collect(Collectors.toList());
        }

        // Normalizes "/rules" and "rules" to "rules/" so that the prefix match below works on the
        // stored relative paths.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        if (!path.endsWith("/")) {
            path = path + "/";
        }

        final String startsWithRegex = "^" + Pattern.quote(path);
        final Pattern startsWithPattern = Pattern.compile(startsWithRegex);

        // Keeps only direct children. For path "rules/", "rules/windows" leaves "windows", equal
        // to its name, so it is kept; "rules/windows/a.yml" leaves "windows/a.yml", not equal to
        // "a.yml", so it is dropped.
        return repo.files().stream()
                .filter(file -> startsWithPattern.matcher(file.path()).find() && file.path().replaceFirst(startsWithRegex, "").equals(file.name()))
                .sorted(Comparator.comparing(SigmaRepoFile::title))
                .collect(Collectors.toList());
    }

    public List<SigmaRepoFile> getFilteredFilesInDirectory(String repoId, String path, @NotEmpty String query) {
        final GitRepository repo = getRepository(repoId).orElseThrow(
                () -> new NotFoundException(StringUtils.f("Unable to find repository with ID: '%s'", repoId)));

        // Direct children of the path are found as in getFilesInDirectory. A child is returned if
        // it matches the query itself, or if it is a directory holding any matching file at any
        // depth, so that the user can navigate down to matches.
        final List<SigmaRepoFile> rulesMatchingPath;

        if (path.isEmpty() || path.equals("/")) {
            // We just want top-level directories and files if there is no path.
            rulesMatchingPath = repo.files().stream()
                    .filter(file -> !file.path().contains("/"))
                    .collect(Collectors.toList());
        } else {
            if (path.startsWith("/")) {
                path = path.substring(1);
            }

            if (!path.endsWith("/")) {
                path = path + "/";
            }

            // The path was already normalized to end with "/", so "rules/" never matches entries
            // of a sibling such as "rules2/".
            final String startsWithRegex = "^" + Pattern.quote(path);
            final Pattern startsWithPattern = Pattern.compile(startsWithRegex);

            rulesMatchingPath = repo.files().stream()
                    .filter(file -> startsWithPattern.matcher(file.path()).find() && file.path().replaceFirst(startsWithRegex, "").equals(file.name()))
                    .collect(Collectors.toList());
        }

        // All rules matching the query
        final List<SigmaRepoFile> rulesMatchingQuery = repo.files().stream()
                .filter(file -> filteredFile(file, query))
                .collect(Collectors.toList());

        // Returned rules match both query and path.
        return rulesMatchingPath.stream()
                .filter(ruleMatchingPath -> rulesMatchingQuery.contains(ruleMatchingPath) || (ruleMatchingPath.type().equals(SigmaRepoFile.DIR_TYPE) && dirContainsMatchingFile(ruleMatchingPath, rulesMatchingQuery)))
                .sorted(Comparator.comparing(SigmaRepoFile::title))
                .collect(Collectors.toList());
    }

    /**
     * The trailing "/" keeps directory "rules/win" from matching "rules/windows/a.yml". Any depth
     * below the directory counts, and the loop stops at the first match.
     */
    private boolean dirContainsMatchingFile(SigmaRepoFile dir, List<SigmaRepoFile> rulesMatchingQuery) {
        final String startsWithRegex = "^" + Pattern.quote(dir.path() + "/");
        final Pattern startsWithPattern = Pattern.compile(startsWithRegex);

        for (SigmaRepoFile queryFile : rulesMatchingQuery) {
            if (startsWithPattern.matcher(queryFile.path()).find()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Case-insensitive substring match on title, name, tags or product. Lowering with Locale.ROOT
     * keeps the result independent of the server locale, and null tags or products never match.
     */
    private boolean filteredFile(SigmaRepoFile file, String query) {
        query = query.toLowerCase(Locale.ROOT);

        return file.title().toLowerCase(Locale.ROOT).contains(query)
                || file.name().toLowerCase(Locale.ROOT).contains(query)
                || (file.tags() != null && file.tags().toLowerCase(Locale.ROOT).contains(query))
                || (file.product() != null && file.product().toLowerCase(Locale.ROOT).contains(query));
    }

    /**
     * Removes any leftover working directory first, then re-clones with the stored URI, branch and
     * directories in refresh mode, which keeps the record ID and replaces its files.
     */
    public RepositoryCreateUpdateResponse refreshRepository(String id) throws GitAPIException, MongoException, IOException {
        final GitRepository repoToRefresh = getRepository(id).orElseThrow(
                () -> new NotFoundException(StringUtils.f("Unable to find repository with ID: '%s'", id)));
        final File repoRoot = resolveRepoDir(repoToRefresh.name());
        deleteDirIfExists(id, repoRoot);
        return cloneRepository(CreateUpdateRepoRequest.builder()
                .name(repoToRefresh.name())
                .uri(repoToRefresh.uri())
                .directories(repoToRefresh.directories())
                .branch(repoToRefresh.branch())
                .build(), true);
    }

    /**
     * A re-clone is needed only if the branch or the directory list changed; a name-only change
     * just renames the record and reports zero successes and failures.
     */
    public RepositoryCreateUpdateResponse updateRepository(String id, CreateUpdateRepoRequest request) throws GitAPIException, MongoException, IOException {
        final GitRepository repoToUpdate = getRepository(id).orElseThrow(
                () -> new NotFoundException(StringUtils.f("Unable to find repository with ID: '%s'", id)));
        final File repoRoot = resolveRepoDir(repoToUpdate.name());
        deleteDirIfExists(id, repoRoot);

        final boolean nameHasChanged = !repoToUpdate.name().equals(request.name());
        // Directory lists are compared with List.equals, so the same directories in a different
        // order still trigger a refresh.
        final boolean repoNeedsRefresh = !repoToUpdate.branch().equals(request.branch()) || !repoToUpdate.directories().equals(request.directories());
        final RepositoryCreateUpdateResponse result;

        if (repoNeedsRefresh) {
            // Uses the old name because refresh mode finds the record by name; the rename only
            // happens after the refreshed record is saved.
            result = cloneRepository(CreateUpdateRepoRequest.builder()
                    .uri(repoToUpdate.uri())
                    .name(repoToUpdate.name())
                    .directories(request.directories())
                    .branch(request.branch())
                    .build(), true);

            if (nameHasChanged) {
                deleteDirIfExists(id, repoRoot);
                dbRepoService.updateName(id, request.name());
            }
        } else {
            dbRepoService.updateName(id, request.name());
            result = RepositoryCreateUpdateResponse.builder()
                    .successCount(0)
                    .failureCount(0)
                    .errors(new ArrayList<>())
                    .build();
        }

        return result;
    }

    /**
     * Every rule file's ID is its GridFS ID, so the rule service receives the stored rule sources
     * to import.
     */
    public RuleImportResponse importAllRulesInRepository(ImportAllRulesRequest request, UserContext userContext) {
        final GitRepository repository = getRepository(request.id()).orElseThrow(
                () -> new NotFoundException(StringUtils.f("Unable to find repository with ID: '%s'", request.id())));
        final Set<String> ruleIds = repository.files().stream()
                .filter(file -> file.type().equals(SigmaRepoFile.FILE_TYPE))
                .map(SigmaRepoFile::id)
                .collect(Collectors.toSet());
        return ruleService.importRules(convertImportAllRequest(request, ruleIds), userContext.getUser());
    }

    /**
     * A failed deletion becomes a 500 response rather than going ahead with a clone into a
     * non-empty directory.
     */
    private void deleteDirIfExists(String id, File rootDir) {
        if (rootDir.exists()) {
            try {
                FileUtils.deleteDirectory(rootDir);
            } catch (IOException e) {
                final String error = StringUtils.f("Error deleting existing Git repository [%s]", id);
                LOG.error(error, e);
                throw new InternalServerErrorException(error, e);
            }
        }
    }

    /**
     * Creates a new record, not a refresh, so calling it while a repository of that name exists
     * adds a second record.
     */
    public RepositoryCreateUpdateResponse cloneDefaultRepository() throws GitAPIException, MongoException, IOException {
        final CreateUpdateRepoRequest request = CreateUpdateRepoRequest.builder()
                .name(SIGMAHQ_NAME)
                .uri(SIGMAHQ_URI)
                .branch(SIGMAHQ_BRANCH)
                .directories(SIGMAHQ_DIRECTORIES)
                .build();
        return cloneRepository(request, false);
    }

    /**
     * Walks the working tree, builds one SigmaRepoFile per directory and per rule file, and sets
     * them on the builder. It returns counts of parsed and failed rule files, with one error
     * message per failure.
     */
    private RepositoryCreateUpdateResponse populateFiles(File repoPath, GitRepository.Builder repoBuilder, boolean refresh) {
        final String repoDir = repoPath.getAbsolutePath();
        final List<SigmaRepoFile> files = new ArrayList<>();
        Set<SigmaRuleDto> installedRules = new HashSet<>();
        // One timestamp for the whole pass, so every installed rule updated by this refresh gets
        // the same update time.
        DateTime updateTime = DateTime.now(DateTimeZone.UTC);
        if (refresh) {
            // Loaded once per refresh instead of once per file, because refreshExistingRule
            // searches this set for each parsed rule.
            installedRules = dbRuleService.streamAll().collect(Collectors.toSet());
        }
        int successCount = 0;
        int failureCount = 0;
        List<String> errors = new ArrayList<>();

        // Files must pass the YAML suffix filter and directories the Git directory filter. The
        // listing includes the root directory itself, which is skipped below.
        for (File file: FileUtils.listFilesAndDirs(repoPath, new SuffixFileFilter(YML_EXTENSIONS, IOCase.INSENSITIVE), GitDirectoryFileFilter.INSTANCE)) {
            final String absolutePath = file.getAbsolutePath();

            if (absolutePath.equals(repoDir)) {
                // Don't need to include the root repository dir.
                continue;
            }

            // Kept for directories. For rule files it is replaced by the GridFS ID once the
            // content is saved.
            final String fileId = ObjectId.get().toString();
            final boolean isDirectory = file.isDirectory();
            final String fileName = file.getName();

            // Stored paths are relative: with root "/tmp/base/repo", file
            // "/tmp/base/repo/rules/a.yml" gets path "rules/a.yml". Title defaults to the file
            // name and is replaced by the rule title when parsing succeeds.
            final SigmaRepoFile.Builder fileBuilder = SigmaRepoFile.builder()
                    .id(fileId)
                    .name(fileName)
                    .title(fileName)
                    .type(isDirectory ? SigmaRepoFile.DIR_TYPE : SigmaRepoFile.FILE_TYPE)
                    .path(absolutePath.replace(repoDir + "/", ""))
                    .ruleDescription("");

            if (!isDirectory) {
                try {
                    final byte[] fileBytes = FileUtils.readFileToByteArray(file);
                    // The bytes are read once and reused for parsing, for GridFS storage and, on
                    // refresh, as the stored rule source.
                    final SigmaRule newRule = sigmaRuleParser.parse(new ByteArrayInputStream(fileBytes));
                    fileBuilder.title(newRule.title());
                    fileBuilder.product(newRule.logSource().product());

                    if (newRule.description() != null) {
                        fileBuilder.ruleDescription(newRule.description());
                    }

                    if (newRule.tags() != null) {
                        fileBuilder.tags(String.join(" ", newRule.tags()));
                    }

                    // Saved as temporary; cloneRepository clears that flag only after the
                    // repository record is saved.
                    fileBuilder.id(gridFSFileService.save(
                            new ByteArrayInputStream(fileBytes),
                            fileName,
                            "application/json",
                            ImmutableMap.of("temporary", true)));

                    // Persist the full Sigma rule YAML in Mongo if the rule is already installed.
                    if (refresh) {
                        refreshExistingRule(installedRules, newRule, updateTime, fileBytes);
                    }

                    successCount++;
                } catch (IOException e) {
                    final String error = StringUtils.f("Error opening '%s' to parse Sigma rule source file.", fileName);
                    LOG.error(error, e);
                    errors.add(error);
                    failureCount++;
                    // Skipping here leaves an unreadable or unparsable file out of the stored
                    // tree, while its directory entries are still kept.
                    continue;
                } catch (SigmaRuleParsingException srpe) {
                    final String error = StringUtils.f("Error parsing '%s': %s", fileName, srpe.getMessage());
                    LOG.error(error, srpe);
                    errors.add(error);
                    failureCount++;
                    continue;
                }
            }

            files.add(fileBuilder.build());
        }

        repoBuilder.files(files);

        return RepositoryCreateUpdateResponse.builder()
                .successCount(successCount)
                .failureCount(failureCount)
                .errors(errors)
                .build();
    }

    /**
     * Updates the source of an installed rule whose title and ID match the new rule. For example,
     * an installed rule titled "X" with a null ID matches a new rule titled "X" with a null ID,
     * but not one titled "X" with any non-null ID.
     */
    private void refreshExistingRule(Set<SigmaRuleDto> existingRuleDtos, SigmaRule newRule, DateTime updateTime, byte[] fileBytes) {
        final Optional<SigmaRuleDto> optionalRuleDto = existingRuleDtos.stream()
                .filter(dto -> {
                    final SigmaRule existingRule = dto.parsedRule();
                    final boolean titlesMatch = existingRule.title().equals(newRule.title());
                    final boolean idsAreNull = existingRule.id() == null && newRule.id() == null;
                    final boolean idsMatch = idsAreNull || (existingRule.id() != null && existingRule.id().equals(newRule.id()));
                    return titlesMatch && idsMatch;
                })
                .findFirst();
        if (optionalRuleDto.isPresent()) {
            SigmaRuleDto existingDto = optionalRuleDto.get();
            // Only the first match is updated; if nothing matches, the rule is not installed and
            // nothing is written.
            dbRuleService.updateRuleSource(existingDto.id(), newRule, new String(fileBytes, StandardCharsets.UTF_8), updateTime);
        }
    }

    /**
     * Every rule gets the same interval, search window, streams and notifications from the
     * request.
     */
    private RuleImportRequest convertImportAllRequest(ImportAllRulesRequest request, Set<String> ruleIds) {
        final Set<RuleImportRequest.RuleConfiguration> ruleConfigurations = ruleIds.stream().map(id -> RuleImportRequest.RuleConfiguration.builder()
                .id(id)
                .executeEveryMs(request.executeEveryMs())
                .searchWithinMs(request.searchWithinMs())
                .streams(request.streams())
                .notifications(request.notifications())
                .build()).collect(Collectors.toSet());
        return RuleImportRequest.builder().rules(ruleConfigurations).build();
    }

    /**
     * Without a configured directory, one temporary directory is created on first use and reused by
     * every instance; a new instance comes with each request.
     */
    private Path getRepoDir() throws IOException {
        // The class lock stops two instances from each creating their own temporary directory on
        // first use.
        synchronized (GitRepositoryService.class) {
            if (Strings.isNullOrEmpty(repositoryDir) && tempRepoDir == null) {
                tempRepoDir = Files.createTempDirectory(
                        Path.of(System.getProperty("java.io.tmpdir")),
                        "sigma-repositories");
            }
        }
        return Strings.isNullOrEmpty(repositoryDir) ?
                tempRepoDir :
                Path.of(repositoryDir);
    }

    /**
     * Rejects names that leave or equal the base directory after normalization. With base "/base",
     * "../x" resolves to "/x" and "." resolves to "/base", so both are refused, while "a/../b"
     * becomes "/base/b" and is accepted.
     */
    private File resolveRepoDir(String name) throws IOException {
        final Path baseDir = getRepoDir().toAbsolutePath().normalize();
        final Path dir = baseDir.resolve(name).normalize();
        if (!dir.startsWith(baseDir) || dir.equals(baseDir)) {
            throw new BadRequestException(StringUtils.f("Invalid repository name [%s]", name));
        }
        return dir.toFile();
    }
}
