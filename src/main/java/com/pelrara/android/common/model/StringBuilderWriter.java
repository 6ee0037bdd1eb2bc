/*
 * A Writer that appends everything into the StringBuilder given at construction, so text written
 * through Writer APIs can be read back from that builder. close and flush do nothing, so the
 * builder stays usable after the writer is closed.
 */
package com.pelrara.android.common.model;

import java.io.IOException;
import java.io.Writer;

public class StringBuilderWriter extends Writer {
	
	private StringBuilder buffer;
	
	public StringBuilderWriter(StringBuilder buffer) {
		this.buffer = buffer;
	}

	@Override
	public void close() throws IOException {
		// do nothing
	}

	@Override
	public void flush() throws IOException {
		// do nothing
	}

	@Override
	public Writer append(char c) throws IOException {
		buffer.append(c);
		return this;
	}

	@Override
	public Writer append(CharSequence csq, int start, int end) throws IOException {
		buffer.append(csq, start, end);
		return this;
	}

	@Override
	public Writer append(CharSequence csq) throws IOException {
		buffer.append(csq);
		return this;
	}

	@Override
	public void write(char[] chars, int start, int length) throws IOException {
		buffer.append(chars, start, length);
	}

	@Override
	public void write(char[] chars) throws IOException {
		buffer.append(chars);
	}

	@Override
	public void write(int integer) throws IOException {
		// Only the low 16 bits are kept, as Writer.write(int) defines.
		buffer.append((char) integer);
	}

	@Override
	public void write(String string, int start, int length) throws IOException {
		// Converts the Writer's start and length into StringBuilder's start and end, e.g. write of
		// hello with start 1 and length 3 appends ell.
		buffer.append(string, start, start + length);
	}

	@Override
	public void write(String string) throws IOException {
		buffer.append(string);
	}

}
