/*
 * Shows the place's contact details, all read from the configs table. The address text is
 * assembled from the title, street, city and postcode, and image buttons open the dialer, a
 * map-directions screen and an email app. initComponents looks up the views and addListener
 * creates the config adapter, fills the address and wires the clicks. reload, run from
 * onActivityCreated, hides the email and call buttons when their config values are missing. reload
 * uses mTAConfigs, which is only assigned in addListener, so addListener must run before it.
 */
package com.pribedor.placeapp.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pribedor.placeapp.activities.MapDirectionFragmentActivity;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;

import java.util.List;

import net.sollatra.mobileintra.R;

@SuppressLint({ "NewApi", "DefaultLocale" })
public class ContactFragment extends BaseFragment implements View.OnClickListener {
	private ConfigsTableAdapter mTAConfigs;
	
	private TextView mTvAddress;
	private ImageButton mBtnMap;
	private ImageButton mBtnEmail;
	private ImageButton mBtnCall;
	
	private String mStringEmail;
    private String mStringEmailSubject;
	private String mStringPhone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_contact, container, false);
		return v;
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        reload();
    }

    public void reload() {
		mStringEmail = mTAConfigs.getConfig("annuaire_mail", null);
        mStringEmailSubject = mTAConfigs.getConfig("answer_subject", null);
        
		// A null or empty address both hide the email button, so an unconfigured contact shows no
		// dead button.
		if (mStringEmail == null || mStringEmail.length() < 1) {
			mBtnEmail.setVisibility(View.GONE);
		} else {
			mBtnEmail.setVisibility(View.VISIBLE);
		}
		
		mStringPhone = mTAConfigs.getConfig("article_tel", null);
		if (mStringPhone == null || mStringPhone.length() < 1) {
			mBtnCall.setVisibility(View.GONE);
		} else {
			mBtnCall.setVisibility(View.VISIBLE);
		}
    }

    // Finds activities that accept ACTION_SEND with type message/rfc822, then pins the intent to
    // the first one whose package or class name contains "mail", in any letter case. If none
    // match, or none exist, it returns without showing anything.
    private void sendEpost(String subject, String annuaire_mail) {
        boolean found = false;
        Intent in = new Intent(Intent.ACTION_SEND);
        in.setType("message/rfc822");

        List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(in, 0);

        if (!resInfo.isEmpty()){
            // Target the first installed app that looks like a mail client
            for (ResolveInfo info : resInfo) {
                if (info.activityInfo.packageName.toLowerCase().contains("mail") ||
                        info.activityInfo.name.toLowerCase().contains("mail")) {
                    in.putExtra(Intent.EXTRA_EMAIL, new String[]{ annuaire_mail });
                    in.putExtra(Intent.EXTRA_SUBJECT, subject);
                    in.setPackage(info.activityInfo.packageName);
                    found = true;
                    break;
                }
            }

            if (!found)
                return;

            // The chooser wraps an intent already limited to one package, so it normally resolves
            // to that mail app.
            startActivity(Intent.createChooser(in, "Email"));
        }
    }

	@Override
	public void onClick(View v) {
		if (v == mBtnCall) {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			// ACTION_DIAL opens the dialer with the number filled in but places no call, so it
			// needs no call permission.
			intent.setData(Uri.parse("tel:"+mStringPhone));
			startActivity(intent);
		} else if (v == mBtnMap) {
			Intent i = new Intent(getActivity(),
					MapDirectionFragmentActivity.class);
			// Missing coordinates fall back to "0" and become 0.0; a non-numeric config value
			// would throw NumberFormatException here.
			i.putExtra("lat",
					Double.parseDouble(mTAConfigs.getConfig("article_latitude", "0")));
			i.putExtra("lon",
					Double.parseDouble(mTAConfigs.getConfig("article_longitude", "0")));
			i.putExtra("title", mTAConfigs.getConfig("ville_nom"));
			getActivity().startActivity(i);
		} else if (v == mBtnEmail) {
            sendEpost(mStringEmailSubject, mStringEmail);
		}
	}

	@Override
	protected void initComponents() {
		mTvAddress = (TextView) getView().findViewById(R.id.tv_address);
		mBtnMap = (ImageButton) getView().findViewById(R.id.btn_map);
		mBtnEmail = (ImageButton) getView().findViewById(R.id.btn_email);
		mBtnCall = (ImageButton) getView().findViewById(R.id.btn_call);
		
	}

	@Override
	protected void addListener() {
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		// Each present part is appended, and missing ones are skipped. For example, title "Hall",
		// street "1 Main St", city "Lyon" and postcode "69001" give "Hall\n1 Main St\nLyon 69001".
		String address = "";
		String value;
		
		value = mTAConfigs.getConfig("article_titre", null);
		if (value != null) {
            address += value + "\n";
        }
		
		value = mTAConfigs.getConfig("article_adresse", null);
		if (value != null) {
            address += value + "\n";
        }
		
		value = mTAConfigs.getConfig("ville_nom", null);
		if (value != null) {
            address += value + " ";
        }
		
		value = mTAConfigs.getConfig("ville_cp", null);
		if (value != null) {
            address += value;
        }
		mTvAddress.setText(address);
		
		// Without a configured colour the address keeps the colour from the layout.
		value = mTAConfigs.getConfig("color_text");
		if (value != null) {
			int color = Color.parseColor("#"+value);
			mTvAddress.setTextColor(color);
		}
		
		mBtnCall.setOnClickListener(this);
		mBtnMap.setOnClickListener(this);
		mBtnEmail.setOnClickListener(this);
	}
}
