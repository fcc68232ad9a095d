// Stand-in for the host server's user management (create, edit, status, passwords, delete): only the members this project calls.
package org.graylog2.shared.users;

import org.graylog2.plugin.database.ValidationException;
import org.graylog2.plugin.database.users.User;

public interface UserManagementService {
    User create();

    String create(User user) throws ValidationException;

    String update(User user, ChangeUserRequest request) throws ValidationException;

    void setUserStatus(User user, User.AccountStatus status) throws ValidationException;

    boolean isUserPassword(User user, String password);

    void changePassword(User user, String newPassword) throws ValidationException;

    void changePassword(User user, String oldPassword, String newPassword) throws ValidationException;

    User load(String username);

    User loadById(String id);

    int delete(String username);

    int deleteById(String id);
}
