/*
 * Runs a foreground, bindable service that watches over BLE for registered door devices.
 * onStartCommand shows an ongoing notification. initialize() then fetches the adapter, scanner and
 * advertiser, and updateDoorAddress() loads door addresses from DoorDBHelper and starts a scan
 * filtered on mUartServiceUUID; the adapter-state receiver repeats this when Bluetooth comes back
 * on. A registered scan result leads either to a GATT connect and a write to the RX characteristic
 * or, on multi-advertisement adapters, to a 15-second advertisement of the stored phone number.
 * Main-thread, Timer-thread and callback code share fields, locking on mGattCallback,
 * mPrioritySync and mDeviceAddressSync.
 */
package kr.co.draviria.iotpass.lte.user.backgroundservices;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelUuid;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import kr.co.draviria.iotpass.lte.user.R;
import kr.co.draviria.iotpass.lte.user.database.DoorDBHelper;
import kr.co.draviria.iotpass.lte.user.main.MainActivity;
import kr.co.draviria.iotpass.lte.user.utils.CommandParser;
import kr.co.draviria.iotpass.lte.user.utils.Logger;
import kr.co.draviria.iotpass.lte.user.utils.Utils;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class BluetoothLeService extends Service {
    /**
     * Action strings for the broadcasts this service sends through the application context. A
     * listener must filter on these exact values to receive them.
     */
    public static final String ACTION_GATT_CONNECTED =
            "kr.co.draviria.iotpass.standard.user.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED =
            "kr.co.draviria.iotpass.standard.user.bluetooth.le.ACTION_GATT_DISCONNECTED";

    public static final String ACTION_GATT_DISCONNECTED_OTA =
            "kr.co.draviria.iotpass.standard.user.bluetooth.le.ACTION_GATT_DISCONNECTED_OTA";
    public static final String ACTION_GATT_DISCONNECTED_CAROUSEL =
            "kr.co.draviria.iotpass.standard.user.bluetooth.le.ACTION_GATT_DISCONNECTED_CAROUSEL";

    public static final String ACTION_GATT_SERVICES_DISCOVERED =
            "kr.co.draviria.iotpass.standard.user.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";

    public static final String ACTION_GATT_SERVICES_DISCOVERED_OTA =
            "kr.co.draviria.iotpass.standard.user.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_OTA";

    public static final String ACTION_DATA_AVAILABLE =
            "kr.co.draviria.iotpass.standard.user.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String ACTION_GATT_CONNECTING =
            "kr.co.draviria.iotpass.standard.user.bluetooth.le.ACTION_GATT_CONNECTING";
    public static final String ACTION_GATT_CHARACTERISTIC_ERROR =
            "kr.co.draviria.iotpass.standard.user.bluetooth.le.ACTION_GATT_CHARACTERISTIC_ERROR";
    public static final String ACTION_GATT_SERVICE_DISCOVERY_UNSUCCESSFUL =
            "kr.co.draviria.iotpass.standard.user.bluetooth.le.ACTION_GATT_SERVICE_DISCOVERY_UNSUCCESSFUL";

    public static final String ACTION_OTA_DATA_AVAILABLE =
            "kr.co.draviria.iotpass.standard.user.bluetooth.le.ACTION_OTA_DATA_AVAILABLE";
    public static final String ACTION_GATT_CONNECT_OTA =
            "kr.co.draviria.iotpass.standard.user.bluetooth.le.ACTION_GATT_CONNECT_OTA";

    public static final String ACTION_PAIR_REQUEST =
            "kr.co.draviria.iotpass.standard.user.bluetooth.device.action.PAIRING_REQUEST";

    public final static String ACTION_WRITE_FAILED =
            "kr.co.draviria.iotpass.standard.user.bluetooth.device.action.ACTION_WRITE_FAILED";
    public final static String ACTION_WRITE_SUCCESS =
            "kr.co.draviria.iotpass.standard.user.bluetooth.device.action.ACTION_WRITE_SUCCESS";
    public final static String ACTION_WRITE_COMPLETED =
            "kr.co.draviria.iotpass.standard.user.bluetooth.device.action.ACTION_WRITE_COMPLETED";
    private static final String ACTION_GATT_DISCONNECTING =
            "kr.co.draviria.iotpass.standard.user.bluetooth.le.ACTION_GATT_DISCONNECTING";
    /**
     * mConnectionState holds these values. STATE_PREPARING is set by onScanResult before the
     * connect is posted, so results arriving in the meantime see a non-disconnected state and do
     * not start a second connect.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_DISCONNECTING = 4;
    public static final int STATE_PREPARING = 5;
    /**
     * Set by ServiceStart to the Intent it passes to startService.
     */
    public static Intent service = null;
    static int time_sec = 0;
    static boolean bThread = false;
    /**
     * Replaced by initialize() and again by onScanFailed, which fetches a fresh adapter from
     * mBluetoothManager.
     */
    public BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Replaced on every connect(); the timeout task and close() set it to null, while the
     * disconnect callback only closes it.
     */
    public BluetoothGatt mBluetoothGatt = null;
    private Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;
    NotificationManager notifManager;
    private Context mContext;
    /**
     * Writes happen inside synchronized (mGattCallback), but onScanResult reads it without the
     * lock. Any value other than STATE_DISCONNECTED stops a scan result from starting a connect.
     */
    private int mConnectionState = STATE_DISCONNECTED;
    /**
     * The RSSI sent with the BLE command broadcast. It starts at -60 and is overwritten only when
     * a queued command's device is seen on a multi-advertisement adapter.
     */
    private int mRssiValue = -60;
    /**
     * Gate for scanning. scanLeDevice(true) starts the scanner only while this is true, and scan
     * results act on registered addresses only while it is true. start(), startScan and
     * startReScanTimer set it; stopScan, close and initialize clear it.
     */
    private boolean mBleStarted = false;
    private boolean mScanTimerStarted = false;
    private boolean mInitialized = false;
    private Timer mStartReScanTimer = null;
    /**
     * Door addresses loaded from the database by updateDoorAddress. Lookups go through
     * getDeviceAddressIndex under mDeviceAddressSync, and duplicates are kept.
     */
    private ArrayList<String> mBluetoothDeviceAddress = new ArrayList<>();
    private final Object mDeviceAddressSync = new Object();
    /**
     * Phone number of the first door record. It is sent in the text write after discovery and as
     * manufacturer data in the advertisement. It stays null until a record has been loaded.
     */
    private String mPhoneNumber = null;
    /**
     * Address picked by the latest matching scan result. The posted connect, the connect handler
     * and the advertising broadcasts all read it.
     */
    private String mConnectDeviceAddress = "";
    /**
     * The service UUID is both the scan filter and the service looked up after discovery.
     * Notifications from the TX characteristic are enabled, and all writes go to the RX
     * characteristic.
     */
    private UUID mUartServiceUUID = UUID.fromString("0003CDD0-0000-1000-8000-00805f9b0133");
    private UUID mRXCharacteristicUUID = UUID.fromString("0003CDD2-0000-1000-8000-00805f9b0131");
    private UUID mTXCharacteristicUUID = UUID.fromString("0003CDD1-0000-1000-8000-00805f9b0131");
    private BluetoothGattCharacteristic mTXCharacteristic = null;
    private BluetoothGattCharacteristic mRXCharacteristic = null;
    /**
     * The single queued command. runCommand fills it; scan, connect and discovery callbacks move
     * its status forward; broadcastNotifyUpdateExcuteFailed and resetCommand clear it.
     */
    private RunPriorityMode mRunPriority = new RunPriorityMode();
    private final Object mPrioritySync = new Object();
    private Timer mConnectTimer = null;
    private Handler mConnectHandler = null;
    private Handler mScanHandler = null;
    private Timer mStartScanTimer = null;
    private Timer mStopScanTimer = null;
    /**
     * True from connect() until a connection-state callback cancels the timeout timer. That cancel
     * is only attempted while this flag is set.
     */
    private boolean mConnectTimerON = false;
    Handler Blehandler = null;
    int send_count = 0;
    /**
     * Starts true and is cleared when the adapter begins turning on. The delayed check after
     * STATE_TURNING_OFF re-enables the adapter only while it is still true.
     */
    boolean blue_error_flag = true;

    /**
     * Its four big-endian bytes, from intToByteArray_Big, become the service UUID in the
     * advertisement built by buildAdvertiseData.
     */
    public int HEAD_UUID = 0x20736F73;

    String test_log;
    String test_log2;
    /**
     * Set by onScanFailed on one specific Build.MODEL just before it disables the adapter. The
     * state receiver then turns the adapter back on and clears the flag.
     */
    private boolean error_flag = false;
    private BroadcastReceiver mBluetoothStateReceiver = new BroadcastReceiver() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

                Logger.d("BluetoothLeService# BluetoothAdapter.ACTION_STATE_CHANGED.");

                Logger.d("BluetoothLeService# BluetoothAdapter.STATE_TURNING_OFF 11");
                // Every adapter state change first stops scanning and advertising. stopScan only
                // queues the stop on a new Timer thread, so it finishes asynchronously.
                stopScan();
                Logger.d("BluetoothLeService# BluetoothAdapter.STATE_TURNING_OFF 22");
                stopAdvertising();

                // STATE_OFF re-enables the adapter only on that one Build.MODEL, and only after a
                // scan failure has set error_flag.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                    Logger.d("BluetoothLeService# BluetoothAdapter.STATE_OFF");
                    if (Build.MODEL.equals("SM-N920K")) {
                        if (error_flag) {
                            BluetoothAdapter.getDefaultAdapter().enable();
                        }
                    }

                }
                else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_TURNING_OFF) {
                    Logger.d("BluetoothLeService# BluetoothAdapter.STATE_TURNING_OFF");
                    Logger.d("BluetoothLeService# BluetoothAdapter.STATE_TURNING_OFF = " + error_flag);
                    // After 5,000 ms the adapter is re-enabled only if two things hold: no
                    // STATE_TURNING_ON has cleared blue_error_flag in the meantime, and a scan
                    // failure has set error_flag. The no-argument Handler posts to the receiver's
                    // thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d("BluetoothLeService# BluetoothAdapter.STATE_TURNING_OFF blue_error_flag = " + blue_error_flag);
                            if (blue_error_flag == true) {
                                if (error_flag) {
                                    BluetoothAdapter.getDefaultAdapter().enable();
                                    error_flag = false;
                                }
                                blue_error_flag = true;
                            }
                        }
                    }, 5000);
                } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_TURNING_ON) {
                    Logger.d("BluetoothLeService# BluetoothAdapter.STATE_TURNING_ON");
                    // Clearing blue_error_flag here makes any pending 5-second check after
                    // STATE_TURNING_OFF do nothing.
                    blue_error_flag = false;
                    mInitialized = initialize();
                    // mBleStarted is cleared before updateDoorAddress because start() begins a
                    // scan only when the flag is false.
                    mBleStarted = false;

                    if (mInitialized) {
                        updateDoorAddress();
                    }
                    error_flag = false;
                } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                    Logger.d("BluetoothLeService# BluetoothAdapter.STATE_ON");

                    try {
                        // Blocks the receiving thread for 2,000 ms before re-initializing.
                        // Utils.startScan then runs one second later, provided the adapter is
                        // still enabled.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    mInitialized = initialize();
                    mBleStarted = false;

                    if (mInitialized) {
                        updateDoorAddress();
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                                Utils.startScan(mContext);
                            }
                        }
                    }, 1000);
                } else {
                    Logger.d("BluetoothLeService# EXTRA_STATE " + intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1));
                }
            }
        }
    };
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Logger.d("BluetoothLeService# onConnectionStateChange status = " + status + " newState = " + newState);

            // A connection counts as made only when newState is connected and status is
            // GATT_SUCCESS; a connected event with any other status takes the error path below.
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    String intentAction = ACTION_GATT_CONNECTED;
                    synchronized (mGattCallback) {
                        mConnectionState = STATE_CONNECTED;
                        Logger.d("BluetoothLeService# connectGatt TIME ================================================== 1111");
                    }

                    // A queued command moves from PRIORITY_BLE_CONNECT to PRIORITY_BLE_DISCOVER.
                    // If it is in any other status, it is left as it is.
                    synchronized (mPrioritySync) {
                        if (mRunPriority.run && mRunPriority.status == PriorityStatus.PRIORITY_BLE_CONNECT) {
                            mRunPriority.status = PriorityStatus.PRIORITY_BLE_DISCOVER;
                            Logger.d("BluetoothLeService# connectGatt TIME ================================================== 11");
                        }
                    }

                    Logger.d("BluetoothLeService# intentAction = " + intentAction);
                    broadcastConnectionUpdate(intentAction);
                    // Discovery runs next through the field, not the gatt argument. Its result
                    // arrives in onServicesDiscovered, which makes the first write.
                    mBluetoothGatt.discoverServices();
                } else {
                    // A "connected" event with an error status counts as a failed connect. The
                    // timeout is cancelled, the handle is released, a pending priority command is
                    // reported failed and scanning starts again.
                    Logger.d("BluetoothLeService# ########################## GATT CONNECTING ERROR ###############################");

                    if (mConnectTimerON) {
                        if (mConnectTimer != null) {
                            mConnectTimer.cancel();
                        }

                        mConnectTimerON = false;
                    }

                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                    }

                    String intentAction = ACTION_GATT_DISCONNECTED;
                    broadcastNotifyUpdateExcuteFailed();
                    broadcastConnectionUpdate(intentAction);

                    synchronized (mGattCallback) {
                        mConnectionState = STATE_DISCONNECTED;
                    }

                    startScan();
                }
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                Logger.d("BluetoothLeService# ########################## STATE_DISCONNECTED ###############################");

                // A disconnect cancels the pending timeout and releases the handle. It reports a
                // queued command as failed, broadcasts the disconnect and queues a new scan. The
                // timeout timer is not cancelled on a successful connect, so a connection still
                // open after its delay is also torn down.
                if (mConnectTimerON) {
                    if (mConnectTimer != null) {
                        mConnectTimer.cancel();
                    }

                    mConnectTimerON = false;
                }

                // The field is closed here but not set to null; the next connect() sets it to null
                // before creating a new handle.
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.close();
                }

                String intentAction = ACTION_GATT_DISCONNECTED;
                broadcastNotifyUpdateExcuteFailed();
                broadcastConnectionUpdate(intentAction);

                synchronized (mGattCallback) {
                    mConnectionState = STATE_DISCONNECTED;
                }

                // startScan sets mBleStarted itself only on multi-advertisement adapters. On other
                // adapters the scan restarts only if mBleStarted is still true from before.
                startScan();
            }

            // Checked separately from the chain above. The connecting and disconnecting states
            // only update mConnectionState and broadcast the matching action.
            if (newState == BluetoothGatt.STATE_CONNECTING) {
                String intentAction = ACTION_GATT_CONNECTING;

                synchronized (mGattCallback) {
                    mConnectionState = STATE_CONNECTING;
                }

                broadcastConnectionUpdate(intentAction);
            } else if (newState == BluetoothGatt.STATE_DISCONNECTING) {
                String intentAction = ACTION_GATT_DISCONNECTING;

                synchronized (mGattCallback) {
                    mConnectionState = STATE_DISCONNECTING;
                }

                broadcastConnectionUpdate(intentAction);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Only a successful discovery continues. Any other status, including the two singled
            // out below, sends the same unsuccessful-discovery broadcast.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (mBluetoothGatt == null) {
                    Logger.d("BluetoothLeService# onServicesDiscovered ## mBluetoothGatt is null");
                } else {
                    broadcastConnectionUpdate(ACTION_GATT_SERVICES_DISCOVERED);
                    List<BluetoothGattService> gattServices = mBluetoothGatt.getServices();
                    Logger.d("BluetoothLeService# onServicesDiscovered " + gattServices.toString());

                    if (!gattServices.isEmpty()) {
                        for (BluetoothGattService gattService : gattServices) {
                            // Only the service matching mUartServiceUUID is used. If either of its
                            // two characteristics is missing, the method returns and nothing is
                            // written.
                            if (gattService.getUuid().equals(mUartServiceUUID)) {
                                mTXCharacteristic = gattService.getCharacteristic(UUID.fromString(mTXCharacteristicUUID.toString()));
                                mRXCharacteristic = gattService.getCharacteristic(UUID.fromString(mRXCharacteristicUUID.toString()));

                                if (mTXCharacteristic == null || mRXCharacteristic == null) {
                                    Logger.d("BluetoothLeService# onServicesDiscovered ## Characteristic is null");
                                    return;
                                }

                                // This turns on local delivery of TX notifications to
                                // onCharacteristicChanged; no descriptor is written here.
                                mBluetoothGatt.setCharacteristicNotification(mTXCharacteristic, true);

                                // Writes happen only when the connected device's address is still
                                // in the registered list.
                                if (getDeviceAddressIndex(gatt.getDevice().getAddress()) != -1) {
                                    String value = null;

                                    // The stored bytes are written only for a
                                    // PRIORITY_SET_WORKTIME_REQ command that is in discovery and
                                    // has data; the status then moves to data transfer. value
                                    // stays null on this path, so the text write below is skipped.
                                    if (mRunPriority.run && mRunPriority.status == PriorityStatus.PRIORITY_BLE_DISCOVER
                                            && mRunPriority.cmd == PriorityCmd.PRIORITY_SET_WORKTIME_REQ
                                            && mRunPriority.data != null) {
                                        value = null;

                                        mRunPriority.status = PriorityStatus.PRIORITY_BLE_DATA_TRANSFER;

                                        mRXCharacteristic.setValue(mRunPriority.data);
                                        mRXCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

                                        mBluetoothGatt.writeCharacteristic(mRXCharacteristic);

                                        Logger.d("BluetoothLeService# onServicesDiscovered ##  writeCharacteristic bytes");
                                    } else {
                                        // Every other case writes text with a fixed -60 and a
                                        // trailing space, for example "BLE,-60,123 " when
                                        // mPhoneNumber is "123". mRssiValue is not used here.
                                        value = String.format("BLE,-60,%s ", mPhoneNumber);
                                    }

                                    // With no phone number loaded, nothing is written. Both writes
                                    // use WRITE_TYPE_NO_RESPONSE.
                                    if (value != null && mPhoneNumber != null) {
                                        mRXCharacteristic.setValue(String.valueOf(value));
                                        mRXCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

                                        mBluetoothGatt.writeCharacteristic(mRXCharacteristic);

                                        Logger.d("BluetoothLeService# onServicesDiscovered ##  writeCharacteristic " + value);
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (status == 5 || status == 15) {
                broadcastConnectionUpdate(ACTION_GATT_SERVICE_DISCOVERY_UNSUCCESSFUL);
            } else {
                broadcastConnectionUpdate(ACTION_GATT_SERVICE_DISCOVERY_UNSUCCESSFUL);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Logger.d("BluetoothLeService# onCharacteristicRead status " + status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Logger.d("BluetoothLeService# onCharacteristicWrite status = " + status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Logger.d("BluetoothLeService# onCharacteristicChanged");
            // Every notification is broadcast first. For the TX characteristic, the string "0" is
            // then written back to the RX characteristic.
            broadcastNotifyUpdate(gatt.getDevice().getAddress(), characteristic);

            if (characteristic.getUuid().equals(mTXCharacteristicUUID)) {
                String value = "0";

                mRXCharacteristic.setValue(String.valueOf(value));
                mRXCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

                mBluetoothGatt.writeCharacteristic(mRXCharacteristic);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Logger.d("BluetoothLeService# onDescriptorRead");
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Logger.d("BluetoothLeService# onDescriptorWrite");
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        }
    };
    private ScanCallback mScanCallback = new ScanCallback() {
        // A no-argument Handler bound to the looper of the thread that builds this callback. Any
        // message it receives calls connect with mConnectDeviceAddress.
        final Handler connectHandler = new Handler() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void handleMessage(Message msg) {
                connect(mConnectDeviceAddress, false);
            }
        };

        // Picks one of three paths by API level and adapter. At 19 and below, and at 21 or above
        // without multi-advertisement, a registered device is connected to. At 21 or above with
        // multi-advertisement, a registered device starts advertising instead. In every path a
        // queued command takes over: only its own address may trigger a connect, and only while
        // its status is PRIORITY_BLE_SCAN.
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            Logger.d("BluetoothLeService# onScanResult " + result);

            // Only the run flag is read under the lock. The command, status and address below are
            // read without it.
            boolean runPriority = false;
            synchronized (mPrioritySync) {
                runPriority = mRunPriority.run;
            }

            // Same logic as the branch without multi-advertisement further down, minus the RSSI
            // capture.
            if (android.os.Build.VERSION.SDK_INT <= 19) {
                if (mConnectionState != BluetoothLeService.STATE_DISCONNECTED) {
                    Logger.v("BluetoothLeService# BLE STATE IS CONNECTING...");
                } else if (runPriority) {
                    if (mRunPriority.cmd != PriorityCmd.PRIORITY_NO && mRunPriority.status == PriorityStatus.PRIORITY_BLE_SCAN) {
                        String deviceAddress = result.getDevice().getAddress();

                        if (mRunPriority.deviceAddress.equals(deviceAddress)) {
                            Logger.d("BluetoothLeService# excute run priority mode");

                            if (mBleStarted) {
                                if (mConnectionState != BluetoothLeService.STATE_DISCONNECTED) {
                                    Logger.v("BluetoothLeService# BLE STATE IS CONNECTING...");
                                } else {
                                    synchronized (mGattCallback) {
                                        mConnectionState = STATE_PREPARING;
                                    }

                                    mConnectDeviceAddress = deviceAddress;
                                    mRunPriority.status = PriorityStatus.PRIORITY_BLE_CONNECT;

                                    // connect is posted to the main looper rather than called on
                                    // the scan callback thread.
                                    Handler mHandler = new Handler(mContext.getMainLooper());
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Logger.v("BluetoothLeService# 커넥트");
                                            connect(mConnectDeviceAddress, false);
                                        }
                                    });
                                }
                            }
                        }
                    } else {
                        // Reached when a command is flagged to run but its cmd is PRIORITY_NO or
                        // its status has moved past PRIORITY_BLE_SCAN, while no connection is in
                        // progress. The record is cleared so that normal scan handling applies to
                        // the next result.
                        if (mConnectionState == STATE_DISCONNECTED) {
                            Logger.v("BluetoothLeService# mConnectionState == STATE_DISCONNECTED. reset priority");

                            mRunPriority.resetPriority();
                        }
                    }
                } else {
                    String deviceAddress = result.getDevice().getAddress();

                    // Normal path: the device must be registered and scanning must be marked
                    // started.
                    if (getDeviceAddressIndex(deviceAddress) != -1 && mBleStarted) {
                        if (mConnectionState != BluetoothLeService.STATE_DISCONNECTED) {
                            Logger.v("BluetoothLeService# BLE STATE IS CONNECTING...");
                        } else {
                            synchronized (mGattCallback) {
                                mConnectionState = STATE_PREPARING;
                            }

                            mConnectDeviceAddress = deviceAddress;
                            Handler mHandler = new Handler(mContext.getMainLooper());
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    send_count = 0;
                                    connect(mConnectDeviceAddress, false);
                                }
                            });
                            Logger.v("BluetoothLeService#connectconnectconnectconnectconnect1111111");
                        }
                    }
                }
            } else if (android.os.Build.VERSION.SDK_INT >= 21) {
                // No adapter means the multi-advertisement check cannot run, so the result is
                // dropped.
                if (mBluetoothAdapter == null) {
                    return;
                }

                if (mBluetoothAdapter.isMultipleAdvertisementSupported()) {
                    if (mConnectionState != BluetoothLeService.STATE_DISCONNECTED) {
                        Logger.v("BluetoothLeService# BLE STATE IS CONNECTING...");
                    } else if (runPriority) {
                        if (mRunPriority.cmd != PriorityCmd.PRIORITY_NO && mRunPriority.status == PriorityStatus.PRIORITY_BLE_SCAN) {
                            String deviceAddress = result.getDevice().getAddress();
                            Logger.d("111deviceAddress = " + deviceAddress);

                            if (mRunPriority.deviceAddress.equals(deviceAddress)) {
                                Logger.d("BluetoothLeService# excute run priority mode");

                                if (mBleStarted) {
                                    if (mConnectionState != BluetoothLeService.STATE_DISCONNECTED) {
                                        Logger.v("BluetoothLeService# BLE STATE IS CONNECTING...");
                                    } else {
                                        synchronized (mGattCallback) {
                                            mConnectionState = STATE_PREPARING;
                                        }

                                        mConnectDeviceAddress = deviceAddress;
                                        mRunPriority.status = PriorityStatus.PRIORITY_BLE_CONNECT;

                                        // The only place mRssiValue changes, so the BLE command
                                        // broadcast reports the RSSI of the scan that triggered
                                        // this priority connect.
                                        mRssiValue = result.getRssi();

                                        Handler mHandler = new Handler(mContext.getMainLooper());
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                connect(mConnectDeviceAddress, false);

                                            }
                                        });
                                    }
                                }
                            }
                        } else {
                            if (mConnectionState == STATE_DISCONNECTED) {
                                Logger.v("BluetoothLeService# mConnectionState == STATE_DISCONNECTED. reset priority");

                                mRunPriority.resetPriority();
                            }
                        }
                    } else {
                        String deviceAddress = result.getDevice().getAddress();

                        // Multi-advertisement path for a registered door. No GATT connection is
                        // made. mBleStarted is cleared so that later results are ignored, and the
                        // state passes through PREPARING back to DISCONNECTED while the scan
                        // stops. Advertising then starts, ADVSTART is broadcast, and
                        // myAdverRunnable is armed to end the period.
                        if (getDeviceAddressIndex(deviceAddress) != -1 && mBleStarted) {
                            mBleStarted = false;

                            synchronized (mGattCallback) {
                                mConnectionState = STATE_PREPARING;
                            }

                            mConnectDeviceAddress = deviceAddress;
                            stopScan();
                            Logger.v("BluetoothLeService# 스캔스탑");
                            synchronized (mGattCallback) {
                                mConnectionState = STATE_DISCONNECTED;
                            }

                            startAdvertising();
                            Logger.v("BluetoothLeService# 스타트어드버타이징");

                            broadcastNotifyUpdate2(deviceAddress, 0);

                            // The handler is created on the first use. Later uses remove any
                            // pending run and repost it, so the 15,000 ms window restarts from
                            // this result.
                            if (mAdver_handler == null) {
                                Logger.d("myAdverRunnable시작 1111");
                                mAdver_handler = new Handler();
                                mAdver_handler.postDelayed(myAdverRunnable, 15000);
                            } else {
                                Logger.d("myAdverRunnable시작 2222");
                                mAdver_handler.removeCallbacks(myAdverRunnable);
                                mAdver_handler.postDelayed(myAdverRunnable, 15000);
                            }

                        }
                    }
                } else {
                    // Adapter without multi-advertisement at API 21 or above: the same connect
                    // logic as the branch for API 19 and below.
                    if (mConnectionState != BluetoothLeService.STATE_DISCONNECTED) {
                        Logger.v("BluetoothLeService# BLE STATE IS CONNECTING...");
                    } else if (runPriority) {
                        if (mRunPriority.cmd != PriorityCmd.PRIORITY_NO && mRunPriority.status == PriorityStatus.PRIORITY_BLE_SCAN) {
                            String deviceAddress = result.getDevice().getAddress();

                            if (mRunPriority.deviceAddress.equals(deviceAddress)) {
                                Logger.d("BluetoothLeService# excute run priority mode");

                                if (mBleStarted) {
                                    if (mConnectionState != BluetoothLeService.STATE_DISCONNECTED) {
                                        Logger.v("BluetoothLeService# BLE STATE IS CONNECTING...");
                                    } else {
                                        synchronized (mGattCallback) {
                                            mConnectionState = STATE_PREPARING;
                                        }

                                        mConnectDeviceAddress = deviceAddress;
                                        mRunPriority.status = PriorityStatus.PRIORITY_BLE_CONNECT;

                                        Handler mHandler = new Handler(mContext.getMainLooper());
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Logger.v("BluetoothLeService# 커넥트");
                                                connect(mConnectDeviceAddress, false);
                                            }
                                        });
                                    }
                                }
                            }
                        } else {
                            if (mConnectionState == STATE_DISCONNECTED) {
                                Logger.v("BluetoothLeService# mConnectionState == STATE_DISCONNECTED. reset priority");

                                mRunPriority.resetPriority();
                            }
                        }
                    } else {
                        String deviceAddress = result.getDevice().getAddress();

                        if (getDeviceAddressIndex(deviceAddress) != -1 && mBleStarted) {
                            if (mConnectionState != BluetoothLeService.STATE_DISCONNECTED) {
                                Logger.v("BluetoothLeService# BLE STATE IS CONNECTING...");
                            } else {
                                synchronized (mGattCallback) {
                                    mConnectionState = STATE_PREPARING;
                                }

                                mConnectDeviceAddress = deviceAddress;
                                Handler mHandler = new Handler(mContext.getMainLooper());
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        send_count = 0;
                                        connect(mConnectDeviceAddress, false);
                                    }
                                });
                                Logger.v("BluetoothLeService#connectconnectconnectconnectconnect1111111");
                            }
                        }
                    }
                }
            }
        }

        // Waits 500 ms on the calling thread, then queues startScan.
        public void StopStartAdverTising() {
            Logger.v("BluetoothLeService# 스탑어드버타이징");
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Logger.v("BluetoothLeService# 스캔스타트");
            startScan();
        }

        // Stops the scan and waits 200 ms. On one specific Build.MODEL it then sets error_flag and
        // disables the adapter, so the state receiver turns it back on. Last, it replaces
        // mBluetoothAdapter from mBluetoothManager; the adapter is null if there is no manager.
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onScanFailed(int errorcode) {
            Logger.d("BluetoothLeService# onScanFailed errorcode " + errorcode);

            stopScan();

            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (Build.MODEL.equals("SM-N920K")) {
                error_flag = true;
                BluetoothAdapter.getDefaultAdapter().disable();
            }

            mBluetoothAdapter = null;

            if (mBluetoothManager != null) {
                Logger.d("BluetoothLeService# onScanFailed mBluetoothManager.getAdapter()");
                mBluetoothAdapter = mBluetoothManager.getAdapter();
            }
        }
    };
    private BluetoothLeScannerCompat mBluetoothScannerCompat = null;
    private final IBinder mBinder = new LocalBinder();
    private BluetoothManager mBluetoothManager = null;
    private ScanSettings mScanSettings = null;
    private List<ScanFilter> mScanFilters = null;
    /**
     * Static and created on the first advertise; it holds the pending myAdverRunnable that ends
     * each advertising period.
     */
    static Handler mAdver_handler;
    /**
     * Static so that stopAdvertising2 can work without an instance. stopAdvertising sets it to
     * null, so the first start after a stop creates a new callback.
     */
    private static AdvertiseCallback mAdvertiseCallback;
    private static BluetoothLeAdvertiser mBluetoothLeAdvertiser;
    /**
     * Reset to 0 when advertising starts successfully.
     */
    private static int mRetriesAfterFailure = 0;
    public static int maxRetriesAfterFailure = 3;

    // Stops advertising after the advertising period and resumes scanning.
    Runnable myAdverRunnable = new Runnable() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void run() {
            Logger.d("myAdverRunnable시작 3333");
            // ADVSTOP is broadcast before stopping. The 500 ms pause runs on the handler's thread.
            // startScan then sets mBleStarted on multi-advertisement adapters, so the next
            // registered result can advertise again.
            broadcastNotifyUpdate2(mConnectDeviceAddress, 1);
            stopAdvertising();
            Logger.d("BluetoothLeService# 스탑어드버타이징");
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Logger.d("BluetoothLeService# 스캔스타트");
            startScan();
        }
    };

    /**
     * Once a message arrives, it re-arms itself 3,600,000 ms (one hour) later, then runs
     * startAdvertising_test.
     */
    Handler mAdverSendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.i("mAdverSendHandler");
            mAdverSendHandler.sendEmptyMessageDelayed(0, 3600000L);
            startAdvertising_test();
        }
    };

    public Thread.UncaughtExceptionHandler getDefaultUncaughtExceptionHandler() {
        return mDefaultUncaughtExceptionHandler;
    }

    /**
     * Sends a bare Intent with the given action and no extras.
     */
    private void broadcastConnectionUpdate(final String action) {
        Logger.d("BluetoothLeService# action :" + action);
        Intent intent = new Intent(action);
        mContext.sendBroadcast(intent);
    }

    /**
     * Every broadcast carries the device address and the raw characteristic bytes. A BLE command
     * also adds the command name, two payload bytes and mRssiValue, but only when CommandParser
     * returns "BLE", the address is registered and the payload is longer than 6 bytes.
     */
    private void broadcastNotifyUpdate(final String deviceAddress, final BluetoothGattCharacteristic characteristic) {
        Logger.d("BluetoothLeService# broadcastNotifyUpdate characteristic");

        if (characteristic != null) {
            final Intent intent = new Intent(ACTION_DATA_AVAILABLE);
            final Bundle mBundle = new Bundle();

            mBundle.putString("kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_DEVICE_ADDRESS", deviceAddress);
            mBundle.putByteArray("kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_BYTE_VALUE", characteristic.getValue());

            String command = CommandParser.getCommand(characteristic);

            if (command != null && getDeviceAddressIndex(deviceAddress) != -1) {
                byte[] received = characteristic.getValue();

                // The two bytes are taken from positions 4 and 6. For a 7-byte payload b0..b6, the
                // extra is {b4, b6}; a payload of 6 bytes or fewer adds no command extras.
                if (command.equals("BLE") && received != null && received.length > 6) {
                    byte[] value = new byte[2];

                    value[0] = received[4];
                    value[1] = received[6];

                    mBundle.putString("kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_COMMAND", "BLE");
                    mBundle.putByteArray("kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_COMMAND_BYTE_ARRAY_VALUE", value);
                    mBundle.putInt("kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_RSSI_VALUE", mRssiValue);
                }
            }

            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Sends ACTION_DATA_AVAILABLE for the advertising cycle. A flag of 0 means ADVSTART and any
     * other value means ADVSTOP.
     */
    private void broadcastNotifyUpdate2(final String deviceAddress, final int flag) {
        Logger.d("BluetoothLeService# broadcastNotifyUpdate characteristic");

        final Intent intent = new Intent(ACTION_DATA_AVAILABLE);
        final Bundle mBundle = new Bundle();

        mBundle.putString("kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_DEVICE_ADDRESS", deviceAddress);

        // For an address that is not registered, only the address is sent, with no command.
        if (getDeviceAddressIndex(deviceAddress) != -1) {
            if (flag == 0) {
                mBundle.putString("kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_COMMAND", "ADVSTART");
            } else {
                mBundle.putString("kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_COMMAND", "ADVSTOP");
            }
        }

        intent.putExtras(mBundle);
        mContext.sendBroadcast(intent);
    }

    /**
     * 360,000 ms is 6 minutes. The task runs on the timer's own thread. It drops the GATT handle,
     * reports a pending priority command failed and a disconnect, and starts scanning again.
     */
    private void startTimeoutTimer() {
        // Each call creates a new Timer and keeps it in mConnectTimer. The state callbacks and
        // connect() cancel it through that field.
        mConnectTimer = new Timer();
        mConnectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger.v("BluetoothLeService# CONNECTION TIME OUT");

                // Runs on the timer's thread. The field is set to null, so later code sees no
                // handle.
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                }

                String intentAction = ACTION_GATT_DISCONNECTED;
                broadcastNotifyUpdateExcuteFailed();
                broadcastConnectionUpdate(intentAction);

                synchronized (mGattCallback) {
                    mConnectionState = STATE_DISCONNECTED;
                }

                startScan();
            }
        }, 360000L);
    }

    /**
     * Acts only while a command is flagged to run. Mode on/off commands are reported as
     * EXCUTE_FAILED and work-time commands as WORK_FAILED; PRIORITY_NO gets no command extra.
     */
    private void broadcastNotifyUpdateExcuteFailed() {
        synchronized (mPrioritySync) {
            if (mRunPriority.run) {
                final Intent intent = new Intent(ACTION_DATA_AVAILABLE);
                final Bundle mBundle = new Bundle();

                mBundle.putString("kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_DEVICE_ADDRESS", mRunPriority.deviceAddress);

                if (mRunPriority.cmd == PriorityCmd.PRIORITY_MODE_OFF_REQ
                        || mRunPriority.cmd == PriorityCmd.PRIORITY_MODE_ON_REQ) {
                    mBundle.putString("kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_COMMAND", "EXCUTE_FAILED");
                } else if (mRunPriority.cmd == PriorityCmd.PRIORITY_SET_WORKTIME_REQ
                        || mRunPriority.cmd == PriorityCmd.PRIORITY_GET_WORKTIME_REQ) {
                    mBundle.putString("kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_COMMAND", "WORK_FAILED");
                }

                intent.putExtras(mBundle);

                // In the scan stage the record is kept and nothing is sent, so the command still
                // waits for its device. Stages after a connect began reset the record and
                // broadcast the failure. The remaining stages reset silently. resetPriority leaves
                // the data bytes in place.
                switch (mRunPriority.status) {
                    case PRIORITY_BLE_NO:
                        mRunPriority.resetPriority();
                        break;

                    case PRIORITY_BLE_SCAN:
                        break;

                    case PRIORITY_BLE_CONNECT:
                        mRunPriority.resetPriority();
                        mContext.sendBroadcast(intent);
                        break;

                    case PRIORITY_BLE_DISCOVER:
                        mRunPriority.resetPriority();
                        mContext.sendBroadcast(intent);
                        break;

                    case PRIORITY_BLE_DATA_TRANSFER:
                        mRunPriority.resetPriority();
                        mContext.sendBroadcast(intent);
                        break;

                    case PRIORITY_BLE_DISCONNECT:
                        mRunPriority.resetPriority();
                        Logger.d("BluetoothLeService# broadcastNotifyUpdateExcuteFailed mode set complete!!!!!!!!!!!!!");
                        break;
                }
            }
        }
    }

    /**
     * scanLeDevice(true) starts a low-latency, all-matches scan filtered to mUartServiceUUID, but
     * only while mBleStarted is true. scanLeDevice(false) always asks the scanner to stop. Any
     * exception is logged and swallowed, including one from a scanner that initialize() has not
     * yet set.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void scanLeDevice(final boolean enable) {
        if (mScanCallback == null) {
            Logger.d("BluetoothLeService# mScanCallback is null!!");
            return;
        }

        Logger.d("BluetoothLeService# scanLeDevice enable = " + enable);
        Logger.d("BluetoothLeService# scanLeDevice mBleStarted = " + mBleStarted);

        if (enable) {
            try {
                int scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;

                // When the flag is false the call does nothing, which is how stopScan and close
                // keep a later startScan from restarting the scan on adapters without
                // multi-advertisement.
                if (mBleStarted) {
                    Logger.d("BluetoothLeService# mBluetoothScannerCompat scan start!!");

                    mScanSettings = new ScanSettings.Builder().setScanMode(scanMode).setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES).build();
                    Logger.d("BluetoothLeService# mBluetoothScannerCompat scan start!! 22");
                    mScanFilters = new ArrayList<>();

                    // A single service-UUID filter, so only devices advertising that service reach
                    // onScanResult.
                    mScanFilters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(mUartServiceUUID.toString())).build());
                    Logger.d("BluetoothLeService# mBluetoothScannerCompat scan start!! 333");
                    mBluetoothScannerCompat.startScan(mScanFilters, mScanSettings, mScanCallback);
                    Logger.d("BluetoothLeService# mBluetoothScannerCompat scan start!! 44");
                }
            } catch (Exception e) {
                Logger.d("BluetoothLeService# mBluetoothScannerCompat already started with given callback");
                Logger.d("BluetoothLeService# mBluetoothScannerCompat = " + e);
            }
        } else {
            try {
                Logger.d("BluetoothLeService# mBluetoothScannerCompat scan stop!!");
                mBluetoothScannerCompat.stopScan(mScanCallback);
            } catch (Exception e) {
                Logger.d("BluetoothLeService# mBluetoothScannerCompat stop scan Exception");
                Logger.d("BluetoothLeService# mBluetoothScannerCompat22 = " + e);
            }
        }
    }

    /**
     * Opens a GATT connection to the address with a timeout running. A missing adapter, a null or
     * empty address, or a null device resets the state to STATE_DISCONNECTED so that a later scan
     * result can try again.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void connect(final String address, final boolean auto) {
        Logger.d("BluetoothLeService# connect");

        if (mBluetoothAdapter == null || address == null || address.equals("")) {
            Logger.d("BluetoothLeService# mBluetoothAdapter == null || deviceAddress == null || deviceAddress.equals()");

            synchronized (mGattCallback) {
                mConnectionState = STATE_DISCONNECTED;
            }

            return;
        }

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);

        if (device == null) {
            Logger.d("BluetoothLeService# device is null!!");

            synchronized (mGattCallback) {
                mConnectionState = STATE_DISCONNECTED;
            }

            return;
        }

        // The previous handle is dropped without being closed here; the disconnect callback or
        // timeout is what closes it.
        mBluetoothGatt = null;

        // The timeout is armed before connectGatt. If connectGatt returns null, the timer is
        // cancelled below.
        startTimeoutTimer();

        mConnectTimerON = true;

        // From API 23 the LE transport is requested explicitly; below that the platform chooses.
        if (Build.VERSION.SDK_INT >= 23) {
            mBluetoothGatt = device.connectGatt(mContext, auto, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            mBluetoothGatt = device.connectGatt(mContext, auto, mGattCallback);
        }

        if (mBluetoothGatt == null) {
            Logger.d("BluetoothLeService# mBluetoothGatt is null!!");

            if (mConnectTimer != null) {
                mConnectTimer.cancel();
            }

            synchronized (mGattCallback) {
                mConnectionState = STATE_DISCONNECTED;
            }

            return;
        } else {
            int phoneVersion = android.os.Build.VERSION.SDK_INT;

            // On multi-advertisement adapters scanning stops once a handle exists. Otherwise the
            // scan keeps running during the connection.
            if (phoneVersion > android.os.Build.VERSION_CODES.KITKAT) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                        && mBluetoothAdapter != null
                        && mBluetoothAdapter.isMultipleAdvertisementSupported()) {
                    stopScan();
                }
            }
        }
    }

    /**
     * Returns true only when an adapter is available. The manager is fetched once and cached; the
     * adapter and scanner are refreshed on every call.
     */
    @TargetApi(23)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean initialize() {
        Logger.d("BluetoothLeService# initialize");

        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

            if (mBluetoothManager == null) {
                Logger.d("BluetoothLeService# initialize mBluetoothManager NULL");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();

        if (mBluetoothAdapter != null) {
            Logger.d("BluetoothLeService# initialize11");
            Logger.d("BluetoothLeService# initialize222");
            mBluetoothScannerCompat = BluetoothLeScannerCompat.getScanner();
        }

        // On multi-advertisement adapters it also clears mBleStarted and fetches the BLE
        // advertiser. The advertiser is fetched again on each call.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isMultipleAdvertisementSupported()) {
                mBleStarted = false;

                // The manager is re-fetched only while no advertiser exists yet.
                if (mBluetoothLeAdvertiser == null) {
                    mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                }

                if (mBluetoothManager != null) {
                    mBluetoothAdapter = mBluetoothManager.getAdapter();
                }

                if (mBluetoothAdapter != null) {
                    mBluetoothLeAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
                }
                Logger.d("BluetoothLeService# initialize 888");
            }
        }

        Logger.d("BluetoothLeService# initialize 666 = " + mBluetoothAdapter);

        if (mBluetoothAdapter == null) {
            return false;
        }

        return true;
    }

    /**
     * Bound clients get a LocalBinder, whose getService returns this instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Logger.d("BluetoothLeService# onBind");

        return mBinder;
    }

    /**
     * Keeps the application context for broadcasts and connects, and registers the adapter-state
     * receiver that onDestroy unregisters.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onCreate() {
        mContext = getApplicationContext();

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        Logger.d("BluetoothLeService# mBluetoothStateReceiver = " + mBluetoothStateReceiver);

        if (mBluetoothStateReceiver != null) {
            registerReceiver(mBluetoothStateReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mBluetoothStateReceiver);
        Logger.d("BluetoothLeService# onDestroy()");
    }

    /**
     * Rebuilds the address list from the door database under mDeviceAddressSync, then calls
     * start(). It does nothing until initialize() has succeeded.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void updateDoorAddress() {
        Logger.d("BluetoothLeService# updateDoorAddress");

        if (!mInitialized) {
            Logger.d("BluetoothLeService# not initialized return.");
            return;
        }

        DoorDBHelper mDoorDB = new DoorDBHelper(mContext, DoorDBHelper.DB_NAME, null, 1);
        ArrayList<DoorDBHelper.DBItem> items = mDoorDB.selectDoor();

        Logger.d("BluetoothLeService# updateDoorAddress mDeviceAddressSync =" + mDeviceAddressSync);

        synchronized (mDeviceAddressSync) {
            if (!mBluetoothDeviceAddress.isEmpty()) {
                mBluetoothDeviceAddress.clear();
            }

            if (items != null) {
                if (items.size() > 0) {
                    // The phone number comes from the first row and changes only when rows exist;
                    // with no rows the previous value stays.
                    mPhoneNumber = items.get(0).getPhoneNumber();
                }

                for (int i = 0; i < items.size(); i++) {
                    MainActivity.DoorUserListItem item = new MainActivity.DoorUserListItem(MainActivity.DoorUserListItem.ItemType.ITEM_TYPE_NO_UI);

                    item.setPhoneNumber(items.get(i).getPhoneNumber());

                    String address = items.get(i).getDoorAddress();
                    // Every row's address is added, duplicates included. getDeviceAddressIndex
                    // uses indexOf, so only whether an address is present matters.
                    mBluetoothDeviceAddress.add(address);

                    Logger.d("BluetoothLeService# updateDoorAddress address =" + address);
                }
            }
        }

        Logger.d("BluetoothLeService# start()");
        // With an empty list, start() stops scanning instead of starting it.
        start();
    }

    /**
     * Queues a command for the address at status PRIORITY_BLE_SCAN, replacing any earlier one. The
     * next scan result from that address starts the connect. This overload leaves any stored data
     * as it is.
     */
    public void runCommand(final String address, PriorityCmd cmd) {
        synchronized (mPrioritySync) {
            mRunPriority.deviceAddress = address;
            mRunPriority.cmd = cmd;
            mRunPriority.status = PriorityStatus.PRIORITY_BLE_SCAN;
            mRunPriority.run = true;
        }
    }

    /**
     * Clears the queued command under the lock; the data bytes stay.
     */
    public void resetCommand() {
        synchronized (mPrioritySync) {
            mRunPriority.resetPriority();
        }
    }

    /**
     * A null value queues nothing. PRIORITY_SET_WORKTIME_REQ writes these bytes after discovery.
     */
    public void runCommand(final String address, PriorityCmd cmd, byte[] value) {
        if (value != null) {
            synchronized (mPrioritySync) {
                mRunPriority.deviceAddress = address;
                mRunPriority.cmd = cmd;
                mRunPriority.data = value;
                mRunPriority.status = PriorityStatus.PRIORITY_BLE_SCAN;
                mRunPriority.run = true;
            }
        }
    }

    public boolean isRunCommand() {
        synchronized (mPrioritySync) {
            return mRunPriority.run;
        }
    }

    /**
     * Returns -1 for an address that is not registered, which every caller treats as "ignore".
     */
    private int getDeviceAddressIndex(String address) {
        synchronized (mDeviceAddressSync) {
            return mBluetoothDeviceAddress.indexOf(address);
        }
    }

    private boolean isEmptyDeviceAddress() {
        Logger.d("BluetoothLeService# isEmptyDeviceAddress");

        synchronized (mDeviceAddressSync) {
            Logger.d("BluetoothLeService# isEmptyDeviceAddress 111");
            return mBluetoothDeviceAddress.isEmpty();
        }
    }

    /**
     * Starts scanning once while the list has addresses; a second call while started does nothing.
     * With an empty list, it stops the scan on multi-advertisement adapters and always clears
     * mBleStarted.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void start() {
        Logger.d("BluetoothLeService# start()  isEmptyDeviceAddress = " + isEmptyDeviceAddress());
        Logger.d("BluetoothLeService# start() mBleStarted = " + mBleStarted);

        if (!isEmptyDeviceAddress()) {
            if (!mBleStarted) {
                mBleStarted = true;
                startScan();
            }
        } else {
            Logger.d("BluetoothLeService# start() mBleStarted ???");
            if (Build.VERSION.SDK_INT >= 21) {
                if (mBluetoothAdapter != null && mBluetoothAdapter.isMultipleAdvertisementSupported()) {
                    stopScan();
                }
            }
            mBleStarted = false;
        }
    }

    /**
     * Each call makes a new Timer with delay 0, so the scan starts on that timer's thread. On
     * multi-advertisement adapters it sets mBleStarted first, so the scan starts even after
     * stopScan. Otherwise it starts only if mBleStarted is already true.
     */
    public void startScan() {
        mStartScanTimer = new Timer();
        mStartScanTimer.schedule(new TimerTask() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {
                Logger.d("BluetoothLeService# startScan()");

                if (android.os.Build.VERSION.SDK_INT >= 21 && mBluetoothAdapter != null) {
                    if (mBluetoothAdapter.isMultipleAdvertisementSupported()) {
                        if (mBluetoothAdapter != null && mBluetoothAdapter.isMultipleAdvertisementSupported()) {
                            mBleStarted = true;
                            Logger.d("BluetoothLeService# startScan()5");
                        }
                    }
                }
                Logger.d("BluetoothLeService# startScan() 1111");
                scanLeDevice(true);

                Logger.d("BluetoothLeService# startScan() Finished!!");

            }
        }, 0);
    }

    /**
     * Clears mBleStarted on a new Timer thread before stopping the scanner, so results that arrive
     * before the stop takes effect are ignored.
     */
    public void stopScan() {
        mStopScanTimer = new Timer();
        mStopScanTimer.schedule(new TimerTask() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {
                Logger.d("BluetoothLeService# stopScan()");

                mBleStarted = false;
                scanLeDevice(false);

                Logger.d("BluetoothLeService# stopScan() Finished");
            }
        }, 0);
    }

    /**
     * Closes and drops the GATT handle and marks scanning not started. It does not stop the
     * scanner.
     */
    public void close() {
        mBleStarted = false;

        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.d("BluetoothLeService# onUnbind");

        return super.onUnbind(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.d("BluetoothLeService# onTaskRemoved - " + rootIntent);
    }

    /**
     * Goes to the foreground with notification id 3452 on every start command, then initializes
     * and loads door addresses. The intent is not read, so a sticky restart behaves the same as a
     * first start.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d("BluetoothLeService# onStartCommand");

        new Intent(this, MainActivity.class);

        Logger.d("BluetoothLeService# onStartCommand 22");

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String CHANNEL_ID = "iotapss";// The id of the channel.
        NotificationChannel mChannel;
        CharSequence name = "iotapss";// The user-visible name of the channel.
        int importance = 0;
        Notification mBuilder;
        importance = NotificationManager.IMPORTANCE_HIGH;

        // From API 26 a high-importance channel is created and the notification uses it. Above 26
        // the notification is also posted with notify before startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

            notifManager.createNotificationChannel(mChannel);
            Logger.d("BluetoothLeService# onStartCommand 33");
            mBuilder = new Notification.Builder(this)
                    .setContentTitle("IoTPass")
                    .setContentText("IoTPass 동작 중")
                    .setSmallIcon(R.drawable.ic_launcher_notify)
                    .setChannelId(CHANNEL_ID)
                    .setAutoCancel(false)
                    .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                    .setOngoing(true)
                    .build();
            if (Build.VERSION.SDK_INT > 26) {
                notifManager.notify(3452, mBuilder);
                startForeground(3452, mBuilder);
                Logger.d("BluetoothLeService# onStartCommand 55");
            } else {
                startForeground(3452, mBuilder);
                Logger.d("BluetoothLeService# onStartCommand 66");
            }

        } else {

            // Below API 26 a compat notification without a channel is used.
            startForeground(3452, new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher_notify)
                    .setContentTitle("IoTPass")
                    .setContentText("IoTPass 동작 중")
                    .setAutoCancel(false)
                    .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                    .build());
        }

        mInitialized = initialize();

        if (mInitialized) {
            Logger.d("BluetoothLeService# Service initialized");

            updateDoorAddress();
        } else {
            Logger.d("BluetoothLeService# Service not initialized");
        }

        // START_STICKY asks the system to recreate the service after it is killed, which runs this
        // method again.
        return START_STICKY;
    }

    /**
     * After 7,000 ms, marks scanning started and starts the scan on the timer's thread. Unlike
     * startScan, it skips the multi-advertisement check.
     */
    public void startReScanTimer() {
        mStartReScanTimer = new Timer();
        mStartReScanTimer.schedule(new TimerTask() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {
                Logger.d("BluetoothLeService# startReScanTimer");

                mBleStarted = true;
                scanLeDevice(true);
            }
        }, 7000);
    }

    /**
     * Returns the running service instance to clients bound in the same process.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    /**
     * Creates the shared callback when it is missing, then starts advertising with the settings
     * and data built below. Nothing happens while the advertiser is null.
     */
    @TargetApi(21)
    private void startAdvertising() {
        Logger.d("BluetoothLeService# startAdvertising()");

        if (mAdvertiseCallback == null) {
            mAdvertiseCallback = new MyAdvertiseCallback();
            Logger.d("BluetoothLeService# startAdvertising() mAdvertiseCallback NULL");
        }

        if (mBluetoothLeAdvertiser != null) {
            AdvertiseSettings settings = buildAdvertiseSettings();
            AdvertiseData data = buildAdvertiseData();
            Logger.d("BluetoothLeService# Service: data ok");

            mBluetoothLeAdvertiser.startAdvertising(settings, data, mAdvertiseCallback);
        }
    }

    /**
     * Starts advertising with the same settings and data, then calls stopAdvertising straight
     * away, which also clears the shared callback.
     */
    @TargetApi(21)
    private void startAdvertising_test() {
        Logger.d("BluetoothLeService# startAdvertising_test()");

        if (mAdvertiseCallback == null) {
            mAdvertiseCallback = new MyAdvertiseCallback();
            Logger.d("BluetoothLeService# startAdvertising() mAdvertiseCallback NULL");
        }

        if (mBluetoothLeAdvertiser != null) {
            AdvertiseSettings settings = buildAdvertiseSettings();
            AdvertiseData data = buildAdvertiseData();
            Logger.d("BluetoothLeService# Service: data ok");

            mBluetoothLeAdvertiser.startAdvertising(settings, data, mAdvertiseCallback);
        }
        stopAdvertising();
    }

    /**
     * Stops with the stored callback and sets it to null, so a second stop logs and does nothing.
     */
    @TargetApi(21)
    private void stopAdvertising() {
        Logger.d("BluetoothLeService# stopAdvertising()");

        if (mBluetoothLeAdvertiser != null) {
            Logger.d("BluetoothLeService# stopAdvertising()11");
            if (mAdvertiseCallback != null) {
                mBluetoothLeAdvertiser.stopAdvertising(mAdvertiseCallback);
                Logger.d("BluetoothLeService# stopAdvertising()22");
                mAdvertiseCallback = null;
            } else
                Logger.d("BluetoothLeService# stopAdvertising()33");
        }
    }

    /**
     * Static counterpart of stopAdvertising over the same static fields, callable without a
     * service instance.
     */
    @TargetApi(21)
    public static void stopAdvertising2() {
        Logger.d("BluetoothLeService# stopAdvertising2()");

        if (mBluetoothLeAdvertiser != null) {
            Logger.d("BluetoothLeService# stopAdvertising2()22");
            if (mAdvertiseCallback != null) {
                mBluetoothLeAdvertiser.stopAdvertising(mAdvertiseCallback);
                Logger.d("BluetoothLeService# stopAdvertising2()33");
                mAdvertiseCallback = null;
            }
        }
    }

    /**
     * Low-power advertising interval, high transmit power and non-connectable, so scanners can
     * read the data but cannot open a connection.
     */
    @TargetApi(21)
    private AdvertiseSettings buildAdvertiseSettings() {
        AdvertiseSettings.Builder settingsBuilder = new AdvertiseSettings.Builder();

        settingsBuilder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_POWER);
        settingsBuilder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        settingsBuilder.setConnectable(false);

        return settingsBuilder.build();
    }


    /**
     * Builds an advertisement whose service UUID comes from HEAD_UUID's big-endian bytes through
     * Utils.parseUuidFrom. It leaves out the device name and carries the UTF-8 bytes of
     * mPhoneNumber as manufacturer data under the id held in RSSI.
     */
    @TargetApi(21)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private AdvertiseData buildAdvertiseData() {
        byte[] bytCmd = new byte[4];
        int RSSI = 224;
        String iddd = mPhoneNumber;
        bytCmd = intToByteArray_Big(HEAD_UUID);

        // mPhoneNumber must be non-null here, which requires a door record to have been loaded
        // first.
        byte[] IDDDDDD = iddd.getBytes(Charset.forName("UTF-8"));

        AdvertiseData.Builder adBuilder = new AdvertiseData.Builder();
        ParcelUuid parcelUuid = ParcelUuid.fromString("736f7320-0000-1000-8000-00805f9b34fb");

        adBuilder.addServiceUuid(Utils.parseUuidFrom(bytCmd));
        adBuilder.setIncludeDeviceName(false);
        // If the phone number makes the payload too long, the start fails asynchronously with
        // ADVERTISE_FAILED_DATA_TOO_LARGE in onStartFailure.
        adBuilder.addManufacturerData(RSSI, IDDDDDD);

        return adBuilder.build();
    }


    /**
     * Custom callback after Advertising succeeds or fails to start. Logs the error code
     * on failure and resets the retry counter on success.
     */
    @TargetApi(21)
    private class MyAdvertiseCallback extends AdvertiseCallback {

        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);

            switch (errorCode) {
                case ADVERTISE_FAILED_ALREADY_STARTED:
                    Logger.e("BluetoothLeService# Advertise failed: already started");
                    break;
                case ADVERTISE_FAILED_DATA_TOO_LARGE:
                    Logger.e("BluetoothLeService# Advertise failed: data too large");
                    break;
                case ADVERTISE_FAILED_FEATURE_UNSUPPORTED:
                    Logger.e("BluetoothLeService# Advertise failed: feature unsupported");
                    break;
                case ADVERTISE_FAILED_INTERNAL_ERROR:
                    Logger.e("BluetoothLeService# Advertise failed: internal error");
                    break;
                case ADVERTISE_FAILED_TOO_MANY_ADVERTISERS:
                    Logger.e("BluetoothLeService# Advertise failed: too many advertisers");
                    break;
                default:
                    Logger.e("BluetoothLeService# Advertise failed: default");
                    break;
            }
        }

        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);

            mRetriesAfterFailure = 0;

            Logger.d("BluetoothLeService# Advertising onStartSuccess");
        }
    }

    /**
     * Searches the running-service list for this class by its literal fully qualified name, so
     * moving or renaming the class changes the result.
     */
    public boolean isServiceRunningCheck() {
        Context mContext = this.mContext;
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("kr.co.draviria.iotpass.lte.user.backgroundservices.BluetoothLeService".equals(service.service.getClassName()))
                return true;
        }

        return false;
    }

    /**
     * Keeps the start Intent in the static field before starting this service.
     */
    public void ServiceStart() {
        service = new Intent(this, BluetoothLeService.class);
        startService(service);
    }

    /**
     * Status moves from PRIORITY_BLE_SCAN (runCommand) to PRIORITY_BLE_CONNECT (matching scan
     * result), then to PRIORITY_BLE_DISCOVER (connected), and to PRIORITY_BLE_DATA_TRANSFER when
     * work-time bytes are written.
     */
    public class RunPriorityMode {
        boolean run = false;
        String deviceAddress = "";
        PriorityCmd cmd = PriorityCmd.PRIORITY_NO;
        PriorityStatus status = PriorityStatus.PRIORITY_BLE_NO;
        byte[] data = null;

        /**
         * Clears the run flag, command, address and status but keeps data; the next runCommand
         * with a value replaces it.
         */
        private void resetPriority() {
            run = false;
            cmd = PriorityCmd.PRIORITY_NO;
            deviceAddress = "";
            status = PriorityStatus.PRIORITY_BLE_NO;
        }
    }

    public enum PriorityStatus {
        PRIORITY_BLE_NO,
        PRIORITY_BLE_SCAN,
        PRIORITY_BLE_CONNECT,
        PRIORITY_BLE_DISCOVER,
        PRIORITY_BLE_DATA_TRANSFER,
        PRIORITY_BLE_DISCONNECT
    }

    public enum PriorityCmd {
        PRIORITY_NO,
        PRIORITY_MODE_ON_REQ,
        PRIORITY_MODE_OFF_REQ,
        PRIORITY_GET_WORKTIME_REQ,
        PRIORITY_SET_WORKTIME_REQ
    }

    /**
     * Big-endian split: 0x12345678 gives {0x12, 0x34, 0x56, 0x78}. The cast keeps only the low 8
     * bits of each shift.
     */
    public static final byte[] intToByteArray_Big(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};

    }

    /**
     * Clears the logcat buffer, then starts a separate logcat process that writes to
     * IoTPassLog.txt. The filter silences every tag except "han" at debug level. The file size is
     * read before the folder exists, giving 0 on the first run.
     */
    public void SaveLog() {
        File sdCard2 = Environment.getExternalStorageDirectory();
        //save file path
        String fullPath2 = sdCard2 + "/IoTPassLog";
        File file = new File(fullPath2, "IoTPassLog.txt");
        long File_size;
        // log file 용량 확인
        File_size = file.length();
        Logger.d("File_size = " + File_size);
        //폴더 경로에 폴더가 있는가 판단후
        if (!new File(fullPath2).exists()) { //만들어준다.
            new File(fullPath2).mkdir();
        }

        try {
            // exec returns without waiting, so the clear and the capture run as independent
            // processes.
            Runtime.getRuntime().exec("logcat -c");
            // LogCat 내용을 IoTPassLog.txt 에 쌓는다.
            Runtime.getRuntime().exec("logcat -f " + file + " *:S han:D han:D");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the single alarm for AlarmReceiver; request code 0 with FLAG_UPDATE_CURRENT reuses
     * one PendingIntent, so cancel removes the previous alarm.
     */
    public void registerAlarm() {
        Logger.d("registerAlarm");

        Intent mIntent = new Intent(this, AlarmReceiver.class);
        mIntent.putExtra("iotpass", "iotpass");

        PendingIntent pIntent = PendingIntent.getBroadcast(
                this,
                0, // 요청 코드
                mIntent, // 알람 호출시 실행할 의도
                PendingIntent.FLAG_UPDATE_CURRENT);

        // 알람 시간 설정.
        Calendar cal = Calendar.getInstance();

        // Calendar is lenient, so 100 extra seconds roll into the minutes: 12:00:30 becomes
        // 12:02:10. Only API levels 19 to 22 and below use this time.
        cal.set(Calendar.SECOND, cal.get(Calendar.SECOND) + 100);

        // 1000*60*60*1 is 3,600,000 ms, one hour; only the API 23 path uses it.
        long oneday = 1000 * 60 * 60 * 1;
        AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pIntent);
        Logger.d("registerAlarm??");
        // From API 23 the alarm fires one hour from now even in idle mode. RTC does not wake a
        // sleeping device, so delivery may wait until it is awake.
        if (Build.VERSION.SDK_INT >= 23) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC, System.currentTimeMillis() + oneday, pIntent);
            Logger.d("registerAlarm 23");
        } else if (Build.VERSION.SDK_INT >= 19) {
            am.setExact(AlarmManager.RTC, cal.getTimeInMillis(), pIntent);
            Logger.d("registerAlarm 19");
        } else {
            am.set(AlarmManager.RTC, cal.getTimeInMillis(), pIntent);
            Logger.d("registerAlarm 19 <");
        }
    }

    /**
     * Current local time formatted as year-month-day and 24-hour time in the default time zone.
     */
    public static String getTime() {
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeTemp = format.format(date);
        return timeTemp;

    }

    /**
     * Appends one line of the form "#### <time>####    <log>" to error.txt under external storage,
     * creating the folder and file first if needed. IO errors are only printed.
     */
    public static void appendFileLog(String log) {
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeTemp = format.format(date);

        String saveFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/IotPassLog";
        String saveFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/IotPassLog/error.txt";

        File mFolder = new File(saveFolderPath);
        File mFile = new File(saveFilePath);

        if (!mFolder.exists()) { //Folder없을경우
            mFolder.mkdirs();
        }
        if (!mFile.exists()) { //File 없을경우
            try {
                mFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // Opened in append mode and closed after each line, so every call adds to the end of
            // the file.
            BufferedWriter buf = new BufferedWriter(new FileWriter(mFile, true));
            buf.append("#### " + timeTemp + "####    " + log); //파일내용에 추가
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //예외처리 부분
    private class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        /**
         * Builds a text report of the exception's stack and one level of its cause. It then
         * cancels all notifications, stops the service and kills the process.
         */
        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            Logger.d("앱 종료");

            StackTraceElement[] arr = e.getStackTrace();
            String report = e.toString() + "\n\n";
            report += "--------- Stack trace ---------\n\n";
            for (int i = 0; i < arr.length; i++) {
                report += "    " + arr[i].toString() + "\n";
            }
            report += "-------------------------------\n\n";

            report += "--------- Cause ---------\n\n";
            Throwable cause = e.getCause();
            if (cause != null) {
                report += cause.toString() + "\n\n";
                arr = cause.getStackTrace();
                for (int i = 0; i < arr.length; i++) {
                    report += "    " + arr[i].toString() + "\n";
                }
            }
            report += "-------------------------------\n\n";

            if (notifManager != null) {
                notifManager.cancelAll();
            }

            stopSelf();
            android.os.Process.killProcess(android.os.Process.myPid());

            mDefaultUncaughtExceptionHandler.uncaughtException(thread, e);
        }
    }

}
