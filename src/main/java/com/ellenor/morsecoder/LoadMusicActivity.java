/*
 * Browses WAV files from WavFileManager's shared static lists under a banner ad and returns a
 * picked file's position. A folder tap rebuilds the lists in place and rebinds the adapter. A file
 * tap sends the row position under "file_pos" with result code 2 and closes. That position indexes
 * WavFileManager.wav_file_path, which handle_loaded_wav resolves.
 */
package com.ellenor.morsecoder;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class LoadMusicActivity extends ListActivity {
	ArrayList<String> items = new ArrayList<String>();
	TextView label_msc_list = null;
	
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.load_music_popup);
        
        label_msc_list = findViewById(R.id.label_msc_list);
        
        AdView mAdView = findViewById(R.id.adView_loadmusic);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        
        // On failure both static lists are left empty and no adapter is bound, so only the label
        // shows.
        int result = WavFileManager.show_file_list();
        if ( result == WavFileManager.FILE_READ_FILELIST_SUCCESS ) {
        	label_msc_list.setText("List of wav files under sd-card" + WavFileManager.sub_directory_path + ":");
        	setListAdapter(new ArrayAdapter<String>(this, 
        			android.R.layout.simple_list_item_1, 
        			WavFileManager.wav_file_list)); //wav_file_list is global
        } else
        	label_msc_list.setText("There is No wav file under sd-card" + WavFileManager.sub_directory_path);
    }

    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {
		if ( WavFileManager.is_directory(position) ){
			label_msc_list.setText("List of wav files under " + WavFileManager.get_path(position) + ":");
			// update_file_list swaps in new list objects, so the old adapter would keep showing
			// stale rows. The label reads get_path first because the rebuild also replaces
			// wav_file_path.
			WavFileManager.update_file_list(WavFileManager.get_path(position));
			setListAdapter(new ArrayAdapter<String>(this, 
				android.R.layout.simple_list_item_1, 
				WavFileManager.wav_file_list));
		}
		else{
		    Intent data = new Intent();
		    data.putExtra("file_pos", position);
		    // The position is only meaningful while WavFileManager's lists stay as they are now,
		    // since it indexes them directly.
		    setResult(2, data);
		    finish();
		}
    }
}
