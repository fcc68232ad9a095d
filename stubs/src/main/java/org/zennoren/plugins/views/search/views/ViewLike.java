// Stand-in for the host views' minimal view interface: only the members this project calls.
package org.zennoren.plugins.views.search.views;

public interface ViewLike {
    String id();

    ViewDTO.Type type();
}
