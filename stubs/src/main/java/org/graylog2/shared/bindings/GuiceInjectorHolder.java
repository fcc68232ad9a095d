// Stand-in for the host server's holder of the process-wide Guice injector.
package org.graylog2.shared.bindings;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Stage;

import java.util.List;

public final class GuiceInjectorHolder {
    private static Injector injector;

    private GuiceInjectorHolder() {
    }

    public static synchronized Injector createInjector(List<Module> modules) {
        injector = Guice.createInjector(Stage.PRODUCTION, modules);
        return injector;
    }

    public static synchronized Injector getInjector() {
        return injector;
    }
}
