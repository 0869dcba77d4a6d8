/*
 * Scans for nearby Bluetooth Low Energy beacons and lists them, opening a detail screen for the
 * beacon the user taps. On start it checks for BLE support and asks the user to turn Bluetooth on
 * if it is off. Once Bluetooth is available it binds the AltBeacon BeaconManager, with this
 * fragment as its own consumer. When the service connects it ranges every beacon and pushes each
 * non-empty result into the list adapter. The binding is released in onDestroy, and the list text
 * colour comes from the configs table.
 */
package com.pribedor.placeapp.fragments;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.BeaconActivity;
import com.pribedor.placeapp.controls.adapters.BeaconDeviceListAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;

import java.util.Collection;
import java.util.Collections;

import net.sollatra.mobileintra.R;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class BeaconScanFragment extends BaseFragment implements BeaconConsumer {
    private static final String TAG = BeaconScanFragment.class
            .getSimpleName();

    private BeaconManager mBeaconManager;
    /**
     * A Region with all identifiers null acts as a wildcard in AltBeacon, so ranging covers every
     * beacon whatever its ids.
     */
    private static final Region ALL_BEACONS_REGION = new Region("rid",
            null, null, null);

    /**
     * Request code that onActivityResult matches to recognise the answer from the system's
     * enable-Bluetooth dialog.
     */
    private static final int REQUEST_ENABLE_BT = 1234;

    private TextView mTvMessage, mTvScanning;
    private View mLayoutScanning;
    private ListView mListView;
    private BeaconDeviceListAdapter mAdapter;

    private ConfigsTableAdapter mTAConfigs;
    private TranslationsTableAdapter mTATranslation;
    private int mTextColor;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_beacon_scanner, container, false);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBeaconManager = BeaconManager.getInstanceForApplication(getActivity());
    }

    @Override
    protected void initComponents() {
        mTATranslation = new TranslationsTableAdapter(getActivity());
        mTAConfigs = new ConfigsTableAdapter(getActivity());

        mTvMessage = (TextView) getView().findViewById(R.id.tv_message);
        mTvScanning = (TextView) getView().findViewById(R.id.tv_scanning);
        mListView = (ListView) getView().findViewById(R.id.list);
        mLayoutScanning = getView().findViewById(R.id.layout_scanning);

        mListView.setAdapter(mAdapter = new BeaconDeviceListAdapter(getActivity()));

        // The config holds a hex colour without the leading '#', so "0055AA" becomes "#0055AA"; a
        // malformed value makes Color.parseColor throw IllegalArgumentException.
        String value = mTAConfigs.getConfig("color_text");
        if (value != null) {
            mTextColor = Color.parseColor("#"+value);
        } else {
            mTextColor = getActivity().getResources().getColor(R.color.color_blue);
        }

        mTvMessage.setTextColor(mTextColor);
        mTvScanning.setTextColor(mTextColor);
    }

    @Override
    protected void addListener() {
        mListView.setOnItemClickListener(
                createOnItemClickListener()
        );
    }

    @Override
    public void onStart() {
        super.onStart();
        // BLE is only treated as present from API 18 up and when the package manager reports the
        // feature; both checks must pass, along with a non-null default adapter.
        boolean hasBLE = Build.VERSION.SDK_INT >= 18
                && getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if(hasBLE && mBluetoothAdapter != null){
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Hide the scanning indicator while the system dialog is shown; connectToService
                // makes it visible again if the user accepts.
                mLayoutScanning.setVisibility(View.GONE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
            else connectToService();
        }
        else{
            Toast.makeText(getActivity(), "Device does not have Bluetooth Low Energy", Toast.LENGTH_LONG).show();
            mLayoutScanning.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_ENABLE_BT is handled here; any other request code goes straight to the
        // super call below.
        switch(requestCode) {
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    connectToService();
                }
                else {
                    Toast.makeText(getActivity(), "Bluetooth not enabled", Toast.LENGTH_LONG).show();
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void connectToService() {
        mLayoutScanning.setVisibility(View.VISIBLE);
        // Clear rows from any earlier session before binding, so the list shows only beacons
        // ranged from now on.
        mAdapter.replaceWith(Collections.<Beacon>emptyList());
        mBeaconManager.bind(this);
    }

    @Override
    public void onDestroy() {
        // Releases the BeaconManager binding made in connectToService.
        mBeaconManager.unbind(this);
        super.onDestroy();
    }

    private AdapterView.OnItemClickListener createOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BeaconActivity.class);
                // The beacon on the tapped row is passed under the key "beacon" for BeaconActivity
                // to read.
                intent.putExtra("beacon", mAdapter.getItem(position));
                startActivity(intent);
            }
        };
    }

    @Override
    public boolean bindService(Intent arg0, ServiceConnection arg1, int arg2) {
        return true;
    }

    /**
     * BeaconConsumer needs an application context; this delegates to the host activity, so the
     * fragment must still be attached when it is called.
     */
    @Override
    public Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }

    @Override
    public void onBeaconServiceConnect() {

        // The notifier fires once per ranging cycle. Empty results are ignored, so the list keeps
        // showing the last non-empty set rather than being cleared.
        mBeaconManager.setRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                if (beacons.size() > 0) {
                    Log.i(TAG, "The first beacon I see is about " + beacons.iterator().next().getDistance() + " meters away.");
                    mAdapter.replaceWith(beacons);
                }
            }

        });

        // If ranging cannot start, the scanning indicator is hidden and the user gets a toast
        // instead of an endless spinner.
        try {
            mBeaconManager.startRangingBeaconsInRegion(ALL_BEACONS_REGION);
        } catch (RemoteException e) {
            Log.e(TAG, "Cannot start ranging beacons", e);
            mLayoutScanning.setVisibility(View.GONE);
            Toast.makeText(getActivity(), "Cannot start beacon scanning", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void unbindService(ServiceConnection arg0) {
    }

}
