// Stand-in for the host's stored view (saved search or dashboard) in the "views" collection: only the members this project calls.
package org.zennoren.plugins.views.search.views;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import org.mongojack.Id;
import org.mongojack.ObjectId;

@JsonIgnoreProperties(ignoreUnknown = true)
public record ViewDTO(@Id @ObjectId @JsonProperty("id") @Nullable String id,
                      @JsonProperty("type") Type type,
                      @JsonProperty("title") String title,
                      @JsonProperty("search_id") String searchId,
                      @JsonProperty("owner") @Nullable String owner,
                      @JsonProperty("state") Map<String, ViewStateDTO> state) implements ViewLike {
    public enum Type {
        SEARCH, DASHBOARD
    }

    @JsonCreator
    public ViewDTO {
        state = state == null ? Map.of() : state;
    }

    /** The widget with this id in any of the view's states. */
    public Optional<WidgetDTO> findWidgetById(String widgetId) {
        return state.values().stream().flatMap(s -> s.widgets().stream()).filter(w -> widgetId.equals(w.id())).findFirst();
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        private ViewDTO view;

        private Builder(ViewDTO view) {
            this.view = view;
        }

        public Builder state(Map<String, ViewStateDTO> state) {
            view = new ViewDTO(view.id, view.type, view.title, view.searchId, view.owner, state);
            return this;
        }

        public ViewDTO build() {
            return view;
        }
    }
}
