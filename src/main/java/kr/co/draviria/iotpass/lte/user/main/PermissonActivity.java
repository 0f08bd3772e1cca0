/*
 * Gates entry to SplashPageActivity behind runtime permissions and a privacy-policy checkbox.
 * btnPermissionCheck opens PersonalDataActivity with request 3000, and any result from it checks
 * the box. On API 23 and above, btnPermission moves on at once when both permissions are already
 * granted; otherwise it requests them, and onRequestPermissionsResult repeats the permission and
 * checkbox checks before moving on. Moving on starts SplashPageActivity and finishes this screen.
 */
package kr.co.draviria.iotpass.lte.user.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import kr.co.draviria.iotpass.lte.user.R;
import kr.co.draviria.iotpass.lte.user.utils.Logger;


public class PermissonActivity extends Activity implements View.OnClickListener {

    private Button mBtnPermission = null;
    private Button mBtnClose = null;
    private Button mBtnPersonalData = null;
    private int REQUEST_TEST = 1;
    /**
     * Starts unchecked in onCreate and is checked in onActivityResult; both routes to
     * SplashPageActivity require it to be checked.
     */
    private CheckBox mCbPersonal = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that it applies to the inflated layout.
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
        setContentView(R.layout.permisson_activity_main);


        mBtnPermission = (Button) findViewById(R.id.btnPermission);
        mBtnPermission.setOnClickListener(this);

        mBtnClose = (Button) findViewById(R.id.btnClose);
        mBtnClose.setOnClickListener(this);

        mBtnPersonalData = (Button) findViewById(R.id.btnPermissionCheck);
        mBtnPersonalData.setOnClickListener(this);

        mCbPersonal = (CheckBox) findViewById(R.id.checkboxsave);
        mCbPersonal.setChecked(false);
    }


    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("### PermissonActivity onResume");

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btnPermission) {
            // Below API 23 the button only logs and the screen does not move on.
            if (Build.VERSION.SDK_INT >= 23) {
                boolean bpermission_ = checkPermission();
                Logger.d("LoginMainActivity# 23 이상");
                // When checkPermission returns false, a permission request is pending, and the
                // follow-up happens in onRequestPermissionsResult.
                if (bpermission_) {

                    if (mCbPersonal.isChecked()) {
                        Logger.d("checkPermission ok ");

                        Intent intent = new Intent(this, SplashPageActivity.class);
                        startActivity(intent);
                        finish();

                    } else {
                        Toast.makeText (this,
                                "개인정보처리방침 확인 후 사용 해 주세요.", Toast.LENGTH_LONG).show();
                    }

                }

            } else {
                Logger.d("LoginMainActivity# 23 미만");
            }

        }


        if (id == R.id.btnClose){
            finish();
        }


        if (id == R.id.btnPermissionCheck){
            Logger.d("btnPermissionCheck 클릭");
            Intent intent = new Intent(this, PersonalDataActivity.class);
            startActivityForResult(intent, 3000);
        }


    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean checkPermission() {
        int permissionCheck = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        int permissionCheckR = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
        boolean result = true;

        // -1 is the value of PackageManager.PERMISSION_DENIED.
        if (permissionCheck == -1 || permissionCheckR == -1) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)
                    || shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                Logger.d("checkPermission 11");
                result = false;
                requestPermissions(new String[]
                                {Manifest.permission.READ_PHONE_STATE,
                                        Manifest.permission.ACCESS_FINE_LOCATION}
                        , 0);           // 요청 때린다.
            } else {
                Logger.d("checkPermission 22");
                // 첫 퍼미션 물어보는 문구 띄워라.
                result = false;
                requestPermissions(new String[]
                                {Manifest.permission.READ_PHONE_STATE,
                                        Manifest.permission.ACCESS_FINE_LOCATION}
                        , 0);           // 요청 때린다.

            }
        } else {
            Logger.d("checkPermission xx");
        }
        return result;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:         // 위에서 넣은 id.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int permissionCheck = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                    int permissionCheckR = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);

                    if (permissionCheck == -1 || permissionCheckR == -1) {
                        Toast.makeText (this,
                                "권한 허용 후 사용 해 주세요.", Toast.LENGTH_LONG).show();

                    } else {

                        if (mCbPersonal.isChecked()) {
                            Logger.d("checkPermission ok ");

                            Intent intent = new Intent(this, SplashPageActivity.class);
                            startActivity(intent);
                            finish();

                        } else {
                            Toast.makeText (this,
                                    "개인정보처리방침 확인 후 사용 해 주세요.", Toast.LENGTH_LONG).show();
                        }


                    }

                } else {
                    Logger.d("checkPermission 거부");
                    Toast.makeText (this,
                            "권한 허용 후 사용 해 주세요.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("requestCode = " + requestCode);
        Logger.d("resultCode = " + resultCode);
        switch (requestCode) {
            case 3000:
                // Any result code for request 3000, including a cancel by the back button, checks
                // the box.
                mCbPersonal.setChecked(true);
                break;

            default:
                break;
        }
    }
}
