/*
 * Page layout options of a report: an optional page size and an optional orientation, each written
 * as a lowercase string through the enum constants' JSON names. Jackson builds instances through
 * the AutoValue builder named in @JsonDeserialize, and its annotated setters take the same keys. A
 * missing or null value becomes an empty Optional. The DEFAULT_ constants are not applied anywhere
 * in this class, so an empty Optional stays empty here.
 */
package org.zennoren.plugins.report.api;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.Optional;

import javax.annotation.Nullable;

@JsonAutoDetect
@AutoValue
@JsonDeserialize(builder = AutoValue_ReportLayout.Builder.class)
public abstract class ReportLayout {
    public static final String FIELD_PAGESIZE = "page_size";
    public static final String FIELD_ORIENTATION = "orientation";
    public static final PageSize DEFAULT_PAGESIZE = PageSize.LETTER;
    public static final Orientation DEFAULT_ORIENTATION = Orientation.PORTRAIT;

    public enum Orientation {
        @JsonProperty("portrait")
        PORTRAIT,
        @JsonProperty("landscape")
        LANDSCAPE
    }

    public enum PageSize {
        @JsonProperty("a4")
        // Dimensions are in cm
        A4(21.0, 29.7),

        @JsonProperty("letter")
        // Dimensions are in cm
        LETTER(21.6, 27.9);

        private final double height;
        private final double width;

        /**
         * Arguments are width first: A4 is 21.0 wide and 29.7 high, LETTER 21.6 wide and 27.9
         * high.
         */
        PageSize(double width, double height) {
            this.height = height;
            this.width = width;
        }

        public double getHeight() {
            return height;
        }

        public double getWidth() {
            return width;
        }
    }

    @JsonProperty(FIELD_PAGESIZE)
    public abstract Optional<PageSize> pageSize();

    @JsonProperty(FIELD_ORIENTATION)
    public abstract Optional<Orientation> orientation();

    public static Builder builder() {
        return new AutoValue_ReportLayout.Builder();
    }

    public abstract Builder toBuilder();

    public static ReportLayout empty() {
        return ReportLayout.builder().build();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonProperty(FIELD_PAGESIZE)
        public abstract Builder pageSize(@Nullable PageSize pageSize);

        @JsonProperty(FIELD_ORIENTATION)
        public abstract Builder orientation(@Nullable Orientation orientation);

        public abstract ReportLayout build();

        /**
         * Null arguments produce empty Optionals, so create(null, null) equals empty().
         */
        @JsonCreator
        public static ReportLayout create(
                @JsonProperty(FIELD_PAGESIZE) @Nullable PageSize pageSize,
                @JsonProperty(FIELD_ORIENTATION) @Nullable Orientation orientation) {
            return builder()
                    .pageSize(pageSize)
                    .orientation(orientation)
                    .build();
        }

        /**
         * Both properties are left unset, which AutoValue turns into empty Optionals.
         */
        @JsonCreator
        public static ReportLayout create() {
            return builder()
                    .build();
        }
    }

}
