// Stand-in for the host server's migration base: the start runs them in createdAt() order.
package org.graylog2.migrations;

import java.time.ZonedDateTime;

public abstract class Migration implements Comparable<Migration> {
    public abstract ZonedDateTime createdAt();

    public abstract void upgrade();

    @Override
    public int compareTo(Migration that) {
        return createdAt().compareTo(that.createdAt());
    }
}
