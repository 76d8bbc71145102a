package com.weltalin.gdx.svm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.weltalin.gdx.stubs.NativeImageStandIn;

import java.io.Serializable;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class SerializationRegistrationFeatureTest {
    static class Base {
        int health;
    }

    @CollectForGDXJsonSerialization
    static class Saved extends Base {
        String name;

        /**
         * The constructor is private so the test shows it is still registered, because the feature
         * uses getDeclaredConstructors.
         */
        private Saved() {
        }
    }

    @CollectForSerialization
    static class Sent implements Serializable {
    }

    static class Plain {
        int ignored;
    }

    @Test
    void registersAnnotatedClassesOfTheClassPath() throws Exception {
        // The JUnit jar is passed over but for its classes that fail to load, such as module-info.
        List<Path> classPath = List.of(location(SerializationRegistrationFeatureTest.class), location(Test.class));
        Set<String> registered = new HashSet<>(
                NativeImageStandIn.run(classPath, List.of(SerializationRegistrationFeature.class.getName())));

        assertEquals(Set.of(
                "reflection class " + Saved.class.getName(),
                "reflection constructor " + Saved.class.getDeclaredConstructor(),
                "reflection field " + Saved.class.getDeclaredField("name"),
                "reflection class " + Base.class.getName(),
                "reflection constructor " + Base.class.getDeclaredConstructor(),
                "reflection field " + Base.class.getDeclaredField("health"),
                "serialization class " + Sent.class.getName()), registered);
    }

    private static Path location(Class<?> type) throws Exception {
        // Resolves the directory or jar that a class was loaded from, turning its code-source URL
        // into a Path.
        return Paths.get(type.getProtectionDomain().getCodeSource().getLocation().toURI());
    }
}
