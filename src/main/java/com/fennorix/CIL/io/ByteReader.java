/*
 * Reads an input stream to its end into a byte array, through one shared instance that holds no
 * state.
 */
package com.fennorix.CIL.io;

import java.io.IOException;
import java.io.InputStream;

public final class ByteReader {
	private static final ByteReader instance = new ByteReader();

	public static ByteReader getInstance() {
		return instance;
	}

	/**
	 * Reads the stream to its end and returns every byte of it.
	 */
	public byte[] readBytes(InputStream stream) throws IOException {
		return stream.readAllBytes();
	}
}
