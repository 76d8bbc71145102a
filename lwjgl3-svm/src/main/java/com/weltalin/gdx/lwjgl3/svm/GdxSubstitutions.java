/*
 * Declares a public class in this package with no fields, methods or annotations.
 */
package com.weltalin.gdx.lwjgl3.svm;

public class GdxSubstitutions {

}
