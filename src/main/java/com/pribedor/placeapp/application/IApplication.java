package com.pribedor.placeapp.application;

import android.app.Application;
import android.util.DisplayMetrics;

import com.pribedor.placeapp.objects.Theme;
import com.pribedor.placeapp.utils.Configs;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class IApplication extends Application {

	/** Screen size in pixels, set when the application starts. */
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;

	/** Themes of the theme list on screen, for its map; null when that list is closed. */
	private ArrayList<Theme> mLstTheme;

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		SCREEN_WIDTH = metrics.widthPixels;
		SCREEN_HEIGHT = metrics.heightPixels;

		// The disc cache keeps one file per image url, so getDiscCache().get(url) always gives
		// the url's file path, whether or not the image is stored yet.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCache(new UnlimitedDiscCache(StorageUtils.getCacheDirectory(this)))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.imageDownloader(new BaseImageDownloader(this) {
					@Override
					protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
						return super.getStreamFromNetwork(Configs.contentUrl(imageUri), extra);
					}
				})
				.build();
		ImageLoader.getInstance().init(config);
	}

	public ArrayList<Theme> getLstTheme() {
		return mLstTheme;
	}

	public void setLstTheme(ArrayList<Theme> lstTheme) {
		mLstTheme = lstTheme;
	}
}
