/*
 * Reacts to batched BLE scan results delivered through a PendingIntent. When a result's address is
 * in a saved comma-separated list, it stops the scan, starts non-connectable advertising that
 * carries the saved phone number, broadcasts ADVSTART and starts BluetoothLeService in the
 * foreground if it is not already running. State is held in static fields because each broadcast
 * may reach a new receiver instance. mPending drops later batches until the cycle ends: 15 s after
 * advertising starts, myAdverRunnable stops it and restarts the scan, and 1.5 s later myRunnable
 * clears mPending, about 16.5 s in all.
 */
package kr.co.draviria.iotpass.lte.user.main;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.support.annotation.RequiresApi;

import java.nio.charset.Charset;
import java.util.ArrayList;

import kr.co.draviria.iotpass.lte.user.backgroundservices.BluetoothLeService;
import kr.co.draviria.iotpass.lte.user.utils.Logger;
import kr.co.draviria.iotpass.lte.user.utils.Utils;

public class PendingIntentScanReceiver extends BroadcastReceiver {

    static Handler handler;
    static Handler mAdver_handler;
    /**
     * True from the start of an advertising cycle until myRunnable clears it; while it is true,
     * onReceive discards whole scan batches.
     */
    static boolean mPending = false;
    /**
     * Context and intent from the latest onReceive; the delayed runnables and helper methods read
     * these later, so they act on the most recent broadcast.
     */
    static Context mContext;
    static Intent mIntent;
    /**
     * stopAdvertising must pass the same callback object that startAdvertising registered; it
     * nulls the field afterwards, so the next start creates a new one.
     */
    static AdvertiseCallback mAdvertiseCallback;
    static BluetoothAdapter mBluetoothAdapter;
    static BluetoothManager mBluetoothManager;
    static BluetoothLeAdvertiser mBluetoothLeAdvertiser;
    static String mPendingIntentPhoneNumber = null;
    static String mType = "ADVERTISER";
    static String mDeviceId = null;

    /**
     * Logs adapter state transitions only and takes no action; it receives nothing until some
     * caller registers it.
     */
    public static BroadcastReceiver mPendingIntentBluetoothStateReceiver = new BroadcastReceiver() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                Logger.d("PendingIntentScanReceiver# BluetoothAdapter.ACTION_STATE_CHANGED.");

                // getIntExtra falls back to -1 when EXTRA_STATE is absent, which matches none of
                // the STATE_ constants.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                    Logger.d("PendingIntentScanReceiver# BluetoothAdapter.STATE_OFF");

                } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_TURNING_OFF) {
                    Logger.d("PendingIntentScanReceiver# BluetoothAdapter.STATE_TURNING_OFF");

                }
            } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_TURNING_ON) {
                Logger.d("PendingIntentScanReceiver# BluetoothAdapter.STATE_TURNING_ON");

            } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                Logger.d("PendingIntentScanReceiver# BluetoothAdapter.STATE_ON");

            } else {
                Logger.d("PendingIntentScanReceiver# EXTRA_STATE " + intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1));
            }
        }
    };


    /**
     * Reopens onReceive to scan results; it is queued 1500 ms after myAdverRunnable stops
     * advertising.
     */
    Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            mPending = false;
        }
    };

    /**
     * Ends an advertising cycle 15 s after it began: it stops advertising, queues myRunnable for
     * 1500 ms later (removing an earlier queued copy when a handler exists) and restarts scanning
     * with the stored context.
     */
    Runnable myAdverRunnable = new Runnable() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void run() {
            Logger.d("myAdverRunnable시작 3333");
            stopAdvertising();

            if(handler == null) {
                Handler handler = new Handler();
                handler.postDelayed(myRunnable, 1500);
            } else {
                handler.removeCallbacks(myRunnable);
                handler.postDelayed(myRunnable, 1500);
            }
            Utils.startScan(mContext);
        }
    };

    Runnable myRunnableStopScan = new Runnable() {
        @Override
        public void run() {
        }
    };


    /**
     * These four bytes are converted big-endian and become the service UUID that
     * buildAdvertiseData advertises.
     */
    public int HEAD_UUID = 0x20736F73;

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("######## SCAN RECEIVE!!!");
        mContext = context;
        mIntent = intent;

        int callbackType = -1;
        // A scan delivered through a PendingIntent includes EXTRA_CALLBACK_TYPE; -1 means the
        // intent has no scan results, so nothing else runs.
        callbackType = mIntent.getIntExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, -1);

        if (callbackType != -1) {
            Logger.d("Passive background scan callback type: " + callbackType);
            ArrayList<ScanResult> mResults = mIntent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
            Logger.d("mPending = " + mPending);
            // Ignore results while an advertising cycle is still in progress
            if (mPending) {
                Logger.d("PASS");
                return;
            }

            // Each result in the batch is matched against the saved address list, and a match
            // starts the advertise sequence below.
            for(int i = 0; i <  mResults.size(); i++) {
                Logger.d("SCAN RECEIVE!!! " + mResults.size() +  " " + mResults.get(i).getDevice().getAddress());

                // The address list is read again from preferences for every result, so a changed
                // list applies to the next result.
                SharedPreferences pref2 = mContext.getSharedPreferences("pref_blemac_save", Context.MODE_PRIVATE);
                if (pref2 != null) {
                    mDeviceId = pref2.getString("pref_blemac_save", "");
                }

                // For example, "11:22:33:44:55:66,AA:BB:CC:DD:EE:FF" splits into two entries;
                // equals is exact and case-sensitive with no trimming.
                String [] ReportSendArray = mDeviceId.split(",");
                ArrayList<String> mStfData = new ArrayList<String>();
                boolean mMane = false;
                for (int i2 = 0; i2 < ReportSendArray.length; i2++) {
                    if (mResults.get(i).getDevice().getAddress().equals(ReportSendArray[i2])) {
                        mMane = true;
                        break;
                    }
                }

                if (!mMane) {
                    continue;
                }

                // The manager, adapter and advertiser are cached in static fields across
                // broadcasts; if any of them is still null, the whole batch is abandoned, not just
                // this result.
                if(mBluetoothManager == null) {
                    mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
                }

                if (mBluetoothManager == null) {
                    Logger.d("false111");
                    return;
                }

                if (mBluetoothAdapter == null) {
                    mBluetoothAdapter = mBluetoothManager.getAdapter();
                }
                if (mBluetoothAdapter == null) {
                    Logger.d("false222");
                    return;
                }

                // Without multiple-advertisement support, a matching result is skipped and the
                // scan keeps running.
                if (mBluetoothAdapter.isMultipleAdvertisementSupported()) {
                    if (mBluetoothLeAdvertiser == null)
                        mBluetoothLeAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();

                    if (mBluetoothLeAdvertiser == null) {
                        Logger.d("false333");
                        return;
                    }

                    // Scanning stops before advertising starts, and mPending is set only after the
                    // ADVSTART broadcast goes out.
                    Utils.stopScan(mContext, mIntent);
                    startAdvertising();
                    broadcastNotifyUpdate2(mResults.get(i).getDevice().getAddress(), 0);
                    mPending = true;

                    // Schedules the end of the cycle 1000*15 = 15000 ms later; when a handler
                    // exists, any earlier queued run is removed first, so only the newest 15 s
                    // window counts.
                    if(mAdver_handler == null) {
                        Logger.d("myAdverRunnable시작 1111");
                        Handler mAdver_handler = new Handler();
                        mAdver_handler.postDelayed(myAdverRunnable, 1000*15);
                    } else {
                        Logger.d("myAdverRunnable시작 2222");
                        mAdver_handler.removeCallbacks(myAdverRunnable);
                        mAdver_handler.postDelayed(myAdverRunnable, 1000*15);
                    }

                    // startForegroundService needs API 26, which matches the @TargetApi(O) on
                    // onReceive.
                    Logger.d("isServiceRunningCheck() = " + isServiceRunningCheck());
                    if (!isServiceRunningCheck()) {
                        Intent backStartIntent = new Intent(mContext, BluetoothLeService.class);
                        mContext.startForegroundService(backStartIntent);
                    }
                }
            }
        }
        Logger.d("return# 333");
    }

    /**
     * Returns true when BluetoothLeService, matched by its full class name, appears among running
     * services; otherwise false.
     */
    public boolean isServiceRunningCheck() {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("kr.co.draviria.iotpass.lte.user.backgroundservices.BluetoothLeService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private class MyAdvertiseCallback extends AdvertiseCallback {
        @Override
        public void onStartFailure(int errorCode) {

            super.onStartFailure(errorCode);

            switch (errorCode) {
                case ADVERTISE_FAILED_DATA_TOO_LARGE:
                    Logger.e("PendingIntentScanReceiver# Advertise failed: data too large");
                    break;
                case ADVERTISE_FAILED_TOO_MANY_ADVERTISERS:
                    Logger.e("PendingIntentScanReceiver# Advertise failed: too many advertisers");
                    break;
                case ADVERTISE_FAILED_ALREADY_STARTED:
                    Logger.e("PendingIntentScanReceiver# Advertise failed: already started");
                    break;
                case ADVERTISE_FAILED_INTERNAL_ERROR:
                    Logger.e("PendingIntentScanReceiver# Advertise failed: internal error");
                    break;
                case ADVERTISE_FAILED_FEATURE_UNSUPPORTED:
                    Logger.e("PendingIntentScanReceiver# Advertise failed: feature unsupported");
                    break;
                default:
                    Logger.e("PendingIntentScanReceiver# Advertise failed: default");
            }

            Logger.d("false444");
        }

        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);

            Logger.d("PendingIntentScanReceiver# Advertising onStartSuccess");
        }
    }

    /**
     * Sends an app-wide broadcast with the matched address; command 0 adds ADVSTART and any other
     * value ADVSTOP, and this class passes only 0.
     */
    private void broadcastNotifyUpdate2(String address, int command) {
        Logger.d("BluethhthLeJobService# broadcastNotifyUpdate characteristic");
        final Intent intent = new Intent("kr.co.draviria.iotpass.standard.user.bluetooth.le.ACTION_DATA_AVAILABLE");
        Bundle mBundle = new Bundle();
        mBundle.putString("kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_DEVICE_ADDRESS", address);
        if (command == 0) {
            mBundle.putString("kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_COMMAND", "ADVSTART");
        } else {
            mBundle.putString("kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_COMMAND", "ADVSTOP");
        }
        intent.putExtras(mBundle);
        mContext.sendBroadcast(intent);
    }

    /**
     * Creates the shared callback when none exists, then advertises only if both the advertiser
     * and the manager are present; success or failure arrives in MyAdvertiseCallback.
     */
    @TargetApi(Build.VERSION_CODES.O)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void startAdvertising() {
        Logger.d("######## ADVERTISING START!!!");
        if (mAdvertiseCallback == null) {
            mAdvertiseCallback = new MyAdvertiseCallback();
            Logger.d("PendingIntentScanReceiver# startAdvertising() mAdvertiseCallback NULL");
        }

        if (mBluetoothLeAdvertiser != null && mBluetoothManager != null) {
            AdvertiseSettings settings = buildAdvertiseSettings();
            AdvertiseData data = buildAdvertiseData();
            Logger.d("PendingIntentScanReceiver# Service: data Advertising = " + data);
            mBluetoothLeAdvertiser.startAdvertising(settings, data, mAdvertiseCallback);
        }
    }

    /**
     * A timeout of 0 means advertising never expires by itself, so it runs until stopAdvertising
     * in myAdverRunnable.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private AdvertiseSettings buildAdvertiseSettings() {
        AdvertiseSettings.Builder settingsBuilder = new AdvertiseSettings.Builder();
        settingsBuilder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_POWER);
        settingsBuilder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        settingsBuilder.setConnectable(false);
        settingsBuilder.setTimeout(0);
        return settingsBuilder.build();
    }

    // Advertises the saved phone number as manufacturer data
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private AdvertiseData buildAdvertiseData() {
        // HEAD_UUID becomes the advertised service UUID through Utils.parseUuidFrom, and the phone
        // number's UTF-8 bytes become manufacturer data under manufacturerId.
        byte[] bytCmd = BluetoothLeService.intToByteArray_Big(HEAD_UUID);
        int manufacturerId = 0x00E0;

        // The number is read again on each build, so a changed preference is used at the next
        // advertising start.
        SharedPreferences pref2 = mContext.getSharedPreferences("pref_phonenumsave", Context.MODE_PRIVATE);
        if (pref2 != null) {
            mPendingIntentPhoneNumber = pref2.getString("pref_phonenumsave", "");
        }

        Logger.d("######## mPendingIntentPhoneNumber = " + mPendingIntentPhoneNumber);
        byte[] deviceIds = mPendingIntentPhoneNumber.getBytes(Charset.forName("UTF-8"));

        AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder();
        ParcelUuid mSERUUID = ParcelUuid.fromString("736f7320-0000-1000-8000-00805f9b34fb");
        dataBuilder.addServiceUuid(Utils.parseUuidFrom(bytCmd));
        // Leaving the device name out keeps the payload smaller; a number too long for the packet
        // fails with ADVERTISE_FAILED_DATA_TOO_LARGE.
        dataBuilder.setIncludeDeviceName(false);
        dataBuilder.addManufacturerData(manufacturerId, deviceIds);
        return dataBuilder.build();

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void stopAdvertising() {
        Logger.d("######## ADVERTISING STOP!!!");
        // Does nothing unless a callback was registered, so calling it twice or before any start
        // is harmless.
        if (mBluetoothLeAdvertiser != null && mAdvertiseCallback != null) {
            mBluetoothLeAdvertiser.stopAdvertising(mAdvertiseCallback);
            mAdvertiseCallback = null;
        }
    }

    public void onTaskRemoved(Intent rootIntent) {
        Logger.d("#### onTaskRemoved22 - " + rootIntent);
    }
}
