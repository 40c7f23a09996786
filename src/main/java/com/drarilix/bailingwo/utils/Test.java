/*
 * Lazy singleton: the instance is built when TestInner first loads.
 */
package com.drarilix.bailingwo.utils;

public class Test {

	private Test() {
	}

	public static Test getInstance() {
		return TestInner.sInstance;
	}

	public static class TestInner {
		private static final Test sInstance = new Test();
	}
}
