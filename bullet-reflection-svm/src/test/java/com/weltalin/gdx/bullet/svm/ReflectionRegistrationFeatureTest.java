package com.weltalin.gdx.bullet.svm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.badlogic.gdx.physics.bullet.collision.AllHitsRayResultCallback;
import com.badlogic.gdx.physics.bullet.collision.ClosestConvexResultCallback;
import com.badlogic.gdx.physics.bullet.collision.ClosestRayResultCallback;
import com.badlogic.gdx.physics.bullet.collision.ContactResultCallback;
import com.badlogic.gdx.physics.bullet.collision.ConvexResultCallback;
import com.badlogic.gdx.physics.bullet.collision.CustomCollisionDispatcher;
import com.badlogic.gdx.physics.bullet.collision.ICollide;
import com.badlogic.gdx.physics.bullet.collision.RayResultCallback;
import com.badlogic.gdx.physics.bullet.collision.btConvexTriangleCallback;
import com.badlogic.gdx.physics.bullet.collision.btGhostPairCallback;
import com.badlogic.gdx.physics.bullet.collision.btTriangleConvexcastCallback;
import com.badlogic.gdx.physics.bullet.collision.btTriangleRaycastCallback;
import com.badlogic.gdx.physics.bullet.dynamics.InternalTickCallback;
import com.badlogic.gdx.physics.bullet.extras.btBulletWorldImporter;
import com.badlogic.gdx.physics.bullet.linearmath.btIDebugDraw;
import com.weltalin.gdx.stubs.NativeImageStandIn;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class ReflectionRegistrationFeatureTest {
    @Test
    void registersExactlyTheCallbackClassesForReflection() throws Exception {
        Set<String> expected = Stream.of(AllHitsRayResultCallback.class, btConvexTriangleCallback.class,
                        btGhostPairCallback.class, btTriangleConvexcastCallback.class, btTriangleRaycastCallback.class,
                        ClosestConvexResultCallback.class, ClosestRayResultCallback.class, ContactResultCallback.class,
                        ConvexResultCallback.class, CustomCollisionDispatcher.class, ICollide.class,
                        RayResultCallback.class, InternalTickCallback.class, btBulletWorldImporter.class,
                        btIDebugDraw.class)
                .map(type -> "reflection class " + type.getName())
                .collect(Collectors.toSet());

        List<String> registered =
                NativeImageStandIn.run(List.of(), List.of(ReflectionRegistrationFeature.class.getName()));
        // The size check on the list catches duplicates that the set comparison below would hide.
        // Registering one class twice gives 16 entries and fails here.
        assertEquals(15, registered.size());
        assertEquals(expected, new HashSet<>(registered));
    }
}
