package kr.co.draviria.iotpass.lte.user.backgroundservices;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelUuid;
import android.support.annotation.RequiresApi;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import kr.co.draviria.iotpass.lte.user.database.DoorDBHelper;
import kr.co.draviria.iotpass.lte.user.main.MainActivity;
import kr.co.draviria.iotpass.lte.user.utils.Logger;
import kr.co.draviria.iotpass.lte.user.utils.Utils;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * TargetApi only silences lint for calls above the minimum SDK; the class still branches on
 * Build.VERSION.SDK_INT at run time rather than relying on it.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BluethhthLeJobService extends JobService {
    /**
     * Application context, assigned only in onStartJob. broadcastConnectionUpdate, both notify
     * broadcasts, connect and the main-looper Handlers built in onScanResult all dereference it,
     * so they depend on onStartJob having run on this instance first.
     */
    private Context mContext;
    /**
     * Worker started by onStartJob. onStopJob cancels it, which keeps it from reaching
     * onPostExecute and therefore from calling jobFinished.
     */
    MyWorker proc;
    public static Intent service = null;

    //TODO: 모드를 실행하기 위한 정보들.
    public class RunPriorityMode {
        boolean run = false;
        String deviceAddress = "";
        BluetoothLeService.PriorityCmd cmd = BluetoothLeService.PriorityCmd.PRIORITY_NO;
        BluetoothLeService.PriorityStatus status = BluetoothLeService.PriorityStatus.PRIORITY_BLE_NO;
        /**
         * Raw bytes for the priority write; onServicesDiscovered writes them only for a
         * PRIORITY_SET_WORKTIME_REQ command whose data is not null.
         */
        byte[] data = null;

        /**
         * Returns the command to its idle values but leaves data untouched, so a later
         * two-argument runCommand still sees the bytes stored by an earlier three-argument call.
         */
        private void resetPriority() {
            run = false;
            cmd = BluetoothLeService.PriorityCmd.PRIORITY_NO;
            deviceAddress = "";
            status = BluetoothLeService.PriorityStatus.PRIORITY_BLE_NO;
        }
    }
    NotificationManager notifManager;
    Timer timer;
    /**
     * Set back to 0 on each successful advertising start in MyAdvertiseCallback; being static, it
     * is shared by every instance.
     */
    private static int mRetriesAfterFailure = 0;
    public static int maxRetriesAfterFailure = 3;

    int count_check = 0;

    public BluetoothAdapter mBluetoothAdapter = null;
    public BluetoothGatt mBluetoothGatt = null;
    /**
     * Holds one of the STATE_ constants below and is written inside synchronized (mGattCallback).
     * Scan results start nothing unless it is STATE_DISCONNECTED, and the scan handler sets
     * STATE_PREPARING before posting connect, so later results for any address are skipped until a
     * disconnect path sets it back.
     */
    private int mConnectionState = STATE_DISCONNECTED;
    /**
     * RSSI copied from the scan result that triggered a connect or an advertising cycle; the text
     * written in onServicesDiscovered carries the literal -60 instead of this value.
     */
    private int mRssiValue = -60;
    /**
     * Gate for scan results and scan restarts. It becomes true in start(), in the startScan task
     * where multiple advertisement is supported, and in startReScanTimer; it becomes false in
     * stopScan, close, initialize and the advertising branch of onScanResult. scanLeDevice(true)
     * does nothing while it is false, and every connect and advertise branch of onScanResult also
     * requires it.
     */
    private boolean mBleStarted = false;
    private boolean mScanTimerStarted = false;
    private boolean mInitialized = false;
    private Timer mStartReScanTimer = null;
    /**
     * Door addresses loaded by updateDoorAddress, guarded by mDeviceAddressSync. A scan result is
     * acted on only when its address is in this list (an index other than -1), and
     * onServicesDiscovered writes only to listed devices.
     */
    private ArrayList<String> mBluetoothDeviceAddress = new ArrayList<String>();
    private final Object mDeviceAddressSync = new Object();
    /**
     * Phone number from the first door row in updateDoorAddress. It goes into the write of
     * onServicesDiscovered and into the manufacturer data of buildAdvertiseData, which calls
     * getBytes on it and so needs it set first.
     */
    private String mPhoneNumber = null;
    /**
     * Target of the posted connect. The Runnables read this field when they run, not when they are
     * posted, so they use whatever address was stored last before the main looper reaches them.
     */
    private String mConnectDeviceAddress = "";

    /**
     * Service UUID used twice: as the only scan filter built in initialize and to pick the
     * matching service in onServicesDiscovered.
     */
    private UUID mUartServiceUUID = UUID.fromString("0003CDD0-0000-1000-8000-00805f9b0133");
    /**
     * Characteristic that is written to: onServicesDiscovered and onCharacteristicChanged send
     * their data to the characteristic found under this UUID.
     */
    private UUID mRXCharacteristicUUID = UUID.fromString("0003CDD2-0000-1000-8000-00805f9b0131");
    /**
     * Characteristic whose notifications are enabled in onServicesDiscovered;
     * onCharacteristicChanged compares each incoming change against this UUID.
     */
    private UUID mTXCharacteristicUUID = UUID.fromString("0003CDD1-0000-1000-8000-00805f9b0131");

    private BluetoothGattCharacteristic mTXCharacteristic = null;
    private BluetoothGattCharacteristic mRXCharacteristic = null;

    private RunPriorityMode mRunPriority = new RunPriorityMode();
    /**
     * Lock for mRunPriority used by runCommand, resetCommand, isRunCommand,
     * broadcastNotifyUpdateExcuteFailed and the connected callback.
     */
    private final Object mPrioritySync = new Object();

    /**
     * Timeout timer from startTimeoutTimer. mConnectTimerON records that connect started it, and
     * both disconnect paths in mGattCallback cancel it only when that flag is set, then clear the
     * flag.
     */
    private Timer mConnectTimer = null;

    private Handler mConnectHandler = null;
    private Handler mScanHandler = null;

    private Timer mStartScanTimer = null;
    private Timer mStopScanTimer = null;
    private boolean mConnectTimerON = false;

    /**
     * Scanner obtained in initialize; scanLeDevice uses it, so scanning depends on initialize
     * having run.
     */
    private BluetoothLeScannerCompat mBluetoothScannerCompat = null;

    /**
     * Static, so the static stopAdvertising2 can stop advertising without an instance. Both stop
     * methods set the callback to null after stopping, and startAdvertising makes a new one
     * whenever it finds null.
     */
    private static AdvertiseCallback mAdvertiseCallback;
    private static BluetoothLeAdvertiser mBluetoothLeAdvertiser;

    Handler Blehandler = null;
    Timer advtisingTimer;
    String test_log;
    String test_log2;

    int send_count = 0;

    /**
     * Source value for the service UUID placed in every advertisement; changing it changes what
     * each advertising cycle sends.
     */
    public int HEAD_UUID = 0x20736F73;
    int error_flag = 0;

    /**
     * GATT client callbacks BLE 디바이스와 연결했을 때 통신하는 부분.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Called on a binder thread for each link change. On STATE_CONNECTED with GATT_SUCCESS it
        // records the state, advances a priority command from CONNECT to DISCOVER, broadcasts and
        // starts discovery. On a failed connect or on STATE_DISCONNECTED it cancels the timeout,
        // closes the handle, reports a pending command as failed, broadcasts, marks
        // STATE_DISCONNECTED and schedules a scan. CONNECTING and DISCONNECTING only update the
        // state and broadcast. All GATT calls use the mBluetoothGatt field, not the gatt argument.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String intentAction = null;
            Logger.d("BluethhthLeJobService# onConnectionStateChange status = " + status + " newState = " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    intentAction = ACTION_GATT_CONNECTED;
                    synchronized (mGattCallback) {
                        mConnectionState = STATE_CONNECTED;
                        Logger.d("BluethhthLeJobService# connectGatt TIME ================================================== 1111");
                    }
                    // Only a command already at PRIORITY_BLE_CONNECT is advanced.
                    // onServicesDiscovered takes the byte-write path only when it finds
                    // PRIORITY_BLE_DISCOVER, so without this step the device would receive the
                    // phone-number text instead of the command bytes.
                    synchronized (mPrioritySync) {
                        if (mRunPriority.run) {
                            if (mRunPriority.status == BluetoothLeService.PriorityStatus.PRIORITY_BLE_CONNECT) {
                                mRunPriority.status = BluetoothLeService.PriorityStatus.PRIORITY_BLE_DISCOVER;
                                Logger.d("BluethhthLeJobService# connectGatt TIME ================================================== 11");
                            }
                        }
                    }
                    // The broadcast goes out before discoverServices, so receivers learn of the
                    // connection even if discovery later fails.
                    broadcastConnectionUpdate(intentAction);
                    // The result arrives in onServicesDiscovered, which makes the first write;
                    // nothing is written to the device before that.
                    mBluetoothGatt.discoverServices();
                } else {
                    Logger.d("BluethhthLeJobService# ########################## GATT CONNECTING ERROR ###############################");
                    // Cancelling here keeps the timeout from later disconnecting, closing and
                    // nulling whatever handle mBluetoothGatt holds by then, and from broadcasting
                    // a second failure.
                    if (mConnectTimerON) {
                        if (mConnectTimer != null) {
                            mConnectTimer.cancel();
                        }
                        mConnectTimerON = false;
                    }

                    // On a failed connect the handle is both disconnected and closed; the field
                    // keeps pointing at the closed object until the next connect replaces it.
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                    }

                    intentAction = ACTION_GATT_DISCONNECTED;
                    // A pending priority command is reported failed, as on a disconnect.
                    broadcastNotifyUpdateExcuteFailed();
                    broadcastConnectionUpdate(intentAction);
                    synchronized (mGattCallback) {
                        mConnectionState = STATE_DISCONNECTED;
                    }
                    // startScan does its work on its own Timer thread; on devices without multiple
                    // advertisement it only restarts scanning if mBleStarted is still true from an
                    // earlier start().
                    startScan();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Logger.d("BluethhthLeJobService# ########################## STATE_DISCONNECTED ###############################");
                if (mConnectTimerON) {
                    if (mConnectTimer != null) {
                        mConnectTimer.cancel();
                    }
                    mConnectTimerON = false;
                }

                // Only close is needed because the link is already down; the field is not nulled
                // here.
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.close();
                }

                intentAction = ACTION_GATT_DISCONNECTED;

                // Reports and clears a pending priority command, unless it is still at
                // PRIORITY_BLE_SCAN, in which case it stays armed for the next scan hit.
                broadcastNotifyUpdateExcuteFailed();
                broadcastConnectionUpdate(intentAction);
                synchronized (mGattCallback) {
                    mConnectionState = STATE_DISCONNECTED;
                }
                startScan();
            }
            // A separate if rather than part of the chain above; newState can match only one of
            // the four states, so at most one branch runs per callback.
            if (newState == BluetoothProfile.STATE_CONNECTING) {
                intentAction = ACTION_GATT_CONNECTING;
                synchronized (mGattCallback) {
                    mConnectionState = STATE_CONNECTING;
                }
                broadcastConnectionUpdate(intentAction);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                intentAction = ACTION_GATT_DISCONNECTING;
                synchronized (mGattCallback) {
                    mConnectionState = STATE_DISCONNECTING;
                }
                broadcastConnectionUpdate(intentAction);
            }
        }

        // On success it broadcasts, finds the service with mUartServiceUUID, takes its TX and RX
        // characteristics, enables TX notifications and, for a device in the door list, writes
        // once to RX: the priority bytes for a worktime-set command or the phone-number text
        // otherwise. A list without that service or without both characteristics ends with no
        // write. Any other status only broadcasts ACTION_GATT_SERVICE_DISCOVERY_UNSUCCESSFUL.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            String intentAction = null;

            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The field can be null here if the timeout, close or a new connect cleared it
                // between discoverServices and this callback.
                if (mBluetoothGatt == null) {
                    Logger.d("BluethhthLeJobService# onServicesDiscovered ## mBluetoothGatt is null");
                    return;
                }
                intentAction = ACTION_GATT_SERVICES_DISCOVERED;

                broadcastConnectionUpdate(intentAction);
                List<BluetoothGattService> gattServices = mBluetoothGatt.getServices();
                Logger.d("BluethhthLeJobService# onServicesDiscovered " + gattServices.toString());
                if (gattServices.isEmpty()) {
                    return;
                }

                for (BluetoothGattService gattService : gattServices) {
                    if (gattService.getUuid().equals(mUartServiceUUID)) {
                        mTXCharacteristic = gattService.getCharacteristic(UUID.fromString(mTXCharacteristicUUID.toString()));
                        mRXCharacteristic = gattService.getCharacteristic(UUID.fromString(mRXCharacteristicUUID.toString()));
                        if ((mTXCharacteristic == null) || (mRXCharacteristic == null)) {
                            Logger.d("BluethhthLeJobService# onServicesDiscovered ## Characteristic is null");
                            return;
                        }

                        // Turns on local delivery of TX changes, so they reach
                        // onCharacteristicChanged.
                        mBluetoothGatt.setCharacteristicNotification(mTXCharacteristic, true);
                        // The gatt argument's address, not mConnectDeviceAddress, decides whether
                        // a write happens; -1 means the device is not in the door list and nothing
                        // is written.
                        int index = getDeviceAddressIndex(gatt.getDevice().getAddress());
                        if (index != -1) {
                            String data;
                            // Worked case: runCommand(addr, PRIORITY_SET_WORKTIME_REQ, bytes) sets
                            // status SCAN; a scan hit on addr sets CONNECT; the connected callback
                            // sets DISCOVER; here the bytes are written, status becomes
                            // DATA_TRANSFER and the local data string is set to null, so the text
                            // write below is skipped. A PRIORITY_MODE_ON_REQ command at the same
                            // stage fails this test and gets the phone-number text instead.
                            if (mRunPriority.run && (mRunPriority.status == BluetoothLeService.PriorityStatus.PRIORITY_BLE_DISCOVER) &&
                                    (mRunPriority.cmd == BluetoothLeService.PriorityCmd.PRIORITY_SET_WORKTIME_REQ) &&
                                    (mRunPriority.data != null)) {
                                data = null;
                                mRunPriority.status = BluetoothLeService.PriorityStatus.PRIORITY_BLE_DATA_TRANSFER;
                                mRXCharacteristic.setValue(mRunPriority.data);
                                mRXCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                                mBluetoothGatt.writeCharacteristic(mRXCharacteristic);
                                Logger.d("BluethhthLeJobService# onServicesDiscovered ##  writeCharacteristic bytes");
                            } else {
                                // Example: with mPhoneNumber "0123" the text is "BLE,-60,0123 ",
                                // trailing space included. With mPhoneNumber null, String.format
                                // would give "null" in that place, but the check below then skips
                                // the write.
                                data = String.format("BLE,-60,%s ", mPhoneNumber);
                            }

                            if (data != null && mPhoneNumber != null) {
                                // setValue replaces the whole characteristic value;
                                // WRITE_TYPE_NO_RESPONSE sends it without waiting for an
                                // acknowledgement from the peer, and the outcome is only logged in
                                // onCharacteristicWrite.
                                mRXCharacteristic.setValue(String.valueOf(data));
                                mRXCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                                mBluetoothGatt.writeCharacteristic(mRXCharacteristic);
                                Logger.d("BluethhthLeJobService# onServicesDiscovered ##  writeCharacteristic " + data);
                            }
                        }
                    }
                }
            } else if (status == 5) {
                intentAction = ACTION_GATT_SERVICE_DISCOVERY_UNSUCCESSFUL;
                broadcastConnectionUpdate(intentAction);
            } else if (status == 15) {
                intentAction = ACTION_GATT_SERVICE_DISCOVERY_UNSUCCESSFUL;
                broadcastConnectionUpdate(intentAction);
            } else {
                intentAction = ACTION_GATT_SERVICE_DISCOVERY_UNSUCCESSFUL;
                broadcastConnectionUpdate(intentAction);
            }
        }

        // The descriptor and characteristic read and write callbacks only log, so no step in this
        // class waits on them before issuing its next write.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Logger.d("BluethhthLeJobService# onDescriptorWrite");
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Logger.d("BluethhthLeJobService# onDescriptorRead");
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Logger.d("BluethhthLeJobService# onCharacteristicWrite status = " + status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Logger.d("BluethhthLeJobService# onCharacteristicRead status " + status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        }

        // Any change on the TX characteristic is answered by writing the text "0" to RX; the
        // notified value itself is not read. It relies on mRXCharacteristic and mBluetoothGatt
        // having been set during discovery.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Logger.d("BluethhthLeJobService# onCharacteristicChanged");
            if (characteristic.getUuid().equals(mTXCharacteristicUUID)) {
                String send_data = String.valueOf("0");
                mRXCharacteristic.setValue(send_data);
                mRXCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                mBluetoothGatt.writeCharacteristic(mRXCharacteristic);
            }
        }
    };

    /**
     * Receives every result that passes the service filter. Each branch of onScanResult ignores
     * results unless mConnectionState is STATE_DISCONNECTED, serves an armed priority command
     * first, and otherwise acts only on listed door addresses.
     */
    private ScanCallback mScanCallback = new ScanCallback() {

        final Handler connectHandler = new Handler() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void handleMessage(Message msg) {
                connect(mConnectDeviceAddress, false);
            }
        };

        // The branch depends on mVerCheck, the SDK level and isMultipleAdvertisementSupported.
        // mVerCheck 1 on SDK 21 to 25 with the advertiser: advertise path, 20 s via Handler.
        // mVerCheck 1 on SDK 21 to 25 without it, or on SDK 19 and below or 26 and up: connect
        // path. Other mVerCheck on SDK 19 and below: connect path; on 21 and up with the
        // advertiser: advertise path, 15 s via Timer; without it: connect path. SDK 20 matches no
        // branch. Example: mVerCheck 2, SDK 28, advertiser supported gives the 15 s path.
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override

        public void onScanResult(final int callbackType, ScanResult result) {

            Logger.d("BluethhthLeJobService# onScanResult " + result);

            Logger.d("1111 mVerCheck " + mVerCheck);

            if (mVerCheck == 1) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // A null adapter, from initialize not having run or having failed, drops
                        // the result in this branch.
                        if (mBluetoothAdapter != null) {
                            Logger.d("333 mVerCheck " + mVerCheck);
                            if (mBluetoothAdapter.isMultipleAdvertisementSupported()) {
                                Logger.d("444 mVerCheck " + mVerCheck);
                                // Any state other than STATE_DISCONNECTED, including the
                                // STATE_PREPARING set below, makes this result be ignored.
                                if (mConnectionState != STATE_DISCONNECTED) {
                                    Logger.v("BluethhthLeJobService# BLE STATE IS CONNECTING...");
                                } else {
                                    boolean runState = false;
                                    synchronized (mPrioritySync) {
                                        runState = mRunPriority.run;
                                    }
                                    if (runState) {
                                        // Only a command still waiting for its scan hit
                                        // (PRIORITY_BLE_SCAN) can start a connect. A command stuck
                                        // at a later stage while the link is down, or one armed
                                        // with PRIORITY_NO, is dropped here by resetPriority with
                                        // no failure broadcast.
                                        if (mRunPriority.cmd != BluetoothLeService.PriorityCmd.PRIORITY_NO
                                                && mRunPriority.status == BluetoothLeService.PriorityStatus.PRIORITY_BLE_SCAN) {
                                            final String deviceAddress = result.getDevice().getAddress();
                                            // Results from other addresses are ignored while a
                                            // priority command is armed, so ordinary door connects
                                            // wait until the command is cleared.
                                            if (mRunPriority.deviceAddress.equals(deviceAddress)) {
                                                Logger.d("BluethhthLeJobService# excute run priority mode");
                                                if (mBleStarted) {
                                                    if (mConnectionState != STATE_DISCONNECTED) {
                                                        Logger.v("BluethhthLeJobService# BLE STATE IS CONNECTING...");
                                                    } else {
                                                        // STATE_PREPARING is set before posting, so results
                                                        // that arrive before connect actually runs are
                                                        // skipped by the state check above.
                                                        synchronized (mGattCallback) {
                                                            mConnectionState = STATE_PREPARING;
                                                        }
                                                        mConnectDeviceAddress = deviceAddress;
                                                        mRunPriority.status = BluetoothLeService.PriorityStatus.PRIORITY_BLE_CONNECT;
                                                        mRssiValue = result.getRssi();
                                                        // connect is posted to the main looper rather than
                                                        // called on the thread that delivered the scan
                                                        // result.
                                                        Handler handler = new Handler(mContext.getMainLooper());
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                connect(mConnectDeviceAddress, false);
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        } else if (mConnectionState == STATE_DISCONNECTED) {
                                            Logger.v("BluethhthLeJobService# mConnectionState == STATE_DISCONNECTED. reset priority");
                                            mRunPriority.resetPriority();
                                        }
                                    } else {
                                        final String deviceAddress = result.getDevice().getAddress();
                                        int idx = getDeviceAddressIndex(deviceAddress);
                                        // Advertise path: mBleStarted is cleared first so results
                                        // still arriving are dropped. The state goes to PREPARING
                                        // and back to DISCONNECTED around stopScan, advertising
                                        // starts, receivers get ADVSTART, and 20 s later
                                        // StopStartAdverTising ends advertising and rescans before
                                        // ADVSTOP is sent. No GATT connection is made on this
                                        // path.
                                        if (idx != -1 && mBleStarted) {
                                            mBleStarted = false;
                                            synchronized (mGattCallback) {
                                                mConnectionState = STATE_PREPARING;
                                            }
                                            Logger.v("BluethhthLeJobService# 스캔 mConnectionState = " + mConnectionState);
                                            mConnectDeviceAddress = deviceAddress;
                                            mRssiValue = result.getRssi();
                                            Logger.v("BluethhthLeJobService# 스캔 m1111111111111111111");
                                            stopScan();
                                            Logger.v("BluethhthLeJobService# 스캔스탑");
                                            synchronized (mGattCallback) {
                                                mConnectionState = STATE_DISCONNECTED;
                                            }
                                            // startAdvertising does nothing when
                                            // mBluetoothLeAdvertiser is null, yet ADVSTART is
                                            // still broadcast below.
                                            startAdvertising();
                                            Logger.v("BluethhthLeJobService# 스타트어드버타이징222222222");
                                            broadcastNotifyUpdate2(deviceAddress,0);

                                            // 20초 후 광고를 멈추고 다시 스캔
                                            new Handler().postDelayed(new Runnable()
                                            {
                                                @Override
                                                public void run() {
                                                    // StopStartAdverTising sleeps 500 ms on this
                                                    // Handler's thread before scheduling the scan.
                                                    StopStartAdverTising();
                                                    broadcastNotifyUpdate2(deviceAddress,1);
                                                }
                                            }, 20 * 1000);
                                        }
                                    }
                                }
                            }
                            else {
                                Logger.d("555 mVerCheck " + mVerCheck);

                                if (mConnectionState != STATE_DISCONNECTED) {
                                    Logger.v("BluethhthLeJobService# BLE STATE IS CONNECTING...");
                                } else {
                                    boolean runState = false;
                                    synchronized (mPrioritySync) {
                                        runState = mRunPriority.run;
                                    }
                                    if (runState) {
                                        if (mRunPriority.cmd != BluetoothLeService.PriorityCmd.PRIORITY_NO
                                                && mRunPriority.status == BluetoothLeService.PriorityStatus.PRIORITY_BLE_SCAN) {
                                            final String deviceAddress = result.getDevice().getAddress();
                                            if (mRunPriority.deviceAddress.equals(deviceAddress)) {
                                                Logger.d("BluethhthLeJobService# excute run priority mode");
                                                if (mBleStarted) {
                                                    if (mConnectionState != STATE_DISCONNECTED) {
                                                        Logger.v("BluethhthLeJobService# BLE STATE IS CONNECTING...");
                                                    } else {
                                                        synchronized (mGattCallback) {
                                                            mConnectionState = STATE_PREPARING;
                                                        }
                                                        mConnectDeviceAddress = deviceAddress;
                                                        mRunPriority.status = BluetoothLeService.PriorityStatus.PRIORITY_BLE_CONNECT;
                                                        Handler handler = new Handler(mContext.getMainLooper());
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Logger.v("BluethhthLeJobService# 커넥트");
                                                                connect(mConnectDeviceAddress, false);
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        } else if (mConnectionState == STATE_DISCONNECTED) {
                                            Logger.v("BluethhthLeJobService# mConnectionState == STATE_DISCONNECTED. reset priority");
                                            mRunPriority.resetPriority();
                                        }
                                    } else {
                                        final String deviceAddress = result.getDevice().getAddress();
                                        int idx = getDeviceAddressIndex(deviceAddress);
                                        // Connect path for a listed door with no advertising. On
                                        // this path connect() does not stop the scan, so scanning
                                        // keeps running; later results are ignored because the
                                        // state is no longer STATE_DISCONNECTED. send_count is
                                        // reset just before connecting.
                                        if (idx != -1) {
                                            if (mBleStarted) {
                                                if (mConnectionState != STATE_DISCONNECTED) {
                                                    Logger.v("BluethhthLeJobService# BLE STATE IS CONNECTING...");
                                                } else {
                                                    synchronized (mGattCallback) {
                                                        mConnectionState = STATE_PREPARING;
                                                    }

                                                    mConnectDeviceAddress = deviceAddress;
                                                    Handler handler = new Handler(mContext.getMainLooper());
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            send_count = 0;
                                                            connect(mConnectDeviceAddress, false);
                                                        }
                                                    });
                                                    Logger.v("BluethhthLeJobService#connectconnectconnectconnectconnect1111111");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Reached with mVerCheck 1 on SDK 19 and below or 26 and up: the same priority
                    // handling followed by a plain connect, with no adapter or advertiser check.
                    Logger.d("222 mVerCheck " + mVerCheck);
                    if (mConnectionState != STATE_DISCONNECTED) {
                        Logger.v("BluethhthLeJobService# BLE STATE IS CONNECTING...");
                    } else {
                        Logger.d("BluethhthLeJobService# mPrioritySync = " + mPrioritySync);
                        boolean runState = false;
                        synchronized (mPrioritySync) {
                            runState = mRunPriority.run;
                            Logger.d("BluethhthLeJobService# runPriority = " + runState);
                        }
                        if (runState) {
                            if (mRunPriority.cmd != BluetoothLeService.PriorityCmd.PRIORITY_NO
                                    && mRunPriority.status == BluetoothLeService.PriorityStatus.PRIORITY_BLE_SCAN) {
                                final String deviceAddress = result.getDevice().getAddress();
                                if (mRunPriority.deviceAddress.equals(deviceAddress)) {
                                    Logger.d("BluethhthLeJobService# excute run priority mode");
                                    if (mBleStarted) {
                                        if (mConnectionState != STATE_DISCONNECTED) {
                                            Logger.v("BluethhthLeJobService# BLE STATE IS CONNECTING...");
                                        } else {
                                            synchronized (mGattCallback) {
                                                mConnectionState = STATE_PREPARING;
                                            }
                                            mConnectDeviceAddress = deviceAddress;
                                            mRunPriority.status = BluetoothLeService.PriorityStatus.PRIORITY_BLE_CONNECT;
                                            Handler handler = new Handler(mContext.getMainLooper());
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Logger.v("BluethhthLeJobService# 커넥트");
                                                    connect(mConnectDeviceAddress, false);
                                                }
                                            });
                                        }
                                    }
                                }
                            } else if (mConnectionState == STATE_DISCONNECTED) {
                                Logger.v("BluethhthLeJobService# mConnectionState == STATE_DISCONNECTED. reset priority");
                                mRunPriority.resetPriority();
                            }
                        } else {
                            final String deviceAddress = result.getDevice().getAddress();
                            int idx = getDeviceAddressIndex(deviceAddress);
                            if (idx != -1) {
                                if (mBleStarted) {
                                    if (mConnectionState != STATE_DISCONNECTED) {
                                        Logger.v("BluethhthLeJobService# BLE STATE IS CONNECTING...");
                                    } else {
                                        synchronized (mGattCallback) {
                                            mConnectionState = STATE_PREPARING;
                                        }
                                        mConnectDeviceAddress = deviceAddress;
                                        Handler handler = new Handler(mContext.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                send_count = 0;
                                                connect(mConnectDeviceAddress, false);
                                            }
                                        });
                                        Logger.v("BluethhthLeJobService#connectconnectconnectconnectconnect1111111");
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // mVerCheck is anything other than 1, which includes its starting value 2.
                Logger.d("BluethhthLeJobService# mVerCheck " + mVerCheck);
                // SDK 19 and below: priority handling and the connect path, with no advertising.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    if (mConnectionState != STATE_DISCONNECTED) {
                        Logger.v("BluethhthLeJobService# BLE STATE IS CONNECTING...");
                    } else {
                        Logger.d("BluethhthLeJobService# mPrioritySync = " + mPrioritySync);
                        boolean runState = false;
                        synchronized (mPrioritySync) {
                            runState = mRunPriority.run;
                        }
                        if (runState) {
                            if (mRunPriority.cmd != BluetoothLeService.PriorityCmd.PRIORITY_NO
                                    && mRunPriority.status == BluetoothLeService.PriorityStatus.PRIORITY_BLE_SCAN) {
                                final String deviceAddress = result.getDevice().getAddress();
                                if (mRunPriority.deviceAddress.equals(deviceAddress)) {
                                    Logger.d("BluethhthLeJobService# excute run priority mode");
                                    if (mBleStarted) {
                                        if (mConnectionState != STATE_DISCONNECTED) {
                                            Logger.v("BluethhthLeJobService# BLE STATE IS CONNECTING...");
                                        } else {
                                            synchronized (mGattCallback) {
                                                mConnectionState = STATE_PREPARING;
                                            }
                                            mConnectDeviceAddress = deviceAddress;
                                            mRunPriority.status = BluetoothLeService.PriorityStatus.PRIORITY_BLE_CONNECT;
                                            Handler handler = new Handler(mContext.getMainLooper());
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Logger.v("BluethhthLeJobService# 커넥트");
                                                    connect(mConnectDeviceAddress, false);
                                                }
                                            });

                                        }
                                    }
                                }
                            } else if (mConnectionState == STATE_DISCONNECTED) {
                                Logger.v("BluethhthLeJobService# mConnectionState == STATE_DISCONNECTED. reset priority");
                                mRunPriority.resetPriority();
                            }
                        } else {
                            final String deviceAddress = result.getDevice().getAddress();
                            int idx = getDeviceAddressIndex(deviceAddress);
                            if (idx != -1) {
                                if (mBleStarted) {
                                    if (mConnectionState != STATE_DISCONNECTED) {
                                        Logger.v("BluethhthLeJobService# BLE STATE IS CONNECTING...");
                                    } else {
                                        synchronized (mGattCallback) {
                                            mConnectionState = STATE_PREPARING;
                                        }
                                        mConnectDeviceAddress = deviceAddress;
                                        Handler handler = new Handler(mContext.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                send_count = 0;
                                                connect(mConnectDeviceAddress, false);
                                            }
                                        });
                                        Logger.v("BluethhthLeJobService#connectconnectconnectconnectconnect1111111");
                                    }
                                }
                            }
                        }
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // SDK 21 and up with an adapter; the advertiser check below separates the
                    // advertise path from the connect path.
                    if (mBluetoothAdapter != null) {
                        if (mBluetoothAdapter.isMultipleAdvertisementSupported()) {
                            if (mConnectionState != STATE_DISCONNECTED) {
                                Logger.v("BluethhthLeJobService# BLE STATE IS CONNECTING...");
                            } else {
                                boolean runState = false;
                                synchronized (mPrioritySync) {
                                    runState = mRunPriority.run;
                                }
                                if (runState) {
                                    if (mRunPriority.cmd != BluetoothLeService.PriorityCmd.PRIORITY_NO
                                            && mRunPriority.status == BluetoothLeService.PriorityStatus.PRIORITY_BLE_SCAN) {
                                        final String deviceAddress = result.getDevice().getAddress();
                                        if (mRunPriority.deviceAddress.equals(deviceAddress)) {
                                            Logger.d("BluethhthLeJobService# excute run priority mode");
                                            if (mBleStarted) {
                                                if (mConnectionState != STATE_DISCONNECTED) {
                                                    Logger.v("BluethhthLeJobService# BLE STATE IS CONNECTING...");
                                                } else {
                                                    synchronized (mGattCallback) {
                                                        mConnectionState = STATE_PREPARING;
                                                    }
                                                    mConnectDeviceAddress = deviceAddress;
                                                    mRunPriority.status = BluetoothLeService.PriorityStatus.PRIORITY_BLE_CONNECT;
                                                    mRssiValue = result.getRssi();
                                                    Handler handler = new Handler(mContext.getMainLooper());
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            connect(mConnectDeviceAddress, false);
                                                        }
                                                    });

                                                }
                                            }
                                        }
                                    } else if (mConnectionState == STATE_DISCONNECTED) {
                                        Logger.v("BluethhthLeJobService# mConnectionState == STATE_DISCONNECTED. reset priority");
                                        mRunPriority.resetPriority();
                                    }
                                } else {
                                    final String deviceAddress = result.getDevice().getAddress();
                                    int idx = getDeviceAddressIndex(deviceAddress);
                                    // Same advertise sequence as in the mVerCheck 1 branch, except
                                    // that the stop and rescan are scheduled 15 s later on a new
                                    // Timer thread instead of a Handler.
                                    if (idx != -1 && mBleStarted) {
                                        mBleStarted = false;
                                        synchronized (mGattCallback) {
                                            mConnectionState = STATE_PREPARING;
                                        }
                                        Logger.v("BluethhthLeJobService# 스캔 mConnectionState = " + mConnectionState);
                                        mConnectDeviceAddress = deviceAddress;
                                        mRssiValue = result.getRssi();
                                        Logger.v("BluethhthLeJobService# 스캔 m1111111111111111111");
                                        stopScan();
                                        Logger.v("BluethhthLeJobService# 스캔스탑");
                                        synchronized (mGattCallback) {
                                            mConnectionState = STATE_DISCONNECTED;
                                        }

                                        startAdvertising();
                                        Logger.v("BluethhthLeJobService# 스타트어드버타이징555555555");

                                        broadcastNotifyUpdate2(deviceAddress,0);

                                        // 15초 후 광고를 멈추고 다시 스캔
                                        advtisingTimer = new Timer();
                                        advtisingTimer.schedule(new TimerTask() {
                                            @Override
                                            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                                            public void run() {
                                                StopStartAdverTising();
                                                broadcastNotifyUpdate2(deviceAddress,1);
                                            }
                                        }, 1000 *15);
                                    }

                                }
                            }
                        } else {
                            if (mConnectionState != STATE_DISCONNECTED) {
                                Logger.v("BluethhthLeJobService# BLE STATE IS CONNECTING...");
                            } else {
                                boolean runState = false;
                                synchronized (mPrioritySync) {
                                    runState = mRunPriority.run;
                                }
                                if (runState) {
                                    if (mRunPriority.cmd != BluetoothLeService.PriorityCmd.PRIORITY_NO
                                            && mRunPriority.status == BluetoothLeService.PriorityStatus.PRIORITY_BLE_SCAN) {
                                        final String deviceAddress = result.getDevice().getAddress();
                                        if (mRunPriority.deviceAddress.equals(deviceAddress)) {
                                            Logger.d("BluethhthLeJobService# excute run priority mode");
                                            if (mBleStarted) {
                                                if (mConnectionState != STATE_DISCONNECTED) {
                                                    Logger.v("BluethhthLeJobService# BLE STATE IS CONNECTING...");
                                                } else {
                                                    synchronized (mGattCallback) {
                                                        mConnectionState = STATE_PREPARING;
                                                    }
                                                    mConnectDeviceAddress = deviceAddress;
                                                    mRunPriority.status = BluetoothLeService.PriorityStatus.PRIORITY_BLE_CONNECT;
                                                    Handler handler = new Handler(mContext.getMainLooper());
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Logger.v("BluethhthLeJobService# 커넥트");
                                                            connect(mConnectDeviceAddress, false);
                                                        }
                                                    });

                                                }
                                            }
                                        }
                                    } else if (mConnectionState == STATE_DISCONNECTED) {
                                        Logger.v("BluethhthLeJobService# mConnectionState == STATE_DISCONNECTED. reset priority");
                                        mRunPriority.resetPriority();
                                    }
                                } else {
                                    final String deviceAddress = result.getDevice().getAddress();
                                    int idx = getDeviceAddressIndex(deviceAddress);
                                    if (idx != -1) {
                                        if (mBleStarted) {
                                            if (mConnectionState != STATE_DISCONNECTED) {
                                                Logger.v("BluethhthLeJobService# BLE STATE IS CONNECTING...");
                                            } else {
                                                synchronized (mGattCallback) {
                                                    mConnectionState = STATE_PREPARING;
                                                }
                                                mConnectDeviceAddress = deviceAddress;
                                                Handler handler = new Handler(mContext.getMainLooper());
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        send_count = 0;
                                                        connect(mConnectDeviceAddress, false);
                                                    }
                                                });
                                                Logger.v("BluethhthLeJobService#connectconnectconnectconnectconnect1111111");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Ends an advertising cycle: stops advertising, waits 500 ms on the calling thread (the
        // Handler's or the Timer's), then schedules startScan. With mVerCheck unchanged, startScan
        // sets mBleStarted true again under the same advertiser conditions that let the cycle
        // start, so scan results are acted on again.
        public void StopStartAdverTising() {
            stopAdvertising();
            Logger.v("BluethhthLeJobService# 스탑어드버타이징3333333333333");
            try {
                Thread.sleep(500);
            } catch (InterruptedException err) {
                err.printStackTrace();
            }
            Logger.v("BluethhthLeJobService# 스캔스타트");
            startScan();
        }


        // Cancels the timer field if set, schedules stopScan, which clears mBleStarted, and sleeps
        // 200 ms on the callback thread. No rescan is scheduled here, so scanning stays off until
        // startScan, start or startReScanTimer runs again.
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onScanFailed(int errorCode) {
            Logger.d("BluethhthLeJobService# onScanFailed errorcode " + errorCode);
            if (timer != null) {
                timer.cancel();
            }
            stopScan();
            try {
                Thread.sleep(200);
            } catch (InterruptedException err) {
                err.printStackTrace();
            }
        }
    };


    private BluetoothManager mBluetoothManager = null;

    private ScanSettings mScanSettings = null;
    private List<ScanFilter> mScanFilters = null;


    private final IBinder mBinder = new BluethhthLeJobService.LocalBinder();

    /**
     * doInBackground only logs and returns false, so onPostExecute calls jobFinished(params,
     * false) soon after onStartJob and the job is reported done without a reschedule. The delayed
     * scan restart posted by onStartJob runs independently of the worker.
     */
    private class MyWorker extends AsyncTask<Void, Void, Boolean> {
        private final Context mContext;
        private final BluethhthLeJobService mJobService;
        private final JobParameters mJobParams;
        boolean stop = false;

        public MyWorker(Context context, BluethhthLeJobService jobService, JobParameters params) {
            mContext = context;
            mJobService = jobService;
            mJobParams = params;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Logger.d("Work start!");

            Logger.d("Working... ");

            return false;
        }

        @Override
        public void onPostExecute(Boolean reschedule) {

            if (reschedule) {

                mJobService.jobFinished(mJobParams, true);

            } else {

                mJobService.jobFinished(mJobParams, false);

            }

            Logger.d("hanif", "------------------------------------------" + reschedule);


        }

    }

    /**
     * Runs on the main thread. It stores the application context, calls Utils.stopScan at once and
     * Utils.startScan 1000 ms later through a Handler on the main looper, starts the worker and
     * sends a broadcast. Returning true keeps the job open until MyWorker calls jobFinished. None
     * of the BLE methods of this class are called from here.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.d("BluethhthLeJobService# onStartJob");
        mContext = getApplicationContext();
        Logger.d("BluethhthLeJobService# onCreate");
        mContext = getApplicationContext();

        Utils.stopScan(mContext);

        Handler tmp = new Handler();
        tmp.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.startScan(mContext);
            }
        }, 1000);

        proc = new MyWorker(getApplicationContext(), this, params);
        proc.execute();

        Logger.d("BluethhthLeJobService# return true");
        // Implicit broadcast; it reaches only receivers registered for this exact action string.
        Intent intent = new Intent("kr.co.draviria.iotpass.lte.user.backgroundservices.BluetoothBroadcastOnOffReceiver");
        sendBroadcast(intent);
        return true;
    }


    /**
     * Cancels the worker and returns true, which asks the scheduler to run the job again later
     * under its original constraints.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        if (proc != null) {
            proc.cancel(true);
        }

        Logger.d("BluethhthLeJobService# onStopJob = " + params);
        Logger.d("BluethhthLeJobService# onStopJob");

        return true;
    }


    /**
     * Static and shared by all instances. It starts at 2, and updateDoorAddress sets it to 1 when
     * any stored door version falls outside the accepted list; nothing in this class sets it back.
     * onScanResult, connect, initialize, start and startScan all branch on it.
     */
    public static int mVerCheck = 2;
    static int time_sec = 0;

    /**
     * Static, so it can be registered without an instance. It only logs adapter state changes,
     * except STATE_TURNING_ON, which calls Utils.startScan with the receiver's context.
     */
    public static BroadcastReceiver mBluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                Logger.d("BluethhthLeJobService# BluetoothAdapter.ACTION_STATE_CHANGED.");
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_OFF) {
                    Logger.d("BluethhthLeJobService# BluetoothAdapter.STATE_OFF");
                } else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                    Logger.d("BluethhthLeJobService# BluetoothAdapter.STATE_TURNING_OFF");
                } else if (state == BluetoothAdapter.STATE_TURNING_ON) {
                    Logger.d("BluethhthLeJobService# BluetoothAdapter.STATE_TURNING_ON");
                    Utils.startScan(context);
                } else if (state == BluetoothAdapter.STATE_ON) {
                    Logger.d("BluethhthLeJobService# BluetoothAdapter.STATE_ON");
                } else {
                    Logger.d("BluethhthLeJobService# EXTRA_STATE " + state);
                }
            }
        }
    };


    /**
     * Hands the enclosing service instance to whoever holds this binder.
     */
    public class LocalBinder extends Binder {
        public BluethhthLeJobService getService() {
            return BluethhthLeJobService.this;
        }
    }

    /**
     * Broadcasts the bare action, with no extras, through mContext.
     */
    private void broadcastConnectionUpdate(String action) {
        Logger.d("BluethhthLeJobService# action :" + action);
        final Intent intent = new Intent(action);
        mContext.sendBroadcast(intent);
    }

    /**
     * Intent actions. In this class, broadcastConnectionUpdate sends the connected, connecting,
     * disconnecting, disconnected, discovered and discovery-failure actions, and both notify
     * methods send ACTION_DATA_AVAILABLE with extras.
     */
    public static final String ACTION_GATT_CONNECT_OTA = "kr.co.draviria.iotpass.standard.user.bluetooth.le.ACTION_GATT_CONNECT_OTA";
    public static final String ACTION_GATT_DISCONNECTED_OTA = "kr.co.draviria.iotpass.standard.user.bluetooth.le.ACTION_GATT_DISCONNECTED_OTA";
    public static final String ACTION_GATT_SERVICES_DISCOVERED_OTA = "kr.co.draviria.iotpass.standard.user.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_OTA";
    public static final String ACTION_DATA_AVAILABLE = "kr.co.draviria.iotpass.standard.user.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String ACTION_OTA_DATA_AVAILABLE = "kr.co.draviria.iotpass.standard.user.bluetooth.le.ACTION_OTA_DATA_AVAILABLE";

    public static final String ACTION_GATT_CONNECTED = "kr.co.draviria.iotpass.standard.user.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_CONNECTING = "kr.co.draviria.iotpass.standard.user.bluetooth.le.ACTION_GATT_CONNECTING";
    private static final String ACTION_GATT_DISCONNECTING = "kr.co.draviria.iotpass.standard.user.bluetooth.le.ACTION_GATT_DISCONNECTING";
    public static final String ACTION_GATT_DISCONNECTED = "kr.co.draviria.iotpass.standard.user.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_DISCONNECTED_CAROUSEL = "kr.co.draviria.iotpass.standard.user.bluetooth.le.ACTION_GATT_DISCONNECTED_CAROUSEL";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "kr.co.draviria.iotpass.standard.user.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_GATT_CHARACTERISTIC_ERROR = "kr.co.draviria.iotpass.standard.user.bluetooth.le.ACTION_GATT_CHARACTERISTIC_ERROR";
    public static final String ACTION_GATT_SERVICE_DISCOVERY_UNSUCCESSFUL = "kr.co.draviria.iotpass.standard.user.bluetooth.le.ACTION_GATT_SERVICE_DISCOVERY_UNSUCCESSFUL";
    public static final String ACTION_PAIR_REQUEST = "kr.co.draviria.iotpass.standard.user.bluetooth.device.action.PAIRING_REQUEST";
    public static final String ACTION_WRITE_SUCCESS = "kr.co.draviria.iotpass.standard.user.bluetooth.device.action.ACTION_WRITE_SUCCESS";
    public static final String ACTION_WRITE_FAILED = "kr.co.draviria.iotpass.standard.user.bluetooth.device.action.ACTION_WRITE_FAILED";
    public static final String ACTION_WRITE_COMPLETED = "kr.co.draviria.iotpass.standard.user.bluetooth.device.action.ACTION_WRITE_COMPLETED";

    /**
     * Values kept in mConnectionState. STATE_PREPARING covers the gap between a scan hit and the
     * connect callbacks, so no second connect is posted in between.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_DISCONNECTING = 4;
    public static final int STATE_PREPARING = 5;

    /**
     * The delay is 3000 * 120 = 360000 ms, six minutes. A successful connection does not cancel
     * this timer, so a link still open after six minutes is disconnected, closed and nulled here.
     * A pending priority command is reported failed and scanning restarts. This runs on the Timer
     * thread.
     */
    private void startTimeoutTimer() {
        mConnectTimer = new Timer();
        mConnectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger.v("BluethhthLeJobService# CONNECTION TIME OUT");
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
        }, 3000 * 120);
    }

    /**
     * Does nothing unless a priority command is armed. The bundle is filled from mRunPriority
     * before resetPriority clears it, so the broadcast still carries the address and command. Mode
     * on/off commands get EXTRA_COMMAND "EXCUTE_FAILED", worktime set/get commands get
     * "WORK_FAILED", and any other command gets only the address. Example: PRIORITY_MODE_ON_REQ at
     * PRIORITY_BLE_DISCOVER is reset and broadcast with "EXCUTE_FAILED".
     */
    private void broadcastNotifyUpdateExcuteFailed() {
        synchronized (mPrioritySync) {
            if (mRunPriority.run) {
                final Intent intent = new Intent(ACTION_DATA_AVAILABLE);
                Bundle mBundle = new Bundle();
                mBundle.putString("kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_DEVICE_ADDRESS", mRunPriority.deviceAddress);
                if ((mRunPriority.cmd == BluetoothLeService.PriorityCmd.PRIORITY_MODE_OFF_REQ) ||
                        (mRunPriority.cmd == BluetoothLeService.PriorityCmd.PRIORITY_MODE_ON_REQ)) {
                    mBundle.putString("kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_COMMAND", "EXCUTE_FAILED");
                } else if ((mRunPriority.cmd == BluetoothLeService.PriorityCmd.PRIORITY_SET_WORKTIME_REQ) ||
                        (mRunPriority.cmd == BluetoothLeService.PriorityCmd.PRIORITY_GET_WORKTIME_REQ)) {
                    mBundle.putString("kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_COMMAND", "WORK_FAILED");
                }
                intent.putExtras(mBundle);
                // CONNECT, DISCOVER and DATA_TRANSFER reset and broadcast; NO and DISCONNECT reset
                // without a broadcast; PRIORITY_BLE_SCAN falls to default and stays armed, so a
                // command that never got past its scan survives the disconnect of another device.
                switch (mRunPriority.status) {
                    case PRIORITY_BLE_NO:
                        mRunPriority.resetPriority();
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
                        Logger.d("BluethhthLeJobService# broadcastNotifyUpdateExcuteFailed mode set complete!!!!!!!!!!!!!");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Sends ACTION_DATA_AVAILABLE with the address. EXTRA_COMMAND is added only while the address
     * is still in the door list: flag 0 gives "ADVSTART", any other flag "ADVSTOP". If the list
     * was reloaded without that address during the 15 or 20 s cycle, the stop broadcast carries
     * the address alone.
     */
    private void broadcastNotifyUpdate2(String deviceAddress, int flag) {
        Logger.d("BluethhthLeJobService# broadcastNotifyUpdate characteristic");
        final Intent intent = new Intent(ACTION_DATA_AVAILABLE);
        Bundle mBundle = new Bundle();
        mBundle.putString("kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_DEVICE_ADDRESS", deviceAddress);
        int idx = getDeviceAddressIndex(deviceAddress);
        if (idx != -1) {
            if(flag==0)
            {
                mBundle.putString("kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_COMMAND", "ADVSTART");
            }
            else
            {
                mBundle.putString("kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_COMMAND", "ADVSTOP");
            }

        }
        intent.putExtras(mBundle);
        mContext.sendBroadcast(intent);

    }

    /**
     * Runs on the Timer threads of startScan, stopScan and startReScanTimer. With enable true it
     * acts only while mBleStarted is true: it stops any scan on the same callback, sleeps 500 ms
     * and starts again with the filters and settings from initialize, since
     * BluetoothLeScannerCompat rejects a callback that is already scanning. Exceptions are logged
     * and dropped both ways, and a failed start leaves mBleStarted unchanged. With enable false it
     * stops unconditionally.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)

    private void scanLeDevice(boolean enable) {

        if (mScanCallback == null) {
            Logger.d("BluethhthLeJobService# mScanCallback is null!!");
            return;
        }
        Logger.d("BluethhthLeJobService# scanLeDevice enable = " + enable);
        Logger.d("BluethhthLeJobService# scanLeDevice mBleStarted = " + mBleStarted);

        if (enable) {
            try {
                if (mBleStarted) {
                    Logger.d("BluethhthLeJobService# mBluetoothScannerCompat scan start!!");
                    mBluetoothScannerCompat.stopScan(mScanCallback);
                    Thread.sleep(500);
                    Logger.d("BluetoothLeService# mBluetoothScannerCompat = " + mBluetoothScannerCompat);
                    Logger.d("BluetoothLeService# mScanFilters = " + mScanFilters);
                    Logger.d("BluetoothLeService# mScanSettings = " + mScanSettings);
                    Logger.d("BluetoothLeService# mScanCallback = " + mScanCallback);
                    mBluetoothScannerCompat.startScan(mScanFilters, mScanSettings, mScanCallback);
                }
            } catch (Exception e) {
                Logger.d("BluethhthLeJobService# mBluetoothScannerCompat already started with given callback");
                Logger.d("BluethhthLeJobService# mBluetoothScannerCompat = " + e);
            }

        } else {
            try {
                Logger.d("BluethhthLeJobService# mBluetoothScannerCompat scan stop!!");
                mBluetoothScannerCompat.stopScan(mScanCallback);
            } catch (Exception e) {
                Logger.d("BluethhthLeJobService# mBluetoothScannerCompat stop scan Exception");
                Logger.d("BluethhthLeJobService# mBluetoothScannerCompat22 = " + e);
            }
        }
    }

    /**
     * Opens a GATT link to address. A null or empty address, a null adapter or a null device only
     * set STATE_DISCONNECTED and return. The six-minute timeout starts before connectGatt, and on
     * SDK 23 and up the LE transport is forced. A null handle cancels the timer and resets the
     * state. Afterwards the scan is stopped only where multiple advertisement is supported under
     * the same version rules as onScanResult; elsewhere scanning keeps running.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void connect(final String address, boolean autoConnect) {
        Logger.d("BluethhthLeJobService# connect");
        if (mBluetoothAdapter == null || address == null || address.equals("")) {
            Logger.d("BluethhthLeJobService# mBluetoothAdapter == null || deviceAddress == null || deviceAddress.equals()");
            synchronized (mGattCallback) {
                mConnectionState = STATE_DISCONNECTED;
            }
            return;
        }

        // An address that is not a valid MAC string makes getRemoteDevice throw
        // IllegalArgumentException, which is not caught here and reaches the caller.
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Logger.d("BluethhthLeJobService# device is null!!");
            synchronized (mGattCallback) {
                mConnectionState = STATE_DISCONNECTED;
            }
            return;
        }

        // The previous handle is dropped here; the disconnect callbacks and the timeout close it
        // before they set the state back to STATE_DISCONNECTED.
        mBluetoothGatt = null;

        // Started before connectGatt, so the failure check below has a timer to cancel.
        startTimeoutTimer();
        mConnectTimerON = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBluetoothGatt = device.connectGatt(mContext, autoConnect, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            mBluetoothGatt = device.connectGatt(mContext, autoConnect, mGattCallback);
        }

        if (mBluetoothGatt == null) {
            Logger.d("BluethhthLeJobService# mBluetoothGatt is null!!");
            if (mConnectTimer != null) {
                mConnectTimer.cancel();
            }
            synchronized (mGattCallback) {
                mConnectionState = STATE_DISCONNECTED;
            }
            return;
        }

        // Example: mVerCheck 2 on SDK 28 with advertiser support stops the scan; mVerCheck 1 on
        // SDK 28 leaves it running.
        if (mVerCheck == 1) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (mBluetoothAdapter != null) {
                        if (mBluetoothAdapter.isMultipleAdvertisementSupported()) {
                            stopScan();
                        }
                    }
                }
            }
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mBluetoothAdapter != null) {
                        if (mBluetoothAdapter.isMultipleAdvertisementSupported()) {
                            stopScan();
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches BluetoothManager and the adapter, builds low-power all-matches scan settings with a
     * single service-UUID filter, and takes the compat scanner. Where multiple advertisement is
     * supported under the mVerCheck and SDK rules, it clears mBleStarted and fetches the
     * advertiser. Returns whether an adapter exists. mVerCheck is set later by updateDoorAddress,
     * so a call made before that sees 2 unless an earlier instance already set it.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean initialize() {

        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.

        Logger.d("BluethhthLeJobService# initialize");
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Logger.d("BluethhthLeJobService# initialize mBluetoothManager NULL");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();

        if (mBluetoothAdapter != null) {

            Logger.d("BluethhthLeJobService# initialize11");
            ScanSettings.Builder scanSettingBuilder = new ScanSettings.Builder();
            scanSettingBuilder
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                    .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
            mScanSettings = scanSettingBuilder.build();
            List<ScanFilter> scanFilters = new ArrayList<>();
            // Only devices advertising mUartServiceUUID reach onScanResult; the door-address list
            // narrows them further.
            ScanFilter mScanFilter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(mUartServiceUUID.toString())).build();

            scanFilters.add(mScanFilter);
            mScanFilters = scanFilters;
            Logger.d("BluethhthLeJobService# initialize222");
            mBluetoothScannerCompat = null;
            mBluetoothScannerCompat = BluetoothLeScannerCompat.getScanner();

        }
        if (mVerCheck == 1) {
            Logger.d("BluethhthLeJobService# initialize444");
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (mBluetoothAdapter != null) {
                        if (mBluetoothAdapter.isMultipleAdvertisementSupported()) {

                            mBleStarted = false;
                            // These three ifs have no braces: only the getSystemService line
                            // depends on the advertiser being null, while the adapter and the
                            // advertiser are fetched again on every call that reaches here.
                            if (mBluetoothLeAdvertiser == null)
                                mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                            if (mBluetoothManager != null)
                                mBluetoothAdapter = mBluetoothManager.getAdapter();
                            if (mBluetoothAdapter != null)
                                mBluetoothLeAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
                            Logger.d("BluethhthLeJobService# initialize 666");

                        }
                    }
                }
            } else {
                Logger.d("BluethhthLeJobService# initialize555");
            }
        } else {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                Logger.d("BluethhthLeJobService# initialize 777");
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mBluetoothAdapter != null) {
                    if (mBluetoothAdapter.isMultipleAdvertisementSupported()) {

                        mBleStarted = false;
                        if (mBluetoothLeAdvertiser == null)
                            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                        if (mBluetoothManager != null)
                            mBluetoothAdapter = mBluetoothManager.getAdapter();
                        if (mBluetoothAdapter != null)
                            mBluetoothLeAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
                        Logger.d("BluethhthLeJobService# initialize 888");

                    }
                }
            }
        }

        Logger.d("BluethhthLeJobService# initialize 666 = " + mBluetoothAdapter);
        return (mBluetoothAdapter != null);
    }


    /**
     * Reloads the door list from DoorDBHelper and then calls start(). It returns at once unless
     * mInitialized is true. Inside mDeviceAddressSync it clears the list, takes the phone number
     * from the first row, adds each row's address and checks each row's version string.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void updateDoorAddress() {
        Logger.d("BluethhthLeJobService# updateDoorAddress");

        if (!mInitialized) {
            Logger.d("BluethhthLeJobService# not initialized return.");
            return;
        }

        DoorDBHelper iotDB = new DoorDBHelper(mContext, DoorDBHelper.DB_NAME, null, 1);

        // select Door
        ArrayList<DoorDBHelper.DBItem> items = iotDB.selectDoor();
        synchronized (mDeviceAddressSync) {
            if (!mBluetoothDeviceAddress.isEmpty()) {
                mBluetoothDeviceAddress.clear();
            }
            if (items != null) {

                // An empty result leaves mPhoneNumber as an earlier load set it, while the address
                // list is emptied.
                if (items.size() > 0) {
                    mPhoneNumber = items.get(0).getPhoneNumber();
                }
                for (int idx = 0; idx < items.size(); idx++) {
                    MainActivity.DoorUserListItem item = new MainActivity.DoorUserListItem(MainActivity.DoorUserListItem.ItemType.ITEM_TYPE_NO_UI);
                    item.setPhoneNumber(items.get(idx).getPhoneNumber());
                    String macA = items.get(idx).getDoorAddress();
                    mBluetoothDeviceAddress.add(macA);

                    String vercont;
                    vercont = iotDB.VerFindDoor(macA);
                    Logger.d("111111111111blever = " + vercont);

                    String blever;
                    // The first three characters decide the version. Example: "2.3.1" gives "2.3",
                    // which is accepted; "1.0.4" gives "1.0", which sets mVerCheck to 1. A version
                    // string shorter than three characters makes substring throw
                    // StringIndexOutOfBoundsException, ending the reload with the list only partly
                    // filled.
                    blever = vercont.substring(0, 3);
                    if (blever.equals("1.2") || blever.equals("2.0") || blever.equals("2.1") || blever.equals("2.2") || blever.equals("2.3") || blever.equals("2.4") || blever.equals("2.5")) {
                        Logger.d("2.0이상");
                    } else {
                        Logger.d("2.0이하");
                        // In this class mVerCheck is raised only here, so one old door switches
                        // every instance to the version-1 paths, even after that door is gone from
                        // the list.
                        mVerCheck = 1;
                    }
                }
            }
        }

        Logger.d("BluethhthLeJobService# start()");
        // Called after the lock is released; start() takes mDeviceAddressSync again through
        // isEmptyDeviceAddress.
        start();
    }

    /**
     * Arms a priority command for deviceAddress at PRIORITY_BLE_SCAN, so the next scan result from
     * that address connects; data keeps whatever an earlier call stored.
     */
    public void runCommand(String deviceAddress, BluetoothLeService.PriorityCmd cmd) {
        synchronized (mPrioritySync) {
            mRunPriority.deviceAddress = deviceAddress;
            mRunPriority.cmd = cmd;
            mRunPriority.status = BluetoothLeService.PriorityStatus.PRIORITY_BLE_SCAN;
            mRunPriority.run = true;
        }
    }

    /**
     * Clears the command under the lock without sending any broadcast.
     */
    public void resetCommand() {
        synchronized (mPrioritySync) {
            mRunPriority.resetPriority();
        }
    }

    /**
     * Like the two-argument form but also stores data; with null data the call does nothing and
     * any command already armed stays as it was.
     */
    public void runCommand(String deviceAddress, BluetoothLeService.PriorityCmd cmd, byte[] data) {
        if (data != null) {
            synchronized (mPrioritySync) {
                mRunPriority.deviceAddress = deviceAddress;
                mRunPriority.cmd = cmd;
                mRunPriority.data = data;
                mRunPriority.status = BluetoothLeService.PriorityStatus.PRIORITY_BLE_SCAN;
                mRunPriority.run = true;
            }
        }
    }

    /**
     * Reports whether a command is armed; the flag goes false on any resetPriority.
     */
    public boolean isRunCommand() {
        synchronized (mPrioritySync) {
            return mRunPriority.run;
        }
    }

    /**
     * Exact, case-sensitive match through equals, so a lowercase address does not find its
     * uppercase stored form. Returns -1 when absent.
     */
    private int getDeviceAddressIndex(String Address) {
        synchronized (mDeviceAddressSync) {
            return mBluetoothDeviceAddress.indexOf(Address);
        }
    }

    private boolean isEmptyDeviceAddress() {
        synchronized (mDeviceAddressSync) {
            return mBluetoothDeviceAddress.isEmpty();
        }
    }

    /**
     * With a non-empty list it starts scanning once: mBleStarted is set before startScan, so a
     * second call does nothing until something clears it. With an empty list it stops the scan
     * where the advertiser rules allow and clears mBleStarted, which makes later
     * scanLeDevice(true) calls do nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void start() {
        Logger.d("BluethhthLeJobService# start()  isEmptyDeviceAddress = " + isEmptyDeviceAddress() );
        Logger.d("BluethhthLeJobService# start() mBleStarted = " + mBleStarted );
        if (!isEmptyDeviceAddress()) {
            if (!mBleStarted) {
                mBleStarted = true;
                startScan();
            }
        } else {
            Logger.d("BluethhthLeJobService# start() mBleStarted ???");
            if (mVerCheck == 1) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (mBluetoothAdapter != null) {
                            if (mBluetoothAdapter.isMultipleAdvertisementSupported()) {
                                stopScan();
                            }
                        }
                    }
                }
            } else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (mBluetoothAdapter != null) {
                            if (mBluetoothAdapter.isMultipleAdvertisementSupported()) {
                                stopScan();
                            }
                        }
                    }
                }
            }
            mBleStarted = false;
        }
    }

    /**
     * Schedules the work on a new Timer at delay 0, so it runs on that Timer's thread, not the
     * caller's. mBleStarted is set true only where multiple advertisement is supported under the
     * mVerCheck and SDK rules; elsewhere scanLeDevice(true) restarts scanning only if mBleStarted
     * is already true. Example: on a device without the advertiser, a disconnect after start()
     * rescans, but after stopScan it does not.
     */
    public void startScan() {

        mStartScanTimer = new Timer();
        mStartScanTimer.schedule(new TimerTask() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void run() {
                Logger.d("BluethhthLeJobService# startScan()");
                if (mVerCheck == 1) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (mBluetoothAdapter != null) {
                                if (mBluetoothAdapter.isMultipleAdvertisementSupported()) {
                                    if (mBluetoothAdapter != null) {
                                        if (mBluetoothAdapter.isMultipleAdvertisementSupported()) {
                                            mBleStarted = true;
                                            Logger.d("BluethhthLeJobService# startScan()3");
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        Logger.d("BluethhthLeJobService# startScan()2");
                    }
                } else {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        Logger.d("BluethhthLeJobService# startScan()4");
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (mBluetoothAdapter != null) {
                            if (mBluetoothAdapter.isMultipleAdvertisementSupported()) {
                                if (mBluetoothAdapter != null) {
                                    if (mBluetoothAdapter.isMultipleAdvertisementSupported()) {
                                        mBleStarted = true;
                                        Logger.d("BluethhthLeJobService# startScan()5");
                                    }
                                }
                            }
                        }
                    }
                }
                Logger.d("BluethhthLeJobService# startScan() 1111");
                scanLeDevice(true);
                Logger.d("BluethhthLeJobService# startScan() Finished!!");
            }
        }, 0);
    }

    /**
     * Also runs on a new Timer thread. mBleStarted is cleared only when the task runs, which is
     * why the advertising branch of onScanResult clears it itself first.
     */
    public void stopScan() {
        mStopScanTimer = new Timer();
        mStopScanTimer.schedule(new TimerTask() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {
                Logger.d("BluethhthLeJobService# stopScan()");
                mBleStarted = false;
                scanLeDevice(false);
                Logger.d("BluethhthLeJobService# stopScan() Finished");
            }
        }, 0);
    }

    /**
     * Clears mBleStarted and closes and nulls the handle without a disconnect call, a broadcast or
     * a state change.
     */
    public void close() {
        mBleStarted = false;
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * After 7000 ms it forces mBleStarted true and restarts scanning, whatever the advertiser
     * support.
     */
    public void startReScanTimer() {
        mStartReScanTimer = new Timer();
        mStartReScanTimer.schedule(new TimerTask() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void run() {
                Logger.d("BluethhthLeJobService# startReScanTimer");
                mBleStarted = true;
                scanLeDevice(true);
            }
        }, 7000);
    }

    /**
     * Creates a callback when the last one was nulled by a stop, then starts advertising with the
     * settings and data built below. With no advertiser fetched in initialize it returns without
     * doing anything. A failure arrives later in MyAdvertiseCallback.onStartFailure.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startAdvertising() {
        Logger.d("BluethhthLeJobService# startAdvertising()");
        if (mAdvertiseCallback == null) {
            mAdvertiseCallback = new BluethhthLeJobService.MyAdvertiseCallback();
            Logger.d("BluethhthLeJobService# startAdvertising() mAdvertiseCallback NULL");
        }

        if (mBluetoothLeAdvertiser != null) {
            AdvertiseSettings settings = buildAdvertiseSettings();
            AdvertiseData data = buildAdvertiseData();
            Logger.d("BluethhthLeJobService# Service: data Advertising = " + data);
            mBluetoothLeAdvertiser.startAdvertising(settings, data, mAdvertiseCallback);
        }

    }

    /**
     * Stops with the current callback and nulls it, so a second call before the next start does
     * nothing.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void stopAdvertising() {
        Logger.d("BluethhthLeJobService# stopAdvertising()");
        if (mBluetoothLeAdvertiser != null) {
            Logger.d("BluethhthLeJobService# stopAdvertising()11");
            if (mAdvertiseCallback != null) {
                mBluetoothLeAdvertiser.stopAdvertising(mAdvertiseCallback);
                Logger.d("BluethhthLeJobService# stopAdvertising()22");
                mAdvertiseCallback = null;
            }
        }
    }

    /**
     * Static counterpart of stopAdvertising for callers without an instance; it acts on the same
     * static advertiser and callback.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void stopAdvertising2() {
        Logger.d("BluethhthLeJobService# stopAdvertising2()");
        if (mBluetoothLeAdvertiser != null) {
            Logger.d("BluethhthLeJobService# stopAdvertising2()22");
            if (mAdvertiseCallback != null) {
                mBluetoothLeAdvertiser.stopAdvertising(mAdvertiseCallback);
                Logger.d("BluethhthLeJobService# stopAdvertising2()33");
                mAdvertiseCallback = null;
            }
        }
    }

    /**
     * Builds the payload: one service UUID derived from HEAD_UUID, manufacturer data under id 0xE0
     * holding the UTF-8 bytes of mPhoneNumber, and no device name. A payload larger than the
     * advertiser accepts fails with ADVERTISE_FAILED_DATA_TOO_LARGE in onStartFailure, so a longer
     * phone number can keep advertising from starting.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private AdvertiseData buildAdvertiseData() {
        String str2= "736f7320-0000-1000-8000-00805f9b34fb";
        int abc = HEAD_UUID;
        byte[] adv_data = BluetoothLeService.intToByteArray_Big(abc);
        int mid = 0xE0;

        // mPhoneNumber has to be set by updateDoorAddress first; it stays null until a door row is
        // loaded.
        byte[] namespaceBytes = mPhoneNumber.getBytes(Charset.forName("UTF-8"));
        AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder();

        ParcelUuid.fromString(str2);
        // The advertised service UUID is built from HEAD_UUID by
        // BluetoothLeService.intToByteArray_Big and Utils.parseUuidFrom.
        dataBuilder.addServiceUuid(Utils.parseUuidFrom(adv_data));
        dataBuilder.setIncludeDeviceName(false);
        dataBuilder.addManufacturerData(mid,namespaceBytes);

        return dataBuilder.build();
    }


    /**
     * Non-connectable, so peers can read the payload but cannot connect; low-power mode uses the
     * longest advertising interval while high transmit power keeps the range.
     */
    @TargetApi(21)
    private AdvertiseSettings buildAdvertiseSettings() {
        AdvertiseSettings.Builder settingsBuilder = new AdvertiseSettings.Builder();
        settingsBuilder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_POWER);
        settingsBuilder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        settingsBuilder.setConnectable(false);
        // timeout 을 0으로 셋팅하면 광고가 무한히 반복한다.
        // 아래 timeoutMillis 는 최대 180000 까지 설정할 수 있다. ( 180초 = 3분 동안 광고 )
        settingsBuilder.setTimeout(0);

        return settingsBuilder.build();
    }

    /**
     * Failures are only logged and nothing retries; the scheduled StopStartAdverTising still runs
     * at the end of the cycle. Success resets mRetriesAfterFailure, which this class never
     * increments.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)

    private class MyAdvertiseCallback extends AdvertiseCallback {

        /*
            This will trigger on any error
         */
        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            switch (errorCode) {
                case ADVERTISE_FAILED_ALREADY_STARTED:
                    Logger.e("BluethhthLeJobService# Advertise failed: already started");
                    break;
                case ADVERTISE_FAILED_DATA_TOO_LARGE:
                    Logger.e("BluethhthLeJobService# Advertise failed: data too large");
                    break;
                case ADVERTISE_FAILED_FEATURE_UNSUPPORTED:
                    Logger.e("BluethhthLeJobService# Advertise failed: feature unsupported");
                    break;
                case ADVERTISE_FAILED_INTERNAL_ERROR:
                    Logger.e("BluethhthLeJobService# Advertise failed: internal error");
                    break;
                case ADVERTISE_FAILED_TOO_MANY_ADVERTISERS:
                    Logger.e("BluethhthLeJobService# Advertise failed: too many advertisers");
                    break;
                default:
                    Logger.e("BluethhthLeJobService# Advertise failed: default");
            }
        }

        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            mRetriesAfterFailure = 0; //Reset the counter
            Logger.d("BluethhthLeJobService# Advertising onStartSuccess");
        }

    }

    /**
     * Only logs; removing the task does not stop scanning, advertising or the GATT link here.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onTaskRemoved(Intent rootIntent) {
        Logger.d("BluethhthLeJobService# onTaskRemoved - " + rootIntent);
    }

    /**
     * Points logcat at IoTPassLog/IoTPassLog.txt under external storage. The size is read before
     * the directory is made, so it is 0 when the file does not exist, and mkdir creates only that
     * one level. logcat -c clears the buffer, then a separate logcat process keeps writing lines
     * tagged han at debug level, all other tags silenced, after this method returns; each call
     * starts another such process.
     */
    public void SaveLog() {

        String path = Environment.getExternalStorageDirectory() + "/IoTPassLog";
        File dir = new File(path);
        File file = new File(dir, "IoTPassLog.txt");
        //file 용량 확인
        long File_size = file.length();

        Logger.d("File_size = " + File_size);
        if (!dir.exists()) {
            dir.mkdir();
        }

        try {
            Runtime.getRuntime().exec("logcat -c");
            Runtime.getRuntime().exec("logcat -f " + file + " *:S han:D han:D");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules a broadcast to AlarmReceiver. Request code 0 with FLAG_UPDATE_CURRENT reuses one
     * PendingIntent, so cancel removes the previous alarm before the new one is set. RTC alarms do
     * not wake the device.
     */
    public void registerAlarm() {
        Logger.d("registerAlarm");
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.putExtra("iotpass", "iotpass");

        PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar cal = Calendar.getInstance();
        // Calendar is lenient, so seconds past 59 roll over: at 10:00:50, setting SECOND to 150
        // gives 10:02:30, which is 100 s ahead.
        cal.set(Calendar.SECOND, cal.get(Calendar.SECOND) + 100);

        // 60*60*1000 = 3,600,000 ms, one hour; only the SDK 23 branch uses it.
        long oneday = 60*60*1000;

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(pIntent);

        Logger.d("registerAlarm??");
        // SDK 23 and up: exact even while idle, one hour from now. SDK 19 to 22: exact at the
        // calendar time 100 s ahead. Older: an inexact alarm at that same time.
        if (Build.VERSION.SDK_INT >= 23) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC, (System.currentTimeMillis() ) + oneday, pIntent);
            Logger.d("registerAlarm 23");
        } else if (Build.VERSION.SDK_INT >= 19) {
            am.setExact(AlarmManager.RTC, cal.getTimeInMillis(), pIntent);
            Logger.d("registerAlarm 19");
        } else {
            am.set(AlarmManager.RTC, cal.getTimeInMillis(), pIntent);
            Logger.d("registerAlarm 19 <");
        }
    }
}
