/*
 * File connection contract: one object names a file or directory through its URL, reports
 * existence, permissions and sizes, creates, deletes, renames or truncates the target, lists
 * directory entries, and opens plain or data streams. setFileConnection retargets the same object
 * to another name.
 */
package javax.microedition.io.file;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connection;

/**
 * 文件连接
 */
public interface FileConnection extends Connection {

	long availableSize();

	boolean canRead();

	boolean canWrite();

	void create() throws IOException;

	void delete() throws IOException;

	long directorySize(boolean includeSubDirs) throws IOException;

	boolean exists();

	long fileSize() throws IOException;

	String getName();

	String getPath();

	String getURL();

	boolean isDirectory();

	boolean isHidden();

	boolean isOpen();

	long lastModified();

	Enumeration list() throws IOException;

	/**
	 * The filter and hidden flag narrow the listing, whereas the no-argument list applies no
	 * filter.
	 */
	Enumeration list(String filter, boolean includeHidden) throws IOException;

	void mkdir() throws IOException;

	DataInputStream openDataInputStream() throws IOException;

	DataOutputStream openDataOutputStream() throws IOException;

	InputStream openInputStream() throws IOException;

	OutputStream openOutputStream() throws IOException;

	/**
	 * Writing starts at the given byte offset rather than at the start of the file.
	 */
	OutputStream openOutputStream(long byteOffset) throws IOException;

	void rename(String newName) throws IOException;

	void setFileConnection(String fileName) throws IOException;

	void setHidden(boolean state) throws IOException;

	void setReadable(boolean state) throws IOException;

	void setWritable(boolean state) throws IOException;

	long totalSize();

	void truncate(long byteOffset) throws IOException;

	long usedSize();
}
