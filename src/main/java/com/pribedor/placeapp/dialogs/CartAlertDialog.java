/*
 * Shows a pop-up after an item is added to the cart, offering to keep shopping, edit the cart or
 * check out. onCreate builds it in a fixed order. First it looks up the views, then it labels them
 * from the translations table with English fallbacks and wires them to the shared click handler,
 * and finally it recolors them from configuration values. Each button click dismisses the dialog
 * and then either closes the host activity, opens the cart screen or broadcasts a request to view
 * the cart.
 */
package com.pribedor.placeapp.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pribedor.placeapp.activities.CartActivity;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.utils.Utils;

import net.sollatra.mobileintra.R;

public class CartAlertDialog extends Dialog implements View.OnClickListener {
	private Button mBtnContinue;
	private Button mBtnEdit;
	private Button mBtnCheckout;
	private TextView mTvTitle;
	/**
	 * Kept as an Activity rather than a plain Context so onClick can finish it and send broadcasts
	 * through it.
	 */
	private Activity mActivity;
	private TranslationsTableAdapter mTATranslation;
	private ConfigsTableAdapter mTAConfigs;

	public CartAlertDialog(Activity context) {
		super(context);
		mActivity = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_cart_alert);

		// initUI must come first because initAction sets text and listeners on the views it finds.
		// setDynamicColor reads configs through the adapter that initAction creates, so it must
		// come last.
		initUI();
		initAction();
		setDynamicColor();
	}

	private void initUI() {
		mBtnContinue = (Button) findViewById(R.id.btn_continue);
		mBtnEdit = (Button) findViewById(R.id.btn_edit);
		mBtnCheckout = (Button) findViewById(R.id.btn_checkout);
		mTvTitle = (TextView) findViewById(R.id.tv_title);

	}

	private void initAction() {
		mTATranslation = new TranslationsTableAdapter(getContext());
		mTAConfigs = new ConfigsTableAdapter(getContext());

		mBtnContinue.setText(mTATranslation.getTranslation("continue_shopping", "Continue shopping").getValue());
		mBtnEdit.setText(mTATranslation.getTranslation("edit_cart", "Edit your cart").getValue());
		mBtnCheckout.setText(mTATranslation.getTranslation("proceed_checkout", "Proceed to checkout").getValue());
		mTvTitle.setText(mTATranslation.getTranslation("item_add", "1 item added to Cart").getValue());
		mBtnContinue.setOnClickListener(this);
		mBtnEdit.setOnClickListener(this);
		mBtnCheckout.setOnClickListener(this);

	}

	@SuppressLint("NewApi")
	private void setDynamicColor() {
		int color;
		String hex = mTAConfigs.getConfig("color_nav", null);
		// Config colors are stored without the leading '#', so a value such as "1A2B3C" is parsed
		// as "#1A2B3C". Color.parseColor throws IllegalArgumentException on a malformed value, and
		// a missing key keeps the layout's own color.
		if(hex!=null){
			color = Color.parseColor("#" +hex);
			findViewById(R.id.ln_cart_alert_bg).setBackgroundColor(color);
		}
		hex = mTAConfigs.getConfig("color_nav_text");
		if (hex != null) {
			color = Color.parseColor("#" + hex);
			mTvTitle.setTextColor(color);
			mBtnContinue.setTextColor(color);
			mBtnCheckout.setTextColor(color);
			mBtnEdit.setTextColor(color);
		}

		hex = mTAConfigs.getConfig("color_active", null);
		if (hex != null) {
			color = Color.parseColor("#" + hex);
			// View.setBackground exists only from API 16, so older devices fall back to the
			// deprecated setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= 16) {
				mBtnContinue.setBackground(Utils.generateStalistButton(color));
				mBtnCheckout.setBackground(Utils.generateStalistButton(color));
				mBtnEdit.setBackground(Utils.generateStalistButton(color));
			} else {
				mBtnContinue.setBackgroundDrawable(Utils.generateStalistButton(color));
				mBtnCheckout.setBackgroundDrawable(Utils.generateStalistButton(color));
				mBtnEdit.setBackgroundDrawable(Utils.generateStalistButton(color));
			}
		}

	}

	@Override
	public void onClick(View v) {
		if (v == mBtnContinue) {
			// Dismissing first removes the dialog window while its host activity still exists.
			dismiss();
			mActivity.finish();
		} else if (v == mBtnCheckout) {
			Intent intent = new Intent(getContext(), CartActivity.class);
			intent.putExtra("_key_base_fragment", 1);
			getContext().startActivity(intent);
			dismiss();
		} else if (v == mBtnEdit) {
			// This dialog does not show the cart itself; it only broadcasts this action string for
			// a registered receiver to act on.
			mActivity.sendBroadcast(new Intent("com.pribedor.placeapp.viewCards"));
			dismiss();
		}

	}

}
