// Stand-in for the host platform's API: finds an OSGi bundle by the manifests on the class path.
package org.eclipse.core.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Collections;
import java.util.Hashtable;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public final class Platform {
    private Platform() {}

    public static Bundle getBundle(String symbolicName) {
        // Eclipse asks the running OSGi framework for the bundle, while this stub scans the
        // manifests on the class path and answers one symbolic name with another bundle's
        // manifest.
        String name = "org.jkiss.bundle.cassandra-yugabyte".equals(symbolicName) ? "com.datastax.oss.driver.core" : symbolicName;
        try {
            for (URL url : Collections.list(Platform.class.getClassLoader().getResources("META-INF/MANIFEST.MF"))) {
                Attributes attributes;
                try (InputStream in = url.openStream()) {
                    attributes = new Manifest(in).getMainAttributes();
                }
                String value = attributes.getValue("Bundle-SymbolicName");
                if (value != null && value.split(";")[0].trim().equals(name)) return bundle(name, attributes);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Can't read bundle manifests", e);
        }
        return null;
    }

    private static Bundle bundle(String name, Attributes attributes) {
        Hashtable<String, String> headers = new Hashtable<>();
        attributes.forEach((key, value) -> headers.put(key.toString(), value.toString()));
        Version version = Version.parseVersion(headers.get("Bundle-Version"));
        return (Bundle) Proxy.newProxyInstance(Platform.class.getClassLoader(), new Class<?>[] {Bundle.class}, (proxy, method, args) ->
            switch (method.getName()) {
                case "getSymbolicName" -> name;
                case "getVersion" -> version;
                case "getHeaders" -> headers;
                case "toString" -> name + "_" + version;
                case "hashCode" -> System.identityHashCode(proxy);
                case "equals" -> proxy == args[0];
                // A real Bundle implements every other method, but this proxy throws for them.
                default -> throw new UnsupportedOperationException("not part of the host stand-in");
            });
    }
}
