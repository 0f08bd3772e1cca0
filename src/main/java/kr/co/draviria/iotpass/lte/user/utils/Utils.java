package kr.co.draviria.iotpass.lte.user.utils;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelUuid;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.UUID;

import kr.co.draviria.iotpass.lte.user.main.IDSerachActivity;
import kr.co.draviria.iotpass.lte.user.main.LoginMainActivity;
import kr.co.draviria.iotpass.lte.user.main.MainActivity;
import kr.co.draviria.iotpass.lte.user.main.MainAsActivity;
import kr.co.draviria.iotpass.lte.user.main.PassWordChangeMainActivity;
import kr.co.draviria.iotpass.lte.user.main.PassWordRequestMainActivity;
import kr.co.draviria.iotpass.lte.user.main.PendingIntentScanReceiver;
import kr.co.draviria.iotpass.lte.user.main.SignOutMainActivity;
import kr.co.draviria.iotpass.lte.user.main.SplashPageActivity;

/**
 * Server connection, byte helpers and the Bluetooth LE scan shared by the screens and services.
 */
public class Utils {

    /** 0: live server (SERVERIP), 1: test server (SERVERIP_TEST). */
    public static int FLAG_SERVER = 0;
    public static int FLAG_PASSWORD_CHECK = 1;
    public static int Refresh_flag = 0;
    public static int SERVER_VER_CHECK = 1;

    /** The setting "iotpass.server" (a system property) overrides both hosts, "iotpass.port" the port. */
    public static String SERVERIP = "server.example";
    public static String SERVERIP_TEST = "203.0.113.10";
    public static int SERVERPORT = 7000;
    static final int CONNECT_TIMEOUT = 3000;
    static final int READ_TIMEOUT = 15000;

    public static final String AESKEY = "dRaViRiA-IoTPass-LTE-user-AES256";

    /** Service of the door locks that the scan looks for. */
    static final ParcelUuid DOOR_SERVICE_UUID = ParcelUuid.fromString("0003CDD0-0000-1000-8000-00805f9b0133");
    static final int SCAN_REQUEST_CODE = 0x5CA;

    public static ProgressDialog mProgressLteDialog = null;
    public static ProgressDialog mProgressLteDialog2 = null;

    /**
     * Sends one request (cmd, body length as 2 bytes little-endian, body) to the server on the
     * caller's thread and returns at once: 0 when sent, -1 when the server could not be reached.
     * A thread then reads the reply (same header, then the data) and hands the data to the screen
     * that handles cmd, as onReceive(nCmd, data).
     */
    public static int SocketcClientConnect(final byte cmd, byte[] body, final int nCmd, int flagServer) {
        String host = System.getProperty("iotpass.server", flagServer == 0 ? SERVERIP : SERVERIP_TEST);
        int port = Integer.getInteger("iotpass.port", SERVERPORT);
        final Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            socket.setSoTimeout(READ_TIMEOUT);
            OutputStream out = socket.getOutputStream();
            out.write(new byte[]{cmd, (byte) body.length, (byte) (body.length >> 8)});
            out.write(body);
            out.flush();
        } catch (IOException e) {
            Logger.e("Utils# connect " + host + ":" + port + " failed: " + e);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            return -1;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data;
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    byte[] header = new byte[3];
                    in.readFully(header);
                    data = new byte[(header[1] & 0xFF) | (header[2] & 0xFF) << 8];
                    in.readFully(data);
                    socket.close();
                } catch (IOException e) {
                    Logger.e("Utils# reply of cmd " + cmd + " failed: " + e);
                    return;
                }
                dispatch(cmd, nCmd, data);
            }
        }).start();
        return 0;
    }

    /** The handler table: which screen takes the reply of each server command. */
    static void dispatch(byte cmd, int nCmd, byte[] data) {
        switch (cmd) {
            case 1:
                LoginMainActivity.onReceive(nCmd, data);
                break;
            case 9:
            case 13:
            case 16:
                if (LoginMainActivity.mContext != null) {
                    LoginMainActivity.onReceive(nCmd, data);
                } else {
                    SplashPageActivity.onReceive(nCmd, data);
                }
                break;
            case 4:
            case 10:
            case 11:
            case 26:
                MainActivity.onReceive(nCmd, data);
                break;
            case 5:
                IDSerachActivity.onReceive(nCmd, data);
                break;
            case 6:
                PassWordRequestMainActivity.onReceive(nCmd, data);
                break;
            case 7:
                PassWordChangeMainActivity.onReceive(nCmd, data);
                break;
            case 8:
                SignOutMainActivity.onReceive(nCmd, data);
                break;
            case 14:
                MainAsActivity.onReceive(nCmd, data);
                break;
            default:
                Logger.e("Utils# no handler for cmd " + cmd);
        }
    }

    public static int byteArrayToInt_Big(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    public static int byteArrayToInt_Little(byte[] bytes) {
        int value = 0;
        for (int i = bytes.length - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    /** MD5 of the text as 32 lower-case hex digits. */
    public static String getMD5Hash(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes())) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean spaceCheck(String s) {
        return s.contains(" ");
    }

    /**
     * A 16- or 32-bit UUID, least significant byte first, in the Bluetooth base UUID:
     * {0x20, 0x73, 0x6F, 0x73} gives 736f7320-0000-1000-8000-00805f9b34fb.
     */
    public static ParcelUuid parseUuidFrom(byte[] uuidBytes) {
        long value = byteArrayToInt_Little(uuidBytes) & 0xFFFFFFFFL;
        return new ParcelUuid(new UUID((value << 32) | 0x1000L, 0x800000805F9B34FBL));
    }

    /** Scans for the door service; results go by PendingIntent to PendingIntentScanReceiver. */
    public static void startScan(Context context) {
        BluetoothLeScanner scanner = getScanner(context);
        if (scanner != null) {
            ScanFilter filter = new ScanFilter.Builder().setServiceUuid(DOOR_SERVICE_UUID).build();
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            scanner.startScan(Collections.singletonList(filter), settings, scanIntent(context, new Intent(context, PendingIntentScanReceiver.class)));
        }
    }

    public static void stopScan(Context context) {
        stopScan(context, new Intent(context, PendingIntentScanReceiver.class));
    }

    /** Stops the scan whose results are delivered with intent. */
    public static void stopScan(Context context, Intent intent) {
        BluetoothLeScanner scanner = getScanner(context);
        if (scanner != null) {
            scanner.stopScan(scanIntent(context, intent));
        }
    }

    static PendingIntent scanIntent(Context context, Intent intent) {
        return PendingIntent.getBroadcast(context, SCAN_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Null while Bluetooth is off or missing. */
    static BluetoothLeScanner getScanner(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return adapter == null ? null : adapter.getBluetoothLeScanner();
    }
}
