/*
 * Runs the main screen of a door-access client: it loads the registered doors from the local
 * DoorDBHelper database into a list, shows each door's live Bluetooth status, and sends door-open,
 * mode and sensor requests through Utils.SocketcClientConnect. Server replies arrive through the
 * static onReceive(cmd, data), which parses fixed-width binary records, rewrites the database and
 * posts to static Handlers that show toasts, progress dialogs and the push-message dialog. BLE
 * broadcasts reach mDataAvailableReceiver, which finds a row through the parallel mDoorAddress
 * list and updates that row's status. Most state is static and shared by the activity, the nested
 * row class and the handlers, so onCreate must set mContext, activity and the list views before
 * any reply or broadcast arrives.
 */
package kr.co.draviria.iotpass.lte.user.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import kr.co.draviria.iotpass.lte.user.R;
import kr.co.draviria.iotpass.lte.user.backgroundservices.AlarmReceiver;
import kr.co.draviria.iotpass.lte.user.backgroundservices.AlarmReceiver_Service;
import kr.co.draviria.iotpass.lte.user.backgroundservices.BluethhthLeJobService;
import kr.co.draviria.iotpass.lte.user.backgroundservices.BluetoothLeService;
import kr.co.draviria.iotpass.lte.user.database.DoorDBHelper;
import kr.co.draviria.iotpass.lte.user.utils.CustomDialog;
import kr.co.draviria.iotpass.lte.user.utils.Debug_Print;
import kr.co.draviria.iotpass.lte.user.utils.Logger;
import kr.co.draviria.iotpass.lte.user.utils.Utils;

/**
 * Nearly all of this activity's data lives in static fields, so the static onReceive entry point
 * and the static handlers can reach it without an instance; a second instance would therefore
 * share and overwrite the same lists, views and dialogs.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * One row of the door list: stored door data copied from a DoorDBHelper.DBItem, plus three
     * live values (door, RSSI, sensor) that the BLE broadcast receiver updates. Rows of type
     * ITEM_TYPE_UI also run a 10-second timer that drops them back to the idle state when no new
     * status arrives.
     */
    public static class DoorUserListItem {
        static final int ITEM_TYPE_UI = 0;
        static final int ITEM_TYPE_NO_UI = 1;

        /**
         * Only ITEM_TYPE_UI rows arm the disconnect timer in setDoorState;
         * getDoorInformationListItems builds every row with ITEM_TYPE_UI, while the field default
         * is ITEM_TYPE_NO_UI.
         */
        public enum ItemType {
            ITEM_TYPE_UI,
            ITEM_TYPE_NO_UI
        }

        /**
         * DOOR_DISCONNECTED is both the starting value and the value the timeout resets to, and
         * setting it does not restart the timer.
         */
        public enum DoorStatus {
            DOOR_DISCONNECTED,
            DOOR_NORMAL,
            DOOR_OPEN,
            DOOR_RSSI_FEEBLE,
            DOOR_NON_REGISTERED,
            DOOR_NOT_DETECTED,
            DOOR_MODE_OFF
        }

        /**
         * Signal bucket chosen in mDataAvailableReceiver from the raw RSSI value; getView shows
         * bliet_01 for RSSI_OFF and bliet_02 for all three levels.
         */
        public enum RSSIStatus {
            RSSI_OFF,
            RSSI_LEVEL_1,
            RSSI_LEVEL_2,
            RSSI_LEVEL_3,
        }

        public enum SensorStatus {
            SENSOR_OFF,//변화없음
            SENSOR_DETECTED,//ADVSTART
            SENSOR_NOT_DETECTED//ADVSTOP
        }

        private String strPhoneNumber;
        /**
         * Stored door mode, 0 or 1. The case 9 reply handler flips it between these two values and
         * persists the result with updateDoorMode, and the mode dialog sends the opposite of this
         * value to the server.
         */
        private int modeOnOff;
        /**
         * Stored sensor setting; SenSorChoice and the case 10 reply write 1, 2 or 3 into it.
         */
        private int modeSenSor;
        private String strDoorAddress;
        private String strGroupName;
        private String strName;
        private DoorStatus doorStatus;
        private SensorStatus sensorStatus;

        private ItemType itemType = ItemType.ITEM_TYPE_NO_UI;

        public DoorUserListItem(ItemType type) {
            itemType = type;
        }

        public int getModeSenSor() {
            return modeSenSor;
        }

        public void setModeSenSor(int Number) {
            modeSenSor = Number;
        }

        public ItemType getType() {
            return itemType;
        }

        public void setType(ItemType type) {
            itemType = type;
        }

        public String getPhoneNumber() {
            return strPhoneNumber;
        }

        public void setPhoneNumber(String Number) {
            strPhoneNumber = Number;
        }

        public int getModeOnOff() {
            return modeOnOff;
        }

        public void setModeOnOff(int Number) {
            modeOnOff = Number;
        }

        public String getDoorAddress() {
            return strDoorAddress;
        }

        public void setDoorAddress(String address) {
            strDoorAddress = address;
        }

        public String getName() {
            return strName;
        }

        public void setName(String name) {
            strName = name;
        }

        public String getGroupName() {
            return strGroupName;
        }

        public void setGroupName(String groupname) {
            strGroupName = groupname;
        }

        private RSSIStatus rssiStatus;

        public RSSIStatus getRSSIStatus() {
            return rssiStatus;
        }

        public void setRSSIStatus(RSSIStatus rssi) {
            rssiStatus = rssi;
        }

        public SensorStatus getSensorStatus() {
            return sensorStatus;
        }

        public void setSensorStatus(SensorStatus status) {
            sensorStatus = status;
        }

        public DoorStatus getDoorState() {
            return doorStatus;
        }

        /**
         * Stores the new status and, for UI rows reporting anything other than DOOR_DISCONNECTED,
         * cancels any pending disconnectTimeout and posts it again 10000 ms later. Each status
         * broadcast therefore keeps the row alive for another 10 seconds: a DOOR_OPEN at t=0 and a
         * DOOR_RSSI_FEEBLE at t=7 s move the reset to t=17 s. Setting DOOR_DISCONNECTED leaves an
         * already pending timeout in place.
         */
        public void setDoorState(DoorStatus status) {
            doorStatus = status;
            if (getType() == ItemType.ITEM_TYPE_UI && doorStatus != DoorStatus.DOOR_DISCONNECTED) {
                if (disconnectTimeoutHandler != null) {
                    disconnectTimeoutHandler.removeCallbacks(disconnectTimeout);
                }
                // The instance initializer creates this handler, so it is non-null here even
                // though the removal above is guarded.
                disconnectTimeoutHandler.postDelayed(disconnectTimeout, 10000L);
            }
        }

        /**
         * modeStatus is an in-memory flag separate from modeOnOff: mDataAvailableReceiver sets it
         * from BLE status codes and writes the database only when the flag changes. It starts
         * false for every newly built row.
         */
        public boolean getMode() {
            return modeStatus;
        }

        public void setMode(boolean status) {
            modeStatus = status;
        }

        /**
         * Returns the three live values to idle without touching stored door data; the row shows
         * the bliet_01 images once the list is redrawn.
         */
        public void resetStatus() {
            rssiStatus = RSSIStatus.RSSI_OFF;
            doorStatus = DoorStatus.DOOR_DISCONNECTED;
            sensorStatus = SensorStatus.SENSOR_OFF;
        }

        /**
         * Runs 10 s after the last non-disconnected status. After resetStatus it posts an empty
         * message to listviewUpdateHandler, because the row object changes silently and the
         * ListView only redraws when its adapter is notified.
         */
        Runnable disconnectTimeout = new Runnable() {
            @Override
            public void run() {
                // 포그라운드일 때만 상태를 초기화한다.
                if (isBackground == false) {
                    resetStatus();
                    Message msg_view = listviewUpdateHandler.obtainMessage();
                    listviewUpdateHandler.sendMessage(msg_view);
                }
            }
        };

        private boolean modeStatus = false;
        private Handler disconnectTimeoutHandler = null;

        {
            // Instance initializers run before the constructor body, so this handler exists before
            // any setDoorState call. A Handler built without a Looper argument posts to the thread
            // that creates the row, so rows must be built on a thread with a Looper, such as the
            // main thread.
            disconnectTimeoutHandler = new Handler();
        }
    }

    /**
     * Index into mAlDoorUserList of the door whose mode or sensor change is in flight. The mode
     * dialog and SenSorChoice set it, and the case 9 and case 10 reply handlers read it back, so a
     * second request sent before the first reply overwrites it.
     */
    public static int modeflag_pos = 0;

    /**
     * Sensor value (1, 2 or 3) chosen in SenSorChoice; on success the case 10 handler stores
     * exactly this value in the database and in the row.
     */
    public static int modeSensorchoice = 0;

    static final int CONNECT_TIMEOUT = 10000;
    private static final String PROJECT_ID = "YOUR_PROJECT_ID";

    /**
     * User id used for list reloads. In this class the static field is assigned only in the case 3
     * reload branch of onReceive, and the case 5 parser copies it into mScanUserId for every door
     * it registers.
     */
    static String strphone = null;

    /**
     * Set in onCreate. The static handlers and onReceive build toasts, dialogs, database helpers
     * and intents from these, so they are null until the first onCreate runs.
     */
    public static Activity activity;
    public static Context mContext = null;

    private FrameLayout mFlTitle = null;

    /**
     * Title and description pair for one push-message row.
     */
    public static class ListViewItem {
        private String titleStr;
        private String descStr;

        public void setTitle(String title) {
            titleStr = title;
        }

        public void setDesc(String desc) {
            descStr = desc;
        }

        public String getTitle() {
            return this.titleStr;
        }

        public String getDesc() {
            return this.descStr;
        }
    }

    /**
     * Adapter for the push-message dialog. It keeps no list of its own: every instance reads and
     * writes the static listViewItemList, so clear() on a new adapter also empties what an earlier
     * adapter showed.
     */
    public static class ListViewAdapter extends BaseAdapter {
        public void clear() {
            listViewItemList.clear();
        }

        @Override
        public int getCount() {
            return listViewItemList.size();
        }

        /**
         * Reuses convertView when one is given and otherwise inflates activity_popup_list_row;
         * textView1 gets the date title and textView2 the message body of the item at this
         * position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Context context = parent.getContext();

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.activity_popup_list_row, parent, false);
            }

            TextView titleTextView = (TextView) convertView.findViewById(R.id.textView1);
            TextView descTextView = (TextView) convertView.findViewById(R.id.textView2);
            ListViewItem listViewItem = listViewItemList.get(position);

            titleTextView.setText(listViewItem.getTitle());
            descTextView.setText(listViewItem.getDesc());

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return listViewItemList.get(position);
        }

        /**
         * Appends to the shared static list; an already attached ListView only sees the new row
         * after notifyDataSetChanged.
         */
        public void addItem(String title, String desc) {
            ListViewItem item = new ListViewItem();

            item.setTitle(title);
            item.setDesc(desc);

            listViewItemList.add(item);
        }
    }

    /**
     * Static handlers created without a Looper bind to the thread that initializes the class, and
     * onReceive posts to them so UI work runs there. Shows msg.obj as a short toast with the
     * static mContext, then dismisses Utils.mProgressLteDialog2 if it is still up, so each message
     * handled here also ends a waiting spinner. A BadTokenException from a context whose window is
     * gone is swallowed, as is an IllegalArgumentException from dismissing a dialog whose window
     * is no longer attached.
     */
    final static Handler displayToastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)//핸들러 메소드
        {
            String obj = (String) msg.obj;
            try {
                Toast toast = Toast.makeText(mContext, obj, Toast.LENGTH_SHORT);//이 쓰레드에서 Toast를 발생시킴
                toast.show();
            } catch (WindowManager.BadTokenException e) {
            }
            try {
                if (Utils.mProgressLteDialog2 != null && Utils.mProgressLteDialog2.isShowing()) {
                    Utils.mProgressLteDialog2.dismiss();
                }
            } catch (IllegalArgumentException e) {
            }
        }
    };
    /**
     * Builds a new PushListDialog over the static activity with the listviewadapter the case 13
     * parser just filled, and shows it; the message itself carries no data.
     */
    final static Handler displayPushlistHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)//핸들러 메소드
        {
            pushlistdialog = new PushListDialog(activity, "DiaLog ListView", listviewadapter);
            pushlistdialog.show();
        }
    };

    /**
     * Shared between the case 13 parser, which replaces the adapter on each push-list reply, and
     * the dialog handler above.
     */
    public static PushListDialog pushlistdialog = null;
    public static ListViewAdapter listviewadapter = null;
    public static ArrayList<ListViewItem> listViewItemList = new ArrayList<ListViewItem>();

    /**
     * Shows the indeterminate "please wait" spinner and keeps it in Utils.mProgressLteDialog2;
     * msg.obj is ignored because the text is fixed. The toast handler, several reply branches and
     * the end of onReceive dismiss this same dialog.
     */
    final static Handler displayDiaogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Utils.mProgressLteDialog2 = ProgressDialog.show(mContext, "", "잠시만 기다려주세요.", true);
        }
    };

    /**
     * Shows the "reloading list" spinner in Utils.mProgressLteDialog, a different slot from the
     * request spinner; only updateDoorList and updateDoorListHandler dismiss it.
     */
    final static Handler displayReloadDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)//핸들러 메소드
        {
            Utils.mProgressLteDialog = ProgressDialog.show(mContext, "", "리스트를 다시 불러오는 중입니다.", true);
        }
    };
    /**
     * Rebuilds the list from the database after a case 5 reply, then closes the reload spinner;
     * updateDoorList already dismisses it, so the second check normally finds it gone.
     */
    final static Handler updateDoorListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateDoorList();
            if (Utils.mProgressLteDialog != null && Utils.mProgressLteDialog.isShowing()) {
                Utils.mProgressLteDialog.dismiss();
            }
        }
    };

    /**
     * Staging values for registerDoorToDB, which takes no parameters and reads these statics. The
     * case 5 loop sets all of them before each call, and case 11 reuses mScanUserId as last set by
     * case 5.
     */
    static String mScanDoorAddress = null;
    static String mScanDoorName = null;

    static String mScanGroupName = null;
    static String mScanUserId = null;
    static int mScanModeOnOff = 0;
    static int mScanSenSor = 0;

    /**
     * registerDoorToDB passes these as the door versions; nothing in this class assigns them after
     * their null initializers, unlike the per-record versions parsed in case 11.
     */
    static String mDoorVer = null;
    static String mBleVer = null;

    /**
     * Sort flags written as single bytes into the reload request: Integer.parseInt turns "2" and
     * "0" into the byte values 2 and 0 at body[13] and body[14], and EXT_FLAG fills body[15].
     */
    static String ASCENDING_ORDER = "0";
    static String NAME_ASCENDING_ORDER = "2";
    static int EXT_FLAG = 0;

    static int time_sec = 0;

    /**
     * Door addresses in the same order as mAlDoorUserList, so indexOf(address) in the broadcast
     * receiver gives the row index; updateWhitelist must run whenever the list is replaced, or the
     * two drift apart.
     */
    private static ArrayList<String> mDoorAddress = new ArrayList<String>();

    private static TextView mTvPhoneNumberInformation = null;
    private static ListView mLvDoorList = null;
    private static TextView mTvInfoEmptyDoor = null;

    /**
     * Phone number of the first door row, or null until a non-empty list has been loaded; onClick
     * refuses to request the push list while it is null.
     */
    public static String PhoneNumber = null;

    /**
     * The adapter holds its own reference to the row list, so replacing mAlDoorUserList requires
     * invalidateAdapterItems before notifyDataSetChanged.
     */
    private static DoorUserListAdapter mDoorUserListAdapter;
    private static ArrayList<DoorUserListItem> mAlDoorUserList = new ArrayList<DoorUserListItem>();

    /**
     * Rebinds the adapter to the current list object before notifying it, since updateDoorList
     * swaps mAlDoorUserList for a new ArrayList and the adapter would otherwise keep drawing the
     * old one.
     */
    static final Handler listviewUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg_view) {
            mDoorUserListAdapter.invalidateAdapterItems(mAlDoorUserList);
            mDoorUserListAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Reloads rows from the database, rebuilds the address index and shows either the list or the
     * empty message. The old list is cleared before it is replaced; when the new list is empty the
     * adapter is not rebound, so it still holds the cleared old list and reports zero rows instead
     * of stale doors. It touches views directly, so it must run on the UI thread.
     */
    public static void updateDoorList() {
        mAlDoorUserList.clear();
        mAlDoorUserList = getDoorInformationListItems();
        updateWhitelist();

        if (mAlDoorUserList.isEmpty()) {
            mTvPhoneNumberInformation.setText("");
            mLvDoorList.setVisibility(View.GONE);
            mTvInfoEmptyDoor.setVisibility(View.VISIBLE);
        } else {
            // Rows written by the case 5 parser all carry the same user id, so row 0 stands for
            // the whole list in the header and in PhoneNumber.
            String strPhoneNumber = mAlDoorUserList.get(0).getPhoneNumber();
            PhoneNumber = strPhoneNumber;
            mTvPhoneNumberInformation.setText(strPhoneNumber);
            mLvDoorList.setVisibility(View.VISIBLE);
            mTvInfoEmptyDoor.setVisibility(View.GONE);

            mDoorUserListAdapter.invalidateAdapterItems(mAlDoorUserList);
            mDoorUserListAdapter.notifyDataSetChanged();
        }

        if (Utils.mProgressLteDialog != null && Utils.mProgressLteDialog.isShowing()) {
            Utils.mProgressLteDialog.dismiss();
        }
    }


    /**
     * Maps each DBItem to a UI row in database order, upper-casing the phone number and starting
     * all live values at off or disconnected. A null result from selectDoor yields an empty list,
     * never null. Setting DOOR_DISCONNECTED here does not arm the timeout, so fresh rows stay idle
     * until a broadcast arrives.
     */
    public static ArrayList<DoorUserListItem> getDoorInformationListItems() {
        ArrayList<DoorUserListItem> alDoorList = new ArrayList<>();
        DoorDBHelper door_db = new DoorDBHelper(mContext, DoorDBHelper.DB_NAME, null, 1);
        ArrayList<DoorDBHelper.DBItem> items = door_db.selectDoor();

        if (items != null) {
            for (int cnt = 0; cnt < items.size(); cnt++) {
                DoorUserListItem item = new DoorUserListItem(DoorUserListItem.ItemType.ITEM_TYPE_UI);
                item.setPhoneNumber(items.get(cnt).getPhoneNumber().toUpperCase());
                item.setDoorAddress(items.get(cnt).getDoorAddress());
                item.setGroupName(items.get(cnt).getDoorGroupName());
                item.setName(items.get(cnt).getDoorName());
                item.setModeOnOff(items.get(cnt).getDoorMode());
                item.setModeSenSor(items.get(cnt).getDoorSensor());
                item.setRSSIStatus(DoorUserListItem.RSSIStatus.RSSI_OFF);
                item.setDoorState(DoorUserListItem.DoorStatus.DOOR_DISCONNECTED);
                item.setSensorStatus(DoorUserListItem.SensorStatus.SENSOR_OFF);
                alDoorList.add(item);
            }
        }

        return alDoorList;
    }

    /**
     * Clears and refills the address index from mAlDoorUserList, so position i in both lists names
     * the same door.
     */
    public static void updateWhitelist() {
        if (!mDoorAddress.isEmpty()) mDoorAddress.clear();
        for (int cnt = 0; cnt < mAlDoorUserList.size(); cnt++) {
            mDoorAddress.add(mAlDoorUserList.get(cnt).getDoorAddress());
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    // 서버 응답(cmd)에 따라 결과를 처리한다.
    public static void onReceive(int cmd, byte[] data) {
        // data[0] is the status byte of every reply, so data must hold at least one byte; list
        // replies (5, 11, 13) follow it with a two-byte little-endian record count and fixed-width
        // records. UI work is mostly posted to the static handlers, although some branches dismiss
        // dialogs and touch the database directly.
        Logger.d("MainActivity# #### onReceive cmd = " + cmd + " ####");
        switch (cmd) {
            // Reply to the door-open request: each known status code becomes a toast; codes 0 and
            // 1 also close the request spinner, and code 7 additionally starts a list reload.
            case 3: {
                if (data[0] == 0) {
                    Logger.d("## MainActivity ## #### 문열기 성공");
                    String obj = "문열기 성공";
                    Message msg = displayToastHandler.obtainMessage();
                    msg.obj = obj;
                    displayToastHandler.sendMessage(msg);

                    if (Utils.mProgressLteDialog2 != null && Utils.mProgressLteDialog2.isShowing()) {
                        Utils.mProgressLteDialog2.dismiss();
                    }
                } else if (data[0] == 1) {
                    Logger.d("## MainActivity ## #### 이미 등록된 사용자 입니다.");
                    String obj = "이미 등록된 사용자 입니다.";
                    Message msg = displayToastHandler.obtainMessage();
                    msg.obj = obj;
                    displayToastHandler.sendMessage(msg);

                    if (Utils.mProgressLteDialog2 != null && Utils.mProgressLteDialog2.isShowing()) {
                        Utils.mProgressLteDialog2.dismiss();
                    }
                } else if (data[0] == 2) {
                    Logger.d("## MainActivity ## #### 등록이 초과 되었습니다.");
                    String obj = "등록이 초과 되었습니다.";
                    Message msg = displayToastHandler.obtainMessage();
                    msg.obj = obj;
                    displayToastHandler.sendMessage(msg);
                } else if (data[0] == 3) {
                    Logger.d("## MainActivity ## #### 통신 오류 입니다.");
                    String obj = "통신 오류 입니다.";
                    Message msg = displayToastHandler.obtainMessage();
                    msg.obj = obj;
                    displayToastHandler.sendMessage(msg);
                } else if (data[0] == 4) {
                    Logger.d("## MainActivity ## #### 등록된 출입문이 없습니다.");
                    String obj = "등록된 사용자가 없습니다.";
                    Message msg = displayToastHandler.obtainMessage();
                    msg.obj = obj;
                    displayToastHandler.sendMessage(msg);
                } else if (data[0] == 5) {
                    Logger.d("## MainActivity ## #### DB업데이트 ERROR");
                    String obj = "DB ERROR";
                    Message msg = displayToastHandler.obtainMessage();
                    msg.obj = obj;
                    displayToastHandler.sendMessage(msg);
                } else if (data[0] == 7) {
                    Logger.d("## MainActivity ## #### 권한 없음 ");
                    String obj = "권한 없음";
                    Message msg = displayToastHandler.obtainMessage();
                    msg.obj = obj;
                    displayToastHandler.sendMessage(msg);

                    // Permission was refused, so the door list is fetched again: a reload spinner
                    // is shown and a 16-byte request is sent with the first row's phone number.
                    // This reads mAlDoorUserList.get(0), so the list must not be empty.
                    displayReloadDialogHandler.sendMessage(displayReloadDialogHandler.obtainMessage());
                    // Layout: the upper-cased phone number from byte 0, the name sort flag (2) at
                    // body[13], the order flag (0) at body[14] and EXT_FLAG at body[15], with
                    // unused bytes left zero. A phone number longer than 13 bytes would be
                    // overwritten by the flags, and one longer than 16 bytes makes arraycopy
                    // throw.
                    byte[] body = new byte[16];
                    strphone = mAlDoorUserList.get(0).getPhoneNumber().toUpperCase();
                    System.arraycopy(strphone.getBytes(), 0, body, 0, strphone.length());
                    body[13] = (byte) Integer.parseInt(NAME_ASCENDING_ORDER);
                    body[14] = (byte) Integer.parseInt(ASCENDING_ORDER);
                    body[15] = (byte) EXT_FLAG;
                    Utils.SocketcClientConnect((byte) 13, body, 3, Utils.FLAG_SERVER);
                } else if (data[0] == 0x27) {
                    Logger.d("## MainActivity#  ## #### ERROR");
                    String obj = "출입문 모드가 OFF 상태 입니다.";
                    Message msg = displayToastHandler.obtainMessage();
                    msg.obj = obj;
                    displayToastHandler.sendMessage(msg);
                } else if ((data[0] & 0xFF) == 0x99) {
                    Logger.d("## MainActivity#  ## #### ERROR");
                    String obj = "ERROR";
                    Message msg = displayToastHandler.obtainMessage();
                    msg.obj = obj;
                    displayToastHandler.sendMessage(msg);
                }
            }
            break;
            // User-list reply: on status 0 the whole door table is wiped first and then rebuilt
            // from the records. After a 3-byte header each record takes 75 bytes: 33 group name,
            // 33 door name, 7 address, 1 mode and 1 sensor.
            case 5: {
                if (data[0] == 0) {
                    DoorDBHelper door_db = new DoorDBHelper(mContext, DoorDBHelper.DB_NAME, null, 1);
                    door_db.removeAll();

                    Logger.d("## LoginMainActivity ## #### 유저 리스트");

                    byte[] byteState = new byte[1];
                    byte[] bytDoorSize = new byte[2];
                    byte[] bytDoorGroupName = new byte[33];
                    byte[] bytDoorName = new byte[33];
                    byte[] bytDoorMac = new byte[7];
                    byte[] bytDoorOnOff = new byte[1];
                    byte[] bytDoorSenSor = new byte[1];

                    int nState;
                    String mDoorGroupName = null;
                    String mDoorName = null;
                    String mDoorMac = null;
                    int mDoorOnOff = 0;
                    int mDoorSenSor = 0;
                    int nDoorSize = 0;
                    System.arraycopy(data, 0, byteState, 0, byteState.length);
                    if (data.length >= 3) {
                        System.arraycopy(data, 1, bytDoorSize, 0, bytDoorSize.length);
                        // The header count is capped by what the buffer can hold, so it cannot
                        // make the loop read past the end. Example: a 153-byte reply holds (153 -
                        // 3) / 75 = 2 full records, so a header claiming 5 still parses only 2. A
                        // reply shorter than 3 bytes leaves the count at 0.
                        nDoorSize = Math.min(Utils.byteArrayToInt_Little(bytDoorSize), (data.length - 3) / 75);
                    }
                    // With zero doors the table was already cleared above, so the refresh posted
                    // here shows the empty message; the return skips the spinner dismissal at the
                    // end of onReceive.
                    if (nDoorSize == 0) {
                        String obj = "등록된 출입문이 없습니다.";
                        Message msg = displayToastHandler.obtainMessage();
                        msg.obj = obj;
                        displayToastHandler.sendMessage(msg);
                        updateDoorListHandler.sendMessage(updateDoorListHandler.obtainMessage()); // 비운 목록을 보여준다.
                        return;
                    } else {
                        for (int cnt = 0; cnt < nDoorSize; cnt++) {
                            // Record n starts at 3 + 75n, with group at +0, name at +33, address
                            // at +66, mode at +73 and sensor at +74; for example record 1's name
                            // starts at byte 3 + 75 + 33 = 111.
                            System.arraycopy(data, 3 + 75 * cnt, bytDoorGroupName, 0, bytDoorGroupName.length);
                            System.arraycopy(data, 3 + 33 + 75 * cnt, bytDoorName, 0, bytDoorName.length);
                            System.arraycopy(data, 3 + 33 + 33 + 75 * cnt, bytDoorMac, 0, bytDoorMac.length);
                            System.arraycopy(data, 3 + 33 + 33 + 7 + 75 * cnt, bytDoorOnOff, 0, bytDoorOnOff.length);
                            System.arraycopy(data, 3 + 33 + 33 + 7 + 1 + 75 * cnt, bytDoorSenSor, 0, bytDoorSenSor.length);
                            nState = Utils.byteArrayToInt_Big(byteState);
                            // Fixed-width fields are padded, so the decoded strings keep their
                            // trailing padding until rtrim strips it below.
                            mDoorGroupName = new String(bytDoorGroupName, 0, bytDoorGroupName.length);
                            mDoorName = new String(bytDoorName, 0, bytDoorName.length);
                            mDoorMac = new String(bytDoorMac, 0, bytDoorMac.length);
                            mDoorOnOff = Utils.byteArrayToInt_Big(bytDoorOnOff);
                            mDoorSenSor = Utils.byteArrayToInt_Big(bytDoorSenSor);

                            // The first six characters of the 7-byte address field are taken as
                            // three hex pairs and appended to the fixed prefix; the pairs a1, b2,
                            // c3 become ":A1:B2:C3" after upper-casing. The seventh byte is
                            // dropped.
                            String mac1 = mDoorMac.substring(0, 2);
                            String mac2 = mDoorMac.substring(2, 4);
                            String mac3 = mDoorMac.substring(4, 6);

                            String mac = "";
                            mac = String.format("D0:BE:2C:%s:%s:%s", mac1, mac2, mac3);

                            // All doors in one reply are stored under the user id kept in strphone
                            // by the case 3 reload branch.
                            mScanUserId = strphone.toUpperCase();

                            mScanDoorAddress = mac.toUpperCase();
                            mScanGroupName = rtrim(mDoorGroupName);
                            mScanDoorName = rtrim(mDoorName);
                            mScanModeOnOff = mDoorOnOff;
                            mScanSenSor = mDoorSenSor;

                            // Returns 0 when inserted, 1 when the address is already stored and 2
                            // when insertDoor fails; the result is only logged, so a failed insert
                            // does not stop the loop.
                            int regRes = registerDoorToDB();

                            Logger.d("## MainActivity#  ## #### regRes = " + regRes);
                            Logger.d("## MainActivity#  ## #### nState = " + nState);
                            Logger.d("## MainActivity#  ## #### nDoorSize = " + nDoorSize);

                            Logger.d("## MainActivity# #  ## #### mScanGroupName = " + mScanGroupName);
                            Logger.d("## MainActivity#  ## #### mScanDoorName = " + mScanDoorName);
                            Logger.d("## MainActivity#  ## #### mac = " + mac);
                        }
                    }
                }
                // Reached for any status, including non-zero ones, so the list is refreshed from
                // the database even when nothing was parsed.
                updateDoorListHandler.sendMessage(updateDoorListHandler.obtainMessage());
            }
            break;

            // List-refresh reply: unlike case 5 it does not clear the database; it inserts each
            // record through insertDoor2 and reopens MainActivity after the last one. Each record
            // takes 148 bytes: 33 group, 64 name, 7 address, 1 mode, 1 sensor, 21 BLE version and
            // 21 firmware version.
            case 11: {
                Logger.d("## MainActivity ## ####목록 리스트 새로고침");

                if (data[0] == 0) {
                    ArrayList<Object> data_db = new ArrayList<Object>();

                    byte[] byteState = new byte[1];
                    byte[] bytDoorSize = new byte[2];
                    byte[] bytDoorGroupName = new byte[33];
                    byte[] bytDoorName = new byte[64];
                    byte[] bytDoorMac = new byte[7];
                    byte[] bytDoorOnOff = new byte[1];
                    byte[] bytDoorSenSor = new byte[1];
                    byte[] bytBleVer = new byte[21];
                    byte[] bytFwVer = new byte[21];

                    int nDoorSize = 0;
                    System.arraycopy(data, 0, byteState, 0, byteState.length);
                    if (data.length >= 3) {
                        System.arraycopy(data, 1, bytDoorSize, 0, bytDoorSize.length);
                        // Same bound as case 5 with the larger record: a 299-byte reply holds (299
                        // - 3) / 148 = 2 records.
                        nDoorSize = Math.min(Utils.byteArrayToInt_Little(bytDoorSize), (data.length - 3) / 148);
                    }
                    // Unlike case 5, an empty reply only shows a toast; the list and database keep
                    // their contents, and the return skips the trailing spinner dismissal.
                    if (nDoorSize == 0) {
                        String obj = "등록된 출입문이 없습니다.";
                        Message msg = displayToastHandler.obtainMessage();
                        msg.obj = obj;
                        displayToastHandler.sendMessage(msg);
                        return;
                    }

                    for (int cnt = 0; cnt < nDoorSize; cnt++) {
                        // Record n starts at 3 + 148n, with fields at +0, +33, +97, +104, +105,
                        // +106 and +127; for example record 1's address begins at 3 + 148 + 97 =
                        // 248.
                        System.arraycopy(data, 3 + 148 * cnt, bytDoorGroupName, 0, bytDoorGroupName.length);
                        System.arraycopy(data, 3 + 33 + 148 * cnt, bytDoorName, 0, bytDoorName.length);
                        System.arraycopy(data, 3 + 33 + 64 + 148 * cnt, bytDoorMac, 0, bytDoorMac.length);
                        System.arraycopy(data, 3 + 33 + 64 + 7 + 148 * cnt, bytDoorOnOff, 0, bytDoorOnOff.length);
                        System.arraycopy(data, 3 + 33 + 64 + 7 + 1 + 148 * cnt, bytDoorSenSor, 0, bytDoorSenSor.length);
                        System.arraycopy(data, 3 + 33 + 64 + 7 + 1 + 1 + 148 * cnt, bytBleVer, 0, bytBleVer.length);
                        System.arraycopy(data, 3 + 33 + 64 + 7 + 1 + 1 + 21 + 148 * cnt, bytFwVer, 0, bytFwVer.length);
                        Utils.byteArrayToInt_Big(byteState);
                        String mDoorGroupName = new String(bytDoorGroupName, 0, bytDoorGroupName.length);
                        Logger.d("## LoginMainActivity ## #### mDoorGroupName = " + mDoorGroupName);
                        String mDoorName = new String(bytDoorName, 0, bytDoorName.length);
                        Logger.d("## LoginMainActivity ## #### mDoorName = " + mDoorName);
                        String mDoorMac = new String(bytDoorMac, 0, bytDoorMac.length);
                        int mDoorOnOff = Utils.byteArrayToInt_Big(bytDoorOnOff);
                        int mDoorSenSor = Utils.byteArrayToInt_Big(bytDoorSenSor);
                        String mDoorBleVer = new String(bytBleVer, 0, bytBleVer.length);
                        // This local mDoorVer shadows the static field of the same name, which
                        // stays untouched.
                        String mDoorVer = new String(bytFwVer, 0, bytFwVer.length);

                        String mac1 = mDoorMac.substring(0, 2);
                        String mac2 = mDoorMac.substring(2, 4);
                        String mac3 = mDoorMac.substring(4, 6);

                        // Builds the same prefixed, upper-cased address form as case 5, so both
                        // paths store addresses that compare equal.
                        mScanDoorAddress = String.format("D0:BE:2C:%s:%s:%s", mac1, mac2, mac3).toUpperCase();
                        mScanGroupName = rtrim(mDoorGroupName);
                        mScanDoorName = rtrim(mDoorName);
                        mScanModeOnOff = mDoorOnOff;
                        mScanSenSor = mDoorSenSor;

                        Logger.d("## MainActivity ## #### mScanDoorAddress = " + mScanDoorAddress);
                        Logger.d("## MainActivity ## #### mScanGroupName = " + mScanGroupName);
                        Logger.d("## MainActivity ## #### mScanDoorName = " + mScanDoorName);
                        Logger.d("## MainActivity ## #### mScanModeOnOff = " + mScanModeOnOff);
                        Logger.d("## MainActivity ## #### mScanSenSor = " + mScanSenSor);

                        // insertDoor2 receives exactly eight values in this order: user id,
                        // address, group, name, mode, sensor, firmware version, BLE version.
                        // mScanUserId must have been set by an earlier case 5 reply, because
                        // copying a null string throws here.
                        data_db.add(new String(mScanUserId));
                        data_db.add(new String(mScanDoorAddress));
                        data_db.add(new String(mScanGroupName));
                        data_db.add(new String(mScanDoorName));
                        data_db.add(Integer.valueOf(mScanModeOnOff));
                        data_db.add(Integer.valueOf(mScanSenSor));
                        data_db.add(mDoorVer);
                        data_db.add(mDoorBleVer);

                        DoorDBHelper door_db = new DoorDBHelper(mContext, DoorDBHelper.DB_NAME, null, 1);
                        door_db.selectDoor();
                        // MainActivity is started again only when the last record's insert
                        // succeeds; a failed insert shows a toast and the loop moves on to the
                        // next record.
                        if (door_db.insertDoor2(data_db)) {
                            if (cnt == nDoorSize - 1) { // 마지막 출입문 뒤에 한 번만 띄운다.
                                Intent intent = new Intent(mContext, MainActivity.class);
                                mContext.startActivity(intent);
                            }
                        } else {
                            Logger.d("## LoginMainActivity ## #### 이미 등록된 사용자 입니다.");
                            String obj = "불러오기 실패";
                            Message msg = displayToastHandler.obtainMessage();
                            msg.obj = obj;
                            displayToastHandler.sendMessage(msg);
                        }
                        // Clearing after each insert keeps the next record's eight values at
                        // indices 0 to 7.
                        data_db.clear();
                    }
                }
            }
            break;

            // Push-list reply: builds a fresh adapter, fills it with one row per message and then
            // posts the dialog. Each record takes 694 bytes: 1 group-user flag, 64 door name, 13
            // user id, 601 message and 15 date.
            case 13: {

                Logger.d("## MainActivity ## #### 푸쉬 리스트");

                if (data[0] == 0) {
                    // A new adapter still shares the static listViewItemList, so this clear() is
                    // what drops the previous reply's messages.
                    listviewadapter = new ListViewAdapter();
                    listviewadapter.clear();
                    listviewadapter.notifyDataSetChanged();
                    Logger.d("## LoginMainActivity ## #### 푸쉬 리스트");

                    byte[] byteState = new byte[1];
                    byte[] bytPushSize = new byte[2];
                    byte[] byteGroupUser = new byte[1];
                    byte[] bytDoorName = new byte[64];
                    byte[] bytUserId = new byte[13];
                    byte[] bytPushData = new byte[601];
                    byte[] bytPushDate = new byte[15];

                    int nPushSize = 0;

                    int nState = 0;
                    String mGroupUser = null;
                    String mDoorName = null;
                    String mUserId = null;
                    String mPushData = null;
                    String mPushDate = null;
                    System.arraycopy(data, 0, byteState, 0, byteState.length);
                    if (data.length >= 3) {
                        System.arraycopy(data, 1, bytPushSize, 0, bytPushSize.length);

                        // A 1391-byte reply holds (1391 - 3) / 694 = 2 records, whatever count the
                        // header states.
                        nPushSize = Math.min(Utils.byteArrayToInt_Little(bytPushSize), (data.length - 3) / 694);
                    }
                    Logger.d("LoginMainActivity # ## nPushSize = " + nPushSize);

                    // No messages: the request spinner is closed here, because the return below
                    // skips the dismissal at the end of onReceive.
                    if (nPushSize == 0) {
                        String obj = "알림 리스트가 없습니다.";
                        Message msg = displayToastHandler.obtainMessage();
                        msg.obj = obj;
                        displayToastHandler.sendMessage(msg);

                        if (Utils.mProgressLteDialog2 != null && Utils.mProgressLteDialog2.isShowing()) {
                            Utils.mProgressLteDialog2.dismiss();
                        }
                        return;
                    }

                    for (int cnt = 0; cnt < nPushSize; cnt++) {
                        // Record n starts at 3 + 694n, with fields at +0, +1, +65, +78 and +679;
                        // only the message and the date reach the adapter, the other fields are
                        // only logged.
                        System.arraycopy(data, 3 + 694 * cnt, byteGroupUser, 0, byteGroupUser.length);
                        System.arraycopy(data, 3 + 1 + 694 * cnt, bytDoorName, 0, bytDoorName.length);
                        System.arraycopy(data, 3 + 1 + 64 + 694 * cnt, bytUserId, 0, bytUserId.length);
                        System.arraycopy(data, 3 + 1 + 64 + 13 + 694 * cnt, bytPushData, 0, bytPushData.length);
                        System.arraycopy(data, 3 + 1 + 64 + 13 + 601 + 694 * cnt, bytPushDate, 0, bytPushDate.length);

                        nState = Utils.byteArrayToInt_Big(byteState);
                        mGroupUser = new String(byteGroupUser, 0, byteGroupUser.length);
                        mDoorName = new String(bytDoorName, 0, bytDoorName.length);
                        mUserId = new String(bytUserId, 0, bytUserId.length);
                        mPushData = new String(bytPushData, 0, bytPushData.length);
                        mPushDate = new String(bytPushDate, 0, bytPushDate.length);

                        Logger.d("## LoginMainActivity ## #### mGroupUser = " + mGroupUser);
                        Logger.d("## LoginMainActivity ## #### mDoorName = " + mDoorName);
                        Logger.d("## LoginMainActivity ## #### mUserId = " + mUserId);
                        Logger.d("## LoginMainActivity ## #### mPushData = " + mPushData);
                        Logger.d("## LoginMainActivity ## #### mPushDate = " + mPushDate);

                        SimpleDateFormat old_format = null;
                        SimpleDateFormat new_format = null;
                        // The date field holds 14 digits in yyyyMMddHHmmss form, rewritten as
                        // yyyy-MM-dd HH:mm:ss for the title; DateFormat.parse(String) stops after
                        // the pattern, so the remaining padding byte is ignored. A ParseException
                        // on any record returns at once: rows added so far are never shown and the
                        // spinner is not dismissed here.
                        try {
                            old_format = new SimpleDateFormat("yyyyMMddHHmmss");
                            new_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date old_date = old_format.parse(mPushDate);
                            String new_date = new_format.format(old_date);

                            listviewadapter.addItem("날짜: " + new_date + "\n", mPushData);

                        } catch (ParseException e) {
                            e.printStackTrace();
                            return;
                        }

                    }
                    // Posted only after every record was added, so the dialog opens with the full
                    // list.
                    Message msg = displayPushlistHandler.obtainMessage();
                    displayPushlistHandler.sendMessage(msg);
                } else if (data[0] == 1) {

                }


            }
            break;

            // Sensor-setting reply: on success the value picked in SenSorChoice (modeSensorchoice)
            // is written for the row at modeflag_pos, both in the database and in memory, and the
            // list is redrawn. Any other status only shows a failure toast and leaves stored
            // values unchanged.
            case 10:
            {
                if (data[0] == 0) {
                    Logger.d("## MainActivity ## #### 센서 변경 완료");
                    String obj = "센서설정 변경 완료";
                    Message msg = displayToastHandler.obtainMessage();
                    msg.obj = obj;
                    displayToastHandler.sendMessage(msg);

                    if (Utils.mProgressLteDialog2 != null && Utils.mProgressLteDialog2.isShowing()) {
                        Utils.mProgressLteDialog2.dismiss();
                    }

                    DoorDBHelper door_db = new DoorDBHelper(mContext, DoorDBHelper.DB_NAME, null, 1);
                    door_db.updateDoorSensor(mAlDoorUserList.get(modeflag_pos).getDoorAddress(),modeSensorchoice);
                    mAlDoorUserList.get(modeflag_pos).setModeSenSor(modeSensorchoice);

                    Message msg2 = listviewUpdateHandler.obtainMessage();
                    listviewUpdateHandler.sendMessage(msg2);
                }
                else {
                    Logger.d("## MainActivity ## #### 센서설정 변경 실패");
                    String obj = "센서설정 변경 실패";
                    Message msg = displayToastHandler.obtainMessage();
                    msg.obj = obj;
                    displayToastHandler.sendMessage(msg);
                }

                break;
            }
            // Mode-setting reply: on success the row at modeflag_pos is flipped between 0 and 1
            // from its current stored value, not from anything in the reply; this mirrors the mode
            // dialog, which sent the opposite of that same value.
            case 9: {
                if (data[0] == 0) {
                    Logger.d("## MainActivity ## #### 모드설정 변경 성공");
                    String obj = "모드설정 변경 완료";
                    Message msg = displayToastHandler.obtainMessage();
                    msg.obj = obj;
                    displayToastHandler.sendMessage(msg);

                    if (Utils.mProgressLteDialog2 != null && Utils.mProgressLteDialog2.isShowing()) {
                        Utils.mProgressLteDialog2.dismiss();
                    }

                    int modeonoffstate = mAlDoorUserList.get(modeflag_pos).getModeOnOff();

                    DoorDBHelper door_db = new DoorDBHelper(mContext, DoorDBHelper.DB_NAME, null, 1);
                    if (modeonoffstate == 0) {
                        door_db.updateDoorMode(mAlDoorUserList.get(modeflag_pos).getDoorAddress(), 1);
                        mAlDoorUserList.get(modeflag_pos).setModeOnOff(1);
                    } else {
                        door_db.updateDoorMode(mAlDoorUserList.get(modeflag_pos).getDoorAddress(), 0);
                        mAlDoorUserList.get(modeflag_pos).setModeOnOff(0);
                    }

                    Message msg2 = listviewUpdateHandler.obtainMessage();
                    listviewUpdateHandler.sendMessage(msg2);
                } else {
                    Logger.d("## MainActivity ## #### 모드설정 변경 실패");
                    String obj = "모드설정 변경 실패";
                    Message msg = displayToastHandler.obtainMessage();
                    msg.obj = obj;
                    displayToastHandler.sendMessage(msg);
                }

            }
            break;
        }

        // Common exit for replies that did not return early: closes the request spinner whatever
        // the command or status was.
        if (Utils.mProgressLteDialog2 != null && Utils.mProgressLteDialog2.isShowing()) {
            Utils.mProgressLteDialog2.dismiss();
        }
    }

    /**
     * Cuts trailing characters whose code is at most that of the space character, which covers
     * spaces, NUL padding and other control characters; "Gate" followed by three zero bytes
     * becomes "Gate". An all-padding string becomes empty, and a null argument throws.
     */
    public static String rtrim(String str) {
        int len = str.length();
        while (len > 0 && str.charAt(len - 1) <= ' ') {
            len--;
        }
        str = str.substring(0, len);
        return str;
    }

    /**
     * Inserts the staged mScan* values unless a stored row already has the same address. It checks
     * the first DbCount() entries of selectDoor(), so both must describe the same table contents;
     * a null or empty item list skips the duplicate check.
     */
    private static int registerDoorToDB() {
        DoorDBHelper door_db = new DoorDBHelper(mContext, DoorDBHelper.DB_NAME, null, 1);
        ArrayList<DoorDBHelper.DBItem> items = door_db.selectDoor();
        int dbCount = door_db.DbCount();

        if (items != null && !items.isEmpty()) {
            for (int cnt = 0; cnt < dbCount; cnt++) {
                if (items.get(cnt).getDoorAddress().equals(mScanDoorAddress)) {
                    return 1; // 이미 등록된 단말기
                }
            }
        }

        if (door_db.insertDoor(mScanUserId, mScanDoorAddress, mScanGroupName, mScanDoorName, mScanModeOnOff, mScanSenSor,mDoorVer, mBleVer)) {
            Logger.d("## MainActivity#  ## #### DB 추가 완료");
            return 0;
        } else {
            return 2; // DB 추가시 에러가 있음.
        }
    }

    NotificationManager notifManager;
    BroadcastReceiver testReceiver;

    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothManager bluetoothManager = null;
    private BluetoothLeService mBluetoothLeService = null;
    private BluethhthLeJobService mBluetoothLeJobService = null;

    private ProgressDialog mProgressDialog = null;
    private Handler connectTimeoutHandler = null;

    CustomDialog customDialog = null;

    /**
     * True only between a successful onServiceConnected and the unbind in onPause; it guards
     * unbindService so the connection is not unbound twice.
     */
    private boolean mBound = false;
    /**
     * Receives the local BluetoothLeService instance through its LocalBinder and asks it to reload
     * door addresses; in this class the binding is only made on the pre-API-26 path of initialize.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            Logger.d("MainActivity# onServiceConnected");

            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();

            if (mBluetoothLeService != null) {
                mBluetoothLeService.updateDoorAddress();
                Logger.d("MainActivity# onServiceConnected 실행");

                mBound = true;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.d("MainActivity# onServiceDisconnected");
            mBluetoothLeService = null;
            mBound = false;
        }
    };

    private boolean mIsCommand = false;

    private int REQUEST_ENABLE_BT = 1;

    /**
     * Static so that door rows, which hold no activity reference, can check it in their timeout;
     * onResume clears it and onPause sets it.
     */
    private static boolean isBackground = false;

    /**
     * Address suffix last picked by a row touch or long press; myAsRunnable passes it as "macdata"
     * to MainAsActivity.
     */
    private String strInetetMac = null;
    /**
     * then holds the time of the last press; bTimeCheck is the flag myAsRunnable checks before
     * starting MainAsActivity.
     */
    private long then = 0;
    private boolean bTimeCheck = false;

    TextView tv_ver = null;

    /**
     * Sets the static context fields first, because initialize and everything it triggers
     * (updateDoorList, database helpers, handlers) depend on them; then fills the version label,
     * checks for BLE, starts the BLE service path and the door list, shows the notice dialog and
     * wires the long press on the title.
     */
    @TargetApi(Build.VERSION_CODES.O)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
        setContentView(R.layout.activity_main);

        Logger.d("MainActivity# onCreate ##");
        Logger.d("MainActivity# model = " + Build.MODEL);
        Logger.d("MainActivity# sdk = " + Build.VERSION.SDK_INT);
        Logger.d("MainActivity# os = " + Build.VERSION.RELEASE);

        mContext = this;
        activity = this;

        appContext = getApplicationContext();

        tv_ver = (TextView) findViewById(R.id.tv_ver);
        String appVersion = getAppVersion();
        tv_ver.setText(appVersion);

        // Use this check to determine whether BLE is supported on the device.  Then you can
        // selectively disable BLE-related features.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // finish() only marks the activity for closing, so the rest of onCreate, including
            // initialize, still runs on a device without BLE.
            Toast.makeText(this, "BLE가 지원되지 않는 기기 입니다", Toast.LENGTH_LONG).show();
            finish();
        }

        // permitAll lifts the thread-policy checks, so disk or network access made on this thread
        // is not reported or blocked.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        btNotification = (Button) findViewById(R.id.btnNotification);
        btNotification.setOnClickListener(this);

        // Initializes Bluetooth adapter.
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on a device without a Bluetooth adapter; the uses in initialize
        // check for null first.
        mBluetoothAdapter = bluetoothManager.getAdapter();
        initialize();

        // The notice dialog is shown at start-up, and onDestroy closes it through
        // callFunctionClose.
        customDialog = new CustomDialog(this);
        customDialog.callFunction("단말기 전원 ON/OFF 시 IoTPass APP 을 실행시켜 주시기 바랍니다.\n블루투스 ON/OFF 시 IoTPass APP 을 실행시켜 주시기 바랍니다.\n간헐적 동작 안될 시 IoTPass APP 을 실행시켜 주시기 바랍니다.");

        // 타이틀을 5초 이상 누르면 MainAsActivity 로 이동
        this.mFlTitle = (FrameLayout) findViewById(R.id.fltitle);
        // Long press on the title: ACTION_DOWN records the time, sets bTimeCheck and reschedules
        // myAsRunnable for 5 s; lifting the finger before 5 s clears bTimeCheck, so the scheduled
        // run does nothing. For example, a press released at 3 s gives duration 3000 < 5000 and
        // the flag is cleared, while one held for 6 s has already started MainAsActivity at 5 s.
        this.mFlTitle.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        MainActivity.this.then = Long.valueOf(System.currentTimeMillis()).longValue();
                        // The handler is created lazily and shared with the row touch listener;
                        // removing the old callback first leaves at most one pending run per
                        // press.
                        if (MainActivity.this.mAsinfo_handler == null) {
                            MainActivity.this.bTimeCheck = true;
                            Handler mAs_handler = new Handler();
                            MainActivity.this.mAsinfo_handler = mAs_handler;
                            mAs_handler.postDelayed(MainActivity.this.myAsRunnable, 5000);
                        } else {
                            MainActivity.this.bTimeCheck = true;
                            MainActivity.this.mAsinfo_handler.removeCallbacks(MainActivity.this.myAsRunnable);
                            MainActivity.this.mAsinfo_handler.postDelayed(MainActivity.this.myAsRunnable, 5000);
                        }
                        return true;
                    }

                    // Returning true for DOWN and MOVE keeps the gesture, so ACTION_UP is
                    // delivered to this listener.
                    case MotionEvent.ACTION_MOVE:
                        return true;
                    case MotionEvent.ACTION_UP:
                        long now = Long.valueOf(System.currentTimeMillis()).longValue();
                        long duration = now - then;
                        if (duration < 5000) {
                            bTimeCheck = false;
                        } else {
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
    }

    private Context appContext = null;
    private Button btNotification = null;

    private PendingIntentScanReceiver mPendingScan = new PendingIntentScanReceiver();

    /**
     * Binds the list views and adapter, restores the server selection, starts the BLE service by
     * the path the API level needs, loads the door list and registers the BLE data receiver. It is
     * called once from onCreate, and onPause finishes the activity, so the receiver registration
     * and its unregister pair up once per instance.
     */
    @TargetApi(26)
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void initialize() {
        connectTimeoutHandler = new Handler();

        mLvDoorList = (ListView) findViewById(R.id.lvDoorList);
        mTvInfoEmptyDoor = (TextView) findViewById(R.id.tvInfoEmptyDoor);
        mTvPhoneNumberInformation = (TextView) findViewById(R.id.tvPhoneNumberInformation);

        mDoorUserListAdapter = new DoorUserListAdapter(this, mAlDoorUserList);
        mLvDoorList.setAdapter(mDoorUserListAdapter);

        SharedPreferences pref_ip = this.getSharedPreferences("save_edit", Context.MODE_PRIVATE);
        if (pref_ip != null) {
            // Utils.FLAG_SERVER is passed with every request this class sends; it falls back to 0
            // when nothing was saved.
            Utils.FLAG_SERVER = pref_ip.getInt("save_edit", 0);
        }

        // From API 26 the service is started as a foreground service and the door data is written
        // to SharedPreferences; no binding is made here, so mBound stays false on this path.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            Logger.d("MainActivity# notificationManager 11");
            Intent backStartIntent = new Intent(this, BluetoothLeService.class);
            startForegroundService(backStartIntent);
            Logger.d("MainActivity# notificationManager 33");

            Logger.d("MainActivity# onServiceConnected 실행 22");

            DoorDBHelper door_db = new DoorDBHelper(mContext, DoorDBHelper.DB_NAME, null, 1);
            ArrayList<DoorDBHelper.DBItem> items = door_db.selectDoor();
            // Joins the stored door addresses, each followed by a comma, so two doors give two
            // addresses with a trailing comma and no doors give an empty string.
            StringBuffer strBuf = new StringBuffer();
            if (items != null) {
                for (int cnt = 0; cnt < items.size(); cnt++) {
                    strBuf.append(items.get(cnt).getDoorAddress() + ",");
                }
            }

            Logger.d("strBuf = " + strBuf.toString());

            SharedPreferences pref_blemac_save = getSharedPreferences("pref_blemac_save", Activity.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref_blemac_save.edit();

            edit.putString("pref_blemac_save", strBuf.toString());
            edit.commit();
            SharedPreferences pref = this.getSharedPreferences("pref_phonenumsave", Context.MODE_PRIVATE);
            if (pref != null) {
                edit = pref.edit();
                // Pauses this thread for 200 ms before writing the first door's phone number;
                // nothing is written when the table is empty, so an older saved value stays.
                SystemClock.sleep(200);
                if (items != null && !items.isEmpty()) {
                    edit.putString("pref_phonenumsave", items.get(0).getPhoneNumber());
                    edit.commit();
                }
            }

            SharedPreferences pref2 = this.getSharedPreferences("ble_state_check", Context.MODE_PRIVATE);
            if (pref2 != null) {
                edit = pref2.edit();
                edit.putBoolean("ble_state_check", true);
                edit.commit();
            }

            // Scanning is stopped now and started again 1 s later, each only when the adapter
            // exists and is on, so a scan that was already running is restarted.
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                Utils.stopScan(mContext);
            }
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                        Utils.startScan(mContext);
                    }
                }
            }, 1000);
        }
        else {
            // Before API 26 the service is bound with flags 0, which does not create it, and then
            // started; the binding connects once startService has brought the service up, and
            // onServiceConnected then sets mBound.
            if (mBluetoothLeService != null) {

                Logger.d("MainActivity# BluetoothLeService Start!!111111111");
                mBluetoothLeService.close();
                mBluetoothLeService.stopSelf();
                BluetoothLeService.service = new Intent(MainActivity.this, BluetoothLeService.class);
                bindService(BluetoothLeService.service, mServiceConnection, 0);
                startService(BluetoothLeService.service);
            } else {
                Logger.d("MainActivity# BluetoothLeService Start!!122222");
                BluetoothLeService.service = new Intent(MainActivity.this, BluetoothLeService.class);
                bindService(BluetoothLeService.service, mServiceConnection, 0);
                startService(BluetoothLeService.service);
            }
        }

        // Runs after the adapter is attached, which updateDoorList needs because it notifies that
        // adapter.
        updateDoorList();

        // BLE status broadcasts with this action are routed to mDataAvailableReceiver, which
        // updates the matching row.
        IntentFilter mDataAvailable = new IntentFilter();
        mDataAvailable.addAction("kr.co.draviria.iotpass.standard.user.bluetooth.le.ACTION_DATA_AVAILABLE");
        registerReceiver(mDataAvailableReceiver, mDataAvailable);

    }

    @Override
    public void onClick(View v) {

        // Push-list request: a 63-byte body holds 'U' at byte 0, nineteen '0' digits at bytes
        // 1-19, the phone number from byte 20, and two fields of fifteen '0' digits at bytes 33-47
        // and 48-62. A return value of 0 or more shows the wait spinner; a negative value shows
        // the network toast instead.
        if (v.getId() == R.id.btnNotification) {
            Logger.d("MainActivity# push list = " + PhoneNumber);
            if (PhoneNumber == null) { // 출입문 목록이 없으면 사용자 번호도 없다.
                Toast.makeText(this, "등록된 출입문이 없습니다.", Toast.LENGTH_SHORT).show();
                return;
            }
            byte[] body = new byte[63];
            String strId = "U";
            String strGruopId = "0000000000000000000";
            String strStartData = "000000000000000";
            String strEndData = "000000000000000";

            System.arraycopy(strId.getBytes(), 0, body, 0, strId.length());
            System.arraycopy(strGruopId.getBytes(), 0, body, 1, strGruopId.length());
            // The phone number fits bytes 20-32 only when it is 13 bytes or shorter; a longer one
            // runs into the start field, which is then written over it.
            System.arraycopy(PhoneNumber.getBytes(), 0, body, 20, PhoneNumber.length());
            System.arraycopy(strStartData.getBytes(), 0, body, 33, strStartData.length());
            System.arraycopy(strEndData.getBytes(), 0, body, 48, strEndData.length());

            int ret = Utils.SocketcClientConnect((byte) 26, body, 13, Utils.FLAG_SERVER);
            if (ret >= 0) {
                String obj = "잠시만 기다려주세요.";
                Message msg = displayDiaogHandler.obtainMessage();
                msg.obj = obj;
                displayDiaogHandler.sendMessage(msg);
            } else {
                String obj = "네트워크 환경을 확인해주세요.";
                Message msg = displayToastHandler.obtainMessage();
                msg.obj = obj;
                displayToastHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Shows a three-item picker (Bluetooth, sensor mode, both) and sends the choice with the
     * hashed password. The item index maps to the sensor value 1, 2 or 3, which goes into body[40]
     * and into modeSensorchoice so the case 10 reply can store it. modeflag_pos is set when an
     * item is picked, not when the picker opens.
     */
    public void SenSorChoice(String _pass, int _pos) {
        final int pos = _pos;
        final String pass = _pass;

        AlertDialog.Builder builder = null;
        builder = new AlertDialog.Builder(mContext);

        final CharSequence[] items2 = {"블루투스", "센서모드", "블루투스+센서모드"};

        builder.setTitle("설정")
                .setIcon(R.drawable.ic_launcher)
                .setItems(items2, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int items2) {
                        modeflag_pos = pos;

                        // Only the MD5 hash of the entered password is sent, copied from byte 0
                        // for the length of the hash string.
                        String mMd5Pass = Utils.getMD5Hash(pass);
                        String strAddr = mAlDoorUserList.get(pos).getDoorAddress();

                        int modeSenSor = mAlDoorUserList.get(pos).getModeSenSor();
                        Logger.d("MainActivity# open clicked!! modeSenSor " + modeSenSor);

                        // Takes the last three hex pairs of the stored address: for an address
                        // ending in A1:B2:C3 the ranges 9-11, 12-14 and 15-17 give A1, B2 and C3,
                        // so the result is "A1B2C3", lower-cased below to "a1b2c3". The stored
                        // address must have the full 17-character form, or substring throws.
                        String mDoorAddress = String.format("%s%s%s", strAddr.substring(9, 11), strAddr.substring(12, 14), strAddr.substring(15, 17));
                        Logger.d("MainActivity# open clicked!! data2 " + mDoorAddress.length());
                        Logger.d("MainActivity# open clicked!! strphone " + strphone);

                        String mDoorAdderssLowerCase = mDoorAddress.toLowerCase();

                        // 41-byte body: password hash from byte 0, six address characters at bytes
                        // 33-38, byte 39 left zero and the chosen value in byte 40.
                        byte[] body = new byte[41];
                        System.arraycopy(mMd5Pass.getBytes(), 0, body, 0, mMd5Pass.length());
                        System.arraycopy(mDoorAdderssLowerCase.getBytes(), 0, body, 33, mDoorAdderssLowerCase.length());

                        switch (items2) {
                            case 0:
                                body[40] = 1;
                                modeSensorchoice = 1;
                                int ret = Utils.SocketcClientConnect((byte) 11, body, 10, Utils.FLAG_SERVER);
                                if (ret >= 0) {
                                    String obj = "잠시만 기다려주세요.";
                                    Message msg = displayDiaogHandler.obtainMessage();
                                    msg.obj = obj;
                                    displayDiaogHandler.sendMessage(msg);
                                } else {
                                    String obj = "네트워크 환경을 확인해주세요.";
                                    Message msg = displayToastHandler.obtainMessage();
                                    msg.obj = obj;
                                    displayToastHandler.sendMessage(msg);
                                }
                                break;
                            case 1:
                                body[40] = 2;
                                modeSensorchoice = 2;
                                int ret2 = Utils.SocketcClientConnect((byte) 11, body, 10, Utils.FLAG_SERVER);
                                if (ret2 >= 0) {
                                    String obj = "잠시만 기다려주세요.";
                                    Message msg = displayDiaogHandler.obtainMessage();
                                    msg.obj = obj;
                                    displayDiaogHandler.sendMessage(msg);
                                } else {
                                    String obj = "네트워크 환경을 확인해주세요.";
                                    Message msg = displayToastHandler.obtainMessage();
                                    msg.obj = obj;
                                    displayToastHandler.sendMessage(msg);
                                }

                                break;
                            case 2:
                                body[40] = 3;
                                modeSensorchoice = 3;
                                int ret3 = Utils.SocketcClientConnect((byte) 11, body, 10, Utils.FLAG_SERVER);
                                if (ret3 >= 0) {
                                    String obj = "잠시만 기다려주세요.";
                                    Message msg = displayDiaogHandler.obtainMessage();
                                    msg.obj = obj;
                                    displayDiaogHandler.sendMessage(msg);
                                } else {
                                    String obj = "네트워크 환경을 확인해주세요.";
                                    Message msg = displayToastHandler.obtainMessage();
                                    msg.obj = obj;
                                    displayToastHandler.sendMessage(msg);
                                }
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * Adapter for the door list. getItem returns null and getItemId returns 0, so ListView
     * callbacks cannot identify rows through them; the row views and buttons carry their position
     * as a tag instead.
     */
    public class DoorUserListAdapter extends BaseAdapter {
        private Context context = null;
        private ArrayList<DoorUserListItem> item = null;

        public class ViewHolder {
            ImageView ivRssiStatus = null;
            ImageView ivSensorStatus = null;
            TextView tvDoorGroupName = null;
            TextView tvDoorName = null;
            ImageButton tbDoorOpen = null;
            LinearLayout lvListView = null;
        }

        public DoorUserListAdapter(Context _context, ArrayList<DoorUserListItem> _item) {
            context = _context;
            item = _item;
        }

        public int getCount() {
            return item.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Builds, without showing, a password dialog that toggles the door mode: the request
         * carries the opposite of the row's current modeOnOff, and the case 9 reply flips the
         * stored value the same way. The EditText is looked up by R.id.password_del inside the
         * dialog when the button is pressed; an empty password only shows a toast.
         */
        private AlertDialog create_inputDialogMode(int _pos) { //모드변경 패스워드
            final int pos = _pos;
            AlertDialog dialogBox = new AlertDialog.Builder(mContext)
                    .setTitle("모드설정")
                    .setIcon(R.drawable.ic_launcher)
                    .setMessage("관리자 비밀번호를 입력하세요")
                    .setPositiveButton("확인",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    EditText password_edit = (EditText) ((AlertDialog) dialog).findViewById(R.id.password_del);
                                    String getEdit = password_edit.getText().toString();

                                    if (!getEdit.equals("")) {

                                        modeflag_pos = pos;

                                        String mMd5Pass = Utils.getMD5Hash(getEdit);
                                        String strAddr = mAlDoorUserList.get(pos).getDoorAddress();

                                        int modeonoffstate = mAlDoorUserList.get(pos).getModeOnOff();
                                        Logger.d("MainActivity# open clicked!! modeonoffstate " + modeonoffstate);

                                        String mDoorAddress = String.format("%s%s%s", strAddr.substring(9, 11), strAddr.substring(12, 14), strAddr.substring(15, 17));
                                        Logger.d("MainActivity# open clicked!! data2 " + mDoorAddress.length());
                                        Logger.d("MainActivity# open clicked!! strphone " + strphone);

                                        String mDoorAdderssLowerCase = mDoorAddress.toLowerCase();

                                        byte[] body = new byte[41];
                                        System.arraycopy(mMd5Pass.getBytes(), 0, body, 0, mMd5Pass.length());
                                        System.arraycopy(mDoorAdderssLowerCase.getBytes(), 0, body, 33, mDoorAdderssLowerCase.length());

                                        // A current mode of 0 sends 1, and any other value sends
                                        // 0.
                                        if (modeonoffstate == 0) {
                                            body[40] = 1;
                                        } else {
                                            body[40] = 0;
                                        }

                                        int ret = Utils.SocketcClientConnect((byte) 10, body, 9, Utils.FLAG_SERVER);
                                        if (ret >= 0) {
                                            String obj = "잠시만 기다려주세요.";
                                            Message msg = displayDiaogHandler.obtainMessage();
                                            msg.obj = obj;
                                            displayDiaogHandler.sendMessage(msg);
                                        } else {
                                            String obj = "네트워크 환경을 확인해주세요.";
                                            Message msg = displayToastHandler.obtainMessage();
                                            msg.obj = obj;
                                            displayToastHandler.sendMessage(msg);
                                        }

                                    } else {
                                        Toast t = Toast.makeText(getApplicationContext(), "비밀번호를 입력해 주세요.", Toast.LENGTH_LONG);
                                        t.show();
                                    }
                                }
                            })
                    .setNeutralButton("취소",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            }).create();

            return dialogBox;
        }

        /**
         * Builds, without showing, the password dialog for sensor settings; a non-empty password
         * is passed as typed to SenSorChoice, which hashes it and opens the choice list.
         */
        private AlertDialog create_inputDialogSensorChoice(int _pos) { //센서변경 패스워드
            final int pos = _pos;

            AlertDialog dialogBox = new AlertDialog.Builder(mContext)
                    .setTitle("센서설정")
                    .setIcon(R.drawable.ic_launcher)
                    .setMessage("관리자 비밀번호를 입력하세요")
                    .setPositiveButton("확인",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    EditText password_edit = (EditText) ((AlertDialog) dialog).findViewById(R.id.password_del);
                                    String getEdit = password_edit.getText().toString();

                                    if (!getEdit.equals("")) {

                                        MainActivity.this.SenSorChoice(getEdit, pos);

                                    } else {
                                        Toast t = Toast.makeText(getApplicationContext(), "비밀번호를 입력해 주세요.", Toast.LENGTH_LONG);
                                        t.show();
                                    }
                                }
                            })
                    .setNeutralButton("취소",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            }).create();

            return dialogBox;
        }

        /**
         * Row touch: ACTION_DOWN reads the row position from the tag, stores the address suffix of
         * the database row at that position in strInetetMac and reschedules myAsRunnable for 5 s.
         * Unlike the title listener it does not set bTimeCheck on press; an ACTION_MOVE at least
         * 3500 ms after the press sets it. So a touch pressed at 0 and moved at 4 s opens
         * MainAsActivity at 5 s, while a still press does not.
         */
        View.OnTouchListener ibDoorListviewTouchListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        Logger.d("ACTION_DOWN");

                        LinearLayout ll = (LinearLayout) v.findViewById(R.id.lvListView);

                        String itemTag = ll.getTag().toString();
                        int itemPosition = Integer.parseInt(itemTag);

                        DoorDBHelper door_db = new DoorDBHelper(mContext, DoorDBHelper.DB_NAME, null, 1);
                        // Relies on the database order matching the list order, since the list was
                        // built from selectDoor in the same order.
                        ArrayList<DoorDBHelper.DBItem> items = door_db.selectDoor();

                        String strMac = null;
                        if (items != null) {
                            strMac = String.format("%s%s%s", items.get(itemPosition).getDoorAddress().substring(9, 11), items.get(itemPosition).getDoorAddress().substring(12, 14), items.get(itemPosition).getDoorAddress().substring(15, 17));
                            strInetetMac = strMac;
                        }

                        then = Long.valueOf(System.currentTimeMillis()).longValue();
                        if (mAsinfo_handler == null) {
                            Handler mAs_handler = new Handler();
                            mAsinfo_handler = mAs_handler;
                            mAs_handler.postDelayed(myAsRunnable, 5000);
                        } else {
                            mAsinfo_handler.removeCallbacks(myAsRunnable);
                            mAsinfo_handler.postDelayed(myAsRunnable, 5000);
                        }
                        return true;
                    }
                    case MotionEvent.ACTION_MOVE:
                        long now = Long.valueOf(System.currentTimeMillis()).longValue();
                        long duration = now - then;
                        if (duration >= 3500) {
                            bTimeCheck = true;
                        } else {
                            return true;
                        }
                        break;
                }
                return false;
            }
        };

        /**
         * Swaps the row list the adapter reads; callers follow it with notifyDataSetChanged.
         */
        public void invalidateAdapterItems(ArrayList<DoorUserListItem> _item) {
            item = _item;
        }

        /**
         * Binds one row: group and door name, a status image, and tag-based listeners for the open
         * button and the row. A fresh ViewHolder is made on every call, so the view lookups repeat
         * each time. Both image fields refer to the same R.id.ivDoorimage view, so the sensor
         * switch, which runs second, sets the image that stays. The list's long-click listener is
         * set again on every call.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder = new ViewHolder();

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.door_manager_list, parent, false);
            }

            holder.ivRssiStatus = (ImageView) convertView.findViewById(R.id.ivDoorimage);
            holder.ivSensorStatus = (ImageView) convertView.findViewById(R.id.ivDoorimage);

            holder.tvDoorGroupName = (TextView) convertView.findViewById(R.id.tvDoorGrouName);
            holder.tvDoorName = (TextView) convertView.findViewById(R.id.tvDoorName);
            holder.tbDoorOpen = (ImageButton) convertView.findViewById(R.id.tbDoorOpen);

            holder.lvListView = (LinearLayout) convertView.findViewById(R.id.lvListView);

            holder.tvDoorGroupName.setText(item.get(position).getGroupName());
            holder.tvDoorName.setText(item.get(position).getName());

            // Selected state is what lets a TextView scroll its text when the layout gives it
            // marquee ellipsizing.
            holder.tvDoorName.setSelected(true);

            //RSSI
            switch (item.get(position).getRSSIStatus()) {
                case RSSI_OFF:
                    holder.ivRssiStatus.setImageResource(R.drawable.bliet_01);
                    break;
                case RSSI_LEVEL_1:
                    holder.ivRssiStatus.setImageResource(R.drawable.bliet_02);
                    break;

                case RSSI_LEVEL_2:
                    holder.ivRssiStatus.setImageResource(R.drawable.bliet_02);
                    break;

                case RSSI_LEVEL_3:
                    holder.ivRssiStatus.setImageResource(R.drawable.bliet_02);
                    break;
            }

            //SENSOR
            switch (item.get(position).getSensorStatus()) {
                case SENSOR_OFF:
                    holder.ivSensorStatus.setImageResource(R.drawable.bliet_01);
                    break;
                case SENSOR_DETECTED:
                {
                    // From API 23 the detected image is posted once with no delay; below that,
                    // three posts at 500, 1000 and 1500 ms step through bliet_02, bliet_03 and
                    // back to bliet_01. The posts capture this holder, so if the view is reused
                    // for another row meanwhile they still change that view.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                holder.ivSensorStatus.setImageResource(R.drawable.bliet_02);
                            }
                        }, 0);
                    }else{
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                holder.ivSensorStatus.setImageResource(R.drawable.bliet_02);
                            }
                        }, 500);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                holder.ivSensorStatus.setImageResource(R.drawable.bliet_03);
                            }
                        }, 1000);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                holder.ivSensorStatus.setImageResource(R.drawable.bliet_01);
                            }
                        }, 1500);
                    }
                }
                    break;

                case SENSOR_NOT_DETECTED:
                    holder.ivSensorStatus.setImageResource(R.drawable.bliet_01);
                    break;
            }

            // The position tag lets the shared click and touch listeners find their row; it is set
            // on every bind because reused views move between positions.
            holder.tbDoorOpen.setTag(position);

            holder.tbDoorOpen.setOnClickListener(btnClickListener);

            holder.lvListView.setTag(position);
            holder.lvListView.setOnTouchListener(ibDoorListviewTouchListener);

            // A long press only stores the address suffix of the database row at that position in
            // strInetetMac; returning true consumes the long press so no item click follows.
            mLvDoorList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    Logger.d("MainActivity# setOnItemLongClickListener position = " + position);
                    DoorDBHelper door_db = new DoorDBHelper(mContext, DoorDBHelper.DB_NAME, null, 1);
                    ArrayList<DoorDBHelper.DBItem> items = door_db.selectDoor();
                    String strMac = null;
                    if (items != null) {
                        strMac = String.format("%s%s%s", items.get(position).getDoorAddress().substring(9, 11), items.get(position).getDoorAddress().substring(12, 14), items.get(position).getDoorAddress().substring(15, 17));
                        Logger.d("MainActivity# strMac = " + strMac);
                        strInetetMac = strMac;
                    }
                    return true;
                }
            });

            return convertView;
        }

        private final View.OnClickListener tbDoorOpenClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("MainActivity# onClick position11");
                if (v instanceof Button) {
                    Button ckb = (Button) v;
                    int position = (Integer) ckb.getTag();
                    if (v.getId() == R.id.tbDoorOpen) {
                        Logger.d("MainActivity# open clicked!! pos " + position);
                    }
                }
            }
        };

        /**
         * Open button: asks for confirmation, then sends a 20-byte request with the lower-case
         * address suffix at bytes 0-5, byte 6 zero and the upper-cased phone number from byte 7.
         * The position comes from the button's tag, which getView sets.
         */
        private final View.OnClickListener btnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof ImageButton) {
                    ImageButton ckb = (ImageButton) v;
                    int position = (Integer) ckb.getTag();
                    Logger.d("MainActivity# click");
                    if (v.getId() == R.id.tbDoorOpen) {
                        Logger.d("MainActivity# open clicked!! pos " + position);

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                        String text = mAlDoorUserList.get(position).getName();

                        alertDialogBuilder.setTitle("알림");

                        alertDialogBuilder
                                .setMessage("문열기 동작을 실행 하시겠습니까?")
                                .setCancelable(false)
                                .setIcon(R.drawable.ic_launcher)
                                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // This local strphone shadows the static field, so opening
                                        // a door never changes the user id that list reloads send.
                                        String strphone = mAlDoorUserList.get(position).getPhoneNumber().toUpperCase();
                                        String strAddr = mAlDoorUserList.get(position).getDoorAddress();

                                        String mDoorAddress = String.format("%s%s%s", strAddr.substring(9, 11), strAddr.substring(12, 14), strAddr.substring(15, 17));
                                        Logger.d("MainActivity# open clicked!! data2 " + mDoorAddress);
                                        Logger.d("MainActivity# open clicked!! strphone " + strphone);

                                        String mDoorAdderssLowerCase = mDoorAddress.toLowerCase();

                                        byte[] body = new byte[20];
                                        System.arraycopy(mDoorAdderssLowerCase.getBytes(), 0, body, 0, mDoorAdderssLowerCase.length());
                                        System.arraycopy(strphone.getBytes(), 0, body, 7, strphone.length());

                                        int ret = Utils.SocketcClientConnect((byte) 4, body, 3, Utils.FLAG_SERVER);
                                        if (ret >= 0) {
                                            String obj = "잠시만 기다려주세요.";
                                            Message msg = displayDiaogHandler.obtainMessage();
                                            msg.obj = obj;
                                            displayDiaogHandler.sendMessage(msg);
                                        } else {
                                            String obj = "네트워크 환경을 확인해주세요.";
                                            Message msg = displayToastHandler.obtainMessage();
                                            msg.obj = obj;
                                            displayToastHandler.sendMessage(msg);
                                        }

                                    }
                                })
                                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // 다이얼로그를 취소한다
                                        dialog.cancel();
                                    }
                                });

                        // 다이얼로그 생성
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        // 다이얼로그 보여주기
                        alertDialog.show();
                    }
                }
            }
        };
    }

    /**
     * Clears isBackground so door timeouts reset rows again, and drops any leftover long-press
     * flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("MainActivity# onResume");
        isBackground = false;
        bTimeCheck = false;
    }

    /**
     * Every pause ends this screen: the receiver is unregistered, the service is unbound if bound,
     * and finish() is called, so a later return goes through onCreate again, which registers the
     * receiver anew.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.d("MainActivity# onPause");
        isBackground = true;
        unregisterReceiver(mDataAvailableReceiver);

        if (mBound) {
            try {
                Logger.d("MainActivity# unbindService start!!");
                unbindService(mServiceConnection);
                Logger.d("MainActivity# unbindService finished!!");
            } catch (Exception e) {
                Logger.d("MainActivity# unbindService Exception. " + e.toString());
            }
            mBound = false;
        }
        finish();
    }

    /**
     * Closes the notice dialog before the activity is torn down.
     */
    @Override
    protected void onDestroy() {

        Logger.d("MainActivity# onDestroy 종료");

        if (customDialog != null) {
            customDialog.callFunctionClose();
        }
        super.onDestroy();
    }

    /**
     * If the user declines the Bluetooth-enable request marked REQUEST_ENABLE_BT, the screen
     * closes without passing the result to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        Logger.d("MainActivity# onActivityResult =" + requestCode);
        // User chose not to enable Bluetooth.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Updates one row from a BLE broadcast whose device address is in mDoorAddress; its index
     * there is the row index. For the "BLE" command, cmdParam[0] sets the door state, cmdParam[1]
     * the sensor state and the RSSI extra the signal level; "ADVSTART" and "ADVSTOP" only set the
     * sensor state. Every broadcast for a known door ends with a list redraw, and each
     * non-disconnected door state restarts that row's 10 s timeout.
     */
    private BroadcastReceiver mDataAvailableReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final Bundle extras = intent.getExtras();

            Logger.d("MainActivity# mDataAvailableReceiver action = " + action);
            Logger.d("MainActivity# mDataAvailableReceiver extras = " + extras);

            if ("kr.co.draviria.iotpass.standard.user.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action) && extras.containsKey("kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_DEVICE_ADDRESS")) {
                String deviceAddress = intent.getStringExtra("kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_DEVICE_ADDRESS");
                if (extras.containsKey("kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_BYTE_VALUE")) {
                    final byte[] valueArray = intent.getByteArrayExtra("kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_BYTE_VALUE");
                    Debug_Print.LogByteArray(valueArray);
                }

                // indexOf compares with equals, so the broadcast address must match the stored
                // upper-case form exactly; an unknown address gives -1 and the broadcast is
                // dropped.
                int pos = mDoorAddress.indexOf(deviceAddress);

                if (pos != -1) {
                    if (extras.containsKey("kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_COMMAND")) {
                        String command = intent.getStringExtra("kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_COMMAND");//전달 타입
                        if ("BLE".equals(command)) {
                            if (extras.containsKey("kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_COMMAND_BYTE_ARRAY_VALUE")) {
                                byte[] cmdParam = intent.getByteArrayExtra("kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_COMMAND_BYTE_ARRAY_VALUE");
                                // cmdParam[0]: '0' = open, '1' = RSSI feeble, '2' = non registered, '3' = not detected, '4' = mode off
                                if (cmdParam[0] == 48) {
                                    mAlDoorUserList.get(pos).setDoorState(DoorUserListItem.DoorStatus.DOOR_OPEN);
                                    // The flag changes, and the database is written, only when the
                                    // new code disagrees with it: codes '0' and '3' mean mode on
                                    // (1), codes '2' and '4' mean mode off (0), and '1' leaves it
                                    // alone.
                                    if(!mAlDoorUserList.get(pos).getMode()) {
                                        DoorDBHelper door_db = new DoorDBHelper(mContext, DoorDBHelper.DB_NAME, null, 1);
                                        door_db.updateDoorMode(mAlDoorUserList.get(pos).getDoorAddress(), 1);
                                        mAlDoorUserList.get(pos).setMode(true);
                                    }
                                } else if (cmdParam[0] == 49) {
                                    mAlDoorUserList.get(pos).setDoorState(DoorUserListItem.DoorStatus.DOOR_RSSI_FEEBLE);
                                } else if (cmdParam[0] == 50) {
                                    mAlDoorUserList.get(pos).setDoorState(DoorUserListItem.DoorStatus.DOOR_NON_REGISTERED);
                                    if(mAlDoorUserList.get(pos).getMode()){
                                        DoorDBHelper door_db = new DoorDBHelper(mContext, DoorDBHelper.DB_NAME, null, 1);
                                        door_db.updateDoorMode(mAlDoorUserList.get(pos).getDoorAddress(), 0);
                                        mAlDoorUserList.get(pos).setMode(false);
                                    }
                                } else if (cmdParam[0] == 51) {
                                    mAlDoorUserList.get(pos).setDoorState(DoorUserListItem.DoorStatus.DOOR_NOT_DETECTED);
                                    if(!mAlDoorUserList.get(pos).getMode()) {
                                        DoorDBHelper door_db = new DoorDBHelper(mContext, DoorDBHelper.DB_NAME, null, 1);
                                        door_db.updateDoorMode(mAlDoorUserList.get(pos).getDoorAddress(), 1);
                                        mAlDoorUserList.get(pos).setMode(true);
                                    }
                                } else if (cmdParam[0] == 52) {
                                    mAlDoorUserList.get(pos).setDoorState(DoorUserListItem.DoorStatus.DOOR_MODE_OFF);

                                    if(mAlDoorUserList.get(pos).getMode()) {
                                        DoorDBHelper door_db = new DoorDBHelper(mContext, DoorDBHelper.DB_NAME, null, 1);
                                        door_db.updateDoorMode(mAlDoorUserList.get(pos).getDoorAddress(), 0);
                                        mAlDoorUserList.get(pos).setMode(false);
                                    }
                                }

                                // cmdParam[1]: '0' = sensor detected, '1' = sensor not detected
                                if (cmdParam[1] == 48) {
                                    mAlDoorUserList.get(pos).setSensorStatus(DoorUserListItem.SensorStatus.SENSOR_DETECTED);
                                }else if(cmdParam[1] == 49){
                                    mAlDoorUserList.get(pos).setSensorStatus(DoorUserListItem.SensorStatus.SENSOR_NOT_DETECTED);
                                }

                                if (extras.containsKey("kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_RSSI_VALUE")) {
                                    int rssi = intent.getIntExtra("kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_RSSI_VALUE", 0);
                                    // RSSI buckets: 0 means off; -1 to -79 is level 3; -80 to -98
                                    // is level 2; -99 and below, or any positive value, is level
                                    // 1. For example -85 gives level 2 and -60 gives level 3.
                                    // Without the extra the previous level stays.
                                    if (rssi == 0) {
                                        mAlDoorUserList.get(pos).setRSSIStatus(DoorUserListItem.RSSIStatus.RSSI_OFF);
                                    }
                                    else if(rssi < 0 && rssi > -80){
                                        mAlDoorUserList.get(pos).setRSSIStatus(DoorUserListItem.RSSIStatus.RSSI_LEVEL_3);
                                    }
                                    else if(rssi <= -80 && rssi > -99){
                                        mAlDoorUserList.get(pos).setRSSIStatus(DoorUserListItem.RSSIStatus.RSSI_LEVEL_2);
                                    }
                                    else{
                                        mAlDoorUserList.get(pos).setRSSIStatus(DoorUserListItem.RSSIStatus.RSSI_LEVEL_1);
                                    }
                                }
                            }
                        } else if ("ADVSTART".equals(command)) {
                            // The receiver is registered without a Handler, so it already runs on
                            // the main thread and runOnUiThread executes this at once, before the
                            // redraw message below is handled.
                            MainActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    mAlDoorUserList.get(pos).setSensorStatus(DoorUserListItem.SensorStatus.SENSOR_DETECTED);
                                }
                            });
                        } else if ("ADVSTOP".equals(command)) {
                            MainActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    mAlDoorUserList.get(pos).setSensorStatus(DoorUserListItem.SensorStatus.SENSOR_NOT_DETECTED);
                                }
                            });
                        }
                    }

                    Message msg_view = listviewUpdateHandler.obtainMessage();
                    listviewUpdateHandler.sendMessage(msg_view);
                }
            }
        }
    };

    /**
     * Starts MainAsActivity with the last picked address suffix as "macdata", but only while
     * bTimeCheck is set, and clears the flag so one press opens it once; strInetetMac is null if
     * no row was touched.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    Runnable myAsRunnable = new Runnable() {
        public void run() {
            if (bTimeCheck) {
                Intent iAsActivity = new Intent(MainActivity.this, MainAsActivity.class);
                iAsActivity.putExtra("macdata", strInetetMac);
                MainActivity.this.startActivity(iAsActivity);
                bTimeCheck = false;
            }
        }
    };

    /**
     * Starts MainAsActivity, without an address, for a message whose what is 500; other codes are
     * ignored.
     */
    private Handler LongClickhandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            Logger.d("msg = " + msg.what);
            switch (msg.what) {
                case 500:
                    Intent iAsActivity = new Intent(MainActivity.this, MainAsActivity.class);
                    MainActivity.this.startActivity(iAsActivity);
                    break;
                default:
                    break;
            }
        }
    };

    private Handler mAsinfo_handler = null;

    final boolean isLongPress[] = {false};
    final int duration = 3000;
    final Handler someHandler = new Handler();
    /**
     * Starts MainAsActivity when run, but only while isLongPress[0] is true; the one-element array
     * lets inner classes change the flag even though the field is final.
     */
    final Runnable someCall = new Runnable() {
        @Override
        public void run() {
            if (isLongPress[0]) {
                Intent iAsActivity = new Intent(MainActivity.this, MainAsActivity.class);
                MainActivity.this.startActivity(iAsActivity);
            }
        }
    };

    // 1초 후에 AlarmReceiver_Service 로 알람을 보낸다.
    protected void setAlarmTimer() {
        Logger.d("#### MainActivity #### setAlarmTimer");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        c.add(Calendar.SECOND, 1);

        Intent intent = new Intent(this, AlarmReceiver_Service.class);
        // Request code 0 and flags 0 make later calls with an equal intent reuse the same
        // PendingIntent, so repeated calls replace one pending alarm instead of adding more.
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);

        AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // API 23+ uses setExactAndAllowWhileIdle so the alarm fires even in Doze; API 19-22 needs
        // setExact because plain set is inexact there; older versions fire exactly with set.
        if (Build.VERSION.SDK_INT >= 23) {
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), sender);
            Logger.d("registerAlarm 23");
        } else if (Build.VERSION.SDK_INT >= 19) {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), sender);
            Logger.d("registerAlarm 19");
        } else {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), sender);
            Logger.d("registerAlarm 19 <");
        }
    }

    /**
     * Scans the running services for the BLE service class name; from API 26 getRunningServices
     * lists only the caller's own services.
     */
    public boolean isServiceRunningCheck() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("kr.co.draviria.iotpass.lte.user.backgroundservices.BluetoothLeService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the logcat buffer, then starts a logcat process that keeps writing to a text file
     * under external storage; the filter "*:S han:D" silences every tag except han, which is kept
     * at debug level and above. The size is read before the directory is created, so it is 0 on
     * the first run, and exec returns without waiting for either process.
     */
    public void SaveLog() {
        File appDirectory = new File(Environment.getExternalStorageDirectory() + "/IoTPassLog");
        File logFile = new File(appDirectory, "IoTPassLog.txt");
        long File_size = logFile.length();//단위 byte
        Logger.d("File_size = " + File_size);

        if (!appDirectory.exists()) {
            appDirectory.mkdir();
        }

        try {
            Runtime.getRuntime().exec("logcat -c");
            Runtime.getRuntime().exec("logcat -f " + logFile + " *:S han:D han:D");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules a wake-up broadcast with action "AlarmService" 10 s from now on the
     * elapsed-realtime clock, which ignores wall-clock changes; each branch uses the most exact
     * call that API level offers.
     */
    public void testAlarm() {

        Intent intent = new Intent("AlarmService");//BroadcastReceiver에서 받을 Intent
        PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);

        long firstTime = SystemClock.elapsedRealtime(); // 현재 시간
        firstTime += 10 * 1000; //10초 후 부터 시작

        Logger.d("MainActivity# testReceiver 333");

        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT < 23) { // 23 미만일 경우

            if (Build.VERSION.SDK_INT >= 19) {
                am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, sender);
            } else {
                //Broadcast가 발동되는 alarm시작
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, sender);
            }
        } else {
            am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, sender);
            Logger.d("MainActivity# testReceiver 444");
        }
    }

    /**
     * Schedules an AlarmReceiver broadcast. From API 23 it fires at now + 120000 ms (2 * 60 *
     * 1000) by wall clock; below that at cal, which is now plus 100 s because Calendar normalizes
     * an overflowing SECOND, so second 30 + 100 = 130 becomes 2 minutes and 10 s later. RTC does
     * not wake the device, and FLAG_UPDATE_CURRENT replaces the extras of an existing matching
     * PendingIntent.
     */
    public void registerAlarm() {
        Logger.d("registerAlarm");

        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.putExtra("iotpass", "iotpass");
        PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, cal.get(Calendar.SECOND) + 100); // 100초 뒤
        long oneday = 2 * 60 * 1000;

        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);//시스템에 마춰진 시간가지고 처리함(폰 시간이 변경되버리면 의미x)
        Logger.d("registerAlarm??");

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
     * Returns versionName of this package, or an empty string when the package info lookup fails;
     * onCreate shows the result in the version label.
     */
    public String getAppVersion() {
        PackageInfo pi;
        String version = "";
        try {
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return version;
    }
}
