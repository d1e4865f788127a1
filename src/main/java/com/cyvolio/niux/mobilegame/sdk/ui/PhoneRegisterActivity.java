/*
 * Phone-number login screen. The get-code button asks the account service to send a code, and the
 * login button logs in with phone and code. Each button uses a fresh NiuxMobileOnUserListener that
 * forwards results to PhoneHandler. The title reads phone login when the phoneRegisterOrLogin
 * extra is 2 or absent and phone register otherwise, yet both modes make the same login call. On a
 * successful login message the handler marks LoginService logged in, stores the user, saves it as
 * the last user with type 1 and closes the screen.
 */
package com.cyvolio.niux.mobilegame.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.niux.mobilegame.sdk.constants.LoginResult;
import com.cyvolio.niux.mobilegame.sdk.listener.NiuxMobileOnUserListener;
import com.cyvolio.niux.mobilegame.sdk.platform.NiuxMobileGame;
import com.cyvolio.niux.mobilegame.sdk.services.LoginService;
import com.cyvolio.niux.mobilegame.sdk.util.CommonUtils;
import com.cyvolio.niux.mobilegame.sdk.util.ViewUtil;

import java.lang.ref.WeakReference;

/**
 * 手机号免注册登录: 获取验证码后用手机号和验证码登录,首次登录即注册
 */
public class PhoneRegisterActivity extends Activity {
    private EditText mEditTextPhone;
    private EditText mEditTextCode;
    private TextView mTextViewTip;
    /**
     * Created once in onCreate and shared by both buttons, so every reply for this screen arrives
     * here.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int mainLayoutID = getResources().getIdentifier("phone_register", "layout", getPackageName());
        setContentView(mainLayoutID);
        mHandler = new PhoneHandler(this);
        mEditTextPhone = (EditText) ViewUtil.findView("edit_text_phone", this);
        mEditTextCode = (EditText) ViewUtil.findView("edit_text_phone_code", this);
        mTextViewTip = (TextView) ViewUtil.findView("text_view_phone_tip", this);
        // 2 为登录模式
        boolean isLogin = getIntent().getIntExtra("phoneRegisterOrLogin", 2) == 2;
        ((TextView) ViewUtil.findView("titlebar_title", this)).setText(isLogin ? "手机登录" : "手机注册");
        ViewUtil.findView("titlebar_left", this).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewUtil.findView("btn_get_code", this).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is read and trimmed at click time; no format check is done here, so
                // any service error shows through the tip.
                XLUserUtil.getInstance().sendPhoneCode(getPhone(), new NiuxMobileOnUserListener(), mHandler);
            }
        });
        ViewUtil.findView("btn_phone_login", this).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                XLUserUtil.getInstance().phoneLogin(getPhone(), mEditTextCode.getText().toString().trim(),
                        new NiuxMobileOnUserListener(), mHandler);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Tells the game the SDK screen closed before the framework teardown.
        NiuxMobileGame.getInstance().getListener().onAcitvityFinish();
        super.onDestroy();
    }

    private String getPhone() {
        return mEditTextPhone.getText().toString().trim();
    }

    /**
     * Static and holding only a weak reference, so queued replies do not keep a closed screen in
     * memory.
     */
    private static class PhoneHandler extends Handler {
        WeakReference<PhoneRegisterActivity> mContextRef;

        PhoneHandler(PhoneRegisterActivity activity) {
            mContextRef = new WeakReference<PhoneRegisterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PhoneRegisterActivity mContext = mContextRef.get();
            // Replies arriving after the screen is gone are dropped.
            if (mContext == null) {
                return;
            }
            // Any nonzero code takes precedence over what, so a failed code send (what 5) and a
            // failed login (what 2) both show the mapped prompt; for example, arg1 8 shows the
            // wrong-phone-code text.
            if (msg.arg1 != 0) {
                mContext.mTextViewTip.setText(LoginResult.getResultMessage(msg.arg1));
            } else if (msg.what == 5) {
                mContext.mTextViewTip.setText("验证码已发送");
            } else if (msg.what == 2) {
                // 登录界面已关闭,由本界面完成登录,登录类型为1(手机)
                Bundle bundle = msg.getData();
                // The flag is set first, then the user is stored and the game notified, then the
                // user is persisted for later quick login.
                LoginService.getInstance().setIsLogin(true);
                LoginService.getInstance().setLoginUserInfo(bundle);
                // The saved password is the value from the login callback's Bundle.
                CommonUtils.saveLoginUser(mContext, bundle.getInt("userid"), bundle.getString("username"),
                        bundle.getString("password"), bundle.getString("checkSum"), 1);
                mContext.finish();
            }
        }
    }
}
