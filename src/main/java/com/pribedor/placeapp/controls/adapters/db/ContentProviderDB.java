/*
 * Exposes one SQLite database through an Android ContentProvider, sending every URI to the table
 * named by its last path segment. The inner DatabaseHelper builds the schema and rebuilds tables
 * on version upgrades. When the provider starts, if no database file can be opened in the app's
 * databases directory, it first copies in a bundled asset. insert replaces conflicting rows and
 * notifies observers, while query, update and delete pass their selection straight to SQLite. The
 * static clearAllData empties most tables through their table adapters, then clears the image
 * loader's memory and disk caches.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.pribedor.placeapp.controls.SessionManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ContentProviderDB extends ContentProvider{

	/**
	 * Each constant's string is the literal column name in the schema below, so editing a value
	 * changes the name for newly created tables only; an existing database keeps the old name
	 * until onUpgrade drops and recreates that table.
	 */
	public static final String PREFIX = "placeapp_pro_";
	
	public static final String COL_ID = PREFIX + "id"; 
	public static final String COL_CODE = PREFIX + "code"; 
	public static final String COL_ADDRESS = PREFIX + "address"; 
	public static final String COL_ADDRESS_TYPE = PREFIX + "address_type"; 
	/**
	 * Unlike its neighbours this value does not start with PREFIX, so in the places and
	 * places_favourite tables the column is stored under the bare name place_category_id.
	 */
	public static final String COL_PLACE_CATEGORY_ID = "place_category_id"; 
	public static final String COL_PRICE = PREFIX + "price"; 
	public static final String COL_DISTANCE = PREFIX + "distance"; 		
	public static final String COL_IS_ACTIVE = PREFIX + "is_active"; 
	public static final String COL_IS_REQUIRED = PREFIX + "is_required"; 
	public static final String COL_IS_SELECTED = PREFIX + "is_selected"; 
	public static final String COL_TITLE = PREFIX + "title"; 
	public static final String COL_TYPE = PREFIX + "type";
	public static final String COL_URL = PREFIX + "url"; 
	public static final String COL_VERSION = PREFIX + "version";

	public static final String COL_END_DATE = PREFIX + "end_date";
	public static final String COL_START_DATE = PREFIX + "start_date";
	public static final String COL_CATEGORY_ID = PREFIX + "category_id";
	public static final String COL_LATITUDE = PREFIX + "latitude";
	public static final String COL_LONGITUDE = PREFIX + "longitude";
	public static final String COL_PHONE = PREFIX + "phone";
	public static final String COL_EMAIL = PREFIX + "email";
	public static final String COL_DESCRIPTION = PREFIX + "description";
	public static final String COL_INTRODUCE = PREFIX + "introduce";
	public static final String COL_TEXT = PREFIX + "text";
	public static final String COL_KEY = PREFIX + "key";
	public static final String COL_VALUE = PREFIX + "value";
	public static final String COL_DATE = PREFIX + "date";
	public static final String COL_PHOTO_URL = PREFIX + "photo_url";
	public static final String COL_PHOTO = PREFIX + "photo";
	public static final String COL_LOGO = PREFIX + "logo";
	public static final String COL_FILE = PREFIX + "file";
	public static final String COL_SLICE = PREFIX + "slice";
	public static final String COL_DURATION = PREFIX + "duration";
	public static final String COL_HOUR = PREFIX + "hour";
	public static final String COL_MINUTE = PREFIX + "minute";
	
	public static final String COL_STORE_ID = PREFIX + "store_id";
	public static final String COL_STORE_CATEGORY_ID = PREFIX + "store_category_id";
	/**
	 * The stored column name is exactly this string, spelling included, and the store_items and
	 * fav_store_items schemas both use it, so queries must use the constant rather than a retyped
	 * name.
	 */
	public static final String COL_SUB_STORE_CATEGORY_ID = PREFIX + "sub_store_categoty_id";
	public static final String COL_ORDER = PREFIX + "order";
	public static final String COL_IS_CART = PREFIX + "is_cart";
	public static final String COL_CART_COUNT = PREFIX + "cart_count";
	public static final String COL_INVENTORY = PREFIX + "inventory";
	public static final String COL_SHIP_FEED = PREFIX + "ship_feed";
	public static final String COL_VAT = PREFIX + "vat";
	public static final String COL_SOUND = PREFIX + "sound";
	public static final String COL_VIDEO = PREFIX + "video";
	public static final String COL_ARTICLE_ID = PREFIX + "article_id";
	public static final String COL_THUMNAIL = PREFIX + "thumnail";
	public static final String COL_LOCAL_PATH = PREFIX + "local_path"; 
	public static final String COL_PLACE_GROUP_ID = PREFIX + "p_group_id"; 
	public static final String COL_PLACE_GROUP_TITLE = PREFIX + "p_group_title"; 
	public static final String COL_PLACE_GROUP_LOGO = PREFIX + "p_group_logo"; 
	public static final String COL_CITY = PREFIX + "city"; 
	public static final String COL_CITY_CP = PREFIX + "city_cp"; 
	public static final String COL_LOCAL_ID = PREFIX + "local_id";
	public static final String COL_ZIP = PREFIX + "zip";
	
	public static final String COL_NEWS_TEXT_PUBLISH = PREFIX + "news_text_publish";
	public static final String COL_STATUS = PREFIX + "status";
	public static final String COL_LOYALTY_ID = PREFIX + "loyalty_id";
	public static final String COL_POINT = PREFIX + "point";
	public static final String COL_LOCATION = PREFIX + "location";
	public static final String COL_THEME_CATEGORY_ID = PREFIX + "theme_category_id";
	public static final String COL_USER_ID = PREFIX + "user_id";
	public static final String COL_DATE_EXPIRE = PREFIX + "date_expire";
	public static final String COL_THEME_ID = PREFIX + "theme_id";
	public static final String COL_QUANTITY = PREFIX + "quantity";
	public static final String COL_REMAIN = PREFIX + "remain";
	public static final String COL_QRCODE = PREFIX + "qr_code";
	public static final String COL_SUB_THEM_ID = PREFIX + "sub_theme_id";
	public static final String COL_IS_CLIENT = PREFIX + "is_client";
	public static final String COL_NB = PREFIX + "nb";
	public static final String COL_CONDITION = PREFIX + "condition";
	public static final String COL_LABEL = PREFIX + "label";
	public static final String COL_NAME_CONTACT = PREFIX + "name_contact";
	public static final String COL_CREATOR_NAME = PREFIX + "creator_name";
	/**
	 * Boolean flags are stored as these text values, not as integers; the schema's defaults for
	 * is_cart, is_active, is_required, is_selected and is_home are the text 'false', so
	 * comparisons must use these strings.
	 */
	public static final String KEY_FALSE = "false";
	public static final String KEY_TRUE = "true";
	public static final String COL_LOCATION_BILLET = PREFIX + "location_billet";
	public static final String COL_IS_HOME = PREFIX + "is_home";
	public static final String COL_ECHANGE = PREFIX + "exchange";
	public static final String COL_RESPONSE_ID = PREFIX + "response_id";
	public static final String COL_QUESTION_ID = PREFIX + "question_id";
	public static final String COL_FORM_ID = PREFIX + "form_id";
	public static final String COL_IS_SHOW_CONTACT = PREFIX + "is_show_contact";
	public static final String COL_FACEBOOK = PREFIX + "facebook";
	public static final String COL_TWITTER = PREFIX + "twitter";
	public static final String COL_SCAN_RESULT = PREFIX + "scan_result";
	public static final String COL_APP_CODE = PREFIX + "app_code";
	public static final String COL_APP_ID = PREFIX + "app_id";
	public static final String COL_ADS_ID = PREFIX + "ads_id";
	
	/**
	 * Same string as AUTHORITY; a table URI is this base plus one path segment naming the table,
	 * and insert builds its returned row URIs from this base.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://net.sollatra.mobileintra.database");
	
	public static final String AUTHORITY =  "net.sollatra.mobileintra.database";		
	/**
	 * Set in onCreate, which Android runs before any CRUD call; each method then asks it for a
	 * database per call instead of keeping one open here.
	 */
	private DatabaseHelper mDbHelper;
	
	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {
		// With a null where clause SQLite deletes every row of the table; the return value is the
		// number of rows removed, and no change notification is sent.
		String table_name = getTableName(uri);		
		SQLiteDatabase dataBase = mDbHelper.getWritableDatabase();
		return dataBase.delete(table_name, where, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {				
		SQLiteDatabase mDB = mDbHelper.getWritableDatabase();
		String table_name = getTableName(uri);		
		// CONFLICT_REPLACE deletes any existing row that collides on a primary key or unique
		// constraint and inserts the new one. Tables whose id column is not declared a key never
		// collide, so repeated inserts of the same id add further rows.
		long rowID = mDB.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		// insertWithOnConflict returns -1 when the insert fails, which falls through to the
		// exception below.
		if (rowID > 0) {
			// The notified and returned URI is the base URI plus the row id, without the table
			// name; for example, row id 42 gives the base URI followed by /42. In tables whose id
			// is an integer primary key, that row id equals the id column.
			Uri _uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
			getContext().getContentResolver().notifyChange(_uri, null);
			return _uri;
		}
		// Any result of zero or below ends here, so callers of insert see an SQLException rather
		// than a null URI.
		throw new SQLException("Failed to add a record into " + uri);
	}

	@Override
	public boolean onCreate() {
		boolean failed;
		// Constructing the helper opens no database; the file is only opened later, when a CRUD
		// method asks for a readable or writable database.
		mDbHelper = new DatabaseHelper(this.getContext());
		if(mDbHelper != null){
			// Runs before any database is opened, so a copied asset file is already in place when
			// SQLiteOpenHelper first opens it and compares its stored version with
			// DATABASE_VERSION. The boolean result is ignored, so a failed copy still lets
			// onCreate report success.
			mDbHelper.createDataBase();
			failed = false;
		}else{
			failed = true;
		}
		return !failed;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String table_name = getTableName(uri);		
		SQLiteDatabase database = mDbHelper.getReadableDatabase();
		// Grouping and having are fixed to null, so callers can only select, project and sort.
		return database.query(table_name, projection, selection, selectionArgs,
				null, null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		String table_name = getTableName(uri);
		SQLiteDatabase database = mDbHelper.getWritableDatabase();
		// Returns the number of rows changed; like delete, it sends no change notification.
		return database.update(table_name, values, selection, selectionArgs);
	}
	
	/**
	 * A non-static inner class, so it reads the enclosing provider's context; it must therefore be
	 * built only once the provider has been attached to a context, as onCreate does.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper{		
			
		/**
		 * Field initialisers run after the super call in the constructor, so this path is computed
		 * from the package name at construction time. checkDataBase and copyDataBase both join it
		 * with DATABASE_NAME.
		 */
		private String DB_PATH = "/data/data/"+getContext().getApplicationContext().getPackageName()+"/databases/";
		private SQLiteDatabase dataBase;

		private static final String DATABASE_NAME = "PlaceAppDatabase";
		/**
		 * SQLiteOpenHelper compares this with the version stored in the file. A file at version 0
		 * gets onCreate, and a lower nonzero version gets onUpgrade with that value as oldVersion,
		 * so raising it is how a schema change reaches installed copies.
		 */
		private static final int DATABASE_VERSION = 33;
		
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}		

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_translations (" + COL_ID + " text primary key, " + COL_KEY + " text not null, " + COL_VALUE + " text)");
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_configs (" + COL_KEY + " text primary key, " + COL_VALUE + " text)");
			// Here and in several later tables the id column carries no primary key, so the
			// replace-on-conflict insert cannot deduplicate by id; clearing before reloading is
			// what keeps such tables free of repeats.
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_store_categories (" + COL_ID + " integer, " + COL_TITLE + " text, " + COL_LOGO + " text, " + COL_STORE_ID + " integer not null, " + COL_ORDER + " integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_store_sub_categories (" + COL_ID + " integer, " + COL_TITLE + " text, " + COL_LOGO + " text, " + COL_STORE_CATEGORY_ID + " integer not null, " + COL_STORE_ID + " integer not null, " + COL_ORDER + " integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_store_items (" + COL_ID + " integer, " + COL_TITLE + " text, " + COL_DESCRIPTION + " text, "
					+ COL_IS_CART + " text not null default 'false', " + COL_CART_COUNT + " integer not null default 0, "
					+ COL_INVENTORY + " text, " + COL_URL + " text, " + COL_PRICE + " text, " + COL_SHIP_FEED + " text, " + COL_VAT + " text, " + COL_SOUND + " text, " + COL_VIDEO + " text, " + COL_LOGO + " text, " + COL_FILE + " text, "
					+ COL_SUB_STORE_CATEGORY_ID + " integer not null, " + COL_STORE_ID + " integer not null, " + COL_ORDER + " integer not null)");
			// Flag columns default to the text 'false' and are not null, so an insert that omits
			// them still yields a readable flag.
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_alerts (" + COL_ID + " integer primary key, " + COL_TITLE + " text, " + COL_DISTANCE + " integer not null, " + COL_IS_ACTIVE + " text not null default 'false', "
					+ COL_IS_REQUIRED + " text not null default 'false', " + COL_IS_SELECTED + " text not null default 'false', " + COL_ORDER + " integer not null" + ")");
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_languages (" + COL_ID + " text primary key, " + COL_TITLE + " text, " + COL_ORDER + " integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_pictures (" + COL_ID + " integer, " + COL_TITLE + " text, " + COL_ARTICLE_ID + " integer not null, " + COL_URL + " text, "
					+ COL_CITY + " text, " + COL_CITY_CP + " text, " + COL_CATEGORY_ID + " integer default 0," + COL_ORDER + " integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_videos (" + COL_ID + " integer primary key, " + COL_TITLE + " text, " + COL_ARTICLE_ID + " integer not null, " + COL_VIDEO + " text, " + COL_THUMNAIL + " text, " + COL_LOCAL_PATH + " text, " + COL_ORDER + " integer not null)");
			// The id is an autoincrement rowid, so an insert without an id gets the next unused
			// number and never reuses one from deleted rows; the version column is required on
			// every insert.
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_places (" + COL_ID + " integer primary key autoincrement, " + COL_ARTICLE_ID + " integer, " + COL_TITLE + " text, " + COL_INTRODUCE + " text, " + COL_LATITUDE + " text, " + COL_LONGITUDE + " text, "
					+ COL_PHONE + " text, " + COL_EMAIL + " text, " + COL_ADDRESS + " text, " + COL_PHOTO + " text, " + COL_PLACE_GROUP_ID + " integer not null, " + COL_PLACE_GROUP_TITLE + " text, " + COL_PLACE_GROUP_LOGO + " text, "
					+ COL_PLACE_CATEGORY_ID + " integer not null, " + COL_VERSION + " integer not null, " + COL_CITY + " text, " + COL_CITY_CP + " text, " + COL_ORDER + " integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_event_category (" + COL_ID + " integer primary key, " + COL_TITLE + " text, " + COL_PHOTO + " text, " + COL_ORDER + " integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_events (" + COL_ID + " integer primary key, " + COL_TITLE + " text, "
					+ COL_DESCRIPTION + " text, " + COL_CATEGORY_ID + " integer, " + COL_START_DATE + " integer, " + COL_END_DATE + " integer, " + COL_PHOTO + " text, " +
					COL_PHOTO_URL + " text, " + COL_ADDRESS + " text, " + COL_ADDRESS_TYPE + " integer, " + COL_CITY + " text, " + COL_ZIP + " text, " + COL_LOCATION + " text, "
					+ COL_LOCATION_BILLET + " text, " + COL_LATITUDE + " text, " + COL_LONGITUDE + " text, " + COL_SOUND + " text, " + COL_URL + " text, "
					+ COL_VIDEO + " text, " + COL_HOUR + " integer, " + COL_MINUTE + " integer, " + COL_ORDER + " integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_events_home (" + COL_ID + " integer primary key, " + COL_TITLE + " text, " + COL_DESCRIPTION  + " text, "
					+ COL_START_DATE + " integer, " + COL_END_DATE + " integer, " + COL_PHOTO + " text, " + COL_PHOTO_URL  + " text, " + COL_ADDRESS + " text, " + COL_ADDRESS_TYPE  + " integer, " + COL_CITY + " text, " + COL_ZIP  + " text, "
					+ COL_LOCATION + " text, " + COL_LOCATION_BILLET + " text, " + COL_LATITUDE  + " text, " + COL_LONGITUDE + " text, "
					+ COL_SOUND + " text, " + COL_URL + " text, " + COL_VIDEO  + " text, "  + COL_HOUR + " integer, " + COL_MINUTE + " integer, " + COL_ORDER + " integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_place_events (" + COL_ID + " integer primary key, " + COL_TITLE + " text, "
					+ COL_DESCRIPTION + " text, " + COL_START_DATE + " integer, " + COL_END_DATE + " integer, " + COL_PHOTO + " text, " + COL_PHOTO_URL + " text, " + COL_ADDRESS + " text, " + COL_ADDRESS_TYPE + " integer, " + COL_CITY + " text, " + COL_ZIP  + " text, "
					+ COL_LOCATION + " text, " + COL_LOCATION_BILLET + " text, " + COL_LATITUDE + " text, " + COL_LONGITUDE + " text, " + COL_SOUND + " text, " + COL_URL + " text, "
					+ COL_VIDEO + " text, "  + COL_ORDER + " integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_coupons (" + COL_ID + " integer primary key, " + COL_TITLE + " text, " + COL_ARTICLE_ID + " integer not null, " + COL_TEXT + " text, " + COL_PHOTO + " text, " + COL_START_DATE + " integer not null, " + COL_END_DATE + " integer not null, " + COL_ORDER + " integer not null)");
			// Here local_id is the rowid and the server id is a separate, non-unique column, so
			// inserting the same server id twice keeps both rows, and the URI returned by insert
			// ends in local_id.
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_news (" + COL_LOCAL_ID + " integer primary key autoincrement, " + COL_ID + " integer not null, " + COL_TITLE + " text, " + COL_DATE + " integer, "
					+ COL_IS_HOME + " text not null default 'false', " + COL_DESCRIPTION + " text, " + COL_URL + " text, " + COL_PHOTO + " text, " + COL_VIDEO + " text, " + COL_NEWS_TEXT_PUBLISH + " text, " + COL_ORDER + " integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_theme_categories (" + COL_ID + " integer primary key, " + COL_TITLE + " text, " + COL_ORDER + " integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_themes (" + COL_CODE + " text, " + COL_TITLE + " text, " + COL_LATITUDE + " text, " + COL_LONGITUDE + " text, " + COL_THEME_CATEGORY_ID  + " integer, "+ COL_ORDER + " integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_store_countries (" + COL_ID + " text primary key, " + COL_TITLE + " text, "+ COL_STORE_ID + " integer not null, " + COL_ORDER + " integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_profile_cities (" + COL_ID + " text primary key, " + COL_TITLE + " text, "+ COL_ORDER + " integer)");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_profile_mcards (" + COL_ID + " integer primary key, " + COL_USER_ID + " integer not null, " + COL_TITLE + " text, " + COL_IS_ACTIVE + " text not null default 'false', "
					+ COL_QUANTITY + " integer not null, " + COL_REMAIN + " integer not null, " + COL_DATE_EXPIRE + " integer not null, " + COL_CODE + " text, " + COL_QRCODE + " text, "+ COL_ORDER + " integer not null)");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_loyalty_programs (" + COL_ID + " integer primary key, " + COL_APP_ID + " integer not null, " + COL_USER_ID + " integer not null, " + COL_TYPE + " integer, " + COL_DURATION + " integer, "
					+ COL_SLICE + " integer, " + COL_LABEL + " text, " + COL_NB + " integer, " + COL_CONDITION + " text, " + COL_DATE_EXPIRE + " integer not null, " + COL_ORDER + " integer not null)");
				
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_loyalty_gifts (" + COL_ID + " integer primary key, " + COL_LOYALTY_ID + " integer not null, " + COL_TITLE + " text, " + COL_POINT + " integer, " + COL_LOCATION + " text, "
				+ COL_DESCRIPTION + " text, " + COL_LOGO + " text, " + COL_ORDER + " integer not null)");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_annonceo_cities (" + COL_ID + " text primary key, " + COL_TITLE + " text, "+ COL_ORDER + " integer)");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_annonceo_themes (" + COL_ID + " integer primary key, " + COL_TITLE + " text, "+ COL_ORDER + " integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_annonceo_sub_themes (" + COL_ID + " integer primary key, " + COL_TITLE + " text, " + COL_THEME_ID + " integer not null, "+ COL_ORDER + " integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_ads_themes (" + COL_ID + " integer, " + COL_TITLE + " text, " + COL_LOGO + " text, " + COL_ORDER + " integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_ads_sub_theme (" + COL_ID + " integer, " + COL_TITLE + " text, " + COL_THEME_ID + " integer not null, " + COL_LOGO + " text, "+ COL_ORDER + " integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_ads_item (" + COL_ID + " integer, " + COL_TYPE + " text, " + COL_DATE + " integer, " + COL_PRICE + " text, " + COL_TITLE + " text, "
					+ COL_EMAIL + " text, " + COL_PHONE + " text, " + COL_DESCRIPTION + " text, " + COL_VIDEO + " text, " + COL_FILE + " text, " + COL_SOUND + " text, " + COL_CREATOR_NAME + " text, "+ COL_PHOTO + " text, "
					+ COL_IS_SHOW_CONTACT + " integer default 0, " + COL_NAME_CONTACT + " text, "  + COL_SUB_THEM_ID + " integer not null, "+ COL_ORDER + " integer not null)");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_ads_images (" + COL_ID + " integer, " + COL_TITLE + " text, " + COL_PHOTO + " text, " + COL_ADS_ID + " integer not null, "+ COL_ORDER + " integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_gallery_categories (" + COL_ID + " integer, " + COL_TITLE + " text, " + COL_LOGO + " text, " + COL_ORDER + " integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_my_contacts (" + COL_ID + " text, " + COL_TITLE + " text, " + COL_NAME_CONTACT + " text, "+ COL_ADDRESS + " text, " + COL_PHONE + " text, "+ COL_EMAIL + " text, "+ COL_URL + " text, "+ COL_FACEBOOK + " text, "+ COL_TWITTER + " text, "+ COL_ORDER + " integer)");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_events_news_home (" + COL_ID + " text, " + COL_TITLE + " text, " + COL_DESCRIPTION + " text, "
					+ COL_START_DATE + " integer, " + COL_END_DATE + " integer, " + COL_PHOTO + " text, " + COL_HOUR + " integer, " + COL_MINUTE + " integer, "
					+ COL_VIDEO + " text, " + COL_URL + " text, " + COL_TEXT + " text, " + COL_TYPE + " text, " + COL_ORDER + " integer not null)");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_notify_themes (" + COL_ID + " text primary key, " + COL_TITLE + " text, " + COL_EMAIL + " text)");
			// This and the other favourite tables that follow carry an app_code column. The
			// upgrade branch for versions below 30 does not drop them, so their rows survive that
			// rebuild while the regular content tables are emptied.
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_events_fav (" + COL_ID + " integer primary key, " + COL_TITLE + " text, " + COL_DESCRIPTION + " text, " + COL_CATEGORY_ID + " integer, " + COL_START_DATE + " integer, " + COL_END_DATE + " integer, " + COL_PHOTO + " text, " +
					 COL_PHOTO_URL + " text, " + COL_ADDRESS + " text, " + COL_ADDRESS_TYPE + " integer, " + COL_CITY + " text, " + COL_ZIP + " text, " + COL_LOCATION + " text, " + COL_LOCATION_BILLET + " text, "
					 + COL_LATITUDE + " text, " + COL_LONGITUDE + " text, " + COL_SOUND + " text, " + COL_URL + " text, " + COL_VIDEO + " text, " + COL_HOUR + " integer, " + COL_MINUTE  + " integer, " + COL_APP_CODE  + " text)");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_fav_pictures (" + COL_ID + " integer, " + COL_TITLE + " text, " + COL_ARTICLE_ID + " integer not null, " + COL_URL + " text, "
					+ COL_CITY + " text, " + COL_CITY_CP + " text, " + COL_CATEGORY_ID + " integer default 0, " + COL_APP_CODE + " text, " + COL_ORDER + " integer not null)");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_news_fav (" + COL_LOCAL_ID + " integer primary key autoincrement, " + COL_ID + " integer not null, " + COL_TITLE + " text, " + COL_DATE + " integer, "
					 + COL_DESCRIPTION + " text, " + COL_URL + " text, " + COL_PHOTO + " text, " + COL_VIDEO + " text, " + COL_NEWS_TEXT_PUBLISH + " text, " + COL_APP_CODE + " text)");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_places_favourite (" + COL_ARTICLE_ID + " integer, " + COL_TITLE + " text, " + COL_INTRODUCE + " text, " + COL_LATITUDE + " text, " + COL_LONGITUDE + " text, "
					+ COL_PHONE + " text, " + COL_EMAIL + " text, " + COL_ADDRESS + " text, " + COL_PHOTO + " text, " + COL_PLACE_GROUP_ID + " integer not null, " + COL_PLACE_GROUP_TITLE + " text, " + COL_PLACE_GROUP_LOGO + " text, "
					+ COL_PLACE_CATEGORY_ID + " integer not null, " + COL_VERSION + " integer not null, " + COL_CITY + " text, " + COL_CITY_CP + " text, " + COL_APP_CODE + " text)");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_coupons_favourite (" + COL_ID + " integer primary key, " + COL_TITLE + " text, " + COL_TEXT + " text, " + COL_PHOTO + " text, " + COL_START_DATE + " integer not null, " + COL_END_DATE + " integer not null, " + COL_APP_CODE + " text)");

			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_fav_store_items (" + COL_ID + " integer, " + COL_TITLE + " text, " + COL_DESCRIPTION + " text, " + COL_CART_COUNT + " integer not null default 0, "
					+ COL_INVENTORY + " text, " + COL_URL + " text, " + COL_PRICE + " text, " + COL_SHIP_FEED + " text, " + COL_VAT + " text, " + COL_SOUND + " text, " + COL_VIDEO + " text, " + COL_LOGO + " text, " + COL_FILE + " text, "
					+ COL_SUB_STORE_CATEGORY_ID + " integer not null, " + COL_STORE_ID + " integer not null, " + COL_APP_CODE + " text, " + COL_ORDER + " integer not null)");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_videos_favourite (" + COL_ID + " integer primary key, " + COL_TITLE + " text, " + COL_ARTICLE_ID + " integer not null, " + COL_VIDEO + " text, "
					+ COL_THUMNAIL + " text, " + COL_APP_CODE + " text)");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_form (" + COL_ID + " integer, " + COL_TITLE + " text, " + COL_TYPE + " text)");
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_form_questions (" + COL_ID + " text, " + COL_FORM_ID + " integer, " + COL_TITLE + " text, " + COL_TYPE + " text)");
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_form_question_items (" + COL_ID + " text, " + COL_QUESTION_ID + " text, " + COL_VALUE + " text)");
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_form_question_answers (" + COL_ID + " text, " + COL_QUESTION_ID + " text," + COL_FORM_ID + " integer," + COL_VALUE + " text)");
			// Only this form table has an autoincrement key, so each saved submission gets its own
			// local id; status, exchange and date default to 0 when omitted.
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_form_save (" + COL_ID + " integer  primary key autoincrement, " + COL_FORM_ID + " integer," + COL_RESPONSE_ID + " text, " + COL_STATUS + " integer default 0, " + COL_ECHANGE + " integer default 0, " + COL_DATE + " integer default 0, " + COL_SCAN_RESULT + " text)");
			db.execSQL("CREATE TABLE IF NOT EXISTS placeapp_pro_form_exchanges (" + COL_ID + " text, " + COL_RESPONSE_ID + " text," + COL_IS_CLIENT + " integer," + COL_DATE + " integer," + COL_FILE + " text," + COL_TEXT + " text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The branches are exclusive: an upgrade runs only the branch for the range oldVersion
			// falls in, then onCreate recreates whatever was dropped. From below 30 nearly every
			// table is rebuilt, from 30 events_home and my_contacts, from 31 or 32 only my_contacts.
			if(oldVersion < 30) {
				// Besides dropping tables, this branch resets the session's loaded flag and every
				// per-section version counter to 0, so the stored counters agree with the emptied
				// tables.
				SessionManager sessionManager = new SessionManager(getContext());
				sessionManager.setLoaded(false);
				sessionManager.setAnnonceVersion(0);
				sessionManager.setAlertVersion(0);
				sessionManager.setCouponVersion(0);
				sessionManager.setAppVersion(0);
				sessionManager.setEventVersion(0);
				sessionManager.setGalleryVersion(0);
				sessionManager.setMyContactVersion(0);
				sessionManager.setNewVersion(0);
				sessionManager.setPlaceVersion(0);
				sessionManager.setStore1Version(0);
				sessionManager.setStore2Version(0);
				sessionManager.setStore3Version(0);
				sessionManager.setVideoVersion(0);

				// The drop list leaves out profile_mcards, the favourite tables,
				// form_question_answers and form_save, so those keep their rows across this
				// upgrade; onCreate below skips them because they still exist.
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_translations");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_configs");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_store_categories");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_store_sub_categories");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_store_items");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_alerts");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_languages");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_pictures");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_videos");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_places");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_event_category");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_events");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_events_home");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_place_events");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_coupons");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_news");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_theme_categories");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_themes");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_store_countries");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_profile_cities");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_profile_mcards");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_loyalty_programs");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_loyalty_gifts");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_annonceo_cities");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_annonceo_themes");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_annonceo_sub_themes");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_ads_themes");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_ads_sub_theme");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_ads_item");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_ads_images");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_gallery_categories");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_my_contacts");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_events_news_home");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_notify_themes");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_form");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_form_questions");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_form_question_items");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_form_exchanges");
			}else if(oldVersion < 31) {
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_events_home");
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_my_contacts");
			}else if(oldVersion < 33) {
				db.execSQL("DROP TABLE IF EXISTS placeapp_pro_my_contacts");
			}
			// Must run after the drops in every branch; without it the dropped tables would stay
			// absent and later CRUD calls on them would fail with a missing-table error.
			onCreate(db);
		}
		
		@Override
		public synchronized void close() {
			if(dataBase != null) {
				dataBase.close();
			}
			super.close();
		}
		
		/**
		 * Returns true both when a database file already opens and when the asset copy succeeds;
		 * only an IOException during the copy yields false, after printing its stack trace.
		 */
		public boolean createDataBase() {
			boolean dbExist = checkDataBase();
			 
			if(!dbExist){
				try {
					this.copyDataBase();
				}
				catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
			return true;
		}
		
		/**
		 * Probes for an existing file by opening it read-only at the helper's path; the connection
		 * is closed at once, so this only answers whether the file exists and can be opened.
		 */
		private boolean checkDataBase(){	 
		    SQLiteDatabase checkDB = null;	 
		    try{
		        String myPath = DB_PATH + DATABASE_NAME;
		        checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		    }
		    catch(SQLiteException e){
		        // database doesn't exist yet.
		    }	 
		    if(checkDB != null) {
		        checkDB.close();		        
		    }
		    return checkDB != null ? true : false;
		}
		
		private void copyDataBase() throws IOException {			 
		    // The asset must be named exactly like DATABASE_NAME; if it is missing, open throws
		    // IOException before any output file is created, and createDataBase returns false.
		    InputStream myInput = getContext().getAssets().open(DATABASE_NAME);
		    try {
 
		    String outFileName = DB_PATH + DATABASE_NAME;
 
		    // FileOutputStream creates or truncates the target file, so a partial earlier copy is
		    // overwritten; it throws if the databases directory does not exist.
		    OutputStream myOutput = new FileOutputStream(outFileName);
		    try {
		 
		    // Copies in 1024-byte chunks; read returns -1 at end of stream, which stops the loop,
		    // and only the bytes actually read in each pass are written.
		    byte[] buffer = new byte[1024];
		    int length;
		    while ((length = myInput.read(buffer))>0){
		    	myOutput.write(buffer, 0, length);
		    }
		 
		    myOutput.flush();
		    } finally {
		    myOutput.close();
		    }
		    } finally {
		    myInput.close();
		    }
		}

	}
	
	/**
	 * Example: a URI ending in /placeapp_pro_news maps to the table placeapp_pro_news. A URI with
	 * no path segment yields null, which SQLite rejects as a table name, and any extra segments
	 * before the last are ignored.
	 */
	public String getTableName(Uri uri) {
		return uri.getLastPathSegment();
	}
	
	/**
	 * Goes through each table adapter in turn rather than through this provider's delete, so each
	 * adapter's own clear logic applies. No adapter is called here for profile_mcards, the
	 * favourite tables or the form tables.
	 */
	public static void clearAllData(Context context) {
		StoreCategoriesTableAdapter storeCategoriesTableAdapter = new StoreCategoriesTableAdapter(context);
		storeCategoriesTableAdapter.clearStoreCategory();
		
		StoreSubCategoriesTableAdapter storeSubCategoriesTableAdapter = new StoreSubCategoriesTableAdapter(context);
		storeSubCategoriesTableAdapter.clearStoreSubCategory();
		
		StoreItemsTableAdapter storeItemsTableAdapter = new StoreItemsTableAdapter(context);
		storeItemsTableAdapter.clearStoreItem();
		
		AlertsTableAdapter alertsTableAdapter = new AlertsTableAdapter(context);
		alertsTableAdapter.clearAlerts();
		
		LanguagesTableAdapter languagesTableAdapter = new LanguagesTableAdapter(context);
		languagesTableAdapter.clearLanguages();
		
		PicturesTableAdapter picturesTableAdapter = new PicturesTableAdapter(context);
		picturesTableAdapter.clearPictures();
		
		VideosTableAdapter videosTableAdapter = new VideosTableAdapter(context);
		videosTableAdapter.clearVideos();
		
		PlacesTableAdapter placesTableAdapter = new PlacesTableAdapter(context);
		placesTableAdapter.clearPlace();
		
		EventCategoryTableAdapter eventCategoryTableAdapter = new EventCategoryTableAdapter(context);
		eventCategoryTableAdapter.clearEventCategories();

		EventsTableAdapter eventsTableAdapter = new EventsTableAdapter(context);
		eventsTableAdapter.clearEvents();
		
		EventsHomeTableAdapter eventsHomeTableAdapter = new EventsHomeTableAdapter(context);
		eventsHomeTableAdapter.clearEvents();

		PlaceEventsTableAdapter placeEventsTableAdapter = new PlaceEventsTableAdapter(context);
		placeEventsTableAdapter.clearEvents();

		CouponsTableAdapter couponsTableAdapter = new CouponsTableAdapter(context);
		couponsTableAdapter.clearCoupons();
		
		NewsTableAdapter newsTableAdapter = new NewsTableAdapter(context);
		newsTableAdapter.clearNews();
		
		ThemeCategoriesTableAdapter essentialThemeCategoriesTableAdapter = new ThemeCategoriesTableAdapter(context);
		essentialThemeCategoriesTableAdapter.clearThemeCategories();
		
		ThemesTableAdapter essentialThemesTableAdapter = new ThemesTableAdapter(context);
		essentialThemesTableAdapter.clearThemes();
		
		TranslationsTableAdapter translationsTableAdapter = new TranslationsTableAdapter(context);
		translationsTableAdapter.clearTranslations();
		
		ConfigsTableAdapter configsTableAdapter = new ConfigsTableAdapter(context);
		configsTableAdapter.clearConfig();
		
		StoreCountriesTableAdapter storeCountriesTableAdapter = new StoreCountriesTableAdapter(context);
		storeCountriesTableAdapter.clearStoreCountries();
		
		LoyaltyGiftsTableAdapter loyaltyGiftsTableAdapter = new LoyaltyGiftsTableAdapter(context);
		loyaltyGiftsTableAdapter.clear();
		
		LoyaltyProgramTableAdapter loyaltyProgramTableAdapter = new LoyaltyProgramTableAdapter(context);
		loyaltyProgramTableAdapter.clear();
		
		ProfileCitiesTableAdapter profileCitiesTableAdapter = new ProfileCitiesTableAdapter(context);
		profileCitiesTableAdapter.clear();
		
		AnnonceoCitiesTableAdapter annonceoCitiesTableAdapter = new AnnonceoCitiesTableAdapter(context);
		annonceoCitiesTableAdapter.clear();
		
		AnnonceoThemesTableAdapter annonceoThemesTableAdapter = new AnnonceoThemesTableAdapter(context);
		annonceoThemesTableAdapter.clear();
		
		AnnonceoSubThemesTableAdapter annonceoSubThemesTableAdapter = new AnnonceoSubThemesTableAdapter(context);
		annonceoSubThemesTableAdapter.clear();

		AdsThemeTableAdapter adsThemeTableAdapter = new AdsThemeTableAdapter(context);
		adsThemeTableAdapter.clear();

		AdsSubThemesTableAdapter adsSubThemesTableAdapter = new AdsSubThemesTableAdapter(context);
		adsSubThemesTableAdapter.clear();

		AdsTableAdapter adsTableAdapter = new AdsTableAdapter(context);
		adsTableAdapter.clear();

		AdsImageTableAdapter adsImageTableAdapter = new AdsImageTableAdapter(context);
		adsImageTableAdapter.clear();

		GalleryCategoriesTableAdapter galleryCategoriesTableAdapter = new GalleryCategoriesTableAdapter(context);
		galleryCategoriesTableAdapter.clear();

		MyContactsTableAdapter myContactsTableAdapter = new MyContactsTableAdapter(context);
		myContactsTableAdapter.clear();

		EventsNewsTableAdapter eventsNewsTableAdapter = new EventsNewsTableAdapter(context);
		eventsNewsTableAdapter.clear();

		NotifyThemesTableAdapter notifyThemesTableAdapter = new NotifyThemesTableAdapter(context);
		notifyThemesTableAdapter.clear();
		
		// Runs last, after the tables are emptied, so neither the in-memory nor the on-disk image
		// cache keeps pictures loaded from the cleared data.
		ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiscCache();
	}
}
