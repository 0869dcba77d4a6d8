/*
 * Shows the user's membership cards in a ViewPager. The cards stored in the local card table are
 * shown first, and then a fresh copy is requested from the membership web service. A successful
 * reply replaces that user's stored rows and the shown pages. The loading dialog and the error
 * text appear only while no card is on screen, so cached cards stay visible during a refresh or
 * after a failure.
 */
package com.pribedor.placeapp.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.adapters.MCardDetailAdapter;
import com.pribedor.placeapp.controls.adapters.db.MCardTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.MembershipWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.MCard;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import net.sollatra.mobileintra.R;

public class MembershipViewCardsActivity extends BaseActivity implements View.OnClickListener, WebServiceCommunicatorListener {
    private ViewPager mViewPager;
    private TextView mTvNodata;
    private LoadingDialog mDialog;
    private MembershipWSControl mWSMember;
    private MCardDetailAdapter mAdapter;
    private MCardTableAdapter mTAMCards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getData();
    }

    @Override
    protected int initLayout() {
        return (R.layout.activity_viewpager);
    }

    @Override
    protected void initComponents() {
        mTAMCards = new MCardTableAdapter(this);
        setNavTitle(mTATranslations.getTranslation("menu_membership", "Membership").getValue());
        mTvNodata = (TextView) findViewById(R.id.tv_nodata);
        mViewPager = (ViewPager) findViewById(R.id.vpg);

        mTvNodata.setText(mTATranslations.getTranslation("no_item", "No Items").getValue());
        mTvNodata.setTextColor(getTextColor());

        String mPBLogo = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(mPBLogo, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void addListener() {

    }


    private void getData() {
        // Cached cards are shown right away; the network request below is always sent, even when
        // the cache is filled.
        ArrayList<MCard> lst = mTAMCards.getItems(mSessionManager.getUserID());
        if (lst != null && lst.size() > 0) {
            setAdapter(lst);
        }
        if (mWSMember == null) {
            mWSMember = new MembershipWSControl(this, this);
        }
        // The fixed "US" value is passed on each request, here and in the retry in onClick.
        mWSMember.getMemberCard(mSessionManager.getUserID(),"US");
    }

    private void setError(String msg) {
        // Hides the pager and turns the no-data text into a tap target that retries the request.
        mViewPager.setVisibility(View.GONE);
        mTvNodata.setVisibility(View.VISIBLE);
        mTvNodata.setError(msg);
        mTvNodata.setOnClickListener(this);
    }

    private void setAdapter(ArrayList<MCard> lstItem) {
        // An empty or null list shows the no-data text and clears mAdapter, which makes the later
        // connection callbacks treat the screen as empty.
        if (lstItem != null && lstItem.size() > 0) {
            mAdapter = new MCardDetailAdapter(this, lstItem);
            mTvNodata.setVisibility(View.GONE);
            mViewPager.setVisibility(View.VISIBLE);
            mViewPager.setAdapter(mAdapter);
        } else {
            mTvNodata.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.GONE);
            mAdapter = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        if (mWSMember != null) {
            // Cancelling the pending request keeps its callbacks from reaching this activity after
            // it is destroyed.
            mWSMember.cancel();
            mWSMember = null;
        }
        super.onDestroy();
    }

    public void onBack(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == mTvNodata) {
            // The listener is removed before the retry, so extra taps cannot send more requests
            // until setError attaches it again.
            mTvNodata.setOnClickListener(null);
            mWSMember.getMemberCard(mSessionManager.getUserID(),"US");
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsc, WebServiceCommunicator.WebServiceFlag flag) {
        // Any earlier dialog is closed first, so only one dialog is open at a time.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        // The blocking dialog is shown only when no cards are displayed; with cached cards, the
        // refresh runs without it.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            mDialog = new LoadingDialog(this);
            mDialog.setCancelable(false);
            mDialog.show();
            mTvNodata.setVisibility(View.GONE);
        }

    }

    @Override
    public void onConnectionError(BaseWSControl wsc, WebServiceCommunicator.WebServiceFlag flag, String errorDetail) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        // A failure is shown only over an empty screen; cached cards stay as they are.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            setError(errorDetail);
        }
    }

    @Override
    public void onConnectionDone(BaseWSControl wsc, WebServiceCommunicator.WebServiceFlag flag, String result) {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        if (flag == WebServiceCommunicator.WebServiceFlag.GET_MEMBER_CARD) {
            ArrayList<MCard> lst = mWSMember.parseMCard(result);
            int i=0;
            long uid = mSessionManager.getUserID();
            // The user's rows are cleared and then re-added with their list index as position, so
            // three cards are stored at positions 0, 1 and 2 in reply order.
            mTAMCards.clear(uid);
            for (MCard item : lst){
                mTAMCards.add(item,uid,i++);
            }
            setAdapter(lst);
        }
    }

}
