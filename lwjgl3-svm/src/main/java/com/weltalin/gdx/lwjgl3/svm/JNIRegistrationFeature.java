/*
 * A GraalVM native-image feature, picked up automatically by the builder, that runs before static
 * analysis and registers the methods of every nested type declared in LWJGL's CallbackI for JNI
 * access at run time.
 */
package com.weltalin.gdx.lwjgl3.svm;

import com.oracle.svm.core.annotate.AutomaticFeature;
import com.oracle.svm.core.jni.JNIRuntimeAccess;

import org.graalvm.nativeimage.hosted.Feature;
import org.lwjgl.system.CallbackI;

@AutomaticFeature
public class JNIRegistrationFeature implements Feature {

    @Override
    public void beforeAnalysis(BeforeAnalysisAccess access) {
        // Make the methods of every LWJGL callback interface reachable through JNI
        for (Class<?> aClass : CallbackI.class.getDeclaredClasses()) {
            // getDeclaredMethods covers non-public methods but not inherited ones, so only each
            // type's own methods are registered.
            JNIRuntimeAccess.register(aClass.getDeclaredMethods());
        }
    }
}
