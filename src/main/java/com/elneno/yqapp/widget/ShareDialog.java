/*
 * Shows a dialog of share targets (WeChat friends, WeChat favorites, WeChat Moments, QQ and Sina
 * Weibo). A tap on a target hides the target list, shows the waiting panel and sends a ShareSDK
 * request built from the title, shortened text, url and the launcher image. Callers set these with
 * setTitle, setText and setUrl before a target is tapped, because the click handlers read the
 * fields at that moment. The shared paListener writes the outcome to Constants.SHARE_STATUS and
 * closes the dialog. The SDK is started in the constructor and stopped in dismiss.
 */
package com.elneno.yqapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.raldavio.kykx.R;

import com.elneno.yqapp.app.Constants;
import com.elneno.yqapp.utils.BitmapUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * share dialog
 */
public class ShareDialog extends Dialog{
	/**
	 * main holds the target buttons and tooltip the waiting panel; every target handler swaps
	 * their visibility before sharing.
	 */
	LinearLayout main, tooltip;
	View shareWX, shareWX_collect, shareWX_moment, shareQQ, shareWB;
	Button share_cancel;
	Context context;
	/**
	 * Content supplied by the caller through the setters and read only when a target is tapped.
	 */
	String title, text, url;

	public ShareDialog(Context context) {
		super(context, R.style.Translucent_NoTitle);
		this.context = context;
		//初始化shareSDK，记得调用stopSDK
		ShareSDK.initSDK(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);
		// A touch outside the dialog closes it through dismiss, so the SDK is stopped on that path
		// as well.
		setCanceledOnTouchOutside(true);

		main = (LinearLayout) findViewById(R.id.layout_share_main);
		tooltip = (LinearLayout)findViewById(R.id.layout_share_tooltip);
		shareWX = findViewById(R.id.layout_share_wx_friend);
		shareWX_collect = findViewById(R.id.layout_share_wx_collect);
		shareWX_moment = findViewById(R.id.layout_share_wx_moment);
		shareQQ = findViewById(R.id.layout_share_qq_friend);
		shareWB = findViewById(R.id.layout_share_wb_sina);
		share_cancel = (Button) findViewById(R.id.btn_share_cancel);

		// WeChat friend share is sent as a webpage card whose link is url and whose thumbnail is
		// the launcher image.
		shareWX.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				main.setVisibility(View.GONE);
				tooltip.setVisibility(View.VISIBLE);
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setTitle(title); 
				// The url is added on its own line after the text, so text "Hi" and url "u" give
				// "Hi\nu".
				sp.setText(text + "\n" + url);
				
				sp.setImageData(BitmapUtil.readBitMap(context, R.drawable.ic_big_launcher));
				sp.setUrl(url);   
				sp.setShareType(Platform.SHARE_WEBPAGE);
				// This lookup passes the context, while the favorites, QQ and Weibo lookups use
				// only the platform name.
				Platform weixin = ShareSDK.getPlatform(context, Wechat.NAME);   
				weixin.setPlatformActionListener(paListener); // 设置分享事件回调 
				// 执行图文分享  
				weixin.share(sp);
			}
		});
		shareWX_collect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				main.setVisibility(View.GONE);
				tooltip.setVisibility(View.VISIBLE);
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setTitle(title); 
				sp.setText(text + "\n" + url);
				sp.setImageData(BitmapUtil.readBitMap(context, R.drawable.ic_big_launcher));
				sp.setUrl(url);   
				sp.setShareType(Platform.SHARE_WEBPAGE);
				Platform weixin_collect = ShareSDK.getPlatform(WechatFavorite.NAME);   
				weixin_collect.setPlatformActionListener(paListener); // 设置分享事件回调 
				// 执行图文分享  
				weixin_collect.share(sp);
			}
		});
		// Same request as the friend share, sent to WeChat Moments.
		shareWX_moment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				main.setVisibility(View.GONE);
				tooltip.setVisibility(View.VISIBLE);
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setTitle(title); 
				sp.setText(text + "\n" + url);
				sp.setImageData(BitmapUtil.readBitMap(context, R.drawable.ic_big_launcher));
				sp.setUrl(url);   
				sp.setShareType(Platform.SHARE_WEBPAGE);
				Platform weixin_moment = ShareSDK.getPlatform(context, WechatMoments.NAME);   
				weixin_moment.setPlatformActionListener(paListener); // 设置分享事件回调 
				// 执行图文分享  
				weixin_moment.share(sp);
			}
		});
		// QQ takes its link from setTitleUrl and sets no share type, unlike the WeChat handlers.
		shareQQ.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				main.setVisibility(View.GONE);
				tooltip.setVisibility(View.VISIBLE);
				Platform qq;
				Platform.ShareParams sp = new Platform.ShareParams();
				//设置标题
				sp.setTitle(title); 
				//设置超链接
				sp.setTitleUrl(url);
				//设置描述
				sp.setText(text + "\n" + url);
				//设置图片bitmap对象
				sp.setImageData(BitmapUtil.readBitMap(context, R.drawable.ic_big_launcher));
				qq = ShareSDK.getPlatform(QQ.NAME);
			
				// 设置分享事件回调
				qq.setPlatformActionListener(paListener);
				qq.share(sp);
			}
		});
		// Weibo gets no title field; its text is built from title, not text, followed by the url.
		shareWB.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				main.setVisibility(View.GONE);
				tooltip.setVisibility(View.VISIBLE);
				Platform sina;
				Platform.ShareParams sp = new Platform.ShareParams();
				//设置描述
				sp.setText(title + "\n" + url);
				//设置图片bitmap对象
				sp.setImageData(BitmapUtil.readBitMap(context, R.drawable.ic_big_launcher));
				sina = ShareSDK.getPlatform(SinaWeibo.NAME);
			
				// 设置分享事件回调
				sina.setPlatformActionListener(paListener);
				sina.SSOSetting(false);
				sina.share(sp);
			}
		});
		share_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Overridden so that every close stops the SDK: cancel button, outside touch and all three
	 * callbacks.
	 */
	@Override
	public void dismiss() {
		//记得stopSDK
		ShareSDK.stopSDK();
		super.dismiss();
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	/**
	 * Text longer than 40 characters is cut to its first 30 plus "...". A 41-character text
	 * becomes 33 characters, while a 40-character text is kept whole.
	 */
	public void setText(String detail_content){
		String text = detail_content;
		if(text.length() > 40){
			text  = text.substring(0, 30) + "...";
		}
		
		
		this.text = text;
	}
	
	public void setUrl(String url){
		this.url = url;
	}
	
	/**
	 * 分享回调函数
	 */
	PlatformActionListener paListener = new PlatformActionListener() {  
	    
	    @Override  
	    public void onError(Platform pf, int action, Throwable t) {
	    	Log.e("pf.getName()", pf.getName());
	    	Log.e("SinaWeibo.NAME", SinaWeibo.NAME);
	    	// Set to 2 first, so any error that is not decoded below keeps this generic error
	    	// code.
	    	Constants.SHARE_STATUS = 2;
	    	//新浪微博有处理，失败和取消都在这里处理。
	    	if(null != pf && null != pf.getName() && SinaWeibo.NAME.equalsIgnoreCase(pf.getName()) && null != t.getMessage()){

	    		try {
					JSONObject jsonAll = new JSONObject(t.getMessage());
					Log.e("jsonAll", jsonAll.toString());
					if(null != jsonAll){
						Log.e("jsonAll!=null", "jsonAll!=null");
						// The "error" value is itself a JSON string, so
						// {"error":"{\"error_code\":N}"} sets SHARE_STATUS to N.
						String strErr = jsonAll.getString("error");
						//error 字段的值本身又是一段 JSON 字符串
						JSONObject jsonErr = new JSONObject(strErr);

						Log.e("jsonErr", jsonErr.toString());
						if(null != jsonErr){
							Log.e("jsonErr!=null", "jsonErr!=null");
							Log.e("Constants.SHARE_STATUS", Constants.SHARE_STATUS + "");
							Constants.SHARE_STATUS= jsonErr.getInt("error_code");
						}
					}	    		
				} catch (JSONException e) {
					Log.e("JSONException", e.getMessage());
					e.printStackTrace();
				}
	    	}
	    	Log.e("onError", t.getMessage() + "");
	    	dismiss();
	    }  

	    @Override  
	    public void onComplete(Platform pf, int paramInt, HashMap<String, Object> res) {  
	    	// 1 marks a completed share.
	    	Constants.SHARE_STATUS = 1;
	    	dismiss();
	    }  

	    @Override  
	    public void onCancel(Platform pf, int paramInt) {
	    	// 3 marks a cancelled share.
	    	Constants.SHARE_STATUS = 3;
	    	dismiss();
	    }  
	};  

}
