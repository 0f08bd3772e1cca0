/*
 * Shows a splash screen with the app version and a fading image, then after 1.5 s checks
 * permissions and the battery-optimization exemption before starting an automatic login.
 * AutoLoginCheck checks that GPS and Bluetooth are on and reads the phone number into a static
 * field. AutoLoginSend packs that number into a fixed-layout 501-byte request and sends it through
 * Utils.SocketcClientConnect. The static onReceive handles server replies by command code: after a
 * successful login it requests the door list, stores the parsed doors in the local DB and opens
 * MainActivity. Failures go to displayToastHandler, which shows a toast, dismisses the shared
 * progress dialog and opens a notice screen chosen from the title text. Static fields such as
 * mContext, strPhoneNum and mProgressDialog are shared between the instance code and the static
 * receiver, so onCreate must run before onReceive can reach mContext.
 */
package kr.co.draviria.iotpass.lte.user.main;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kr.co.draviria.iotpass.lte.user.R;
import kr.co.draviria.iotpass.lte.user.database.DoorDBHelper;
import kr.co.draviria.iotpass.lte.user.utils.AES256Util;
import kr.co.draviria.iotpass.lte.user.utils.Logger;
import kr.co.draviria.iotpass.lte.user.utils.Utils;

import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.net.URLCodec;

public class SplashPageActivity extends Activity {
    /**
     * Static and set to this activity in onCreate. The static receiver and handler use it to show
     * toasts, open the door DB and start activities, so it always refers to the most recently
     * created instance.
     */
    static Context mContext;
    /**
     * Starts as the literal text "NULL" and is replaced by the Firebase instance-id token when
     * that asynchronous task succeeds. AutoLoginSend copies whatever it holds at send time into
     * the login body from byte 71, so a login sent before the token arrives carries the initial
     * text.
     */
    public static String strAppId = "NULL";
    /**
     * Filled by AutoLoginCheck from the SIM line number, with "+82" rewritten to "0".
     * AutoLoginSend sends nothing while it is null, and onReceive upper-cases it to use as the
     * user id.
     */
    public static String strPhoneNum = null;
    /**
     * Static so the static receiver and handler can close it. Every dismissal checks isShowing
     * first, and most also swallow IllegalArgumentException.
     */
    private static ProgressDialog mProgressDialog = null;
    /**
     * The mScan fields are overwritten on each pass of the door-list loop in onReceive, so after
     * parsing they hold the values of the last door in the list.
     */
    static String mScanDoorAddress = null;                    //도어 락 맥 어드레스 주소.
    static String mScanDoorName = null;                    //도어 락 이름.
    static String mScanGroupName = null;                    //도어 락 그룹 이름.
    static String mScanUserId = null;                    //도어 락 사용자 아이디
    static int mScanModeOnOff = 0;                        //도어 락 열림,닫힘 정보
    static int mScanSenSor = 0;                            //도어 락 문 센서 정보.

    static String mDoorVer = null;                            //도어 락 문 펌웨어버전정보.
    static String mBleVer = null;                            //도어 락 BLE 버전정보.

    /**
     * Delay in milliseconds before mRun runs the permission and login checks, which leaves time
     * for the splash animation and the Firebase token request.
     */
    private final int SPLASH_DISPLAY_LENGTH = 1500; //대기 시간(ms)
    ImageView ivSplash = null;
    TextView tv_ver = null;

    /**
     * Cleared by onBackPressed so that a still-pending mRun does nothing after the user has backed
     * out of the splash.
     */
    private boolean mHandlerFlag = true;
    private Handler mHandler = new Handler();
    /**
     * Posted once from onCreate. It gates the auto login on the OS level, on the runtime
     * permissions and on the battery-optimization exemption, in that order.
     */
    private Runnable mRun = new Runnable() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void run() {
            Logger.d("SplashPageActivity# run mHandler.post");
            // If the user pressed back during the delay, the run ends here without any checks or
            // navigation.
            if (mHandlerFlag) {
                Logger.d("SplashPageActivity# loading finished. go to MainActivity");

                // Below API 23 (Marshmallow) none of the login path runs; only an unsupported-OS
                // notice is shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//마쉬멜로 이상이면
                    Logger.d("SplashPageActivity# finish. page down");
                    // Continues only when none of the checked permissions is denied. Otherwise the
                    // user is sent to PermissonActivity and the splash finishes.
                    if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_DENIED &&
                            checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_DENIED &&
                            checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_DENIED) {
                        Logger.d("checkPermission ok ");

                        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                        String packageName = getPackageName();
                        // With the exemption already granted, login starts at once. Without it,
                        // the system exemption request is opened with request code 1130, and
                        // onActivityResult repeats this same check-and-login sequence when the
                        // user returns.
                        if(pm.isIgnoringBatteryOptimizations(packageName)){
                            // AutoLoginCheck returns true only after it has read a phone number.
                            // The progress dialog is shown before sending and is closed later by
                            // onReceive or by displayToastHandler.
                            if(AutoLoginCheck()){
                                startConnectProgress("자동 로그인 중입니다.\n잠시만 기다려주세요.");
                                AutoLoginSend();
                            }
                        }else{
                            //isIgnoringBatteryOptimizations 액티비티 전환
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                            intent.setData(Uri.parse("package:" + packageName));
                            // 1130 is the request code that onActivityResult matches to recognise
                            // the return from this settings screen.
                            startActivityForResult(intent, 1130);
                        }
                    } else {
                        Intent intent = new Intent(SplashPageActivity.this, PermissonActivity.class);
                        startActivity(intent);
                        // Any open dialog is closed before finish so it does not outlive the
                        // activity window.
                        try {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                        } catch (IllegalArgumentException e) {

                        }
                        finish();
                    }
                } else {//마쉬멜로 버젼보다 낮으면 미지원 안내.
                    // This title contains neither "GPS" nor "블루투스", so displayToastHandler routes
                    // it to AutoLoginActivity.
                    String strTitle = "Android OS 5이하 버전은 지원되지 않습니다.";
                    String strMsg = "OS 업데이트 후 사용 부탁 드립니다.";
                    Message msg = displayToastHandler.obtainMessage();
                    Bundle data = new Bundle();
                    data.putString("title", strTitle);
                    data.putString("msg", strMsg);
                    msg.setData(data);
                    displayToastHandler.sendMessage(msg);
                }
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the views inflated from the layout pick
        // it up.
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
        setContentView(R.layout.activity_splash_page);

        Logger.d("SplashPageActivity# onCreate ##");
        // The static context must be set here because onReceive and displayToastHandler are static
        // and have no other route to an activity.
        mContext = this;
        // Lifts the thread-policy restrictions for this thread, such as disk or network access on
        // the main thread. The SDK check guards the StrictMode API, which older platforms lack.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        int t = this.getIntent().getFlags();
        // When the activity is relaunched while its task already exists and is only brought to the
        // front, the splash closes at once and does not repeat the login.
        if ((t & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {

            }
            finish();
        } else {
            // This is a fresh launch: show the version, start the fade and schedule mRun.
            tv_ver = (TextView) findViewById(R.id.tv_ver);
            String appVersion = getAppVersion();
            tv_ver.setText(appVersion);

            Logger.d("SplashPageActivity# loading start!");
            Logger.d("SplashPageActivity# ver = " + appVersion);

            ivSplash = (ImageView) findViewById(R.id.ivSplash);
            Animation alphaAnim = AnimationUtils.loadAnimation(this, R.anim.alpha);
            ivSplash.startAnimation(alphaAnim);
            // mRun runs on the main thread 1500 ms from now unless the activity is backed out
            // first.
            mHandler.postDelayed(mRun, SPLASH_DISPLAY_LENGTH);


            // The token is fetched asynchronously and only overwrites strAppId on success, so a
            // failure leaves the previous value in place.
            FirebaseApp.initializeApp(mContext);
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                    try {
                        // getResult throws when the task failed; the catch below keeps strAppId
                        // unchanged in that case.
                        String token = task.getResult().getToken();
                        Logger.d("FirebaseInstanceId token = " + token);
                        strAppId = token;
                    } catch (Exception e) {
                        // APP ID 가져오기 실패 시 기존 값 유지.
                    }
                }
            });
        }
    }

    //자동 로그인 Check. 전화번호, gps사용 확인 및 블루투스 사용 확인.
    public boolean AutoLoginCheck() {
        // Returns true only when GPS is on, a Bluetooth adapter exists and is enabled,
        // READ_PHONE_STATE is granted and a line number is available. Each failed check sends a
        // notice to displayToastHandler instead, except a missing phone permission, which returns
        // false silently.
        boolean mAutoFlage = false;
        LocationManager locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
        // GPS is checked first. Its notice title contains "GPS", so displayToastHandler opens
        // AutoLoginGpsActivity.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            //GPS 비활성화 안내
            try {
                Toast.makeText(mContext, "위치(GPS)를 활성화 해주세요.", Toast.LENGTH_LONG).show();
            } catch (WindowManager.BadTokenException e) {

            }
            String strTitle = "위치(GPS)를 활성화 해주세요.";
            String strMsg = "활성화 후 APP 종료 후 다시 실행 시켜 주세요.";
            //GPS 현재상태 표시 핸들러로 전송
            Message msg = displayToastHandler.obtainMessage();
            Bundle data = new Bundle();
            data.putString("title", strTitle);
            data.putString("msg", strMsg);
            msg.setData(data);
            displayToastHandler.sendMessage(msg);
        } else {
            BluetoothAdapter mBlueAdapter = BluetoothAdapter.getDefaultAdapter();
            // A null default adapter means the device has no Bluetooth hardware. That title
            // contains "BLE" but neither "GPS" nor "블루투스", so it routes to AutoLoginActivity.
            if (mBlueAdapter == null) {
                try {
                    Toast.makeText(this, "BLE가 지원되지 않는 기기 입니다", Toast.LENGTH_LONG).show();
                } catch (WindowManager.BadTokenException e) {

                }
                String strTitle = "BLE가 지원되지 않는 기기 입니다";
                String strMsg = "";
                //BLE 현재상태 표시 핸들러로 전송
                Message msg = displayToastHandler.obtainMessage();
                Bundle data = new Bundle();
                data.putString("title", strTitle);
                data.putString("msg", strMsg);
                msg.setData(data);
                displayToastHandler.sendMessage(msg);
            } else {
                if (mBlueAdapter.isEnabled()) {
                    Logger.d(" LoginMainActivity 22 # 활성화");
                    //전화 번호 얻어오기.
                    TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    // getLine1Number requires this permission. Without it the method falls through
                    // and returns false.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                            == PackageManager.PERMISSION_GRANTED) {
                        // The line number can be null when the SIM exposes none, which leads to
                        // the no-USIM notice below.
                        strPhoneNum = telManager.getLine1Number();
                        Logger.d("strPhoneNum = " + strPhoneNum);
                        if (strPhoneNum != null) {
                            // Converts the international form to the domestic form, for example
                            // "+821012345678" becomes "01012345678". replace rewrites every
                            // occurrence of "+82", not only the prefix.
                            if (strPhoneNum.startsWith("+82")) {
                                strPhoneNum = strPhoneNum.replace("+82", "0");
                            }
                            Logger.d("strPhoneNum = " + strPhoneNum);
                            mAutoFlage = true;
                        } else {
                            String strTitle = "USIM 정보가 없습니다.";
                            String strMsg = "개통 후 사용해 주세요.";
                            //통신정보 표시 핸들러로 전송
                            Message msg = displayToastHandler.obtainMessage();
                            Bundle data = new Bundle();
                            data.putString("title", strTitle);
                            data.putString("msg", strMsg);
                            msg.setData(data);
                            displayToastHandler.sendMessage(msg);
                        }
                    }
                } else {
                    Logger.d(" LoginMainActivity 22 # 비활성화");
                    try {
                        Toast.makeText(this, "블루투스를 활성화 해주세요.", Toast.LENGTH_LONG).show();
                    } catch (WindowManager.BadTokenException e) {

                    }
                    // This title contains "블루투스", so displayToastHandler opens
                    // AutoLoginBluetoothActivity.
                    String strTitle = "블루투스를 활성화 해주세요.";
                    String strMsg = "블루투스 활성화 후 APP 종료 후 다시 실행 시켜 주세요.";
                    //BLE 현재상태 표시 핸들러로 전송
                    Message msg = displayToastHandler.obtainMessage();
                    Bundle data = new Bundle();
                    data.putString("title", strTitle);
                    data.putString("msg", strMsg);
                    msg.setData(data);
                    displayToastHandler.sendMessage(msg);
                }
            }
        }
        return mAutoFlage;
    }





    //자동 로그인 실행.
    public void AutoLoginSend() {
        // Builds the login request, command 0x10, as a 501-byte zero-filled body with fields at
        // fixed offsets. The encrypted number is at 0, the hash of the number at 33, "FCM" at 66,
        // the push token at 71, the MAC text at 321, the model at 471 and the OS release at 491.
        // The gap to the next offset bounds each slot: 33, 33, 5, 250, 150, 20 and 10 bytes.
        Logger.d("AutoLoginSend()");
        if (strPhoneNum != null) {
            byte[] body = new byte[501];
            // The password field is the MD5 hash of the phone number, so no user-entered secret is
            // involved.
            String mMd5Pass = Utils.getMD5Hash(strPhoneNum);
            String mGcm = "FCM";
            String mmodel = android.os.Build.MODEL;
            String mos = android.os.Build.VERSION.RELEASE;
            // If any encryption step throws, the catch blocks only print the trace and this
            // eleven-zero string is sent in its place.
            String strAesNum = "00000000000";

            WifiManager mng = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            mng.getConnectionInfo();
            // Reads the MAC text for the wlan0 interface through LoginMainActivity's helper.
            String mac = LoginMainActivity.getMACAddress("wlan0");
            try {
                AES256Util aes256 = new AES256Util(Utils.AESKEY);
                URLCodec codec = new URLCodec();
                // The number is URL-encoded first and then AES-encrypted with Utils.AESKEY.
                strAesNum = aes256.aesEncode(codec.encode(strPhoneNum));
                Logger.d("버튼 클릭 strAesNum =" + strAesNum);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (EncoderException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            }
            // Each copy uses the character count as the byte count, which matches the byte length
            // only for single-byte text. Only the model is clamped; the other values are expected
            // to fit their slots.
            System.arraycopy(strAesNum.getBytes(), 0, body, 0, strAesNum.length());
            System.arraycopy(mMd5Pass.getBytes(), 0, body, 33, mMd5Pass.length());
            System.arraycopy(mGcm.getBytes(), 0, body, 66, mGcm.length());
            System.arraycopy(strAppId.getBytes(), 0, body, 71, strAppId.length());

            System.arraycopy(mac.getBytes(), 0, body, 321, mac.length());
            // Clamped to the 20-byte model slot, so a 25-character model name sends only its first
            // 20 characters.
            System.arraycopy(mmodel.getBytes(), 0, body, 471, Math.min(mmodel.length(), 20));
            System.arraycopy(mos.getBytes(), 0, body, 491, mos.length());

            // A non-negative return counts as success. The reply itself comes back through
            // onReceive.
            int mRetState = Utils.SocketcClientConnect((byte) 0x10, body, 1, Utils.FLAG_SERVER);

            // The local door table is emptied so that the door list inserted later by onReceive
            // starts from a clean table.
            if (mRetState >= 0) {
                DoorDBHelper dbHelper = new DoorDBHelper(mContext, DoorDBHelper.DB_NAME, null, 1);
                dbHelper.removeAll();
            } else {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // Title without "GPS" or "블루투스", so the handler shows AutoLoginActivity.
                String strTitle = "서버 연결에 실패했습니다.";
                String strMsg = "잠시후 다시 시도해 주세요.";
                //서버 연결 실패 표시 핸들러로 전송
                Message msg = displayToastHandler.obtainMessage();
                Bundle data = new Bundle();
                data.putString("title", strTitle);
                data.putString("msg", strMsg);
                msg.setData(data);
                displayToastHandler.sendMessage(msg);
            }

        }
    }


    //수신 결과 처리.
    public static void onReceive(int CMD, byte[] mContent) {
        // Static dispatcher for server replies. mContent[0] is the status byte. Command 0x01
        // handles login, 0x02 the door list, 0x03 is forwarded to MainActivity and 0x08 handles
        // the update notice. Other commands and unlisted statuses are ignored.
        Logger.d("LoginMainActivity # #### onReceive cmd = " + CMD + " ####");
        switch (CMD) {
            case 0x01:
                // Login succeeded, so a 16-byte door-list request, command 0x0D, is built. The
                // upper-cased phone id goes at 0, and the two sort flags and the extension flag go
                // at 13, 14 and 15. An 11-digit number fills bytes 0–10 and leaves 11–12 zero. The
                // flags are written after the copy, so they always occupy the last three bytes.
                if (mContent[0] == 0x00) {
                    Logger.d("## LoginMainActivity ## #### 로그인 성공");
                    String userid = strPhoneNum.toUpperCase();
                    byte[] body = new byte[16];
                    System.arraycopy(userid.getBytes(), 0, body, 0, userid.length());
                    // Both sort flags are parsed from strings held by LoginMainActivity. parseInt
                    // throws NumberFormatException if either is not numeric.
                    int mAscending = Integer.parseInt(LoginMainActivity.NAME_ASCENDING_ORDER);//Ascending(0), Descending(1)
                    int mAscendingEx = Integer.parseInt(LoginMainActivity.ASCENDING_ORDER);

                    int ext_flag = LoginMainActivity.EXT_FLAG;
                    body[13] = (byte) mAscending;//Ascending(0), Descending(1)
                    body[14] = (byte) mAscendingEx;//Ascending(0), Descending(1)
                    body[15] = (byte) ext_flag;
                    Utils.SocketcClientConnect((byte) 0x0D, body, 2, Utils.FLAG_SERVER);

                } else if (mContent[0] == 0x01) {
                    Logger.d("## LoginMainActivity ## #### 입력된 정보를 확인해주세요.");
                    String strTitle = "서버에 사용자 등록이 필요 합니다.";
                    String strMsg = "구매하신 대리점에 문의 바랍니다.";
                    //로그인 실패 표시
                    Message msg = displayToastHandler.obtainMessage();
                    Bundle bdData = new Bundle();
                    bdData.putString("title", strTitle);
                    bdData.putString("msg", strMsg);
                    msg.setData(bdData);
                    displayToastHandler.sendMessage(msg);
                } else if (mContent[0] == 0x02) {
                    Logger.d("## LoginMainActivity ## #### 등록이 초과 되었습니다.");
                    String strTitle = "사용자 등록이 초과 되었습니다.";
                    String strMsg = "구매하신 대리점에 문의 바랍니다.";
                    //로그인 실패 표시
                    //로그인 실패 표시
                    Message msg = displayToastHandler.obtainMessage();
                    Bundle bdData = new Bundle();
                    bdData.putString("title", strTitle);
                    bdData.putString("msg", strMsg);
                    msg.setData(bdData);
                    displayToastHandler.sendMessage(msg);
                } else if (mContent[0] == 0x03) {
                    Logger.d("## LoginMainActivity ## #### 통신 오류 입니다.");
                    Logger.d("## LoginMainActivity ## #### DB업데이트 ERROR");
                    String strTitle = "서버 등록에 실패하였습니다.";
                    String strMsg = "구매하신 대리점에 문의 바랍니다.";
                    //로그인 실패 표시
                    Message msg = displayToastHandler.obtainMessage();
                    Bundle bdData = new Bundle();
                    bdData.putString("title", strTitle);
                    bdData.putString("msg", strMsg);
                    msg.setData(bdData);
                    displayToastHandler.sendMessage(msg);
                } else if (mContent[0] == 0x04) {
                    Logger.d("## LoginMainActivity ## #### 등록된 출입문이 없습니다.");
                    String strTitle = "등록된 출입문이 없습니다.";
                    String strMsg = "구매하신 대리점에 문의 바랍니다.";
                    //로그인 실패 표시
                    //로그인 실패 표시
                    Message msg = displayToastHandler.obtainMessage();
                    Bundle bdData = new Bundle();
                    bdData.putString("title", strTitle);
                    bdData.putString("msg", strMsg);
                    msg.setData(bdData);
                    displayToastHandler.sendMessage(msg);
                } else if (mContent[0] == 0x05) {
                    Logger.d("## LoginMainActivity ## #### DB업데이트 ERROR");
                    String strTitle = "서버 등록에 실패하였습니다.";
                    String strMsg = "구매하신 대리점에 문의 바랍니다.";
                    //로그인 실패 표시
                    //로그인 실패 표시
                    Message msg = displayToastHandler.obtainMessage();
                    Bundle bdData = new Bundle();
                    bdData.putString("title", strTitle);
                    bdData.putString("msg", strMsg);
                    msg.setData(bdData);
                    displayToastHandler.sendMessage(msg);
                } else if (mContent[0] == (byte) 0x99) {
                    Logger.d("## LoginMainActivity ## #### ERROR");
                    String strTitle = "서버 등록에 실패하였습니다.";
                    String strMsg = "구매하신 대리점에 문의 바랍니다.";
                    //로그인 실패 표시
                    Message msg = displayToastHandler.obtainMessage();
                    Bundle bdData = new Bundle();
                    bdData.putString("title", strTitle);
                    bdData.putString("msg", strMsg);
                    msg.setData(bdData);
                    displayToastHandler.sendMessage(msg);
                }
                break;
            case 0x02:
                if (mContent[0] == 0x00) {        //리스트 등록.
                    try {
                        // Blocks the calling thread for one second before parsing the list.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ArrayList<Object> data_db = new ArrayList<Object>();
                    Logger.d("## LoginMainActivity ## #### 유저 리스트");
                    byte[] byteState = new byte[1];
                    byte[] bytDoorSize = new byte[2];
                    byte[] bytDoorGroupName = new byte[33];
                    byte[] bytDoorName = new byte[64];
                    byte[] bytDoorMac = new byte[7];
                    byte[] bytDoorOnOff = new byte[1];
                    byte[] bytDoorSenSor = new byte[1];
                    byte[] bytBleVer = new byte[21];
                    byte[] bytFwVer = new byte[21];

                    System.arraycopy(mContent, 0, byteState, 0, 1);
                    // The door count comes from bytes 1–2 (little-endian), clamped to the number
                    // of full 148-byte records after the 3-byte header. For example, a header
                    // count of 5 with a 299-byte reply gives (299-3)/148 = 2 doors. A reply
                    // shorter than 3 bytes gives 0.
                    int nDoorSize = 0;
                    if (mContent.length >= 3) {
                        System.arraycopy(mContent, 1, bytDoorSize, 0, 2);
                        nDoorSize = Math.min(Utils.byteArrayToInt_Little(bytDoorSize), (mContent.length - 3) / 148);
                    }
                    Logger.d("LoginMainActivity # ## nDoorSize = " + nDoorSize);
                    // With no doors, the notice is sent and the method returns here.
                    // displayToastHandler then closes the progress dialog.
                    if (nDoorSize == 0) {
                        String strTitle = "등록된 출입문이 없습니다.";
                        String strMsg = "구매하신 대리점에 문의 바랍니다.";
                        //로그인 실패 표시
                        Message msg = displayToastHandler.obtainMessage();
                        Bundle bdData = new Bundle();
                        bdData.putString("title", strTitle);
                        bdData.putString("msg", strMsg);
                        msg.setData(bdData);
                        displayToastHandler.sendMessage(msg);
                        return;
                    }
                    // 출입문 한 건당 148바이트: 그룹명(33), 이름(64), MAC(7), 열림(1), 센서(1), BLE 버전(21), 펌웨어 버전(21)
                    for (int j = 0; j < nDoorSize; j++) {
                        // Record j starts at 3 + j*148. For j = 1 that puts the group name at 151,
                        // the name at 184, the MAC at 248, on/off at 255, the sensor at 256, the
                        // BLE version at 257 and the firmware version at 278.
                        System.arraycopy(mContent, j * 148 + 3, bytDoorGroupName, 0, 33);
                        System.arraycopy(mContent, j * 148 + 3 + 33, bytDoorName, 0, 64);
                        System.arraycopy(mContent, j * 148 + 3 + 97, bytDoorMac, 0, 7);
                        System.arraycopy(mContent, j * 148 + 3 + 104, bytDoorOnOff, 0, 1);
                        System.arraycopy(mContent, j * 148 + 3 + 105, bytDoorSenSor, 0, 1);
                        System.arraycopy(mContent, j * 148 + 3 + 106, bytBleVer, 0, 21);
                        System.arraycopy(mContent, j * 148 + 3 + 127, bytFwVer, 0, 21);

                        Utils.byteArrayToInt_Big(byteState);
                        // Each field is decoded over its full fixed width, so padding remains in
                        // the string. Only the group and door names are passed through
                        // LoginMainActivity.rtrim before storage.
                        String mDoorGroupName = new String(bytDoorGroupName, 0, bytDoorGroupName.length);
                        String mDoorName = new String(bytDoorName, 0, bytDoorName.length);
                        String mDoorMac = new String(bytDoorMac, 0, bytDoorMac.length);
                        int mDoorOnOff = Utils.byteArrayToInt_Big(bytDoorOnOff);
                        int mDoorSenSor = Utils.byteArrayToInt_Big(bytDoorSenSor);
                        String mDoorBleVer = new String(bytBleVer, 0, bytBleVer.length);
                        String mDoorVer = new String(bytFwVer, 0, bytFwVer.length);
                        Logger.d("## LoginMainActivity ## #### mDoorName = " + mDoorName);
                        Logger.d("## LoginMainActivity ## #### mDoorMac = " + mDoorMac);
                        Logger.d("## LoginMainActivity ## #### mDoorOnOff = " + mDoorOnOff);
                        Logger.d("## LoginMainActivity ## #### mDoorSenSor = " + mDoorSenSor);
                        Logger.d("## LoginMainActivity ## #### mDoorGroupName = " + mDoorGroupName);
                        Logger.d("## LoginMainActivity ## #### mDoorBleVer = " + mDoorBleVer);
                        Logger.d("## LoginMainActivity ## #### mDoorVer = " + mDoorVer);
                        // The first six characters of the MAC field are taken as three pairs and
                        // appended to a fixed three-octet prefix. For example, "A1B2C3" becomes
                        // "D0:BE:2C:A1:B2:C3".
                        String mac1 = mDoorMac.substring(0, 2);
                        String mac2 = mDoorMac.substring(2, 4);
                        String mac3 = mDoorMac.substring(4, 6);

                        String mac = String.format("D0:BE:2C:%s:%s:%s", mac1, mac2, mac3);
                        // Each door appends eight values to the flat list, in this order: user,
                        // MAC, group, name, on/off, sensor, firmware version, BLE version.
                        // insertDoor2 receives this sequence unchanged.
                        mScanUserId = strPhoneNum.toUpperCase();
                        mScanDoorAddress = mac.toUpperCase();
                        mScanGroupName = LoginMainActivity.rtrim(mDoorGroupName);
                        mScanDoorName = LoginMainActivity.rtrim(mDoorName);
                        mScanModeOnOff = mDoorOnOff;
                        mScanSenSor = mDoorSenSor;
                        data_db.add(new String(strPhoneNum));           //user
                        data_db.add(new String(mScanDoorAddress));      //mac address
                        data_db.add(new String(mScanGroupName));         //GroupName
                        data_db.add(new String(mScanDoorName));           //DoorName
                        data_db.add(mScanModeOnOff);
                        data_db.add(mScanSenSor);
                        data_db.add(mDoorVer);
                        data_db.add(mDoorBleVer);
                    }
                    Logger.d("## LoginMainActivity ## #### data_db.size() = " + data_db.size());
                    DoorDBHelper dbHelper = new DoorDBHelper(mContext, DoorDBHelper.DB_NAME, null, 1);
                    dbHelper.selectDoor();
                    // MainActivity opens only when the insert reports success. Otherwise a
                    // login-failure notice routes to AutoLoginActivity.
                    boolean mInsertFlage = dbHelper.insertDoor2(data_db);
                    if (mInsertFlage) {
                        Intent intent = new Intent(mContext, MainActivity.class);
                        mContext.startActivity(intent);

                    } else {
                        String strTitle = "로그인에 실패하였습니다.";
                        String strMsg = "APP 종료 후 다시 실행 시켜 주세요.";
                        Message msg = displayToastHandler.obtainMessage();
                        Bundle bdData = new Bundle();
                        bdData.putString("title", strTitle);
                        bdData.putString("msg", strMsg);
                        msg.setData(bdData);
                        displayToastHandler.sendMessage(msg);
                    }

                    // The dialog is closed here and the temporary list is cleared after the insert
                    // has consumed it.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }

                    data_db.clear();
                } else if (mContent[0] == 0x01) {
                    Logger.d("## LoginMainActivity ## #### 이미 등록된 사용자 입니다.");
                    String strTitle = "이미 등록 된 사용자 입니다.";
                    String strMsg = "구매하신 대리점에 문의 바랍니다.";
                    //로그인 실패 표시//로그인 실패 표시
                    Message msg = displayToastHandler.obtainMessage();
                    Bundle bdData = new Bundle();
                    bdData.putString("title", strTitle);
                    bdData.putString("msg", strMsg);
                    msg.setData(bdData);
                    displayToastHandler.sendMessage(msg);
                } else if (mContent[0] == 0x02) {
                    Logger.d("## LoginMainActivity ## #### 등록이 초과 되었습니다.");
                    String strTitle = "사용자 등록이 초과 되었습니다.";
                    String strMsg = "구매하신 대리점에 문의 바랍니다.";
                    //로그인 실패 표시//로그인 실패 표시
                    Message msg = displayToastHandler.obtainMessage();
                    Bundle bdData = new Bundle();
                    bdData.putString("title", strTitle);
                    bdData.putString("msg", strMsg);
                    msg.setData(bdData);
                    displayToastHandler.sendMessage(msg);
                } else if (mContent[0] == 0x03) {
                    Logger.d("## LoginMainActivity ## #### 통신 오류 입니다.");
                    String strTitle = "서버 등록에 실패하였습니다.";
                    String strMsg = "구매하신 대리점에 문의 바랍니다.";
                    //로그인 실패 표시//로그인 실패 표시
                    Message msg = displayToastHandler.obtainMessage();
                    Bundle bdData = new Bundle();
                    bdData.putString("title", strTitle);
                    bdData.putString("msg", strMsg);
                    msg.setData(bdData);
                    displayToastHandler.sendMessage(msg);
                } else if (mContent[0] == 0x04) {
                    Logger.d("## LoginMainActivity ## #### 등록된 출입문이 없습니다.");
                    String strTitle = "서버에 사용자 등록이 필요 합니다.";
                    String strMsg = "구매하신 대리점에 문의 바랍니다.";
                    //로그인 실패 표시//로그인 실패 표시
                    Message msg = displayToastHandler.obtainMessage();
                    Bundle bdData = new Bundle();
                    bdData.putString("title", strTitle);
                    bdData.putString("msg", strMsg);
                    msg.setData(bdData);
                    displayToastHandler.sendMessage(msg);
                } else if (mContent[0] == 0x05) {
                    Logger.d("## LoginMainActivity ## #### DB업데이트 ERROR");
                    String strTitle = "서버 등록에 실패하였습니다.";
                    String strMsg = "구매하신 대리점에 문의 바랍니다.";
                    //로그인 실패 표시//로그인 실패 표시
                    Message msg = displayToastHandler.obtainMessage();
                    Bundle bdData = new Bundle();
                    bdData.putString("title", strTitle);
                    bdData.putString("msg", strMsg);
                    msg.setData(bdData);
                    displayToastHandler.sendMessage(msg);
                } else if (mContent[0] == (byte) 0x99) {
                    Logger.d("## LoginMainActivity ## #### ERROR");
                    String strTitle = "서버 등록에 실패하였습니다.";
                    String strMsg = "구매하신 대리점에 문의 바랍니다.";
                    //로그인 실패 표시//로그인 실패 표시
                    Message msg = displayToastHandler.obtainMessage();
                    Bundle bdData = new Bundle();
                    bdData.putString("title", strTitle);
                    bdData.putString("msg", strMsg);
                    msg.setData(bdData);
                    displayToastHandler.sendMessage(msg);
                }
                // Runs after every status of command 0x02 except the early return for zero doors,
                // so the dialog is closed on the error branches too.
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                } catch (IllegalArgumentException e) {

                }
                break;
            case 0x03:
                // The whole payload is passed to MainActivity.onReceive under command 0x05 without
                // any parsing here.
                MainActivity.onReceive(0x05, mContent);
                break;
            case 0x08:
                // Any non-zero status means a newer version exists. Its title lacks "GPS" and
                // "블루투스", so the notice opens AutoLoginActivity.
                if (mContent[0] != 0x00) {
                    String strTitle = "IoTPass LTE 최신 업데이트 파일이 있습니다.\nIoTPass LTE Play 스트어에서 업데이트해주세요.";
                    String strMsg = "";
                    //업데이트 안내 표시
                    Message msg = displayToastHandler.obtainMessage();
                    Bundle bdData = new Bundle();
                    bdData.putString("title", strTitle);
                    bdData.putString("msg", strMsg);
                    msg.setData(bdData);
                    displayToastHandler.sendMessage(msg);
                }
                break;
        }
    }


    //OS가 Android 6.0 이상만 적용
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The exemption is checked again instead of trusting resultCode, so a successful return
        // leads into the same AutoLoginCheck and AutoLoginSend sequence as mRun.
        if (requestCode == 1130) {//배터리 옵션 종료 확인.
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            boolean isIgnoringBatteryOptimizations = pm.isIgnoringBatteryOptimizations(getPackageName());
            if (isIgnoringBatteryOptimizations) {
                // Ignoring battery optimization
                if(AutoLoginCheck()){
                    startConnectProgress("자동 로그인 중입니다.\n잠시만 기다려주세요.");
                    AutoLoginSend();
                }
            } else {
                // Not ignoring battery optimization
                try {
                    // The battery notice title has neither routing keyword, so the handler opens
                    // AutoLoginActivity.
                    Toast.makeText(this, "배터리 사용량 최적 화 중지 기능을 허용해 주세요.", Toast.LENGTH_LONG).show();
                } catch (WindowManager.BadTokenException e) {

                }
                String strTitle = "배터리 사용량 최적화 중지 기능을 허용해 주세요.";
                String strMsg = "";
                //배터리 최적화 안내 표시
                Message msg = displayToastHandler.obtainMessage();
                Bundle bdData = new Bundle();
                bdData.putString("title", strTitle);
                bdData.putString("msg", strMsg);
                msg.setData(bdData);
                displayToastHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onBackPressed() {
        Logger.d("SplashPageActivity# onBackPressed");
        // Clearing the flag before leaving makes a still-pending mRun return without navigating.
        mHandlerFlag = false;
        super.onBackPressed();
    }

    public String getAppVersion() {
        // Stays an empty string if the package lookup fails, so the version label is then blank.
        String versionName = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    //Toast 메세지 작업시작.
    static final Handler displayToastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every sender in this class puts both "title" and "msg", and the routing below relies
            // on the title being non-null.
            String strTitleMsg = msg.getData().getString("title");
            String strMsg = msg.getData().getString("msg");
            try {
                Toast toast = Toast.makeText(mContext, strTitleMsg, Toast.LENGTH_SHORT);
                toast.show();
            } catch (WindowManager.BadTokenException e) {

            }
            // Every notice closes the shared progress dialog, so the error paths need no dismissal
            // of their own.
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {

            }
            //Activity(Class)Parameters Intent 이용 값 넘기기
            if (strTitleMsg.contains("GPS")) {
                Intent intent = new Intent(mContext, AutoLoginGpsActivity.class);
                intent.putExtra("data", strTitleMsg);
                intent.putExtra("state", strMsg);
                mContext.startActivity(intent);
            } else if (strTitleMsg.contains("블루투스")) {
                Intent intent = new Intent(mContext, AutoLoginBluetoothActivity.class);
                intent.putExtra("data", strTitleMsg);
                intent.putExtra("state", strMsg);
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, AutoLoginActivity.class);
                intent.putExtra("data", strTitleMsg);
                intent.putExtra("state", strMsg);
                mContext.startActivity(intent);
            }
        }
    };

    /**
     * Posts to the UI thread so it can be called from any thread. The new indeterminate dialog
     * replaces the static reference that the other paths dismiss.
     */
    public void startConnectProgress(final String msg) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mProgressDialog = ProgressDialog.show(SplashPageActivity.this, "", msg, true);
            }
        });
    }

    @Override
    protected void onStop() {
        // The splash finishes whenever it stops, for example once MainActivity or a notice screen
        // covers it, so pressing back from the next screen does not return here. Any open dialog
        // is closed first.
        super.onStop();
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {

        }
        finish();
    }
}
