/*
 * Robolectric tests that drive MainActivity end to end. pick clicks a button, builds the picker
 * activity it started from the same intent, taps a row and hands the picker's result code and
 * intent back to MainActivity. External storage is marked mounted before each test, and a shadow
 * AudioTrack counts the samples that playback writes. The tests cover a save, decode, play and
 * delete round trip, the SMS picker, backing out, and the failure toasts.
 */
package com.ellenor.morsecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Environment;
import android.widget.EditText;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.RecordingAudioTrack.class)
public class MainActivityTest {
	/** Counts the samples written to any AudioTrack, which the host drops. */
	@Implements(AudioTrack.class)
	public static class RecordingAudioTrack extends ShadowAudioTrack {
		/**
		 * Static so it adds up across track instances. The test zeroes it just before playback.
		 */
		static int samples_written;
		/**
		 * Holds the last track written to, so its state can be checked once playback has returned.
		 */
		static AudioTrack last;
		@RealObject AudioTrack track;

		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
			samples_written += size;
			last = track;
			// Reports the whole chunk as written, so the caller never sees a short write.
			return size;
		}
	}

	MainActivity main;
	EditText morse;

	@Before
	public void start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main = Robolectric.setupActivity(MainActivity.class);
		morse = main.findViewById(R.id.morse);
	}

	/** Clicks the button, runs the picker it opens, taps a row there and hands the result back. */
	void pick(int button, int position) throws Exception {
		main.findViewById(button).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		// Resolves the started component's class name so the picker can be built with the exact
		// intent MainActivity sent.
		Class<? extends Activity> type = Class.forName(request.intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity picker = Robolectric.buildActivity(type, request.intent).setup().get();
		PickersTest.tap(picker, position);
		// Passes on the picker's own result, as the system would.
		shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	File[] saved() {
		File[] files = new File(Environment.getExternalStorageDirectory(), WavFileManager.sub_directory_path).listFiles();
		// listFiles gives null when the folder does not exist yet, so this turns that into zero
		// files for the count checks.
		return files == null ? new File[0] : files;
	}

	@Test
	public void savedMorseDecodesPlaysAndDeletes() throws Exception {
		morse.setText(".- -...");
		main.findViewById(R.id.save).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Saved"));
		assertEquals(1, saved().length);
		// The saved name is made of numbered time parts, each followed by a letter, ending in
		// .wav.
		assertTrue(saved()[0].getName().matches("\\d+y\\d+m\\d+d\\d+h\\d+m\\d+s\\.wav"));

		morse.setText("");
		// Position 1 because position 0 of the wav list is the "../" entry.
		pick(R.id.decode, 1);
		assertEquals(".- -...", morse.getText().toString());

		RecordingAudioTrack.samples_written = 0;
		pick(R.id.play, 1);
		// ".- -..." is 2+4+1+4+2+2+2 = 17 units of getMinBufferSize samples each.
		assertEquals(17 * AudioTrack.getMinBufferSize(11025, 12, 2), RecordingAudioTrack.samples_written);
		// Expects the track to be back in the uninitialized state once playback returns.
		assertEquals(AudioTrack.STATE_UNINITIALIZED, RecordingAudioTrack.last.getState());

		pick(R.id.delete, 1);
		assertEquals("Deleted the wav file", ShadowToast.getTextOfLatestToast());
		assertEquals(0, saved().length);
	}

	@Test
	public void smsPutsPickedBodyIntoTheField() throws Exception {
		// Registers the fake inbox under the "sms" authority, so the picker's query reaches it.
		// Row 0 holds "... --- ...".
		Robolectric.setupContentProvider(PickersTest.Inbox.class, "sms");
		pick(R.id.sms, 0);
		assertEquals("... --- ...", morse.getText().toString());
	}

	@Test
	public void backFromAPickerChangesNothing() {
		morse.setText("...");
		main.findViewById(R.id.delete).performClick();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		// A cancelled result with no data matches none of the result codes, so the field keeps its
		// text and no toast appears.
		shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals("...", morse.getText().toString());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveWithoutStorageAndDecodeOfEmptyFileTellSo() throws Exception {
		// With storage removed, the save must fail and leave no file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		morse.setText(".-");
		main.findViewById(R.id.save).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not save"));
		assertEquals(0, saved().length);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A zero-byte wav is listed at position 1, after "../", but cannot be read, so the field
		// keeps ".-".
		File empty = new File(Environment.getExternalStorageDirectory(), WavFileManager.sub_directory_path + "empty.wav");
		empty.getParentFile().mkdirs();
		empty.createNewFile();
		pick(R.id.decode, 1);
		assertEquals("Could not read the wav file", ShadowToast.getTextOfLatestToast());
		assertEquals(".-", morse.getText().toString());
		// -1 is the position onActivityResult uses when file_pos is missing.
		assertFalse(WavFileManager.delete_wav(-1));
	}
}
