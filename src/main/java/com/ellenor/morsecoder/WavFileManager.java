/*
 * Holds shared static state for listing, deleting, playing, decoding and writing Morse-code WAV
 * files on external storage. show_file_list and update_file_list fill two parallel lists, display
 * names and full paths. The list screens return an index into them, which handle_loaded_wav and
 * delete_wav resolve through wav_file_path, so the lists must not be rebuilt between picking and
 * using a position. save_morse_sound writes each Morse unit as minBufSize_ 16-bit samples of tone
 * or silence. The decoder reads back one unit per buffer of that same size.
 */
package com.ellenor.morsecoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class WavFileManager {
	/**
	 * When opening the output file fails, save_morse_sound returns FILE_SAVE_NO_WAV_FILE, its
	 * starting value.
	 */
	static final int FILE_SAVE_SUCCESS = 0;
	static final int FILE_SAVE_NO_WAV_FILE= 1;
	static final int FILE_SAVE_SD_CARD_NO_MOUNT = 2;
	static final int FILE_SAVE_ERROR = 3;	
	
	static final int FILE_READ_SUCCESS = 0;
	/**
	 * Same value as FILE_READ_SUCCESS, so either name tests for 0.
	 */
	static final int FILE_READ_FILELIST_SUCCESS = 0;
	static final int FILE_READ_NO_WAV_FILE= 1;
	static final int FILE_READ_SD_CARD_NO_MOUNT = 2;
	static final int FILE_READ_ERROR = 3;	
	
	static int PLAY_LOADED_WAV = 0;
	static int DECRYPT_LOADED_WAV = 1;
	
	/**
	 * Writer and reader both size buffers from getMinBufferSize at this rate, which makes one
	 * Morse unit one buffer in each.
	 */
	private static int sample_rate = 11025;
	private static float frequency = 5000;
	/**
	 * Multiplies every tone and gap length in save_morse_sound.
	 */
	private static int speed = 1; // 1 is standard
	/**
	 * handle_loaded_wav sets this before any check, so it changes even when the read then fails;
	 * -1 means no selection.
	 */
	public static int selected_file_pos = -1;
	
	public static String sub_directory_path = "/Android/data/com.ellenor.morsecoder/files/";
	public static File[] wav_files;
	/**
	 * Index i in wav_file_list and wav_file_path describe the same entry. When "../" is present it
	 * is index 0 and its path is the parent folder.
	 */
	public static ArrayList<String> wav_file_list;
	public static ArrayList<String> wav_file_path;
	
	/**
	 * Only the decode path writes this; after playback or a failed read it keeps its previous
	 * value.
	 */
	public static String decrypted_morse_code = null;
	
	/**
	 * WAV stores integers little-endian but DataInputStream reads big-endian, so the four bytes
	 * are swapped: 0x11223344 becomes 0x44332211. The masks drop sign bits that >> shifts in.
	 */
	private static int little_endian_to_big_endian(int l)
	{
		return (l << 24)|((l << 8) & 0x00ff0000)|((l >> 8) & 0x0000ff00)|((l >> 24) & 0x000000ff);
	}
	/**
	 * Swaps two bytes, 0x1234 to 0x3412; & 0x00ff discards the sign extension of >> on negative
	 * values.
	 */
	private static short little_endian_to_big_endian(short l)
	{
		return (short) ((l << 8) & 0xff00 | (l >> 8) & 0x00ff);
	}
	
	/* Handle loaded wav file: PLAY_LOADED_WAV, or DECRYPT_LOADED_WAV */
	public static int handle_loaded_wav(int file_pos, int handle_type)
	{
		// -1 marks that nothing was picked.
		if ( file_pos == -1 )
			return FILE_READ_NO_WAV_FILE;
		
		selected_file_pos = file_pos; //Save selected wav file position
		File file = new File(wav_file_path.get(file_pos));
	    // length() is also 0 for a file that does not exist, so that case returns FILE_READ_ERROR
	    // here.
	    if(file.length() == 0)
	      return FILE_READ_ERROR;
		
    	if (file.exists() && file.canRead()){
    		try (FileInputStream fis = new FileInputStream(file))
    		{		    
    			DataInputStream dis = new DataInputStream(fis);	   
    		    
    		    // These reads consume 44 bytes in all: 12 for RIFF, 24 for fmt and 8 for the data
    		    // header, leaving the stream at the first sample. Only SampleRate and
    		    // Subchunk2Size are byte-swapped.
    		    int ChunkID = dis.readInt(); 
    		    int ChunkSize = dis.readInt();	
    		    int Format = dis.readInt();    	 
    		    int Subchunk1ID= dis.readInt();
    		    int Subchunk1Size= dis.readInt();
    		    short AudioFormatTag= dis.readShort();
    		    short NumChannels= dis.readShort();
    		    int SampleRate= little_endian_to_big_endian( dis.readInt() );
    		    int ByteRate= dis.readInt();
    		    short BlockAlign= dis.readShort();
    		    short BitsPerSample= dis.readShort();
    		    int Subchunk2ID= dis.readInt();
    		    int Subchunk2Size= little_endian_to_big_endian( dis.readInt() );
    		   
    			// Same size save_morse_sound uses per unit, so for a file it wrote each full read
    			// below covers one Morse unit.
    			int minBufSize_ = AudioTrack.getMinBufferSize(sample_rate,
    	                AudioFormat.CHANNEL_CONFIGURATION_STEREO,
    	                AudioFormat.ENCODING_PCM_16BIT);
    			
    	    	AudioTrack fSound = null;
        		if ( handle_type == PLAY_LOADED_WAV )
    		    {		    	
    				fSound = new AudioTrack(AudioManager.STREAM_MUSIC ,                           
    	            		                sample_rate, 
    	            		                AudioFormat.CHANNEL_CONFIGURATION_STEREO, 
    	            		                AudioFormat.ENCODING_PCM_16BIT, 
    	            		                minBufSize_, 
    	            		                AudioTrack.MODE_STREAM);
    		    	fSound.play();
    		    }
    			
    			// samples_ carries minBufSize_ 16-bit values as bytes, unpacked one-for-one into
    			// samples.
    			byte[] samples_ = new byte[minBufSize_*2];
    			short[] samples = new short[minBufSize_];
            	int sounds_br;
            	short templ;
            	short temph;
            	
        		String temp_morse = "";
            	long temp_sum = 0;
            	
        		// In decode mode every read, whatever its length, adds exactly one character to
        		// temp_morse.
        		while ((sounds_br = dis.read(samples_, 0, samples_.length)) > 0) { 
        			if ( handle_type == DECRYPT_LOADED_WAV )
        				temp_sum = 0;
        		    for (int j = 0; j < sounds_br; ) 
        		    { 
        		    	// Bytes arrive low then high. After both increments j is even, so (j - 1)
        		    	// / 2 gives the pair's index: j=2 gives 0, j=4 gives 1.
        		    	templ = (short)(samples_[j] & 0xff);
        		    	j++;
        		    	temph = (short)(samples_[j] & 0xff);
        		    	j++;
        		    	samples[(j - 1) /2] = (short) (temph << 8 | templ);
        		    	
        		    	// j<20 limits the sum to the first nine samples (j = 2 to 18). They are
        		    	// taken unsigned so negative tone samples add large values instead of
        		    	// cancelling.
        		    	if ( handle_type == DECRYPT_LOADED_WAV && j<20 )        		    	
        		    		temp_sum += samples[(j - 1) /2] & 0xffffL;
        		    }	
        		    
         		    if ( handle_type == PLAY_LOADED_WAV )
        		    	fSound.write(samples, 0, samples.length);
             		  
         		    if ( handle_type == DECRYPT_LOADED_WAV ) {
         		    	// A buffer whose first nine samples sum above 200 counts as tone "A".
         		    	// Written silence sums to 0 and becomes a space.
         		    	if (temp_sum > 200)
         		    		temp_morse += "A";
         		    	else
         		    		temp_morse += " ";
         		    }
        		}
        		dis.close();
        		if ( handle_type == PLAY_LOADED_WAV ) {
        			fSound.stop();
        			fSound.release();
        		}
        		
        		if ( handle_type == DECRYPT_LOADED_WAV ) {
        			// A dash is three tone units and one gap, a dot one and one, so "A AAA "
        			// decodes to ".-". "AAA " must be replaced first, or its tail "A " would turn
        			// it into "AA.".
        			temp_morse = temp_morse.replaceAll("AAA ", "-");
        			decrypted_morse_code = temp_morse.replaceAll("A ", ".");
        		}
    	    } catch (FileNotFoundException e) {
		        e.printStackTrace();
		        return FILE_READ_NO_WAV_FILE;
		    } catch (IOException e) {
		        e.printStackTrace();
		        return FILE_READ_ERROR;
		    }  
    	}
    	else
			return FILE_READ_NO_WAV_FILE;
		
    	return FILE_READ_SUCCESS;
	}
	
	public static boolean delete_wav(int file_pos)
	{
		if (file_pos == -1)
			return false;

		// file_pos indexes wav_file_path, so 0 can be the "../" parent folder; File.delete reports
		// failure as false.
		File file = new File(wav_file_path.get(file_pos));
		return file.delete();
	}
	
	/* Fill the list of wav files under sd-card + sub_directory_path */ 
	public static int show_file_list()
	{
		// Both lists are replaced before any check, so every early return leaves them empty.
		wav_file_list = new ArrayList<String>();
		wav_file_path = new ArrayList<String>();
		
	    String state = Environment.getExternalStorageState();
	    // Listing accepts read-only storage as well as fully mounted.
	    if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) 
		      return FILE_READ_SD_CARD_NO_MOUNT;
	    
    	File root = Environment.getExternalStorageDirectory();	   
	    String path = root.getAbsolutePath() + sub_directory_path;
	    
	    File file_dir = new File(path);
	    if (! file_dir.exists()){
	    	return FILE_READ_NO_WAV_FILE;
    	}
	    else {
	    	FilenameFilter fileFilter = new FilenameFilter() {
	    	     public boolean accept(File dir, String name) {
	    	        // The match is case-sensitive and covers files only, so ".WAV" names and
	    	        // subfolders are not listed at this level, unlike update_file_list.
	    	        return name.endsWith(".wav");
	    	     }
	    	};
		    wav_files = file_dir.listFiles(fileFilter);	 
		    if(wav_files == null || wav_files.length == 0) 
			   return FILE_READ_NO_WAV_FILE;
		    
	    	// "../" is added only once at least one .wav exists; its path is the parent of the app
	    	// folder.
	    	wav_file_list.add("../");
	    	wav_file_path.add(file_dir.getParent());
		    
			for(int i = 0;i < wav_files.length;i++)
			{
				File file = wav_files[i];
				wav_file_path.add(file.getPath());
				wav_file_list.add(file.getName());
			}			
	    }
		return FILE_READ_FILELIST_SUCCESS;
	}
	
	public static int update_file_list(String dir_path)
	{
		wav_file_list = new ArrayList<String>();
		wav_file_path = new ArrayList<String>();
		
    	File file_dir = new File(dir_path);
	    if (! file_dir.exists()) {
	      return FILE_READ_NO_WAV_FILE;
    	}
	    else {
		    FileFilter fileFilter = new FileFilter() {
		   	     public boolean accept(File f) { 
		   	    	 String fileName = f.getName(); 
		   	    	 // The extension is the text after the last dot, or the whole name when there
		   	    	 // is none, since lastIndexOf gives -1 and -1 + 1 is 0. "a.WAV" gives "WAV";
		   	    	 // "a.Wav" is rejected.
		   	    	 String fileExt = fileName.substring(fileName.lastIndexOf('.')+1, fileName.length()); 
		   	    	 if(fileExt.equals("wav") || fileExt.equals("WAV") || f.isDirectory())
		   	    		return true;
		   	    	 else
		   	    		return false;
		   	     }
		   	};
		   	wav_files = file_dir.listFiles(fileFilter);	 
		   	if ( wav_files == null ) // an unreadable folder lists as empty
		   		wav_files = new File[0];
		   	String root_path = Environment.getExternalStorageDirectory().getAbsolutePath();
		   	// With no "../" at the storage root, browsing cannot climb above it.
		   	if ( !dir_path.equals(root_path) ) {
		       	wav_file_list.add("../");
		    	wav_file_path.add(file_dir.getParent());
		   	}
		   	
			for(int i = 0;i < wav_files.length;i++)
			{
				File file = wav_files[i];
				wav_file_path.add(file.getPath());
				// Folders get a trailing slash in the display list only; wav_file_path keeps the
				// bare path.
				if (file.isDirectory())
					wav_file_list.add(file.getName()+"/");
				else					
					wav_file_list.add(file.getName());
			}
	    }
		// Success is returned even when the folder yields no entries.
		return FILE_READ_FILELIST_SUCCESS;
	}
	
	public static boolean is_directory(int position)
	{
		// An empty list, as after a failed scan, answers false; an index past the end still
		// throws.
		if ( wav_file_path.size() == 0 )
			return false;
		
		File file = new File(wav_file_path.get(position));
		return file.isDirectory();
	}
	
	public static String get_path(int position)
	{
		// With no entries, falls back to the storage root path.
		if ( wav_file_path.size() == 0 )
			return Environment.getExternalStorageDirectory().getAbsolutePath(); 
		
		return wav_file_path.get(position);
	}
	
	/* Write the morse code as a wav file named by the current date and time */
	public static int save_morse_sound(String morse_code)
	{
		int result = FILE_SAVE_NO_WAV_FILE;
		String state = Environment.getExternalStorageState();
		// Writing needs fully mounted storage; read-only falls to FILE_SAVE_ERROR.
		if (Environment.MEDIA_MOUNTED.equals(state))
	    {
	    	File root = Environment.getExternalStorageDirectory();
	      	String path = root.getAbsolutePath() + sub_directory_path;
	      	
      	    File dir = new File(path);
	    	if (! dir.exists())
	    		dir.mkdirs();
		    	
	      	//Get Time and Date as file name
			Calendar curCalendar = Calendar.getInstance();   
			// Fields are not zero-padded, so names vary in length, and saves within the same
			// second get the same name.
			String curDate = String.valueOf(curCalendar.get(Calendar.YEAR)) + "y" 
							+ String.valueOf(curCalendar.get(Calendar.MONTH) + 1) + "m"
							+  String.valueOf(curCalendar.get(Calendar.DAY_OF_MONTH)) + "d"
							+  String.valueOf(curCalendar.get(Calendar.HOUR_OF_DAY)) + "h"   
							+  String.valueOf(curCalendar.get(Calendar.MINUTE)) + "m"   
							+  String.valueOf(curCalendar.get(Calendar.SECOND)) + "s";  
			String filename = curDate + ".wav";
			
			try (FileOutputStream fos = new FileOutputStream(path + filename)) {
				File resultFile = new File(path + filename);
				resultFile.createNewFile();
				
				DataOutputStream dos = new DataOutputStream(fos);
				
				int cnt_dit = 0;
				int cnt_dah = 0;
				int cnt_space = 0;
				for (int i = 0; i < morse_code.length(); i++) {
					char cur = morse_code.charAt(i); 
					if ( cur == '.' )
						cnt_dit++;
					else if ( cur == '-' )
						cnt_dah++;
					else
						cnt_space++;
				}
				// A dot counts 1 tone + 1 gap, a dash 3 + 1, any other character 1. For ".- " that
				// is 2 + 4 + 1 = 7 units.
				int time_length_ = cnt_dit*(1+1)+cnt_dah*(3+1)+cnt_space;
 				time_length_ = time_length_ * speed;
				
				int minBufSize_ = AudioTrack.getMinBufferSize(sample_rate,
		                AudioFormat.CHANNEL_CONFIGURATION_STEREO,
		                AudioFormat.ENCODING_PCM_16BIT);
				
				// Each unit is minBufSize_ 16-bit samples of 2 bytes. At 7 units that is 14 *
				// minBufSize_ bytes.
				int data_byte = time_length_*minBufSize_*2;
				// The RIFF size counts everything after its own 8-byte header. That is 4 for WAVE,
				// 8 + 16 for fmt and 8 + data_byte for data, which adds up to 36 + data_byte.
				int chunk_size = 4 + (8+16) + (8+data_byte);
										
				//WAV HEADER
				dos.writeByte( 0x52 );// RIFF
				dos.writeByte( 0x49 );
				dos.writeByte( 0x46 );
				dos.writeByte( 0x46 );
				// writeByte keeps the low 8 bits, so shifting by 0, 8, 16 and 24 writes the value
				// little-endian; writeInt would write it big-endian.
				dos.writeByte(chunk_size);
				dos.writeByte(chunk_size>>8);
				dos.writeByte(chunk_size>>16);
				dos.writeByte(chunk_size>>24);
				dos.writeByte( 0x57 );// WAVE
				dos.writeByte( 0x41 );
				dos.writeByte( 0x56 );
				dos.writeByte( 0x45 );
				
				dos.writeByte( 0x66 );// fmt
				dos.writeByte( 0x6d );
				dos.writeByte( 0x74 );
				dos.writeByte( 0x20 );
				dos.writeByte(16);// 16 for PCM. This is the size of rest of Subchunk which follows this number
				dos.writeByte(0);
				dos.writeByte(0);
				dos.writeByte(0);
				dos.writeByte(1);// = 1, PCM - integer samples
				dos.writeByte(0);
				dos.writeByte(2);// Stereo=2 channel, Mono=1 channel
				dos.writeByte(0);
				dos.writeByte(sample_rate);// Sample Rate
				dos.writeByte(sample_rate>>8);
				dos.writeByte(sample_rate>>16);
				dos.writeByte(sample_rate>>24);
				// With the fixed values this is 11025 * 2 * 16 / 8 = 44100 bytes per second.
				dos.writeByte(sample_rate*2*16/8);//ByteRate == SampleRate * NumChannels * BitsPerSample/8
				dos.writeByte((sample_rate*2*16/8)>>8);
				dos.writeByte((sample_rate*2*16/8)>>16);
				dos.writeByte((sample_rate*2*16/8)>>24);
				dos.writeByte(4);//BlockAlign == NumChannels * BitsPerSample/8
				dos.writeByte(0);
                dos.writeByte(16);//BitsPerSample
                dos.writeByte(0);

				dos.writeByte( 0x64 ); // data
				dos.writeByte( 0x61 );
				dos.writeByte( 0x74 );
				dos.writeByte( 0x61 );
				dos.writeByte(data_byte);
				dos.writeByte(data_byte>>8);
				dos.writeByte(data_byte>>16);
				dos.writeByte(data_byte>>24);
				
				// Phase step per sample in radians: 2 * pi * 5000 / 11025, about 2.85.
				float alpha = (float) (Math.PI*2) * frequency / sample_rate;	
				// The phase carries across symbols, so each tone continues from where the previous
				// one stopped.
				float temp_angle = 0;
				for (int i = 0; i < morse_code.length(); i++) {
					char cur = morse_code.charAt(i); 
					float ringtime = 0;
					float offtime = 0;
					if ( cur == '.' ) {
						ringtime = 1*speed; offtime = 1*speed;
					} else if ( cur == '-' ) {
						ringtime = 3*speed; offtime = 1*speed;
					} else if ( cur == ' ' ) {
						ringtime = 0*speed; offtime = 1*speed;
					}
					
				    // The array holds (tone + gap units) * minBufSize_ * 2 bytes, for example 8 *
				    // minBufSize_ for a dash at speed 1. Characters other than '.', '-' and ' '
				    // get an empty array.
				    byte[] samples_ = new byte[(int) ((ringtime + offtime)*minBufSize_*2)];
				    int byte_index = 0;
				    
				    for (int j = 0; j < ringtime*minBufSize_; j++) {
				        // Each sample is scaled to the full 16-bit range and stored low byte
				        // first.
				        short val= (short) (Math.sin(temp_angle) * Short.MAX_VALUE);
				        temp_angle += alpha;
				        
				        samples_[byte_index++] = (byte) val;
				        samples_[byte_index++] = (byte)(val >> 8);
				    }   
				    
				    for (int j=0; j<offtime*minBufSize_; j++) {	
				    	samples_[byte_index++] = 0;
				    	samples_[byte_index++] = 0;
				    }
				    
					dos.write(samples_);
				}  
				
				fos.flush();
				fos.close();
				result = FILE_SAVE_SUCCESS;
				
			} catch (FileNotFoundException e) {
			} catch (IOException e) {			
			    // Only IO errors other than FileNotFoundException reach here; that one is caught
			    // first and leaves result at FILE_SAVE_NO_WAV_FILE.
			    result = FILE_SAVE_ERROR;
			}  
	    	
	    } else
			result = FILE_SAVE_ERROR;
		
		return result;
	}
}
