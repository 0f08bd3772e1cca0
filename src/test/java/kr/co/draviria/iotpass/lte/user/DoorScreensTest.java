/*
 * Robolectric tests drive the door list (MainActivity), the device details screen (MainAsActivity)
 * and QR registration (DoorAddActivity) against a door table that is seeded before every test with
 * three rows for one phone number. Small helpers build the list screen, inflate one row through
 * the list adapter, and open a door by clicking the row's button and then the positive button of
 * the newest alert dialog. Checks read toasts, dialogs, started services and activities, shared
 * preferences and the stored table through the inherited doorTable. Results that depend on a
 * server reply are passed as conditions to the inherited waitFor, while main-looper time is
 * advanced with ShadowLooper.
 */
package kr.co.draviria.iotpass.lte.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import kr.co.draviria.iotpass.lte.user.backgroundservices.BluetoothLeService;
import kr.co.draviria.iotpass.lte.user.database.DoorDBHelper;
import kr.co.draviria.iotpass.lte.user.main.DoorAddActivity;
import kr.co.draviria.iotpass.lte.user.main.MainActivity;
import kr.co.draviria.iotpass.lte.user.main.MainAsActivity;
import kr.co.draviria.iotpass.lte.user.main.PushListDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The door list, opening a door, the notice history, device details and the QR code. */
@RunWith(RobolectricTestRunner.class)
public class DoorScreensTest extends ServerTest {
    /**
     * Owner number of every seeded row and the number expected on the list screen; QR contents
     * must end with it to be accepted.
     */
    private static final String PHONE = "01012345678";

    /** The door table as the automatic log in of PHONE leaves it (by name: 정문, 창고문, 후문). */
    @Before
    public void storeDoors() {
        // Database version 1 is passed here and wherever the tests reopen the table, so every
        // helper opens the same file at the same version.
        DoorDBHelper db = new DoorDBHelper(app, DoorDBHelper.DB_NAME, null, 1);
        // Insertion order fixes the list positions used by the tests: 0 is 정문, 1 is 창고문, 2 is 후문.
        db.insertDoor(PHONE, "D0:BE:2C:A1:B2:C3", "본사", "정문", 1, 0, "FW_2.10", "BLE_1.02");
        db.insertDoor(PHONE, "D0:BE:2C:0A:0B:0C", "창고", "창고문", 1, 0, "FW_2.08", "BLE_1.01");
        // Unlike the first two rows, this one has its two int arguments swapped (0, 1), and
        // opening it gives the mode-OFF toast rather than success.
        db.insertDoor(PHONE, "D0:BE:2C:D4:E5:F6", "본사", "후문", 0, 1, "FW_2.10", "BLE_1.02");
        // BLE support is reported before any activity is built, so the list screen goes on to
        // start BluetoothLeService.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    private MainActivity doorList() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private View row(MainActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.lvDoorList);
        // A null convertView makes the adapter inflate a fresh, detached row, so clicks act on
        // that row's own listeners and not on anything on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private void openDoor(MainActivity main, int position) {
        row(main, position).findViewById(R.id.tbDoorOpen).performClick();
        // The door button opens a confirmation dialog; taking the newest alert dialog assumes
        // nothing else opened one after the click.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void doorListShowsTheTableAndStartsTheDoorService() {
        MainActivity main = doorList();
        ListView list = (ListView) main.findViewById(R.id.lvDoorList);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("후문", ((TextView) row(main, 2).findViewById(R.id.tvDoorName)).getText().toString());
        assertEquals(PHONE, ((TextView) main.findViewById(R.id.tvPhoneNumberInformation)).getText().toString());
        // The first service the application started must be the door service.
        assertEquals(BluetoothLeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The three MAC addresses are saved in table order, each followed by a comma, trailing
        // comma included.
        assertEquals("D0:BE:2C:A1:B2:C3,D0:BE:2C:0A:0B:0C,D0:BE:2C:D4:E5:F6,",
                app.getSharedPreferences("pref_blemac_save", 0).getString("pref_blemac_save", null));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) notice.findViewById(R.id.tvmsg)).getText().toString().contains("블루투스 ON/OFF 시"));
    }

    @Test
    public void openingADoorOpensItOrTellsWhyNot() throws Exception {
        MainActivity main = doorList();
        openDoor(main, 0);
        waitFor(() -> ShadowToast.showedToast("문열기 성공"));
        // Position 2 is the 0, 1 row, which is refused with the mode-OFF toast instead of opening.
        openDoor(main, 2);
        waitFor(() -> ShadowToast.showedToast("출입문 모드가 OFF 상태 입니다."));
    }

    @Test
    public void aDoorThisUserMayNotOpenReloadsTheListFromTheServer() throws Exception {
        MainActivity main = doorList();
        // Dropping 후문 only locally leaves two rows; the server's permission refusal for 창고문
        // triggers a reload that brings all three back, with 후문 again last.
        new DoorDBHelper(app, DoorDBHelper.DB_NAME, null, 1).deleteDoor("D0:BE:2C:D4:E5:F6");
        openDoor(main, 1);
        waitFor(() -> ShadowToast.showedToast("권한 없음"));
        waitFor(() -> doorTable().size() == 3);
        ListView list = (ListView) main.findViewById(R.id.lvDoorList);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("후문", doorTable().get(2).getDoorName());

        // A reload that lists no door empties the table and the list.
        MainActivity.onReceive(5, new byte[]{0, 0, 0});
        ShadowLooper.idleMainLooper();
        assertEquals(0, doorTable().size());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void noticeHistoryListsWhatTheServerDid() throws Exception {
        // Opened on an empty door table in a new process, the list knows no user to ask for.
        new DoorDBHelper(app, DoorDBHelper.DB_NAME, null, 1).removeAll();
        // With the static phone number cleared and the table empty, the button can only report
        // that no door is registered.
        MainActivity.PhoneNumber = null;
        doorList().findViewById(R.id.btnNotification).performClick();
        assertEquals("등록된 출입문이 없습니다.", ShadowToast.getTextOfLatestToast());
        // Seeds again so the rest of the test has the three rows.
        storeDoors();

        MainActivity main = doorList();
        main.findViewById(R.id.btnNotification).performClick();
        waitFor(() -> ShadowToast.showedToast("알림 리스트가 없습니다."));

        openDoor(main, 0);
        waitFor(() -> ShadowToast.showedToast("문열기 성공"));
        main.findViewById(R.id.btnNotification).performClick();
        // The reply may come back before the progress dialog is up, so that one can lie on top.
        Dialog[] shown = new Dialog[1];
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof PushListDialog) {
                    shown[0] = dialog;
                }
            }
            return shown[0] != null;
        });
        ListView history = (ListView) shown[0].findViewById(R.id.listview);
        // Exactly one entry: the single door opened earlier in this test.
        assertEquals(1, history.getAdapter().getCount());
        View entry = history.getAdapter().getView(0, null, history);
        assertTrue(((TextView) entry.findViewById(R.id.textView1)).getText().toString().startsWith("날짜: 20"));
        assertTrue(((TextView) entry.findViewById(R.id.textView2)).getText().toString().startsWith("정문 문열기"));
    }

    @Test
    public void holdingTheTitleBarOpensTheDeviceDetailsOfTheTouchedDoor() throws Exception {
        MainActivity main = doorList();
        View rowView = row(main, 0);
        long down = SystemClock.uptimeMillis();
        // One press event is reused for every ACTION_DOWN below, all timestamped at the same
        // moment.
        MotionEvent press = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0);
        // A short tap, then a new press within 5 s: nothing opens before the new press has lasted 5 s.
        View title = main.findViewById(R.id.fltitle);
        title.dispatchTouchEvent(press);
        // After 1 s the finger lifts and presses again; 4 s more makes 5 s since the first press
        // but only 4 s since the second, so no details screen may open.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        title.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 0, 0, 0));
        title.dispatchTouchEvent(press);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // Drains every activity started so far and checks that none of them is MainAsActivity.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertTrue(!started.getComponent().getClassName().equals(MainAsActivity.class.getName()));
        }
        // Calls the touch listener of row 0's lvListView directly, so that row is the touched door
        // whose details open.
        shadowOf((View) rowView.findViewById(R.id.lvListView)).getOnTouchListener().onTouch(rowView, press);
        main.findViewById(R.id.fltitle).dispatchTouchEvent(press);
        // A full 5000 ms hold on the title bar, enough to open the details.
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        Intent details = shadowOf(main).getNextStartedActivity();
        // Skips other started activities until the MainAsActivity intent turns up.
        while (!details.getComponent().getClassName().equals(MainAsActivity.class.getName())) {
            details = shadowOf(main).getNextStartedActivity();
        }
        // The serial is the last three bytes of row 0's MAC D0:BE:2C:A1:B2:C3, without colons:
        // A1B2C3.
        assertEquals("A1B2C3", details.getStringExtra("macdata"));

        MainAsActivity screen = Robolectric.buildActivity(MainAsActivity.class, details).setup().get();
        // The input field shows that serial in lower case.
        assertEquals("a1b2c3", ((EditText) screen.findViewById(R.id.etMacInput)).getText().toString());
        screen.findViewById(R.id.btMacok).performClick();
        TextView info = (TextView) screen.findViewById(R.id.tviotpassInfo);
        waitFor(() -> info.getText().toString().startsWith("출입문 ID : a1b2c3"));
        assertTrue(info.getText().toString().contains("IoTPass 모드 : BLE\n마지막 접속시간 : 2026-12-01 12:30"));
    }

    @Test
    public void deviceDetailsRefuseABadOrUnknownSerial() throws Exception {
        // "abc" has 3 characters, so the length check refuses it first.
        MainAsActivity screen = Robolectric.buildActivity(MainAsActivity.class, new Intent().putExtra("macdata", "abc")).setup().get();
        screen.findViewById(R.id.btMacok).performClick();
        assertEquals("일련번호는 6자리 입니다.", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.etMacInput)).setText("ab c1d");
        screen.findViewById(R.id.btMacok).performClick();
        assertEquals("공백은 입력할 수 없습니다", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.etMacInput)).setText("ffffff");
        // A well-formed serial that the server does not know is refused only after the reply
        // arrives.
        screen.findViewById(R.id.btMacok).performClick();
        waitFor(() -> ShadowToast.showedToast("단말기 일련번호를 확인해 주세요."));
    }

    /**
     * Clicks scan, checks the action of the intent started for a result, and answers it with
     * RESULT_OK and a QR_CODE result carrying the given contents.
     */
    private DoorAddActivity scan(String contents) {
        DoorAddActivity add = Robolectric.buildActivity(DoorAddActivity.class).setup().get();
        add.findViewById(R.id.btnScanStart).performClick();
        Intent scanner = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals("com.google.lte.user.zxing.cliect.android.SCAN", scanner.getAction());
        shadowOf(add).receiveResult(scanner, DoorAddActivity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        return add;
    }

    private String text(DoorAddActivity add, int id) {
        return ((TextView) add.findViewById(id)).getText().toString();
    }

    @Test
    public void qrCodeRegistersANewDoor() {
        // Contents are four fields separated by "||": MAC, door name, a third field, and the phone
        // number, which matches PHONE.
        DoorAddActivity add = scan("D0:BE:2C:11:22:33||새문||홍길동||" + PHONE);
        assertEquals("출입문 등록이 완료되었습니다", text(add, R.id.tvRegInformation));
        assertEquals(4, doorTable().size());
        assertEquals("새문", doorTable().get(3).getDoorName());
        // After success the scan button becomes a confirm button, and a second click finishes the
        // screen.
        assertEquals("확인", ((Button) add.findViewById(R.id.btnScanStart)).getText().toString());
        add.findViewById(R.id.btnScanStart).performClick();
        assertTrue(add.isFinishing());
    }

    @Test
    public void qrCodeRefusesAStoredDoorAnotherPhoneOrAWrongCode() {
        // Row 0's MAC is refused as already stored, on the registration line, while the phone
        // refusals below show on the scan line.
        assertEquals("이미 등록된 출입문 입니다", text(scan("D0:BE:2C:A1:B2:C3||정문||홍길동||" + PHONE), R.id.tvRegInformation));
        assertEquals("등록된 휴대폰 번호가 아닙니다\n휴대폰 번호를 확인하세요",
                text(scan("D0:BE:2C:11:22:33||새문||홍길동||01099990000"), R.id.tvScanInformation));
        assertEquals("잘못된 정보가 스캔되었습니다\n다시 시도해 주세요",
                text(scan("D0:BE:2C:11:22:33||새문||홍길동||010-1234-5678"), R.id.tvScanInformation));
        // None of the three refused scans added a row.
        assertEquals(3, doorTable().size());
    }
}
