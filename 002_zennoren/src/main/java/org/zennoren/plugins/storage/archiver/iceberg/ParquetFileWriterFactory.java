/*
 * Supplies Iceberg file writers that produce only Parquet data files of generic records. The
 * constructor fixes Parquet with the table's schema and sort order, and the Parquet data hook
 * installs the generic value writer and tags the file metadata. Every other configure hook throws
 * UnsupportedOperationException, so asking this factory for delete files or for Avro or ORC output
 * fails when the writer is built.
 */
package org.zennoren.plugins.storage.archiver.iceberg;

import org.apache.iceberg.FileFormat;
import org.apache.iceberg.Table;
import org.apache.iceberg.avro.Avro;
import org.apache.iceberg.data.BaseFileWriterFactory;
import org.apache.iceberg.data.parquet.GenericParquetWriter;
import org.apache.iceberg.orc.ORC;
import org.apache.iceberg.parquet.Parquet;

public class ParquetFileWriterFactory<T> extends BaseFileWriterFactory<T> {

    private ParquetFileWriterFactory(Table table) {
        // The arguments are the data format, data schema and data sort order, then the delete
        // format, null equality field ids, the equality delete schema and sort order, and the
        // position delete schema, all taken from the table.
        super(table, FileFormat.PARQUET, table.schema(), table.sortOrder(), FileFormat.PARQUET, null, table.schema(), table.sortOrder(), table.schema());
    }

    /**
     * Static factory so callers can infer T, for example GenericRecord in the writer's fanout
     * setup.
     */
    public static <T> ParquetFileWriterFactory<T> create(Table table) {
        return new ParquetFileWriterFactory<>(table);
    }

    @Override
    protected void configureDataWrite(Parquet.DataWriteBuilder parquetDataWriteBuilder) {
        // GenericParquetWriter::buildWriter maps Iceberg generic records onto the Parquet columns
        // of the table schema.
        parquetDataWriteBuilder.createWriterFunc(GenericParquetWriter::buildWriter);
        // storage format version written into the file metadata
        parquetDataWriteBuilder.meta("graylog.storage.version", "1");
    }

    @Override
    protected void configureEqualityDelete(Parquet.DeleteWriteBuilder parquetDeleteWriteBuilder) {
        // Equality and position delete writers cannot be created through this factory.
        throw new UnsupportedOperationException("configureEqualityDelete method not implemented");
    }

    @Override
    protected void configurePositionDelete(Parquet.DeleteWriteBuilder parquetDeleteWriteBuilder) {
        throw new UnsupportedOperationException("configurePositionDelete method not implemented");
    }

    @Override
    protected void configureDataWrite(Avro.DataWriteBuilder avroDataWriteBuilder) {
        // The Avro hooks for data and both delete kinds all refuse, because only Parquet is
        // produced.
        throw new UnsupportedOperationException("Avro format not supported");
    }

    @Override
    protected void configureEqualityDelete(Avro.DeleteWriteBuilder avroDeleteWriteBuilder) {
        throw new UnsupportedOperationException("Avro format not supported");
    }

    @Override
    protected void configurePositionDelete(Avro.DeleteWriteBuilder avroDeleteWriteBuilder) {
        throw new UnsupportedOperationException("Avro format not supported");
    }

    @Override
    protected void configureDataWrite(ORC.DataWriteBuilder orcDataWriteBuilder) {
        // The ORC hooks likewise refuse every write kind.
        throw new UnsupportedOperationException("ORC format not supported");
    }

    @Override
    protected void configureEqualityDelete(ORC.DeleteWriteBuilder orcDeleteWriteBuilder) {
        throw new UnsupportedOperationException("ORC format not supported");
    }

    @Override
    protected void configurePositionDelete(ORC.DeleteWriteBuilder orcDeleteWriteBuilder) {
        throw new UnsupportedOperationException("ORC format not supported");
    }
}
