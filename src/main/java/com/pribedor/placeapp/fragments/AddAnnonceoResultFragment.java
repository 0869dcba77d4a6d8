/*
 * Shows one translated message in a text view. BaseFragment calls initComponents once the activity
 * exists, and that method fills the view, while addListener sets nothing up.
 */
package com.pribedor.placeapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;

import net.sollatra.mobileintra.R;

public class AddAnnonceoResultFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_add_annonceo_result, container, false);
	}

	@Override
	protected void initComponents() {

    final TextView tvResult = (TextView) getView().findViewById(R.id.tv_result);
    // The key "ads_create_end" is looked up with the bundled string resource as the fallback
    // argument, and getValue is read straight off the returned translation.
    final String text = new TranslationsTableAdapter(getActivity()).getTranslation("ads_create_end", getString(R.string.add_annonceo_result)).getValue();
    tvResult.setText(text);
	}

	@Override
	protected void addListener() {
	}
}
