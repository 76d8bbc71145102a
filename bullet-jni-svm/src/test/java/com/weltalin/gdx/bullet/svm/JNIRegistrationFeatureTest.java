package com.weltalin.gdx.bullet.svm;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.CollisionJNI;
import com.badlogic.gdx.physics.bullet.collision.btOverlapCallback;
import com.badlogic.gdx.physics.bullet.linearmath.LinearMath;
import com.weltalin.gdx.stubs.NativeImageStandIn;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class JNIRegistrationFeatureTest {
    @Test
    void registersBulletClassesMethodsFieldsAndConstructorForJni() throws Exception {
        // The test checks only a sample, one entry of each kind, and anything else registered is
        // allowed.
        Set<String> registered = new HashSet<>(
                NativeImageStandIn.run(List.of(), List.of(JNIRegistrationFeature.class.getName())));

        List<String> expected = new ArrayList<>();
        expected.add("jni class " + LinearMath.class.getName());
        for (Method method : CollisionJNI.class.getDeclaredMethods()) {
            // Method.toString gives the same text the recorder writes after "jni method ", so the
            // two strings match exactly.
            expected.add("jni method " + method);
        }
        for (Method method : btOverlapCallback.class.getDeclaredMethods()) {
            expected.add("jni method " + method);
        }
        for (Field field : Vector3.class.getDeclaredFields()) {
            expected.add("jni field " + field);
        }
        expected.add("jni constructor " + BigInteger.class.getConstructor(byte[].class));
        assertTrue(registered.containsAll(expected));
    }
}
