/*
 * Renders FormExchange messages one per row. Each row shows the sender label with the date, the
 * message text when there is any, and an attachment label that opens the file in another app when
 * tapped. The sender labels and the no-file label are read from the translations table once in the
 * constructor. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.pribedor.placeapp.controls.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.FormReviewQuestionsActivity;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.FormExchange;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.sollatra.mobileintra.R;

public class ExchangeAdapter extends ArrayAdapter<FormExchange> {
	
	/**
	 * Passed with the file name to FormReviewQuestionsActivity.getFormFileUrl to build the
	 * attachment URL.
	 */
	private String responseId;
	
	/**
	 * Day/month/year pattern used for every row's date.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");
	
	private String mStringMe;
	private String mStringOperator;
	private String mStringFile;
	/**
	 * Color applied to all three text views when a row is inflated; recycled rows keep it.
	 */
	private int mTextColor;

	public ExchangeAdapter(Context context, List<FormExchange> items, String responseId, int textColorId) {
		super(context, R.layout.item_exchange, items);
		this.responseId = responseId;
		
		this.mTextColor = textColorId;
		
		TranslationsTableAdapter taTranslation = new TranslationsTableAdapter(getContext());
		
		this.mStringMe = taTranslation.getTranslation("me", "Me").getValue();
		this.mStringOperator = taTranslation.getTranslation("operator", "Operator").getValue();
		this.mStringFile = taTranslation.getTranslation("item_file", "No File").getValue();
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_exchange, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_exchange_date);
			viewHolder.tvDate.setTextColor(mTextColor);
			viewHolder.tvFile = (TextView) convertView.findViewById(R.id.tv_exchange_file);
			viewHolder.tvFile.setTextColor(mTextColor);
			viewHolder.tvText = (TextView) convertView.findViewById(R.id.tv_exchange_text);
			viewHolder.tvText.setTextColor(mTextColor);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		FormExchange exchange = getItem(position);
		
		String sender;
		// Client exchanges get the translated "Me" label and all others "Operator", so a row reads
		// like "Operator dd/MM/yyyy".
		if (exchange.isClient()) {
			sender = mStringMe;
		} else {
			sender = mStringOperator;
		}
		
		viewHolder.tvDate.setText(sender + " " + mDateFormater.format(new Date(exchange.getDate())));
		// Empty or null text hides the text view, so the row collapses to its date and file lines.
		if (TextUtils.isEmpty(exchange.getText())) {
			viewHolder.tvText.setVisibility(View.GONE);
		} else {
			viewHolder.tvText.setVisibility(View.VISIBLE);
			viewHolder.tvText.setText(exchange.getText());
		}
		
		// With no file, the label shows the translated no-file text and the click listener is
		// cleared, so a recycled row cannot open an earlier row's file.
		if (TextUtils.isEmpty(exchange.getFile())) {
			viewHolder.tvFile.setText(this.mStringFile);
			viewHolder.tvFile.setOnClickListener(null);
		} else {
			// The file name is underlined through HTML to mark it as tappable.
			viewHolder.tvFile.setText(Html.fromHtml("<u>" + exchange.getFile() + "</u>"));
			viewHolder.tvFile.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The item is looked up again at click time, and its file URL is opened with
					// ACTION_VIEW.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(FormReviewQuestionsActivity.getFormFileUrl(getItem(position).getFile(), responseId)));
					try {
						getContext().startActivity(browserIntent);
					} catch (Exception e) {
						Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG)
								.show();
					}
				}
			});
		}

		return convertView;
	}

	private class ViewHolder {
		private TextView tvDate;
		private TextView tvText;
		private TextView tvFile;
	}
}
