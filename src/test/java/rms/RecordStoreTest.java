/*
 * Tests RecordStore on the Robolectric application context. Records that are added, changed and
 * deleted are checked after the store is closed and reopened, and opening an absent store without
 * create must throw.
 */
package rms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import app.retention.UninstallPolicy;

import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import testing.MidpTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(MidpTestRunner.class)
public class RecordStoreTest {

    @Before
    public void appContext() {
        // The stores in these tests are opened with this application context in place, set before
        // each test.
        MIDlet.context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void recordsSurviveReopeningAndDeletedIdsAreNotReused() {
        RecordStore store = RecordStore.open("tracks", true, UninstallPolicy.DEFAULT);
        // Only one byte of each array is stored (offset 0, length 1), so the first record holds
        // "a" until setRecord replaces it with "c".
        int first = store.addRecord("a-x".getBytes(), 0, 1);
        int second = store.addRecord("b".getBytes(), 0, 1);
        store.setRecord(first, "c".getBytes(), 0, 1);
        store.deleteRecord(second);
        store.close();

        RecordStore reopened = RecordStore.open("tracks", false, UninstallPolicy.DEFAULT);
        assertArrayEquals("c".getBytes(), reopened.getRecord(first));
        RecordEnumerator ids = reopened.enumerate(null, null, false);
        // The enumeration yields only the surviving first record; the deleted id is not among
        // them.
        assertEquals(first, ids.nextRecordId());
        assertFalse(ids.hasNextElement());
        // New ids follow the highest id given so far even after a delete: if first is 1 and second
        // is 2, the new empty record gets 3.
        assertEquals(second + 1, reopened.addRecord(new byte[0], 0, 0));
        reopened.close();
    }

    @Test
    public void openingAMissingStoreWithoutCreateFails() {
        try {
            RecordStore.open("missing", false, UninstallPolicy.KEEP_DURING_UNINTSTALL);
            fail("a missing store was opened");
        } catch (IllegalStateException expected) {
        }
    }
}
