/*
 * Lists themes and lets the user switch the app to another theme. It works either for one category
 * (MODE_LOAD_ONCE) or for all themes (MODE_LOAD_ALL, the default, since mode starts at 0). reload
 * reads cached themes from ThemesTableAdapter and falls back to GetThemesWSControl, whose done
 * callback stores the parsed themes and passes them to setData. setData fills the list, shares it
 * on the IApplication and enables the map button. Confirming a different theme resets the
 * SessionManager versions, clears the database and restarts at SplashActivity. setMode and
 * setCurThemeCategory must be called before onActivityCreated.
 */
package com.pribedor.placeapp.fragments.themes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.SplashActivity;
import com.pribedor.placeapp.activities.ThemesMapFragmentActivity;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.ContentProviderDB;
import com.pribedor.placeapp.controls.adapters.db.ThemesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetThemesWSControl;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Theme;
import com.pribedor.placeapp.objects.ThemeCategory;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.pribedor.placeapp.views.IStateListDrawable;

import java.util.ArrayList;

import net.sollatra.mobileintra.R;

public class ThemesFragment extends BaseFragment implements AdapterView.OnItemClickListener, WebServiceCommunicatorListener, View.OnClickListener{
	/**
	 * Selects category mode. MODE_LOAD_ALL is 0, so it is what mode holds until setMode is called.
	 */
	public static final int MODE_LOAD_ONCE = 1;
	public static final int MODE_LOAD_ALL = 0;
	/**
	 * Request code for ThemesMapFragmentActivity, checked in onActivityResult.
	 */
	public static final int REQUEST_CODE_MAP_THEME = 1012;
	private ListView mLstView;
	private LinearLayout mLnProgressbar;
	private TextView mTvNodata;
	private ArrayAdapter<Theme> mAdapter;
	private int mode, mIntTextColor;
	private ThemeCategory mCurThemeCategory;
	private ThemesTableAdapter mTAThemes;
	private TranslationsTableAdapter mTATranslations;
	private GetThemesWSControl mWSGetThemes;
	private ConfigsTableAdapter mTAConfigs;
	private SessionManager mSessionManager;
	private Button mBtnMap;
	public ThemesFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_themes, container, false);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		reload();
	}
	
	public void setCurThemeCategory(ThemeCategory mCurThemeCategory) {
		this.mCurThemeCategory = mCurThemeCategory;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	/**
	 * The map button stays disabled and the no-data retry click is removed until setData receives
	 * a non-empty list. This needs the views from initComponents and the objects built in
	 * addListener.
	 */
	public void reload(){
		mBtnMap.setEnabled(false);
		mTvNodata.setOnClickListener(null);
		if(mode == MODE_LOAD_ONCE){
			// Cached themes for the category are used when present; otherwise the web reply
			// arrives later in onConnectionDone as GET_THEME. With no category, setData(null) just
			// shows the no-data text.
			if (mCurThemeCategory != null) {
				ArrayList<Theme> lstTheme = mTAThemes.getThemes(mCurThemeCategory.getID());
				if (lstTheme != null && !lstTheme.isEmpty()) {
					setData(lstTheme);
				} 
				else
					mWSGetThemes.getThemes("YOUR_APP_KEY",mCurThemeCategory.getID(),mSessionManager.getLanguage("en"));
			}
			else{
				setData(null);
			}
		}else{
			// In load-all mode, themes are cached under category ID 0, the same ID that
			// onConnectionDone assigns to GET_ALL_THEME results.
			ArrayList<Theme> lstTheme = mTAThemes.getThemes(0L);
			if (lstTheme != null && !lstTheme.isEmpty()) {
				setData(lstTheme);
			} else {
				mWSGetThemes.getThemes(mSessionManager.getAppCode(),"YOUR_APP_KEY","US");
			}
		}
	}
	
	/**
	 * Shows the message as the TextView's error indicator and makes the no-data text clickable, so
	 * a tap runs reload again through onClick.
	 */
	private void setError(String error){
		mLstView.setVisibility(View.GONE);
		mTvNodata.setVisibility(View.VISIBLE);
		mTvNodata.setError(error);
		mTvNodata.setOnClickListener(this);
	}
	
	private void setData(ArrayList<Theme> lstItem){
		// The progress layout is hidden on every path, including a cache hit that never triggers a
		// connection callback.
		mLnProgressbar.setVisibility(View.GONE);
		// Only a non-empty list is shown. It is also shared on the IApplication, which onDestroy
		// resets to null.
		if(lstItem != null && lstItem.size() > 0){
			((IApplication)getActivity().getApplication()).setLstTheme(lstItem);
			mAdapter = new ArrayAdapter<Theme>(getActivity(), R.layout.spinner_item, lstItem) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					TextView mTv = (TextView) v;
					mTv.setTextColor(mIntTextColor);
					return v;
				}
			};
			mTvNodata.setVisibility(View.GONE);
			mLstView.setVisibility(View.VISIBLE);
			mLstView.setAdapter(mAdapter);
			mBtnMap.setEnabled(true);
		}
		else{
			mTvNodata.setVisibility(View.VISIBLE);
			mLstView.setVisibility(View.GONE);
			// The map button is not enabled here, so it stays in the disabled state that reload
			// set.
			mAdapter = null;
		}
	}
	
	@Override
	public void onDestroy() {
		// The control is cancelled and dropped before the application's shared theme list is
		// cleared.
		if(mWSGetThemes !=  null){
			mWSGetThemes.cancel();
			mWSGetThemes = null;
		}
		((IApplication)getActivity().getApplication()).setLstTheme(null);
		super.onDestroy();
	}
	
	/**
	 * Kept so that an earlier confirmation can be dismissed before a new one is built, and so
	 * onDestroyView can dismiss it.
	 */
	private AlertDialog mDialog;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
		final Theme item = mAdapter.getItem(pos);
		// Tapping the theme whose code already matches the session's app code, compared ignoring
		// case, does nothing.
		if(!item.getCode().equalsIgnoreCase(mSessionManager.getAppCode())){
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}
			mDialog = new AlertDialog.Builder(getActivity()).create();
			mDialog.setMessage(mTATranslations.getTranslation("confirm_choose", "Confirm your choice?").getValue());
			mDialog.setCancelable(false);
			mDialog.setButton(DialogInterface.BUTTON_POSITIVE, mTATranslations.getTranslation("continue","Continue").getValue(), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					mDialog.dismiss();
					// Every stored content version is reset to 0, the session is marked as not
					// loaded and all local data is cleared. No cached content or version number
					// from the previous theme remains when SplashActivity starts.
					mSessionManager.setStore1Version(0);
					mSessionManager.setStore2Version(0);
					mSessionManager.setStore3Version(0);
					mSessionManager.setAlertVersion(0);
					mSessionManager.setAnnonceVersion(0);
					mSessionManager.setAppVersion(0);
					mSessionManager.setCouponVersion(0);
					mSessionManager.setEventVersion(0);
					mSessionManager.setGalleryVersion(0);
					mSessionManager.setMyContactVersion(0);
					mSessionManager.setNewVersion(0);
					mSessionManager.setPlaceVersion(0);
					mSessionManager.setVideoVersion(0);

					mSessionManager.setAppCode(item.getCode());
					// The language changes only when the theme supplies a non-empty one; otherwise
					// the current language stays.
					if(item.getLanguage() != null && item.getLanguage().length() > 0)
						mSessionManager.setLanguage(item.getLanguage());
					mSessionManager.setLoaded(false);
					ContentProviderDB.clearAllData(getActivity());
					Intent intent = new Intent(getActivity(), SplashActivity.class);
					getActivity().startActivity(intent);
					// RESULT_OK tells the activity that launched this host that a theme was
					// chosen.
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
			});
			mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mTATranslations.getTranslation("cancel","Cancel").getValue(), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					mDialog.dismiss();
				}
			});
			mDialog.show();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK from the map screen is passed on to the host's caller and the host finishes,
		// the same outcome as choosing from the list.
		if(requestCode == REQUEST_CODE_MAP_THEME && resultCode == Activity.RESULT_OK){
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}
	
	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
		if(mLnProgressbar.getVisibility() == View.GONE){
			mLnProgressbar.setVisibility(View.VISIBLE);
		}
		mTvNodata.setVisibility(View.GONE);
	}
	
	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag,
			String error) {
		mLnProgressbar.setVisibility(View.GONE);
		setError(error);
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag,
			String response) {
		// Example of the order numbering: for replies A, B and C where storing B throws, A gets
		// order 0, B gets 1 and C also gets 1, because i advances only after a successful insert.
		// All three are still shown by setData.
		if (flag == WebServiceFlag.GET_ALL_THEME) {
			ArrayList<Theme> lstTheme = mWSGetThemes.parseTheme(response);
			int i = 0;
			for (Theme item : lstTheme) {
				item.setThemeCategoryID(0L);
				item.setOrder(i);
				try {
					mTAThemes.addTheme(item);
					i++;
				} catch (Exception e) {
				}
			}
			
			setData(lstTheme);				
		} else if(flag == WebServiceFlag.GET_THEME && mode == MODE_LOAD_ONCE && mCurThemeCategory != null){
			// A GET_THEME reply is handled only in category mode with a category set, and its
			// themes are stored under that category's ID.
			ArrayList<Theme> lstTheme = mWSGetThemes.parseTheme(response);
			int i = 0;
			for (Theme item : lstTheme) {
				item.setThemeCategoryID(mCurThemeCategory.getID());
				item.setOrder(i);
				try {
					mTAThemes.addTheme(item);
					i++;
				} catch (Exception e) {
				}
			}
			setData(lstTheme);				
		}
	}

	@Override
	public void onClick(View v) {
		// Two views route here. The no-data text, clickable only after setError, retries the load;
		// the map button opens the map screen.
		if(v == mTvNodata){
			reload();
		}else if(v == mBtnMap){
			Intent i = new Intent(getActivity(), ThemesMapFragmentActivity.class);
			// Load-all mode takes the title from the 'TabChoose' config, falling back to the
			// 'menu_choose' translation. Category mode uses the category's title, and with no
			// category no title extra is set.
			if(mode == MODE_LOAD_ALL){
				i.putExtra("title", mTAConfigs.getConfig("TabChoose", mTATranslations.getTranslation("menu_choose", "menu_choose").getValue()));
			}else if(mCurThemeCategory  != null ){
				i.putExtra("title", mCurThemeCategory.getTitle());
			}
			startActivityForResult(i, REQUEST_CODE_MAP_THEME);
		}
	}

	@Override
	protected void initComponents() {
		// Only view lookups happen here; the other objects that reload and the callbacks need are
		// created in addListener.
		mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
		mLstView = (ListView) getView().findViewById(R.id.list);
		mLnProgressbar = (LinearLayout) getView().findViewById(R.id.ln_progressbar);
		mBtnMap = (Button) getView().findViewById(R.id.btn_map);
	}

	@SuppressLint("NewApi") 
	@Override
	protected void addListener() {
		mLstView.setOnItemClickListener(this);
		// Besides the item listener, this builds the web-service control, session and table
		// adapters, so reload must not run before it.
		mWSGetThemes = new GetThemesWSControl(getActivity(), this);
		mSessionManager = new SessionManager(getActivity());
		mTAThemes = new ThemesTableAdapter(getActivity());
		mTATranslations = new TranslationsTableAdapter(getActivity());
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		// The layout's own no-data text is the fallback for the 'no_item' translation.
		mTvNodata.setText(mTATranslations.getTranslation("no_item", mTvNodata.getText().toString()).getValue());
		//GET TEXT COLOR FOR SPINNER
		String value = mTAConfigs.getConfig("color_text");
		// Config colors are stored as hex digits without '#'; for example, '00FF00' is parsed as
		// '#00FF00'.
		if (value != null)
			mIntTextColor = Color.parseColor("#" + value);
		else
			mIntTextColor = getActivity().getResources().getColor(R.color.color_blue);
		
		String colorNormal = mTAConfigs.getConfig("color_nav", null);
		String colorPressed = mTAConfigs.getConfig("color_active", null);
		// The button gets a normal/pressed state drawable only when both colors are configured;
		// otherwise it keeps its layout background.
		if (colorNormal != null && colorPressed != null) {
			// setBackground exists from API 16. Older versions use the deprecated
			// setBackgroundDrawable, which is why the NewApi lint warning is suppressed.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mBtnMap.setBackground(new IStateListDrawable(colorNormal, colorPressed));
			} else {
				mBtnMap.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
			}
		}
		value = mTAConfigs.getConfig("color_nav_text");
		if(value != null){
			int colorInt = Color.parseColor("#" + value);
			mBtnMap.setTextColor(colorInt);
		}
		mBtnMap.setText(mTATranslations.getTranslation("map", "Map").getValue());
		mBtnMap.setOnClickListener(this);
	}
	
	@Override
	public void onDestroyView() {
		// Dismissed here so the confirmation dialog does not outlive the fragment's view.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		super.onDestroyView();
	}
}
