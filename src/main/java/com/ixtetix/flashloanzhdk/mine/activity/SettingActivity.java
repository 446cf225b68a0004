/*
 * Builds the settings screen. Each row, the back arrow and the logout button send clicks to one
 * onClick that opens a screen or web page, shows a share popup, starts a version check or logs
 * out. When the title bar is set up, the stored uid decides whether the logout button is shown,
 * and requestShareInfo fetches share content into shareBean, which the popup later reads. The
 * share-info and logout requests both sign their URL with a timestamp-derived MD5 token, and each
 * response is judged by its rs_code. Share-SDK callbacks become Messages that handleMessage turns
 * into a toast and a popup dismissal.
 */
package com.ixtetix.flashloanzhdk.mine.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.android.volley.VolleyError;
import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.base.BaseActivity;
import com.ixtetix.flashloanzhdk.main.activity.LoginActivity;
import com.ixtetix.flashloanzhdk.main.activity.MainActivity;
import com.ixtetix.flashloanzhdk.main.activity.SetPasswordActivity;
import com.ixtetix.flashloanzhdk.main.bean.ShareBean;
import com.ixtetix.flashloanzhdk.net.NetConstantParams;
import com.ixtetix.flashloanzhdk.net.RefConfig;
import com.ixtetix.flashloanzhdk.utils.ACache;
import com.ixtetix.flashloanzhdk.utils.AESUtil;
import com.ixtetix.flashloanzhdk.utils.CheckVersionUtil;
import com.ixtetix.flashloanzhdk.utils.CommonWebviewUtilActivity;
import com.ixtetix.flashloanzhdk.utils.MD5Util;
import com.ixtetix.flashloanzhdk.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanzhdk.utils.volley.PostRequest;
import com.ixtetix.flashloanzhdk.utils.volley.VolleyManager;
import com.ixtetix.flashloanzhdk.view.SharePopupWindow;
import com.mob.tools.utils.UIHandler;
import com.ppdai.loan.PPDLoanAgent;
import com.tendcloud.tenddata.TCAgent;
import com.treefinance.sdk.GFDAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置activity
 * 
 */
public class SettingActivity extends BaseActivity implements
		Handler.Callback, View.OnClickListener, PlatformActionListener {

	private ImageView titleBackIv;
	private TextView titleTv;
	private RelativeLayout messageSettingLayout;
	private RelativeLayout shareLayout;
	private RelativeLayout aboutShandaiLayout;
	private RelativeLayout helpLayout;
	private RelativeLayout gradeLayout;
	private RelativeLayout versionCheckLayout;
	private RelativeLayout loginPswLayout;
	private TextView aboutShandaiTv;
	private Button exitLoginBtn;

	/**
	 * Recreated on every share click; handleMessage dismisses whichever instance is current, if
	 * any.
	 */
	private SharePopupWindow sharePopup;

	/**
	 * Set only when the share-info reply holds a "share" object, so a share click before that
	 * reply arrives hands the popup null.
	 */
	private ShareBean shareBean;

	private Context context = this;
	private String tag = "SettingActivity";

	/**
	 * Stored user id; 0, which is also the default when the preference is missing, is treated as
	 * not logged in.
	 */
	private int uid = 0;
	
	/**
	 * Initialises the sharing SDK here, on top of the base behavior, so sharing started from this
	 * screen finds it set up.
	 */
	@Override
	public void hideTitleBar() {
		super.hideTitleBar();
		ShareSDK.initSDK(this);
	}

	@Override
	public int getLayoutId() {

		return R.layout.activity_setting;
	}

	@Override
	public void initViews() {
		titleBackIv = (ImageView) findViewById(R.id.title_back_iv);
		titleTv = (TextView) findViewById(R.id.title_tv);
		aboutShandaiTv = (TextView) findViewById(R.id.tv_about_shandai);
		titleTv.setText(getResources().getString(R.string.sm_setting_str));
		messageSettingLayout = (RelativeLayout) findViewById(R.id.rl_message_setting);
		shareLayout = (RelativeLayout) findViewById(R.id.rl_share);
		aboutShandaiLayout = (RelativeLayout) findViewById(R.id.rl_about_shandai);
		helpLayout = (RelativeLayout) findViewById(R.id.rl_help);
		gradeLayout = (RelativeLayout) findViewById(R.id.rl_grade);
		versionCheckLayout = (RelativeLayout) findViewById(R.id.rl_version_check);
		loginPswLayout = (RelativeLayout) findViewById(R.id.rl_login_psw);
		exitLoginBtn = (Button) findViewById(R.id.exit_login_btn);

		//添加关于某某贷
		switch (getPackageName()) {
			// The about-label text depends on the installed package name; only the first two
			// packages keep the share row visible, and every other package hides it.
			case "com.ixtetix.flashloan":
				aboutShandaiTv.setText(getResources().getString(R.string.sm_setting_about_str));
				break;
			case "com.ixtetix.flashloanpre":
				aboutShandaiTv.setText(getResources().getString(R.string.sm_setting_about_str_pre));
				break;
			case "com.ixtetix.flashloanhdk":
				shareLayout.setVisibility(View.GONE);
				aboutShandaiTv.setText(getResources().getString(R.string.sm_setting_about_str_hdk));
				break;
			// Any other package builds the label from the app name, for example "关于" followed by
			// the app_name string.
			default:
				shareLayout.setVisibility(View.GONE);
				aboutShandaiTv.setText("关于" + getResources().getString(R.string.app_name));
		}
	}

	@Override
	public void initData() {
		// Every clickable view shares this activity as its listener, so onClick tells them apart
		// by view id.
		titleBackIv.setOnClickListener(this);
		messageSettingLayout.setOnClickListener(this);
		aboutShandaiLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		gradeLayout.setOnClickListener(this);
		versionCheckLayout.setOnClickListener(this);
		loginPswLayout.setOnClickListener(this);
		exitLoginBtn.setOnClickListener(this);
	}

	@Override
	public void setupTitleBar() {

		// Uses exitLoginBtn, so initViews must already have run; this method also starts a new
		// share-info request each time it is called.
		uid = userPreferences.getInt("uid", 0);

		if (uid == 0) {
			exitLoginBtn.setVisibility(View.GONE);
		}
		if (uid == 0) {
			exitLoginBtn.setVisibility(View.GONE);
		} else {
			exitLoginBtn.setVisibility(View.VISIBLE);
		}

		requestShareInfo();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 分享
		case R.id.rl_share:

			// A fresh popup is built on each click with the current shareBean, then anchored below
			// the view_temp view.
			sharePopup = new SharePopupWindow(this);
			sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					sharePopup.dismiss();
				}
			});
			sharePopup.setContext(this);
			sharePopup.setShareBean(shareBean);
			sharePopup.init();

			sharePopup.showAsDropDown(findViewById(R.id.view_temp));
			break;

		// 消息设置
		case R.id.rl_message_setting:
			TCAgent.onEvent(context, "导航设置", "消息设置");
			MobclickAgent.onEvent(context, "10038");
			startActivity(new Intent(SettingActivity.this,	MessageSettingActivity.class));
			break;

		// 关于
		case R.id.rl_about_shandai:
			TCAgent.onEvent(context, "导航设置", "关于闪贷");
			// The about URL always carries the version name, and the rest of its query depends on
			// the package. With version 1.2 the first package gets aboutUrl + "&v=1.2" and the
			// second adds "&ref=android_pro". Any other package appends the ref code RefConfig
			// returns for the fixed package string.
			Intent intent = new Intent(SettingActivity.this,CommonWebviewUtilActivity.class);
			intent.putExtra("title", "" + getResources().getString(R.string.app_name));
			if ("com.ixtetix.flashloan".equals(getPackageName())) {
				intent.putExtra("url", NetConstantParams.aboutUrl + "&v=" + getVersionName());
			} else if ("com.ixtetix.flashloanpre".equals(getPackageName())) {
				intent.putExtra("url", NetConstantParams.aboutUrl + "&v=" + getVersionName() + "&ref=android_pro");
			} else {
				intent.putExtra("url", NetConstantParams.aboutUrl + "&v=" + getVersionName()
						+ "&ref=" + RefConfig.getRefCode("com.ixtetix.flashloanzhdk"));
			}
			startActivity(intent);
			break;

		// 帮助
		case R.id.rl_help:
			TCAgent.onEvent(context, "导航设置", "帮助中心");
			MobclickAgent.onEvent(context, "10045");

			Intent helpIntent = new Intent(SettingActivity.this,CommonWebviewUtilActivity.class);
			helpIntent.putExtra("title", "帮助中心");
			helpIntent.putExtra("url", NetConstantParams.helpCenterUrl);
			startActivity(helpIntent);
			break;
		// 评分
		case R.id.rl_grade:
			TCAgent.onEvent(context, "导航设置", "我的评分");
			try {
				// Opens this package's store page through the market scheme; if no installed app
				// handles it, startActivity throws ActivityNotFoundException and a toast is shown
				// instead.
				Uri uri = Uri.parse("market://details?id="+ getPackageName());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(context, "无法启动应用市场！", Toast.LENGTH_LONG).show();
			}
			break;
		// 版本检测
		case R.id.rl_version_check:
			TCAgent.onEvent(context, "导航设置", "版本检测");
			CheckVersionUtil checkVersionUtil = new CheckVersionUtil(this);
			checkVersionUtil.checkVersion(1);
			break;
		// 修改登录密码
		case R.id.rl_login_psw:
			startActivity(new Intent(context, SetPasswordActivity.class));
			break;

		// 退出登录
		case R.id.exit_login_btn:
			TCAgent.onEvent(context, "导航设置", "退出登录");
			MobclickAgent.onEvent(context, "10039");
			// Local login state is cleared only later, inside logout's response handler, once the
			// server confirms.
			logout();
			break;

		// 返回
		case R.id.title_back_iv:
			TCAgent.onEvent(context, "导航设置", "返回");
			finish();
			break;
		}
	}

	/**
	 * 获取分享信息
	 */
	private void requestShareInfo() {

		// The auth token is the seconds timestamp concatenated with the secret, MD5-hashed,
		// keeping hex characters 8 to 23. For a 32-character digest that leaves its middle 16
		// characters. If hashing throws, authSign stays empty and the request is still sent.
		long tms = System.currentTimeMillis() / 1000;
		final String appSecret = NetConstantParams.getSecretKey(context);
		String signSource = tms + appSecret;
		final String did = NetConstantParams.getDeviceId(context);
		String authSign = "";
		try {
			authSign = MD5Util.md5(signSource).substring(8, 24);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// authSign is appended directly after articleOtherUrl, so that base string has to end
		// where the token value begins; the timestamp, device id and user id follow as further
		// query parameters.
		String url = NetConstantParams.articleOtherUrl + authSign
				+ "&auth_tms=" + tms + "&auth_did=" + did + "&auth_uid="
				+ NetConstantParams.getUserId(context);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("temp", "temp");

		PostRequest<String> volleyRequest = new PostRequest<String>(url,
				String.class, new OnVolleyResponseListener<String>() {

					@Override
					public void onError(VolleyError error) {
						// A network failure only shows a toast; shareBean keeps whatever value it
						// had.
						Toast.makeText(context, "很抱歉，请稍后再试！",	Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);

							int rs_code = json.optInt("rs_code");
							String rs_msg = json.optString("rs_msg");
							String details = json.optString("details");

							// Only code 1000 counts as success: details is decrypted with the same
							// app secret used for signing, and the "share" fields fill a new
							// ShareBean. Any other code shows the server's rs_msg.
							if (rs_code == 1000) {
								String value = AESUtil.getInstance().decrypt(appSecret, details);
								Log.e(tag + "分享：", value);
								JSONObject shareObject = new JSONObject(value).optJSONObject("share");
								if (null != shareObject) {
									shareBean = new ShareBean();
									shareBean.setImageUrl(shareObject.optString("share_img"));
									shareBean.setText(shareObject.optString("introduce"));
									shareBean.setTitle(shareObject.optString("title"));
									shareBean.setUrl(shareObject.optString("jump_url"));
								}
							} else {
								showToast(rs_msg);
							}
						} catch (Exception e) {
							// JSON or decryption failures are only printed, so shareBean keeps its
							// previous value.
							e.printStackTrace();
						}
					}
				});

		volleyRequest.setShouldCache(false);
		volleyRequest.setParams(appSecret, params);
		VolleyManager.addRequest(volleyRequest, null);
	}

	// 退出登录
	public void logout() {

		// Builds the same signed query as requestShareInfo, this time against logoutUrl, and posts
		// the current user id as "uid".
		long tms = System.currentTimeMillis() / 1000;
		final String appSecret = NetConstantParams.getSecretKey(context);
		String signSource = tms + appSecret;
		final String did = NetConstantParams.getDeviceId(context);
		String authSign = "";
		try {
			authSign = MD5Util.md5(signSource).substring(8, 24);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String url = NetConstantParams.logoutUrl + authSign
				+ "&auth_tms="
				+ tms
				+ "&auth_did=" + did + "&auth_uid="
				+ NetConstantParams.getUserId(SettingActivity.this);
		System.out.println("did+++++++" + did);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", "" + NetConstantParams.getUserId(SettingActivity.this));
		PostRequest<String> volleyRequest = new PostRequest<String>(url,
				String.class, new OnVolleyResponseListener<String>() {

					@Override
					public void onError(VolleyError error) {
						// A network failure only shows a toast and leaves every stored value in
						// place.
						showToast("很抱歉，没有找到网络！");
					}

					@Override
					public void onResponse(String response) {
						System.out.println(tag + "***********" + response);
						try {
							JSONObject json = new JSONObject(response);
							int rs_code = json.optInt("rs_code");
							String rs_msg = json.optString("rs_msg");
							// Local state is cleared only on code 1000. Any other code does
							// nothing here, not even a toast.
							if (rs_code == 1000) {
								showToast("退出成功！");

								// The disk cache and both loan agents' sessions are cleared before
								// the preference files, so nothing from this user survives.
								ACache.get(context).clear();
								GFDAgent.getInstance().logout();
								PPDLoanAgent.getInstance().logout(SettingActivity.this);

								SharedPreferences.Editor editor = userPreferences.edit();
								SharedPreferences.Editor cacheEditor = cachePreferences.edit();
								cacheEditor.clear();
								cacheEditor.commit();
								editor.clear();
								editor.commit();
								// showTips is written after the clear has been committed, so it
								// ends up the only key in user preferences, set to false.
								editor.putBoolean("showTips", false).commit();

								// Removes WebView cookies so pages opened later no longer carry
								// this user's session.
								clearCookies();

								exitLoginBtn.setVisibility(View.GONE);

								// 先停止仍在计时的验证码服务，再重置状态
								if (LoginActivity.codeCounting) {
									stopService(LoginActivity.codeTimerIntent);
								}

								if (SetPasswordActivity.codeCounting) {
									stopService(SetPasswordActivity.timerIntent);
								}

								// These static fields live on the login and password screens; they
								// are reset only after any running countdown service has been
								// stopped.
								LoginActivity.countdownSeconds = "";
								SetPasswordActivity.countdownSeconds = "";
								LoginActivity.codeCounting = false;
								SetPasswordActivity.codeCounting = false;

								// The static view may be null, so its text is reset only when it
								// exists.
								if(LoginActivity.getCodeText != null) {
									LoginActivity.getCodeText.setText("获取验证码");
								}

								// Goes to MainActivity and finishes this screen, so back
								// navigation does not return to settings for the logged-out user.
								Intent intent = new Intent(context, MainActivity.class);
								startActivity(intent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		volleyRequest.setShouldCache(false);
		volleyRequest.setParams(appSecret, params);
		VolleyManager.addRequest(volleyRequest, null);
	}

	/**
	 * 第三方分享回调
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		// Each share callback only posts a Message through UIHandler with this activity as its
		// callback; what 0 means cancel, 1 error and 2 complete, and the handling itself happens
		// in handleMessage.
		Message msg = new Message();
		msg.what = 0;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform sourcePlatform, int action, HashMap<String, Object> res) {
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = sourcePlatform;
		UIHandler.sendMessage(msg, this);

	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		Message msg = new Message();
		msg.what = 1;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only a cancel shows a toast; for every message the current popup, if any, is dismissed,
		// and false is returned.
		if(msg.what == 0) {
			showToast("取消分享");
		}
		if (null != sharePopup) {
			sharePopup.dismiss();
		}
		return false;
	}

	/**
	 * 获得版本名称
	 */
	public String getVersionName() {
		// Falls back to an empty string if the package can't be found, in which case the about URL
		// ends with "&v=".
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(),0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	
	  /**
	   * Removes session and persistent WebView cookies, then syncs them, while keeping cookie
	   * acceptance on for later logins.
	   */
	  private void clearCookies() {
	        //获取CookieSyncManager实例
	        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
	        //获取CookieManager实例
	        CookieManager cookieManager = CookieManager.getInstance();
	        cookieManager.setAcceptCookie(true);
	        //清除sessionCookie
	        cookieManager.removeSessionCookie();
	        //清除所有的Cookie
	        cookieManager.removeAllCookie();
	        //开始同步cookie
	        cookieSyncManager.sync();
	    }
	
}
