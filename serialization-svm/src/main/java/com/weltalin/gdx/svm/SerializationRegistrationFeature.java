/*
 * Finds every class file on the application class path and chooses registrations from its
 * annotations. A class marked CollectForGDXJsonSerialization is registered for reflection,
 * together with each superclass below Object and their declared constructors and fields. A class
 * marked CollectForSerialization is registered for serialization, and one class can get both.
 * classNames turns directory and jar entries into binary names, which beforeAnalysis then resolves
 * through the builder.
 */
package com.weltalin.gdx.svm;

import com.oracle.svm.core.annotate.AutomaticFeature;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.graalvm.nativeimage.hosted.Feature;
import org.graalvm.nativeimage.hosted.RuntimeReflection;
import org.graalvm.nativeimage.hosted.RuntimeSerialization;

/**
 * Picked up by native-image from the classpath, so its presence there alone registers the classes of
 * the application class path that carry {@link CollectForGDXJsonSerialization} or
 * {@link CollectForSerialization}.
 */
@AutomaticFeature
public class SerializationRegistrationFeature implements Feature {
    @Override
    public void beforeAnalysis(BeforeAnalysisAccess access) {
        for (String name : classNames(access.getApplicationClassPath())) {
            Class<?> aClass;
            try {
                // Resolving can throw a LinkageError, as loading a module-info entry does. Such
                // names are skipped, so one bad entry does not stop the rest.
                aClass = access.findClassByName(name);
            } catch (LinkageError e) {
                continue;
            }
            // findClassByName can return null for a name it cannot resolve, and those names are
            // skipped too.
            if (aClass == null) {
                continue;
            }
            if (aClass.isAnnotationPresent(CollectForGDXJsonSerialization.class)) {
                // Json creates the object through its no-argument constructor, private ones too, and
                // reads inherited fields as well, so every class below Object is registered.
                for (Class<?> type = aClass; type != null && type != Object.class; type = type.getSuperclass()) {
                    RuntimeReflection.register(type);
                    RuntimeReflection.register(type.getDeclaredConstructors());
                    RuntimeReflection.register(type.getDeclaredFields());
                }
            }
            if (aClass.isAnnotationPresent(CollectForSerialization.class)) {
                RuntimeSerialization.register(aClass);
            }
        }
    }

    private static List<String> classNames(List<Path> classPath) {
        List<String> names = new ArrayList<>();
        for (Path entry : classPath) {
            try {
                // Walked files become paths relative to the root, with the platform separator
                // replaced by '/'. For example, com\a\B.class on Windows becomes com/a/B.class, so
                // addClassName treats them like jar entry names.
                if (Files.isDirectory(entry)) {
                    try (Stream<Path> files = Files.walk(entry)) {
                        files.map(file -> entry.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/"))
                                .forEach(file -> addClassName(names, file));
                    }
                } else if (Files.isRegularFile(entry)) {
                    try (JarFile jar = new JarFile(entry.toFile())) {
                        jar.stream().map(JarEntry::getName).forEach(file -> addClassName(names, file));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return names;
    }

    private static void addClassName(List<String> names, String file) {
        if (file.endsWith(".class")) {
            // Strips the suffix and turns slashes into dots, so com/a/B$C.class becomes com.a.B$C.
            // That is the binary name findClassByName resolves, and nested classes keep their $.
            names.add(file.substring(0, file.length() - ".class".length()).replace('/', '.'));
        }
    }
}
