// Stand-in for the host server's user edit request: only the members this project calls.
package org.graylog2.shared.users;

import javax.annotation.Nullable;

public record ChangeUserRequest(@Nullable String firstName, @Nullable String lastName) {
}
