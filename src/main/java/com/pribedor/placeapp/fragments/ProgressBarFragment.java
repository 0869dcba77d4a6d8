/*
 * Shows a progress layout with a message that can be set before or after the view exists. setText
 * stores the text and applies it if the TextView is present. initComponents then reapplies the
 * stored text once the view is found.
 */
package com.pribedor.placeapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.sollatra.mobileintra.R;

public class ProgressBarFragment extends BaseFragment {
	
	private TextView mTvMessage;
	private String mText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.layout_progressbar, container, false);
		return v;
	}
	
	public void setText(String txt) {
		mText = txt;
		// Before initComponents the TextView is null, so the text is only stored for later.
		if(mTvMessage != null) mTvMessage.setText(txt);
	}
	
	@Override
	protected void initComponents() {
		mTvMessage = (TextView) getView().findViewById(R.id.tv_progressbar);
		// Applies any text set before the view existed; a null mText sets empty text.
		setText(mText);
	}

	@Override
	protected void addListener() {

	}

}
