/*
 * Stand-in for GraalVM's native-image builder, the host that loads this project's features. The real
 * builder needs a GraalVM JDK, which is not to be had here, so this is not it: it builds no image and
 * does only the builder's part that the features meet. It creates the named features, calls their
 * beforeAnalysis and records, one a line, what they register through graal-sdk's JNI, reflection
 * and serialization support.
 */
package com.weltalin.gdx.stubs;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.graalvm.nativeimage.hosted.Feature;
import org.graalvm.nativeimage.impl.ImageSingletonsSupport;
import org.graalvm.nativeimage.impl.RuntimeJNIAccessSupport;
import org.graalvm.nativeimage.impl.RuntimeReflectionSupport;
import org.graalvm.nativeimage.impl.RuntimeSerializationSupport;

public final class NativeImageStandIn extends ImageSingletonsSupport {
    private static final NativeImageStandIn INSTANCE = new NativeImageStandIn();

    private final Map<Class<?>, Object> singletons = new HashMap<>();
    private final List<String> registrations = new ArrayList<>();

    private NativeImageStandIn() {
        add(RuntimeJNIAccessSupport.class, recorder(RuntimeJNIAccessSupport.class, "jni"));
        add(RuntimeReflectionSupport.class, recorder(RuntimeReflectionSupport.class, "reflection"));
        add(RuntimeSerializationSupport.class, recorder(RuntimeSerializationSupport.class, "serialization"));
    }

    /**
     * Like {@code native-image -cp <classPath> --features=<features>}: creates each feature with its
     * no-argument constructor and calls its beforeAnalysis. Returns what they registered.
     */
    public static synchronized List<String> run(List<Path> classPath, List<String> features) throws Exception {
        installSupport(INSTANCE);
        INSTANCE.registrations.clear();
        URL[] urls = new URL[classPath.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = classPath.get(i).toUri().toURL();
        }
        try (URLClassLoader loader = new URLClassLoader(urls, NativeImageStandIn.class.getClassLoader())) {
            Feature.BeforeAnalysisAccess access = proxy(Feature.BeforeAnalysisAccess.class, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getApplicationClassPath":
                        return classPath;
                    case "getApplicationClassLoader":
                        return loader;
                    case "findClassByName":
                        try {
                            return Class.forName((String) args[0], false, loader);
                        } catch (ClassNotFoundException e) {
                            return null;
                        }
                    default:
                        throw new UnsupportedOperationException(method.getName());
                }
            });
            for (String feature : features) {
                Class<?> featureClass = Class.forName(feature, true, loader);
                ((Feature) featureClass.getDeclaredConstructor().newInstance()).beforeAnalysis(access);
            }
        }
        return new ArrayList<>(INSTANCE.registrations);
    }

    /** Takes {@code -cp <class path> --features=<class>,<class>}, prints each registration and the counts. */
    public static void main(String[] args) throws Exception {
        List<Path> classPath = new ArrayList<>();
        List<String> features = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-cp") && i + 1 < args.length) {
                for (String entry : args[++i].split(File.pathSeparator)) {
                    if (!entry.isEmpty()) {
                        classPath.add(Paths.get(entry));
                    }
                }
            } else if (args[i].startsWith("--features=")) {
                features.addAll(List.of(args[i].substring("--features=".length()).split(",")));
            } else {
                System.err.println("usage: -cp <class path> --features=<class>[,<class>...]");
                System.exit(2);
            }
        }
        Map<String, Integer> counts = new TreeMap<>();
        for (String registration : run(classPath, features)) {
            System.out.println(registration);
            counts.merge(registration.substring(0, registration.indexOf(' ')), 1, Integer::sum);
        }
        counts.forEach((kind, count) -> System.out.println(kind + " registrations: " + count));
    }

    private <T> T recorder(Class<T> type, String kind) {
        return proxy(type, (proxy, method, args) -> {
            for (Object arg : args) {
                // Only Class, Constructor, Method and Field arguments are recorded, and every
                // other argument is dropped. Nothing is made available at run time, unlike
                // native-image, which registers the elements for the built image.
                for (Object element : arg instanceof Object[] ? (Object[]) arg : new Object[]{arg}) {
                    if (element instanceof Class) {
                        registrations.add(kind + " class " + ((Class<?>) element).getName());
                    } else if (element instanceof Constructor) {
                        registrations.add(kind + " constructor " + element);
                    } else if (element instanceof Method) {
                        registrations.add(kind + " method " + element);
                    } else if (element instanceof Field) {
                        registrations.add(kind + " field " + element);
                    }
                }
            }
            return null;
        });
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }

    @Override
    public <T> void add(Class<T> key, T value) {
        singletons.put(key, value);
    }

    @Override
    public <T> T lookup(Class<T> key) {
        return key.cast(singletons.get(key));
    }

    @Override
    public boolean contains(Class<?> key) {
        return singletons.containsKey(key);
    }
}
