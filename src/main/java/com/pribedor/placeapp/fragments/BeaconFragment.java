/*
 * Shows details of a beacon handed in through setBeacon, and monitors for beacons with the
 * AltBeacon library. The fragment is its own BeaconConsumer: initComponents binds it to the
 * application-wide BeaconManager after finding the views. The library then calls
 * onBeaconServiceConnect, which installs a notifier that only logs region entry, exit and state
 * changes, and starts monitoring a region with no identifiers. onDestroyView unbinds the fragment,
 * so binding follows the view's lifetime.
 */
package com.pribedor.placeapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;

import net.sollatra.mobileintra.R;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;

public class BeaconFragment extends BaseFragment implements BeaconConsumer {

    protected static final String TAG = "RangingActivity";
    private BeaconManager beaconManager;
    private Beacon mBeacon;
    private TextView mTvStatus;
    private TextView mTvBeaconDetails;
    private EditText mEdtMinorEdit;
    private View afterConnectedView;
    private TranslationsTableAdapter mTATranslation;
    private ConfigsTableAdapter mTAConfigs;
    
    public void setBeacon(Beacon beacon) {
        mBeacon = beacon;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        // getInstanceForApplication gives the manager shared across the application, and this same
        // instance is later bound and unbound.
        beaconManager = BeaconManager.getInstanceForApplication(getActivity());
    }

    @Override   
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_beacon, container, false);
    }

    @Override
    protected void initComponents() {
    
    	mTATranslation = new TranslationsTableAdapter(getActivity());
    	mTAConfigs = new ConfigsTableAdapter(getActivity());
        mTvStatus = (TextView)getView().findViewById(R.id.status);
        mTvBeaconDetails = (TextView)getView().findViewById(R.id.beacon_details);
        afterConnectedView = getView().findViewById(R.id.after_connected);
        mEdtMinorEdit = (EditText)getView().findViewById(R.id.minor);
        // setBeacon must be called before the activity is created for the details to show;
        // otherwise the view keeps its layout text.
        if (mBeacon != null)
            mTvBeaconDetails.setText(mBeacon.toString());

        // Binding happens after the views are found, and the library later calls
        // onBeaconServiceConnect on this consumer.
        beaconManager.bind(this);
    }
    
    @Override
    protected void addListener(){}

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // This unbind pairs with the bind in initComponents, so the consumer is released together
        // with its views.
        beaconManager.unbind(this);
        super.onDestroyView();
    }

    // returns -1 when the field does not hold a valid number
    private int parseMinorFromEditView() {
        try {
            return Integer.parseInt(String.valueOf(mEdtMinorEdit.getText()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void showToast(String text){
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int flags) {
        return true;
    }

    /**
     * The BeaconManager asks its consumer for a context; this uses getActivity, so it needs the
     * fragment to be attached.
     */
    @Override
    public Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }

    @Override
    public void onBeaconServiceConnect() {
        // The notifier is installed before monitoring starts, so region callbacks have a receiver
        // from the start.
        beaconManager.setMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
                Log.i(TAG, "I just saw an beacon for the first time!");
            }

            @Override
            public void didExitRegion(Region region) {
                Log.i(TAG, "I no longer see an beacon");
            }

            @Override
            public void didDetermineStateForRegion(int state, Region region) {
                Log.i(TAG, "I have just switched from seeing/not seeing beacons: " + state);
            }
        });

        try {
            // A region with all three identifiers null matches any beacon; a RemoteException from
            // starting monitoring is only logged.
            beaconManager.startMonitoringBeaconsInRegion(new Region("rid", null, null, null));
        } catch (RemoteException e) {
            Log.e(TAG, "Could not start monitoring beacons in region", e);
        }
    }

    @Override
    public void unbindService(ServiceConnection serviceConnection) {
    }
}
