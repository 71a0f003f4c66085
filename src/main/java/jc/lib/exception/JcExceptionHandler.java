/*
 * Offers one static call that throws an UnsupportedOperationException saying the operation is not
 * implemented.
 */
package jc.lib.exception;

public class JcExceptionHandler {

	static public void notImplemented() {
		throw new UnsupportedOperationException("Not implemented!");
	}
}
