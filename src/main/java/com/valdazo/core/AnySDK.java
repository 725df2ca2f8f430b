/*
 * Declares NativeInitPlugins, a static method whose body is native code.
 */
package com.valdazo.core;

public class AnySDK {

	public static native void NativeInitPlugins();
}
