// Stand-in for the host server's bindings of the message path: the input buffer, the disk journal (unless a plugin
// binds another), the default output, and the empty registration sets the plugin modules add to.
package org.graylog2.shared.buffers;

import com.google.inject.AbstractModule;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.multibindings.OptionalBinder;
import com.google.inject.name.Names;

import java.nio.file.Path;

import org.graylog2.Configuration;
import org.graylog2.outputs.DefaultMessageOutput;
import org.graylog2.outputs.IndexingMessageOutput;
import org.graylog2.plugin.buffers.InputBuffer;
import org.graylog2.plugin.inputs.MessageInput;
import org.graylog2.plugin.messageprocessors.MessageProcessor;
import org.graylog2.plugin.outputs.MessageOutput;
import org.graylog2.shared.journal.JournalMessageQueue;
import org.graylog2.shared.messageq.MessageQueueAcknowledger;
import org.graylog2.shared.messageq.MessageQueueReader;
import org.graylog2.shared.messageq.MessageQueueWriter;
import org.zennoren.failure.FailureHandler;
import org.zennoren.plugins.pipelineprocessor.ast.functions.Function;

public class MessagePathModule extends AbstractModule {
    private final Configuration configuration;

    public MessagePathModule(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    protected void configure() {
        // the host's inputs are the stored ones; the journal lies in the data directory
        bind(String.class).annotatedWith(Names.named("raw_tcp_inputs")).toInstance("");
        bind(Path.class).annotatedWith(Names.named("message_journal_dir")).toInstance(configuration.getDataDir().resolve("journal"));
        bind(InputBuffer.class).to(MessageQueueInputBuffer.class);
        OptionalBinder.newOptionalBinder(binder(), MessageQueueReader.class).setDefault().to(JournalMessageQueue.Reader.class);
        OptionalBinder.newOptionalBinder(binder(), MessageQueueWriter.class).setDefault().to(JournalMessageQueue.Writer.class);
        OptionalBinder.newOptionalBinder(binder(), MessageQueueAcknowledger.class).setDefault().to(JournalMessageQueue.Acknowledger.class);
        OptionalBinder.newOptionalBinder(binder(), Key.get(MessageOutput.class, DefaultMessageOutput.class)).setDefault().to(IndexingMessageOutput.class);
        Multibinder.newSetBinder(binder(), MessageProcessor.class);
        Multibinder.newSetBinder(binder(), FailureHandler.class);
        MapBinder.newMapBinder(binder(), TypeLiteral.get(String.class), new TypeLiteral<Function<?>>() {});
        MapBinder.newMapBinder(binder(), new TypeLiteral<String>() {}, new TypeLiteral<MessageInput.Factory<? extends MessageInput>>() {});
    }
}
