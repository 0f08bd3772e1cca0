/*
 * Runs the login, sign-up, ID search, password and withdrawal screens in Robolectric against the
 * server object and helpers of ServerTest (app, server, nextActivity, doorTable, waitFor). Each
 * test fills the EditTexts, clicks a button, then checks a toast, the next started activity, the
 * stored doors or the server's users. Server replies come back on a separate thread. Those results
 * are polled with waitFor, while checks made before any request are asserted at once. Static flags
 * in Utils persist between activity instances, and the tests rely on that when they build a screen
 * again.
 */
package kr.co.draviria.iotpass.lte.user;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import kr.co.draviria.iotpass.lte.user.main.AutoLoginActivity;
import kr.co.draviria.iotpass.lte.user.main.IDSerachActivity;
import kr.co.draviria.iotpass.lte.user.main.LoginMainActivity;
import kr.co.draviria.iotpass.lte.user.main.MainActivity;
import kr.co.draviria.iotpass.lte.user.main.PassWordChangeMainActivity;
import kr.co.draviria.iotpass.lte.user.main.PassWordRequestMainActivity;
import kr.co.draviria.iotpass.lte.user.main.SignOutMainActivity;
import kr.co.draviria.iotpass.lte.user.main.SignUpMainActivity;
import kr.co.draviria.iotpass.lte.user.main.SplashPageActivity;
import kr.co.draviria.iotpass.lte.user.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The log ins and the account screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTest {

    /**
     * Permissions, battery optimisation, GPS, Bluetooth and the SIM line number are all set before
     * SplashPageActivity is built. The main looper is then idled 1500 ms so the splash screen's
     * delayed work runs.
     */
    private void autoLoginDevice(String lineNumber) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(lineNumber);
        Robolectric.buildActivity(SplashPageActivity.class).setup();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void autoLoginStoresTheDoorsOfThePhoneNumberAndOpensTheDoorList() throws Exception {
        // The device reports +821012345678, and the stored doors carry 01012345678, the national
        // form with a leading 0 in place of the +82 prefix.
        autoLoginDevice("+821012345678");
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals(3, doorTable().size());
        assertEquals("01012345678", doorTable().get(0).getPhoneNumber());
        assertEquals("D0:BE:2C:A1:B2:C3", doorTable().get(0).getDoorAddress()); // by name: 정문, 창고문, 후문
        assertEquals("후문", doorTable().get(2).getDoorName());
    }

    @Test
    public void autoLoginRefusedOrWithoutServerShowsWhy() throws Exception {
        // A number the server does not know leads to AutoLoginActivity, with the refusal message
        // in its "data" extra.
        autoLoginDevice("+821055556666");
        Intent message = nextActivity();
        assertEquals(AutoLoginActivity.class.getName(), message.getComponent().getClassName());
        assertEquals("서버에 사용자 등록이 필요 합니다.", message.getStringExtra("data"));

        // With the server closed, the same registered number ends on a different "data" text, so a
        // failed connection is told apart from a refusal.
        server.close();
        autoLoginDevice("+821012345678");
        message = nextActivity();
        assertEquals("서버 연결에 실패했습니다.", message.getStringExtra("data"));
    }

    /**
     * A fresh LoginMainActivity is built for each call, so each attempt starts from the stored
     * preferences and the static flags.
     */
    private LoginMainActivity logIn(String id, String password) {
        LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.id_edit)).setText(id);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void logInByIdStoresTheDoorsAndKeepsIdAndPassword() throws Exception {
        logIn("door1234", "pass1234");
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals(2, doorTable().size());
        // After a login by ID, the phone-number column of each door holds the upper-cased ID, so
        // door1234 is stored as DOOR1234.
        assertEquals("DOOR1234", doorTable().get(0).getPhoneNumber());
        assertEquals("door1234", app.getSharedPreferences("pref_idseave", 0).getString("pref_idseave", null));
        assertEquals("pass1234", app.getSharedPreferences("pref_pass", 0).getString("pref_pass", null));

        // The next start fills both fields back in; without "save password" only the ID.
        LoginMainActivity again = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        // The next start fills in the saved password because FLAG_PASSWORD_CHECK is still 1.
        assertEquals("pass1234", ((EditText) again.findViewById(R.id.password_edit)).getText().toString());
        // Clicking the box sets the static Utils.FLAG_PASSWORD_CHECK to 0, and every later
        // LoginMainActivity in this process sees it.
        again.findViewById(R.id.checkpasswordsave).performClick();
        assertEquals(0, Utils.FLAG_PASSWORD_CHECK);
        LoginMainActivity third = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        // The third start shows a notice dialog, and only the start of its message is fixed here.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) notice.findViewById(R.id.tvmsg)).getText().toString().startsWith("단말기 전원 ON/OFF 시"));
        assertEquals("door1234", ((EditText) third.findViewById(R.id.id_edit)).getText().toString());
        // With the flag at 0, only the ID is filled in and the password stays empty.
        assertEquals("", ((EditText) third.findViewById(R.id.password_edit)).getText().toString());
        // The first click checks automatic login. The second click unchecks it and must write 0,
        // because the read below defaults to 1.
        third.findViewById(R.id.checkautologin).performClick();
        assertTrue(((CheckBox) third.findViewById(R.id.checkautologin)).isChecked());
        third.findViewById(R.id.checkautologin).performClick();
        assertEquals(0, app.getSharedPreferences("flag_autologin_check", 0).getInt("flag_autologin_check", 1));
    }

    @Test
    public void logInRefusesWrongPasswordAndBadInput() throws Exception {
        // A wrong password is refused only after the server answers, so the toast is polled.
        logIn("door1234", "wrong999");
        waitFor(() -> ShadowToast.showedToast("입력된 정보를 확인해주세요."));

        // A 3-character ID and an empty password are refused before any request, so the toast is
        // already there without waiting.
        logIn("abc", "pass1234");
        assertEquals("아이디는 4~12자리 이내로 입력하세요", ShadowToast.getTextOfLatestToast());
        logIn("door1234", "");
        assertEquals("비밀번호를 입력하세요", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logInButtonsOpenIdSearchAndSignUp() {
        LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        // Each button only starts an activity, which getNextStartedActivity reads back from the
        // shadow in start order.
        login.findViewById(R.id.btnIdSearch).performClick();
        assertEquals(IDSerachActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.btnSignUp).performClick();
        assertEquals(SignUpMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A long click on the version opens a list. Item 0 picks the test server: the label gets a
     * suffix and "save_edit" is stored as 1. Item 1 goes back to the live server, so FLAG_SERVER
     * is 0, the value Utils uses for SERVERIP.
     */
    @Test
    public void holdingTheVersionChoosesTheServer() {
        LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        TextView version = (TextView) login.findViewById(R.id.tv_ver);
        assertEquals("v1.0.0", version.getText().toString());

        version.performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("v1.0.0테스트", version.getText().toString());
        assertEquals(1, app.getSharedPreferences("save_edit", 0).getInt("save_edit", 0));

        version.performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("v1.0.0", version.getText().toString());
        assertEquals(0, Utils.FLAG_SERVER);
    }

    /**
     * Only the ID and the phone number vary, so each refusal below can be traced to one of them.
     */
    private SignUpMainActivity signUp(String id, String phone) {
        SignUpMainActivity signUp = Robolectric.buildActivity(SignUpMainActivity.class).setup().get();
        ((EditText) signUp.findViewById(R.id.id_edit)).setText(id);
        ((EditText) signUp.findViewById(R.id.edit_password)).setText("newpass12");
        ((EditText) signUp.findViewById(R.id.edit_username)).setText("이영희");
        ((EditText) signUp.findViewById(R.id.edit_phonenumber)).setText(phone);
        signUp.findViewById(R.id.btnSignUp).performClick();
        return signUp;
    }

    @Test
    public void signUpRegistersAndRefusesTakenIdOrPhone() throws Exception {
        // A LoginMainActivity exists while signing up. Utils.dispatch routes the replies of
        // commands 9, 13 and 16 by whether LoginMainActivity.mContext is set.
        Robolectric.buildActivity(LoginMainActivity.class).setup();
        SignUpMainActivity signUp = signUp("newuser", "01077778888");
        waitFor(() -> ShadowToast.showedToast("회원가입 완료."));
        assertTrue(signUp.isFinishing());
        // The server keys users by upper-cased ID, so newuser is stored as NEWUSER.
        assertTrue(server.users.containsKey("NEWUSER"));

        // NewUser upper-cases to the same NEWUSER, so it is refused as taken even though its
        // letters differ in case.
        signUp("NewUser", "01011112222");
        waitFor(() -> ShadowToast.showedToast("이미 등록된 아이디 입니다."));
        // A new ID with an already registered phone number is refused for the number.
        signUp("other1", "01077778888");
        waitFor(() -> ShadowToast.showedToast("이미 등록된 전화번호 입니다."));
    }

    @Test
    public void findMyIdShowsTheIdOrRefuses() throws Exception {
        IDSerachActivity search = Robolectric.buildActivity(IDSerachActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.edit_username)).setText("김철수");
        ((EditText) search.findViewById(R.id.edit_phonenumber)).setText("01098765432");
        search.findViewById(R.id.btnIDSerach).performClick();
        TextView shown = (TextView) search.findViewById(R.id.txtIDView);
        // The ID is shown as the server stores it, upper-cased as DOOR1234, although the account
        // logs in as door1234.
        waitFor(() -> shown.getText().toString().startsWith("사용자 아이디는 DOOR1234"));

        ((EditText) search.findViewById(R.id.edit_phonenumber)).setText("01000000000");
        search.findViewById(R.id.btnIDSerach).performClick();
        waitFor(() -> ShadowToast.showedToast("사용자 정보가 잘못 되었습니다."));
    }

    @Test
    public void changePasswordWithTheTokenTheServerGives() throws Exception {
        PassWordRequestMainActivity request = Robolectric.buildActivity(PassWordRequestMainActivity.class).setup().get();
        ((EditText) request.findViewById(R.id.id_edit)).setText("door1234");
        ((EditText) request.findViewById(R.id.edit_username)).setText("김철수");
        ((EditText) request.findViewById(R.id.edit_phonenumber)).setText("01098765432");
        request.findViewById(R.id.btnPassChang).performClick();
        Intent change = nextActivity();
        assertEquals(PassWordChangeMainActivity.class.getName(), change.getComponent().getClassName());
        // The request screen passes the server's 6-character token to the change screen in the
        // "token" extra.
        assertEquals(6, change.getStringExtra("token").length());

        // The change screen is built with that intent, so it sends the token it received.
        PassWordChangeMainActivity screen = Robolectric.buildActivity(PassWordChangeMainActivity.class, change).setup().get();
        ((EditText) screen.findViewById(R.id.edit_password)).setText("changed12");
        ((EditText) screen.findViewById(R.id.edit_password_check)).setText("changed13");
        screen.findViewById(R.id.btnPassChang).performClick();
        // Two different passwords are refused on the screen before any request, so the toast is
        // read at once.
        assertEquals("비밀번호를 확인해주세요.", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.edit_password_check)).setText("changed12");
        screen.findViewById(R.id.btnPassChang).performClick();
        waitFor(() -> ShadowToast.showedToast("비밀번호가 변경 되었습니다."));
        // The server keeps the password as Utils.getMD5Hash of the new text, 32 lower-case hex
        // digits.
        assertEquals(Utils.getMD5Hash("changed12"), server.users.get("DOOR1234").md5);
    }

    /**
     * The ID, name and phone number match DOOR1234, so only the password decides the server's
     * answer.
     */
    private SignOutMainActivity withdraw(String password) {
        SignOutMainActivity signOut = Robolectric.buildActivity(SignOutMainActivity.class).setup().get();
        ((EditText) signOut.findViewById(R.id.id_edit)).setText("door1234");
        ((EditText) signOut.findViewById(R.id.edit_password)).setText(password);
        ((EditText) signOut.findViewById(R.id.edit_username)).setText("김철수");
        ((EditText) signOut.findViewById(R.id.edit_phonenumber)).setText("01098765432");
        signOut.findViewById(R.id.btnSignOut).performClick();
        return signOut;
    }

    @Test
    public void withdrawRemovesTheUserOnlyWithMatchingData() throws Exception {
        SignOutMainActivity refused = withdraw("wrongpass1");
        waitFor(() -> ShadowToast.showedToast("회원 탈퇴 실패"));
        // A refused withdrawal leaves the user on the server.
        assertTrue(server.users.containsKey("DOOR1234"));
        ((EditText) refused.findViewById(R.id.edit_username)).setText("가나다라마바사아자차카타파하거너");
        refused.findViewById(R.id.btnSignOut).performClick();
        assertEquals("이름은 2~8자리 이내로 입력하세요", ShadowToast.getTextOfLatestToast());

        SignOutMainActivity signOut = withdraw("pass1234");
        waitFor(() -> ShadowToast.showedToast("회원 탈퇴 완료"));
        // After a successful withdrawal the screen finishes itself, and the user is gone from the
        // server.
        assertTrue(signOut.isFinishing());
        assertTrue(!server.users.containsKey("DOOR1234"));
    }
}
