/*
 * Shows events as a list, optionally topped by a header of social links, and as a month grid
 * marking days that have events. loadData first reads the local tables. When a table is empty it
 * calls a web-service control, and this fragment, as listener, parses the reply in
 * onConnectionDone, writes it back to the table and displays it. For the all-categories case (id
 * 0), circleEventDownload walks the categories one at a time through those callbacks, then shows
 * every stored event. setAdapter fills the list and starts TaskGetData, which rebuilds mMaps (day
 * of month to events) for the month in mCalendar. The setters are read by loadData, which runs
 * from onActivityCreated.
 */
package com.pribedor.placeapp.fragments.events;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.EventDetailActivity;
import com.pribedor.placeapp.activities.LanguageActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.EventAdapter;
import com.pribedor.placeapp.controls.adapters.EventDateAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.EventCategoryTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.EventsHomeTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.EventsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetEventCategoriesWSControl;
import com.pribedor.placeapp.controls.ws.GetEventsHomeWSControl;
import com.pribedor.placeapp.controls.ws.GetEventsLanguageWSControl;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.EventCategory;
import com.pribedor.placeapp.objects.MyDate;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import net.sollatra.mobileintra.R;

public class EventsFragment extends BaseFragment implements OnItemClickListener, WebServiceCommunicatorListener,
        OnClickListener {

    /**
     * List handed to EventDetailActivity, assigned just before each start and cleared in
     * onDestroyView; the intent carries only a title and an index into this list.
     */
    public static List<Event> EVENTS;
    private ConfigsTableAdapter mTAConfigs;
    private ImageView mImvFacebook;
    private ImageView mImvGooglePlus;
    private ImageView mImvTwitter;
    private ImageView mImvLinked;
    private ImageView mImvInstagram;
    private ImageView mImvVine;
    private ImageView mImvDailyMotion;
    private ImageView mImvYoutube;
    private ImageView mImvSettingLanguage;
    private String mSFacebookURL;
    private String mSTwitterURL;
    private String mSGooglePlusURL;
    private String mSLinkedURL;
    private String mSDailyMotionURL;
    private String mSYoutubeURL;
    private String mSInstagramURL;
    private String mSVineURL;
    private View mHeaderView;
    private View mLayoutProgressBar;
    private TextView mTvMonth;
    private TextView mBtnNext;
    private TextView mBtnPrevious;
    private View mLayoutCalendar;
    /**
     * Which pane TaskGetData reveals when it finishes: false for the list, true for the calendar.
     */
    private boolean isShowCalendar = false;
    /**
     * Events currently shown in the list; also the input to every calendar rebuild.
     */
    private List<Event> mEvents;
    private EventCategory mCategory;
    private GridView mGridView;
    private EventDateAdapter mDayAdapter;
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * Index in mLstCategory of the category last handled by circleEventDownload; it is set to -1
     * before a walk because the walk pre-increments.
     */
    private int catePosition = 0;
    private EventsHomeTableAdapter mTAEventsHome;
    private EventsTableAdapter mTAEvents;
    private EventCategoryTableAdapter mTAEventCategories;
    private GetEventsLanguageWSControl mWSGetEvents;
    private GetEventsHomeWSControl mWSGetEventsHome;
    private GetEventCategoriesWSControl mWSGetEventCategories;
    private ArrayList<EventCategory> mLstCategory;
    private ListView mListEvent;
    private TextView mTvNodata;
    /**
     * True selects the home events table, the social header and the 40-item home request instead
     * of the category flow.
     */
    private boolean isHome = false;
    private String mSTitle = "";
    private TranslationsTableAdapter mTATranslations;
    /**
     * Parsed from the "articleid" config and sent with every web-service request.
     */
    private long articleID = 0;
    /**
     * Day of month to the events on that day, for the month in mCalendar; a new map is created in
     * each task's onPreExecute, getData fills it and EventDateAdapter reads it.
     */
    private LinkedHashMap<Integer, List<Event>> mMaps = null;
    /**
     * Latest calendar build; any previous one is cancelled before a new one starts.
     */
    private TaskGetData mTask;
    private SessionManager mSessionManager;

    public void setEvents(List<Event> events) {
        this.mEvents = events;
    }

    public void setCategory(EventCategory category) {
        this.mCategory = category;
    }

    public void setHome(boolean isHome) {
        this.isHome = isHome;
    }

    public boolean isHome() {
        return isHome;
    }

    public void setLstCategory(ArrayList<EventCategory> lstCategory) {
        this.mLstCategory = lstCategory;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_events, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    /**
     * Binds views and table adapters and applies colors from configs. loadData uses several of
     * these fields, so they must be set before it runs.
     */
    @Override
    protected void initComponents() {
        mListEvent = (ListView) getView().findViewById(R.id.list);
        mLayoutProgressBar = getView().findViewById(R.id.ln_progressbar);
        mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
        mTAConfigs = new ConfigsTableAdapter(getActivity());
        mTAEvents = new EventsTableAdapter(getActivity());
        mTAEventsHome = new EventsHomeTableAdapter(getActivity());
        mTAEventCategories = new EventCategoryTableAdapter(getActivity());
        mSessionManager = new SessionManager(getActivity());
        mTATranslations = new TranslationsTableAdapter(getActivity());
        mTvNodata.setText(mTATranslations.getTranslation("no_event", "No data available").getValue());
        String ArticleID = mTAConfigs.getConfig("articleid", "0");
        articleID = Long.parseLong(ArticleID);
        mGridView = (GridView) getView().findViewById(R.id.gr_calendar);
        mLayoutCalendar = getView().findViewById(R.id.layout_calendar);
        mBtnNext = (TextView) getView().findViewById(R.id.btn_next);
        mBtnPrevious = (TextView) getView().findViewById(R.id.btn_previous);
        mTvMonth = (TextView) getView().findViewById(R.id.tv_month);
        // Config colors are stored as hex digits without the leading '#', so "1A2B3C" becomes
        // "#1A2B3C"; the nav color fills the weekday strip and tints the month label and both
        // buttons.
        String color = mTAConfigs.getConfig("color_nav_text");
        int textColor = Color.parseColor("#" + color);
        color = mTAConfigs.getConfig("color_nav", null);
        int colorNav = Color.parseColor("#" + color);
        LinearLayout layoutDateOfWeek = (LinearLayout) getView()
                .findViewById(R.id.layout_date_of_week);
        layoutDateOfWeek.setBackgroundColor(colorNav);
        // Only TextView children of the weekday strip take the text color; other children are
        // skipped.
        for (int i = 0; i < layoutDateOfWeek.getChildCount(); i++) {
            View v = layoutDateOfWeek.getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(textColor);
            }
        }
        mTvMonth.setTextColor(colorNav);
        mBtnNext.setTextColor(colorNav);
        mBtnPrevious.setTextColor(colorNav);
        // mCalendar starts at the current time, so the label first shows the current month.
        setTime();

        // Only category mode gets the list/calendar toggle; home mode shows the list alone.
        if (!isHome) {
            showNavViewCalendar();
        }
    }

    /**
     * This method and showNavViewCalendar replace each other's nav button on each click, so the
     * icon always offers the pane not currently shown.
     */
    private void showNavViewList() {
        ((BaseActivity) getActivity()).showNavBtnRight(null, R.drawable.view_list, new OnClickListener() {

            @Override
            public void onClick(View v) {
                isShowCalendar = false;
                showNavViewCalendar();
                // With no events, both panes keep their current visibility.
                if (mEvents != null && mEvents.size() > 0) {
                    mListEvent.setVisibility(View.VISIBLE);
                    mLayoutCalendar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Installs the calendar button; its click hides the list, shows the grid and swaps in the list
     * button.
     */
    private void showNavViewCalendar() {
        ((BaseActivity) getActivity()).showNavBtnRight(null, R.drawable.view_calendar, new OnClickListener() {

            @Override
            public void onClick(View v) {
                isShowCalendar = true;
                mListEvent.setVisibility(View.INVISIBLE);
                mLayoutCalendar.setVisibility(View.VISIBLE);
                showNavViewList();
            }
        });
    }

    @Override
    protected void addListener() {
        mListEvent.setOnItemClickListener(this);
        mBtnNext.setOnClickListener(this);
        mBtnPrevious.setOnClickListener(this);
        // A tap on a day of the shown month opens that day's events at index 0. A tap on a cell
        // the adapter reports as outside the month changes month instead.
        mGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyDate date = mDayAdapter.getItem(position);
                if (mDayAdapter.isDayOfMonth(date)) {
                    // Keys are day-of-month numbers as built in getData, so a day with no events
                    // has no key and the tap does nothing.
                    if (mMaps.containsKey(date.getDate())) {
                        List<Event> events = mMaps.get(date.getDate());
                        if (events.size() >= 1) {
                            EVENTS = events;
                            Intent intent = new Intent(getActivity(), EventDetailActivity.class);
                            intent.putExtra("title", mSTitle);
                            intent.putExtra("position", 0);
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    }
                } else {
                    // Cells in the first half go back a month and the rest go forward: with 42
                    // cells, position 3 is below 21 and triggers previous. performClick runs the
                    // same onClick path as a button tap.
                    if (position < mDayAdapter.getCount() / 2) {
                        mBtnPrevious.performClick();
                    } else {
                        mBtnNext.performClick();
                    }
                }
            }
        });
    }

    private void setTime() {
        // Month name and year in French, upper-cased, so a March calendar reads "MARS" followed by
        // the year.
        String text = new SimpleDateFormat("MMMM yyyy", Locale.FRENCH).format(mCalendar.getTime());
        mTvMonth.setText(text.toUpperCase(Locale.FRENCH));
    }

    /**
     * Events given through setEvents are shown at once. Home mode otherwise reads the home table
     * and requests events only when it is empty. Category id 0 loads all categories, and any other
     * id reads that category's table. A null category with no events loads nothing.
     */
    public void loadData() {
        if (mEvents == null || mEvents.size() == 0) {
            // Drops the retry listener set by setError so the no-data text is not clickable while
            // loading again.
            mTvNodata.setOnClickListener(null);
            if (isHome) {
                addSocialMenu();
                mEvents = mTAEventsHome.getEvents();
                if (mEvents == null || mEvents.isEmpty()) {
                    if (mWSGetEventsHome == null) {
                        mWSGetEventsHome = new GetEventsHomeWSControl(getActivity(), this);
                    }
                    mWSGetEventsHome.getEvents(articleID, mSessionManager.getLanguage("en"), 40);
                } else {
                    setAdapter(mEvents);
                }
            } else {
                removeSocialMenu();
                if (mCategory != null) {
                    if (mCategory.getId() == 0) {
                        // Load all event categories
                        mLstCategory = mTAEventCategories.getEventCategories();
                        if (mLstCategory != null && mLstCategory.size() > 0) {
                            // -1 so the first circleEventDownload call steps to index 0.
                            catePosition = -1;
                            circleEventDownload();
                        } else {
                            if (mWSGetEventCategories == null) {
                                mWSGetEventCategories = new GetEventCategoriesWSControl(getActivity(),
                                        this);
                            }
                            mWSGetEventCategories.getEventCategories(articleID, "US", mSessionManager.getLanguage("en"));
                        }
                    } else {
                        mEvents = mTAEvents.getEvents(mCategory.getId());
                        // An empty table with no network goes to setAdapter with the empty list,
                        // which shows the no-data text.
                        if (mEvents.size() == 0 && Utils.isNetworkConnected(getActivity())) {
                            if (mWSGetEvents == null) {
                                mWSGetEvents = new GetEventsLanguageWSControl(getActivity(), this);
                            }
                            mWSGetEvents.getEvents(articleID, mCategory.getId(), "US", mSessionManager.getLanguage("en"));
                        } else {
                            setAdapter(mEvents);
                        }
                    }
                }
            }
        } else {
            if (isHome) {
                addSocialMenu();
            }
            setAdapter(mEvents);
        }
    }

    /**
     * Null or empty input shows the no-data text and leaves the list adapter as it was; the list
     * adapter is rebuilt only when there are events.
     */
    private void setAdapter(List<Event> events) {
        mEvents = events;
        if (events != null && events.size() != 0) {
            mTvNodata.setVisibility(View.GONE);
            EventAdapter mAdapter = new EventAdapter(getActivity(), mEvents);
            mListEvent.setAdapter(mAdapter);
        } else {
            mTvNodata.setVisibility(View.VISIBLE);
        }

        // Also rebuilds the calendar, which does nothing when there are no events.
        loadCalendar();
    }

    /**
     * Cancelling the previous task means only the newest build updates the grid. cancel(true)
     * interrupts the worker thread, which getData checks once before filling the map.
     */
    private void loadCalendar() {
        if (mEvents != null && mEvents.size() > 0) {
            if (mTask != null) {
                mTask.cancel(true);
                mTask = null;
            }
            mTask = new TaskGetData();
            mTask.execute(mEvents);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // The social header takes list position 0 when present, so position 0 gives -1 and is
        // ignored, and position 3 opens event index 2.
        int realPos = arg2 - mListEvent.getHeaderViewsCount();
        if (realPos >= 0) {
            EVENTS = mEvents;
            Intent intent = new Intent(getActivity(), EventDetailActivity.class);
            intent.putExtra("title", mSTitle);
            intent.putExtra("position", realPos);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    public void setTitle(String title) {
        this.mSTitle = title;
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl,
                                 WebServiceFlag webServiceFlag) {
        // Progress stays visible while a request runs; the done and error callbacks hide it.
        mLayoutProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl,
                                  WebServiceFlag webServiceFlag, String errorMessage) {
        mLayoutProgressBar.setVisibility(View.GONE);
        setError(errorMessage);
    }

    /**
     * Hides the list and shows the error on the no-data text, which then becomes clickable;
     * onClick reruns loadData as a retry.
     */
    private void setError(String error) {
        mListEvent.setVisibility(View.GONE);
        mTvNodata.setVisibility(View.VISIBLE);
        mTvNodata.setError(error);
        mTvNodata.setOnClickListener(this);
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl,
                                 WebServiceFlag webServiceFlag, String responseMessage) {
        // The flag tells which request replied; each branch stores the parsed result in its table
        // before displaying it.
        mLayoutProgressBar.setVisibility(View.GONE);

        if (webServiceFlag == WebServiceFlag.GET_EVENT_CATEGORY) {
            ArrayList<EventCategory> lstEventCategories = mWSGetEventCategories
                    .parseEventCategories(responseMessage);
            // i records each category's order in the response as it is stored.
            int i = 0;
            // The table is cleared first so the stored categories match the response exactly.
            mTAEventCategories.clearEventCategories();
            for (EventCategory item : lstEventCategories) {
                mTAEventCategories.addEventCategory(item, i++);
            }
            mLstCategory = lstEventCategories;

            if (mLstCategory != null && mLstCategory.size() > 0) {
                catePosition = -1;
                circleEventDownload();
            } else {
                // No categories means nothing to walk, so the no-data text is shown.
                setAdapter(null);
            }

        } else if (webServiceFlag == WebServiceFlag.GET_EVENT_LANGUAGE) {
            // If category is not all
            if (mCategory.getId() != 0) {
                // A single category's reply replaces that category's stored events, keeping their
                // response order as the index.
                mEvents = mWSGetEvents.parseEvents(responseMessage);

                mTAEvents.clearEvents(mCategory.getId());
                for (int i = 0; i < mEvents.size(); i++) {
                    mTAEvents.addEvent(mEvents.get(i), mCategory.getId(), i);
                }

                setAdapter(mEvents);
            } else {
                // During the all-categories walk, the reply belongs to the category at
                // catePosition, the one requested last. It is stored only when that index is in
                // range, and the walk continues either way.
                if (catePosition >= 0 && catePosition < mLstCategory.size()) {
                    EventCategory curThemeCategory = mLstCategory.get(catePosition);

                    List<Event> events;
                    events = mWSGetEvents.parseEvents(responseMessage);

                    mTAEvents.clearEvents(curThemeCategory.getId());
                    for (int i = 0; i < events.size(); i++) {
                        // An event that fails to insert is skipped, so the rest of the reply is
                        // still stored.
                        try {
                            mTAEvents.addEvent(events.get(i), curThemeCategory.getId(), i);
                        } catch (Exception e) {

                        }
                    }
                }
                // Continues the walk with the next category.
                circleEventDownload();
            }
        } else if (webServiceFlag == WebServiceFlag.GET_EVENT_HOME) {
            // The home reply replaces the whole home table, with the response order kept as the
            // index.
            mEvents = mWSGetEventsHome.parseEvents(responseMessage, true);

            mTAEventsHome.clearEvents();
            for (int i = 0; i < mEvents.size(); i++) {
                mTAEventsHome.addEvent(mEvents.get(i), i);
            }

            setAdapter(mEvents);
        }
    }

    /**
     * Steps to the next category. If it already has stored events it recurses at once. Otherwise
     * it sends a request and returns, and onConnectionDone calls back here. Example with three
     * categories where only the second is stored: request 0, reply, skip 1, request 2, reply;
     * catePosition is then 2, equal to size minus one, so all stored events are shown.
     */
    private void circleEventDownload() {
        if (catePosition < mLstCategory.size() - 1) {
            EventCategory nextCate = mLstCategory.get(++catePosition);

            // Download only when no events are stored for this category
            if (mTAEvents.getEvents(nextCate.getId()).isEmpty()) {
                if (mWSGetEvents == null) {
                    mWSGetEvents = new GetEventsLanguageWSControl(getActivity(), this);
                }
                mWSGetEvents.getEvents(articleID, nextCate.getId(), "US", mSessionManager.getLanguage("en"));
            } else {
                circleEventDownload();
            }
        } else {
            setAdapter(mTAEvents.getAllEvents());
        }
    }

    /**
     * Cancels each pending request and the calendar task and drops their references. Clearing
     * mHeaderView makes addSocialMenu inflate and attach a fresh header to the next view's list.
     */
    @Override
    public void onDestroyView() {
        ((BaseActivity) getActivity()).hideNavBtnRight();
        if (mWSGetEvents != null) {
            mWSGetEvents.cancel();
            mWSGetEvents = null;
        }
        if (mWSGetEventsHome != null) {
            mWSGetEventsHome.cancel();
            mWSGetEventsHome = null;
        }
        if (mWSGetEventCategories != null) {
            mWSGetEventCategories.cancel();
            mWSGetEventCategories = null;
        }
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
        EVENTS = null;
        mHeaderView = null;
        super.onDestroyView();
    }

    /**
     * Walks each event one day at a time from start to end and records every day that falls in
     * mCalendar's month and year. Days go into the map captured below, and their numbers go into
     * the returned map, whose values are always true. onPostExecute only checks the result for
     * null.
     */
    private LinkedHashMap<Integer, Boolean> getData(List<Event> events) {
        LinkedHashMap<Integer, Boolean> days = new LinkedHashMap<Integer, Boolean>();
        // The map is read once, so a build only ever fills the map its own task created.
        final LinkedHashMap<Integer, List<Event>> maps = mMaps;
        if (Thread.currentThread().isInterrupted()) {
            return days;
        }

        for (Event event : events) {

            Calendar startDate = Calendar.getInstance();
            startDate.clear();
            startDate.setTimeInMillis(event.getStartDate());

            Calendar endDate = Calendar.getInstance();
            endDate.clear();
            endDate.setTimeInMillis(event.getEndDate());
            // An event whose start equals its end marks a single day, and only when that day is in
            // the shown month.
            if (event.getStartDate() == event.getEndDate()
                    && startDate.get(Calendar.MONTH) == mCalendar.get(Calendar.MONTH)
                    && startDate.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)) {
                addToMap(maps, startDate.get(Calendar.DAY_OF_MONTH), event);
                days.put(startDate.get(Calendar.DAY_OF_MONTH), true);
            } else {
                // The start keeps its time of day as it steps, so the loop stops once a step
                // passes the end instant.
                while (startDate.getTimeInMillis() <= endDate.getTimeInMillis()) {
                    if (startDate.get(Calendar.MONTH) == mCalendar.get(Calendar.MONTH)
                            && startDate.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)) {
                        addToMap(maps, startDate.get(Calendar.DAY_OF_MONTH), event);
                        days.put(startDate.get(Calendar.DAY_OF_MONTH), true);
                    }
                    startDate.add(Calendar.DAY_OF_MONTH, 1);
                }

                // Catches a last day missed because the end's time of day is earlier than the
                // start's. For a start at 10:00 on the 1st and an end at 09:00 on the 3rd, the
                // loop marks the 1st and 2nd, the 3rd at 10:00 exits the loop, and this check adds
                // day 3.
                if (startDate.get(Calendar.DAY_OF_MONTH) == endDate.get(Calendar.DAY_OF_MONTH)
                        && startDate.getTimeInMillis() > endDate.getTimeInMillis()
                        && startDate.get(Calendar.MONTH) == mCalendar.get(Calendar.MONTH)
                        && startDate.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)) {
                    addToMap(maps, startDate.get(Calendar.DAY_OF_MONTH), event);
                    days.put(startDate.get(Calendar.DAY_OF_MONTH), true);
                }
            }
        }

        return days;
    }

    /**
     * Adds to the current mMaps, which is null until the first calendar build starts.
     */
    public void put(int date, Event event) {
        addToMap(mMaps, date, event);
    }

    /**
     * Creates a day's list on first use; an event appears in the list of each day it covers.
     */
    private static void addToMap(LinkedHashMap<Integer, List<Event>> maps, int date, Event event) {
        if (!maps.containsKey(date)) {
            maps.put(date, new ArrayList<Event>());
        }
        maps.get(date).add(event);
    }

    /**
     * Compares the view's identity with the header icons and the no-data text, and matches the
     * month buttons by id. Each icon's tag holds the translated title set in addSocialMenu, and a
     * missing tag gives an empty title.
     */
    @Override
    public void onClick(View v) {
        if (v == mTvNodata) {
            loadData();
        } else if (v == mImvFacebook) {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSFacebookURL);
        } else if (v == mImvDailyMotion) {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSDailyMotionURL + "/#/");
        } else if (v == mImvGooglePlus) {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSGooglePlusURL);
        } else if (v == mImvLinked) {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSLinkedURL);
        } else if (v == mImvTwitter) {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSTwitterURL);
        } else if (v == mImvYoutube) {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSYoutubeURL);
        } else if (v == mImvInstagram) {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSInstagramURL);
        } else if (v == mImvVine) {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSVineURL);
        } else if (v == mImvSettingLanguage) {
            Intent i = new Intent(getActivity(), LanguageActivity.class);
            startActivityForResult(i, 1);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        //Event calendar
        else if (v.getId() == R.id.btn_next) {
            // Calendar.add rolls the year over, so adding one month to December gives January of
            // the next year; the label and grid then follow the new month.
            mCalendar.add(Calendar.MONTH, 1);
            setTime();
            loadCalendar();
        } else if (v.getId() == R.id.btn_previous) {
            mCalendar.add(Calendar.MONTH, -1);
            setTime();
            loadCalendar();
        }
    }

    /**
     * Inflates the header once, attaches it to the list and reads each link config; later calls
     * only make it visible again. An icon whose config is absent is hidden and gets no listener.
     * The language icon is always hidden here.
     */
    @SuppressLint("InflateParams")
    private void addSocialMenu() {
        if (mHeaderView == null) {
            mHeaderView = getActivity().getLayoutInflater().inflate(
                    R.layout.layout_social_menu, null);
            mImvDailyMotion = (ImageView) mHeaderView.findViewById(R.id.imv_dailymotion);
            mImvFacebook = (ImageView) mHeaderView.findViewById(R.id.imv_facebook);
            mImvGooglePlus = (ImageView) mHeaderView.findViewById(R.id.imv_googleplus);
            mImvLinked = (ImageView) mHeaderView.findViewById(R.id.imv_linked);
            mImvTwitter = (ImageView) mHeaderView.findViewById(R.id.imv_twitter);
            mImvYoutube = (ImageView) mHeaderView.findViewById(R.id.imv_youtube);
            mImvInstagram = (ImageView) mHeaderView.findViewById(R.id.imv_instagram);
            mImvVine = (ImageView) mHeaderView.findViewById(R.id.imv_vine);
            mImvSettingLanguage = (ImageView) mHeaderView.findViewById(R.id.imv_setting_language);

            // loadData calls this before setAdapter, which older ListView versions require when
            // adding a header.
            mListEvent.addHeaderView(mHeaderView);
            mSFacebookURL = mTAConfigs.getConfig("PlaceAppFB", null);
            mSDailyMotionURL = mTAConfigs.getConfig("PlaceAppDM", null);
            mSGooglePlusURL = mTAConfigs.getConfig("PlaceAppGP", null);
            mSLinkedURL = mTAConfigs.getConfig("PlaceAppLK", null);
            mSTwitterURL = mTAConfigs.getConfig("PlaceAppTW", null);
            mSYoutubeURL = mTAConfigs.getConfig("PlaceAppYT", null);
            mSInstagramURL = mTAConfigs.getConfig("PlaceAppIG", null);
            mSVineURL = mTAConfigs.getConfig("PlaceAppVI", null);
            //Facebook
            if (mSFacebookURL == null) {
                mImvFacebook.setVisibility(View.GONE);
            } else {
                mImvFacebook.setVisibility(View.VISIBLE);
                mImvFacebook.setTag(mTATranslations.getTranslation("menu_fb", "Facebook").getValue());
                mImvFacebook.setOnClickListener(this);
            }

            // dailymotion
            if (mSDailyMotionURL == null) {
                mImvDailyMotion.setVisibility(View.GONE);
            } else {
                mImvDailyMotion.setVisibility(View.VISIBLE);
                mImvDailyMotion.setTag(mTATranslations.getTranslation("menu_dm", "DailyMotion").getValue());
                mImvDailyMotion.setOnClickListener(this);
            }

            // Youtube
            if (mSYoutubeURL == null) {
                mImvYoutube.setVisibility(View.GONE);
            } else {
                mImvYoutube.setVisibility(View.VISIBLE);
                mImvYoutube.setTag(mTATranslations.getTranslation("menu_yt", "Youtube").getValue());
                mImvYoutube.setOnClickListener(this);
            }

            // Twitter
            if (mSTwitterURL == null) {
                mImvTwitter.setVisibility(View.GONE);
            } else {
                mImvTwitter.setVisibility(View.VISIBLE);
                mImvTwitter.setTag(mTATranslations.getTranslation("menu_tw", "Twitter").getValue());
                mImvTwitter.setOnClickListener(this);
            }
            // Linked
            if (mSLinkedURL == null) {
                mImvLinked.setVisibility(View.GONE);
            } else {
                mImvLinked.setVisibility(View.VISIBLE);
                mImvLinked.setTag(mTATranslations.getTranslation("menu_lk", "Linkedin").getValue());
                mImvLinked.setOnClickListener(this);
            }
            // GooglePlus
            if (mSGooglePlusURL == null) {
                mImvGooglePlus.setVisibility(View.GONE);
            } else {
                mImvGooglePlus.setVisibility(View.VISIBLE);
                mImvGooglePlus.setTag(mTATranslations.getTranslation("menu_gp", "Google +").getValue());
                mImvGooglePlus.setOnClickListener(this);
            }

            // GooglePlus
            if (mSGooglePlusURL == null) {
                mImvGooglePlus.setVisibility(View.GONE);
            } else {
                mImvGooglePlus.setVisibility(View.VISIBLE);
                mImvGooglePlus.setTag(mTATranslations.getTranslation("menu_gp", "Google +").getValue());
                mImvGooglePlus.setOnClickListener(this);
            }

            // Instagram
            if (mSInstagramURL == null) {
                mImvInstagram.setVisibility(View.GONE);
            } else {
                mImvInstagram.setVisibility(View.VISIBLE);
                mImvInstagram.setTag(mTATranslations.getTranslation("menu_ig", "Instagram").getValue());
                mImvInstagram.setOnClickListener(this);
            }

            // Vine
            if (mSVineURL == null) {
                mImvVine.setVisibility(View.GONE);

            } else {
                mImvVine.setVisibility(View.VISIBLE);
                mImvVine.setTag(mTATranslations.getTranslation("menu_vine", "Vine").getValue());
                mImvVine.setOnClickListener(this);
            }

            mImvSettingLanguage.setVisibility(View.GONE);
        } else {
            mHeaderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only hides the header; it stays attached, so getHeaderViewsCount still counts it when
     * onItemClick offsets positions.
     */
    private void removeSocialMenu() {
        if (mHeaderView != null) {
            mHeaderView.setVisibility(View.GONE);
        }
    }

    /**
     * BrowserActivity receives the title under "_title" and the link under "_url".
     */
    private void openBrowser(String title, String link) {
        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        intent.putExtra("_title", title);
        intent.putExtra("_url", link);
        getActivity().startActivity(intent);
    }

    /**
     * Runs on the UI thread in onPreExecute, which resets mMaps and hides both panes.
     * doInBackground then fills the map through getData, and onPostExecute installs a new grid
     * adapter over it and reveals the chosen pane.
     */
    private class TaskGetData extends AsyncTask<List<Event>, Void, LinkedHashMap<Integer, Boolean>> {

        @Override
        protected LinkedHashMap<Integer, Boolean> doInBackground(List<Event>... params) {
            return getData(params[0]);
        }

        @Override
        protected void onPostExecute(LinkedHashMap<Integer, Boolean> result) {
            if (result != null) {
                // The adapter uses mCalendar's month and year when the task finishes, together
                // with the map the task filled.
                mDayAdapter = new EventDateAdapter(getActivity(), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.YEAR), mMaps);
                mGridView.post(new Runnable() {

                    @Override
                    public void run() {
                        mGridView.setAdapter(mDayAdapter);
                    }
                });
            }

            mLayoutProgressBar.setVisibility(View.GONE);
            // Restores whichever pane the nav toggle last selected.
            if (!isShowCalendar) {
                mListEvent.setVisibility(View.VISIBLE);
            } else {
                mLayoutCalendar.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // Shows progress and hides both panes while the map is rebuilt, so a half-filled grid
            // is never shown.
            mLayoutProgressBar.setVisibility(View.VISIBLE);
            mLayoutCalendar.setVisibility(View.INVISIBLE);
            mListEvent.setVisibility(View.INVISIBLE);
            mMaps = new LinkedHashMap<Integer, List<Event>>();
            super.onPreExecute();
        }

    }

}
