/*
 * Keeps app session and form state as typed key-value pairs in one private SharedPreferences file.
 * The stored state covers load and registration flags, the app code, device ID and language, saved
 * cart and annonceo form fields, user identity, per-content version numbers, the last shown alert
 * time and store unlock flags. Each getter reads straight from the preferences with a fixed
 * default. Each setter writes through one editor shared by the whole instance and commits right
 * away, so the value is on disk before the setter returns. reset wipes every key in the file at
 * once.
 */
package com.pribedor.placeapp.controls;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;

public class SessionManager {

	// Shared Preferences
	private SharedPreferences prefs;
	/**
	 * Name of the preferences file; any code in the app that opens a file with this name sees the
	 * same values.
	 */
	private static final String PREF_NAME = "_placeapp_pro_prefrence";
	/**
	 * Each key string is what is actually stored on disk; changing one makes values saved under
	 * the old string unreachable through this class.
	 */
	private static final String KEY_IS_LOADED = "_is_loaded";
	private static final String KEY_IS_REGISTERED = "_is_registered";
	private static final String KEY_APP_CODE = "_app_code";
	private static final String KEY_DEVICE_ID = "_device_id";
	private static final String KEY_LANGUAGE = "_language";
	private static final String KEY_ADD_CART_EMAIL = "_add_cart_mail";
	private static final String KEY_ADD_CART_PHONE = "_add_cart_phone";
	private static final String KEY_ADD_CART_FIRST_NAME = "_add_cart_first_name";
	private static final String KEY_ADD_CART_LAST_NAME = "_add_cart_last_name";
	private static final String KEY_ADD_CART_ADDRESS = "_add_cart_address";
	private static final String KEY_ADD_CART_ZIP = "_add_cart_zip";
	private static final String KEY_ADD_CART_CITY = "_add_cart_city";
	private static final String KEY_ADD_CART_COUNTRY_POS = "_add_cart_country_pos";
	private static final String KEY_USER_ID = "_user_id";
	private static final String KEY_USER_NAME = "_user_name";
	private static final String KEY_USER_QRCODE = "_user_qrcode";
	private static final String KEY_NEW_VERSION = "_new_version";
	private static final String KEY_EVENT_VERSION = "_event_version";
	private static final String KEY_GALLERY_VERSION = "_gallery_version";
	private static final String KEY_COUPON_VERSION = "_coupon_version";
	private static final String KEY_APP_VERSION = "_app_version";
	private static final String KEY_PLACE_VERSION = "_place_version";
	private static final String KEY_VIDEO_VERSION = "_video_version";
	private static final String KEY_ALERT_VERSION = "_alert_version";
	private static final String KEY_ANNONCEO_VERSION = "_annonceo_version";
	private static final String KEY_MYCONTACT_VERSION = "_mycontact_version";
	private static final String STORE1_VERSION_KEY = "_store1_version";
	private static final String STORE2_VERSION_KEY = "_store2_version";
	private static final String STORE3_VERSION_KEY = "_store3_version";
	/**
	 * Stored as a long and read back with -1 as the unset default.
	 */
	private static final String KEY_SHOWED_ALERT_TIME = "_showed_alert_time";
	
	/**
	 * These unlock keys have no leading underscore, unlike the keys above, but they live in the
	 * same file and are also wiped by reset.
	 */
	private static final String KEY_IS_UNLOCKED_STORE1 = "is_unlocked_store1";
	private static final String KEY_IS_UNLOCKED_STORE2 = "is_unlocked_store2";
	private static final String KEY_IS_UNLOCKED_STORE3 = "is_unlocked_store3";
	private static final String KEY_IS_UNLOCKED_MAIN_APP = "is_unlocked_main_app";


	/**
	 * One editor, created in the constructor and reused by every setter; since each setter commits
	 * right after its put, no change stays pending between calls.
	 */
	private SharedPreferences.Editor edt;

	private ConfigsTableAdapter mTAConfigs;

	/**
	 * Private mode restricts the file to this app; the config table adapter is built from the same
	 * context.
	 */
	public SessionManager(Context ctx) {
		prefs = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		edt = prefs.edit();
		mTAConfigs = new ConfigsTableAdapter(ctx);
	}

	/**
	 * False until setLoaded(true) has been committed, and false again after reset.
	 */
	public boolean isLoaded() {
		return prefs.getBoolean(KEY_IS_LOADED, false);
	}

	public void setLoaded(boolean value) {
		edt.putBoolean(KEY_IS_LOADED, value);
		edt.commit();
	}

	public boolean isRegistered() {
		return prefs.getBoolean(KEY_IS_REGISTERED, false);
	}

	public void setRegister(boolean value) {
		edt.putBoolean(KEY_IS_REGISTERED, value);
		edt.commit();
	}

	/**
	 * Returns a fixed default string until setAppCode stores a value; storing null through
	 * SharedPreferences removes the key, so the default comes back.
	 */
	public String getAppCode() {
		return prefs.getString(KEY_APP_CODE, "YOUR_APP_CODE");
	}

	public void setAppCode(String appCode) {
		edt.putString(KEY_APP_CODE, appCode);
		edt.commit();
	}

	/**
	 * Null when no device ID has been stored.
	 */
	public String getDeviceID() {
		return prefs.getString(KEY_DEVICE_ID, null);
	}

	public void setDeviceID(String deviceID) {
		edt.putString(KEY_DEVICE_ID, deviceID);
		edt.commit();
	}

	/**
	 * Lets the caller choose the fallback; the no-argument form below falls back to "en".
	 */
	public String getLanguage(String defaultValue) {
		return prefs.getString(KEY_LANGUAGE, defaultValue);
	}

	public String getLanguage() {
		return prefs.getString(KEY_LANGUAGE, "en");
	}

	public void setLanguage(String language) {
		edt.putString(KEY_LANGUAGE, language);
		edt.commit();
	}

	/**
	 * The cart getters return null for any field never saved, so callers must handle null for each
	 * field separately.
	 */
	public String getAddCartEmail() {
		return prefs.getString(KEY_ADD_CART_EMAIL, null);
	}

	/**
	 * commit writes synchronously on the calling thread, and its boolean result is discarded by
	 * every setter in this class.
	 */
	public void setAddCartEmail(String value) {
		edt.putString(KEY_ADD_CART_EMAIL, value);
		edt.commit();
	}

	public String getAddCartPhone() {
		return prefs.getString(KEY_ADD_CART_PHONE, null);
	}

	public void setAddCartPhone(String value) {
		edt.putString(KEY_ADD_CART_PHONE, value);
		edt.commit();
	}

	public String getAddCartFirstName() {
		return prefs.getString(KEY_ADD_CART_FIRST_NAME, null);
	}

	public void setAddCartFirstName(String value) {
		edt.putString(KEY_ADD_CART_FIRST_NAME, value);
		edt.commit();
	}

	public String getAddCartLastName() {
		return prefs.getString(KEY_ADD_CART_LAST_NAME, null);
	}

	public void setAddCartLastName(String value) {
		edt.putString(KEY_ADD_CART_LAST_NAME, value);
		edt.commit();
	}

	public String getAddCartAddress() {
		return prefs.getString(KEY_ADD_CART_ADDRESS, null);
	}

	public void setAddCartAddress(String value) {
		edt.putString(KEY_ADD_CART_ADDRESS, value);
		edt.commit();
	}

	public String getAddCartZip() {
		return prefs.getString(KEY_ADD_CART_ZIP, null);
	}

	public void setAddCartZip(String value) {
		edt.putString(KEY_ADD_CART_ZIP, value);
		edt.commit();
	}

	public String getAddCartCity() {
		return prefs.getString(KEY_ADD_CART_CITY, null);
	}

	public void setAddCartCity(String value) {
		edt.putString(KEY_ADD_CART_CITY, value);
		edt.commit();
	}

	/**
	 * Defaults to -1, which is outside any list index, whereas the annonceo positions below
	 * default to 0, the first entry.
	 */
	public int getAddCartCountryPos() {
		return prefs.getInt(KEY_ADD_CART_COUNTRY_POS, -1);
	}

	public void setAddCartCountryPos(int vs) {
		edt.putInt(KEY_ADD_CART_COUNTRY_POS, vs);
		edt.commit();
	}

	/**
	 * Defaults to -1 when no user ID has been stored.
	 */
	public long getUserID() {
		return prefs.getLong(KEY_USER_ID, -1);
	}

	public void setUserID(long value) {
		edt.putLong(KEY_USER_ID, value);
		edt.commit();
	}

	public String getUserName() {
		return prefs.getString(KEY_USER_NAME, null);
	}

	public void setUserName(String value) {
		edt.putString(KEY_USER_NAME, value);
		edt.commit();
	}

	public String getUserQRCode() {
		return prefs.getString(KEY_USER_QRCODE, null);
	}

	public void setUserQRCode(String value) {
		edt.putString(KEY_USER_QRCODE, value);
		edt.commit();
	}

	/**
	 * Clears every key in the file, not only session fields: unlock flags, saved form fields and
	 * all version numbers return to their defaults. The editor's clear is applied before the
	 * commit writes.
	 */
	public void reset() {
		edt.clear();
		edt.commit();
	}
	
	private static final String KEY_ADD_ANNONCEO_CITY_POS = "annonceo_add_city";
	private static final String KEY_ADD_ANNONCEO_THEME_POS = "annonceo_add_theme";
	private static final String KEY_ADD_NOTIFY_THEME_POS = "notify_add_theme";
	private static final String KEY_ADD_ANNONCEO_PHONE = "annonceo_add_phone";
	private static final String KEY_ADD_ANNONCEO_EMAIL = "annonceo_add_email";

	/**
	 * Defaults to 0, so an unset city position reads the same as a stored first entry.
	 */
	public int getAddAnnonceoCityPos() {
		return prefs.getInt(KEY_ADD_ANNONCEO_CITY_POS, 0);
	}

	public void setAddAnnonceoCityPos(int addAnnonceoCityPos) {
		edt.putInt(KEY_ADD_ANNONCEO_CITY_POS, addAnnonceoCityPos);
		edt.commit();
	}

	public int getAddAnnonceoThemePos() {
		return prefs.getInt(KEY_ADD_ANNONCEO_THEME_POS, 0);
	}

	public void setAddAnnonceoThemePos(int addAnnonceoThemePos) {
		edt.putInt(KEY_ADD_ANNONCEO_THEME_POS, addAnnonceoThemePos);
		edt.commit();
	}
	/**
	 * Uses its own key, separate from the annonceo theme position above, even though both default
	 * to 0.
	 */
	public int getAddNotifyThemePos() {
		return prefs.getInt(KEY_ADD_NOTIFY_THEME_POS, 0);
	}

	public void setAddNotifyThemePos(int addAnnonceoThemePos) {
		edt.putInt(KEY_ADD_NOTIFY_THEME_POS, addAnnonceoThemePos);
		edt.commit();
	}

	public String getAddAnnonceoPhone() {
		return prefs.getString(KEY_ADD_ANNONCEO_PHONE, null);
	}

	public void setAddAnnonceoPhone(String addAnnonceoPhone) {
		edt.putString(KEY_ADD_ANNONCEO_PHONE, addAnnonceoPhone);
		edt.commit();
	}

	public String getAddAnnonceoEmail() {
		return prefs.getString(KEY_ADD_ANNONCEO_EMAIL, null);
	}

	public void setAddAnnonceoEmail(String addAnnonceoEmail) {
		edt.putString(KEY_ADD_ANNONCEO_EMAIL, addAnnonceoEmail);
		edt.commit();
	}
	
	/**
	 * Version getters return -1 when nothing is stored, so any stored version of 0 or more differs
	 * from the unset state.
	 */
	public int getStore1Version() {
		return prefs.getInt(STORE1_VERSION_KEY, -1);
	}

	public void setStore1Version(int store1Version) {
		edt.putInt(STORE1_VERSION_KEY, store1Version);
		edt.commit();
	}

	public int getStore2Version() {
		return prefs.getInt(STORE2_VERSION_KEY, -1);
	}

	public void setStore2Version(int store2Version) {
		edt.putInt(STORE2_VERSION_KEY, store2Version);
		edt.commit();
	}
	
	public int getStore3Version() {
		return prefs.getInt(STORE3_VERSION_KEY, -1);
	}

	public void setStore3Version(int store3Version) {
		edt.putInt(STORE3_VERSION_KEY, store3Version);
		edt.commit();
	}

	/**
	 * Same -1 default as the other versions; the app version is kept under its own key,
	 * independent of the new version below.
	 */
	public int getAppVersion() {
		return prefs.getInt(KEY_APP_VERSION, -1);
	}

	public void setAppVersion(int vs) {
		edt.putInt(KEY_APP_VERSION, vs);
		edt.commit();
	}

	public int getNewVersion() {
		return prefs.getInt(KEY_NEW_VERSION, -1);
	}

	public void setNewVersion(int vs) {
		edt.putInt(KEY_NEW_VERSION, vs);
		edt.commit();
	}

	public int getEventVersion() {
		return prefs.getInt(KEY_EVENT_VERSION, -1);
	}

	public void setEventVersion(int vs) {
		edt.putInt(KEY_EVENT_VERSION, vs);
		edt.commit();
	}

	public int getGalleryVersion() {
		return prefs.getInt(KEY_GALLERY_VERSION, -1);
	}

	public void setGalleryVersion(int vs) {
		edt.putInt(KEY_GALLERY_VERSION, vs);
		edt.commit();
	}

	public int getCouponVersion() {
		return prefs.getInt(KEY_COUPON_VERSION, -1);
	}

	public void setCouponVersion(int vs) {
		edt.putInt(KEY_COUPON_VERSION, vs);
		edt.commit();
	}

	public int getPlaceVersion() {
		return prefs.getInt(KEY_PLACE_VERSION, -1);
	}

	public void setPlaceVersion(int vs) {
		edt.putInt(KEY_PLACE_VERSION, vs);
		edt.commit();
	}

	public int getVideoVersion() {
		return prefs.getInt(KEY_VIDEO_VERSION, -1);
	}

	public void setVideoVersion(int vs) {
		edt.putInt(KEY_VIDEO_VERSION, vs);
		edt.commit();
	}

	public int getAlertVersion() {
		return prefs.getInt(KEY_ALERT_VERSION, -1);
	}

	public void setAlertVersion(int vs) {
		edt.putInt(KEY_ALERT_VERSION, vs);
		edt.commit();
	}

	/**
	 * Reads the key held in KEY_ANNONCEO_VERSION, despite the shorter method name.
	 */
	public int getAnnonceVersion() {
		return prefs.getInt(KEY_ANNONCEO_VERSION, -1);
	}

	public void setAnnonceVersion(int vs) {
		edt.putInt(KEY_ANNONCEO_VERSION, vs);
		edt.commit();
	}

	public int getMyContactVersion() {
		return prefs.getInt(KEY_MYCONTACT_VERSION, -1);
	}

	public void setMyContactVersion(int vs) {
		edt.putInt(KEY_MYCONTACT_VERSION, vs);
		edt.commit();
	}

	/**
	 * Defaults to -1 until setShowedAlertTime stores a value.
	 */
	public long getShowedAlertTime() {
		return prefs.getLong(KEY_SHOWED_ALERT_TIME, -1);
	}

	public void setShowedAlertTime(long time) {
		edt.putLong(KEY_SHOWED_ALERT_TIME, time);
		edt.commit();
	}

	/**
	 * Unlock flags default to false, so each store reads as locked until its setter stores true,
	 * and reset locks them all again.
	 */
	public boolean isUnlockedStore1(){
		return prefs.getBoolean(KEY_IS_UNLOCKED_STORE1, false);
	}
	
	public void setUnlockedStore1(boolean isUnlocked){
		edt.putBoolean(KEY_IS_UNLOCKED_STORE1, isUnlocked);
		edt.commit();
	}

	public boolean isUnlockedStore2(){
		return prefs.getBoolean(KEY_IS_UNLOCKED_STORE2, false);
	}
		
	public void setUnlockedStore2(boolean isUnlocked){
		edt.putBoolean(KEY_IS_UNLOCKED_STORE2, isUnlocked);
		edt.commit();
	}

	public boolean isUnlockedStore3(){
		return prefs.getBoolean(KEY_IS_UNLOCKED_STORE3, false);
	}
		
	public void setUnlockedStore3(boolean isUnlocked){
		edt.putBoolean(KEY_IS_UNLOCKED_STORE3, isUnlocked);
		edt.commit();
	}

	/**
	 * Same false default as the store flags, kept under its own key.
	 */
	public boolean isUnlockedMainApp(){
		return prefs.getBoolean(KEY_IS_UNLOCKED_MAIN_APP, false);
	}
		
	public void setUnlockedMainApp(boolean isUnlocked){
		edt.putBoolean(KEY_IS_UNLOCKED_MAIN_APP, isUnlocked);
		edt.commit();
	}
}
