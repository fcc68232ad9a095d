// Stand-in for the host views' per-query view state: only the members this project calls.
package org.zennoren.plugins.views.search.views;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/** The widgets of one query tab; titles maps "widget" to widget id -> widget title. */
@JsonIgnoreProperties(ignoreUnknown = true)
public record ViewStateDTO(@JsonProperty("widgets") Set<WidgetDTO> widgets,
                           @JsonProperty("titles") @Nullable Map<String, Map<String, String>> titles) {
    @JsonCreator
    public ViewStateDTO {
        widgets = widgets == null ? Set.of() : widgets;
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        private ViewStateDTO state;

        private Builder(ViewStateDTO state) {
            this.state = state;
        }

        public Builder widgets(Set<WidgetDTO> widgets) {
            state = new ViewStateDTO(widgets, state.titles);
            return this;
        }

        public ViewStateDTO build() {
            return state;
        }
    }
}
