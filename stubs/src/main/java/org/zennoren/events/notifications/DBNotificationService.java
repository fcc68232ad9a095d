// Stand-in for the host's event notification store over the "event_notifications" collection: only the members this project calls.
package org.zennoren.events.notifications;

import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;

import javax.inject.Inject;

public class DBNotificationService extends PaginatedDbService<NotificationDto> {
    @Inject
    public DBNotificationService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        super(mongoConnection, mapper, NotificationDto.class, "event_notifications");
    }
}
