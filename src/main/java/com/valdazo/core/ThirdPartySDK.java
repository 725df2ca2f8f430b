/*
 * Declares NativeInitPlugins and NativeInitUC, static methods whose bodies are native code.
 */
package com.valdazo.core;

public class ThirdPartySDK {

	public static native void NativeInitPlugins();

	public static native void NativeInitUC();
}
