/*
 * Renders one flattened "address<date>body" SMS string as two stacked rows. The first is a bold
 * header with the sender followed by the date in smaller type. The second is a monospace preview
 * of the body.
 */
package com.ellenor.morsecoder;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SMSView extends LinearLayout {

	public static final int TXT_SIZE_LARGE = 14;
	public static final int TXT_SIZE_SMALL = 10;
	public static final int BG_COLOR = 0xff616d7e;
	public static final int TXT_COLOR = 0xffffffff;

	private TextView number = null;
	private TextView msg_body = null;
	
	public SMSView(Context context,float scale) {
		super(context);
		
		this.setOrientation(VERTICAL);
		this.setBackgroundColor(BG_COLOR);
		
		number = new TextView(context);
		number.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		number.setTextColor(TXT_COLOR);
		number.setTextSize(TypedValue.COMPLEX_UNIT_SP,TXT_SIZE_LARGE);
		number.setPadding(2, 1, 2, 1);
		
		msg_body = new TextView(context);
		msg_body.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
		msg_body.setTextColor(TXT_COLOR);
		msg_body.setTextSize(TypedValue.COMPLEX_UNIT_SP,TXT_SIZE_SMALL);
		// Only the left padding is multiplied by scale, indenting the body under the header; the
		// other paddings are raw pixels.
		msg_body.setPadding((int)(6*scale), 2, 2, 2);
		
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.WRAP_CONTENT);
		
		this.addView(number,param);
		this.addView(msg_body,param);
	}
	public void setData(String sms) {
		// sms must contain both '<' and '>' or substring throws. For "555<Mon>hi" the header HTML
		// is "555 <small>Mon</small>"; the sender text is parsed as HTML too.
		number.setText(Html.fromHtml( sms.substring(0, sms.indexOf("<"))+" <small>" + sms.substring( sms.indexOf("<")+1, sms.indexOf(">")) + "</small>" ) );
		
		String sms_body = sms.substring( sms.indexOf(">")+1 );
		// The preview keeps at most the first 80 characters of the body.
		if ( sms_body.length() > 80 )
			msg_body.setText(sms_body.substring(0, 80));
		else
			msg_body.setText(sms_body);
	}
	
}
