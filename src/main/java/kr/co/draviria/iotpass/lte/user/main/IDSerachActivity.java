/*
 * Looks up a user's ID from a name and phone number. onCreate binds the views, copies the saved
 * server flag into Utils.FLAG_SERVER and filters the name field. onClick validates both inputs,
 * packs them into a 45-byte body and sends it with Utils.SocketcClientConnect. The static
 * onReceive hands the reply text to one of two static Handlers, so the TextView or a Toast is
 * updated on the handler's thread. Both handlers use the static mContext and mTextIDView, so
 * onCreate must have run before a reply is handled.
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Pattern;

import kr.co.draviria.iotpass.lte.user.R;
import kr.co.draviria.iotpass.lte.user.utils.Logger;
import kr.co.draviria.iotpass.lte.user.utils.Utils;

public class IDSerachActivity extends Activity implements View.OnClickListener {
	public static Context mContext;
	public static Activity SignUpactivity;

	private static TextView mTextIDView = null;
	
	/**
	 * Handler() binds to the Looper of the thread that initializes this class, so toasts posted
	 * from onReceive run on that thread rather than on the caller's.
	 */
	static final Handler displayToastHandler = new Handler() { // Toast 띄우기
		@Override
		public void handleMessage(Message msg) {
			String Message = (String) msg.obj;
			Toast toast = Toast.makeText(mContext, Message, Toast.LENGTH_SHORT);
			toast.show();
		}
	};
	
	/**
	 * Expects msg.obj to be the ID string already trimmed by onReceive, and writes it into the
	 * sentence shown in mTextIDView.
	 */
	static final Handler displayIDHandler = new Handler() {  // 아이디 찾기 텍스트에 뿌리기 
		@Override
		public void handleMessage(Message msg) {
			String value = (String) msg.obj;
			Logger.d("## IDSerachActivity ## obj =  " + value);

			// 텍스트 뷰에 값 설정하기
			String obsString = String.format("사용자 아이디는 %s 입니다.", value);
			mTextIDView.setText(obsString);
		}
	};

	private Button mBtnCanCel = null;
	private Button mBtnIDSerach = null;

	private EditText mEditUserName = null;
	private EditText mEditUserPhoneNum = null;

	/**
	 * The whole inserted chunk must match, so one bad character drops the entire chunk; returning
	 * null keeps the input as typed.
	 */
	protected InputFilter filter = new InputFilter() // 영문자, 숫자 아니면 ""
	{

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {

			Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$");

			if (!(ps.matcher(source).matches())) {
				return "";
			}

			return null;
		}
	};

	 /**
	  * Accepts only chunks made entirely of characters in the ㄱ–힣 range; otherwise it shows a
	  * toast (0 is Toast.LENGTH_SHORT) and discards the chunk.
	  */
	 public InputFilter       filterKor         = new InputFilter() { // 한글만 가능
	        @Override
	        public CharSequence filter(CharSequence source,
	                int start, int end, Spanned dest,
	                int dstart, int dend) {
	            Pattern ps = Pattern.compile("^[ㄱ-힣]+$");
	            if (!ps.matcher(source).matches()) {
	                Toast.makeText(getApplicationContext(), "한글만 가능합니다.", 0).show();
	                return "";
	            }
	            return null;
	        }
	    };


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 액션바 숨기기
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
		setContentView(R.layout.idsearch_activity_main);

		// 네트워크 스레드 예외처리
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		mContext = this;
		SignUpactivity = this;

		mEditUserName = (EditText) findViewById(R.id.edit_username);
		mEditUserPhoneNum = (EditText) findViewById(R.id.edit_phonenumber);
		mTextIDView = (TextView) findViewById(R.id.txtIDView);

		mBtnCanCel = (Button) findViewById(R.id.btnCancel);
		mBtnCanCel.setOnClickListener(this);

		mBtnIDSerach = (Button) findViewById(R.id.btnIDSerach);
		mBtnIDSerach.setOnClickListener(this);


		
		// 서버 플래그 정보 얻어오기
		SharedPreferences pref_ip = null;
		// A missing key yields 0, so FLAG_SERVER is 0 until a value has been stored under
		// save_edit.
		pref_ip = getSharedPreferences("save_edit", 0);
		if (pref_ip != null) {
			Utils.FLAG_SERVER = pref_ip.getInt("save_edit", 0);
			}
		
		// Character.isLetterOrDigit also accepts Hangul, so Korean names pass; any space or symbol
		// drops the whole inserted chunk.
		mEditUserName.setFilters(new InputFilter[] { new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (!Character.isLetterOrDigit(source.charAt(i))) {
						return "";
					}
				}
				return null;
			}
		}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnIDSerach: /* 확인 버튼 누르면 */
			String username = mEditUserName.getText().toString();
			String phonenum = mEditUserPhoneNum.getText().toString();
			Logger.d("IDSerachActivity# username =  " + username);
			// && stops at the first failed check, so each click shows at most one validation
			// toast.
			if(isValidName(username) && isValidPhonNum(phonenum)){
				// Layout: name bytes at 0–31, byte 32 left zero, phone bytes at 33–44 (32+12+1 =
				// 45). A 3-syllable Korean name is 9 UTF-8 bytes, well inside the 32-byte slot.
				byte [] body = new byte[32+12+1];
				System.arraycopy(username.getBytes(), 0, body, 0, username.getBytes().length);
				System.arraycopy(phonenum.getBytes(), 0, body,33,phonenum.length());
				
				// A negative return is treated as a network failure; on success nothing is shown
				// here.
				if(Utils.SocketcClientConnect((byte) 5, body, 4,Utils.FLAG_SERVER) < 0){
					Toast.makeText(this,"네트워크 환경을 확인해주세요." ,Toast.LENGTH_SHORT).show();
						}	
			}
			break;

		case R.id.btnCancel:
			finish();
			break;
		}

	}

	/**
	 * Each validator checks in the same order. Empty input toasts and returns false at once, while
	 * a range or whitespace failure toasts and falls through to the final false. Length is counted
	 * in bytes, so "abc12" (5 bytes) fails the 8–12 range.
	 */
	private boolean isValidPassword(String password) {
		if (password.isEmpty()) {
			Toast.makeText(this, "비밀번호를 입력하세요", Toast.LENGTH_SHORT).show();
			return false;
		} else if (password.getBytes().length > 12 || password.getBytes().length < 8) {
			Toast.makeText(this, "비밀번호는 8~12자리 이내로 입력하세요",
					Toast.LENGTH_SHORT).show();
		} else if(Utils.spaceCheck(password)){
			Toast.makeText(this, "공백은 입력할 수 없습니다", Toast.LENGTH_SHORT).show();
		}else {
			return true;
		}
		return false;
	}

	private boolean isValidID(String userid) {
		if (userid.isEmpty()) {
			Toast.makeText(this, "아이디를 입력하세요", Toast.LENGTH_SHORT).show();
			return false;
		} else if (userid.getBytes().length > 12 || userid.getBytes().length < 4) {
			Toast.makeText(this, "아이디는 4~12자리 이내로 입력하세요",
					Toast.LENGTH_SHORT).show();
		}else if(Utils.spaceCheck(userid)){
			Toast.makeText(this, "공백은 입력할 수 없습니다", Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;

	}

	/**
	 * Counts characters rather than bytes, so a Korean name is measured by syllables and must have
	 * 2–8 of them.
	 */
	private boolean isValidName(String username) {
		if (username.isEmpty()) {
			Toast.makeText(this, "이름을 입력하세요", Toast.LENGTH_SHORT).show();
			return false;
		} else if (username.length() > 8 || username.length() < 2) {
			Toast.makeText(this, "이름은 2~8자리 이내로 입력하세요",
					Toast.LENGTH_SHORT).show();
		}else if(Utils.spaceCheck(username)){
			Toast.makeText(this, "공백은 입력할 수 없습니다", Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;

	}

	/**
	 * Byte range 10–12: "01012345678" is 11 bytes and passes the length check, then must also pass
	 * spaceCheck.
	 */
	private boolean isValidPhonNum(String phonenum) {
		if (phonenum.isEmpty()) {
			Toast.makeText(this, "휴대폰 번호를 입력하세요", Toast.LENGTH_SHORT).show();
			return false;
		} else if (phonenum.getBytes().length > 12 || phonenum.getBytes().length < 10) {
			Toast.makeText(this, "휴대폰 번호는 10~12자리 이내로 입력하세요",
					Toast.LENGTH_SHORT).show();
		}else if(Utils.spaceCheck(phonenum)){
			Toast.makeText(this, "공백은 입력할 수 없습니다", Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;

	}


	/**
	 * cmd 3 is forwarded to MainActivity.onReceive as cmd 5. For cmd 4, data[0] is a status byte:
	 * 0 means the ID follows in bytes 1–13, so data needs at least 14 bytes, and any other value
	 * posts an error toast. Any other cmd is only logged.
	 */
	public static void onReceive(int cmd,byte[] data ){
		Logger.d("IDSerachActivity #### onReceive cmd = " + cmd + " ####");
		switch(cmd){
		case 3:
			MainActivity.onReceive(5, data);
			break;
		case 4 :
			if(data[0] == 0){
				// Reads all 13 ID bytes; trim() drops the zero padding.
				byte [] bytUserID = new byte[13];
				System.arraycopy(data, 1, bytUserID, 0, 13);
				String byteToString = new String(bytUserID,0,bytUserID.length).trim();
				Message msg =  displayIDHandler.obtainMessage();
				msg.obj = byteToString;
				displayIDHandler.sendMessage(msg);
				}
			else{
				String str ="사용자 정보가 잘못 되었습니다.";
				Message msg = displayToastHandler.obtainMessage();
				msg.obj = str;
				displayToastHandler.sendMessage(msg);
			}
			
			break;
		}
	}
	
	/**
	 * Allows letters, digits, '-' and '_'. An empty source (a deletion) passes unchanged, and
	 * returning source keeps a valid chunk as typed.
	 */
	protected class CustomInputFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			Pattern ps = Pattern.compile("^[-_a-zA-Z0-9]+$");
			// 한글 입력 불가
			if (!source.equals("") && !ps.matcher(source).matches()) {
				Toast.makeText(getApplicationContext(), "영문, 숫자, _ , -만 입력 가능합니다.", Toast.LENGTH_SHORT).show();
				return "";
			}
			return source;
		}
	}

	

}
