/*
 * Username registration screen. register() normalizes the inputs, stops with a prompt when either
 * is empty, and otherwise calls the account service with a new RegisterHandler. That handler
 * ignores anything but message 4 and shows the mapped prompt for a nonzero code. On success it
 * returns result code 10000 with the callback's user id, name and checksum plus the entered
 * password, then closes.
 */
package com.cyvolio.niux.mobilegame.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.niux.mobilegame.sdk.constants.LoginResult;
import com.cyvolio.niux.mobilegame.sdk.listener.NiuxMobileOnUserListener;
import com.cyvolio.niux.mobilegame.sdk.platform.NiuxMobileGame;
import com.cyvolio.niux.mobilegame.sdk.util.ViewUtil;

import java.lang.ref.WeakReference;

/**
 * 用户名注册,成功后以10000返回注册的帐号,由LoginActivity登录
 */
public class RegisterActivity extends Activity {
    private EditText mEditTextUserName;
    private EditText mEditTextUserPassword;
    private TextView mTextViewTip;
    // 注册时输入的密码,注册成功后返回给登录界面
    private String mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int mainLayoutID = getResources().getIdentifier("register", "layout", getPackageName());
        setContentView(mainLayoutID);
        // Ids are resolved by name from the host's resources through ViewUtil.
        mEditTextUserName = (EditText) ViewUtil.findView("edit_text_register_name", this);
        mEditTextUserPassword = (EditText) ViewUtil.findView("edit_text_register_pwd", this);
        mTextViewTip = (TextView) ViewUtil.findView("text_view_register_tip", this);
        ((TextView) ViewUtil.findView("titlebar_title", this)).setText("注册");
        ViewUtil.findView("titlebar_left", this).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewUtil.findView("btn_register", this).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Tells the game the SDK screen closed before the framework teardown.
        NiuxMobileGame.getInstance().getListener().onAcitvityFinish();
        super.onDestroy();
    }

    private void register() {
        // 与登录界面一致,用户名去空格并转小写
        String userName = mEditTextUserName.getText().toString().trim().toLowerCase();
        mPassword = mEditTextUserPassword.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            mTextViewTip.setText("请输入用户名");
            return;
        }
        if (TextUtils.isEmpty(mPassword)) {
            mTextViewTip.setText("请输入密码");
            return;
        }
        // Clears the prompt from an earlier attempt before the new request.
        mTextViewTip.setText("");
        // Each attempt gets its own handler with a weak reference to this screen.
        XLUserUtil.getInstance().userRegister(userName, mPassword,
                new NiuxMobileOnUserListener(), new RegisterHandler(this));
    }

    private static class RegisterHandler extends Handler {
        WeakReference<RegisterActivity> mContextRef;

        RegisterHandler(RegisterActivity activity) {
            mContextRef = new WeakReference<RegisterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RegisterActivity mContext = mContextRef.get();
            // Drops replies after the screen is gone, as well as any message other than the
            // registration result.
            if (mContext == null || msg.what != 4) {
                return;
            }
            if (msg.arg1 != 0) {
                // Keeps the screen open with the prompt so the user can retry.
                mContext.mTextViewTip.setText(LoginResult.getResultMessage(msg.arg1));
                return;
            }
            Intent data = new Intent();
            // Copies userid, username and checkSum from the registration callback.
            data.putExtras(msg.getData());
            // Added here because the registration Bundle has no password key.
            data.putExtra("password", mContext.mPassword);
            // 10000 is the result code the calling screen checks before logging in with these
            // extras.
            mContext.setResult(10000, data);
            mContext.finish();
        }
    }
}
