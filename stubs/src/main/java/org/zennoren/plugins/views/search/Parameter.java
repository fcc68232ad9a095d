// Stand-in for the host views' search parameter: only the members this project calls.
package org.zennoren.plugins.views.search;

import javax.annotation.Nullable;

public interface Parameter {
    String name();

    boolean optional();

    @Nullable
    Binding binding();

    interface Binding {
        String type();
    }

    interface BindingHandler {
        Object resolve(Binding binding, Parameter parameter);
    }
}
