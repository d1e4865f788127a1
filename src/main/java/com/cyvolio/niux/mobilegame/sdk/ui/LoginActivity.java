/*
 * Drives a username-and-password login screen. It finds every view and resource by name at
 * runtime, fills in the last saved account and checks the input. It then sends the attempt to the
 * shared LoginService or, when a registration returns, straight to XLUserUtil. Results come back
 * as Handler messages to LoginHandler, which unlocks the form, then either saves the user and
 * finishes, or shows an error popup and may fetch an image verification code. VerifyCodeHandler
 * stores the fetched image and its key, which the next login() sends along. mIsInRegisterUI,
 * mUseSavedPassword and the tip flags are shared by the listeners and pick the branch each
 * callback takes.
 */
package com.cyvolio.niux.mobilegame.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.niux.mobilegame.sdk.common.ui.AnimationDot;
import com.cyvolio.niux.mobilegame.sdk.constants.LoginResult;
import com.cyvolio.niux.mobilegame.sdk.listener.NiuxMobileOnUserListener;
import com.cyvolio.niux.mobilegame.sdk.platform.NiuxMobileGame;
import com.cyvolio.niux.mobilegame.sdk.services.LoginService;
import com.cyvolio.niux.mobilegame.sdk.util.CommonUtils;
import com.cyvolio.niux.mobilegame.sdk.util.ViewUtil;
import com.cyvolio.niux.mobilegame.sdk.vo.LoginUser;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class LoginActivity extends Activity {

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Set to true by onActivityResult once the login of a just-registered account has started;
     * being static, its value is shared by every instance of this activity and outlives any one of
     * them.
     */
    private static AtomicBoolean isRegisteredLogin = new AtomicBoolean(false);
    private FrameLayout mFLayoutLoginName;
    private EditText mEditTextUserName;
    private FrameLayout mFLayoutLoginPwd;
    private EditText mEditTextUserPassword;
    /**
     * Set when an account error is on screen, either the red empty-name hint or the popup from
     * showCustomPop; cleanErrorTips resets it.
     */
    private boolean mTipsUserNameShown;
    private boolean mTipsUserPasswordShown;
    /**
     * True while the no-network tip is shown at the bottom. login() uses it to tell a first
     * offline tap from a repeated one, and cleanErrorTips only clears it once the network is back.
     */
    private boolean mTipsNetWorkShown;
    // 最近一次登录时输入的用户名
    private String mUserName;
    /**
     * True only while the password field holds the star placeholder written by loadLastLoginInfo.
     * Tapping, clearing or editing the password sets it back to false, and login() then sends the
     * typed password instead of calling autoLogin.
     */
    private boolean mUseSavedPassword;
    /**
     * Picks login or registration in the password editor action, the name hint in cleanErrorTips
     * and which dot animation runs; initUI and resumeLoginUI set it to false.
     */
    private boolean mIsInRegisterUI;
    private LinearLayout mLLayoutLogin;
    private TextView mTextViewLogin;
    private LinearLayout mLLayoutPhoneRegist;
    // 登录窗口底部的提示
    private TextView mTextViewBottomTip;
    private AnimationDot mAnimationDotLogin;
    private AnimationDot mAnimationDotRegist;
    private Button mButtonClearUserName;
    private Button mButtonClearUserPassword;
    private XLOnUserListener xlOnUserListener;
    private PopupWindow mPopupWindow;
    private LoginService mLoginService;
    /**
     * The LoginHandler given to LoginService and to XLUserUtil; login results reach it as what 2,
     * and login() posts what 3 to it for the delayed network tip.
     */
    private Handler mLoginHandler;
    private TextView mTextViewGoBack;
    private TextView mTextViewTitle;
    private TextView mTextViewPhoneLogin;
    /**
     * Receives the verification image requested through XLUserUtil.getVerifyCode from the image
     * click and from LoginHandler.
     */
    private VerifyCodeHandler mVerifyCodeHandler;
    private TextView mTextViewVerifycode;
    private ImageView imageviewVerifycode;

    /**
     * Key of the latest verification image, stored by VerifyCodeHandler and sent by login();
     * LoginHandler empties it after every failed attempt.
     */
    private String verifyKey = "";

    private FrameLayout llVerifycode;

    /**
     * Type argument passed to every getVerifyCode call in this class.
     */
    private final static String VerifyCodeType = "MEA";

    /**
     * Set in onDestroy and cleared in onResume; LoginHandler reads it through getDestroyFlag and
     * ignores messages while it is true.
     */
    private boolean isDestroyedFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");

        super.onCreate(savedInstanceState);
        // Layouts, ids, strings and drawables are looked up by name with getIdentifier rather than
        // through R, so each name used in this class must exist in the host package; getIdentifier
        // returns 0 for a missing one.
        int mainLayoutID = getResources().getIdentifier("login", "layout",
                getPackageName());
        setContentView(mainLayoutID);
        // initUI has to run before loadLastLoginInfo, which writes into the views and listeners it
        // sets up.
        initUI();
        xlOnUserListener = new NiuxMobileOnUserListener();
        // LoginService is shared through getInstance, so this activity's handler and listener are
        // registered on it here, before any login call can be made from the UI.
        mLoginHandler = new LoginHandler(this);
        mLoginService = LoginService.getInstance();
        mLoginService.setHandler(mLoginHandler);
        mLoginService.setXlOnUserListener(xlOnUserListener);
        mVerifyCodeHandler = new VerifyCodeHandler(this);
        loadLastLoginInfo();// 加载最后登录的用户名
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
        // Cleared on every resume so that LoginHandler applies results to this activity again.
        isDestroyedFlag = false;
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // Tells the game-side listener that the login screen is going away, on every destroy,
        // successful login or not.
        NiuxMobileGame.getInstance().getListener().onAcitvityFinish();
        super.onDestroy();
        // From here on LoginHandler drops any result that still arrives.
        isDestroyedFlag = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the register view returns to the login view; on the login view it logs out when
        // no login has completed and then closes the screen. Other keys only get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsInRegisterUI) {
                resumeLoginUI();
            } else {
                if (!LoginService.getInstance().getIsLogin()) {
                    // 未登录时先注销再关闭
                    LoginService.getInstance().logout();
                }
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 绑定布局和事件监听器
     */
    private void initUI() {
        Log.d(TAG, "initUI() -> find views");
        // The screen always starts on the login view; the listeners below branch on this flag.
        mIsInRegisterUI = false;
        int mEditTextUserNameID = getResources().getIdentifier(
                "edit_text_user_name", "id", getPackageName());
        mEditTextUserName = (EditText) findViewById(mEditTextUserNameID);

        int mEditTextUserPasswordID = getResources().getIdentifier(
                "edit_text_user_pwd", "id", getPackageName());
        mEditTextUserPassword = (EditText) findViewById(mEditTextUserPasswordID);

        int mFLayoutLoginNameID = getResources().getIdentifier(
                "layout_login_name", "id", getPackageName());
        mFLayoutLoginName = (FrameLayout) findViewById(mFLayoutLoginNameID);

        int mFLayoutLoginPwdID = getResources().getIdentifier(
                "layout_login_pwd", "id", getPackageName());
        mFLayoutLoginPwd = (FrameLayout) findViewById(mFLayoutLoginPwdID);

        int mLLayoutLoginID = getResources().getIdentifier("layout_login", "id",
                getPackageName());
        mLLayoutLogin = (LinearLayout) findViewById(mLLayoutLoginID);

        int mTextViewLoginID = getResources().getIdentifier("text_view_login",
                "id", getPackageName());
        mTextViewLogin = (TextView) findViewById(mTextViewLoginID);

        int mLLayoutPhoneRegistID = getResources().getIdentifier(
                "layout_phone_regist", "id", getPackageName());
        mLLayoutPhoneRegist = (LinearLayout) findViewById(mLLayoutPhoneRegistID);

        int mTextViewBottomTipID = getResources().getIdentifier(
                "text_view_bottom_tip", "id", getPackageName());
        mTextViewBottomTip = (TextView) findViewById(mTextViewBottomTipID);

        int mButtonClearUserNameID = getResources().getIdentifier(
                "btn_clear_user_name", "id", getPackageName());
        mButtonClearUserName = (Button) findViewById(mButtonClearUserNameID);

        int mButtonClearUserPasswordID = getResources().getIdentifier(
                "btn_clear_user_pwd", "id", getPackageName());
        mButtonClearUserPassword = (Button) findViewById(mButtonClearUserPasswordID);

        int mAnimationDotLoginID = getResources().getIdentifier(
                "animation_dot_login", "id", getPackageName());
        mAnimationDotLogin = (AnimationDot) findViewById(mAnimationDotLoginID);

        int mAnimationDotRegistID = getResources().getIdentifier(
                "animation_dot_regist", "id", getPackageName());
        mAnimationDotRegist = (AnimationDot) findViewById(mAnimationDotRegistID);

        int mTextViewGoBackID = getResources().getIdentifier("titlebar_left",
                "id", getPackageName());
        mTextViewGoBack = (TextView) findViewById(mTextViewGoBackID);

        int mTextViewPhoneLoginID = getResources().getIdentifier(
                "text_view_phone_login", "id", getPackageName());
        mTextViewPhoneLogin = (TextView) findViewById(mTextViewPhoneLoginID);

        int mTextViewTitleID = getResources().getIdentifier("titlebar_title",
                "id", getPackageName());
        mTextViewTitle = (TextView) findViewById(mTextViewTitleID);
        // These three views are found through ViewUtil by id name instead of the getIdentifier
        // pattern used above.
        imageviewVerifycode = (ImageView) ViewUtil.findView(
                "imageview_verifycode", this);
        mTextViewVerifycode = (TextView) ViewUtil.findView(
                "edit_text_verifycode", this);
        llVerifycode = (FrameLayout) ViewUtil.findView(
                "layout_login_verifycode", this);

        // Tapping the code image asks for a new one; the bitmap and its key arrive later on
        // mVerifyCodeHandler, not in this callback.
        imageviewVerifycode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                XLUserUtil.getInstance().getVerifyCode(VerifyCodeType,
                        xlOnUserListener, mVerifyCodeHandler);
            }
        });

        Log.d(TAG, "initUI() -> attach event listener");
        // The title bar back text behaves the same as the hardware Back key in onKeyDown.
        mTextViewGoBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsInRegisterUI) {
                    resumeLoginUI();
                } else {
                    if (!LoginService.getInstance().getIsLogin()) {
                        // 未登录时先注销再关闭
                        LoginService.getInstance().logout();
                    }
                    finish();
                }
            }
        });
        int mTextViewTitleTextID = getResources().getIdentifier(
                "usernamelogin", "string", getPackageName());
        mTextViewTitle.setText(mTextViewTitleTextID);
        // Emptying a field also fires its LoginTextWatcher, which hides this clear button again
        // and clears error tips; focus is then put back on the field.
        mButtonClearUserName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditTextUserName.setText("");
                mEditTextUserName.requestFocus();
            }
        });
        mButtonClearUserPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditTextUserPassword.setText("");
                mEditTextUserPassword.requestFocus();
            }
        });

        mEditTextUserName.addTextChangedListener(new LoginTextWatcher(
                mButtonClearUserName));
        // On focus the name field shows its hover icon, shows its clear button only when it has
        // text, and hides the password clear button; on blur it hides its clear button and
        // restores the plain icon. setBounds is needed because setCompoundDrawables, unlike the
        // WithIntrinsicBounds variant, draws a drawable at the bounds it already has.
        mEditTextUserName.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mButtonClearUserPassword.setVisibility(View.INVISIBLE);
                    mButtonClearUserName
                        .setVisibility(mEditTextUserName.length() > 0 ? View.VISIBLE
                                : View.INVISIBLE);
                    int loginUserHoverID = getResources().getIdentifier(
                            "login_user_hover", "drawable", getPackageName());
                    Drawable leftImg = getResources().getDrawable(
                            loginUserHoverID);
                    leftImg.setBounds(0, 0, leftImg.getMinimumWidth(),
                            leftImg.getMinimumHeight());
                    mEditTextUserName.setCompoundDrawables(leftImg, null, null,
                            null);
                } else {
                    mButtonClearUserName.setVisibility(View.INVISIBLE);
                    int loginUserID = getResources().getIdentifier(
                            "login_user", "drawable", getPackageName());
                    Drawable leftImg = getResources().getDrawable(loginUserID);
                    leftImg.setBounds(0, 0, leftImg.getMinimumWidth(),
                            leftImg.getMinimumHeight());
                    mEditTextUserName.setCompoundDrawables(leftImg, null, null,
                            null);
                }
            }
        });
        // A tap on the name field removes any error popup or red hint before editing starts.
        mEditTextUserName.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                cleanErrorTips();
                mEditTextUserName.requestFocus();
            }
        });
        mEditTextUserPassword.addTextChangedListener(new LoginTextWatcher(
                mButtonClearUserPassword));
        // Same focus handling as the name field, using the password icons; it does not touch the
        // name clear button.
        mEditTextUserPassword.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mButtonClearUserPassword
                        .setVisibility(mEditTextUserPassword.length() > 0 ? View.VISIBLE
                                : View.INVISIBLE);
                    int loginPasswordHoverID = getResources().getIdentifier(
                            "login_password_hover", "drawable",
                            getPackageName());
                    Drawable leftImg = getResources().getDrawable(
                            loginPasswordHoverID);
                    leftImg.setBounds(0, 0, leftImg.getMinimumWidth(),
                            leftImg.getMinimumHeight());
                    mEditTextUserPassword.setCompoundDrawables(leftImg, null,
                            null, null);
                } else {
                    mButtonClearUserPassword.setVisibility(View.INVISIBLE);
                    int loginPasswordID = getResources().getIdentifier(
                            "login_password", "drawable", getPackageName());
                    Drawable leftImg = getResources().getDrawable(
                            loginPasswordID);
                    leftImg.setBounds(0, 0, leftImg.getMinimumWidth(),
                            leftImg.getMinimumHeight());
                    mEditTextUserPassword.setCompoundDrawables(leftImg, null,
                            null, null);
                }
            }
        });
        mEditTextUserPassword.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                cleanErrorTips();
                // 清除保存密码的占位内容
                if (mUseSavedPassword) {
                    // The setText also fires the password watcher, which resets mUseSavedPassword
                    // as well; from here the field holds only what the user types.
                    mEditTextUserPassword.setText("");
                    mUseSavedPassword = false;
                }
                mEditTextUserPassword.requestFocus();
            }
        });
        // Opens the phone login screen; phoneLogin also finishes this activity.
        mTextViewPhoneLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 切换到手机登录界面,并关闭自己
                phoneLogin();
            }
        });

        // 输入完用户名之后切换到密码输入框
        mEditTextUserName.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // IME_NULL is what a hardware Enter key reports, so Enter also moves focus to the
                // password.
                if (actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_NULL) {
                    mEditTextUserPassword.requestFocus();
                    return true;
                }
                return false;
            }
        });
        //This OnEditorActionListener is for both regist layout and login layout
        mEditTextUserPassword
        .setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // Done or Enter in the password field submits: login() on the login view, opening
                // registration on the register view.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_NULL) {
                    if(!mIsInRegisterUI){
                        login();                        
                    }else{
                        userNameRegister();                        
                    }
                    return true;
                }
                return false;
            }
        });

        // The whole login layout acts as the submit button; setProcessStart makes it unclickable
        // while a request is pending.
        mLLayoutLogin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                login();
            }
        });

        // Opens RegisterActivity; its result is handled in onActivityResult.
        mLLayoutPhoneRegist.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                userNameRegister();
            }
        });

    }

    /**
     * 登录
     */
    private void login() {
        cleanErrorTips();// 将错误的提示清除
        // Without network nothing is sent. On the first tap the no-network tip is shown and the
        // flag set. While the flag stays set, a later tap blanks the tip and posts what 3, which
        // makes LoginHandler show it again 500 ms later.
        if (!CommonUtils.isNetworkAvailable(this)) {// 没网时给出提示,并且平滑退出
            if (mTipsNetWorkShown) {
                showNetworkEmptyTip();
                mLoginHandler.sendEmptyMessageDelayed(3, 500);// 500ms后回到LoginHandler处理
            } else {
                showNoNetworkTip();
            }
            return;
        }

        showNetworkNormalTip(); // 恢复正常的底部提示
        // The name is trimmed and lower-cased and written back into the field, e.g. " Alice "
        // becomes "alice", so the check against the saved name below sees this form. The setText
        // fires the name watcher, which clears error tips once more.
        String userName = mEditTextUserName.getText().toString().trim()
        		.toLowerCase();
        mEditTextUserName.setText(userName);
        // The password is only trimmed; its case is kept.
        String userPwd = mEditTextUserPassword.getText().toString().trim();
        // checkNum and userId stay empty on this path; they are passed as they are to
        // LoginService.login.
        String checkNum = "";
        String userId = "";
        // The name is checked first, so with both fields empty only the name hint turns red.
        if (TextUtils.isEmpty(userName)) {
            showAccountEmptyTip();
            return;
        }
        if (TextUtils.isEmpty(userPwd)) {
            showPasswordEmptyTip();
            return;
        }

        String lastUserName = CommonUtils.getLastLoginUser(this);
        LoginUser loginUser = CommonUtils.getLoginUserByUsername(this,
                lastUserName);
        // Kept so LoginHandler can save this name if the server answers with an empty one.
        mUserName = userName;
        // If the typed name matches the last saved user and the star placeholder is still in the
        // password field, the stored session is reused through autoLogin. A typed password is
        // sent as typed.
        if (mUseSavedPassword && loginUser != null && lastUserName.equals(userName)) {
            // No credentials from the fields are passed here; both string arguments are empty and
            // only the listener and handler are given.
            mLoginService.autoLogin("", "", xlOnUserListener, mLoginHandler);
        } else {
            // verifyKey is empty until VerifyCodeHandler stores the key of a fetched image, and
            // the typed code is sent as it stands.
            mLoginService.login(userId, userName, userPwd, checkNum, verifyKey,
                    mTextViewVerifycode.getText().toString());
        }
        // Locks the form after the request is made; it stays locked until LoginHandler gets a
        // message and calls setProcessFinish.
        setProcessStart();// 展示登录进度
    }

    // 用户名注册
    private void userNameRegister() {
        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
        // Request code 10000 is matched in onActivityResult, together with result code 10000, to
        // log the new account in.
        startActivityForResult(intent, 10000);//跳转到注册界面
    }

    // 手机登录
    private void phoneLogin() {
        Intent intent = new Intent(this, PhoneRegisterActivity.class);
        // The extra tells the opened screen which mode to use; this activity finishes right away,
        // so the phone screen takes its place on the stack.
        intent.putExtra("phoneRegisterOrLogin", 2);
        startActivityForResult(intent, 10000);//跳转到手机免注册界面
        finish();
    }

    /**
     * 清除错误的提示
     */
    private void cleanErrorTips() {
        // Any open popup goes first, so an account error shown by showCustomPop disappears with
        // the red hints.
        dismissPopupWindow();//先去掉弹出窗口,再清除
        mTipsUserNameShown = false;
        mEditTextUserName.setHintTextColor(Color.parseColor("#888888"));
        int registHintID = getResources().getIdentifier(
                "user_account_regist_edit_hint", "string", getPackageName());
        int loginHintID = getResources().getIdentifier(
                "user_account_edit_hint", "string", getPackageName());
        // The name hint depends on the view: the registration hint while mIsInRegisterUI is true,
        // the login hint otherwise.
        mEditTextUserName.setHint(mIsInRegisterUI ? registHintID
                : loginHintID);
        mEditTextUserName.setPadding(0, 0, CommonUtils.dip2px(this, 35), 0);

        mTipsUserPasswordShown = false;
        mEditTextUserPassword.setHintTextColor(Color.parseColor("#888888"));
        // The password hint is a fixed literal, not a string looked up by name like the others.
        mEditTextUserPassword.setHint("密码");
        mEditTextUserPassword.setPadding(0, 0, CommonUtils.dip2px(this, 35), 0);

        // The network tip is only reset once the network is back, so an offline tip survives the
        // cleanErrorTips call that every login() starts with.
        if (mTipsNetWorkShown && CommonUtils.isNetworkAvailable(this)) {
            mTipsNetWorkShown = false;
            showNetworkNormalTip();
        }
    }

    /**
     * 显示帐号为空的提示
     */
    private void showAccountEmptyTip() {
        // Order matters: setText fires the name watcher, whose cleanErrorTips restores the grey
        // hint; the red color and empty-name hint must be set after it or they would be wiped.
        mEditTextUserName.setText("");
        mEditTextUserName.setHintTextColor(Color.parseColor("#e36767"));

        int hintID = getResources().getIdentifier(
                "user_account_name_empty_hint", "string", getPackageName());
        mEditTextUserName.setHint(hintID);// R.string.user_account_name_empty_hint
        mEditTextUserName.requestFocus();
        mTipsUserNameShown = true;
    }

    /**
     * 显示密码为空的提示
     */
    private void showPasswordEmptyTip() {
        // Same order as for the name: empty the field first, so the watcher's cleanErrorTips runs
        // before the red hint is applied.
        mEditTextUserPassword.setText("");
        mEditTextUserPassword.setHintTextColor(Color.parseColor("#e36767"));

        int hintID = getResources().getIdentifier("user_account_pwd_empty_hint",
                "string", getPackageName());
        mEditTextUserPassword.setHint(hintID);// R.string.user_account_pwd_empty_hint
        mTipsUserPasswordShown = true;
        mEditTextUserPassword.requestFocus();
    }

    /**
     * 没有网络的时候显示提示
     */
    private void showNoNetworkTip() {
        mTipsNetWorkShown = true;

        int textID = getResources().getIdentifier("user_account_no_net_hint", "string", getPackageName());
        mTextViewBottomTip.setText(textID);// R.string.user_account_no_net_hint
        int iconID = getResources().getIdentifier(
                "accelerate_fail_icon", "drawable", getPackageName());
        // The WithIntrinsicBounds variant takes resource ids and sizes the icon itself; 0 leaves a
        // side empty, which is how the other tip methods remove this icon.
        mTextViewBottomTip.setCompoundDrawablesWithIntrinsicBounds(iconID, 0, 0, 0);
    }

    /**
     * 正常的提示
     */
    private void showNetworkNormalTip() {
        // The normal bottom text, with any icon removed.
        int textID = getResources().getIdentifier(
                "user_no_account_hint", "string", getPackageName());
        mTextViewBottomTip.setText(textID);// R.string.user_no_account_hint
        mTextViewBottomTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * 注册的提示
     */
    private void showNetworkRegistTip() {
        int textID = getResources().getIdentifier(
                "user_account_regist_hint", "string", getPackageName());
        mTextViewBottomTip.setText(textID);// R.string.user_account_regist_hint
        mTextViewBottomTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * 没有提示
     */
    private void showNetworkEmptyTip() {
        mTextViewBottomTip.setText("");
        mTextViewBottomTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * 进入登录中状态,锁定输入
     */
    private void setProcessStart() {
        // Both clear buttons are hidden while a request runs; setProcessFinish does not show them
        // again, and the focus and text listeners do that later.
        mButtonClearUserName.setVisibility(View.INVISIBLE);
        mButtonClearUserPassword.setVisibility(View.INVISIBLE);

        // login不能点
        mLLayoutLogin.setClickable(false);
        int textID = getResources().getIdentifier(
                "logining", "string", getPackageName());
        mTextViewLogin.setText(textID);// R.string.logining
        // Only the dots of the current view animate; setProcessFinish hides the same one by the
        // same flag.
        if (mIsInRegisterUI) {
            mAnimationDotRegist.show();
        } else {
            mAnimationDotLogin.show();
        }
        // 锁住几个不允许编辑
        mEditTextUserName.setTextColor(Color.GRAY);
        // setFocusable(false) also turns off focus in touch mode, which is why setProcessFinish
        // restores it with setFocusableInTouchMode(true).
        mEditTextUserName.setFocusable(false);
        mEditTextUserName.setEnabled(false);

        mLLayoutPhoneRegist.setClickable(false);
        mEditTextUserPassword.setTextColor(Color.GRAY);
        mEditTextUserPassword.setFocusable(false);
        mEditTextUserPassword.setEnabled(false);
    }

    /**
     * 结束登录中状态,解锁输入
     */
    private void setProcessFinish() {
        // LoginHandler calls this before looking at any message, the what-3 network message
        // included, so it also runs when the form was never locked.
        mLLayoutLogin.setClickable(true);
        int textID = getResources().getIdentifier(
                "login_ok_button", "string", getPackageName());
        mTextViewLogin.setText(textID);// R.string.login_ok_button
        // 解锁所有的
        mEditTextUserName.setTextColor(Color.BLACK);
        mEditTextUserName.setEnabled(true);
        mEditTextUserName.setFocusableInTouchMode(true);
        // Unlocking sets a 40dp right padding, while cleanErrorTips uses 35dp.
        mEditTextUserName.setPadding(0, 0, CommonUtils.dip2px(this, 40), 0);
        if (mIsInRegisterUI) {
            mAnimationDotRegist.hide();
        } else {
            mAnimationDotLogin.hide();
        }

        mLLayoutPhoneRegist.setClickable(true);
        mEditTextUserPassword.setTextColor(Color.BLACK);
        mEditTextUserPassword.setEnabled(true);
        mEditTextUserPassword.setFocusableInTouchMode(true);
        mEditTextUserPassword.setPadding(0, 0, CommonUtils.dip2px(this, 40), 0);
    }

    /**
     * 恢复LoginUI
     */
    private void resumeLoginUI() {
        int titleTextID = getResources().getIdentifier("login", "string", getPackageName());
        mTextViewTitle.setText(titleTextID);// R.string.login
        mEditTextUserPassword
        .setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        // loadLastLoginInfo returns early while mIsInRegisterUI is true, and the flag is only set
        // to false further down.
        loadLastLoginInfo();

        int hintID = getResources().getIdentifier(
                "user_account_edit_hint", "string", getPackageName());
        mEditTextUserName.setHint(hintID);// R.string.user_account_edit_hint
        // 密码框的下一个焦点是登录按钮
        int nextFocusDownID = getResources().getIdentifier(
                "layout_login", "id", getPackageName());
        // Moving down from the password field goes to the login layout, which acts as the login
        // button.
        mEditTextUserPassword.setNextFocusDownId(nextFocusDownID);// R.id.layout_login
        mLLayoutLogin.setVisibility(View.VISIBLE);

        // From here the listeners run their login branches again, and the bottom tip goes back to
        // the normal text.
        mIsInRegisterUI = false;
        showNetworkNormalTip();
    }

    /**
     * 读取上次登录用户信息
     */
    private void loadLastLoginInfo() {
        // Saved data is only filled into the login view.
        if (mIsInRegisterUI) {
            return;
        }
        // When no record is found for the name, loginUser is null and the password stays empty, so
        // only the name, if any, is filled in.
        String username = CommonUtils.getLastLoginUser(this);
        LoginUser loginUser = CommonUtils.getLoginUserByUsername(this, username);
        String password = "";
        if (loginUser != null) {
            // 登录类型为1或用户名为"nil"时不回填帐号和密码
            if (loginUser.getLoginType() == 1
                    || "nil".equals(loginUser.getUserName())) {
                // A record of login type 1, or one named "nil", fills in nothing; focus goes to
                // the empty name field.
                mEditTextUserName.requestFocus();
                return;
            }
            password = loginUser.getPassWord();
        }
        // With no saved name only focus is set; otherwise the name is filled and focus goes to the
        // password when no password is stored.
        if (TextUtils.isEmpty(username)) {
            mEditTextUserName.requestFocus();
        } else {
            mEditTextUserName.setText(username);
            // Hidden again because the setText above made the name watcher show it.
            mButtonClearUserName.setVisibility(View.INVISIBLE);
            if (TextUtils.isEmpty(password)) {
                mEditTextUserPassword.requestFocus();
                mUseSavedPassword = false;
            } else {
                // Ten stars mark a saved password. The real value is never put into the field;
                // login() uses autoLogin instead while the name and the stars still match.
                mEditTextUserPassword.setText("**********");
                // This must come after the setText above: writing the stars fires the password
                // watcher, whose onTextChanged sets the flag to false.
                mUseSavedPassword = true;
            }
        }
    }

    /**
     * Window position for the error popup: the name layout's x, and its y moved up by its measured
     * height. E.g. a layout at y 300 with height 120 gives y 180. Before layout the height is 0
     * and no shift happens.
     */
    private int[] getAccountErrPopupLoc() {
        int[] ret = new int[2];
        int viewID = getResources().getIdentifier(
                "layout_login_name", "id", getPackageName());
        View nameLayout = findViewById(viewID);
        nameLayout.getLocationInWindow(ret);// ret[]第一个元素放的是x坐标,第二个是y
        ret[1] -= nameLayout.getMeasuredHeight();
        return ret;
    }

    private void showCustomPop(String content) {
        // A previous popup is dismissed first, so mPopupWindow only ever refers to the one shown.
        dismissPopupWindow();

        int layoutID = getResources().getIdentifier(
                "login_error_tip", "layout", getPackageName());
        View v = LayoutInflater.from(this).inflate(layoutID, null);// this是context

        int tip_view_id = getResources().getIdentifier("tip", "id", getPackageName());
        TextView tip_view = (TextView) v.findViewById(tip_view_id);
        tip_view.setText(content);

        int[] loc = getAccountErrPopupLoc();// 给定弹出的位置  loc是location
        // Created not focusable, so focus and the keyboard stay with the edit fields while the tip
        // shows.
        mPopupWindow = new PopupWindow(v, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, false);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow
        .showAtLocation(mEditTextUserName, Gravity.LEFT | Gravity.TOP, loc[0],
                loc[1]);
        mEditTextUserName.setPadding(0, 0, CommonUtils.dip2px(this, 40), 0);
        // Any later text change runs cleanErrorTips, which removes this popup.
        mTipsUserNameShown = true;
    }

    private void dismissPopupWindow() {
        if (mPopupWindow == null) {
            return;
        }
        // The reference is dropped only after the checks succeed; if dismiss throws, mPopupWindow
        // keeps the old popup and the error is only printed.
        try {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            mPopupWindow = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * User Name or Password 输入变化监听器
     * 
     */
    private class LoginTextWatcher implements TextWatcher {
        /**
         * One instance per field; the button passed in says which field it watches.
         */
        Button mClearBtn;

        LoginTextWatcher(Button button) {
            mClearBtn = button;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // 改变密码时隐藏用户名的清除按钮,且不再使用保存的密码
            if (mClearBtn == mButtonClearUserPassword) {
                // This also fires for setText from code, such as the stars in loadLastLoginInfo or
                // the empties in onActivityResult.
                mButtonClearUserName.setVisibility(View.INVISIBLE);
                mUseSavedPassword = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every change, from code as well, so any setText on either field clears the
            // error tips; code that shows a tip must set the text first.
            mClearBtn.setVisibility(s.length() > 0 ? View.VISIBLE
                    : View.INVISIBLE);
            // 清除曾经显示过的错误提示
            cleanErrorTips();
        }

    }

    /**
     * Static, holding the activity only weakly, so a pending message does not keep a closed
     * activity in memory.
     */
    private static class VerifyCodeHandler extends Handler {
        WeakReference<LoginActivity> mContextRef;

        /**
         * 获得Activity引用
         * 
         * @param activity
         */
        public VerifyCodeHandler(LoginActivity activity) {
            mContextRef = new WeakReference<LoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginActivity mContext = mContextRef.get();
            if (mContext == null) {
                return;
            }
            // Message 1 carries the image under "verifyCodeBitMap" and its key under "verifyKey";
            // storing the key and showing the code row together lets the next login() send both.
            // Other codes are ignored.
            switch (msg.what) {
                case 1:
                    Bundle bundle = msg.getData();
                    Bitmap bitmap = bundle.getParcelable("verifyCodeBitMap");
                    mContext.imageviewVerifycode.setImageBitmap(bitmap);
                    mContext.verifyKey = bundle.getString("verifyKey");
                    mContext.llVerifycode.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ")");

        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only the registration round trip, with request and result both 10000, is handled.
            // Any exception, such as from null data or missing extras, is printed and the form is
            // left as it was.
            if (requestCode == 10000 && resultCode == 10000) {
               // 从注册界面返回的话读取注册的用户信息
                Bundle bundle =  data.getExtras();
                String password = bundle.getString("password");
                String checkSum = bundle.getString("checkSum");
                String userName = bundle.getString("username");// 注册名
                // Kept so LoginHandler can fall back to it if the server answers with an empty
                // name.
                mUserName = userName;
                // Both fields are emptied; the password setText makes the watcher reset
                // mUseSavedPassword.
                mEditTextUserName.setText("");
                mEditTextUserPassword.setText("");
                // Logs the new account in through XLUserUtil directly, with its name, password and
                // checksum; the result still reaches mLoginHandler, like a normal login.
                XLUserUtil.getInstance().userLogin(userName, false, password,
                		 checkSum,"", "", xlOnUserListener, mLoginHandler);
                setProcessStart();
                isRegisteredLogin.set(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Public and static, holding the activity only weakly; results are applied only while the
     * activity exists and has not gone through onDestroy.
     */
    public static class LoginHandler extends Handler {
        public WeakReference<LoginActivity> mContextRef;

        LoginHandler(LoginActivity loginActivity){
            mContextRef = new WeakReference<LoginActivity>(loginActivity);
        }
        @Override
        public void handleMessage(Message msg) {
            LoginActivity mContext = mContextRef.get();
            // Messages that arrive after onDestroy, or after the activity is collected, are
            // dropped. The check happens before any view is touched.
            if (mContext == null || mContext.getDestroyFlag()) {
                return;
            }
            // The form is unlocked for every message, before the switch looks at its kind.
            mContext.setProcessFinish();
            switch (msg.what) {
                case 2:
                    int result = msg.arg1;
                    Log.d(TAG, LoginResult.getResultMessage(result));
                    if (result == LoginResult.SUCCESS) {// 成功
                        Bundle bundle = msg.getData();
                        if (mContext.mLoginService != null) {
                            Log.d(TAG, "Start Save User");
                            // Marks the shared service as logged in, which onKeyDown and the back
                            // text read through getIsLogin, and hands it the result bundle.
                            LoginService.getInstance().setIsLogin(true);
                            LoginService.getInstance().setLoginUserInfo(bundle);
                        }
                        
                        String userName=bundle.getString("username");
                        // An empty returned name falls back to the name of this attempt: typed in
                        // login(), or just registered. The fallback is an empty string if neither.
                        if("".equals(userName)){
                        	userName=mContext.mUserName==null?"":mContext.mUserName;// 返回的用户名为空时使用输入的用户名
                        }

                        // Stores the returned id, password and checksum with the chosen name, so
                        // loadLastLoginInfo can fill in this account next time.
                        CommonUtils.saveLoginUser(
                                mContext,
                               bundle.getInt("userid"),
                               userName,
                               bundle.getString("password"),
                                bundle.getString("checkSum"), 2);
                         // Finishing runs onDestroy, which reports the finish to the game
                         // listener.
                         mContext.finish();
                          break;
                    }
                    // Every failed result shows its message in the popup above the name field.
                    mContext.showCustomPop(LoginResult.getResultMessage(result));
                      // 将光标移到密码末尾，以便更改
                    String tempPwd = mContext.mEditTextUserPassword.getText().toString();
                    if (tempPwd != null) {
                        mContext.mEditTextUserPassword.setSelection(tempPwd.length());
                    }
                    // 登录失败，按需获取图片验证码
                    String lastVerifyCode = mContext.mTextViewVerifycode.getText().toString();
                    mContext.mTextViewVerifycode.setText("");//登录失败清空mTextViewVerifycode

                    // Each failure throws away the old key; a new one arrives only with the next
                    // image.
                    mContext.verifyKey = "";
                    // NEED_VERIFY_CODE shows the code row, tells the service a code is now needed,
                    // and requests an image.
                    if (result == LoginResult.NEED_VERIFY_CODE) {
                       mContext.llVerifycode.setVisibility(View.VISIBLE);
                       mContext.mLoginService.setIsNeedVerifyCode(true);

                      XLUserUtil.getInstance().getVerifyCode(VerifyCodeType,
                                    mContext.xlOnUserListener,
                                    mContext.mVerifyCodeHandler);
                         mContext.mTextViewVerifycode.requestFocus();//获取验证码
                      }
                    // A new image is also requested on WRONG_VERIFY_CODE, or after any other
                    // failure where a code was typed that does not start with "!". E.g. typed
                    // "ab12" with WRONG_PASSWORD fetches one; an empty code does not.
                    if (result == LoginResult.WRONG_VERIFY_CODE) {
                      XLUserUtil.getInstance().getVerifyCode(VerifyCodeType,
                                    mContext.xlOnUserListener,
                                    mContext.mVerifyCodeHandler);
                      mContext.mTextViewVerifycode.requestFocus();//获取验证码
                      } else if (!TextUtils.isEmpty(lastVerifyCode)
                             && !lastVerifyCode.startsWith("!")) {
                         XLUserUtil.getInstance().getVerifyCode(VerifyCodeType,
                                    mContext.xlOnUserListener,
                                    mContext.mVerifyCodeHandler);
                        mContext.mTextViewVerifycode.requestFocus();//获取验证码
                       }
                     // On a wrong password, focus ends in the password field, whose cursor was
                     // moved to the end above.
                     if (result == LoginResult.WRONG_PASSWORD) {
                            mContext.mEditTextUserPassword.requestFocus();
                        }
                    break;
                // Posted by login() 500 ms after a repeated offline tap, to show the no-network
                // tip again.
                case 3:
                    mContext.showNoNetworkTip();
                    break;
            }
            }
    }

    /**
     * mUserName
     * @return 最近一次登录时用户输入的名称
     */
    public String getUserName() {
        // Null until login() or onActivityResult sets it; afterwards it holds the typed or
        // just-registered name.
        return mUserName;
    }

    /**
     * Read by LoginHandler to skip results after onDestroy; onResume sets it back to false.
     */
    public boolean getDestroyFlag() {
        return isDestroyedFlag;
    }

}
