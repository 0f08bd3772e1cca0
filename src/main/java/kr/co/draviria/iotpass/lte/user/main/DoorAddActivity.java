/*
 * Registers a door by scanning a QR code. The button starts a scanner activity for a result with
 * request code 0. onActivityResult checks the result, splits the text into door address, door
 * name, user name and phone number, and stores the door through DoorDBHelper. It then switches
 * between the scan panel and the registration panel according to the outcome. mScanState carries
 * that outcome to the next button press, which closes the screen after COMPLETE or ALREADY and
 * otherwise starts a new scan.
 */
package kr.co.draviria.iotpass.lte.user.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.draviria.iotpass.lte.user.R;
import kr.co.draviria.iotpass.lte.user.database.DoorDBHelper;
import kr.co.draviria.iotpass.lte.user.utils.Logger;

public class DoorAddActivity extends Activity implements View.OnClickListener {

	/**
	 * NO is the starting state. COMPLETE and ALREADY make the next press finish the activity,
	 * while CANCEL and WRONG let the user scan again.
	 */
	public static enum ScanStatus {COMPLETE, NO, CANCEL, WRONG, ALREADY};
	
	LinearLayout mLLScanInformation = null;
	LinearLayout mLLRegInformation = null;
	TextView mTvScanInformation = null;
	TextView mTvRegInformation = null;
	Button mBtnScanStart = null;
	
	/** QR code information - address */
	String mScanDoorAddress = null;
	/** QR code information - name */
	String mScanDoorName = null;
	/** QR code information - user name */
	String mScanUserName = null;
	/** QR code information - phone number */
	String mScanPhoneNum = null;
	/** Scan state */ 
	ScanStatus mScanState = ScanStatus.NO;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The theme is set before setContentView so that the layout is inflated with it.
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);

		setContentView(R.layout.activity_door_add);

		initialize();
	}
	
	private void initialize() {
		
		mLLScanInformation = (LinearLayout)findViewById(R.id.llScanInformation);
		mLLRegInformation = (LinearLayout)findViewById(R.id.llRegInformation);
		mTvScanInformation = (TextView)findViewById(R.id.tvScanInformation);
		mTvRegInformation = (TextView)findViewById(R.id.tvRegInformation);
		mBtnScanStart = (Button)findViewById(R.id.btnScanStart);
		
		// init layout view
		mTvScanInformation.setText("관리자 스마트폰의 QR코드를 스캔하세요\n출입문이 자동으로 등록됩니다");
		mTvRegInformation.setText("출입문 등록이 완료되었습니다");
		mLLScanInformation.setVisibility(View.VISIBLE);
		mLLRegInformation.setVisibility(View.GONE);
		// Starts in NO, so the first button press always launches the scanner.
		mScanState = ScanStatus.NO;
		mBtnScanStart.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Logger.d( "DoorAddActivity# onActivityResult ##");

		// Request code 0 is the one onClick passes to startActivityForResult.
		if (requestCode == 0) 
		{
            if (resultCode == RESULT_OK) 
            {
            	// With RESULT_OK, data is expected to be non-null; the extras are read without a
            	// check.
            	String contents = data.getStringExtra("SCAN_RESULT");
            	String format = data.getStringExtra("SCAN_RESULT_FORMAT");

            	// Only non-empty contents whose format is "QR_CODE" go on to parsing. Anything
            	// else counts as a wrong scan.
            	if (contents != null && format != null &&
            		!contents.isEmpty() && format.equals("QR_CODE")) 
            	{
            		if (qrDataParsing(contents) == 0) 
            		{
            			int regRes = registerDoorToDB(); 
            			// Result 0 shows the registration panel. Result 2 shows the same panel
            			// with different text. Result 1 stays on the scan panel with state WRONG,
            			// so the button scans again.
            			if (regRes == 0)
            			{
            				mScanState = ScanStatus.COMPLETE;
            				mLLScanInformation.setVisibility(View.GONE);
            				mTvRegInformation.setText("출입문 등록이 완료되었습니다");
                			// Relabelling the button here goes with state COMPLETE, so the next
                			// press finishes the activity.
                			mBtnScanStart.setText("확인");
            				mLLRegInformation.setVisibility(View.VISIBLE);
            			}
            			else if (regRes == 1) {
            				mScanState = ScanStatus.WRONG;
            				mTvScanInformation.setText("등록된 휴대폰 번호가 아닙니다\n휴대폰 번호를 확인하세요");
            			}
            			else if (regRes == 2) {
            				mScanState = ScanStatus.ALREADY;
            				mLLScanInformation.setVisibility(View.GONE);
            				mTvRegInformation.setText("이미 등록된 출입문 입니다");
                			mBtnScanStart.setText("확인");
            				mLLRegInformation.setVisibility(View.VISIBLE);
            			}
            		}
            		else 
                	{
                		// invalid qr code
            			mScanState = ScanStatus.WRONG;
            			mTvScanInformation.setText("잘못된 정보가 스캔되었습니다\n다시 시도해 주세요");
                	}
            	}
            	else 
            	{
                	// invalid qr code
        			mScanState = ScanStatus.WRONG;
        			mTvScanInformation.setText("잘못된 정보가 스캔되었습니다\n다시 시도해 주세요");
            	}
            } 
            else if (resultCode == RESULT_CANCELED) 
            {
            	Logger.d( "DoorAddActivity# onActivityResult :: scan cancel ##");

            	mScanState = ScanStatus.CANCEL;
            	mTvScanInformation.setText("스캔이 취소되었습니다\n다시 시도해주세요");
            } 
            else 
            {
            	Logger.d( "DoorAddActivity# onActivityResult :: what?????????? ##");
            	
            	mScanState = ScanStatus.WRONG;
            	mTvScanInformation.setText("잘못된 정보가 스캔되었습니다\n다시 시도해 주세요");
            }
		}
	}
	

	/**
	 * Returns 0 and sets the four mScan fields only when every check passes. On failure it returns
	 * -1 and leaves the earlier values in place.
	 */
	private int qrDataParsing(String qrData) 
	{
		// return 
		// 0 - success
		// -1 - error
		int res = -1;
		
		// door address (17 chars) + "||" + door name + "||" + user name + "||" + phone number (8+ digits)
		if (qrData == null || qrData.isEmpty() || qrData.length() < 33 || !qrData.contains("||"))
			return res;
		
		// The bars are escaped because split takes a regex. Trailing empty pieces are dropped, so
		// text ending in "||" yields fewer than 4 parts and is rejected, and an extra "||" yields
		// 5.
		String splits[] = qrData.split("\\|\\|");

        // The minimum length of 33 is 17 address characters, three "||" separators (6), one
        // character each for the two names (2) and 8 digits: 17 + 6 + 2 + 8 = 33. For example,
        // "AA:BB:CC:DD:EE:FF||Front||User||01012345678" passes.
        if (splits.length == 4)
        {
        	// door address
            if (splits[0].length() == 17 && (splits[0].charAt(2) == ':' && splits[0].charAt(5) == ':' && 
            	splits[0].charAt(8) == ':' && splits[0].charAt(11) == ':' && splits[0].charAt(14) == ':'))
            {
            	// door name
            	if (splits[1].length() >= 1) 
            	{
            		// user name
            		if (splits[2].length() >= 1) 
            		{
                		// user phone number
                		if (splits[3].length() >= 8) 
                		{
                			// Only digits are accepted, so a number containing "+" or "-" is
                			// rejected.
                			if (TextUtils.isDigitsOnly(splits[3])) 
                			{
                				// complete
                				mScanDoorAddress = splits[0];
                				mScanDoorName = splits[1];
                				mScanUserName = splits[2];
                				mScanPhoneNum = splits[3];
                				res = 0;
                			}
                		}
            		}
            	}
            }
        }
		
		return res;
	}
	
	/**
	 * Returns 1 when the table has rows and the first row's phone number differs from the scanned
	 * one (only the first row is compared); otherwise stores the door and returns 0, or 2 when that
	 * door is already stored.
	 */
	private int registerDoorToDB() 
	{
		// Starting at 2 means that any failed insert, not only a duplicate DoorAddress, is
		// reported as ALREADY.
		int res = 2;
		
		// Version 1 must match what the other callers pass to the helper, because a different
		// version triggers the helper's upgrade or downgrade handling.
		DoorDBHelper dbHelper = new DoorDBHelper(DoorAddActivity.this, DoorDBHelper.DB_NAME, null, 1);
		ArrayList<DoorDBHelper.DBItem> doorInfo = dbHelper.selectDoor();
		
		// Only the first stored row's phone number is compared, and it is assumed to be non-null.
		if (doorInfo != null && !doorInfo.isEmpty() && !doorInfo.get(0).getPhoneNumber().equals(mScanPhoneNum)) 
		{
			// stored phone number differs from the scanned one
			res = 1;
		}
		else if (dbHelper.insertDoor(mScanPhoneNum, mScanDoorAddress, "", mScanDoorName, 0, 0, null, null))
		{
			res = 0;
		}
		
		return res;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Other views that share this listener are ignored; only the scan button is handled.
	 */
	@Override
	public void onClick(View v) 
	{
		// Scan button
		if (v.getId() == R.id.btnScanStart) 
		{
			if (mScanState == ScanStatus.COMPLETE || mScanState == ScanStatus.ALREADY)
			{
				// finish
				finish();
			}
			else
			{
				// Request code 0 ties the scanner's reply to the check at the top of
				// onActivityResult.
				Intent intent = new Intent("com.google.lte.user.zxing.cliect.android.SCAN");
				intent.putExtra("SCAN_MODE", "QR_CODE");
				startActivityForResult(intent,0);
			}
		}
	}
	
	/**
	 * Builds a dialog that cannot be cancelled and has a single button whose handler does nothing,
	 * so pressing it only closes the dialog. The title and the launcher icon are set on the
	 * created dialog rather than on the builder.
	 */
	public void displayInfoAlert(String title, String info) 
	{
		AlertDialog.Builder alertInfo = new AlertDialog.Builder(this);
		// set dialog message
		alertInfo
				.setMessage(info)
				.setCancelable(false)
				.setPositiveButton("확인",
				  new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int id) {
				    	
				    }
				  });
		// create alert dialog
		AlertDialog alert = alertInfo.create();
		alert.setTitle(title);
		alert.setIcon(R.drawable.ic_launcher);
		// show it
		alert.show();
		
		return;
	}
	
}
