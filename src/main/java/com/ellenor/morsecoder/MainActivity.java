/*
 * Launcher screen that starts a picker activity for a result from each button and, in
 * onActivityResult, acts on the picker's result code: 1 puts an SMS body into the field, 2 plays
 * or decodes the picked wav, and 3 deletes it. The request code matters only for code 2, where it
 * chooses between playing and decoding. Saving, reading and deleting go through static
 * WavFileManager methods and fields.
 */
package com.ellenor.morsecoder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * The launcher: a field for Morse code and buttons that open the pickers and hand their results to
 * WavFileManager. Play and Decode send PLAY_LOADED_WAV or DECRYPT_LOADED_WAV as the request code.
 */
public class MainActivity extends Activity {
	/**
	 * Set in onCreate, and every handler reads it without a check, so they rely on onCreate having
	 * run first.
	 */
	EditText morse = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.main);
		morse = findViewById(R.id.morse);
	}

	public void onSms(View v) {
		// Request codes 1 and 3 are never read back: onActivityResult dispatches on the result
		// code the picker sets.
		startActivityForResult(new Intent(this, PopupActivityWithAdmob.class), 1);
	}

	public void onSave(View v) {
		// The file is built from the field's text as it stands, and any outcome other than
		// FILE_SAVE_SUCCESS shows the failure toast.
		if ( WavFileManager.save_morse_sound(morse.getText().toString()) == WavFileManager.FILE_SAVE_SUCCESS )
			toast("Saved as a wav file under sd-card" + WavFileManager.sub_directory_path);
		else
			toast("Could not save the wav file: is the sd-card mounted and writable?");
	}

	public void onPlay(View v) {
		startActivityForResult(new Intent(this, LoadMusicActivity.class), WavFileManager.PLAY_LOADED_WAV);
	}

	public void onDecode(View v) {
		startActivityForResult(new Intent(this, LoadMusicActivity.class), WavFileManager.DECRYPT_LOADED_WAV);
	}

	public void onDelete(View v) {
		startActivityForResult(new Intent(this, DeleteMusicActivity.class), 3);
	}

	/**
	 * The branches are keyed on the result code, not the request code, so a picker must return 1,
	 * 2 or 3 to have any effect.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Back gives RESULT_CANCELED, which none of these match.
		if ( resultCode == 1 )
			morse.setText(data.getStringExtra("input"));
		else if ( resultCode == 2 ) {
			// A missing file_pos extra becomes -1. The field is filled from decrypted_morse_code
			// only after a successful read for a decode request.
			if ( WavFileManager.handle_loaded_wav(data.getIntExtra("file_pos", -1), requestCode) != WavFileManager.FILE_READ_SUCCESS )
				toast("Could not read the wav file");
			else if ( requestCode == WavFileManager.DECRYPT_LOADED_WAV )
				morse.setText(WavFileManager.decrypted_morse_code);
		}
		else if ( resultCode == 3 )
			toast(WavFileManager.delete_wav(data.getIntExtra("file_pos", -1)) ? "Deleted the wav file" : "Could not delete the wav file");
	}

	private void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
}
