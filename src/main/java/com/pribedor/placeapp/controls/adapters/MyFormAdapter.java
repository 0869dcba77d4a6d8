/*
 * Shows saved forms in an expandable list grouped under header labels. Each child row shows a form
 * title, its formatted response date and a delete icon. Deleting asks for confirmation first. A
 * form with status 0 is removed from the local save table and the list at once. Any other form is
 * first removed through SaveFormWSControl, and this adapter, as that call's listener, drops it
 * locally when the call reports done. Only one group stays expanded at a time, tracked through
 * lastGroupExpanded and the list view passed in.
 */
package com.pribedor.placeapp.controls.adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.FormsSaveTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.SaveFormWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.sollatra.mobileintra.R;

@SuppressLint("SimpleDateFormat")
public class MyFormAdapter extends BaseExpandableListAdapter implements WebServiceCommunicatorListener {
	/**
	 * Each pair is a group whose first value is the header text and whose second is its forms.
	 * remove() edits these lists in place, and they are the caller's own lists, since the
	 * reference is stored directly.
	 */
	private List<Pair<String, List<Form>>> mItems;
	private Context mContext;
	/**
	 * -1 means no group is currently open.
	 */
	private int lastGroupExpanded = -1;
	private TranslationsTableAdapter mTATranslation;

	private LoadingDialog mDialog;
	/**
	 * The form whose server delete is pending. Set after the request is sent, and cleared if the
	 * request fails.
	 */
	private Form mDeletingForm;
	private ExpandableListView mListView;

	private SimpleDateFormat mDateFormater;

	public MyFormAdapter(Context context, List<Pair<String, List<Form>>> items, ExpandableListView parent) {
		mItems = items;
		mContext = context;
		mTATranslation = new TranslationsTableAdapter(context);

		ImageLoader.getInstance().clearMemoryCache();

		mDialog = new LoadingDialog(context);
		mDialog.setCancelable(false);

		String at = mTATranslation.getTranslation("at", "at").getValue();
		// The translated word is quoted as a literal, so "at" gives "dd/MM/yyyy 'at' HH:mm". A
		// single quote inside the translation would end the literal early. HH is the 24-hour clock,
		// so no AM/PM marker is needed.
		mDateFormater = new SimpleDateFormat("dd/MM/yyyy '" + at + "' HH:mm", new Locale(new SessionManager(context).getLanguage("en")));

		mListView = parent;
	}

	/**
	 * The positions are captured when the row is bound, and the form is looked up again only when
	 * Yes is pressed.
	 */
	private void onDelete(final int groupPosition, final int childPosition) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(mTATranslation.getTranslation("delete_form", "Are you sure you want to remove this item?").getValue());
		builder.setPositiveButton(mTATranslation.getTranslation("yes", "Yes").getValue(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Form form = MyFormAdapter.this.getChild(groupPosition, childPosition);

				// status 0: only saved locally, not sent yet
				if (form.getStatus() == 0) {
					FormsSaveTableAdapter faForms = new FormsSaveTableAdapter(mContext);
					faForms.remove(form.getSavedId());

					remove(form);
				} else {
					// Server path. The callbacks below show the loading dialog and then, once the
					// call is done, remove the form from the list and from the local save table.
					SaveFormWSControl saveFormControl = new SaveFormWSControl(mContext, MyFormAdapter.this);
					saveFormControl.removeForm(MyFormAdapter.this.getChild(groupPosition, childPosition).getResponseId());

					mDeletingForm = form;
				}
			}
		});

		builder.setNegativeButton(mTATranslation.getTranslation("cancel", "Cancel").getValue(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
		mDialog.show();
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
		// On failure the server's error text is shown and the pending form is forgotten, so the
		// list stays unchanged.
		mDialog.dismiss();
		Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
		mDeletingForm = null;
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
		mDialog.dismiss();

		// Skips list changes when the callback is not tied to a requested delete.
		if (mDeletingForm != null) {
			remove(mDeletingForm);

			FormsSaveTableAdapter faForms = new FormsSaveTableAdapter(mContext);
			faForms.remove(mDeletingForm.getSavedId());

			notifyDataSetChanged();
		}
	}

	/**
	 * Scans the groups in order and stops at the first list that drops the form, matching by the
	 * list's equals check. A group left with no forms keeps its header.
	 */
	private void remove(Form form) {
		for (int i = 0; i < mItems.size(); i++) {
			Pair<String, List<Form>> groups = mItems.get(i);

			boolean success = groups.second.remove(form);
			if (success) {
				break;
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public Form getChild(int groupPosition, int childPosition) {
		return mItems.get(groupPosition).second.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child and group id is 0. hasStableIds returns false, so the list does not use
		// these ids to track rows.
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_form, parent, false);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.icDelete = (ImageView) convertView.findViewById(R.id.ic_remove);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Form item = getChild(groupPosition, childPosition);

		holder.tvTitle.setText(item.getTitle());
		holder.icDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDelete(groupPosition, childPosition);
			}
		});

		// getResponseDate is taken as milliseconds since the epoch.
		holder.tvDate.setText(mDateFormater.format(new Date(item.getResponseDate())));

		// Shading alternates within each group: even positions (0, 2, ...) get the darker gray and
		// odd ones the lighter gray.
		if (childPosition % 2 == 0) {
			convertView.setBackgroundColor(Color.parseColor("#AEAEAE"));
		} else {
			convertView.setBackgroundColor(Color.parseColor("#D4D4D4"));
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mItems.get(groupPosition).second.size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return mItems.get(groupPosition).first;
	}

	@Override
	public int getGroupCount() {
		return mItems.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_myform_section, parent, false);
		}

		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		tvTitle.setText(getGroup(groupPosition));

		ImageView icIndicator = (ImageView) convertView.findViewById(R.id.ic_indicator);
		// The indicator is reset on every bind, so a recycled header shows the expanded state of
		// its current group.
		icIndicator.setImageResource(isExpanded ? R.drawable.group_indicator_selected : R.drawable.group_indicator_empty);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * The tracked group is updated before collapsing the old one. For example, with group 2 open,
	 * expanding group 4 sets lastGroupExpanded to 4 and then collapses 2. If that collapse reports
	 * back through onGroupCollapsed(2), 2 no longer matches, so the tracking of 4 is kept.
	 */
	@Override
	public void onGroupExpanded(int groupPosition) {
		int lastGroup = lastGroupExpanded;
		lastGroupExpanded = groupPosition;

		// keep only one group expanded at a time
		if (lastGroup >= 0) {
			mListView.collapseGroup(lastGroup);
		}

		super.onGroupExpanded(groupPosition);
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		// The tracking is reset only when the tracked group itself closes. Closing any other group
		// leaves it as it is.
		if (groupPosition == lastGroupExpanded) {
			lastGroupExpanded = -1;
		}

		super.onGroupCollapsed(groupPosition);
	}

	private class ViewHolder {
		TextView tvTitle;
		ImageView icDelete;
		TextView tvDate;
	}
}
