/*
 * Extends the local user management service so that Okta-backed accounts are kept in step with
 * Okta: create, name updates, status changes, password changes and deletes call the Okta client
 * first, then fall through to the inherited local logic. Each call decides whether a user is
 * Okta-backed with isOktaUser, from the user's auth service id. It recovers the Okta user id by
 * Base64-decoding the stored auth service uid, which create stored when provisioning the account.
 * Okta client failures become HTTP 400 errors thrown before the local change, so a failed remote
 * call leaves the local record untouched.
 */
package org.zennoren.plugins.cloud.users;

import com.google.common.collect.ImmutableSet;
import com.google.common.eventbus.EventBus;
import com.unboundid.util.Base64;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.inject.Inject;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.ServerErrorException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.EmailValidator;
import org.zennoren.grn.GRNRegistry;
import org.zennoren.plugins.cloud.users.okta.api.OktaException;
import org.zennoren.plugins.cloud.users.okta.api.OktaNotFoundException;
import org.zennoren.security.PermissionAndRoleResolver;
import org.zennoren.security.authservice.AuthServiceBackend;
import org.zennoren.security.authservice.AuthServiceBackendDTO;
import org.zennoren.security.authservice.DBAuthServiceBackendService;
import org.zennoren.security.authservice.ProvisionerService;
import org.zennoren.security.authservice.UserDetails;
import org.graylog2.Configuration;
import org.graylog2.database.MongoConnection;
import org.graylog2.plugin.database.ValidationException;
import org.graylog2.plugin.database.users.User;
import org.graylog2.security.AccessTokenService;
import org.graylog2.security.InMemoryRolePermissionResolver;
import org.graylog2.shared.users.ChangeUserRequest;
import org.graylog2.shared.users.UserManagementService;
import org.graylog2.users.RoleService;
import org.graylog2.users.UserImpl;
import org.graylog2.users.UserManagementServiceImpl;
import org.graylog2.users.UserServiceImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static org.graylog2.shared.utilities.ExceptionUtils.formatMessageCause;
import static org.graylog2.shared.utilities.StringUtils.f;

public class OktaUserManagementServiceImpl extends UserManagementServiceImpl implements UserManagementService {
    private static final Logger LOG = LoggerFactory.getLogger(OktaUserManagementServiceImpl.class);

    private final OktaUserImpl.Factory oktaUserFactory;
    private final ProvisionerService provisionerService;
    private final OktaUserClient oktaUserClient;
    /**
     * Keyed by backend type string; create looks up the "okta" entry here to build a live backend
     * from the stored configuration.
     */
    private final Map<String, AuthServiceBackend.Factory<? extends AuthServiceBackend>> backendFactories;
    /**
     * Stored backend configurations: create searches them by type, isOktaUser by id.
     */
    private final DBAuthServiceBackendService backendDbService;

    @Inject
    public OktaUserManagementServiceImpl(MongoConnection mongoConnection,
                                         Configuration configuration,
                                         RoleService roleService,
                                         AccessTokenService accessTokenService,
                                         UserImpl.Factory userFactory,
                                         OktaUserImpl.Factory oktaUserFactory,
                                         InMemoryRolePermissionResolver inMemoryRolePermissionResolver,
                                         EventBus serverEventBus,
                                         GRNRegistry grnRegistry,
                                         PermissionAndRoleResolver permissionAndRoleResolver,
                                         OktaUserClient oktaUserClient,
                                         ProvisionerService provisionerService,
                                         Map<String, AuthServiceBackend.Factory<? extends AuthServiceBackend>> backendFactories,
                                         DBAuthServiceBackendService backendDbService) {
        super(mongoConnection, configuration, roleService, accessTokenService,
                userFactory, inMemoryRolePermissionResolver, serverEventBus, grnRegistry,
                permissionAndRoleResolver);
        this.oktaUserFactory = oktaUserFactory;
        this.oktaUserClient = oktaUserClient;
        this.provisionerService = provisionerService;
        this.backendFactories = backendFactories;
        this.backendDbService = backendDbService;
    }

    @Override
    public User create() {
        // Returns an OktaUserImpl, the only User type that create(User) accepts, so users meant
        // for that overload should come from here.
        return oktaUserFactory.create(UserServiceImpl.initialUserFields());
    }

    @Override
    public String create(User user) {
        // Any other User implementation is rejected before Okta is contacted.
        if (!(user instanceof OktaUserImpl oktaUserImpl)) {
            throw new RuntimeException("Expected an OktaUserImpl instance. This is a bug");
        }
        // The username must be a valid email address and must equal the email ignoring case and
        // surrounding whitespace; both checks throw 400 before any remote call.
        validateUsername(oktaUserImpl.getName());
        validateUsernameEmailMatch(oktaUserImpl.getName(), oktaUserImpl.getEmail());

        LOG.debug("Creating user [{}] in Okta", oktaUserImpl.getId());

        // A missing first or last name aborts with IllegalStateException before the Okta call.
        final String firstName = oktaUserImpl.getFirstName().orElseThrow(() -> new IllegalStateException("A firstName is required"));
        final String lastName = oktaUserImpl.getLastName().orElseThrow(() -> new IllegalStateException("A lastName is required"));
        final String oktaUserId;

        try {
            // Okta returns the new Okta user id; it is Base64-encoded below and stored as the
            // local auth service uid, which decodeOktaUserId later reverses.
            oktaUserId = oktaUserClient.createUser(oktaUserImpl.getName(),  firstName, lastName, oktaUserImpl.getEmail(), oktaUserImpl.getOriginalPassword());
        } catch (OktaException e) {
            throw new BadRequestException(f("Failed to create new Okta user [%s]: %s", oktaUserImpl.getName(), formatMessageCause(e)), e);
        }

        LOG.debug("Preparing to provision user [{}]", oktaUserImpl.getName());
        //  Look up Okta backend by type - the first match is used
        final String oktaAuthBackendType = "okta";
        // With several stored "okta" backends, the stream order picks one; with none, creation
        // fails with RuntimeException.
        final AuthServiceBackendDTO oktaAuthDto = backendDbService.streamAll()
                .filter(backend -> backend.config().type().equals(oktaAuthBackendType))
                .findFirst().orElseThrow(() -> new RuntimeException("The Okta auth service does not exist. This is a bug."));
        //  Create the Authentication Backend
        //  This allows us to access backendId()
        final AuthServiceBackend.Factory<? extends AuthServiceBackend> oktaAuthFactory = backendFactories.get(oktaAuthBackendType);
        final AuthServiceBackend authServiceBackend = oktaAuthFactory.create(oktaAuthDto);

        LOG.debug("Provisioning user [{}]", oktaUserImpl.getName());

        // The backend id stored as auth service id and the encoded Okta id stored as uid are what
        // let isOktaUser and decodeOktaUserId recognise this user later; the user's role ids
        // become the default roles.
        final UserDetails provisionedUserDetails = provisionerService.provision(provisionerService.newDetails(authServiceBackend)
                .authServiceType(authServiceBackend.backendType())
                .authServiceId(authServiceBackend.backendId())
                .accountIsEnabled(true)
                .base64AuthServiceUid(Base64.encode(oktaUserId))
                .username(oktaUserImpl.getName())
                .firstName(firstName)
                .lastName(lastName)
                .email(oktaUserImpl.getEmail())
                .isExternal(false)
                .defaultRoles(oktaUserImpl.getRoleIds())
                .build());
        // Returns the local database id of the provisioned user; an empty id is reported as a
        // RuntimeException.
        return provisionedUserDetails.databaseId().orElseThrow(() -> new RuntimeException("User could not be provisioned."));
    }

    @Override
    public String update(User user, ChangeUserRequest cr) throws ValidationException {
        // Runs for every user, Okta-backed or not, so no user whose name and email differ can be
        // updated.
        validateUsernameEmailMatch(user.getName(), user.getEmail());
        //  If this is an okta user, and we're updating an okta-managed field, then update Okta
        if (isOktaUser(user) && hasOktaManagedChanges(cr)) {
            final String oktaUserId = decodeOktaUserId(user);
            LOG.debug("Updating user [{}/{}] in Okta.", user.getId(), oktaUserId);
            try {
                //  Get existing info that we might not want to update.
                //  Some existing accounts might not have a first/last name.
                final Optional<String> firstNameOptional = user.getFirstName();
                final Optional<String> lastNameOptional = user.getLastName();

                // Okta receives both names together, so the remote update is skipped when either
                // is missing.
                if (firstNameOptional.isPresent() && lastNameOptional.isPresent()) {
                    //  Name changes are Okta-managed
                    oktaUserClient.updateUser(oktaUserId, firstNameOptional.get(), lastNameOptional.get());
                } else {
                    LOG.debug("A first/last name were not provided for user [{}] with this update call. No changes will be made in Okta, but the user will still be saved to the database.", user.getId());
                }
            } catch (OktaException e) {
                throw new BadRequestException(f("Failed to update Okta user [%s/%s]: %s", user.getId(), oktaUserId, formatMessageCause(e)), e);
            }
        } else {
            LOG.debug("User [{}] is not an Okta user. Only updating locally.", user.getId());
        }

        // The local save runs only after any Okta update has succeeded, because an OktaException
        // throws first.
        return super.save(user);
    }

    /**
     * A null field means it is not part of the request; an empty string still counts as a change.
     */
    private boolean hasOktaManagedChanges(ChangeUserRequest cr) {
        //  For now its just first/last name
        return cr.firstName() != null || cr.lastName() != null;
    }

    private void validateUsername(String username) {
        if (!EmailValidator.getInstance().isValid(username)) {
            throw new BadRequestException(f("[%s] is an invalid Username. The Username must be an email address.", username));
        }
    }

    private void validateUsernameEmailMatch(String username, String email) {
        if (!StringUtils.equalsIgnoreCase(username.trim(), email.trim())) {
            throw new BadRequestException("The Username and Email must match.");
        }
    }

    @Override
    public void setUserStatus(User user, User.AccountStatus newStatus) throws ValidationException {
        // Local users never trigger the Okta status lookup.
        if (!isOktaUser(user)) {
            LOG.debug("User [{}] is not an Okta user. Only changing status locally.", user.getId());
            super.setUserStatus(user, newStatus);
            return;
        }
        final String oktaUserId = decodeOktaUserId(user);
        //  Need to check existing status first
        final String currentOktaStatus;
        try {
            // The current Okta status is read first so a transition to the state Okta already has
            // is skipped.
            currentOktaStatus = oktaUserClient.getStatus(oktaUserId);
        } catch (OktaException e) {
            throw new BadRequestException(f("Failed to retrieve Okta status. error [%s]", formatMessageCause(e)), e);
        }

        // Only DISABLED and ENABLED touch Okta; any other status goes straight to the local
        // update. Example: DISABLED while Okta reports "SUSPENDED" makes no remote call and only
        // disables locally.
        if (newStatus == User.AccountStatus.DISABLED) {
            try {
                //  Disabling a user suspends the account in Okta.

                //  Don't change status if its already in that state.
                if (currentOktaStatus.equals("SUSPENDED")) {
                    LOG.warn("User [{}] is already suspended in Okta. Only disabling locally.", user.getId());
                } else {
                    oktaUserClient.suspendUser(oktaUserId);
                }
            } catch (OktaException e) {
                throw new BadRequestException(f("Failed to deactivate user with status in Okta. Current user status [%s] error [%s]", currentOktaStatus, formatMessageCause(e)), e);
            }
        } else if (newStatus == User.AccountStatus.ENABLED) {
            try {
                //  Don't change status if its already in that state
                if (currentOktaStatus.equals("ACTIVE")) {
                    LOG.warn("User [{}] is already active in Okta. Only enabling locally.", user.getId());
                } else {
                    oktaUserClient.unsuspendUser(oktaUserId);
                }
            } catch (OktaException e) {
                throw new BadRequestException(f("Failed to activate user with status in Okta. Current user status [%s] error [%s]", currentOktaStatus, formatMessageCause(e)), e);
            }
        }

        //  Let the super call handle overall status
        super.setUserStatus(user, newStatus);
    }

    @Override
    public boolean isUserPassword(User user, String password) {
        //  An Okta user's password cannot be checked locally, so always accept it
        if (!isOktaUser(user)) {
            // Local users keep the inherited password check.
            return super.isUserPassword(user, password);
        }
        return true;
    }

    @Override
    public void changePassword(User user, String newPassword) {
        // Checked before the Okta/local branch, so a blank new password is rejected for both kinds
        // of user.
        if (StringUtils.isBlank(newPassword)) {
            throw new BadRequestException("Please provide both the old password, an the new password.");
        }
        if (!isOktaUser(user)) {
            try {
                // The local ValidationException is rewrapped as 400, matching how Okta failures
                // are reported.
                super.changePassword(user, newPassword);
            } catch (ValidationException e) {
                throw new BadRequestException(f("Failed to change user password. [%s]", formatMessageCause(e)), e);
            }
            return;
        }
        try {
            // This overload sets the password without the old one, while the three-argument
            // overload passes the old password to changeUserPassword.
            oktaUserClient.setUserPassword(decodeOktaUserId(user), newPassword);
        } catch (OktaException e) {
            throw new BadRequestException(f("Failed to change user password in Okta. [%s]", formatMessageCause(e)), e);
        }
    }

    @Override
    public void changePassword(User user, String oldPassword, String newPassword) {
        // Both passwords must be non-blank before either branch runs.
        if (StringUtils.isBlank(oldPassword) || StringUtils.isBlank(newPassword)) {
            throw new BadRequestException("Please provide both the old password, an the new password.");
        }
        if (!isOktaUser(user)) {
            try {
                super.changePassword(user, oldPassword, newPassword);
            } catch (ValidationException e) {
                throw new BadRequestException(f("Failed to change user password. [%s]", formatMessageCause(e)), e);
            }
            return;
        }
        try {
            oktaUserClient.changeUserPassword(decodeOktaUserId(user), oldPassword, newPassword);
        } catch (OktaException e) {
            throw new BadRequestException(f("Failed to change user password in Okta. [%s]", formatMessageCause(e)), e);
        }
    }

    @Override
    public int delete(String username) {
        // Loads by name so the Okta check has the user's auth service fields; an unknown name
        // gives 404 before any Okta call.
        final User user = super.load(username);

        if (user == null) {
            throw new NotFoundException("Could not find user [" + username + "]");
        }

        // Okta deletion runs first; if it throws, the local record stays and the delete can be
        // retried.
        deleteUserInOkta(user);
        return super.delete(username);
    }

    @Override
    public int deleteById(String userId) {
        // Same order as delete(String), but the user is looked up by database id.
        final User user = super.loadById(userId);

        if (user == null) {
            throw new NotFoundException("Could not find user [" + userId + "]");
        }

        deleteUserInOkta(user);
        return super.deleteById(userId);
    }

    /**
     * Does nothing for local users. For Okta users, a not-found answer is treated as already
     * deleted and local deletion proceeds; any other Okta error aborts it.
     */
    private void deleteUserInOkta(User user) {
        if (isOktaUser(user)) {
            final String oktaUserId = decodeOktaUserId(user);
            LOG.debug("Deleting user [{}] in Okta.", user.getId());
            try {
                oktaUserClient.deleteUser(oktaUserId);
            } catch (OktaNotFoundException e) {
                LOG.warn("Could not find user in Okta [{}/{}]. User will only be deleted locally.", user.getId(), oktaUserId);
            } catch (OktaException e) {
                //  Fail fast if there was an API error, so the account is not left behind in Okta.
                LOG.error("Could not delete user in Okta [{}/{}]", user.getId(), oktaUserId);
                throw new BadRequestException(f("Failed to delete user [%s]: %s", user.getId(), formatMessageCause(e)), e);
            }
        }
    }

    /**
     * A user without an auth service uid fails with NullPointerException; a uid that is not valid
     * Base64 becomes a 500 error. Example: a uid written by create as Base64.encode(oktaUserId)
     * decodes back to the same Okta id.
     */
    private String decodeOktaUserId(User user) {
        try {
            //  An expectation is that Okta-imported users have a uid stored to enable further Okta API calls
            return new String(Base64.decode(Objects.requireNonNull(user.getAuthServiceUid())), StandardCharsets.UTF_8);
        } catch (ParseException e) {
            throw new ServerErrorException("Could node decode user's Okta Id.", 500, e);
        }
    }

    private boolean isOktaUser(User user) {
        //  Users with the auth service id "Okta" are treated as Okta users; otherwise the backend type is checked.
        String authServiceId = user.getAuthServiceId();
        if (authServiceId == null) {
            return false;
        }

        if (authServiceId.equals("Okta")) {
            return true;
        } else {
            // An id with no stored backend yields an empty result and so false; the type is
            // compared with lowercase "okta", the same type create searches for.
            final Optional<AuthServiceBackendDTO> backendDTO = backendDbService.streamByIds(ImmutableSet.of(authServiceId)).findFirst();
            return backendDTO.map(authServiceBackendDTO -> authServiceBackendDTO.config().type().equals("okta")).orElse(false);
        }
    }

}
