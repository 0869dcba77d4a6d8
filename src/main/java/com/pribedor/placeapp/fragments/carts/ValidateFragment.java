/*
 * Shows the cart contents, delivery address and totals before ordering, then places the order with
 * the server and, when needed, takes payment through the PayPal SDK. A Validate click sends a
 * create-order request, whose reply supplies the order ID and number. circleAddCartItem then
 * uploads the cart items one request at a time, using circlePos as a shared cursor that
 * onConnectionDone advances. Once the items are sent, the fragment either launches the PayPal
 * payment screen or broadcasts the result straight away, and onActivityResult handles the PayPal
 * outcome. The finishing branches send an in-app broadcast, set RESULT_OK on the activity and
 * finish it.
 */
package com.pribedor.placeapp.fragments.carts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.CartActivity;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.controls.PayPalManager;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.CartValidateStoreItemAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreItemsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.CartWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.CartStoreItem;
import com.pribedor.placeapp.objects.Country;
import com.pribedor.placeapp.objects.IPair;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

import net.sollatra.mobileintra.R;

import org.json.JSONException;

public class ValidateFragment extends BaseFragment implements View.OnClickListener, WebServiceCommunicatorListener {
	/**
	 * Request code passed to startActivityForResult for the PayPal screen and matched again in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;
	private LoadingDialog mDialog;

	private ConfigsTableAdapter mTAConfigs;
	private TranslationsTableAdapter mTATranslation;
	private StoreItemsTableAdapter mTableAdapter;

	private CartValidateStoreItemAdapter mAdapter;
	private CartWSControl mWSCart;
	private PayPalManager mPaypal;
	private SessionManager mSessionManager;

	private Country mCountry;
	/**
	 * Read from the AppStoreType config; the value 11 makes the order go without PayPal.
	 */
	private int appStoreType;
	/**
	 * Index of the next cart item to upload. It is reset to 0 after the order is created and
	 * advanced only when an upload succeeds.
	 */
	private int circlePos;
	
	private long storeID;
	/**
	 * Starts empty and is filled from the create-order reply; the broadcasts carry whatever it
	 * holds at that time.
	 */
	private String cartOrderNumber = "";
	private long orderID;

	// Text Strings
	private String mSTotal;
	private String mSShippingTotal;
	private String mSItemTotal;
	private String mSCurrency;

	private Button mBtnValidate;
	private Button mBtnModify;

	private TextView mTvTitle;
	private TextView mTvTotalItem;
	private TextView mTvTotalShipping;
	private TextView mTvTotal;
	private TextView mTvName;
	private TextView mTvAddress;
	private TextView mTvCity;
	private TextView mTvCountry;

	private ListView mLvCartList;

	/**
	 * Must be called before addListener, which shows the country title, and before a Validate
	 * click, which sends it with the order.
	 */
	public void setCountry(Country country) {
		mCountry = country;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_cart_validate, container,
				false);
	}

	public void setStoreID(long storeID) {
		this.storeID = storeID;
	}

	/**
	 * When the stored cart is empty no adapter is built, so mAdapter can stay null; onClick and
	 * setTotal both check for that. An existing adapter is refreshed with setData rather than
	 * replaced.
	 */
	public void loadData() {
		ArrayList<CartStoreItem> lst = mTableAdapter.getCartStoreItems();
		if (lst.size() > 0) {
			if (mAdapter == null) {
				mAdapter = new CartValidateStoreItemAdapter(getActivity(), lst);
				mLvCartList.setAdapter(mAdapter);
			} else {
				mAdapter.setData(lst);
			}
		}

		setTotal();
	}

	@SuppressLint("NewApi")
	private void setDynamicColor() {
		// Config colours are hex without '#', so "FFFFFF" becomes "#FFFFFF". An unreadable value
		// makes parseColor throw.
		String color = mTAConfigs.getConfig("color_nav_text");
		if (color != null) {
			int colorInt = Color.parseColor("#" + color);
			mBtnValidate.setTextColor(colorInt);
			mBtnModify.setTextColor(colorInt);
		}

		color = mTAConfigs.getConfig("color_text");
		if (color != null) {
			int intColor = Color.parseColor("#" + color);
			mTvAddress.setTextColor(intColor);
			mTvCity.setTextColor(intColor);
			mTvCountry.setTextColor(intColor);
			mTvName.setTextColor(intColor);
			mTvTitle.setTextColor(intColor);
			mTvTotal.setTextColor(intColor);
			mTvTotalItem.setTextColor(intColor);
			mTvTotalShipping.setTextColor(intColor);
		}

		color = mTAConfigs.getConfig("color_nav", null);
		String colorPressed = mTAConfigs.getConfig("color_active", null);
		// Button backgrounds change only when both the normal and the pressed colours are
		// configured, and each button gets its own drawable.
		if (color != null && colorPressed != null) {
			// setBackground exists from API 16; older devices use setBackgroundDrawable instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mBtnValidate.setBackground(new IStateListDrawable(color,
						colorPressed));
				mBtnModify.setBackground(new IStateListDrawable(color,
						colorPressed));
			} else {
				mBtnValidate.setBackgroundDrawable(new IStateListDrawable(color,
						colorPressed));
				mBtnModify.setBackgroundDrawable(new IStateListDrawable(color,
						colorPressed));
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the result is from paypal
        if (requestCode == REQUEST_CODE_PAYMENT) {
        	// The local cart is cleared as soon as any PayPal result arrives, whatever its result
        	// code.
        	StoreItemsTableAdapter mStoreItemAdapter = new StoreItemsTableAdapter(getActivity());
        	mStoreItemAdapter.removeCart();
        	
            if (resultCode == Activity.RESULT_OK) {
                // The confirmation is serialised as JSON indented by 4. If it is missing or
                // serialisation fails, the broadcast carries an empty payment string.
                PaymentConfirmation confirm = data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
                String paymenReturn = "";
                if (confirm != null) {
                    try {
                    	paymenReturn = confirm.toJSONObject().toString(4);
                        Log.i("paymentExample", paymenReturn);
                    } catch (JSONException e) {
                        Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
                    }
                }
                
                // setPackage limits delivery of the broadcast to receivers in this app's own
                // package.
                Intent intent = new Intent("com.pribedor.placeapp.payment");
            	intent.putExtra("order_number", cartOrderNumber);
            	intent.putExtra("order_id", orderID);
            	intent.putExtra("payment", paymenReturn);
            	intent.putExtra("result", true);
            	intent.setPackage(getActivity().getPackageName());
                
                getActivity().sendBroadcast(intent);
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                MessageManager.showToast(getActivity(), "The user canceled.");
                Intent intent = new Intent("com.pribedor.placeapp.payment");
                intent.setPackage(getActivity().getPackageName());
            	intent.putExtra("order_number", cartOrderNumber);
            	intent.putExtra("order_id", orderID);
            	intent.putExtra("result", false);
            	
                getActivity().sendBroadcast(intent);
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
            else if (resultCode == 2) {
                MessageManager.showToast(getActivity(), "An invalid Payment was submitted. Please see the docs.");
                Intent intent = new Intent("com.pribedor.placeapp.payment");
                intent.setPackage(getActivity().getPackageName());
            	intent.putExtra("order_number", cartOrderNumber);
            	intent.putExtra("order_id", orderID);
            	intent.putExtra("result", false);
            	
                getActivity().sendBroadcast(intent);
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Start paypal service first
		mPaypal.startService();
		
		setDynamicColor();
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnValidate) {
			// A missing or empty adapter means there is nothing to order, so a translated toast is
			// shown and no request is sent.
			if (mAdapter == null || mAdapter.getCount() <= 0) {
				MessageManager.showToast(
						getActivity(),
						mTATranslation.getTranslation("no_item", "No item")
								.getValue());
				return;
			}

			boolean isPaypal = true;
			if (appStoreType == 11) {
				isPaypal = false;
			}

			// The web-service control is created on the first Validate click and reused
			// afterwards.
			if (mWSCart == null) {
				mWSCart = new CartWSControl(getActivity(), this);
			}
			
			// Totals come from the adapter, and contact and address details come from the session.
			// The create-order reply is handled in onConnectionDone.
			mWSCart.createCartCommand("YOUR_APP_KEY", isPaypal, mSessionManager.getDeviceID(), mAdapter.getTotalItem(), mAdapter.getTotalShipping(), mAdapter.getTotal(),
					mSessionManager.getAddCartAddress(), mSessionManager.getAddCartPhone(), mSessionManager.getAddCartEmail(),
					mCountry.getTitle(), mSessionManager.getAddCartFirstName(), mSessionManager.getAddCartLastName(), mSessionManager.getAddCartCity(),
					mSessionManager.getAddCartZip());
		} else
			if (v == mBtnModify) {
			((CartActivity) getActivity()).openCheckout();
		}
	}

	@Override
	protected void initComponents() {
		// Must run before addListener, which sets text and listeners on these views.
		mBtnValidate = (Button) getView().findViewById(R.id.btn_validate);
		mBtnModify = (Button) getView().findViewById(R.id.btn_modify);
		mTvTitle = (TextView) getView().findViewById(R.id.tv_title);
		mTvTotalItem = (TextView) getView().findViewById(R.id.tv_total_item);
		mTvTotalShipping = (TextView) getView().findViewById(
				R.id.tv_total_shipping);
		mTvTotal = (TextView) getView().findViewById(R.id.tv_total);
		mTvName = (TextView) getView().findViewById(R.id.tv_name);
		mTvAddress = (TextView) getView().findViewById(R.id.tv_address);
		mTvCity = (TextView) getView().findViewById(R.id.tv_city);
		mTvCountry = (TextView) getView().findViewById(R.id.tv_country);

		mLvCartList = (ListView) getView().findViewById(R.id.list);
	}

	@Override
	protected void addListener() {
		mTATranslation = new TranslationsTableAdapter(getActivity());
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		mTableAdapter = new StoreItemsTableAdapter(getActivity());
		mSessionManager = new SessionManager(getActivity());
		mPaypal = new PayPalManager(getActivity());

		mBtnValidate.setText(mTATranslation.getTranslation("validate",
				"Validate").getValue());
		mBtnModify.setText(mTATranslation.getTranslation("modify", "Modify")
				.getValue());
		mTvTitle.setText(mTATranslation.getTranslation("delivery_address",
				"Your Address").getValue());

		// Each label prefix ends with ": ", so setTotal only appends the amount, as in "Total: ".
		mSTotal = mTATranslation.getTranslation("total", "Total").getValue()
				+ ": ";
		mSShippingTotal = mTATranslation.getTranslation("shipping_total",
				"Total Shipping").getValue()
				+ ": ";
		mSItemTotal = mTATranslation.getTranslation("item_total", "Total Item")
				.getValue()
				+ ": ";

		// A non-numeric AppStoreType value makes parseInt throw NumberFormatException. The passed
		// default "10" keeps PayPal on, since only 11 turns it off.
		appStoreType = Integer.parseInt(mTAConfigs.getConfig("AppStoreType",
				"10"));
		mSCurrency = mTAConfigs.getConfig("DeviseSigle", "$");

		// Set Data
		mTvAddress.setText(mSessionManager.getAddCartAddress());
		mTvCity.setText(mSessionManager.getAddCartZip() + " "
				+ mSessionManager.getAddCartCity());
		mTvName.setText(mSessionManager.getAddCartFirstName() + " "
				+ mSessionManager.getAddCartLastName());
		mTvCountry.setText(mCountry.getTitle());

		// Selected text views can marquee-scroll long text when their layout asks for it.
		mTvAddress.setSelected(true);
		mTvCity.setSelected(true);
		mTvName.setSelected(true);
		mTvCountry.setSelected(true);

		mBtnValidate.setOnClickListener(this);
		mBtnModify.setOnClickListener(this);

		loadData();
	}

	/**
	 * Amounts show one decimal place. With the default labels and "$", items of 12.34 and shipping
	 * of 5 read "Total Item: 12.3$" and "Total Shipping: 5.0$". With no items each amount reads
	 * "0" without a currency sign.
	 */
	public void setTotal() {
		String totalItem = mSItemTotal;
		String totalShipping = mSShippingTotal;
		String total = mSTotal;

		DecimalFormat form = new DecimalFormat("0.0");
		if (mAdapter != null && mAdapter.getCount() > 0) {
			totalItem += form.format(mAdapter.getTotalItem()) + mSCurrency;
			totalShipping += form.format(mAdapter.getTotalShipping())
					+ mSCurrency;
			total += form.format(mAdapter.getTotal()) + mSCurrency;
		} else {
			totalItem += "0";
			totalShipping += "0";
			total += "0";
		}

		mTvTotal.setText(total);
		mTvTotalItem.setText(totalItem);
		mTvTotalShipping.setText(totalShipping);
	}
	
	private void circleAddCartItem() {
		// Items are uploaded one per request in list order, and each reply comes back into this
		// method through onConnectionDone or onConnectionError.
		if(circlePos < mAdapter.getCount()) {
			CartStoreItem nextCart = mAdapter.getItem(circlePos); 
			// Sends the item under the orderID from the create-order reply, together with its
			// price, shipping, VAT, stock and quantity.
			mWSCart.addCartItem(orderID, nextCart.getID(), nextCart.getTitle(), nextCart.getPrice(), nextCart.getShipFeed(), nextCart.getVat(), nextCart.getInventory(), nextCart.getCount(), "US");
		} else {
			// Now launch paypal screen
			boolean isPaypal = true;
			if (appStoreType == 11) {
				isPaypal = false;
			}

			// PayPal is opened only for a positive total; a zero total is reported as paid at
			// once.
			if (isPaypal) {
				if(mAdapter.getTotal() > 0) {
					// The amount goes through its String form so BigDecimal keeps the shown
					// decimal value: 19.9 stays 19.9 rather than the long binary expansion of the
					// double.
					PayPalPayment thingToBuy = new PayPalPayment(new BigDecimal(mAdapter.getTotal() + ""), "EUR", "Total", "sale");
			        Intent intent = new Intent(getActivity(), PaymentActivity.class);
			        intent.putExtra("com.paypal.android.sdk.payment", thingToBuy);
			        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
				} else {
					Intent intent = new Intent("com.pribedor.placeapp.payment");
					intent.setPackage(getActivity().getPackageName());
	            	intent.putExtra("order_number", cartOrderNumber);
	            	intent.putExtra("order_id", orderID);
	            	intent.putExtra("result", true);
	                
	                getActivity().sendBroadcast(intent);
	                getActivity().setResult(Activity.RESULT_OK);
	                getActivity().finish();
				}
			} else {
				Intent intent = new Intent("com.pribedor.placeapp.payment");
				intent.setPackage(getActivity().getPackageName());
            	intent.putExtra("order_number", cartOrderNumber);
            	intent.putExtra("order_id", orderID);
            	intent.putExtra("result", true);
                
                getActivity().sendBroadcast(intent);
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
			}
		}
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceFlag flag) {
		// Each request replaces any loading dialog on screen with a new non-cancelable one, which
		// stays up across each step of the item upload chain.
		if (!isRemoving()) {
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}

			mDialog = new LoadingDialog(getActivity());
			mDialog.setCancelable(false);
			mDialog.show();
		}
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl,
			WebServiceFlag flag, String error) {
		if (!isRemoving()) {
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}

			// A failed item upload resends the same item, because circlePos is not advanced. Other
			// failures show the error in a toast.
			if(flag == WebServiceFlag.ADD_CART) {
				circleAddCartItem();
			} else {
				MessageManager.showToast(getActivity(), "Error: " + error);
			}
		}
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl,
			WebServiceFlag flag, String response) {
		if (!isRemoving()) {
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}

			if(flag == WebServiceFlag.CREATE_CART_COMMAND) {
				// If parsing throws, the exception is caught and orderID and cartOrderNumber keep
				// their earlier values.
				IPair ipair = mWSCart.parseCreateCartCommand(response);
				try {
					orderID = Long.parseLong(ipair.getFirstItem().toString());
					cartOrderNumber = ipair.getSecondItem().toString();
				} catch (Exception e) {
				}
				
				// Item upload starts only when the cart has items, and circlePos restarts at 0 for
				// each new order.
				if (mAdapter != null && mAdapter.getCount() > 0) {
					circlePos = 0;
					circleAddCartItem();
				} 
				
			} else 
				if(flag == WebServiceFlag.ADD_CART) {
				// A successful upload moves on to the next item; a rejected one is sent again with
				// the same index.
				if(mWSCart.parseAddCommand(response)) {
					circlePos ++;
					circleAddCartItem();
				} else {
					circleAddCartItem();
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Cancels any pending request before the view is destroyed; stopping the PayPal service
		// pairs with startService in onActivityCreated.
		if (mWSCart != null) {
			mWSCart.cancel();
			mWSCart = null;
		}
		mPaypal.stopService();
		
		super.onDestroyView();
	}
}
