/*
 * Collects an id, a name and a phone number to request a password-change token. A tap on the
 * change button upper-cases the id, validates the three fields in turn, packs them into a fixed
 * 58-byte body and sends it through Utils.SocketcClientConnect with command 0x06. The static
 * onReceive handles the reply. On success it takes the six bytes after the status byte as the
 * token, starts PassWordChangeMainActivity with it as the token extra, and finishes this screen.
 * mContext and PassRequestactivity, set in onCreate, are the only link between that static reply
 * path and the live screen.
 */
package kr.co.draviria.iotpass.lte.user.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class PassWordRequestMainActivity extends Activity implements View.OnClickListener
{
    /**
     * Static so the static onReceive and displayToastHandler can reach the current screen; each
     * onCreate replaces it.
     */
    public static Context mContext;
    public static Activity PassRequestactivity;
    /**
     * Shows the String carried in Message.obj as a toast on the looper of the thread that
     * initialised the class.
     */
    static final Handler displayToastHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            String DisplayText = (String) msg.obj;
            Toast toast = Toast.makeText(PassWordRequestMainActivity.mContext, DisplayText, Toast.LENGTH_SHORT);
            toast.show();
        }
    };

    private Button mBtnCanCel = null;
    private Button mBtnPassChang = null;
    private EditText mEditUserId = null;
    private EditText mEditUserName = null;
    private EditText mEditUserPhoneNum = null;

    /**
     * An insertion is kept (null) only if the whole source is ASCII letters and digits; anything
     * else, including an empty source, returns empty.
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
     * Rejects any insertion outside the Hangul range ㄱ to 힣, with a toast each time.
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
        setContentView(R.layout.password_request_activity_main);

        // A permit-all thread policy stops StrictMode from flagging disk or network access on this
        // thread.
        if (Build.VERSION.SDK_INT > 9)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        mContext = this;
        PassRequestactivity = this;

        mEditUserId = (EditText) findViewById(R.id.id_edit);
        mEditUserName = (EditText) findViewById(R.id.edit_username);
        mEditUserPhoneNum = (EditText) findViewById(R.id.edit_phonenumber);

        mBtnCanCel = (Button) findViewById(R.id.btnCancel);
        mBtnCanCel.setOnClickListener(this);

        mBtnPassChang = (Button) findViewById(R.id.btnPassChang);
        mBtnPassChang.setOnClickListener(this);

        // The stored server choice, default 0, goes into the shared Utils.FLAG_SERVER used by the
        // send in onClick.
        SharedPreferences pref_ip = getSharedPreferences("save_edit", MODE_PRIVATE);

        if (pref_ip != null)
        {
            Utils.FLAG_SERVER = pref_ip.getInt("save_edit", 0);
        }

        // The id field accepts only ASCII letters and digits.
        mEditUserId.setFilters(new InputFilter[]{filter});

        // Tests each character in start..end instead of running a regex on the whole source.
        // Character.isLetterOrDigit accepts Hangul syllables and other Unicode letters, so a
        // Korean name can be typed, while a space or punctuation mark drops the whole insertion.
        mEditUserName.setFilters(new InputFilter[]{new InputFilter()
        {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
            {
                for (int i = start; i < end; i++)
                {
                    if (!Character.isLetterOrDigit(source.charAt(i)))
                    {
                        return "";
                    }
                }
                return null;
            }
        }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnPassChang:

                // Upper-casing happens before validation and packing, so abcd is checked and sent
                // as ABCD.
                String userid = mEditUserId.getText().toString().toUpperCase();
                String username = mEditUserName.getText().toString();
                String phonenum = mEditUserPhoneNum.getText().toString();
                byte[] body;

                Logger.d("PassWordRequestMainActivity# username =  " + username);

                // The nested checks stop at the first failing field, which has already shown its
                // toast.
                if (isValidID(userid) == true)
                {
                    if (isValidName(username) == true)
                    {
                        if (isValidPhonNum(phonenum) == true)
                        {
                            // fixed layout: id at 0, name at 13, phone number at 46
                            body = new byte[58];

                            // Bytes not written stay zero. The id occupies offset 0 up to at most
                            // 12 bytes, the name starts at 13, and the phone number starts at 46
                            // and runs through 57 at most. The name copy uses its byte length, so
                            // a three-syllable Hangul name fills 13..21 in UTF-8. The id and phone
                            // copies use char length, which matches byte length for ASCII input.
                            System.arraycopy(userid.getBytes(), 0, body, 0, userid.length());
                            System.arraycopy(username.getBytes(), 0, body, 13, username.getBytes().length);
                            System.arraycopy(phonenum.getBytes(), 0, body, 46, phonenum.length());

                            // Command 0x06 is used as both the byte and the int argument; a
                            // negative return means the connection failed and only a toast is
                            // shown.
                            if (Utils.SocketcClientConnect((byte) 0x06, body, 0x06,Utils.FLAG_SERVER) < 0)
                            {
                                Toast.makeText(this, "네트워크 환경을 확인해주세요.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                break;

            case R.id.btnCancel:
                finish();
                break;
        }
    }

    /**
     * Accepts 8 to 12 bytes with no space; each rejection shows a toast.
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
     * Applied to the upper-cased id. It must be 4 to 12 bytes and free of spaces; A1B2 passes and
     * ABC fails.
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
     * Counts chars, so any 2 to 8 letters pass whatever their UTF-8 byte count.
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
     * Accepts 10 to 12 bytes with no space, e.g. an 11-digit number.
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
     * Only command 0x06 is handled. data[0] is the status, and on success bytes 1..6 are the
     * token, so a success reply must hold at least 7 bytes; any other status only queues an error
     * toast.
     */
    public static void onReceive(int cmd, byte[] data)
    {
        Logger.d("PassWordRequestMainActivity# #### onReceive cmd = " + cmd + " ####");

        Intent intent;
        String strToKen;
        byte[] bytToKen;

        switch (cmd)
        {
            case 0x06:

                Message msg;

                if (data[0] == 0x00)
                {
                    bytToKen = new byte[6];
                    System.arraycopy(data, 1, bytToKen, 0, 6);
                    // Decoded with the default charset. PassWordChangeMainActivity copies the
                    // string's char length into its body, so a six-byte ASCII token gives six
                    // chars.
                    strToKen = new String(bytToKen, 0, bytToKen.length);

                    Logger.d("PassWordRequestMainActivity# ## Utils ## strToKen = " + strToKen);

                    // Starts from mContext, the most recently created screen, and then finishes
                    // that screen, so going back from the change screen does not return here.
                    intent = new Intent(mContext, PassWordChangeMainActivity.class);
                    intent.putExtra("token", strToKen);
                    mContext.startActivity(intent);

                    PassRequestactivity.finish();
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
     * Accepts empty text or text made only of letters, digits, hyphen and underscore, returning
     * source unchanged. Anything else shows a toast and is replaced by an empty string, which
     * drops the insertion.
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
