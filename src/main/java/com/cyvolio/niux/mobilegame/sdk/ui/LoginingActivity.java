/*
 * Shows the last logged-in user's name, waits three seconds, and then marks LoginService as logged
 * in with the intent's extras and closes with a toast. If the user presses back or taps
 * change-account first, the timer is cancelled, the session is logged out and LoginActivity opens
 * instead.
 */
package com.cyvolio.niux.mobilegame.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.niux.mobilegame.sdk.services.LoginService;
import com.cyvolio.niux.mobilegame.sdk.util.CommonUtils;
import com.cyvolio.niux.mobilegame.sdk.vo.LoginUser;

public class LoginingActivity extends Activity {
	private static final String TAG = LoginingActivity.class.getSimpleName();
	
	private TextView mChangeAccount;
	private TextView mUserName;
	
	/**
	 * Created in onCreate and cancelled by onDestroy, the back key and exchangeAccount.
	 */
	private CountDownTimer timer ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int mainLayoutID = this.getResources().getIdentifier("logining", "layout", this.getPackageName());
		this.setContentView(mainLayoutID);
		
		initUI();
		initUIListener();
		// When no saved user is found, the name view keeps whatever text the layout gives it.
		LoginUser loginUser = CommonUtils.getLoginUserByContext(this);
		if (loginUser == null) {
			Log.e(TAG, "获取上一次登录用户数据失败");
		} else {
			mUserName.setText(loginUser.getUserName());
		}
		
		Intent intent = getIntent();
		// Declared final so onFinish can capture it; when the intent has no extras this is null,
		// and null is what setLoginUserInfo receives.
		final Bundle bundle = intent.getExtras();
		
		/**
		 * 模拟登录过程,3秒后完成登录
		 */
		timer = new CountDownTimer(3000,1000) {
			
		                @Override
		                public void onTick(long millisUntilFinished) {
		                    
		                }
		 
		              @Override
		               public void onFinish() {
		              
                    	//设置是否已登录
            			LoginService.getInstance().setIsLogin(true);
            			LoginService.getInstance().setLoginUserInfo(bundle);
            			Toast.makeText(LoginingActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
            			LoginingActivity.this.finish();
		              }
		            }.start();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops onFinish from marking the user logged in after this screen has
		// already gone.
		timer.cancel();
	}
	
	/**
	 * 按back键时取消登录,切换账号
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After the account switch, the key still goes to super, which handles back as usual;
		// other keys pass straight through.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			timer.cancel();
			exchangeAccount();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initUI(){
		int mChangeAccountID = this.getResources().getIdentifier("text_view_changeaccount", "id", this.getPackageName());
		mChangeAccount = (TextView) findViewById(mChangeAccountID);
		
		int mUserNameID = this.getResources().getIdentifier("text_view_username", "id", this.getPackageName());
		mUserName = (TextView) findViewById(mUserNameID);
	}
	
	private void initUIListener(){
		//更换账号点击
		mChangeAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				exchangeAccount();
			}
		});
	}
	
	private void exchangeAccount(){
		// Cancelled before logout so that the timer cannot set the login state again after logout
		// has cleared it.
		timer.cancel();
		//注销相关登录信息,重新登录
		LoginService.getInstance().logout();
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	

}
