package com.zallador.xci.sdomapping;

/**
 * Thrown when a mapping can't be loaded or carried out; it wraps the cause.
 */
public class XCITransformException extends Exception {

	public XCITransformException(Throwable cause) {
		super(cause);
	}
}
