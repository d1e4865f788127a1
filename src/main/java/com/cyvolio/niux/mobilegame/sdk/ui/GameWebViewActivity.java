/*
 * Hosts a WebView that loads the URL passed in the "loadurl" extra, under a title bar with a back
 * button and an enter-game button. The title-bar back button and the hardware back key step back
 * through page history, and once history is empty they close the activity with result code 2.
 * Links stay in the WebView only for http/https hosts ending in the trusted suffix: other web
 * links and downloads go to an external viewer, and other schemes are dropped. Pages reach native
 * code through the "xlniuxmobilewebview" bridge to pay, copy text, dial or register a pay-finished
 * callback. The payment result returns through mHandler as a JavaScript call, and the registered
 * callback runs when the user leaves through enterGame.
 */
package com.cyvolio.niux.mobilegame.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.niux.mobilegame.sdk.platform.NiuxMobileGame;
import com.cyvolio.niux.mobilegame.sdk.services.GameWebViewActivityCallBack;
import com.cyvolio.niux.mobilegame.sdk.services.GameWebViewActivityCallBackPayFinish;
import com.cyvolio.niux.mobilegame.sdk.util.ViewUtil;
import com.cyvolio.niux.mobilegame.sdk.util.alipay.AliPayResult;
import com.cyvolio.niux.mobilegame.sdk.util.alipay.MobileSecurePayer;

/** 
 * 游戏后台WebView界面
 * 
 * **/
public class GameWebViewActivity extends Activity {

	private WebView mWebView;
	/**
	 * Waiting overlay, shown from each page start until that page finishes.
	 */
	private LinearLayout mLinearLayoutFloatTips;
	//返回按钮
	private TextView mTextViewGoBack;
	/**
	 * Replaced with each loaded page's document title.
	 */
	private TextView mTextViewTitle;
	 //进入游戏按钮
	private TextView mTextViewEnterGame;
	// 本站网页的域名后缀:只有本站网页在此打开,可以调用JS接口
	private static final String TRUSTED_HOST_SUFFIX = ".example";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts with no callback, so leaving before the page calls callPayFinished runs nothing
		// in enterGame.
		callBack = null;
		// Layouts and animations are looked up by name in the running app's package at runtime, so
		// the resources must exist under these exact names.
		int xlniu_game_webview = this.getResources().getIdentifier("xlniu_game_webview","layout",this.getPackageName());
		this.setContentView(xlniu_game_webview);
		
		//控件ID获取
		mWebView = (WebView) ViewUtil.findView("xlniu_game_webview_view_wv", this);
		mTextViewGoBack=(TextView)ViewUtil.findView("xlniu_game_webview_titlebar_rl_left", this);	
		mTextViewTitle = (TextView) ViewUtil.findView("xlniu_game_webview_titlebar_rl_title", this);
		mTextViewEnterGame = (TextView) ViewUtil.findView("xlniu_game_webview_titlebar_rl_right", this);
		mLinearLayoutFloatTips = (LinearLayout) ViewUtil.findView("xlniu_game_webview_tips_ll", this);
		addListener();
		loadWebView(getIntent().getStringExtra("loadurl"));
	}

	private void addListener(){
		mTextViewGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		mTextViewEnterGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enterGame();
			}
		});
	}

	/**
	 * Runs the pending pay-finished callback if the page registered one, then sets result code 2
	 * and finishes with a slide animation; overridePendingTransition is called right after finish
	 * so the exit transition uses these animations.
	 */
	private void enterGame(){
		if(callBack!=null){
			callBack.callback();
		}
		int in = this.getResources().getIdentifier("translate_between_interface_left_in","anim",this.getPackageName());
		int out = this.getResources().getIdentifier("translate_between_interface_right_out","anim",this.getPackageName());
		this.setResult(2);
		this.finish();
		this.overridePendingTransition(in, out);
	}
	
	/**
	 * 点击返回按钮
	 * ***/
	public void goBack(){
    	if (mWebView.canGoBack()) {  
    		mWebView.goBack();  
        }else{
        	enterGame();
         }  

	}
	

	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebView(String loadUrl) {
		// 支持脚本动态调用
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 不使用缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 外站网页交给浏览器打开,其它协议的链接不打开
				Uri uri = Uri.parse(url);
				boolean web = "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
				if (web && uri.getHost() != null && uri.getHost().endsWith(TRUSTED_HOST_SUFFIX)) {
					return false;
				}
				if (web) {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d("FloatWebActivity", "Start Url : " + url);
				// Every navigation shows the overlay again, so a page that never reports
				// onPageFinished leaves it on screen.
				showWaitingView();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d("FloatWebActivity", "Finish Url : " + url);
				// FloatWebView界面加载完毕后隐藏等待布局
				hideWaitingView();
				// 同时显示真正的网页内容
				mWebView.setVisibility(View.VISIBLE);
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		// 处理网页的alert弹框及标题
		mWebView.setWebChromeClient(new WebChromeClient() {
			// The page's script stays blocked until result.confirm() runs; returning true tells
			// the WebView the alert is handled here instead of by its default dialog.
			public boolean onJsAlert(WebView view, String url, String message,
									 final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						GameWebViewActivity.this)
						.setTitle("提示")
						.setMessage(message)
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										result.confirm();
									}
								});
				// Not cancelable, so the dialog can only close through the confirm button, which
				// is what releases the script.
				builder.setCancelable(false);
				builder.show();
				return true;
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				mTextViewTitle.setText(title);
				super.onReceivedTitle(view, title);
			}
		});

		mWebView.setDownloadListener(new DownloadListener() {

			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype,
										long contentLength) {
				// Downloads are handed to whatever app handles ACTION_VIEW for the URL; the user
				// agent, MIME type and length are not used.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

			}
		});

		// 监听返回键
		mWebView.setOnKeyListener(new View.OnKeyListener() {
			// Acting only on ACTION_DOWN makes one press call goBack once, and returning true
			// stops the down event from reaching the activity.
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				//按下返回键时网页回退，无法回退则进入游戏
				if ((event.getAction() == KeyEvent.ACTION_DOWN)&&(keyCode == KeyEvent.KEYCODE_BACK)) {
					goBack();
					return true;
				}
				return false;
			}
		});

		// Scripts see this object as window.xlniuxmobilewebview, and only its @JavascriptInterface
		// methods are callable from them.
		mWebView.addJavascriptInterface(new JSCallBackService(),
				"xlniuxmobilewebview");

		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);// 不支持缩放
		// Focus is needed so that key events, including back, reach the OnKeyListener set above.
		mWebView.requestFocus();
		mWebView.loadUrl(loadUrl);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();	
		// Runs on every destruction of this activity, whichever path closed it.
		NiuxMobileGame.getInstance().getListener().onAcitvityFinish();
	}
	
	/**
	 * 显示等待界面
	 */
	public void showWaitingView() {
		mLinearLayoutFloatTips.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏等待界面
	 */
	public void hideWaitingView() {
		mLinearLayoutFloatTips.setVisibility(View.GONE);
	}
	
	/**
	 * When JavaScript calls these methods, they run on the WebView's bridge thread, not the UI
	 * thread. Results headed for the page therefore go through mHandler.
	 */
	public class JSCallBackService {
		/**
		 * 支付宝planOne pay
		 * **/
		@JavascriptInterface
		public int callAlipaySPPay(String orderId, int money,
				String serverId, String payext) {
			Log.d("FloatWebActivity", "callAlipaySPPay");
			MobileSecurePayer msp = new MobileSecurePayer(money, orderId, serverId);
			boolean bRet = msp.pay(payext, GameWebViewActivity.this, mHandler);
			Log.d("gameWebActivity", "MobileSecurePayer.pay() = " + bRet);

			return 0;
		}

		@JavascriptInterface
		public void callAlipayWapClientPay(String orderId, int money,
				String payext) {
			System.out.println("here");
		}

		@JavascriptInterface
		public void copyToClipboard(String value) {
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// Leading and trailing whitespace is removed before the text is placed on the
			// clipboard.
			cmb.setText(value.trim());
		}
		
		//支付完成回调
		@JavascriptInterface
		public void callPayFinished(int money,String orderId){
			String serverId = getIntent().getStringExtra("serverId");
			callBack = new GameWebViewActivityCallBackPayFinish(serverId,money,orderId);
		}
		
		@JavascriptInterface
		public void callPhone(String phoneNum){
			Log.d("gameWebActivity", "phoneNum = " + phoneNum);
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call,
			// so no call permission is needed.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel://" + phoneNum));
			startActivity(intent);
		}
		
	}
	
	/**
	 * Written on the bridge thread by callPayFinished and read on the UI thread by enterGame; null
	 * means there is nothing to run.
	 */
	private GameWebViewActivityCallBack callBack;
	
	/**
	 * Created while the activity is built on the main thread, so it binds to the main looper and
	 * handleMessage may touch mWebView.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// Message 1 carries the payer's raw result string in obj. The return of
				// getResult() is discarded; only getResultStatus() goes to the page.
				AliPayResult payResult = new AliPayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 将支付结果状态回传给网页
				mWebView.loadUrl("javascript:pageObj.zfbSPClientCallback("
						+ resultStatus + ")");
				break;
			}
			default:
				break;
			}
		};
	};
	
	
}
