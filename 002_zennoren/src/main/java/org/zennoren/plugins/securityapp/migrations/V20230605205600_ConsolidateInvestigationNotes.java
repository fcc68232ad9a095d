/*
 * Investigation documents whose notes field is stored as a BSON string are rewritten to hold an
 * array instead. A non-empty text becomes a list with one note. An empty text becomes an empty
 * list. Documents that already hold an array do not match the filter, so running the migration
 * again changes nothing further.
 */
package org.zennoren.plugins.securityapp.migrations;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.graylog2.database.MongoConnection;
import org.graylog2.migrations.Migration;
import org.zennoren.plugins.securityapp.investigations.model.DBInvestigationService;

import javax.inject.Inject;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;

/**
 * Turns investigations stored with a single text in "notes" into the list form: one note with that
 * text, dated at the investigation's creation and written by nobody known ("unknown").
 */
public class V20230605205600_ConsolidateInvestigationNotes extends Migration {
    private final MongoConnection mongoConnection;

    @Inject
    public V20230605205600_ConsolidateInvestigationNotes(MongoConnection mongoConnection) {
        this.mongoConnection = mongoConnection;
    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2023-06-05T20:56:00Z");
    }

    @Override
    public void upgrade() {
        final MongoCollection<Document> investigations = mongoConnection.getMongoDatabase().getCollection(DBInvestigationService.COLLECTION_NAME);
        // The type filter selects only string-valued notes, so investigations already in list form
        // are never read or rewritten.
        for (Document doc : investigations.find(Filters.type("notes", "string"))) {
            final String text = doc.getString("notes");
            // If a document has no created_at, the note is given the current time. For example, ""
            // yields an empty list, while "check host" yields one note with a fresh hex id.
            final List<Document> notes = text.isEmpty() ? List.of() : List.of(new Document("id", new ObjectId().toHexString())
                    .append("created_at", doc.get("created_at", new Date())).append("created_by", "unknown").append("content", text));
            // The update is keyed on the document's _id and sets only notes, leaving every other
            // field as it was.
            investigations.updateOne(Filters.eq("_id", doc.get("_id")), Updates.set("notes", notes));
        }
    }
}
