// Stand-in for the host server's class loader that also searches the plugin jars' class loaders.
package org.graylog2.shared.plugins;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChainingClassLoader extends ClassLoader {
    private final List<ClassLoader> classLoaders = new CopyOnWriteArrayList<>();

    public ChainingClassLoader(ClassLoader parent) {
        super(parent);
    }

    public void addClassLoader(ClassLoader classLoader) {
        classLoaders.add(classLoader);
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        for (ClassLoader classLoader : classLoaders) {
            try {
                return classLoader.loadClass(name);
            } catch (ClassNotFoundException ignored) {
                // try the next one
            }
        }
        throw new ClassNotFoundException(name);
    }
}
