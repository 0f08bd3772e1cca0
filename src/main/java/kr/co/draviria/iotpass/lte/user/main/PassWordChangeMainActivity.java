/*
 * Lets a user set a new password once a token has been issued. onCreate reads the server choice
 * from preferences and the token from the launching intent. A tap on the change button validates
 * the two entries, packs the token and the MD5 hash of the new password into a fixed 69-byte body,
 * and passes it to Utils.SocketcClientConnect with command 0x07. The reply comes back through the
 * static onReceive, which reaches the screen only through the static mContext and
 * PassChangactivity fields set in onCreate, so onReceive depends on onCreate having run. Results
 * appear as toasts posted through displayToastHandler.
 */
package kr.co.draviria.iotpass.lte.user.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Pattern;

import kr.co.draviria.iotpass.lte.user.R;
import kr.co.draviria.iotpass.lte.user.utils.Logger;
import kr.co.draviria.iotpass.lte.user.utils.Utils;

public class PassWordChangeMainActivity extends Activity implements View.OnClickListener
{
    /**
     * Static so that the static onReceive and displayToastHandler can reach the current screen;
     * each onCreate overwrites it with the newest instance.
     */
    public static Context mContext;
    public static Activity PassChangactivity;
    /**
     * Built without a Looper argument, so it binds to the looper of the thread that initialises
     * the class. onReceive puts the toast text in Message.obj, and handleMessage casts it back to
     * String and shows it against mContext.
     */
    static final Handler displayToastHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            String DisplayText = (String) msg.obj;
            Toast toast = Toast.makeText(PassWordChangeMainActivity.mContext, DisplayText, Toast.LENGTH_SHORT);
            toast.show();
        }
    };

    private Button mBtnCanCel = null;
    private Button mBtnPassChange = null;
    private EditText mEditUserPassWord = null;
    private EditText mEditUserPassWord_check = null;
    private String intent_tokon = null;

    /**
     * Returning an empty string drops the whole insertion, while null keeps it as typed. The regex
     * tests the full source rather than the start..end slice. An empty source fails the +
     * quantifier and also returns empty, which leaves a deletion unchanged.
     */
    protected InputFilter filter = new InputFilter()
    {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$");
            if (!ps.matcher(source).matches())
            {
                return "";
            }
            return null;
        }
    };

    /**
     * Same scheme as filter but for the Hangul range ㄱ to 힣, and it also shows a toast for each
     * rejected insertion.
     */
    public InputFilter filterKor = new InputFilter()
    {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            Pattern ps = Pattern.compile("^[ㄱ-힣]+$");

            if (!ps.matcher(source).matches())
            {
                Toast.makeText(getApplicationContext(), "한글만 가능합니다.", Toast.LENGTH_SHORT).show();
                return "";
            }
            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
        setContentView(R.layout.password_chagne_activity_main);

        // Installs a thread policy that permits everything, so StrictMode does not flag disk or
        // network access on this thread.
        if (Build.VERSION.SDK_INT > 9)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        mContext = this;
        PassChangactivity = this;

        mEditUserPassWord = (EditText) findViewById(R.id.edit_password);
        mEditUserPassWord_check = (EditText) findViewById(R.id.edit_password_check);

        mBtnCanCel = (Button) findViewById(R.id.btnCancel);
        mBtnCanCel.setOnClickListener(this);

        mBtnPassChange = (Button) findViewById(R.id.btnPassChang);
        mBtnPassChange.setOnClickListener(this);

        // The int stored under save_edit selects the server and defaults to 0. It is copied into
        // the shared Utils.FLAG_SERVER, which the SocketcClientConnect call in onClick passes on.
        SharedPreferences pref_ip = getSharedPreferences("save_edit", MODE_PRIVATE);

        if (pref_ip != null)
        {
            Utils.FLAG_SERVER = pref_ip.getInt("save_edit", 0);
        }

        // Only the first password field gets the letters-and-digits filter; the confirmation field
        // takes any characters, and onClick catches a difference there only through the equality
        // check.
        mEditUserPassWord.setFilters(new InputFilter[]{filter});

        // Set by PassWordRequestMainActivity.onReceive from six reply bytes.
        intent_tokon = getIntent().getStringExtra("token");

        Logger.d("## PassWordChangeMainActivity ## intent_tokon = " + intent_tokon);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnPassChang:

                String password = mEditUserPassWord.getText().toString();
                String password_check = mEditUserPassWord_check.getText().toString();
                String mMd5Pass;
                byte[] body;

                // The password rules run first, and each failure shows its own toast; equality
                // with the confirmation is checked second. A request is sent only when both pass.
                if (isValidPassword(password) == true)
                {
                    if (isValidPassword_ceeck(password, password_check) == true)
                    {
                        Logger.d("PassWordChangeMainActivity# 비밀번호 같다");

                        body = new byte[69];

                        mMd5Pass = Utils.getMD5Hash(password);

                        // token at offset 0, MD5 hash of the new password at offset 6
                        System.arraycopy(intent_tokon.getBytes(), 0, body, 0, intent_tokon.length());
                        // Bytes not written stay zero. With a six-character token and a
                        // 32-character hash string, bytes 0..5 hold the token, 6..37 the hash, and
                        // 38..68 stay zero.
                        System.arraycopy(mMd5Pass.getBytes(), 0, body, 6, mMd5Pass.length());

                        // Command 0x07 is passed both as the byte argument and as the int
                        // argument. A negative return counts as a connection failure and only
                        // shows a toast; otherwise the screen stays open until onReceive finishes
                        // it.
                        if (Utils.SocketcClientConnect((byte) 0x07, body, 0x07,Utils.FLAG_SERVER) < 0)
                        {
                            Toast.makeText(this, "네트워크 환경을 확인해주세요.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        Logger.d("PassWordChangeMainActivity# 비밀번호 다름");
                        Toast.makeText(this, "비밀번호를 확인해주세요.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.btnCancel:
                finish();
                break;
        }
    }

    /**
     * Exact, case-sensitive comparison of the two entries.
     */
    private boolean isValidPassword_ceeck(String password, String password_check)
    {
        if (password.equals(password_check) == true)
        {
            return true;
        }
        return false;
    }

    /**
     * Returns true only for a non-empty password of 8 to 12 bytes in the default charset that
     * Utils.spaceCheck does not flag; each false path shows a toast. Since the field filter allows
     * only ASCII, bytes equal characters: abc12345 (8) passes and abc1234 (7) fails.
     */
    private boolean isValidPassword(String password)
    {
        if (password.isEmpty())
        {
            Toast.makeText(this, "비밀번호를 입력하세요", Toast.LENGTH_SHORT).show();
        }
        else if ((password.getBytes().length > 12) || (password.getBytes().length < 8))
        {
            Toast.makeText(this, "비밀번호는 8~12자리 이내로 입력하세요", Toast.LENGTH_SHORT).show();
        }
        else
        {
            if (Utils.spaceCheck(password) == true)
            {
                Toast.makeText(this, "공백은 입력할 수 없습니다", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Same structure as isValidPassword, with a 4 to 12 byte range.
     */
    private boolean isValidID(String userid)
    {
        if (userid.isEmpty())
        {
            Toast.makeText(this, "아이디를 입력하세요", Toast.LENGTH_SHORT).show();
        }
        else if ((userid.getBytes().length > 12) || (userid.getBytes().length < 4))
        {
            Toast.makeText(this, "아이디는 4~12자리 이내로 입력하세요", Toast.LENGTH_SHORT).show();
        }
        else
        {
            if (Utils.spaceCheck(userid) == true)
            {
                Toast.makeText(this, "공백은 입력할 수 없습니다", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Counts chars rather than bytes. A two-syllable Hangul name has length 2 and passes the 2 to
     * 8 range, although it takes 6 bytes in UTF-8.
     */
    private boolean isValidName(String username)
    {
        if (username.isEmpty())
        {
            Toast.makeText(this, "이름을 입력하세요", Toast.LENGTH_SHORT).show();
        }
        else if ((username.length() > 8) || (username.length() < 2))
        {
            Toast.makeText(this, "이름은 2~8자리 이내로 입력하세요", Toast.LENGTH_SHORT).show();
        }
        else
        {
            if (Utils.spaceCheck(username) == true)
            {
                Toast.makeText(this, "공백은 입력할 수 없습니다", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Byte range 10 to 12; an 11-digit number passes.
     */
    private boolean isValidPhonNum(String phonenum)
    {
        if (phonenum.isEmpty())
        {
            Toast.makeText(this, "휴대폰 번호를 입력하세요", Toast.LENGTH_SHORT).show();
        }
        else if ((phonenum.getBytes().length > 12) || (phonenum.getBytes().length < 10))
        {
            Toast.makeText(this, "휴대폰 번호는 10~12자리 이내로 입력하세요", Toast.LENGTH_SHORT).show();
        }
        else
        {
            if (Utils.spaceCheck(phonenum) == true)
            {
                Toast.makeText(this, "공백은 입력할 수 없습니다", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Only command 0x07 is acted on. The first data byte is a status: 0x00 queues a success toast
     * and finishes the stored screen, and any other value only queues an error toast. data must
     * hold at least one byte.
     */
    public static void onReceive(int cmd, byte[] data)
    {
        Logger.d("PassWordChangeMainActivity# #### onReceive cmd = " + cmd + " ####");

        switch (cmd)
        {
            case 0x07:

                Message msg;

                if (data[0] == 0x00)
                {
                    String StringToDisplay = "비밀번호가 변경 되었습니다.";

                    // The toast itself is shown by handleMessage on the handler's thread, not
                    // here.
                    msg = displayToastHandler.obtainMessage();
                    msg.obj = StringToDisplay;
                    displayToastHandler.sendMessage(msg);

                    PassChangactivity.finish();
                }
                else
                {
                    String StringToDisplay = "사용자 정보가 잘못 되었습니다.";

                    msg = displayToastHandler.obtainMessage();
                    msg.obj = StringToDisplay;
                    displayToastHandler.sendMessage(msg);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Keeps the insertion when source is empty or made only of letters, digits, hyphen and
     * underscore. Otherwise it shows a toast and returns an empty string, which drops the
     * insertion. Unlike filter, the accepted case returns source itself rather than null.
     */
    protected class CustomInputFilter implements InputFilter
    {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            Pattern ps = Pattern.compile("^[-_a-zA-Z0-9]+$");

            if (!source.equals("") && !ps.matcher(source).matches())
            {
                Toast.makeText(getApplicationContext(), "영문, 숫자, _ , -만 입력 가능합니다.", Toast.LENGTH_SHORT).show();
                source = "";
            }

            return source;
        }
    }
}
