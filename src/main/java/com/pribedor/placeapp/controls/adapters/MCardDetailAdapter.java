/*
 * Shows member cards in a ViewPager, one page per card built from item_mcard_detail. The
 * constructor looks up every label in the translations table once, each with an English fallback,
 * and reads the text color from the config table. instantiateItem combines those labels with the
 * card's fields and attaches the page to the container. Pages are keyed by their own view, and
 * destroyItem removes that view when the pager drops the page.
 */
package com.pribedor.placeapp.controls.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.MCard;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.sollatra.mobileintra.R;

/**
 * One member card per page: title, state, quantity, remaining uses, expiry date and code.
 */
public class MCardDetailAdapter extends PagerAdapter {

	private List<MCard> items;
	private LayoutInflater inflater;
	private int mTextColor;
	/**
	 * Translated labels; all except the two state words carry a trailing space so a value can be
	 * appended directly.
	 */
	private String mSActive, mSInactive, mSQuantity, mSRemain, mSExpire, mSCode;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");

	public MCardDetailAdapter(Activity context, List<MCard> items) {
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		String value = new ConfigsTableAdapter(context).getConfig("color_text");
		if (value != null) {
			mTextColor = Color.parseColor("#" + value);
		} else {
			mTextColor = context.getResources().getColor(R.color.color_blue);
		}

		TranslationsTableAdapter tATranslations = new TranslationsTableAdapter(context);
		mSActive = tATranslations.getTranslation("mcard_active", "Active").getValue();
		mSInactive = tATranslations.getTranslation("mcard_inactive", "Inactive").getValue();
		// With the fallback text, quantity 3 becomes "Quantity: 3".
		mSQuantity = tATranslations.getTranslation("mcard_quantity", "Quantity:").getValue() + " ";
		mSRemain = tATranslations.getTranslation("mcard_remain", "Remaining:").getValue() + " ";
		mSExpire = tATranslations.getTranslation("mcard_expire", "Expires on").getValue() + " ";
		mSCode = tATranslations.getTranslation("mcard_code", "Code:").getValue() + " ";
	}

	@Override
	public int getCount() {
		// A null list yields no pages.
		return items != null ? items.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public MCard getItem(int position) {
		// No bounds check: a position outside the list throws IndexOutOfBoundsException.
		return items.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		MCard item = getItem(position);
		View v = inflater.inflate(R.layout.item_mcard_detail, container, false);

		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		TextView tvStatus = (TextView) v.findViewById(R.id.tv_status);
		TextView tvQuantity = (TextView) v.findViewById(R.id.tv_quantity);
		TextView tvRemain = (TextView) v.findViewById(R.id.tv_remain);
		TextView tvExpire = (TextView) v.findViewById(R.id.tv_date_expire);
		TextView tvCode = (TextView) v.findViewById(R.id.tv_code);

		tvTitle.setText(item.getTitle());
		tvStatus.setText(item.isActive() ? mSActive : mSInactive);
		tvQuantity.setText(mSQuantity + item.getQuantity());
		tvRemain.setText(mSRemain + item.getRemain());
		// getDateExpire is taken as milliseconds since the epoch, the unit Date expects.
		tvExpire.setText(mSExpire + mDateFormater.format(new Date(item.getDateExpire())));
		if (item.getCode() != null && item.getCode().length() > 0) {
			tvCode.setText(mSCode + item.getCode());
			tvCode.setVisibility(View.VISIBLE);
		} else {
			// With no code on the card, the code line is hidden with GONE so it takes no space.
			tvCode.setVisibility(View.GONE);
		}

		tvTitle.setTextColor(mTextColor);
		tvStatus.setTextColor(mTextColor);
		tvQuantity.setTextColor(mTextColor);
		tvRemain.setTextColor(mTextColor);
		tvExpire.setTextColor(mTextColor);
		tvCode.setTextColor(mTextColor);

		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view returned by instantiateItem, which is the object the pager passes back.
		container.removeView((View) object);
	}
}
