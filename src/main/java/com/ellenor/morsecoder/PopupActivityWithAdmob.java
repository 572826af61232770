/*
 * Reads every row of the SMS inbox through the content resolver and flattens each into an
 * "address<date>body" string. It shows them through SMSAdapter under a banner ad. Tapping a row
 * looks up the same string in items by position. It returns only the body under the "input" extra
 * with result code 1, then closes.
 */
package com.ellenor.morsecoder;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Date;

public class PopupActivityWithAdmob extends ListActivity {
	ArrayList<String> items = new ArrayList<String>();
	ListView list = null;
	SMSAdapter adapter = null;
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.popup_with_admob);
        
    	AdView mAdView = findViewById(R.id.adView);
    	AdRequest adRequest = new AdRequest.Builder().build();
    	mAdView.loadAd(adRequest);
        
        Uri uri = Uri.parse("content://sms/inbox");
        Cursor c = getContentResolver().query(uri, null, null, null, null);
        // On an empty inbox moveToFirst fails and isAfterLast is already true, so the loop adds
        // nothing.
        c.moveToFirst();

        while (!c.isAfterLast()) {
        	String body = c.getString(c.getColumnIndexOrThrow("body")).toString();
        	String number = c.getString(c.getColumnIndexOrThrow("address")).toString();
        	
        	// The date column holds milliseconds since the epoch as text; Date.toString renders it
        	// in the default time zone.
        	String date = c.getString(c.getColumnIndexOrThrow("date")).toString();	
        	Date dateN = new Date(Long.parseLong(date));		    	
        	
        	// The '<' and '>' delimiters are what SMSView.setData and onListItemClick split on.
        	items.add(number + "<" + dateN.toString() + ">" + body);
        	c.moveToNext();
        }
        c.close();
        
        list = getListView();
        adapter = new SMSAdapter(this);
        list.setAdapter(adapter);
		list.setDrawSelectorOnTop(true);
		adapter.setAll(items);
    }
    
    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {
	    Intent data = new Intent();
	    String sms = items.get(position).toString();
	    // Date.toString holds no '>', so the first '>' ends the header unless the address contains
	    // one. Any '>' inside the body is kept.
	    data.putExtra( "input", sms.substring(sms.indexOf(">")+1) );
	    setResult( 1,data );
	    finish();
    }
    
    /**
     * Looks up a display name for a number through the legacy Contacts filter URI. It returns an
     * empty string when nothing matches and closes the cursor on both branches.
     */
    private String getContactNameFromNumber(String number) 
	{
    	
    	String[] projection = new String[] 
    	{
    		Contacts.Phones.DISPLAY_NAME,
    		Contacts.Phones.NUMBER
    	};
    	
    	Uri contactUri = Uri.withAppendedPath(
    			Contacts.Phones.CONTENT_FILTER_URL,
    			Uri.encode(number));
    			
    	Cursor c1 = getContentResolver().query(
    	contactUri, 
    	projection,
    	null,
    	null, 
    	null);
    			
    	String contactName="";
    	if (c1.moveToFirst()) 
    	{
    		contactName = c1.getString(c1.getColumnIndex(Contacts.Phones.DISPLAY_NAME));
    		c1.close();
    	} 
    	else
    	{
    		c1.close();
    	}
    	return contactName;
    }
}
