package javax.microedition.rms;

import android.app.Activity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 记录存储：每个存储是应用私有目录下的一个文件，记录号从1开始，每次修改都写回文件
 */
public class RecordStore {

	/**
	 * Null until initRecordStore runs. Opening before that throws IOException.
	 */
	private static File dir;

	private final File file;

	private Vector records = new Vector();

	public static void initRecordStore(Activity activity) {
		dir = activity.getFilesDir();
	}

	private RecordStore(File file) {
		this.file = file;
	}

	/**
	 * File layout: record count, then a length and the bytes for each record. Records of 3 and 0
	 * bytes take 4 + 4 + 3 + 4 = 15 bytes.
	 */
	public static RecordStore openRecordStore(String name, boolean createIfNecessary) throws IOException {
		if (dir == null) {
			throw new IOException("RecordStore not initialized");
		}
		RecordStore rs = new RecordStore(new File(dir, name + ".rms"));
		if (rs.file.exists()) {
			DataInputStream in = new DataInputStream(new FileInputStream(rs.file));
			try {
				int count = in.readInt();
				for (int i = 0; i < count; i++) {
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					rs.records.addElement(data);
				}
			} finally {
				in.close();
			}
		} else if (createIfNecessary) {
			// A new store is written at once as just a zero count.
			rs.save();
		} else {
			throw new FileNotFoundException(name);
		}
		return rs;
	}

	private void save() throws IOException {
		// Every change rewrites the whole file.
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		try {
			out.writeInt(records.size());
			for (int i = 0; i < records.size(); i++) {
				byte[] data = (byte[]) records.elementAt(i);
				out.writeInt(data.length);
				out.write(data);
			}
		} finally {
			out.close();
		}
	}

	public void closeRecordStore() {
		// Later calls on this store throw NullPointerException.
		records = null;
	}

	public int getNumRecords() {
		return records.size();
	}

	public int addRecord(byte[] data, int offset, int numBytes) throws IOException {
		// Copied, so the caller may reuse its buffer.
		byte[] record = new byte[numBytes];
		System.arraycopy(data, offset, record, 0, numBytes);
		records.addElement(record);
		save();
		// Ids are 1-based positions. Nothing removes records, so ids stay dense.
		return records.size();
	}

	public void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws IOException {
		byte[] record = new byte[numBytes];
		System.arraycopy(newData, offset, record, 0, numBytes);
		// An id of 0 or above the count throws ArrayIndexOutOfBoundsException.
		records.setElementAt(record, recordId - 1);
		save();
	}

	public byte[] getRecord(int recordId) {
		// A copy, so callers cannot alter the stored record.
		return ((byte[]) records.elementAt(recordId - 1)).clone();
	}
}
