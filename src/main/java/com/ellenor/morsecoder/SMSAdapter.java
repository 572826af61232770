/*
 * Feeds a list view with SMS rows, each a single string that SMSView splits and shows. setAll
 * swaps in a new list and asks the view to redraw, and getView reuses a recycled row or makes one
 * with the screen density.
 */
package com.ellenor.morsecoder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Shows "number<date>body" strings as SMSView rows, indented by the screen's density.
 */
public class SMSAdapter extends BaseAdapter {
	private Context context = null;
	/**
	 * Starts empty, so getCount is 0 until setAll is called.
	 */
	private ArrayList<String> items = new ArrayList<String>();

	public SMSAdapter(Context context) {
		this.context = context;
	}

	public void setAll(ArrayList<String> items) {
		// Keeps the caller's list rather than a copy, so later changes to it show on the next
		// redraw.
		this.items = items;
		notifyDataSetChanged();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views can only be rows this adapter made, so the cast holds.
		SMSView view = (SMSView) convertView;
		if ( view == null )
			view = new SMSView(context, context.getResources().getDisplayMetrics().density);
		view.setData(items.get(position));
		return view;
	}
}
