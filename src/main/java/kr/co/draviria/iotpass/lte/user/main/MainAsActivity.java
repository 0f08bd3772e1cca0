/*
 * Looks up a device record by its 6-character serial. onCreate prefills the serial field from the
 * launching intent's macdata extra. onClick validates the serial, packs a fixed group string and
 * the lowercased serial into a 26-byte body and sends it with Utils.SocketcClientConnect. The
 * static onReceive decodes a fixed-offset cmd 12 reply into labelled lines and posts them to
 * mDataUpdateHandler, which fills tvIotpassInfo or shows a toast when it receives null. The back
 * key opens MainActivity and finishes this screen.
 */
package kr.co.draviria.iotpass.lte.user.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.co.draviria.iotpass.lte.user.R;
import kr.co.draviria.iotpass.lte.user.utils.Logger;
import kr.co.draviria.iotpass.lte.user.utils.Utils;

public class MainAsActivity extends Activity implements View.OnClickListener {

	/**
	 * Static so the static handler and onReceive can reach them; onCreate must have run before
	 * either is used.
	 */
	private static Context mContext = null;
	private static TextView tvIotpassInfo = null;
	
	/**
	 * A null "data" string is how onReceive signals a failed lookup, and it produces a toast
	 * instead of a text update.
	 */
	static Handler mDataUpdateHandler = new Handler() {   // IoTPass 장치 정보 TextView 업데이트
		@Override
		public void handleMessage(Message msg) {
			
			String Message1 = msg.getData().getString("data");

			if (Message1 != null) {
				tvIotpassInfo.setText(Message1);
			}else{
			Toast toast = Toast.makeText(mContext, "단말기 일련번호를 확인해 주세요.", Toast.LENGTH_SHORT);
			toast.show();
			}
		}
	};
	
	private Button mBtnOk = null;
	private EditText mEditMac = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d("#### MainAsActivity");
		// 액션바 숨기기
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
		setContentView(R.layout.activity_as_main);

		mContext = this;
		
		mBtnOk = (Button)findViewById(R.id.btMacok);
		mEditMac = (EditText) findViewById(R.id.etMacInput);
		tvIotpassInfo = (TextView) findViewById(R.id.tviotpassInfo);
		
		mBtnOk.setOnClickListener(this);
		

		// Intent로 받은 MAC을 입력란에 넣음
		Intent intent = getIntent();
		// getExtras() is dereferenced directly, so the launching intent must carry an extras
		// bundle; if the bundle lacks macdata, the field is left empty.
		String strInetetMac = intent.getExtras().getString("macdata");
		if (strInetetMac != null) {
			mEditMac.setText(strInetetMac.toLowerCase());
			}
		
	}


	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		
		case R.id.btMacok: // 확인 버튼 누르면
			Logger.d("확인 버튼 클릭");
			if(isValidID(mEditMac.getText().toString())){
				Logger.d("성공");
				// Layout: 18-byte group string at 0–17, byte 18 zero, 6-byte serial at 19–24, byte
				// 25 zero (12+12+2 = 26). The copy lengths use length(), which matches the byte
				// count for ASCII text.
				byte[] body = new byte[12+12+2];
				String strGroupId = "123456789012345678";
				String strMacId = mEditMac.getText().toString().toLowerCase();
				System.arraycopy(strGroupId.getBytes(), 0, body, 0, strGroupId.length());
				System.arraycopy(strMacId.getBytes(), 0, body, 19, strMacId.length());
				
				// A negative return means the connection failed; the keyboard is hidden in either
				// case.
				if(Utils.SocketcClientConnect((byte) 14, body, 12,Utils.FLAG_SERVER) < 0){
				Toast.makeText(mContext, "네트워크 환경을 확인해주세요." ,Toast.LENGTH_SHORT).show();		
					}
				
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditMac.getWindowToken(), 0);
			}
			break;
		}	
	}

	public static void onReceive(int cmd, byte[] data) {
		Logger.d("MainAsActivity# #### onReceive cmd = " + cmd + " ####");
		switch (cmd) {
		case 12: // IoTPass 장치 정보 업데이트 
			
			// Reply layout in bytes: 0 status, 1–7 ID, 8–71 name, 72–86 IMEI, 87–107 firmware,
			// 108–128 modem, 129–149 BLE, 150–164 CTN, 165–169 RSRP, 170 time, 171 and 172 state
			// codes, and 173–185 update time. A success reply therefore needs at least 186 bytes.
			byte[] byteState = new byte[1];
			byte[] bytDoorId = new byte[7];
			byte[] bytDoorName = new byte[64];
			byte[] bytDoorImei = new byte[15];
			byte[] bytDoorFwVer = new byte[21];
			byte[] bytDoorModemVer = new byte[21];
			byte[] bytDoorBleVer = new byte[21];
			byte[] bytDoorCtn = new byte[15];
			byte[] bytDoorRsrp = new byte[5];
			byte[] bytDoorTime = new byte[1];
			byte[] bytDoorState2 = new byte[1];
			byte[] bytDoorState3 = new byte[1];
			byte[] bytDoorUpdateTime = new byte[13];

			System.arraycopy(data, 0, byteState, 0, 1);
			int mDoorState = Utils.byteArrayToInt_Big(byteState);
			Logger.d("mDoorState = "+mDoorState);
			
			// Only status 0 is decoded; any other status sends a null string, so the handler shows
			// the serial-check toast.
			if(mDoorState == 0){
			System.arraycopy(data, 1, bytDoorId, 0, 7);
			// The text fields are decoded at full field width without trimming, unlike the ID
			// reply in IDSerachActivity.
			String strDoorId = new String(bytDoorId, 0, bytDoorId.length);
			Logger.d("strDoorId = "+strDoorId);
			
			System.arraycopy(data, 8, bytDoorName, 0, 64);
			String strDoorName = new String(bytDoorName, 0, bytDoorName.length);
			Logger.d("strDoorName = "+strDoorName);
			
			System.arraycopy(data, 72, bytDoorImei, 0, 15);
			String strDoorImei = new String(bytDoorImei, 0, bytDoorImei.length);
			Logger.d("strDoorImei = "+strDoorImei);
			
			System.arraycopy(data, 87, bytDoorFwVer, 0, 21);
			String strDoorFwVer = new String(bytDoorFwVer, 0, bytDoorFwVer.length);
			Logger.d("strDoorFwVer = "+strDoorFwVer);
			
			System.arraycopy(data, 108, bytDoorModemVer, 0, 21);
			String strDoorModemVer = new String(bytDoorModemVer, 0, bytDoorModemVer.length);
			Logger.d("strDoorModemVer = "+strDoorModemVer);
			
			System.arraycopy(data,129, bytDoorBleVer, 0, 21);
			String strDoorBleVer = new String(bytDoorBleVer, 0, bytDoorBleVer.length);
			Logger.d("strDoorBleVer = "+strDoorBleVer);
			
			System.arraycopy(data, 150, bytDoorCtn, 0, 15);
			String strDoorCtn = new String(bytDoorCtn, 0, bytDoorCtn.length);
			Logger.d("strDoorCtn = "+strDoorCtn);
			
			System.arraycopy(data,165, bytDoorRsrp, 0, 5);
			String strDoorRsrp = new String(bytDoorRsrp, 0, bytDoorRsrp.length);
			Logger.d("strDoorRsrp = "+strDoorRsrp);
			
			
			System.arraycopy(data, 170, bytDoorTime, 0, 1);
			int mDoorTime = Utils.byteArrayToInt_Big(bytDoorTime);
			Logger.d("mDoorTime = "+mDoorTime);
			
			System.arraycopy(data, 171, bytDoorState2, 0, 1);
			int mDoorState2 = Utils.byteArrayToInt_Big(bytDoorState2);
			Logger.d("mDoorState2 = "+mDoorState2);
			
			System.arraycopy(data, 172, bytDoorState3, 0, 1);
			int mDoorState3 = Utils.byteArrayToInt_Big(bytDoorState3);
			Logger.d("mDoorState3 = "+mDoorState3);
			
			System.arraycopy(data, 173, bytDoorUpdateTime, 0, 13);
			String strDoorUpdateTime = new String(bytDoorUpdateTime, 0, bytDoorUpdateTime.length);
			Logger.d("strDoorUpdateTime = "+strDoorUpdateTime);
			
			String strIotPassState;
			// Only code 1 maps to "사용"; every other value maps to "사용안함".
			if(mDoorState2 ==1 ){
				strIotPassState = "사용";
			}else {
				strIotPassState = "사용안함";
			}
			
			// Codes 1–4 map to fixed labels, and any other code leaves the mode text empty.
			String strIotPassState2 ="";
			if(mDoorState3 ==1 ){
				strIotPassState2 = "BLE";
			}else if(mDoorState3 ==2){
				strIotPassState2 = "동작감지";
			}else if(mDoorState3 ==3){
				strIotPassState2 = "동작감지/BLE";
			}else if(mDoorState3 ==4){
				strIotPassState2 = "원격문열기만지원";
			}
			
			// 날짜 포맷 변경
			SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
			Date time;

			try {
				time = dataFormat.parse(strDoorUpdateTime);
				dataFormat = new SimpleDateFormat("yyyy'-'MM'-'dd' 'HH':'mm");
				strDoorUpdateTime = dataFormat.format(time);
			} catch (ParseException e) {
			}

			String strIotData = "출입문 ID : "+ strDoorId + "\n" +
											 "출입문 이름 : "+ strDoorName + "\n" +
											 "출입문 버전 : "+ strDoorFwVer + "\n" +	
											 "모뎀 버전 : "+ strDoorModemVer + "\n" +
											 "BLE 버전 : "+ strDoorBleVer + "\n" +
											 "IMEI : "+ strDoorImei + "\n" +
											 "CTN : "+ strDoorCtn + "\n" +
											 "RSRP : "+ strDoorRsrp + "\n" +
											 "접점시간 : "+ mDoorTime + "\n" +
											 "IoTPass 설정 : "+ strIotPassState + "\n" +
											 "IoTPass 모드 : "+ strIotPassState2 + "\n" +
						 					 "마지막 접속시간 : "+ strDoorUpdateTime + "\n";
			
			// The text travels in a Bundle under the "data" key, which is the key
			// mDataUpdateHandler reads.
			Message msg = new Message();
			Bundle bdata = new Bundle();
			bdata.putString("data", strIotData);
			msg.setData(bdata);
			mDataUpdateHandler.sendMessage(msg);
			
			}else{
				Message msg = new Message();
				Bundle bdata = new Bundle();
				bdata.putString("data", null);
				msg.setData(bdata);
				mDataUpdateHandler.sendMessage(msg);
				
			}
			
			break;
		}
	}
	
	
	/**
	 * Requires exactly 6 bytes and no whitespace: "ab12cd" passes, while "ab12c" (5 bytes) toasts
	 * and falls through to the final false.
	 */
	private boolean isValidID(String userMac) {
		if (userMac.isEmpty()) {
			Toast.makeText(mContext, "단말기 일련번호를 입력하세요", Toast.LENGTH_SHORT).show();
			return false;
		} else if (userMac.getBytes().length != 6) {
			Toast.makeText(mContext, "일련번호는 6자리 입니다.",
					Toast.LENGTH_SHORT).show();
		}else if(Utils.spaceCheck(userMac)){
			Toast.makeText(mContext, "공백은 입력할 수 없습니다", Toast.LENGTH_SHORT).show();
		}else {
			return true;
		}
		return false;

	}

	
	/**
	 * Back starts MainActivity and finishes this screen, and super.onKeyDown still receives the
	 * event afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
			switch(keyCode){
				case KeyEvent.KEYCODE_BACK :
					Intent iIDSearchActivity  = new Intent(MainAsActivity.this, MainActivity.class);
					startActivity(iIDSearchActivity);
					finish();
					break;
				}
	    return super.onKeyDown(keyCode, event);
		}
	

}
