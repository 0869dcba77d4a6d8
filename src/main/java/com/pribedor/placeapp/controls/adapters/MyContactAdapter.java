/*
 * Binds a list of contacts into rows showing title, name and address, and shows each action button
 * only when the contact field it uses is non-empty. The text color is chosen once, in the
 * constructor, from the stored "color_text" config or a resource fallback. It is applied only when
 * a row view is first inflated. A tap dials a number or opens an email chooser. It can also offer
 * a choice between an in-app map screen and an external navigation intent, or open the in-app
 * browser screen for a web or social address. Each listener looks the contact up again through
 * getItem(position) when it is tapped.
 */
package com.pribedor.placeapp.controls.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.MapDirectionFragmentActivity;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.MyContact;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.sollatra.mobileintra.R;

public class MyContactAdapter extends ArrayAdapter<MyContact> {
	/**
	 * Resolved once per adapter. A stored value such as "1A2B3C" becomes "#1A2B3C" before parsing,
	 * so the config holds hex digits without the '#'. Color.parseColor throws on a malformed
	 * value.
	 */
	private int mTextColor;

	public MyContactAdapter(Context context, List<MyContact> items) {
		super(context, R.layout.item_my_contact, items);

		// read config
		String colorHex = new ConfigsTableAdapter(context)
				.getConfig("color_text");
		if (colorHex != null) {
			mTextColor = Color.parseColor("#" + colorHex);
		} else {
			mTextColor = context.getResources().getColor(R.color.color_blue);
		}

		Utils.getCurrentLocation(getContext());
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows keep their ViewHolder in the view tag, so the view lookups and the text
		// color are done only for freshly inflated rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_my_contact, parent, false);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			holder.btnCall = convertView.findViewById(R.id.btn_call);
			holder.btnEmail = convertView.findViewById(R.id.btn_email);
			holder.btnMaps = convertView.findViewById(R.id.btn_map);
			holder.btnWebsite = convertView.findViewById(R.id.btn_website);
			holder.btnFacebook = convertView.findViewById(R.id.btn_facebook);
			holder.btnTwitter = convertView.findViewById(R.id.btn_twitter);

			holder.tvTitle.setTextColor(mTextColor);
			holder.tvName.setTextColor(mTextColor);
			holder.tvAddress.setTextColor(mTextColor);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MyContact item = getItem(position);
		holder.tvTitle.setText(item.getTitle());
		holder.tvName.setText(item.getName());
		holder.tvAddress.setText(item.getAddress());

		// Visibility is set both ways on every bind because a recycled row may still show a button
		// from the contact it held before. A null or empty phone hides the button.
		if (item.getTel() != null && item.getTel().length() > 0) {
			holder.btnCall.setVisibility(View.VISIBLE);
			holder.btnCall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The contact is read at click time from the captured position, so the number
					// reflects the list as it is when tapped. If no activity can handle the dial
					// intent, the exception is swallowed and nothing happens.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getItem(position).getTel()));
					try {
						getContext().startActivity(intent);
					} catch (Exception e) {
					}
				}
			});
		} else {
			holder.btnCall.setVisibility(View.GONE);
		}

		if (item.getEmail() != null && item.getEmail().length() > 0) {
			holder.btnEmail.setVisibility(View.VISIBLE);
			holder.btnEmail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getItem(position).getEmail()));
					try {
						// The chooser lets the user pick a mail app for the "mailto:" address. As
						// with dialing, a failure to start it is ignored.
						getContext().startActivity(Intent.createChooser(intent, "Send email"));
					} catch (Exception e) {
					}
				}
			});
		} else {
			holder.btnEmail.setVisibility(View.GONE);
		}

		// The map button depends on the same address field that is shown in tvAddress.
		if (item.getAddress() != null && item.getAddress().length() > 0) {
			holder.btnMaps.setVisibility(View.VISIBLE);
			holder.btnMaps.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showMap(position);
				}
			});
		} else {
			holder.btnMaps.setVisibility(View.GONE);
		}

		if (item.getWebsite() != null && item.getWebsite().length() > 0) {
			holder.btnWebsite.setVisibility(View.VISIBLE);
			holder.btnWebsite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyContact item = getItem(position);
					openBrowser(item.getTitle(), item.getWebsite());
				}
			});
		} else {
			holder.btnWebsite.setVisibility(View.GONE);
		}

		// check if facebook is not null
		if (item.getFacebook() != null && item.getFacebook().length() > 0) {
			holder.btnFacebook.setVisibility(View.VISIBLE);
			holder.btnFacebook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MyContact item = getItem(position);
					openBrowser(item.getTitle(), item.getFacebook());
				}
			});
		} else {
			holder.btnFacebook.setVisibility(View.GONE);
		}

		// check if twitter is not null
		if (item.getTwitter() != null && item.getTwitter().length() > 0) {
			holder.btnTwitter.setVisibility(View.VISIBLE);
			holder.btnTwitter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MyContact item = getItem(position);
					openBrowser(item.getTitle(), item.getTwitter());
				}
			});
		} else {
			holder.btnTwitter.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Holds the child views of one row and is stored as the row's tag so they are looked up only
	 * once.
	 */
	public class ViewHolder {
		TextView tvTitle;
		TextView tvName;
		TextView tvAddress;
		View btnCall;
		View btnEmail;
		View btnMaps;
		View btnWebsite;
		View btnFacebook;
		View btnTwitter;

	}

	/**
	 * Builds a two-button dialog whose labels come from the translations table under "road_1" and
	 * "road_2", with French text passed as defaults. The positive button opens the in-app map
	 * screen with "address" and "title" extras. The negative button fires ACTION_VIEW on a
	 * navigation URI.
	 */
	private void showMap(final int position) {
		TranslationsTableAdapter taTranslation = new TranslationsTableAdapter(getContext());

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
		alertDialog.setMessage("Choisissez");

		alertDialog.setPositiveButton(taTranslation.getTranslation("road_1", "Afficher la carte").getValue(), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				MyContact contact = getItem(position);

				Intent i = new Intent(getContext(), MapDirectionFragmentActivity.class);
				i.putExtra("address", contact.getAddress());
				i.putExtra("title", contact.getTitle());
				getContext().startActivity(i);
			}
		});

		alertDialog.setNegativeButton(taTranslation.getTranslation("road_2", "Navigateur GPS").getValue(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				try {
					// Launch Google Navigation
					Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + Uri.encode(getItem(position).getAddress())));
					getContext().startActivity(i);
				} catch (Exception e) {
					MessageManager.showToast(getContext(), "Can't open navigation app!");
				}

			}
		});
		alertDialog.show();
	}

	/**
	 * Starts the in-app browser with extras "_url" and "_title". Unlike dialing and email, this
	 * call has no try/catch around it.
	 */
	private void openBrowser(String title, String url) {
		Intent intent = new Intent(getContext(), BrowserActivity.class);
		intent.putExtra("_url", url);
		intent.putExtra("_title", title);
		getContext().startActivity(intent);
	}
}
