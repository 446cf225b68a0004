/*
 * Shows the agreement chosen by the intent's uid and id, and lets the user sign it. Setting up the
 * title bar runs loadAgreement, which posts a signed request, decrypts the reply's details and
 * renders their r_agreements HTML in the WebView. The button runs signAndWithdraw, which posts the
 * same uid and id to the sign URL; on success it returns RESULT_OK to the caller and closes. Both
 * requests build their token the same way: the seconds timestamp plus the app secret, MD5-hashed,
 * keeping characters 8 to 23.
 */
package com.ixtetix.flashloanzhdk.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.base.BaseActivity;
import com.ixtetix.flashloanzhdk.net.NetConstantParams;
import com.ixtetix.flashloanzhdk.utils.AESUtil;
import com.ixtetix.flashloanzhdk.utils.MD5Util;
import com.ixtetix.flashloanzhdk.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanzhdk.utils.volley.PostRequest;
import com.ixtetix.flashloanzhdk.utils.volley.VolleyManager;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已签条约详情页面
 * 
 */
public class SignedAgreementActivity extends BaseActivity implements View.OnClickListener {

	private ImageView titleBackIv;
	private TextView titleTv;
	private WebView contentWv;
	private Button withdrawBtn;

	/**
	 * Passed in as a string extra; used both as auth_uid in the URL and as "uid" in each request
	 * body.
	 */
	private String uid;
	/**
	 * Agreement id from the "id" extra; it is 0 when the extra is absent and is sent as a string
	 * in both requests.
	 */
	private int agreementId;

	private Context context = this;
	private String tag = "SignedAgreementActivity";

	@Override
	public void hideTitleBar() {
		super.hideTitleBar();
		// Both requests below read these fields, so the extras are copied here from the launching
		// intent.
		uid = getIntent().getStringExtra("uid");
		agreementId = getIntent().getIntExtra("id", 0);
	}

	@Override
	protected int getLayoutId() {

		return R.layout.activity_signed_agreement;
	}

	@Override
	public void initViews() {
		titleBackIv = (ImageView) findViewById(R.id.title_back_iv);
		titleTv = (TextView) findViewById(R.id.title_tv);
		contentWv = (WebView) findViewById(R.id.content_wv);
		withdrawBtn = (Button) findViewById(R.id.signed_withdraw_btn);
	}

	@Override
	public void initData() {
		titleBackIv.setOnClickListener(this);
		withdrawBtn.setOnClickListener(this);
	}

	@Override
	public void setupTitleBar() {
		// Sets the title, then starts loading the agreement text.
		titleTv.setText("签约协议");
		loadAgreement();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 返回
		case R.id.title_back_iv:
			finish();
			break;
		// 签约并提现
		case R.id.signed_withdraw_btn:
			MobclickAgent.onEvent(context, "10007");
			signAndWithdraw();
			break;
		}
	}

	/**
	 * 签约并提现
	 */
	private void signAndWithdraw() {

		long tms = System.currentTimeMillis() / 1000;
		final String appSecret = NetConstantParams.getSecretKey(context);
		String signSource = tms + appSecret;
		final String did = NetConstantParams.getDeviceId(context);
		String authSign = "";
		try {
			// A hashing exception leaves authSign empty, and the request is still sent with an
			// empty token.
			authSign = MD5Util.md5(signSource).substring(8, 24);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String url = NetConstantParams.signOrderUrl + authSign + "&auth_tms=" + tms + "&auth_did=" + did + "&auth_uid=" + uid;

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("id", "" + agreementId);

		PostRequest<String> volleyRequest = new PostRequest<String>(url,
				String.class, new OnVolleyResponseListener<String>() {

					@Override
					public void onError(VolleyError error) {
						showToast("很抱歉，没有找到网络！");
					}

					@Override
					public void onResponse(String response) {
						System.out.println(tag + "签约并提现***********" + response);
						try {
							JSONObject json = new JSONObject(response);
							int rs_code = json.optInt("rs_code");
							String rs_msg = json.optString("rs_msg");
							// On 1000 the server message is shown and RESULT_OK is returned with
							// an empty intent, so the launching screen learns the signing
							// succeeded. Otherwise only the message is shown and the screen stays
							// open.
							if (rs_code == 1000) {
								showToast(rs_msg);
								Intent intent = new Intent();
								setResult(RESULT_OK, intent);
								finish();
							} else {
								showToast(rs_msg);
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
	 * 加载协议内容
	 */
	private void loadAgreement() {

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

		String url = NetConstantParams.agreementsUrl + authSign + "&auth_tms="
				+ tms + "&auth_did=" + did + "&auth_uid=" + uid;

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("id", "" + agreementId);

		PostRequest<String> volleyRequest = new PostRequest<String>(url,	String.class, new OnVolleyResponseListener<String>() {

			// Network failures here show nothing, so the WebView stays empty.
			@Override
			public void onError(VolleyError error) {
			}

			@Override
			public void onResponse(String response) {
				System.out.println(tag + "协议内容***********" + response);
				try {
					JSONObject json = new JSONObject(response);
					int rs_code = json.optInt("rs_code");
					String rs_msg = json.optString("rs_msg");
					String details = json.optString("details");
					// Needs both code 1000 and non-empty details; code 1000 with empty details
					// falls through and shows rs_msg.
					if (rs_code == 1000 && !"".equals(details)) {
						try {
							// details is decrypted with the app secret and its r_agreements field
							// is read as HTML; optString gives an empty string when the field is
							// missing, so the view then shows nothing.
							String value = AESUtil.getInstance().decrypt(appSecret, details);
							Log.e("*********", value);
							JSONObject jsonT = new JSONObject(value);
							String agreement = jsonT.optString("r_agreements");
							WebSettings settings = contentWv.getSettings();
							// JavaScript is enabled before loading, and the HTML is loaded with an
							// empty base URL, UTF-8 encoding and an empty history URL.
							settings.setJavaScriptEnabled(true);
							contentWv.loadDataWithBaseURL("", agreement,"text/html", "UTF-8", "");
						} catch (Exception e) {
							// Decryption or inner JSON failures show a retry toast instead of
							// content.
							e.printStackTrace();
							showToast("很抱歉，请稍后再试！");
						}

					} else {
						showToast(rs_msg);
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

}
