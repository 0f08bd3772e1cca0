/*
 * Drives the login screen of a door-access app. It restores the saved id, password and server
 * choice from SharedPreferences and fetches a Firebase token into appid. On a login tap, or from
 * MessageBoxCancal, it validates the fields and sends a fixed-layout 501-byte request through
 * Utils.SocketcClientConnect. Replies come back through the static onReceive, which dispatches on
 * a command number: a login success sends a second request for the user's door list, whose
 * 148-byte records are stored through DoorDBHelper before MainActivity starts. Almost all state is
 * static and shared with those static entry points, so onCreate must have run first to set
 * mContext and the views.
 */
package kr.co.draviria.iotpass.lte.user.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kr.co.draviria.iotpass.lte.user.R;
import kr.co.draviria.iotpass.lte.user.database.DoorDBHelper;
import kr.co.draviria.iotpass.lte.user.utils.AES256Util;
import kr.co.draviria.iotpass.lte.user.utils.CustomDialog;
import kr.co.draviria.iotpass.lte.user.utils.Logger;
import kr.co.draviria.iotpass.lte.user.utils.Utils;

import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.net.URLCodec;

public class LoginMainActivity extends Activity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate and read by every static method and handler below, so none
     * of them may run before onCreate.
     */
    public static Context mContext;
    /**
     * The widgets are held statically so that static methods such as AutoLogin, onReceive and
     * MessageBoxCancal can read or change them without an activity instance.
     */
    private static Button mBtnLogin = null;
    private static Button mBtnIdSearch = null;
    private static CheckBox cb_auto_login = null;
    private static EditText mEditUserId = null;
    private static EditText mEditUserPassWord = null;
    /**
     * One progress dialog is shared by the whole login flow. It is shown by the login tap,
     * MessageBoxCancal or startConnectProgress, and dismissed by validation failures, network
     * failure, onReceive outcomes or displayToastHandler. Each dismiss first checks for null and
     * isShowing.
     */
    private static ProgressDialog mProgressDialog = null;

    /**
     * Sender id passed to GCMRegistrar.register in startGCM when the device has no registration id
     * yet.
     */
    private static final String PROJECT_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Staging fields for one door, overwritten on each pass of the door-list loop in onReceive
     * case 2 and read afterwards by registerDoorToDB.
     */
    static String mScanDoorAddress = null;
    static String mScanDoorName = null;
    static String mScanGroupName = null;
    static String mScanUserId = null;
    static int mScanModeOnOff = 0;
    static int mScanSenSor = 0;
    static String mDoorVer = null;
    static String mBleVer = null;

    /**
     * Order codes kept as strings and parsed with Integer.parseInt into bytes 14 (ASCENDING_ORDER)
     * and 13 (NAME_ASCENDING_ORDER) of the door-list request; EXT_FLAG fills byte 15.
     */
    static String ASCENDING_ORDER = "0";
    static String NAME_ASCENDING_ORDER = "2";
    static int EXT_FLAG = 1;

    /**
     * Set to 1 by onReceive case 8 when the server reports a newer app version; it is not reset
     * here.
     */
    static int mUpdateFlag = 0;


    /**
     * Holds "NULL" until the Firebase token callback or startGCM replaces it. Its bytes are copied
     * into the login body at offset 71, so a login sent before the token arrives carries the
     * initial value.
     */
    public static String appid = "NULL";

    /**
     * Auto-login preference, loaded from "flag_autologin_check" with default 1 in onCreate and
     * MessageBoxCancal, and written back when the checkbox is clicked.
     */
    public static int flag_autologin_check = 1;

    /**
     * Clears every stored door when a message is delivered. Because the handler is built with the
     * no-argument constructor, it is bound to the looper of the thread that initialises this
     * class.
     */
    static final Handler removeAllDoorsHandler = new Handler() {
        public void handleMessage(Message msg) {

            DoorDBHelper dbHelper = new DoorDBHelper(mContext, DoorDBHelper.DB_NAME, null, 1);
            dbHelper.removeAll();
        }
    };

    /**
     * Lets onReceive report results from whatever thread calls it: the message's obj must be a
     * String, which is shown as a short toast on the handler's looper thread, and any visible
     * progress dialog is then closed.
     */
    static final Handler displayToastHandler = new Handler() {
        public void handleMessage(Message msg) {
            String sendMsg = (String) msg.obj;
            Toast toast = Toast.makeText(mContext, sendMsg, Toast.LENGTH_SHORT);
            toast.show();
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    };

    /**
     * Receives messages but performs no work on them.
     */
    static final Handler displayHandler = new Handler() {
        public void handleMessage(Message msg) {

        }
    };

    private Button mBtnSignUp = null;

    TextView tv_ver = null;    // 현재앱의 버젼

    /**
     * Timestamp field for click debouncing; no code in this class reads or writes it.
     */
    long mLastClickTime = 0;

    /**
     * Application context used by startGCM for the GCMRegistrar calls, so it survives beyond this
     * activity's lifetime.
     */
    private Context appContext = null;

    private static SharedPreferences pref_autologin;


    /**
     * Builds the login screen: wires the buttons and checkboxes, relaxes StrictMode, starts the
     * asynchronous token request, and restores the saved id, server flag, password flag and
     * auto-login flag from their preference files.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
        setContentView(R.layout.login_activity_main);

        // Must be assigned before any static helper or handler runs, since they all use mContext
        // for toasts, preferences and the database.
        mContext = this;
        this.appContext = this.getApplicationContext();


        mBtnLogin = (Button) findViewById(R.id.btnLogin);
        mBtnLogin.setOnClickListener(this);

        mBtnIdSearch = (Button) findViewById(R.id.btnIdSearch);
        mBtnIdSearch.setOnClickListener(this);

        mBtnSignUp = (Button) findViewById(R.id.btnSignUp);
        mBtnSignUp.setOnClickListener(this);

        mEditUserId = (EditText) findViewById(R.id.id_edit);
        mEditUserPassWord = (EditText) findViewById(R.id.password_edit);
        final CheckBox cb_pass_save = (CheckBox) findViewById(R.id.checkpasswordsave);
        cb_auto_login = (CheckBox) findViewById(R.id.checkautologin);
        tv_ver = (TextView) findViewById(R.id.tv_ver);

        // Permitting everything on the main thread's policy allows the socket call in AutoLogin,
        // which runs from the click handler, to do network work on the UI thread without a
        // StrictMode exception.
        if(Build.VERSION.SDK_INT>9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }




        //token 값 생성
        Logger.d("FirebaseInstanceId 11");
        // Firebase is initialised before the instance-id request; the token arrives later in
        // onComplete and only then overwrites appid.
        FirebaseApp.initializeApp(mContext);
        Logger.d("FirebaseInstanceId 22");
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                // getResult throws if the task failed, and the empty catch then leaves appid at
                // its previous value.
                try {
                    String token = task.getResult().getToken();
                    Logger.d("FirebaseInstanceId token = "+token);
                    appid = token;
                } catch (Exception e) {
                    // APP ID 가져오기 실패 시 기존 값 유지.
                }
            }
        });
        Logger.d("FirebaseInstanceId 33");


        // Shows the usage notice every time the screen is created, before any saved values are
        // loaded.
        CustomDialog cd = new CustomDialog(mContext);
        cd.callFunction("단말기 전원 ON/OFF 시 IoTPass APP 을 실행시켜 주시기 바랍니다.\n"
                + "블루투스 ON/OFF 시 IoTPass APP 을 실행시켜 주시기 바랍니다.\n"
                + "간헐적 동작 안될 시 IoTPass APP 을 실행시켜 주시기 바랍니다.");


        // The flag is always true, so the block below always runs.
        boolean bpermission_ = true;

        if (bpermission_) {

            // 저장된 아이디 불러오기
            SharedPreferences pref2 = getSharedPreferences("pref_idseave", MODE_PRIVATE);
            if (pref2 != null) {
                String text = pref2.getString("pref_idseave", "");
                mEditUserId.setText(text);
            }

            // Server selection is a persisted int, 0 or 1, with 0 as the default; the version
            // label gains the test suffix when the flag is non-zero.
            SharedPreferences pref_ip = getSharedPreferences("save_edit", MODE_PRIVATE);
            if (pref_ip != null) {
                Utils.FLAG_SERVER = pref_ip.getInt("save_edit", 0);
            }
            String appVersion = getAppVersion();
            if(Utils.FLAG_SERVER == 0) {
                tv_ver.setText("v" + appVersion );
            } else {
                tv_ver.setText("v" + appVersion + "테스트");
            }
            // A long press on the version label opens a two-item chooser that switches
            // Utils.FLAG_SERVER and saves the choice under "save_edit", so the next onCreate
            // restores the same server.
            tv_ver.setOnLongClickListener(new View.OnLongClickListener() {


               @Override
               public boolean onLongClick(View v) {

                   if(v.getId() == R.id.tv_ver ){
                       final CharSequence[] items2 = {"테스트서버", "운영서버"};


                       AlertDialog.Builder builder2 = new AlertDialog.Builder(LoginMainActivity.this);
                       builder2.setTitle("선택하세요")
                               .setItems(items2, new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int which) {
                                       TextView tv_ver = (TextView) findViewById(R.id.tv_ver);
                                       // Item 0 selects the test server and sets the flag to 1;
                                       // any other item selects the production server and sets the
                                       // flag to 0. Each branch also sets that server's address
                                       // field in Utils and relabels the version.
                                       if(which == 0){
                                           Utils.FLAG_SERVER = 1;
                                           Logger.d("LoginMainActivity # #### 테스트 서버 = " + Utils.FLAG_SERVER + " ####");

                                           String appVersion = getAppVersion();
                                           tv_ver.setText("v" + appVersion + "테스트");
                                           Utils.SERVERIP_TEST = "203.0.113.10";
                                           SharedPreferences pref = getSharedPreferences("save_edit", MODE_PRIVATE);
                                           if (pref != null) {
                                               SharedPreferences.Editor editor = pref.edit();
                                               editor.putInt("save_edit", Utils.FLAG_SERVER);
                                               editor.commit();
                                           }
                                       } else {
                                           Utils.FLAG_SERVER = 0;
                                           Logger.d("LoginMainActivity # #### 운영 서버 = " + Utils.FLAG_SERVER + " ####");

                                           String appVersion = getAppVersion();
                                           tv_ver.setText("v" + appVersion );
                                           Utils.SERVERIP = "server.example";
                                           SharedPreferences pref = getSharedPreferences("save_edit", MODE_PRIVATE);
                                           if (pref != null) {
                                               SharedPreferences.Editor editor = pref.edit();
                                               editor.putInt("save_edit", Utils.FLAG_SERVER);
                                               editor.commit();
                                           }
                                       }

                                   }
                               });
                       AlertDialog dialog2 = builder2.create();
                       dialog2.show();
                   }
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
               }

           });

            // Password saving defaults to on (1) when no value has been stored yet, so on a first
            // launch the checkbox starts checked and the saved password, an empty string by
            // default, is loaded.
            SharedPreferences pref16 = getSharedPreferences("flag_pass_check", MODE_PRIVATE);
            if (pref16 != null) {
                Utils.FLAG_PASSWORD_CHECK = pref16.getInt("flag_pass_check", 1);
            }
            Logger.d("LoginMainActivity #Utils.FLAG_PASSWORD_CHECK = " + Utils.FLAG_PASSWORD_CHECK);
            if(Utils.FLAG_PASSWORD_CHECK == 1 ) {
                cb_pass_save.setChecked(true);
                SharedPreferences pref_pass = getSharedPreferences("pref_pass", MODE_PRIVATE);
                EditText pass_edit = (EditText) findViewById(R.id.password_edit);

                if (pref_pass != null) {
                    String text = pref_pass.getString("pref_pass", "");
                    pass_edit.setText(text);
                }
            } else {
                cb_pass_save.setChecked(false);
                EditText pass_edit = (EditText) findViewById(R.id.password_edit);
                pass_edit.setText("");
            }

        }

        // Keeps Utils.FLAG_PASSWORD_CHECK and its preference in step with the checkbox. AutoLogin
        // reads the flag to decide whether to store the password after a connection succeeds.
        findViewById(R.id.checkpasswordsave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox cb_pass_save = (CheckBox) findViewById(R.id.checkpasswordsave);
                if (cb_pass_save.isChecked()) {
                    Utils.FLAG_PASSWORD_CHECK = 1;
                } else {
                    Utils.FLAG_PASSWORD_CHECK = 0;
                }
                SharedPreferences pref = getSharedPreferences("flag_pass_check", MODE_PRIVATE);
                if (pref != null) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("flag_pass_check", Utils.FLAG_PASSWORD_CHECK);
                    editor.commit();
                }
            }
        });


        // Mirrors the auto-login checkbox into flag_autologin_check and persists it. It also
        // assigns the static pref_autologin field, which the local of the same name further down
        // shadows.
        findViewById(R.id.checkautologin).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CheckBox cb_pass_save = (CheckBox) findViewById(R.id.checkautologin);
                if (cb_auto_login.isChecked()) {
                    Logger.d("LoginMainActivity #  체크 on");
                    flag_autologin_check = 1;
                } else {
                    Logger.d("LoginMainActivity #  체크 off");
                    flag_autologin_check = 0;
                }

                LoginMainActivity.pref_autologin = getSharedPreferences("flag_autologin_check", MODE_PRIVATE);
                if (pref_autologin != null) {
                    SharedPreferences.Editor editor2 = pref_autologin.edit();
                    editor2.putInt("flag_autologin_check", flag_autologin_check);
                    editor2.commit();
                }

            }
        });

        // Loaded after the listeners are attached, with default 1, so a fresh install behaves as
        // if auto-login were enabled.
        SharedPreferences pref_autologin = getSharedPreferences("flag_autologin_check", MODE_PRIVATE);
        if (pref_autologin != null) {
            flag_autologin_check = pref_autologin.getInt("flag_autologin_check", 1);
        }
        Logger.d("flag_autologin_check= "+flag_autologin_check);
    }

    /**
     * Registers with GCM and copies the registration id into appid. If the device or manifest
     * check throws, it logs and returns without touching appid.
     */
    private void startGCM(){
        final String regId ;

        try{
            /*
            Manifest 권한 체크.
             */
            GCMRegistrar.checkDevice(this.appContext);
            GCMRegistrar.checkManifest(this);
        } catch(Exception e) {
            Logger.e("LoginMainActivity # This device can't use GCM");
            return;
        }

        regId = GCMRegistrar.getRegistrationId(this.appContext);
        // When no id is stored, register is started, but regId still holds the empty value read
        // before the call, so this run ends with appid set to "GCMNULL".
        if (regId.equals("")) {
            Logger.d("LoginMainActivity # null");
            // 디바이스 등록 ID 서버에 발급받기.
            GCMRegistrar.register(this.appContext, PROJECT_ID);
        }
        Logger.d("LoginMainActivity # regId = " + regId);
        appid = regId;
        if(appid.equals("")) {
            Logger.d("LoginMainActivity # regId xx");
            appid = "GCMNULL";
        }


    }

    /**
     * Routes the three buttons. Login shows the shared progress dialog first, because AutoLogin
     * and the later reply handling expect to dismiss it.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnLogin) {
            mProgressDialog = ProgressDialog.show(mContext, "", "잠시만 기다려주세요.", true);
            AutoLogin();
        } else if (id == R.id.btnIdSearch) {
            startActivity(new Intent(this, IDSerachActivity.class));
        } else if (id == R.id.btnSignUp) {
            startActivity(new Intent(this, SignUpMainActivity.class));
        }
    }

    /**
     * Accepts an id whose default-charset byte length is 4 to 12 and for which Utils.spaceCheck is
     * false. For example, "ab" is 2 bytes and is rejected, while "USER01" passes. Each rejection
     * shows its own toast and closes the progress dialog, so callers need only test the result.
     */
    private static boolean isValidID(String userid) {
        boolean bValue = false;
        if (userid.isEmpty()) {
            Toast.makeText(mContext, "아이디를 입력하세요", Toast.LENGTH_SHORT).show();
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } else if (userid.getBytes().length > 12 || userid.getBytes().length < 4) {
            Toast.makeText(mContext, ("아이디는 4~12자리 이내로 입력하세요"), Toast.LENGTH_SHORT).show();
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

        } else if (Utils.spaceCheck(userid)) {
            Toast.makeText(mContext, ("공백은 입력할 수 없습니다"), Toast.LENGTH_SHORT).show();
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } else {
            bValue = true;
        }
        return bValue;
    }

    /**
     * Accepts a password of 6 to 12 bytes in the default charset that passes Utils.spaceCheck. An
     * empty, too short, too long or space-containing value gets a toast, a dismissed dialog and
     * false.
     */
    private static boolean isValidPassword(String password) {
        boolean bValue = false;
        if (password.isEmpty()) {
            Toast.makeText(mContext, "비밀번호를 입력하세요", Toast.LENGTH_SHORT).show();
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } else if( password.getBytes().length > 12 || password.getBytes().length < 6){
            Toast.makeText(mContext, ("비밀번호는 6~16자리 이내로 입력하세요"), Toast.LENGTH_SHORT).show();
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } else if (Utils.spaceCheck(password)) {
            Toast.makeText(mContext, ("공백은 입력할 수 없습니다"), Toast.LENGTH_SHORT).show();
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } else {
            bValue = true;
        }
        return bValue;
    }


    /**
     * Handles a server reply whose meaning depends on CMD. Case 0 covers sign-up, 1 login, 2 the
     * door list, 3 is forwarded to MainActivity, and 8 the version check; any other CMD is
     * ignored. buffer[0] is the status byte in every handled case, so buffer must hold at least
     * one byte.
     */
    public static void onReceive(int CMD, byte[] buffer) {

        // Scratch arrays sized to the fields of one 148-byte door record: group 33, name 64, MAC
        // 7, on/off 1, sensor 1, BLE version 21 and firmware version 21.
        byte[] bytStatus = new byte[1];
        byte[] bytDoorSize  = new byte[2];
        byte[] bytDoorGroupName = new byte[33];			// 그룹명
        byte[] bytDoorName = new byte[64];			    // 단말명 (64)
        byte[] bytDoorMac = new byte[7];			    // Mac
        byte[] bytDoorOnOff = new byte[1];			    // 도어단말 ON/OFF
        byte[] bytDoorSenSor = new byte[1];				// 도어단말 센서

        byte[] bytBleVer = new byte[21];				// BleVer
        byte[] bytFwVer = new byte[21];					// FwVer

        String mac = "";
        int nstatus = 0;
        String mDoorGroupName;
        String mDoorName;
        String mDoorMac;
        int mDoorOnOff;
        int mDoorSenSor;
        String mDoorBleVer;
        String mDoorVer;

        Logger.d("LoginMainActivity # #### onReceive cmd = " + CMD + " ####");

        switch (CMD) {
            // Sign-up result: status 0 shows a completion toast and finishes the sign-up activity
            // held in SignUpMainActivity.SignUpactivity; each listed error code shows a different
            // toast, and unlisted codes do nothing.
            case 0:
                if (buffer[0] == 0) {
                    Logger.d("## LoginMainActivity #  ## #### 회원가입완료");
                    String sendMsg = ("회원가입 완료.");
                    Message msg = displayToastHandler.obtainMessage();
                    msg.obj = sendMsg;
                    displayToastHandler.sendMessage(msg);
                    SignUpMainActivity.SignUpactivity.finish();
                } else if (buffer[0] == 0x61) {
                    Logger.d("## LoginMainActivity ## #### 이미 등록된 아이디 입니다.");
                    String sendMsg = ("이미 등록된 아이디 입니다.");
                    Message msg = displayToastHandler.obtainMessage();
                    msg.obj = sendMsg;
                    displayToastHandler.sendMessage(msg);
                } else if(buffer[0] == 0x62) {
                    Logger.d("## LoginMainActivity ## #### 등록이 초과 되었습니다.");
                    String sendMsg = ("이미 등록된 전화번호 입니다.");
                    Message msg = displayToastHandler.obtainMessage();
                    msg.obj = sendMsg;
                    displayToastHandler.sendMessage(msg);
                } else if (buffer[0] == 0x03) {
                    Logger.d("## LoginMainActivity ## #### 통신 오류 입니다.");
                    String sendMsg = ("통신 오류 입니다.");
                    Message msg = displayToastHandler.obtainMessage();
                    msg.obj = sendMsg;
                    displayToastHandler.sendMessage(msg);
                } else if (buffer[0] == 0x04) {
                    Logger.d("## LoginMainActivity ## #### 등록된 출입문이 없습니다.");
                    String sendMsg = ("등록된 사용자가 없습니다.");
                    Message msg = displayToastHandler.obtainMessage();
                    msg.obj = sendMsg;
                    displayToastHandler.sendMessage(msg);
                } else if (buffer[0] == 0x05) {
                    Logger.d("## LoginMainActivity ## #### DB업데이트 ERROR");
                    String sendMsg = ("DB ERROR");
                    Message msg = displayToastHandler.obtainMessage();
                    msg.obj = sendMsg;
                    displayToastHandler.sendMessage(msg);
                } else if (buffer[0] == (byte) 0x99) {
                    Logger.d("## LoginMainActivity ## #### ERROR");
                    String sendMsg = ("ERROR");
                    Message msg = displayToastHandler.obtainMessage();
                    msg.obj = sendMsg;
                    displayToastHandler.sendMessage(msg);
                }
                break;
            // Login result: on status 0 the id field is revalidated and a 16-byte door-list
            // request is sent. The third argument, 2, equals the case below that parses the door
            // list.
            case 1:
                if (buffer[0] == 0) {
                    Logger.d("## LoginMainActivity ## #### 로그인 성공");
                    //서버에 ID 를 보내어 유저 리스트를 요청한다.
                    String userid = mEditUserId.getText().toString().toUpperCase();
                    if (isValidID(userid)) {
                        // Layout: bytes 0 to 12 carry the uppercased id, which validation limits
                        // to 12 bytes, then byte 13 is 2 (name order), byte 14 is 0 and byte 15 is
                        // 1.
                        byte[] body=new byte[16];
                        System.arraycopy(userid.getBytes(), 0, body, 0, userid.length());
                        body[13] = (byte) Integer.parseInt(NAME_ASCENDING_ORDER);
                        body[14] = (byte) Integer.parseInt(ASCENDING_ORDER);
                        body[15] = (byte) EXT_FLAG;
                        Utils.SocketcClientConnect((byte) 13, body, 2, Utils.FLAG_SERVER);
                    }
                } else if (buffer[0] == 1) {
                    Logger.d("## LoginMainActivity ## #### 입력된 정보를 확인해주세요.");
                    String sendMsg = ("입력된 정보를 확인해주세요.");
                    Message msg = displayToastHandler.obtainMessage();
                    msg.obj = sendMsg;
                    displayToastHandler.sendMessage(msg);
                } else if (buffer[0] == 2) {
                    Logger.d("## LoginMainActivity ## #### 등록이 초과 되었습니다.");
                    String sendMsg = ("등록이 초과 되었습니다.");
                    Message msg = displayToastHandler.obtainMessage();
                    msg.obj = sendMsg;
                    displayToastHandler.sendMessage(msg);
                } else if (buffer[0] == 3) {
                    Logger.d("## LoginMainActivity ## #### 통신 오류 입니다.");
                    String sendMsg = ("통신 오류 입니다.");
                    Message msg = displayToastHandler.obtainMessage();
                    msg.obj = sendMsg;
                    displayToastHandler.sendMessage(msg);
                } else if (buffer[0] == 4) {
                    Logger.d("## LoginMainActivity ## #### 등록된 출입문이 없습니다.");
                    String sendMsg = ("등록된 사용자가 없습니다.");
                    Message msg = displayToastHandler.obtainMessage();
                    msg.obj = sendMsg;
                    displayToastHandler.sendMessage(msg);
                } else if (buffer[0] == 5) {
                    Logger.d("## LoginMainActivity ## #### DB업데이트 ERROR");
                    String sendMsg = ("DB ERROR");
                    Message msg = displayToastHandler.obtainMessage();
                    msg.obj = sendMsg;
                    displayToastHandler.sendMessage(msg);
                } else if (buffer[0] == (byte) 0x99) {
                    Logger.d("## LoginMainActivity ## #### ERROR");
                    String sendMsg = ("ERROR");
                    Message msg = displayToastHandler.obtainMessage();
                    msg.obj = sendMsg;
                    displayToastHandler.sendMessage(msg);
                }
                break;
            // Door-list reply: byte 0 is the status, bytes 1 and 2 a little-endian record count,
            // then the fixed 148-byte records follow from offset 3.
            case 2:
                if (buffer[0] == 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    ArrayList<Object> data_db = new ArrayList<Object>();

                    Logger.d("## LoginMainActivity ## #### 유저 리스트");

                    // Only the status byte is kept here; it is converted into nstatus inside the
                    // loop.
                    System.arraycopy(buffer, 0, bytStatus, 0, 1);

                    int nDoorSize = 0;
                    // The count is capped by the bytes actually received. For example, a 300-byte
                    // buffer allows (300 - 3) / 148 = 2 records even if the header claims 5, so
                    // the copies below never read past the buffer. A buffer shorter than 3 bytes
                    // yields 0.
                    if (buffer.length >= 3) {
                        System.arraycopy(buffer, 1, bytDoorSize, 0, 2);
                        nDoorSize = Utils.byteArrayToInt_Little(bytDoorSize);
                        nDoorSize = Math.min(nDoorSize, (buffer.length - 3) / 148);
                    }

                    Logger.d("LoginMainActivity # ## nDoorSize = " + nDoorSize);

                    // With no complete record, a toast is posted and the switch is left at once,
                    // so the database is not touched; the toast handler closes the progress
                    // dialog.
                    if (nDoorSize == 0) {
                        String sendMsg = ("등록된 출입문이 없습니다.");
                        Message msg = displayToastHandler.obtainMessage();
                        msg.obj = sendMsg;
                        displayToastHandler.sendMessage(msg);
                        break;
                    }

                    for (int j = 0; j < nDoorSize; j++) {
                        // Record j starts at j * 148 + 3. Within it the offsets 0, 33, 97, 104,
                        // 105, 106 and 127 are the running sums of the field sizes, and the last
                        // field ends at 148.
                        System.arraycopy(buffer, (j * 148) + 3, bytDoorGroupName, 0, 33);
                        System.arraycopy(buffer, (j * 148) + 3 + 33, bytDoorName, 0, 64);
                        System.arraycopy(buffer, (j * 148) + 3 + 97, bytDoorMac, 0, 7);
                        System.arraycopy(buffer, (j * 148) + 3 + 104, bytDoorOnOff, 0, 1);
                        System.arraycopy(buffer, (j * 148) + 3 + 105, bytDoorSenSor, 0, 1);

                        System.arraycopy(buffer, j * 148 + 3 + 106, bytBleVer, 0, 21);
                        System.arraycopy(buffer, j * 148 + 3 + 127, bytFwVer, 0, 21);

                        nstatus = Utils.byteArrayToInt_Big(bytStatus);

                        // Each field is decoded with the platform default charset over its full
                        // fixed length, so unused bytes stay in the string until rtrim strips
                        // them.
                        mDoorGroupName = new String(bytDoorGroupName, 0, bytDoorGroupName.length);
                        mDoorName = new String(bytDoorName, 0, bytDoorName.length);
                        mDoorMac = new String(bytDoorMac, 0, bytDoorMac.length);
                        mDoorOnOff = Utils.byteArrayToInt_Big(bytDoorOnOff);
                        mDoorSenSor = Utils.byteArrayToInt_Big(bytDoorSenSor);

                        mDoorBleVer = new String(bytBleVer,0, bytBleVer.length);
                        mDoorVer = new String(bytFwVer,0, bytFwVer.length);

                        Logger.d("## LoginMainActivity ## #### mDoorName = " + mDoorName);
                        Logger.d("## LoginMainActivity ## #### mDoorMac = " + mDoorMac);
                        Logger.d("## LoginMainActivity ## #### mDoorOnOff = "  + mDoorOnOff);
                        Logger.d("## LoginMainActivity ## #### mDoorSenSor = "  + mDoorSenSor);
                        Logger.d("## LoginMainActivity ## #### mDoorGroupName = "  + mDoorGroupName);
                        Logger.d("## LoginMainActivity ## #### mDoorBleVer = "  + mDoorBleVer);
                        Logger.d("## LoginMainActivity ## #### mDoorVer = "  + mDoorVer);

                        // Only the first six characters of the MAC field are used, as three
                        // two-character pairs after a fixed three-octet prefix. For example,
                        // "A1B2C3" gives "D0:BE:2C:A1:B2:C3", which is then uppercased.
                        String strString = mDoorMac;

                        String ble_mac1 = strString.substring(0,2);
                        String ble_mac2 = strString.substring(2,4);
                        String ble_mac3 = strString.substring(4,6);

                        mac = String.format("D0:BE:2C:%s:%s:%s", ble_mac1,ble_mac2,ble_mac3);

                        mScanUserId = mEditUserId.getText().toString().toUpperCase();
                        mScanDoorAddress = mac.toUpperCase();
                        mScanGroupName = rtrim(mDoorGroupName);
                        mScanDoorName = rtrim(mDoorName);
                        mScanModeOnOff = mDoorOnOff;
                        mScanSenSor = mDoorSenSor;


                        // Each door adds eight entries in a fixed order: user id, address, group,
                        // name, on/off and sensor as Integers, then firmware version and BLE
                        // version. insertDoor2 receives this flat list, so its size is 8 times the
                        // door count.
                        data_db.add(new String(mScanUserId));
                        data_db.add(new String(mScanDoorAddress));
                        data_db.add(new String(mScanGroupName));
                        data_db.add(new String(mScanDoorName));
                        data_db.add(Integer.valueOf(mScanModeOnOff));
                        data_db.add(Integer.valueOf(mScanSenSor));
                        data_db.add(mDoorVer);
                        data_db.add(mDoorBleVer);
                    }


                    Logger.d("## LoginMainActivity ## #### data_db.size() = " + data_db.size());
                    //DB 등록후 메인 문서열기
                    DoorDBHelper dbHelper = new DoorDBHelper(mContext, DoorDBHelper.DB_NAME, null, 1);
                    dbHelper.selectDoor();

                    // Only when every row is stored does MainActivity start; otherwise a
                    // login-failure toast is posted.
                    if (dbHelper.insertDoor2(data_db)) {
                        Intent mainIntent = new Intent(mContext, MainActivity.class);
                        mContext.startActivity(mainIntent);
                    } else {
                        Logger.d("## LoginMainActivity ## #### 이미 등록된 사용자 입니다.");
                        String sendMsg = ("로그인에 실패하였습니다.");
                        Message msg = displayToastHandler.obtainMessage();
                        msg.obj = sendMsg;
                        displayToastHandler.sendMessage(msg);
                    }


                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    data_db.clear();
                } else if (buffer[0] == 1) {
                    Logger.d("## LoginMainActivity ## #### 이미 등록된 사용자 입니다.");
                    String sendMsg = ("이미 등록된 사용자 입니다.");
                    Message msg = displayToastHandler.obtainMessage();
                    msg.obj = sendMsg;
                    displayToastHandler.sendMessage(msg);
                } else if (buffer[0] == 2) {
                    Logger.d("## LoginMainActivity ## #### 등록이 초과 되었습니다.");
                    String sendMsg = ("등록이 초과 되었습니다.");
                    Message msg = displayToastHandler.obtainMessage();
                    msg.obj = sendMsg;
                    displayToastHandler.sendMessage(msg);
                } else if (buffer[0] == 3) {
                    Logger.d("## LoginMainActivity ## #### 통신 오류 입니다.");
                    String sendMsg = ("통신 오류 입니다.");
                    Message msg = displayToastHandler.obtainMessage();
                    msg.obj = sendMsg;
                    displayToastHandler.sendMessage(msg);
                } else if (buffer[0] == 4) {
                    Logger.d("## LoginMainActivity ## #### 등록된 출입문이 없습니다.");
                    String sendMsg = ("등록된 사용자가 없습니다.");
                    Message msg = displayToastHandler.obtainMessage();
                    msg.obj = sendMsg;
                    displayToastHandler.sendMessage(msg);
                } else if (buffer[0] == 5) {
                    Logger.d("## LoginMainActivity ## #### DB업데이트 ERROR");
                    String sendMsg = ("DB ERROR");
                    Message msg = displayToastHandler.obtainMessage();
                    msg.obj = sendMsg;
                    displayToastHandler.sendMessage(msg);
                } else if (buffer[0] == (byte) 0x99) {
                    Logger.d("## LoginMainActivity ## #### ERROR");
                    String sendMsg = ("ERROR");
                    Message msg = displayToastHandler.obtainMessage();
                    msg.obj = sendMsg;
                    displayToastHandler.sendMessage(msg);
                }

                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                break;
            case 3:
                // Command 3 is handled entirely by MainActivity under its own code 5, with the
                // same buffer.
                MainActivity.onReceive(5,buffer);
                break;
            case 8:
                //버전
                if(buffer[0] != 0) {
                    String sendMsg = ("IoTPass LTE 최신 업데이트 파일이 있습니다.\nIoTPass LTE Play 스트어에서 업데이트해주세요.");
                    Message msg = displayToastHandler.obtainMessage();
                    msg.obj = sendMsg;
                    displayToastHandler.sendMessage(msg);
                    mUpdateFlag = 1;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Removes every ASCII space character, keeping tabs and other whitespace. For example, "a b
     * c" becomes "abc", and an empty string returns empty.
     */
    public static String BlankRemove(String Org){
        String TrimStr = "";
        for(int i=0; i<Org.length(); i++){
            if(Org.charAt(i)!=' '){
                TrimStr+=Org.charAt(i);
            }
        }
        return  TrimStr;
    }
    /**
     * Stores the door held in the mScan* fields. It returns 1 when a stored door already has the
     * same address, 0 when insertDoor succeeds, and 2 when the insert fails.
     */
    private static int registerDoorToDB() {
        ArrayList<DoorDBHelper.DBItem> doorList;

        DoorDBHelper dbHelper = new DoorDBHelper(mContext, DoorDBHelper.DB_NAME, null, 1);
        doorList = dbHelper.selectDoor();
        int dbSize = dbHelper.DbCount();

        if(doorList!=null && !doorList.isEmpty()){
            for(int i=0; i<dbSize; i++){
                if( doorList.get(i).getDoorAddress().equals(mScanDoorAddress)){
                    return 1;
                }
            }
        }

        if (dbHelper.insertDoor(mScanUserId, mScanDoorAddress, mScanGroupName, mScanDoorName, mScanModeOnOff, mScanSenSor, mDoorVer, mBleVer)) {
            Logger.d("## LoginMainActivity ## #### DB 추가 완료");
            return 0;
        } else {
            return 2;
        }
    }

    /**
     * Trims from the end every character with code up to the space character, including the NUL
     * padding left by the fixed-length byte fields. For example, "Lobby" followed by three NUL
     * characters becomes "Lobby", and a string of only padding becomes empty.
     */
    public static String rtrim(String str)
    {
        int len = str.length();
        while (len > 0 && str.charAt(len - 1) <= ' ') {
            len--;
        }
        return str.substring(0, len);
    }

    /**
     * Reads versionName from the package manager and returns an empty string if the package lookup
     * fails.
     */
    public String getAppVersion() {
        String versionName = "";
        try {
            PackageInfo i = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = i.versionName;

        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }



    /*
    서버에 앱 버전 확인을 요청함.
     */
    public void ServerVerCheck() {
        byte[] body = new byte[1];

        body[0] = (byte) Utils.SERVER_VER_CHECK;

        int i_ret = Utils.SocketcClientConnect((byte) 9, body, 8, Utils.FLAG_SERVER);
        if (i_ret < 0) {

        }

    }

    /**
     * Compares the version shown on the store page with the installed one and opens the update
     * dialog when the store's is newer. The page is fetched on the calling thread.
     */
    public void checkVer() {

        String url = "https://play.google.com/store/apps/details?id=kr.co.draviria.iotpass.lte.user";

        if(url == null || url.length() < 3) {
            return;
        }

        String data = getUrl2HtmlCode(url);

        // mVer starts as the installed version, so if the page lacks the marker the comparison
        // below sees equal versions and no dialog appears.
        String mVer = getAppVersion();

        if(data == null || data.length() < 10) {

        } else {

            int mv[] = new int[3];

            String startToken = "softwareVersion\">";
            String endToken = "<";

            int idx = data.indexOf(startToken);
            if (idx != -1) {
                // Takes up to 100 characters after the marker and cuts at the first '<', so the
                // version text must close within that span.
                mVer = data.substring(idx + startToken.length(), idx + startToken.length() + 100);
                idx = mVer.indexOf(endToken);
                mVer = mVer.substring(0, idx).trim();

                Logger.d("## LoginMainActivity ## mVer = " + mVer);
            }

            if (mVer.length() < 1) {
                return;
            }

            String s_m = new String(mVer);
            // Splits on dots into at most three numeric parts; missing parts stay 0, so "2.1"
            // compares as 2.1.0.
            StringTokenizer st_m = new StringTokenizer(s_m, ".");

            int cnt_m = 0;
            while (st_m.hasMoreElements()) {
                String token_m = st_m.nextToken();
                if(token_m.length() > 0){
                    mv[cnt_m] = Integer.valueOf(token_m);
                }
                cnt_m++;
            }

            String dVer = "";
            int dv[] = new int[3];

            try {
                PackageInfo i = this.getPackageManager().getPackageInfo(getPackageName(), 0);
                dVer = i.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            Logger.d("## LoginMainActivity ## dVer = " + dVer);

            if (dVer.length() < 1) {
                return;
            }

            String s_d = new String(dVer);
            StringTokenizer st_d = new StringTokenizer(s_d, ".");

            int cnt_d = 0;
            while (st_d.hasMoreElements()) {
                String token_d = st_d.nextToken();
                if(token_d.length() > 0){
                    dv[cnt_d] = Integer.valueOf(token_d);
                }
                cnt_d++;
            }

            boolean bVerChk = false;
            // Compares major, minor and patch in order and stops at the first difference. For
            // example, store 1.2.10 against installed 1.2.9 ties twice, then 10 > 9 sets bVerChk;
            // store 1.1.9 against 1.2.0 stops at 1 < 2 with no update.
            for(int n = 0 ; n < 3 ; n++) {
                boolean bExit = false;

                if(mv[n] > dv[n]) {
                    bVerChk = true;
                    bExit = true;
                } else if(mv[n] < dv[n]){
                    bExit = true;
                }

                if(bExit) {
                    break;
                }
            }

            if(bVerChk) {
                DialogSimple();
            }

        }
    }


    /**
     * Returns the response body with '\n' after every line, or an empty string when the status is
     * not 200 or any exception occurs. StrictMode is relaxed again so the blocking read is allowed
     * on the calling thread.
     */
    String getUrl2HtmlCode(String addr) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        StringBuilder html = new StringBuilder();
        HttpURLConnection conn;
        try {
            URL url = new URL(addr);
            conn = (HttpURLConnection) url.openConnection();
            if (conn == null)
                return html.toString();
            // Only the connect timeout is limited, to one second; reading has no timeout set here.
            conn.setConnectTimeout(1000);
            conn.setUseCaches(false);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while (true) {
                    String line = br.readLine();
                    if (line == null)
                        break;
                    html.append(line + '\n');
                }
                br.close();
            }
            conn.disconnect();
        } catch (Exception ex) {
        }
        return html.toString();
    }

    /**
     * Shows a non-cancelable alert whose positive button opens the store listing through goMarket;
     * the negative button only closes the dialog.
     */
    private void DialogSimple() {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setMessage("IoTPass LTE 최신 업데이트 파일이 있습니다.\nIoTPass LTE Play 스트어에서 업데이트해주세요.")
                .setCancelable(false)
                .setPositiveButton("업데이트",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //업데이트
                                goMarket();
                            }
                        }).setNegativeButton("취소",
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int id) {
                        //취소

                    }
                });
        AlertDialog alert = alt_bld.create();
        alert.setTitle("알림");
        alert.setIcon(R.drawable.ic_launcher);
        alert.show();
    }
    void goMarket() {
        String pakName = getPackageName(); // 패키지명을 가져옵니다.
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "market://details?id=" + pakName)); // 마켓의 앱 상세 화면을 엽니다.
        startActivity(marketIntent);

    }

    /**
     * Resets Utils.Refresh_flag to 0 each time the login screen returns to the foreground.
     */
    @TargetApi(26)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("LoginMainActivity onResume");
        Utils.Refresh_flag = 0;
    }

    /**
     * Posts the dialog creation to the UI thread so any thread may call this; the new dialog
     * replaces the shared mProgressDialog reference.
     */
    public void startConnectProgress(final String msg) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog = ProgressDialog.show(LoginMainActivity.this, "", msg, true);
            }
        });


    }

    /**
     * Returns the hardware address of the named interface as uppercase colon-separated hex, such
     * as bytes 0x0A, 0x1B giving "0A:1B". With a null name the first interface listed is used. It
     * returns an empty string when the interface is missing, has no hardware address, or
     * enumeration throws.
     */
    public static String getMACAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac==null) return "";
                StringBuilder buf = new StringBuilder();
                for (int idx=0; idx<mac.length; idx++)
                    buf.append(String.format("%02X:", mac[idx]));
                // Every byte adds a trailing colon, so the last one is dropped.
                if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
                return buf.toString();
            }
        } catch (Exception ex) { }
        return "";
    }

    /**
     * Validates the id and password fields and, if both pass, packs them with device details into
     * the 501-byte login body and sends it as command 16. The reply comes back through onReceive
     * case 1, matching the 1 passed here.
     */
    public static void AutoLogin() {
        Logger.d("AutoLogin()");

        String userid = mEditUserId.getText().toString().toUpperCase();
        String password = mEditUserPassWord.getText().toString();




        if (isValidID(userid) && isValidPassword(password)) {

            byte[] body=new byte[501];
            // The password is sent only as its MD5 hash from Utils.getMD5Hash, copied at offset
            // 33.
            String mMd5Pass = Utils.getMD5Hash(password);
            String mGcm = "FCM";
            String mmodel = Build.MODEL;
            String mos = Build.VERSION.RELEASE;
            String strAesNum = "00000000000";
            WifiManager mng = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            mng.getConnectionInfo();

            final String mac = getMACAddress("wlan0");


            Logger.d("LoginMainActivity #  mac = " + mac);

            Logger.d("LoginMainActivity #  appid = " + appid);

            // The id is URL-encoded, then encrypted with AES256Util under Utils.AESKEY. If any
            // listed exception occurs, strAesNum keeps its initial value and that is sent instead.
            try {
                AES256Util aes256 = new AES256Util(Utils.AESKEY);


                URLCodec codec = new URLCodec();
                strAesNum = aes256.aesEncode(codec.encode(userid));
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


            // Body layout: encrypted id at 0, hash at 33, "FCM" at 66, appid at 71, MAC at 321,
            // model at 471 (cut to 20 chars), OS release at 491. For example, a 17-character MAC
            // fills bytes 321 to 337, and a 4-character release such as "12.0" fills 491 to 494.
            System.arraycopy(strAesNum.getBytes(), 0, body, 0, strAesNum.length());
            System.arraycopy(mMd5Pass.getBytes(), 0, body, 33, mMd5Pass.length());
            System.arraycopy(mGcm.getBytes(), 0, body, 66, mGcm.length());
            System.arraycopy(appid.getBytes(), 0, body, 71, appid.length());
            System.arraycopy(mac.getBytes(), 0, body, 321, mac.length());
            System.arraycopy(mmodel.getBytes(), 0, body, 471, Math.min(mmodel.length(), 20));
            System.arraycopy(mos.getBytes(), 0, body, 491, mos.length());

            // A non-negative return means the request went out: the local door table is emptied
            // ahead of the reply, and the password is saved only while password saving is on. A
            // negative return shows a network toast and closes the dialog.
            int nConRet = Utils.SocketcClientConnect((byte) 16, body, 1, Utils.FLAG_SERVER);
            if(nConRet >= 0) {
                //기존 db 삭제
                DoorDBHelper dbHelper = new DoorDBHelper(mContext, DoorDBHelper.DB_NAME, null, 1);
                dbHelper.removeAll();
                if (Utils.FLAG_PASSWORD_CHECK == 1) {
                    SharedPreferences pref = mContext.getSharedPreferences("pref_pass", MODE_PRIVATE);
                    if (pref != null) {
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("pref_pass", mEditUserPassWord.getText().toString());
                        editor.commit();
                    }
                }
            } else {
                Toast.makeText(mContext, "네트워크 환경을 확인해주세요.", Toast.LENGTH_SHORT).show();
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        }

        // The id field is saved whether or not validation or sending succeeded, so the next
        // onCreate restores whatever was typed.
        SharedPreferences pref = mContext.getSharedPreferences("pref_idseave", MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("pref_idseave", mEditUserId.getText().toString());
            editor.commit();
        }
    }

    /**
     * Unchecks the auto-login box through the static reference, so onCreate must already have
     * assigned cb_auto_login.
     */
    public static void AutoLogInCheck() {
        cb_auto_login.setChecked(false);
    }

    /**
     * Returns true only when both storage-write and fine-location permissions are already granted.
     * Otherwise it requests both with request code 0 and returns false, whether or not a rationale
     * should be shown.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean checkPermission(){

        if ((checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_DENIED) && (checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_DENIED) ) {
            Logger.d("checkPermission xx");
            return  true;
        }else{
            if (shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE") || shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")) {
                Logger.d("checkPermission 11");

                requestPermissions( new String[] {"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.ACCESS_FINE_LOCATION"},0);
                return false;

            } else {
                Logger.d("checkPermission 22");
                requestPermissions( new String[] {"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.ACCESS_FINE_LOCATION"},0);
            }
        }
        return false;
    }

    /**
     * Only request code 3 is acted on, and then only by logging whether the first permission was
     * granted; other codes return without action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger.d("checkPermission 33");

                } else {
                    Logger.d("checkPermission 44");
                }
                return;
            }
        }
    }

    /**
     * Reruns the login when auto-login is enabled and fields are filled: it rereads the stored
     * flag (default 1) and rechecks the box. If both fields are empty, password saving is turned
     * on instead. Otherwise the GPS provider, then Bluetooth support, then Bluetooth being on must
     * each hold before AutoLogin runs, and each failing check shows a long toast.
     */
    public static void MessageBoxCancal(){
        Logger.d("메시지 박스 취소");

        SharedPreferences pref_autologin = mContext.getSharedPreferences("flag_autologin_check", MODE_PRIVATE);
        if (pref_autologin != null) {
            flag_autologin_check = pref_autologin.getInt("flag_autologin_check", 1);
        }

        if(flag_autologin_check == 1) {
            cb_auto_login.setChecked(true);
            if(mEditUserId.getText().toString().equals("") && mEditUserPassWord.getText().toString().equals("")) {
                Logger.d("LoginMainActivity #  id, password null");
                SharedPreferences pref = mContext.getSharedPreferences("flag_pass_check", MODE_PRIVATE);
                if (pref != null) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("flag_pass_check", 1);
                    editor.commit();
                }
            } else {
                BluetoothAdapter mBlueAdapter = BluetoothAdapter.getDefaultAdapter();

                //locationServiceCheck
                LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                    Toast.makeText(mContext, "위치(GPS)를 활성화 해주세요.", Toast.LENGTH_LONG).show();
                }  else {
                    if (mBlueAdapter == null){
                        Toast.makeText(mContext, "BLE가 지원되지 않는 기기 입니다", Toast.LENGTH_LONG).show();
                    } else {
                        if (mBlueAdapter.isEnabled()){
                            Logger.d(" LoginMainActivity 22 # 활성화");

                            // Shows the shared progress dialog before AutoLogin, as the login
                            // button does, since the later failure and reply paths dismiss it.
                            mProgressDialog = ProgressDialog.show(mContext, "", "잠시만 기다려주세요.", true);
                            AutoLogin();

                        } else {
                            Logger.d(" LoginMainActivity 22 # 비활성화");
                            Toast.makeText(mContext, "블루투스를 활성화 해주세요.", Toast.LENGTH_LONG).show();

                        }
                    }
                }

            }
        }
    }
}
