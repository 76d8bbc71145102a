/*
 * Checks that the lwjgl3 JNI feature registers the callback(long) method of each nested type of
 * CallbackI, in the same order and nothing more. The count of ten guards against the set of nested
 * types changing.
 */
package com.weltalin.gdx.lwjgl3.svm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.weltalin.gdx.stubs.NativeImageStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.lwjgl.system.CallbackI;

class JNIRegistrationFeatureTest {
    @Test
    void registersTheCallbackMethodOfEachCallbackTypeForJni() throws Exception {
        List<String> expected = new ArrayList<>();
        for (Class<?> type : CallbackI.class.getDeclaredClasses()) {
            expected.add("jni method " + type.getMethod("callback", long.class));
        }

        assertEquals(10, expected.size());
        assertEquals(expected, NativeImageStandIn.run(List.of(), List.of(JNIRegistrationFeature.class.getName())));
    }
}
