/*
 * Registers libGDX Bullet wrapper classes, the four JNI bridge classes' methods, selected fields
 * and one BigInteger constructor with GraalVM native-image, so JNI lookups from the Bullet native
 * library resolve inside a native executable. Native-image keeps only what its static analysis or
 * explicit registration reaches, so elements that only native code looks up must be listed here.
 * The single beforeAnalysis hook does all the work at image build time; nothing here runs in the
 * built application.
 */
package com.weltalin.gdx.bullet.svm;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.AllHitsRayResultCallback;
import com.badlogic.gdx.physics.bullet.collision.ClosestConvexResultCallback;
import com.badlogic.gdx.physics.bullet.collision.ClosestRayResultCallback;
import com.badlogic.gdx.physics.bullet.collision.CollisionJNI;
import com.badlogic.gdx.physics.bullet.collision.ContactCache;
import com.badlogic.gdx.physics.bullet.collision.ContactListener;
import com.badlogic.gdx.physics.bullet.collision.ContactResultCallback;
import com.badlogic.gdx.physics.bullet.collision.ConvexResultCallback;
import com.badlogic.gdx.physics.bullet.collision.CustomCollisionDispatcher;
import com.badlogic.gdx.physics.bullet.collision.ICollide;
import com.badlogic.gdx.physics.bullet.collision.RayResultCallback;
import com.badlogic.gdx.physics.bullet.collision.btBroadphaseAabbCallback;
import com.badlogic.gdx.physics.bullet.collision.btBroadphasePair;
import com.badlogic.gdx.physics.bullet.collision.btBroadphaseRayCallback;
import com.badlogic.gdx.physics.bullet.collision.btConvexTriangleCallback;
import com.badlogic.gdx.physics.bullet.collision.btGhostPairCallback;
import com.badlogic.gdx.physics.bullet.collision.btInternalTriangleIndexCallback;
import com.badlogic.gdx.physics.bullet.collision.btNodeOverlapCallback;
import com.badlogic.gdx.physics.bullet.collision.btOverlapCallback;
import com.badlogic.gdx.physics.bullet.collision.btOverlapFilterCallback;
import com.badlogic.gdx.physics.bullet.collision.btTriangleCallback;
import com.badlogic.gdx.physics.bullet.collision.btTriangleConvexcastCallback;
import com.badlogic.gdx.physics.bullet.collision.btTriangleRaycastCallback;
import com.badlogic.gdx.physics.bullet.dynamics.CustomActionInterface;
import com.badlogic.gdx.physics.bullet.dynamics.DynamicsJNI;
import com.badlogic.gdx.physics.bullet.dynamics.InternalTickCallback;
import com.badlogic.gdx.physics.bullet.extras.ExtrasJNI;
import com.badlogic.gdx.physics.bullet.extras.btBulletWorldImporter;
import com.badlogic.gdx.physics.bullet.linearmath.LinearMath;
import com.badlogic.gdx.physics.bullet.linearmath.LinearMathJNI;
import com.badlogic.gdx.physics.bullet.linearmath.btIDebugDraw;
import com.badlogic.gdx.physics.bullet.linearmath.btMotionState;
import com.badlogic.gdx.utils.Pool;
import com.oracle.svm.core.annotate.AutomaticFeature;
import com.oracle.svm.core.jni.JNIRuntimeAccess;

import java.math.BigInteger;

import org.graalvm.nativeimage.hosted.Feature;

/**
 * The annotation lets native-image discover and run this feature whenever the jar is on the image
 * builder's class path, with no command-line option naming it.
 */
@AutomaticFeature
public class JNIRegistrationFeature implements Feature {
    /**
     * Registrations are made before static analysis so the analysis treats these classes and
     * members as reachable and keeps them in the image with JNI metadata.
     */
    @Override
    public void beforeAnalysis(BeforeAnalysisAccess access) {
        // Registering a class only makes it findable by name through JNI. Its methods, fields and
        // constructors are not included, which is why later blocks register those separately for
        // the classes that need them.
        JNIRuntimeAccess.register(LinearMath.class);
        JNIRuntimeAccess.register(btBroadphasePair.class);
        JNIRuntimeAccess.register(btBroadphaseAabbCallback.class);
        JNIRuntimeAccess.register(btBroadphaseRayCallback.class);
        JNIRuntimeAccess.register(btNodeOverlapCallback.class);
        JNIRuntimeAccess.register(btOverlapCallback.class);
        JNIRuntimeAccess.register(btOverlapFilterCallback.class);
        JNIRuntimeAccess.register(btTriangleCallback.class);
        JNIRuntimeAccess.register(btInternalTriangleIndexCallback.class);
        JNIRuntimeAccess.register(ICollide.class);
        JNIRuntimeAccess.register(btConvexTriangleCallback.class);
        JNIRuntimeAccess.register(btGhostPairCallback.class);
        JNIRuntimeAccess.register(RayResultCallback.class);
        JNIRuntimeAccess.register(ClosestRayResultCallback.class);
        JNIRuntimeAccess.register(AllHitsRayResultCallback.class);
        JNIRuntimeAccess.register(ConvexResultCallback.class);
        JNIRuntimeAccess.register(ClosestConvexResultCallback.class);
        JNIRuntimeAccess.register(ContactResultCallback.class);
        JNIRuntimeAccess.register(btTriangleRaycastCallback.class);
        JNIRuntimeAccess.register(btTriangleConvexcastCallback.class);
        JNIRuntimeAccess.register(CustomCollisionDispatcher.class);
        JNIRuntimeAccess.register(ContactListener.class);
        JNIRuntimeAccess.register(ContactCache.class);
        JNIRuntimeAccess.register(InternalTickCallback.class);
        JNIRuntimeAccess.register(CustomActionInterface.class);
        JNIRuntimeAccess.register(btBulletWorldImporter.class);
        JNIRuntimeAccess.register(btIDebugDraw.class);
        JNIRuntimeAccess.register(btMotionState.class);
        JNIRuntimeAccess.register(BigInteger.class);

        // getDeclaredMethods returns every method a class declares, private and static included,
        // so each native method and plain Java method on these bridge classes becomes callable or
        // bindable through JNI.
        JNIRuntimeAccess.register(LinearMathJNI.class.getDeclaredMethods());
        JNIRuntimeAccess.register(ExtrasJNI.class.getDeclaredMethods());
        JNIRuntimeAccess.register(CollisionJNI.class.getDeclaredMethods());
        JNIRuntimeAccess.register(DynamicsJNI.class.getDeclaredMethods());

        // getDeclaredMethods omits inherited methods. A subclass such as ClosestRayResultCallback
        // therefore exposes only its own methods, and RayResultCallback must be listed too for the
        // methods it declares. A class added to this list needs its superclasses checked the same
        // way.
        JNIRuntimeAccess.register(btBroadphasePair.class.getDeclaredMethods());
        JNIRuntimeAccess.register(btBroadphaseAabbCallback.class.getDeclaredMethods());
        JNIRuntimeAccess.register(btBroadphaseRayCallback.class.getDeclaredMethods());
        JNIRuntimeAccess.register(btNodeOverlapCallback.class.getDeclaredMethods());
        JNIRuntimeAccess.register(btOverlapCallback.class.getDeclaredMethods());
        JNIRuntimeAccess.register(btOverlapFilterCallback.class.getDeclaredMethods());
        JNIRuntimeAccess.register(btTriangleCallback.class.getDeclaredMethods());
        JNIRuntimeAccess.register(btInternalTriangleIndexCallback.class.getDeclaredMethods());
        JNIRuntimeAccess.register(ICollide.class.getDeclaredMethods());
        JNIRuntimeAccess.register(btConvexTriangleCallback.class.getDeclaredMethods());
        JNIRuntimeAccess.register(btGhostPairCallback.class.getDeclaredMethods());
        JNIRuntimeAccess.register(RayResultCallback.class.getDeclaredMethods());
        JNIRuntimeAccess.register(ClosestRayResultCallback.class.getDeclaredMethods());
        JNIRuntimeAccess.register(AllHitsRayResultCallback.class.getDeclaredMethods());
        JNIRuntimeAccess.register(ConvexResultCallback.class.getDeclaredMethods());
        JNIRuntimeAccess.register(ClosestConvexResultCallback.class.getDeclaredMethods());
        JNIRuntimeAccess.register(ContactResultCallback.class.getDeclaredMethods());
        JNIRuntimeAccess.register(btTriangleRaycastCallback.class.getDeclaredMethods());
        JNIRuntimeAccess.register(btTriangleConvexcastCallback.class.getDeclaredMethods());
        JNIRuntimeAccess.register(CustomCollisionDispatcher.class.getDeclaredMethods());
        JNIRuntimeAccess.register(ContactListener.class.getDeclaredMethods());
        JNIRuntimeAccess.register(ContactCache.class.getDeclaredMethods());
        JNIRuntimeAccess.register(InternalTickCallback.class.getDeclaredMethods());
        JNIRuntimeAccess.register(CustomActionInterface.class.getDeclaredMethods());
        JNIRuntimeAccess.register(btBulletWorldImporter.class.getDeclaredMethods());
        JNIRuntimeAccess.register(btIDebugDraw.class.getDeclaredMethods());
        JNIRuntimeAccess.register(btMotionState.class.getDeclaredMethods());

        // Only methods are registered for Pool, and the class itself is not registered by the
        // earlier class-only block.
        JNIRuntimeAccess.register(Pool.class.getDeclaredMethods());

        // Field registration is what lets JNI obtain field IDs. Without it, a JNI field lookup for
        // Vector3, Matrix4, LinearMath or btBroadphasePair would fail at run time in the native
        // image even though the class is present.
        JNIRuntimeAccess.register(Vector3.class.getDeclaredFields());
        JNIRuntimeAccess.register(Matrix4.class.getDeclaredFields());
        JNIRuntimeAccess.register(LinearMath.class.getDeclaredFields());
        JNIRuntimeAccess.register(btBroadphasePair.class.getDeclaredFields());

        // getConstructor finds only public constructors. Only the byte[] constructor is
        // registered, so native code can create a BigInteger from raw bytes, while other
        // constructors stay unavailable through JNI.
        try {
            JNIRuntimeAccess.register(BigInteger.class.getConstructor(byte[].class));
        } catch (NoSuchMethodException e) {
            // If the lookup fails, the stack trace is printed and the build carries on without
            // this constructor. The problem would then only show up when native code tries to
            // construct a BigInteger.
            e.printStackTrace();
        }
    }
}
