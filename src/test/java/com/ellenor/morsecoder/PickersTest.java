/*
 * Robolectric tests for the SMS, load and delete pickers and for WavFileManager's folder listing.
 * Before each test, storage is mounted and the app folder holds a.wav and notes.txt, so the checks
 * show that only wav files and folders are listed, with "../" first below the root. Inbox returns
 * two fixed SMS rows. tap and label are shared with MainActivityTest, which drives the same
 * pickers through MainActivity.
 */
package com.ellenor.morsecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {
	/**
	 * 90 characters, longer than the 80 a row shows, so both the cut-off and the full returned
	 * body can be checked.
	 */
	static final String LONG_BODY = "0123456789".repeat(9);

	/** The phone's SMS inbox, which the host does not have. */
	public static class Inbox extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "body", "address", "date" });
			// A date of "0" milliseconds and, on the next row, 86400000 (one day) both fall in
			// 1970.
			c.addRow(new Object[] { "... --- ...", "5550101", "0" });
			c.addRow(new Object[] { LONG_BODY, "5550102", "86400000" });
			return c;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	File app_dir;

	@Before
	public void mount() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app_dir = new File(Environment.getExternalStorageDirectory(), WavFileManager.sub_directory_path);
		app_dir.mkdirs();
		new File(app_dir, "a.wav").createNewFile();
		// Not a wav file, so no listing should include it.
		new File(app_dir, "notes.txt").createNewFile();
	}

	static ListView tap(Activity activity, int position) {
		ListView list = activity.findViewById(android.R.id.list);
		// Passes the position as the id too, which matches SMSAdapter's getItemId.
		list.performItemClick(null, position, position);
		return list;
	}

	static String label(Activity activity) {
		return ((TextView) activity.findViewById(R.id.label_msc_list)).getText().toString();
	}

	@Test
	public void smsPickerShowsRowsAndReturnsTappedBody() {
		Robolectric.setupContentProvider(Inbox.class, "sms");
		PopupActivityWithAdmob picker = Robolectric.setupActivity(PopupActivityWithAdmob.class);
		ListView list = picker.findViewById(android.R.id.list);
		assertEquals(2, list.getAdapter().getCount());

		SMSView row = (SMSView) list.getAdapter().getView(1, null, list);
		String header = ((TextView) row.getChildAt(0)).getText().toString();
		// The header is the number, a space, then a date that for 86400000 ms falls in 1970.
		assertTrue(header, header.startsWith("5550102 ") && header.contains("1970"));
		// The row shows only the first 80 characters, while the tap returns the full body.
		assertEquals(LONG_BODY.substring(0, 80), ((TextView) row.getChildAt(1)).getText().toString());

		tap(picker, 1);
		assertEquals(1, shadowOf(picker).getResultCode());
		assertEquals(LONG_BODY, shadowOf(picker).getResultIntent().getStringExtra("input"));
	}

	@Test
	public void loadAndDeletePickersReturnTappedPosition() {
		for (Class<? extends Activity> type : Arrays.asList(LoadMusicActivity.class, DeleteMusicActivity.class)) {
			Activity picker = Robolectric.setupActivity(type);
			// wav_file_list is static, so it reflects the picker just created: "../" then a.wav,
			// with notes.txt left out.
			assertEquals(Arrays.asList("../", "a.wav"), WavFileManager.wav_file_list);
			assertEquals("List of wav files under sd-card" + WavFileManager.sub_directory_path + ":", label(picker));
			tap(picker, 1);
			// Load returns 2 and Delete returns 3, matching the result codes MainActivity
			// dispatches on.
			assertEquals(type == LoadMusicActivity.class ? 2 : 3, shadowOf(picker).getResultCode());
			assertEquals(1, shadowOf(picker).getResultIntent().getIntExtra("file_pos", -1));
		}
	}

	@Test
	public void browsingListsFoldersAndWavFilesUpToTheRoot() {
		LoadMusicActivity picker = Robolectric.setupActivity(LoadMusicActivity.class);
		// Tapping "../" moves to the parent folder, whose listing holds "../" and the app folder's
		// parent shown as "files/". Folders get a trailing slash.
		ListView list = tap(picker, 0);
		assertEquals("List of wav files under " + app_dir.getParent() + ":", label(picker));
		assertEquals(Arrays.asList("../", "files/"), WavFileManager.wav_file_list);
		assertEquals(2, list.getAdapter().getCount());
		// Tapping a folder browses into it instead of picking, so the picker stays open.
		tap(picker, 1);
		assertEquals(Arrays.asList("../", "a.wav"), WavFileManager.wav_file_list);
		assertFalse(picker.isFinishing());

		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		WavFileManager.update_file_list(root);
		// At the storage root there is no "../" entry.
		assertEquals(Arrays.asList("Android/"), WavFileManager.wav_file_list);

		// listFiles gives null for a folder that cannot be read, as it does for a file.
		WavFileManager.update_file_list(new File(app_dir, "a.wav").getPath());
		assertEquals(Arrays.asList("../"), WavFileManager.wav_file_list);
	}

	@Test
	public void withNoWavFileTheLabelSaysSo() throws Exception {
		// With no wav file left, even "../" is gone and the label reports that nothing is there.
		new File(app_dir, "a.wav").delete();
		DeleteMusicActivity picker = Robolectric.setupActivity(DeleteMusicActivity.class);
		assertEquals("There is No wav file under sd-card" + WavFileManager.sub_directory_path, label(picker));
		assertEquals(0, WavFileManager.wav_file_list.size());

		for (File f : app_dir.listFiles())
			f.delete();
		app_dir.delete();
		// The app folder is replaced by a plain file of the same name, which must give the same
		// empty-folder label.
		app_dir.createNewFile();
		picker = Robolectric.setupActivity(DeleteMusicActivity.class);
		assertEquals("There is No wav file under sd-card" + WavFileManager.sub_directory_path, label(picker));
	}
}
