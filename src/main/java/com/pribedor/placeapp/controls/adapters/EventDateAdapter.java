/*
 * Builds a Monday-first month calendar for a seven-column list view. The constructor computes
 * every cell once, padding the target month with the last days of the previous month and the first
 * days of the next so that rows are whole weeks. It also marks days that have events. getView then
 * styles each cell from that list: it greys padding days, tints today, stripes alternate weeks and
 * draws a circle in the configured navigation color behind days with events.
 */
package com.pribedor.placeapp.controls.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.MyDate;
import com.pribedor.placeapp.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import net.sollatra.mobileintra.R;

public class EventDateAdapter extends BaseAdapter {
	/**
	 * Every cell in grid order, padding days included. Its size is the adapter's count.
	 */
	private ArrayList<MyDate> days = new ArrayList<MyDate>();
	private ArrayList<MyDate> daysOfMonth = new ArrayList<MyDate>();
	public Context context;
	/**
	 * Zero-based like Calendar.MONTH. getView compares it with each cell's month to choose padding
	 * styling.
	 */
	private int month;

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	/**
	 * Only the field changes; the cells built by the constructor stay as they are.
	 */
	public void setMonth(int month) {
		this.month = month;
	}

	private int year;
	private int screenWidth;
	private int colorNav;
	private int colorNow;
	private float radius;

	/**
	 * res is keyed by day of the month. A day number present as a key gets the event marker,
	 * whatever list it maps to.
	 */
	public EventDateAdapter(Context context, int month, int year, LinkedHashMap<Integer, List<Event>> res) {
		this.screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		this.context = context;
		this.month = month;
		this.year = year;
		radius = Utils.convertDpToPixel(15, context);

		String color = new ConfigsTableAdapter(context).getConfig("color_nav", null);
		colorNav = (color != null) ? Color.parseColor("#" + color) : Color.GRAY;
		// Today's tint is the navigation color at alpha 51 of 255, about 20 percent opacity.
		colorNow = Color.argb(51, Color.red(colorNav), Color.green(colorNav), Color.blue(colorNav));

		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		// Insert last month
		int num = (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) ? 6 : c.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
		// A month starting on Wednesday needs 2 padding days; one starting on Sunday needs 6. Each
		// is prepended so the list stays ascending.
		for (int i = 0; i < num; i++) {
			// Stepping back one day at a time lets Calendar cross month and year boundaries. For
			// example, the day before 1 January gives 31 December of the previous year.
			c.add(Calendar.DAY_OF_MONTH, -1);
			MyDate d = new MyDate();
			d.setDate(c.get(Calendar.DAY_OF_MONTH));
			d.setMonth(c.get(Calendar.MONTH));
			d.setYear(c.get(Calendar.YEAR));
			days.add(0, d);
		}
		// Moves forward the same num days, back to the first of the target month.
		c.add(Calendar.DAY_OF_MONTH, num);
		// Insert current month
		while (c.get(Calendar.MONTH) == month) {
			MyDate d = new MyDate();
			d.setDate(c.get(Calendar.DAY_OF_MONTH));
			d.setMonth(c.get(Calendar.MONTH));
			d.setYear(c.get(Calendar.YEAR));
			if (res.containsKey(d.getDate()))
				d.setIdBackground(R.drawable.calendar_item_alert);
			else
				d.setIdBackground(0);
			daysOfMonth.add(d);
			days.add(d);
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		// Insert next month
		int nextDay = c.get(Calendar.DAY_OF_WEEK);
		// A next month starting on Monday needs no padding. One starting on Tuesday to Saturday
		// adds 8 minus that weekday's value days. For example, Thursday (5) adds Thursday, Friday
		// and Saturday and leaves the calendar on Sunday, which the next check appends to finish
		// the week.
		if (nextDay > Calendar.MONDAY) {
			for (int i = 0; i <= Calendar.SATURDAY - nextDay; i++) {
				MyDate d = new MyDate();
				d.setDate(c.get(Calendar.DAY_OF_MONTH));
				d.setMonth(c.get(Calendar.MONTH));
				d.setYear(c.get(Calendar.YEAR));
				days.add(d);
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
			if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
				MyDate d = new MyDate();
				d.setDate(c.get(Calendar.DAY_OF_MONTH));
				d.setMonth(c.get(Calendar.MONTH));
				d.setYear(c.get(Calendar.YEAR));
				days.add(d);
			}
		} else if (nextDay == Calendar.SUNDAY) {
			MyDate d = new MyDate();
			d.setDate(c.get(Calendar.DAY_OF_MONTH));
			d.setMonth(c.get(Calendar.MONTH));
			d.setYear(c.get(Calendar.YEAR));
			days.add(d);
		}
	}

	@Override
	public int getCount() {
		return days.size();
	}

	@Override
	public MyDate getItem(int position) {
		if (0 <= position && position < days.size())
			return days.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.layout_day_item, parent, false);
		}

		// Each cell is one seventh of the parent's width wide and one seventh of the screen width
		// tall, e.g. 154 px on a 1080 px screen.
		convertView.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth() / 7, screenWidth / 7));

		final MyDate d = getItem(position);
		TextView tvDay = (TextView) convertView.findViewById(R.id.tv_day_item);
		tvDay.setText(d.getDate() + "");
		if (d.getMonth() != this.month) {
			tvDay.setEnabled(false);
			convertView.setBackgroundColor(Color.parseColor("#dfdfdf"));
			tvDay.setBackgroundResource(R.drawable.calendar_item);
			tvDay.setTextColor(Color.parseColor("#b1b1b1"));
		} else {
			tvDay.setEnabled(true);
			Calendar now = Calendar.getInstance();
			// Today takes priority over striping. Otherwise rows of seven alternate between white
			// and light grey; for example, position 9 falls in row 1 and gets #f9f9f9.
			if (now.get(Calendar.DAY_OF_MONTH) == d.getDate() && now.get(Calendar.MONTH) == d.getMonth() && now.get(Calendar.YEAR) == d.getYear())
				convertView.setBackgroundColor(colorNow);
			else if (position / 7 % 2 == 0)
				convertView.setBackgroundColor(Color.WHITE);
			else
				convertView.setBackgroundColor(Color.parseColor("#f9f9f9"));

			if (d.getIdBackground() != 0) {
				// The event marker is a circle twice the 15 dp radius across, filled with the
				// navigation color and with white text on top.
				ShapeDrawable bgDrawable = new ShapeDrawable(new OvalShape());
				bgDrawable.setIntrinsicHeight((int) (radius * 2));
				bgDrawable.setIntrinsicWidth((int) (radius * 2));
				bgDrawable.setBounds(new Rect(0, 0, (int) (radius * 2), (int) (radius * 2)));
				bgDrawable.getPaint().setColor(colorNav);
				tvDay.setBackgroundDrawable(bgDrawable);
				tvDay.setTextColor(Color.WHITE);
			} else {
				tvDay.setBackgroundResource(R.drawable.calendar_item);
				tvDay.setTextColor(Color.parseColor("#b1b1b1"));
			}
		}
		return convertView;
	}

	/**
	 * Uses List.contains, so a match depends on MyDate's equals.
	 */
	public boolean isDayOfMonth(MyDate d) {
		return daysOfMonth.contains(d);
	}
}
