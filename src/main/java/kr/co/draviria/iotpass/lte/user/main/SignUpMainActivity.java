/*
 * Collects a user id, password, name and phone number, validates them in order, and sends them as
 * a 91-byte body with command byte 1. When the send does not return a negative value, the typed id
 * is stored in preferences. onCreate must run before the static displayToastHandler is used, since
 * the handler shows its toast through the static mContext set there.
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
import kr.co.draviria.iotpass.lte.user.utils.Utils;

public class SignUpMainActivity extends Activity implements View.OnClickListener {
	private Button mBtnCanCel = null;
	private Button mBtnSignUp = null;
	private EditText mEditUserId = null ;
	private EditText mEditUserPassWord = null ;
	private EditText mEditUserName = null;
	private EditText mEditUserPhoneNum = null;
	/**
	 * Both statics hold the latest created instance, and each onCreate replaces them.
	 */
	public static Context mContext = null;
	public static Activity SignUpactivity = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
		setContentView(R.layout.signup_activity_main);

		// With StrictMode checks disabled for this thread, the send done inside onClick on the UI
		// thread is not reported.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		mContext = this;
		SignUpactivity  = this;
		
		mEditUserId = (EditText)findViewById(R.id.id_edit);
		mEditUserPassWord = (EditText)findViewById(R.id.edit_password);
		mEditUserName = (EditText)findViewById(R.id.edit_username);
		mEditUserPhoneNum = (EditText)findViewById(R.id.edit_phonenumber);
		
		// Cancel Button 초기화 
		mBtnCanCel = (Button) findViewById(R.id.btnCancel);
		mBtnCanCel.setOnClickListener(this);

		// Sign up  Button 초기화
		mBtnSignUp = (Button) findViewById(R.id.btnSignUp);
		mBtnSignUp.setOnClickListener(this);

		// 저장된 서버 설정을 불러옴 
		SharedPreferences pref_ip = getSharedPreferences("save_edit", 0);
		if (pref_ip != null) {
			Utils.FLAG_SERVER = pref_ip.getInt("save_edit", 0);
		}
			
		// Only the id and password get the ASCII filter. The name and phone fields accept any
		// input here and rely on the checks in onClick.
		mEditUserId.setFilters(new InputFilter[]{filter});
		mEditUserPassWord.setFilters(new InputFilter[]{filter}); // 영문, 숫자 입력만 가능하도록 함	
	}

	/**
	 * The filter keeps the inserted text (null) only if every character is an ASCII letter or
	 * digit. Otherwise "" drops the whole chunk, and an empty source on deletion still deletes.
	 */
	protected InputFilter filter = new InputFilter() { 
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, 
				int dstart, int dend) { 
			Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$"); 
			if (!ps.matcher(source).matches()) { 
				return ""; 
			} 
			return null; 
		} 
	};
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnSignUp) {
			// The id is upper-cased for validation and sending only.
			String userid = mEditUserId.getText().toString().toUpperCase();
			String password  = mEditUserPassWord.getText().toString();
			String username  = mEditUserName.getText().toString();
			String phonenum = mEditUserPhoneNum.getText().toString();
			
			// The checks stop at the first failing field, so only that field's toast appears.
			if(isValidID(userid) && isValidPassword(password) && isValidName(username) && isValidPhonNum(phonenum))//입력값이 모두 유효할 때
			{				
				// 유효하면 회원가입 프로토콜 데이터 전송
				byte[] body = new byte[91];
				String mMd5Pass = Utils.getMD5Hash(password);
				System.arraycopy(userid.getBytes(), 0, body, 0, userid.length());
				System.arraycopy(mMd5Pass.getBytes(), 0, body, 13, mMd5Pass.length());
				System.arraycopy(username.getBytes(), 0, body,46, username.getBytes().length);
				System.arraycopy(phonenum.getBytes(), 0, body,79, phonenum.length());
				
				// Command byte 1 is sent, with 0 as the third argument, where sign-out passes 8
				// for both.
				if(Utils.SocketcClientConnect((byte) 1, body,0,Utils.FLAG_SERVER) < 0) {
					Toast.makeText(this, "네트워크 환경을 확인해주세요.",
							Toast.LENGTH_SHORT).show();
				} else {
					//회원가입 한 아이디 저장 (보냈을 때만)
					SharedPreferences pref = getSharedPreferences("pref_idseave", 0);
					if(pref  != null ){
						SharedPreferences.Editor  editor = pref.edit();
						editor.putString("pref_idseave", mEditUserId.getText().toString());
						editor.commit();
					}
				}
			}
		} else if (id == R.id.btnCancel) {
			finish();
		}
	}
	
	private  boolean isValidPassword(String password){ //비밀번호 체크
		boolean isOk = false;
		if(password.isEmpty()){ // 입력값이 없을 때
			Toast.makeText(this, "비밀번호를 입력하세요", Toast.LENGTH_SHORT).show();
		}else{
			// Bounds are inclusive: 8 and 12 bytes pass, 7 and 13 fail.
			if(8 > password.getBytes().length || password.getBytes().length > 12){ //입력한 문자 길이가  8~12 사이가 아닐 때
				Toast.makeText(this, "비밀번호는 8~12자리 이내로 입력하세요", Toast.LENGTH_SHORT).show();
			}else{
				if(Utils.spaceCheck(password)){  //공백이 있을 때
					Toast.makeText(this, "공백은 입력할 수 없습니다", Toast.LENGTH_SHORT).show();
				}else{
					isOk = true; // 비밀번호가 유효할 때 
				}
			}
		}
		return isOk;
	}
	
	private  boolean isValidID(String userid){ //아이디 체크
		boolean isOk = false;
		if(userid.isEmpty()){ // 입력값이 없을 떄 
			Toast.makeText(this, "아이디를 입력하세요", Toast.LENGTH_SHORT).show();
		}else{
			if(4 > userid.getBytes().length || userid.getBytes().length > 12){ //입력한 문자 길이가 4~12 사이가 아닐 때
				Toast.makeText(this, "아이디는 4~12자리 이내로 입력하세요", Toast.LENGTH_SHORT).show();
			}else{
				if(Utils.spaceCheck(userid)){ //공백이 있을 때
					Toast.makeText(this, "공백은 입력할 수 없습니다", Toast.LENGTH_SHORT).show();
				}else{
					isOk = true;//아이디가 유효할 때 
				}
			}
		}
		return isOk;
	}
	
	//이름 체크
	private  boolean isValidName(String username){ 
		boolean isOk = false;
		if(username.isEmpty()){ //이름을 입력하지 않았을 때.
			Toast.makeText(this, "이름을 입력하세요", Toast.LENGTH_SHORT).show();
		}else{ 
			// Name length is counted in characters: 1 or 9 fail, and 2 to 8 pass, whether Latin or
			// Hangul.
			if(2 > username.length() || username.length() > 8){ //입력한 문자 길이가 2~8 사이가 아닐 때
				Toast.makeText(this, "이름은 2~8자리 이내로 입력하세요", Toast.LENGTH_SHORT).show();
			}else{
				if(Utils.spaceCheck(username)){ //공백이 있을 때 
					Toast.makeText(this, "공백은 입력할 수 없습니다", Toast.LENGTH_SHORT).show();
				}else{
					
					isOk = true;//이름이 유효할 떄 
				}
			}
		}
		return isOk;
	}
	
	// 전화번호 체크
	private  boolean isValidPhonNum(String phonenum){ // 10 ~ 12 자
		
		boolean isOk = false;
		if(phonenum.isEmpty()){ // 입력값이 없을 떄 
			Toast.makeText(this, "휴대폰 번호를 입력하세요", Toast.LENGTH_SHORT).show();
		}else{
			// The bounds are byte counts: 10 to 12 pass, so a 9-digit number fails.
			if(10 > phonenum.getBytes().length || phonenum.getBytes().length > 12){ //입력한 문자 길이가 10~12자 사이가 아닐 때
				Toast.makeText(this, "휴대폰 번호는 10~12자리 이내로 입력하세요", Toast.LENGTH_SHORT).show();
			}else{
				if(Utils.spaceCheck(phonenum)){ //공백이 있는 경우
					Toast.makeText(this, "공백은 입력할 수 없습니다", Toast.LENGTH_SHORT).show();
				}else{
					isOk = true;//휴대폰 번호가 유효할때 
				}
			}
		}
		return isOk;
	}
	
	//한글만 가능 
	public InputFilter filterKor = new InputFilter() { 
	        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, 
	            int dstart, int dend) { 
	                Pattern ps = Pattern.compile("^[ㄱ-가-힣]+$"); 
	                if (!ps.matcher(source).matches()) { 
	                    Toast.makeText(getApplicationContext(), "한글만 가능합니다.", Toast.LENGTH_SHORT).show(); //한글 입력 아닐시 메시지
	                    return ""; 
	                } 
	                return null; 
	            } 
	    }; 
	
	//input filter
	protected class CustomInputFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// Returning source unchanged, including an empty source, keeps the input; anything
			// outside letters, digits, '_' and '-' is dropped with a toast.
			Pattern ps = Pattern.compile("^[-_a-zA-Z0-9]+$");
			if (!source.equals("") && !ps.matcher(source).matches()) { //영문, 숫자, _, - 외의 문자는 못들어오게 
				Toast.makeText(getApplicationContext(), "영문, 숫자, _ , -만 입력 가능합니다.", Toast.LENGTH_SHORT).show();
				return "";
			}
			return source;
		}
	}
	
	/**
	 * Shows msg.obj as a String toast on the Looper of the thread that loaded this class.
	 */
	static final Handler displayToastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String messeageValue = (String) msg.obj;
			Toast toast = null;
			toast = Toast.makeText(SignUpMainActivity.mContext,messeageValue, Toast.LENGTH_SHORT);
			toast.show();	
		}
	};
}
