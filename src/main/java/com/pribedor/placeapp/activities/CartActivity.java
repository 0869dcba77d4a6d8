/*
 * Runs the cart flow in one frame, showing the cart list, checkout (address) and validation pages
 * as fragments placed in frame_main. The KEY_BASE_FRAGMENT extra chooses the first page, checkout
 * by default, and baseFragment remembers that choice. Back from validation returns to checkout,
 * and Back from checkout returns to the cart only when the flow started there; otherwise Back
 * closes the activity. A payment broadcast also closes it. initAction reads the headers set in
 * initComponents, so it must run after them.
 */
package com.pribedor.placeapp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.fragments.carts.CartsFragment;
import com.pribedor.placeapp.fragments.carts.CheckoutFragment;
import com.pribedor.placeapp.fragments.carts.ValidateFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;

import net.sollatra.mobileintra.R;

public class CartActivity extends BaseActivity implements WebServiceCommunicatorListener{
	
	/**
	 * Intent extra key holding BASE_FRAGMENT_CART or BASE_FRAGMENT_CHECKOUT; any other value, or
	 * no value, opens checkout.
	 */
	public static final String KEY_BASE_FRAGMENT = "_key_base_fragment";
	public static final int BASE_FRAGMENT_CART = 0;
	public static final int BASE_FRAGMENT_CHECKOUT = 1;
	
	private String mSCartHeader;
	private String mSCheckoutHeader;
	
	/**
	 * Start page of the flow; it decides whether Back from checkout finishes the activity or
	 * returns to the cart.
	 */
	private int baseFragment = BASE_FRAGMENT_CHECKOUT;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAction();
		// A "com.pribedor.placeapp.payment" broadcast closes this activity. The registration is
		// paired with unregisterReceiver in onDestroy.
		registerReceiver(openPaymentBroastCast, new IntentFilter("com.pribedor.placeapp.payment"));
	}
	
	@Override
	protected int initLayout() {
		return R.layout.activity_store;
	}

	@Override
	protected void initComponents() {
		
		// Cart header: the "menu_cart" config value, falling back to its translation, which falls
		// back to the key.
		mSCartHeader = mTAConfigs.getConfig("menu_cart",mTATranslations.getTranslation("menu_cart", "menu_cart").getValue());
		mSCheckoutHeader = mTATranslations.getTranslation("delivery_address","Your Address").getValue();

		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
	}

	@Override
	protected void addListener() {

	}

	/**
	 * Opens the start page chosen by the intent extra.
	 */
	private void initAction(){
		// For example, an extra of 0 opens the cart, while 1, 5 or a missing extra opens checkout.
		switch (getIntent().getIntExtra(KEY_BASE_FRAGMENT, BASE_FRAGMENT_CHECKOUT)) {
		case BASE_FRAGMENT_CART:
			baseFragment = BASE_FRAGMENT_CART;
			openCart();
			break;

		default:
			openCheckout();
			break;
		}
	}
	
	
	public void openCheckout(){
		setNavTitle(mSCheckoutHeader);
		Fragment current = getSupportFragmentManager()
				.findFragmentById(R.id.frame_main);
		
		
		// When checkout is already showing, only the title is set and the page is not replaced;
		// openValidate and openCart behave the same way.
		if (current instanceof CheckoutFragment) {
			CheckoutFragment newFragment = (CheckoutFragment) current;
		} else {
			CheckoutFragment newFragment = new CheckoutFragment();
			if (newFragment != null) {
				setNewPage(newFragment);			}
		}

	}
	
	
	public void openValidate(){
		// The validation page has an empty title.
		setNavTitle("");
		Fragment current = getSupportFragmentManager()
				.findFragmentById(R.id.frame_main);
		
		
		if (current instanceof ValidateFragment) {
			ValidateFragment newFragment = (ValidateFragment) current;
		} else {
			ValidateFragment newFragment = new ValidateFragment();
			if (newFragment != null) {
				setNewPage(newFragment);			}
		}

	}
	
	public void openCart(){
		setNavTitle(mSCartHeader);
		Fragment current = getSupportFragmentManager()
				.findFragmentById(R.id.frame_main);
		
		
		if (current instanceof CartsFragment) {
			CartsFragment newFragment = (CartsFragment) current;
		} else {
			CartsFragment newFragment = new CartsFragment();
			if (newFragment != null) {
				setNewPage(newFragment);
			}
		}
	}
	
	
	public void onBack(View view) {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		Fragment current = getSupportFragmentManager()
				.findFragmentById(R.id.frame_main);
		// A flow started at the cart runs cart → checkout → validate; pressing Back then goes
		// validate → checkout → cart → finish.
		if (current instanceof ValidateFragment) {
			openCheckout();
		} else if(current instanceof CheckoutFragment){
			if(baseFragment ==BASE_FRAGMENT_CHECKOUT){
				finish();
			}else{
				openCart();
			}
		}else{
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);

	}
	
	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceFlag serviceFlag) {
		// Each callback returns early once the activity is finishing, so a closing screen gets no
		// page change or progress view.
		if(isFinishing()){
			return;
		}
		openProgressBar(null);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl,
			WebServiceFlag serviceFlag, String error) {
		if(isFinishing()){
			return;
		}
		// A failed CREATE_CART_COMMAND request brings back the checkout page.
		if(serviceFlag ==  WebServiceFlag.CREATE_CART_COMMAND){
			openCheckout();
		}
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl,
			WebServiceFlag serviceFlag, String response) {
		if(isFinishing()){
			return;
		}
	}
	
	@Override
	protected void onDestroy() {

		
		unregisterReceiver(openPaymentBroastCast);
		super.onDestroy();
	}
	
	/**
	 * As a field initializer, this receiver exists before onCreate registers it.
	 */
	private BroadcastReceiver openPaymentBroastCast = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	
}
