package com.ralsalor.common.lang;

/**
 * A function from A to B.
 */
public interface MapRunnable<A, B> {

	B run(A a);
}
