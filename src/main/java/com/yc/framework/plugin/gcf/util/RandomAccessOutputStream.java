/*
 * OutputStream adapter that sends every write to a RandomAccessFile at its current file pointer,
 * so each write moves that pointer forward, and closing the stream closes the file.
 */
package com.yc.framework.plugin.gcf.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * @ClassName: RandomAccessOutputStream
 * @Description:从文件的当前位置写入的输出流
 */
public final class RandomAccessOutputStream extends OutputStream {

    private final RandomAccessFile file;

    public RandomAccessOutputStream(RandomAccessFile file) {
	this.file = file;
    }

    @Override
    public final void write(int b) throws IOException {
	file.write(b);
    }

    @Override
    public final void write(byte[] b, int off, int len) throws IOException {
	// Overriding the array form avoids OutputStream's default behaviour of one write(int) call per
	// byte.
	file.write(b, off, len);
    }

    @Override
    public final void close() throws IOException {
	// The file is owned by this stream once it is wrapped, so it must not be used after close.
	file.close();
    }
}
