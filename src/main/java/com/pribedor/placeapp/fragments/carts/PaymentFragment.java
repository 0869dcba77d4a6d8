/*
 * Validates an order with the server and shows the outcome in a title view. The caller sets the
 * order number, order ID, status flag and optional payment-return text through the setters.
 * addListener then builds the table adapters and web-service control and calls loadData, which
 * sends one of two validation requests chosen by the status flag. While the request runs, the
 * listener callbacks show a non-cancelable loading dialog. When it completes, they parse the reply
 * and write either a success or a failure message through setResult.
 */
package com.pribedor.placeapp.fragments.carts;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreItemsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.CartWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;

import net.sollatra.mobileintra.R;

public class PaymentFragment extends BaseFragment implements
		WebServiceCommunicatorListener {

	private LoadingDialog mDialog;

	private TranslationsTableAdapter mTATranslation;
	private ConfigsTableAdapter mTAConfigs;

	private CartWSControl mWSCart;
	private SessionManager mSessionManager;

	private TextView mTvTitle;

	/**
	 * Order number shown to the user and substituted into the success message.
	 */
	private String cartOrderNumber;
	private String paypalReturn;
	/**
	 * True selects the validation request that carries the payment-return text; false selects the
	 * request without it.
	 */
	private boolean status;
	private long orderID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_cart_payment, container,
				false);
	}

	public void setCartOrderNumber(String cartOrderNumber) {
		this.cartOrderNumber = cartOrderNumber;
	}
	
	public void setStatus(boolean status) {
		this.status = status;
	}
	
	public void setOrderID(long orderID) {
		this.orderID = orderID;
	}

	public void setPaypalReturn(String paypalReturn) {
		this.paypalReturn = paypalReturn;
	}

	/**
	 * The setters must have been called before addListener runs, since it calls this method
	 * straight away. A null paypalReturn is sent as an empty string, and "en" is passed to
	 * getLanguage as its default.
	 */
	public void loadData() {
		if(status) {
			mWSCart.validateCartCommand(orderID, paypalReturn == null ? "" : paypalReturn, mSessionManager.getLanguage("en"), "US");
		} else {
			mWSCart.validateCartCommandNoPaypal(orderID, "deobiet");
		}
	}

	@SuppressLint("NewApi")
	private void setDynamicColor() {
		// The config value is a hex colour without the leading '#', so "333333" becomes "#333333".
		// A value parseColor cannot read makes it throw IllegalArgumentException.
		String color = mTAConfigs.getConfig("color_text");
		if (color != null) {
			int intColor = Color.parseColor("#" + color);
			mTvTitle.setTextColor(intColor);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setDynamicColor();
	}

	@Override
	protected void initComponents() {
		mTvTitle = (TextView) getView().findViewById(R.id.tv_title);
	}

	@Override
	protected void addListener() {
		mTATranslation = new TranslationsTableAdapter(getActivity());
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		mWSCart = new CartWSControl(getActivity(), this);
		mSessionManager = new SessionManager(getActivity());
		// Called last because loadData uses mWSCart and mSessionManager, which are only created on
		// the lines above.
		loadData();
	}
	
	private void setResult(boolean status) {
		if(status) {
			Translation tran = mTATranslation.getTranslation("order_ok");
			if (tran != null) {
				// The "order_ok" translation may hold an [ORDER] marker: with number "A12", "Order
				// [ORDER] ok" becomes "Order A12 ok".
				mTvTitle.setText(tran.getValue().replace("[ORDER]", cartOrderNumber));
			} else {
				mTvTitle.setText("Your command number "+cartOrderNumber +"\nhas been validated\n\n"+"You receive an email.");
			}
		} else {
			// Passes a default English text alongside the "order_no_ok" key.
			mTvTitle.setText(mTATranslation.getTranslation("order_no_ok", "Your order can’t be validated").getValue());
		}
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceFlag flag) {
		// The isRemoving check keeps these callbacks away from the dialog and views once the
		// fragment is being removed.
		if (!isRemoving()) {
			// Dismissing any dialog still held means the fragment references at most one loading
			// dialog.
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
			
			if(flag == WebServiceFlag.VALIDATE_CART_COMMAND
					|| flag == WebServiceFlag.VALIDATE_CART_COMMAND_NO_PAYPAL) {
				setResult(false);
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

			if (flag == WebServiceFlag.VALIDATE_CART_COMMAND) {
				// A positive parsed result counts as a validated order; zero or negative shows the
				// failure message.
				long result = mWSCart.parseValidateCommand(response);
				if (result > 0) {
					setResult(status);

					StoreItemsTableAdapter mTAStoreItems = new StoreItemsTableAdapter(
							getActivity());
					// Only the request with payment data clears the local cart on success; the
					// other branch leaves it as it is.
					mTAStoreItems.removeCart();
				} else {
					setResult(false);
				}
			} else
				if (flag == WebServiceFlag.VALIDATE_CART_COMMAND_NO_PAYPAL) {
				long result = mWSCart.parseValidateCommand(response);
				if (result > 0) {
					setResult(status);
				} else {
					setResult(false);
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		if (mWSCart != null) {
			// Cancels any request still running and drops the control before the view goes away.
			mWSCart.cancel();
			mWSCart = null;
		}

		super.onDestroyView();
	}

}
