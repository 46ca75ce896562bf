package javax.microedition.rms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.yc.framework.J2meTestRunner;

@RunWith(J2meTestRunner.class)
public class RecordStoreTest {

	@Test
	public void recordsAreReadBackAfterReopening() throws Exception {
		RecordStore.initRecordStore(Robolectric.buildActivity(Activity.class).create().get());
		RecordStore rs = RecordStore.openRecordStore("RMS_TEST", true);
		// Offset 1 and length 3 store {1, 2, 3} without the leading 9; ids start at 1.
		assertEquals(1, rs.addRecord(new byte[] {9, 1, 2, 3}, 1, 3));
		assertEquals(2, rs.addRecord(new byte[1], 0, 1));
		// The stored record may change length, here from one byte to two.
		rs.setRecord(2, new byte[] {4, 5}, 0, 2);
		rs.closeRecordStore();

		// The store is set up again before reopening, so the reads below must come from what was
		// written.
		RecordStore.initRecordStore(Robolectric.buildActivity(Activity.class).create().get());
		rs = RecordStore.openRecordStore("RMS_TEST", false);
		assertEquals(2, rs.getNumRecords());
		assertArrayEquals(new byte[] {1, 2, 3}, rs.getRecord(1));
		assertArrayEquals(new byte[] {4, 5}, rs.getRecord(2));
		rs.closeRecordStore();
	}
}
