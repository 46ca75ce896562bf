/*
 * Maps the J2ME FileConnection interface onto java.io.File, taking the file path from the URL
 * after its first seven characters. Streams it opens are kept in fields so isOpen can report them
 * and close can close them. rename swaps the File and rebuilds the URL together so the two stay
 * consistent.
 */
package com.yc.framework.plugin.gcf;

import android.os.StatFs;

import com.yc.framework.plugin.gcf.util.RandomAccessOutputStream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;

/**
 * @ClassName: FileConnectionImpl
 * @Description:文件系统连接接口实现类
 */
public final class FileConnectionImpl implements FileConnection {

    File file;

    /**
     * Its first seven characters are treated as the scheme prefix both here and in rename.
     */
    String url;

    DataInputStream dataInput;

    DataOutputStream dataOutput;

    InputStream inputStream;

    OutputStream outputStream;

    public FileConnectionImpl(String url) {
	this.url = url;
	String filePath = url.substring(7);
	file = new File(filePath);
    }

    @Override
    public final long availableSize() {
	// StatFs is taken on the parent directory from getPath, and free space is available blocks
	// times block size.
	StatFs statFs = new StatFs(getPath());
	int blockSize = statFs.getAvailableBlocks();
	// Widening to long before multiplying avoids int overflow: 4096-byte blocks × 1,000,000 blocks
	// = 4,096,000,000, beyond int range.
	return (long) statFs.getBlockSize() * blockSize;
    }

    @Override
    public final boolean canRead() {
	return file.canRead();
    }

    @Override
    public final boolean canWrite() {
	return file.canWrite();
    }

    @Override
    public final void close() throws IOException {
	// The data wrappers are closed before the raw streams they wrap; each field is nulled so a
	// second close does nothing and isOpen turns false.
	if (dataOutput != null) {
	    dataOutput.close();
	    dataOutput = null;
	}
	if (dataInput != null) {
	    dataInput.close();
	    dataInput = null;
	}
	if (outputStream != null) {
	    outputStream.close();
	    outputStream = null;
	}
	if (inputStream != null) {
	    inputStream.close();
	    inputStream = null;
	}
    }

    @Override
    public final void create() throws IOException {
	file.createNewFile();
    }

    @Override
    public final void delete() throws IOException {
	file.delete();
    }

    @Override
    public final long directorySize(boolean includeSubDirs) throws IOException {
	return 0;
    }

    @Override
    public final boolean exists() {
	return file.exists();
    }

    @Override
    public final long fileSize() throws IOException {
	return file.length();
    }

    @Override
    public final String getName() {
	String path = file.getName();
	int index = path.lastIndexOf('/');
	if (index != -1) {
	    path = path.substring(index);
	}
	return path;
    }

    @Override
    public final String getPath() {
	// Returns the parent part: "/sdcard/dir/a.txt" gives "/sdcard/dir"; a path without '/' is
	// returned whole.
	String path = file.getPath();
	int index = path.lastIndexOf('/');
	if (index != -1) {
	    path = path.substring(0, index);
	}
	return path;
    }

    @Override
    public final String getURL() {
	return this.url;
    }

    @Override
    public final boolean isDirectory() {
	return file.isDirectory();
    }

    @Override
    public final boolean isHidden() {
	return file.isHidden();
    }

    @Override
    public final boolean isOpen() {
	// Open as long as any of the four stream fields is set.
	return dataInput != null || dataOutput != null || inputStream != null
		|| outputStream != null;
    }

    @Override
    public final long lastModified() {
	return file.lastModified();
    }

    @Override
    public final Enumeration list() throws IOException {
	// Yields bare names, not full paths, in the order File.list returns them.
	String[] listFileName = file.list();
	Vector listFile = new Vector(listFileName.length);
	for (int i = 0; i < listFileName.length; i++) {
	    listFile.addElement(listFileName[i]);
	}
	return listFile.elements();
    }

    @Override
    public final Enumeration list(String filter, boolean includeHidden)
	    throws IOException {
	return null;
    }

    @Override
    public final void mkdir() throws IOException {
	file.mkdir();
    }

    @Override
    public final DataInputStream openDataInputStream() throws IOException {
	// Goes through openInputStream, so both inputStream and dataInput are recorded and close
	// reaches both.
	dataInput = new DataInputStream(openInputStream());
	return dataInput;
    }

    @Override
    public final DataOutputStream openDataOutputStream() throws IOException {
	dataOutput = new DataOutputStream(openOutputStream());
	return dataOutput;
    }

    @Override
    public final InputStream openInputStream() throws IOException {
	// Each call replaces the stored reference with the new stream.
	inputStream = new FileInputStream(file);
	return inputStream;
    }

    @Override
    public final OutputStream openOutputStream() throws IOException {
	// FileOutputStream truncates existing content; use the offset variant to keep it.
	outputStream = new FileOutputStream(file);
	return outputStream;
    }

    @Override
    public final OutputStream openOutputStream(long byteOffset)
	    throws IOException {
	// "rw" creates the file if missing; seeking past the end is allowed and the file grows when
	// written.
	RandomAccessFile raf = new RandomAccessFile(file, "rw");
	raf.seek(byteOffset);
	outputStream = new RandomAccessOutputStream(raf);
	return outputStream;
    }

    @Override
    public final void rename(String newName) throws IOException {
	// The new name is placed in the same parent directory.
	File newFile = new File(getPath(), newName);
	if (!file.renameTo(newFile)) {
	    // On failure the old File and URL are kept.
	    throw new IOException("rename " + file.getPath() + " to " + newName);
	}
	file = newFile;
	url = url.substring(0, 7) + newFile.getPath();
    }

    @Override
    public final void setFileConnection(String fileName) throws IOException {
    }

    @Override
    public final void setHidden(boolean state) throws IOException {
    }

    @Override
    public final void setReadable(boolean state) throws IOException {
    }

    @Override
    public final void setWritable(boolean state) throws IOException {
    }

    @Override
    public final long totalSize() {
	return 0L;
    }

    @Override
    public final void truncate(long byteOffset) throws IOException {
    }

    @Override
    public final long usedSize() {
	return 0L;
    }

}
