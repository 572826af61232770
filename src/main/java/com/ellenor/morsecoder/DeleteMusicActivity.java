/*
 * Lists WAV files from WavFileManager's shared static lists, lets the user step into folders, and
 * hands back a picked file's position. A folder tap rebuilds those lists and rebinds the adapter.
 * A file tap returns its position under "file_pos" with result code 3 and closes. That position
 * indexes WavFileManager.wav_file_path, the form delete_wav takes.
 */
package com.ellenor.morsecoder;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class DeleteMusicActivity extends ListActivity {
	ArrayList<String> items = new ArrayList<String>();
	TextView label_msc_list = null;
	
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.load_music_popup);
        
        label_msc_list = findViewById(R.id.label_msc_list);
        
        // show_file_list replaces both static lists first, so on any failure they are empty and no
        // adapter is bound.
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
			// Both get_path calls must run before update_file_list, which replaces wav_file_path
			// and would shift what this position means. The rebuild also creates a new list
			// object, so a new adapter is needed.
			label_msc_list.setText("List of wav files under " + WavFileManager.get_path(position) + ":");
			WavFileManager.update_file_list(WavFileManager.get_path(position));
			setListAdapter(new ArrayAdapter<String>(this, 
				android.R.layout.simple_list_item_1, 
				WavFileManager.wav_file_list));
		}
		else{
		    Intent data = new Intent();
		    data.putExtra("file_pos", position);
		    setResult(3, data);
		    finish();
		}
    }
}
