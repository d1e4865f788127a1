/*
 * Builds a cancel dialog from layout and style resources looked up by name in the host app's
 * package. It wires up a dismiss icon, an optional negative-button callback, two fixed link tiles
 * and a promotional image. create() starts a background thread that asks a server for the image
 * and link URLs through getPushAdInfo, which falls back to built-in defaults. That thread then
 * posts back to the image view's thread to show the picture and attach a click handler. Every link
 * click goes through jumpToUrl, which wraps the target in a jump URL, adds the logged-in user's
 * jump key when there is one, and opens it in GameWebViewActivity.
 */
package com.cyvolio.niux.mobilegame.sdk.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.cyvolio.niux.mobilegame.sdk.platform.NiuxMobileGame;
import com.cyvolio.niux.mobilegame.sdk.ui.GameWebViewActivity;
import com.cyvolio.niux.mobilegame.sdk.util.http.HttpUtils;
import com.cyvolio.niux.mobilegame.sdk.vo.PushAdInfo;
import com.cyvolio.niux.mobilegame.sdk.vo.User;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

public class XLCancelDialog extends Dialog {

    /**
     * 没有推广信息时使用的默认图片和链接
     */
    private static final String DEFAULT_PUSHAD_IMGURL = "http://img.example/20151127/1448589675288.jpg";
    private static final String DEFAULT_PUSHAD_LINKURL = "http://mall.example/scoremall/gamecenter/";

    public XLCancelDialog(Context context) {
        super(context);
    }

    public XLCancelDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Collects settings before create() builds the dialog; each setter returns the builder so
     * calls can be chained.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private View contentView;
        
        // Assigned in create() and read later by the background thread's posted task to show the
        // promo image and attach its click handler.
        private ImageView mIVDlgPushAd;
        
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set a custom content view for the Dialog.
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }
        
        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        public XLCancelDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            
            int mXLCancelDialogStyleID = getResources().getIdentifier("Dialog","style",getPackageName());
            // getIdentifier resolves the style by name at runtime and returns 0 when the host
            // package has no style called Dialog, in which case the dialog falls back to the
            // default theme.
            final XLCancelDialog dialog = new XLCancelDialog(context,
            		mXLCancelDialogStyleID);
            int mDialogNormalLayoutID = getResources().getIdentifier("dialog_normal_layout","layout",getPackageName());
            View layout = inflater.inflate(mDialogNormalLayoutID, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The inflated layout must contain views with each of these ids, because every lookup
            // result below is cast and used without a null check.
            int mIVDismissBtnID = getResources().getIdentifier("dialog_dismiss_btn","id",getPackageName());
            ImageView mDismissBtn = (ImageView) layout.findViewById(mIVDismissBtnID);
            mDismissBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            int mBtNegativeID = getResources().getIdentifier("negativeButton","id",getPackageName());
            // Without a listener the negative button gets no click handler. With one, a click
            // calls the listener with BUTTON_NEGATIVE but does not dismiss the dialog itself.
            if(negativeButtonClickListener != null){
                Button mButton = (Button) layout.findViewById(mBtNegativeID);
                mButton.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                negativeButtonClickListener.onClick(dialog,
                                        DialogInterface.BUTTON_NEGATIVE);
                            }
                        });
            }

			int mIVDlgPushAdId = getResources().getIdentifier("dialog_push_ad","id",getPackageName());
            mIVDlgPushAd = (ImageView) layout.findViewById(mIVDlgPushAdId);

            //获取图片:网络请求在后台线程,取到后在界面线程设置图片和点击跳转
            new Thread() {
				@Override
				public void run() {
					// getPushAdInfo does blocking network I/O, so it runs on this thread and not
					// on the UI thread, where Android forbids network access.
					Map<String, String> pushAdInfo = getPushAdInfo();
					final String pushAdLinkUrl = pushAdInfo.get("pushAdLinkUrl");
					String pushAdImgUrl = pushAdInfo.get("pushAdImgUrl");
					Bitmap pngBM = null;
					// If the image can't be fetched or decoded, pngBM stays null and the posted
					// task clears the image view, but the click handler is still attached with the
					// resolved link.
					try (InputStream in = new URL(pushAdImgUrl).openStream()) {
						pngBM = BitmapFactory.decodeStream(in);
					} catch (IOException e) {
						e.printStackTrace();
					}
					final Bitmap adBitmap = pngBM;
					// View.post queues the runnable on the UI thread, the only thread allowed to
					// change views.
					mIVDlgPushAd.post(new Runnable() {
						@Override
						public void run() {
							mIVDlgPushAd.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									String title = "礼包";
									jumpToUrl(pushAdLinkUrl, title);
								}
							});
							mIVDlgPushAd.setImageBitmap(adBitmap);
						}
					});
				}
			}.start();
			
			//底部2按钮
			int mLLDlgGiftpackageId = getResources().getIdentifier("dialog_giftpackage","id",getPackageName());
            LinearLayout mDlgGiftpackage = (LinearLayout) layout.findViewById(mLLDlgGiftpackageId);
            // Both bottom tiles open fixed URLs; only the promo image uses links supplied by the
            // server.
            mDlgGiftpackage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String url = "http://mall.example/scoremall/gamegift/sdk/index.html?advno=201508271024314997";
					String title = "礼包";
					jumpToUrl(url, title);
				}
			});
            
            int mLLDlgActivityID = getResources().getIdentifier("dialog_activity","id",getPackageName());
            LinearLayout mDlgActivity = (LinearLayout) layout.findViewById(mLLDlgActivityID);
            mDlgActivity.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String url = "http://mall.example/scoremall/activities/sdk_actlist.html?advno=201508170092944124";
					String title = "活动";
					jumpToUrl(url, title);
				}
			});

            dialog.setContentView(layout);

            return dialog;
        }
        
        //获取推荐图片返回结果,出错返回默认值
        private Map<String, String> getPushAdInfo(){
        	// Returns a map with the keys pushAdLinkUrl and pushAdImgUrl. The default pair comes
        	// back on a non-200 status, a null parse result, an rtn other than 0, missing data,
        	// either key absent, or any exception thrown while reading or parsing the body.
        	Map<String, String> pushAdInfo = new HashMap<String, String>();
        	Map<String, String> parameters = new HashMap<String, String>();
        	Map<String, String> defaultReturnPushAdInfo = new HashMap<String, String>();
        	//默认值
        	defaultReturnPushAdInfo.put("pushAdLinkUrl", DEFAULT_PUSHAD_LINKURL);
        	defaultReturnPushAdInfo.put("pushAdImgUrl", DEFAULT_PUSHAD_IMGURL);
        	HttpResponse response = HttpUtils.get("http://api.example/mobile/getSDKImageLink.do", parameters);
        	String responseStr = null;
        	try{
	        	if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	                responseStr = EntityUtils.toString(response.getEntity());
	            }else{
	            	return defaultReturnPushAdInfo;
	            }
	        	PushAdInfo pushAdInfoVo = new Gson().fromJson(responseStr, PushAdInfo.class);
	        	if(pushAdInfoVo != null && pushAdInfoVo.getRtn() == 0 && pushAdInfoVo.getData() != null && 
	        			pushAdInfoVo.getData().get("pushAdLinkUrl")!= null &&
	        			pushAdInfoVo.getData().get("pushAdImgUrl") != null){
	        		Map<String, String> map = pushAdInfoVo.getData();
	        		//json解析
	        		pushAdInfo.put("pushAdLinkUrl", map.get("pushAdLinkUrl"));
	        		pushAdInfo.put("pushAdImgUrl", map.get("pushAdImgUrl"));
	            }else{
	            	return defaultReturnPushAdInfo;
	            }
       	
        	}catch(Exception e){
        		return defaultReturnPushAdInfo;
        	}
        	return pushAdInfo;
        }
        
        //登录跳转
        private void jumpToUrl(final String url,final String title) {
        	// A logged-in user gets the https jump URL carrying their jump key; otherwise the http
        	// form without a key is used. In both cases the target is encoded first so that its
        	// own ?, & and = characters don't split the outer query.
        	User user = NiuxMobileGame.getInstance().getLoginUser();
        	String loadUrl = "";
        	String encodedUrl = encodeQueryParam(url);
        	if (null != user) {
        		loadUrl = "https://jump.example/jump/?jump_key=" + user.getJumpKey() + "&u1="+ encodedUrl;
        	} else {
        		loadUrl = "http://jump.example/jump/?u1="+ encodedUrl;
        	}
        	
			Intent intent = new Intent(context, GameWebViewActivity.class);
			// NEW_TASK lets startActivity work when the builder's context is not an Activity, such
			// as an application context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 
			intent.putExtra("loadurl", loadUrl);
			intent.putExtra("loadtitle", title);
			context.startActivity(intent);
        }

        private static String encodeQueryParam(String value) {
        	if (value == null) {
        		return null;
        	}
        	try {
        		return URLEncoder.encode(value, "UTF-8");
        	} catch (UnsupportedEncodingException e) {
        		return value;
        	}
        }

        // Resources and the package name both come from the builder's context, so every by-name
        // resource lookup in create() resolves against the host app's package.
        private Resources getResources() {
        	return context.getResources();
        }
        
        private String getPackageName() {
        	return context.getPackageName();
        }
    }
}
