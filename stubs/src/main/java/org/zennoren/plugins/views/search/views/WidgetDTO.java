// Stand-in for the host views' widget: only the members this project calls.
package org.zennoren.plugins.views.search.views;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

import org.zennoren.plugins.views.search.searchfilters.model.UsedSearchFilter;

@JsonIgnoreProperties(ignoreUnknown = true)
public record WidgetDTO(@JsonProperty("id") String id,
                        @JsonProperty("type") @Nullable String type,
                        @JsonProperty("filters") List<UsedSearchFilter> filters) {
    @JsonCreator
    public WidgetDTO {
        filters = filters == null ? List.of() : filters;
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        private WidgetDTO widget;

        private Builder(WidgetDTO widget) {
            this.widget = widget;
        }

        public Builder filters(List<UsedSearchFilter> filters) {
            widget = new WidgetDTO(widget.id, widget.type, filters);
            return this;
        }

        public WidgetDTO build() {
            return widget;
        }
    }
}
