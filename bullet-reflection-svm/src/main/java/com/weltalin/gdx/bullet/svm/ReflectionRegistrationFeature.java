/*
 * Makes fifteen gdx-bullet classes available to reflection in a GraalVM native image. The
 * native-image builder loads this feature and calls its before-analysis hook during the build, and
 * that hook registers each class so a lookup by name at run time can find it.
 */
package com.weltalin.gdx.bullet.svm;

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
import com.oracle.svm.core.annotate.AutomaticFeature;

import org.graalvm.nativeimage.hosted.Feature;
import org.graalvm.nativeimage.hosted.RuntimeReflection;

/**
 * The annotation lets the native-image builder find and apply this feature without naming it on
 * the build command line.
 */
@AutomaticFeature
public class ReflectionRegistrationFeature implements Feature {
    @Override
    public void beforeAnalysis(BeforeAnalysisAccess access) {
        // Registering in the before-analysis hook lets the analysis treat these classes as
        // reflectively reachable while it builds the image. This form registers only the classes
        // themselves, not their constructors, methods or fields.
        RuntimeReflection.register(AllHitsRayResultCallback.class);
        RuntimeReflection.register(btConvexTriangleCallback.class);
        RuntimeReflection.register(btGhostPairCallback.class);
        RuntimeReflection.register(btTriangleConvexcastCallback.class);
        RuntimeReflection.register(btTriangleRaycastCallback.class);
        RuntimeReflection.register(ClosestConvexResultCallback.class);
        RuntimeReflection.register(ClosestRayResultCallback.class);
        RuntimeReflection.register(ContactResultCallback.class);
        RuntimeReflection.register(ConvexResultCallback.class);
        RuntimeReflection.register(CustomCollisionDispatcher.class);
        RuntimeReflection.register(ICollide.class);
        RuntimeReflection.register(RayResultCallback.class);
        RuntimeReflection.register(InternalTickCallback.class);
        RuntimeReflection.register(btBulletWorldImporter.class);
        // Each call registers one class on its own, so the order does not matter and another class
        // is exposed by adding one more call.
        RuntimeReflection.register(btIDebugDraw.class);
    }
}
