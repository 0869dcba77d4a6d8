/*
 * Runs the flow for buying a membership card in three pages: scan, validate and finish. A scanner
 * result arrives in onActivityResult, and its code is sent to the scan request of
 * MembershipWSControl. The first parsed card opens the validate page. validateCard then sends a
 * buy request for the same code, and a non-empty reply opens the finish page. The fields qrCode
 * and card carry the scanned code and the shown card across these requests, so that failures and
 * the back key can return to an earlier page without scanning again.
 */
package com.pribedor.placeapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.MembershipWSControl;
import com.pribedor.placeapp.fragments.profiles.MembershipBuyCardFinishFragment;
import com.pribedor.placeapp.fragments.profiles.MembershipBuyCardScanFragment;
import com.pribedor.placeapp.fragments.profiles.MembershipBuyCardValidateFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.MCard;
import com.pribedor.placeapp.objects.MCardScan;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import net.sollatra.mobileintra.R;

public class MembershipBuyCardActivity extends BaseActivity implements WebServiceCommunicatorListener {
    /**
     * Both request codes are handled the same way, so either scanner mode ends in the same
     * member-card lookup.
     */
    public static final int ZBAR_SCANNER_REQUEST = 0;
    public static final int ZBAR_QR_SCANNER_REQUEST = 1;
    private MembershipWSControl mWSMemberShip;
    /**
     * Last scanned code, reused by validateCard and scanCard; it stays null until a scan returns
     * RESULT_OK.
     */
    private String qrCode;
    /**
     * Last card given to the validate page, kept so a failed buy can show it again.
     */
    private MCardScan card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showScanFragment();
    }

    @Override
    protected int initLayout() {
        return (R.layout.activity_store);
    }

    @Override
    protected void addListener() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case MembershipBuyCardActivity.ZBAR_SCANNER_REQUEST:
            case MembershipBuyCardActivity.ZBAR_QR_SCANNER_REQUEST:
                if (resultCode == RESULT_OK) {
                    // The control is created here if it is still null, so a scan result is not
                    // dropped for lack of a request object.
                    if (mWSMemberShip==null){
                        mWSMemberShip = new MembershipWSControl(this, this);
                    }
                    qrCode = data.getStringExtra("SCAN_RESULT");
                    // The reply comes back through onConnectionDone with SCAN_MEMBER_CARD, or
                    // through onConnectionError.
                    mWSMemberShip.scanMemberCard(qrCode,
                            mSessionManager.getUserID(),
                            "US");
                } else if (resultCode == RESULT_CANCELED && data != null) {
                    String error = data.getStringExtra("ERROR_INFO");
                    if (!TextUtils.isEmpty(error)) {
                        MessageManager.showToast(this, error);
                    }
                }
                break;
        }
    }

    public void showScanFragment() {
        // If the frame already holds the scan page, nothing is replaced, so repeated calls from
        // the error paths do not stack pages.
        Fragment mFragment = getSupportFragmentManager().findFragmentById(R.id.frame_main);
        if (mFragment instanceof MembershipBuyCardScanFragment) {
            MembershipBuyCardScanFragment fragment = (MembershipBuyCardScanFragment) mFragment;
        } else {
            MembershipBuyCardScanFragment fragment = new MembershipBuyCardScanFragment();
            if (fragment != null) {
                setNewPage(fragment);
            }
        }
    }
    public void showFinishFragment() {
        Fragment mFragment = getSupportFragmentManager().findFragmentById(R.id.frame_main);
        if (mFragment instanceof MembershipBuyCardFinishFragment) {
            MembershipBuyCardFinishFragment fragment = (MembershipBuyCardFinishFragment) mFragment;
        } else {
            MembershipBuyCardFinishFragment fragment = new MembershipBuyCardFinishFragment();
            if (fragment != null) {
                setNewPage(fragment);
            }
        }
    }
    public void showValidateFragment(MCardScan card) {
        if (card!=null) {
            // Stored before the page is shown so that onConnectionError and an empty buy reply can
            // redisplay this same card.
            this.card = card;
            Fragment mFragment = getSupportFragmentManager().findFragmentById(R.id.frame_main);
            if (mFragment instanceof MembershipBuyCardValidateFragment) {
                MembershipBuyCardValidateFragment fragment = (MembershipBuyCardValidateFragment) mFragment;
                // An existing validate page is reused and only given the new card.
                fragment.setCard(card);
            } else {
                MembershipBuyCardValidateFragment fragment = new MembershipBuyCardValidateFragment();
                fragment.setCard(card);
                if (fragment != null) {
                    setNewPage(fragment);
                }
            }
        }else{
            // A null card, such as one passed from the buy paths before any card was stored, sends
            // the user back to scanning.
            MessageManager.showToast(this, mTATranslations.getTranslation("unknown_code", "Unknown Code").getValue());
            showScanFragment();
        }
    }
    /**
     * Buys the card for the stored code; the result is handled under BUY_MEMBER_CARD in
     * onConnectionDone.
     */
    public void validateCard() {
        mWSMemberShip.buyMemberCard(qrCode, mSessionManager.getUserID(),"US");
    }
    /**
     * Repeats the lookup for the stored code, which leads back to the validate page through
     * onConnectionDone.
     */
    public void scanCard() {
        mWSMemberShip.scanMemberCard(qrCode,mSessionManager.getUserID(),"US");
    }
    @Override
    protected void initComponents() {
        mWSMemberShip = new MembershipWSControl(this, this);
        setNavTitle(mTATranslations.getTranslation("menu_membership","Membership").getValue());
        String mPBLogo = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(mPBLogo, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void onBack(View v) {
        onBackPressed();
    }
    @Override
    public void onBackPressed() {
        // Back from the finish page rescans the same code, back from the validate page returns to
        // scanning, and back from any other page closes the activity.
        Fragment mFragment = getSupportFragmentManager().findFragmentById(R.id.frame_main);
        if (mFragment instanceof MembershipBuyCardFinishFragment) {
            scanCard();
        }else if (mFragment instanceof MembershipBuyCardValidateFragment) {
            showScanFragment();
        }else{
            finish();
        }
    }
    @Override
    public void onConnectionOpen(BaseWSControl wsc, WebServiceCommunicator.WebServiceFlag flag) {
        openProgressBar(null);
    }

    @Override
    public void onConnectionError(BaseWSControl wsc, WebServiceCommunicator.WebServiceFlag flag, String errorDetail) {
        // After an error, the user returns to the page that started the request, then sees a toast
        // whose fallback text is the error detail.
        if (flag == WebServiceCommunicator.WebServiceFlag.SCAN_MEMBER_CARD) {
            showScanFragment();
        }
        else if (flag == WebServiceCommunicator.WebServiceFlag.BUY_MEMBER_CARD) {
            showValidateFragment(MembershipBuyCardActivity.this.card);
        }
        MessageManager.showToast(this, mTATranslations.getTranslation("error_network", errorDetail).getValue());
    }

    @Override
    public void onConnectionDone(BaseWSControl wsc, WebServiceCommunicator.WebServiceFlag flag, String result) {
        if (flag == WebServiceCommunicator.WebServiceFlag.SCAN_MEMBER_CARD) {
            ArrayList<MCardScan> lst = mWSMemberShip.parseScanMCards(result);
            // Only the first scanned card is used; a null or empty list is treated as an unknown
            // code.
            if (lst!=null && !lst.isEmpty()){
                showValidateFragment(lst.get(0));
            }else {
                MessageManager.showToast(this, mTATranslations.getTranslation("unknown_code", "Unknown code").getValue());
                showScanFragment();
            }
        } else
        if (flag == WebServiceCommunicator.WebServiceFlag.BUY_MEMBER_CARD) {
            ArrayList<MCard> lst = mWSMemberShip.parseMCard(result);
            // A non-empty card list counts as a completed purchase; otherwise the validate page is
            // shown again with the stored card.
            if (lst!=null && !lst.isEmpty()){
                showFinishFragment();
            }else {
                showValidateFragment(MembershipBuyCardActivity.this.card);
            }
        }
    }
}
