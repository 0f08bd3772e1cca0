/*
 * Drives BluetoothLeService, the scan receivers, the job, the alarm and boot receivers, and
 * MainActivity's door rows under Robolectric's Bluetooth shadows. Doors are written into
 * DoorDBHelper or preferences, and scan results are fed either to the scanner's callbacks or to
 * PendingIntentScanReceiver as an intent. The outcome is read back from the advertiser, the
 * scanner's active scans, GATT writes and the app's history of ACTION_DATA_AVAILABLE broadcasts.
 * The service works off the main thread, so waitFor or a short sleep comes before looper idling.
 * Delayed steps such as the 15-second advertising window run by idling the main looper by that
 * time.
 */
package kr.co.draviria.iotpass.lte.user;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.ParcelUuid;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import kr.co.draviria.iotpass.lte.user.backgroundservices.AlarmReceiver;
import kr.co.draviria.iotpass.lte.user.backgroundservices.AlarmReceiver_Service;
import kr.co.draviria.iotpass.lte.user.backgroundservices.ApplicationDelBroadcast;
import kr.co.draviria.iotpass.lte.user.backgroundservices.BluethhthLeJobService;
import kr.co.draviria.iotpass.lte.user.backgroundservices.BluetoothBroadcastOnOffReceiver;
import kr.co.draviria.iotpass.lte.user.backgroundservices.BluetoothLeService;
import kr.co.draviria.iotpass.lte.user.backgroundservices.BluetoothLeServiceTest;
import kr.co.draviria.iotpass.lte.user.backgroundservices.Restart_Service;
import kr.co.draviria.iotpass.lte.user.backgroundservices.broadcastReceiverService;
import kr.co.draviria.iotpass.lte.user.database.DoorDBHelper;
import kr.co.draviria.iotpass.lte.user.main.MainActivity;
import kr.co.draviria.iotpass.lte.user.main.PendingIntentScanReceiver;
import kr.co.draviria.iotpass.lte.user.utils.CommandParser;
import kr.co.draviria.iotpass.lte.user.utils.Logger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static kr.co.draviria.iotpass.lte.user.ServerTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** The Bluetooth LE service, job, receivers and the live door state. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothJobsTest {
    private static final String PHONE = "01012345678";
    private static final String DOOR = "D0:BE:2C:A1:B2:C3";
    private static final String DATA_AVAILABLE = BluetoothLeService.ACTION_DATA_AVAILABLE;
    /**
     * Every extra key of a door broadcast is this package prefix followed by a name such as
     * EXTRA_COMMAND.
     */
    private static final String EXTRA = "kr.co.draviria.iotpass.lte.user.backgroundservices.";
    /**
     * Same UUID as Utils.DOOR_SERVICE_UUID, the service the scan filters on.
     */
    private static final ParcelUuid DOOR_SERVICE = ParcelUuid.fromString("0003CDD0-0000-1000-8000-00805f9b0133");
    /**
     * The same value that Utils.parseUuidFrom's own example gives. Advertising carries it as its
     * first service UUID.
     */
    private static final ParcelUuid PHONE_SERVICE = ParcelUuid.fromString("736f7320-0000-1000-8000-00805f9b34fb");

    private Application app;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Receivers keep their Bluetooth objects and state in static fields: start each test afresh.
        for (String field : new String[]{"mBluetoothManager", "mBluetoothAdapter", "mBluetoothLeAdvertiser", "mAdvertiseCallback"}) {
            ReflectionHelpers.setStaticField(PendingIntentScanReceiver.class, field, null);
        }
        // A leftover mPending true from an earlier test would change how the receiver treats the
        // next batch, so it is reset too.
        ReflectionHelpers.setStaticField(PendingIntentScanReceiver.class, "mPending", false);
    }

    /**
     * Two doors for PHONE. The second is the one the door-state test treats as having its mode
     * off, and its mode is later read back as getDoorMode at index 1.
     */
    private void storeDoors() {
        DoorDBHelper db = new DoorDBHelper(app, DoorDBHelper.DB_NAME, null, 1);
        db.insertDoor(PHONE, DOOR, "본사", "정문", 1, 0, "FW_2.10", "BLE_1.02");
        db.insertDoor(PHONE, "D0:BE:2C:D4:E5:F6", "본사", "후문", 0, 1, "FW_2.10", "BLE_1.02");
    }

    /** A door lock's advertisement as the scanner reports it: the door service UUID, 128 bits. */
    static ScanResult seen(String address) {
        // The door service UUID written least significant byte first, the order BLE advertisements
        // carry 128-bit UUIDs in.
        byte[] uuid = {0x33, 0x01, (byte) 0x9b, 0x5f, (byte) 0x80, 0x00, 0x00, (byte) 0x80, 0x00, 0x10, 0x00, 0x00,
                (byte) 0xd0, (byte) 0xcd, 0x03, 0x00};
        // 21 bytes: a 3-byte flags structure, then an 18-byte structure of one length byte, one
        // type byte and 16 UUID bytes.
        byte[] adv = new byte[5 + 16];
        // Each structure is a length counting the type byte, then the type: 0x01 is flags and 0x07
        // is a complete list of 128-bit service UUIDs. So 17 is 1 type byte plus 16 UUID bytes.
        adv[0] = 2; adv[1] = 0x01; adv[2] = 0x06; adv[3] = 17; adv[4] = 0x07;
        System.arraycopy(uuid, 0, adv, 5, 16);
        // parseFromBytes is not public API, so it is called by reflection.
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, adv));
        // RSSI -60 reappears later in the GATT greeting and in the broadcast's EXTRA_RSSI_VALUE.
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), record, -60,
                SystemClock.elapsedRealtimeNanos());
    }

    private ShadowBluetoothLeScanner scanner() {
        return shadowOf(adapter.getBluetoothLeScanner());
    }

    /**
     * The broadcast history spans the whole test, so callers use contains or an index and never
     * expect a fixed list.
     */
    private List<String> doorCommands() {
        List<String> commands = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (DATA_AVAILABLE.equals(intent.getAction())) {
                commands.add(intent.getStringExtra(EXTRA + "EXTRA_DEVICE_ADDRESS") + " " + intent.getStringExtra(EXTRA + "EXTRA_COMMAND"));
            }
        }
        return commands;
    }

    private void assertAdvertisesPhone() {
        AdvertiseData data = shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData();
        assertEquals(PHONE_SERVICE, data.getServiceUuids().get(0));
        // The manufacturer data under id 0x00E0 holds the phone number as plain text bytes.
        assertEquals(PHONE, new String(data.getManufacturerSpecificData().get(0x00E0)));
    }

    private BluetoothLeService startDoorService() throws Exception {
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().startCommand(0, 1).get();
        // 3452 is the id the service uses for its foreground notification.
        assertEquals(3452, shadowOf(service).getLastForegroundNotificationId());
        // The scan is registered off the main thread, so the test polls until a callback exists.
        waitFor(() -> !scanner().getScanCallbacks().isEmpty());
        return service;
    }

    private void report(ScanResult result) throws Exception {
        // The callbacks are copied first, because a callback can stop the scan and remove itself
        // from the shadow's list while it is being walked.
        for (ScanCallback callback : new ArrayList<ScanCallback>(scanner().getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void doorServiceAdvertisesThePhoneNumberToARegisteredDoorFor15Seconds() throws Exception {
        storeDoors();
        startDoorService();
        report(seen(DOOR));
        // Advertising is started by the service's own thread, so the ADVSTART broadcast is polled.
        waitFor(() -> doorCommands().contains(DOOR + " ADVSTART"));
        assertAdvertisesPhone();
        // The scan stops while the phone advertises to the door.
        waitFor(() -> scanner().getScanCallbacks().isEmpty());

        // After 15 seconds advertising ends with an ADVSTOP broadcast, and the scan starts again.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertTrue(doorCommands().contains(DOOR + " ADVSTOP"));
        waitFor(() -> !scanner().getScanCallbacks().isEmpty());
    }

    @Test
    public void doorServiceIgnoresADoorThatIsNotRegistered() throws Exception {
        storeDoors();
        startDoorService();
        report(seen("D0:BE:2C:99:99:99"));
        // The sleep gives the service's thread time to handle the unknown device before the looper
        // is idled.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(0, shadowOf(adapter.getBluetoothLeAdvertiser()).getAdvertisementRequestCount());
        assertTrue(doorCommands().isEmpty());
        // The scan stays active, since nothing was found to pause it for.
        assertTrue(!scanner().getScanCallbacks().isEmpty());
    }

    @Test
    public void doorServiceWithoutDoorsDoesNotScan() throws Exception {
        // Started without stored doors, the service still goes to the foreground but registers no
        // scan.
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().startCommand(0, 1).get();
        assertEquals(3452, shadowOf(service).getLastForegroundNotificationId());
        Thread.sleep(200);
        assertTrue(scanner().getScanCallbacks().isEmpty());
    }

    @Test
    public void doorServiceConnectsOverGattWhereTheAdapterCannotAdvertiseAndPassesOnDoorCommands() throws Exception {
        // Without multiple-advertisement support, the service connects to the door over GATT
        // instead of advertising.
        shadowOf(adapter).setIsMultipleAdvertisementSupported(false);
        storeDoors();
        startDoorService();
        report(seen(DOOR));
        ShadowLooper.idleMainLooper();
        List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(DOOR)).getBluetoothGatts();
        assertEquals(1, gatts.size());

        BluetoothGatt gatt = gatts.get(0);
        // The service's notify characteristic and its write-no-response characteristic are what
        // the service discovers on the door.
        BluetoothGattService uart = new BluetoothGattService(DOOR_SERVICE.getUuid(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(UUID.fromString("0003CDD1-0000-1000-8000-00805f9b0131"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        uart.addCharacteristic(tx);
        uart.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0003CDD2-0000-1000-8000-00805f9b0131"),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(uart);
        // Reporting the connection makes the service discover the services and write its greeting.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        ShadowLooper.idleMainLooper();
        // Connected, the phone greets the door with its number, and answers each door command with "0".
        assertEquals("BLE,-60," + PHONE + " ", new String(shadowOf(gatt).getLatestWrittenBytes()));

        // A notification of BLE,0,1,0 is answered with "0" and broadcast as command BLE. Its
        // second and third fields become the byte array {'0','1'}.
        tx.setValue("BLE,0,1,0".getBytes());
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx);
        assertEquals("0", new String(shadowOf(gatt).getLatestWrittenBytes()));
        Intent command = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("BLE", command.getStringExtra(EXTRA + "EXTRA_COMMAND"));
        assertArrayEquals(new byte[]{'0', '1'}, command.getByteArrayExtra(EXTRA + "EXTRA_COMMAND_BYTE_ARRAY_VALUE"));
        assertEquals(-60, command.getIntExtra(EXTRA + "EXTRA_RSSI_VALUE", 0));
    }

    /**
     * Builds a door broadcast by hand, as the service would send it, so MainActivity can be tested
     * without a running service.
     */
    private Intent doorData(String address, String command) {
        return new Intent(DATA_AVAILABLE).putExtra(EXTRA + "EXTRA_DEVICE_ADDRESS", address).putExtra(EXTRA + "EXTRA_COMMAND", command);
    }

    private int rowIcon(MainActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.lvDoorList);
        // The row view is made straight from the list's adapter. The looper is idled because the
        // icon may be set by posted work.
        ImageView icon = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.ivDoorimage);
        ShadowLooper.idleMainLooper();
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void doorBroadcastsChangeTheStateOfTheirRow() {
        storeDoors();
        // The Bluetooth LE system feature is reported as present before MainActivity is built.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // bliet_01 is the idle icon, and bliet_02 shows while a door is advertised to or has its
        // mode on.
        assertEquals(R.drawable.bliet_01, rowIcon(main, 0));

        app.sendBroadcast(doorData(DOOR, "ADVSTART"));
        ShadowLooper.idleMainLooper();
        // ADVSTART for DOOR changes only row 0. Row 1, another address, keeps the idle icon.
        assertEquals(R.drawable.bliet_02, rowIcon(main, 0));
        assertEquals(R.drawable.bliet_01, rowIcon(main, 1));
        app.sendBroadcast(doorData(DOOR, "ADVSTOP"));
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.bliet_01, rowIcon(main, 0));
        // A notification's raw bytes, binary ones too, are only logged.
        app.sendBroadcast(new Intent(DATA_AVAILABLE).putExtra(EXTRA + "EXTRA_DEVICE_ADDRESS", DOOR)
                .putExtra(EXTRA + "EXTRA_BYTE_VALUE", new byte[]{0x02, (byte) 0x81, 0x03}));
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.bliet_01, rowIcon(main, 0));

        // "BLE" '0' (opened) from the door whose mode is off turns its mode on; '4' turns it off.
        app.sendBroadcast(doorData("D0:BE:2C:D4:E5:F6", "BLE").putExtra(EXTRA + "EXTRA_COMMAND_BYTE_ARRAY_VALUE", new byte[]{'0', '0'})
                .putExtra(EXTRA + "EXTRA_RSSI_VALUE", -60).putExtra(EXTRA + "EXTRA_BYTE_VALUE", "BLE,0,0".getBytes()));
        ShadowLooper.idleMainLooper();
        // BLE with first byte '0' from the second door turns its mode on. Both the icon and the
        // stored doorMode change to 1.
        assertEquals(R.drawable.bliet_02, rowIcon(main, 1));
        assertEquals(1, new DoorDBHelper(app, DoorDBHelper.DB_NAME, null, 1).selectDoor().get(1).getDoorMode());
        // First byte '4' turns the mode off again, back to icon bliet_01 and doorMode 0.
        app.sendBroadcast(doorData("D0:BE:2C:D4:E5:F6", "BLE").putExtra(EXTRA + "EXTRA_COMMAND_BYTE_ARRAY_VALUE", new byte[]{'4', '1'}));
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.bliet_01, rowIcon(main, 1));
        assertEquals(0, new DoorDBHelper(app, DoorDBHelper.DB_NAME, null, 1).selectDoor().get(1).getDoorMode());
    }

    /**
     * Builds the intent the system delivers to a PendingIntent scan: callback type 1 and the list
     * of results.
     */
    private Intent scanResults(ScanResult... found) {
        ArrayList<ScanResult> results = new ArrayList<ScanResult>(Arrays.asList(found));
        return new Intent(app, PendingIntentScanReceiver.class).putExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, 1)
                .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, results);
    }

    @Test
    public void scanResultsByPendingIntentAdvertiseTheSavedPhoneNumberForASavedDoor() {
        // The saved doors are one string of addresses, each followed by a comma, so one door is
        // stored as "D0:BE:2C:A1:B2:C3,".
        app.getSharedPreferences("pref_blemac_save", 0).edit().putString("pref_blemac_save", DOOR + ",").commit();
        app.getSharedPreferences("pref_phonenumsave", 0).edit().putString("pref_phonenumsave", PHONE).commit();
        PendingIntentScanReceiver receiver = new PendingIntentScanReceiver();

        // A batch holding only an unknown address makes no advertising request.
        receiver.onReceive(app, scanResults(seen("D0:BE:2C:99:99:99")));
        assertEquals(0, shadowOf(adapter.getBluetoothLeAdvertiser()).getAdvertisementRequestCount());

        // A batch whose saved door comes after another device.
        receiver.onReceive(app, scanResults(seen("D0:BE:2C:99:99:99"), seen(DOOR)));
        assertAdvertisesPhone();
        assertEquals(DOOR + " ADVSTART", doorCommands().get(0));
        // Finding the door also starts BluetoothLeService.
        assertEquals(BluetoothLeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // 15 s later advertising ends and the scan by PendingIntent starts again.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        // The restarted scan has the door service filter and a PendingIntent, as Utils.startScan
        // builds it.
        assertEquals(DOOR_SERVICE, scanner().getActiveScans().get(0).scanFilters().get(0).getServiceUuid());
        assertTrue(scanner().getActiveScans().get(0).pendingIntent() != null);
    }

    @Test
    public void bootStartsTheNotificationTheDoorServiceAndTheScan() {
        // The boot broadcast shows notification 3452 at once and starts the door service. The scan
        // appears only after the looper runs 1 second.
        new broadcastReceiverService().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3452);
        assertEquals("IoTPass 동작 중", shadowOf(notification).getContentText());
        assertEquals(BluetoothLeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(DOOR_SERVICE, scanner().getActiveScans().get(0).scanFilters().get(0).getServiceUuid());
    }

    @Test
    public void alarmSchedulesTheScanJobWhichScansByPendingIntent() throws Exception {
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        // Without the "iotpass" extra, no job with id 1 is scheduled.
        assertNull(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1));
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("iotpass", "iotpass"));
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        assertEquals(BluethhthLeJobService.class.getName(), job.getService().getClassName());

        BluethhthLeJobService jobService = Robolectric.buildService(BluethhthLeJobService.class).create().get();
        // onStartJob returns true, so the job counts as still running. The scan is registered 1
        // second later on the main looper.
        assertTrue(jobService.onStartJob(null));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(DOOR_SERVICE, scanner().getActiveScans().get(0).scanFilters().get(0).getServiceUuid());
    }

    @Test
    public void serviceAlarmBringsTheDoorServiceBack() {
        // The service alarm starts Restart_Service, which then starts BluetoothLeService as a
        // foreground service.
        new AlarmReceiver_Service().onReceive(app, new Intent("AlarmService"));
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(Restart_Service.class.getName(), restart.getComponent().getClassName());
        Robolectric.buildService(Restart_Service.class, restart).create().startCommand(0, 1);
        assertEquals(BluetoothLeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bluetoothOnOffAndAppRemovalAreLogged() {
        // Logging is switched on only for this test and off again before the asserts, so a failing
        // assertion cannot leave it on.
        Logger.enableLog();
        new BluetoothBroadcastOnOffReceiver().onReceive(app,
                new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        new ApplicationDelBroadcast().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED));
        List<String> logged = new ArrayList<String>();
        // Both receivers log under the tag "han".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("han")) {
            logged.add(item.msg);
        }
        Logger.disableLog();
        assertTrue(logged.contains("BluethhthLeJobService# BluetoothAdapter.STATE_OFF"));
        assertTrue(logged.contains("intent getAction = " + Intent.ACTION_PACKAGE_REMOVED));
    }

    @Test
    public void testServiceRunsInTheForegroundWithItsNotification() {
        // BluetoothLeServiceTest also runs in the foreground under id 3452 with the same
        // notification text.
        BluetoothLeServiceTest service = Robolectric.buildService(BluetoothLeServiceTest.class).create().startCommand(0, 1).get();
        assertEquals(3452, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("IoTPass 동작 중", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText());
    }

    private static String command(String value) {
        // CommandParser reads only the value, so any UUID and zero properties will do.
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0);
        characteristic.setValue(value.getBytes());
        return CommandParser.getCommand(characteristic);
    }

    @Test
    public void commandParserNamesTheDoorCommands() {
        assertEquals("BLE", command("BLE,0,1"));
        assertEquals("MODEON", command("MODEON,1"));
        assertEquals("MODEOFF", command("MODEOFF,1"));
        assertEquals("MODEGET", command("MODEGET,1"));
        assertEquals("WORK", command("WORK,1"));
        // BLE needs at least three fields, so BLE,0 gives null. A name the parser does not know,
        // such as OPEN, also gives null.
        assertNull(command("BLE,0"));
        assertNull(command("OPEN,0,1"));
    }
}
