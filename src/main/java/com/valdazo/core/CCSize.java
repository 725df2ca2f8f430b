/*
 * Holds a mutable pair of integer width and height values.
 */
package com.valdazo.core;

public class CCSize {
	public CCSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int width;
	public int height;
}
