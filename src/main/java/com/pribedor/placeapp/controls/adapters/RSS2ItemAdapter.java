/*
 * Lists RSS2Item objects as rows with a title, a translated publish-date line and an image, all
 * text drawn in one color taken from the configs table. The constructor loads that color, builds a
 * language-dependent numeric date format and the date template, and clears the shared image
 * loader's memory cache. The item list may be null, which shows as an empty list. setData swaps
 * the list and refreshes attached views.
 */
package com.pribedor.placeapp.controls.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.RSS2Item;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.sollatra.mobileintra.R;

/**
 * @category Adapter
 */
public class RSS2ItemAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<RSS2Item> items;
    private DisplayImageOptions options;
    /**
     * Text color used for every row's title and date line; initConfigs assigns it during
     * construction.
     */
    private int mTextColor = Color.WHITE;
    private SimpleDateFormat mDateFormater;
    /**
     * Translated template with a trailing space added; its [DATE] marker is replaced for each row.
     */
    private String txtDate;

    public RSS2ItemAdapter(Context context, List<RSS2Item> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888).showImageOnLoading(R.drawable.rss_feed)
                .showImageOnFail(R.drawable.rss_feed)
                .showImageForEmptyUri(R.drawable.rss_feed).displayer(new SimpleBitmapDisplayer())
                .build();

        // Must run after the context field is set above, since initConfigs reads the configs table
        // and resources through it.
        initConfigs();

        // Date format
        SessionManager session = new SessionManager(context);
        String language = session.getLanguage("en");

        TranslationsTableAdapter translationsTable = new TranslationsTableAdapter(context);
        txtDate = translationsTable.getTranslation("publish_date", "Published on [DATE]").getValue() + " ";
        // English uses month/day/year and other languages day/month/year, both as two-digit
        // numbers with a four-digit year.
        if ("en".equals(language)) {
            mDateFormater = new SimpleDateFormat("MM/dd/yyyy", new Locale(language));
        } else {
            mDateFormater = new SimpleDateFormat("dd/MM/yyyy", new Locale(language));
        }

        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public RSS2Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when there is no view to reuse. There is no view holder, so the
        // child views are looked up again on every bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_rss1, parent, false);
        }
        RSS2Item item = getItem(position);
        TextView tvTite = (TextView) convertView.findViewById(R.id.tv_title);
        TextView tvDescription = (TextView) convertView.findViewById(R.id.tv_decription);
        ImageView imv = (ImageView) convertView.findViewById(R.id.imv);
        tvTite.setText(item.getTitle());
        tvTite.setTextColor(mTextColor);
        tvDescription.setTextColor(mTextColor);
        // getPublishDate is passed to Date(long), so it is taken as milliseconds since the epoch.
        // The formatted date replaces [DATE] in the template.
        tvDescription.setText(txtDate.replace("[DATE]", mDateFormater.format(new Date(item.getPublishDate()))));
        ImageLoader.getInstance().displayImage(item.getImageUrl(), imv, options);
        return convertView;
    }

    /**
     * Replaces the list, where null is allowed and shows no rows, and tells attached views to
     * redraw.
     */
    public void setData(List<RSS2Item> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * A stored value is a hex color without '#', so "FF0000" becomes "#FF0000" for
     * Color.parseColor. With no stored value, the color_blue resource is used instead.
     */
    private void initConfigs() {
        ConfigsTableAdapter configTable = new ConfigsTableAdapter(context);
        String value = configTable.getConfig("color_text");
        if (value != null)
            mTextColor = Color.parseColor("#" + value);
        else
            mTextColor = context.getResources().getColor(R.color.color_blue);
    }
}
