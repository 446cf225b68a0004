/*
 * Lets the user bind a savings card for a loan provider, or view an already bound card read-only.
 * The bankdata extra read in hideTitleBar decides the mode: when present, editing is disabled and
 * the bind button is hidden; when absent, the form stays open. Name and ID number come from the
 * cached User JSON in userPreferences. Tapping the bank name opens SelectBankListActivity for a
 * result that fills selectedBank. The bind button checks phone, bank and card number, then posts
 * them with xd_id and aid to the signed bind URL and finishes the screen on success.
 */
package com.ixtetix.flashloanzhdk.main.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.base.BaseActivity;
import com.ixtetix.flashloanzhdk.main.bean.AuthBank;
import com.ixtetix.flashloanzhdk.mine.bean.AuthInfor;
import com.ixtetix.flashloanzhdk.net.NetConstantParams;
import com.ixtetix.flashloanzhdk.utils.CheckPhone;
import com.ixtetix.flashloanzhdk.utils.LogUtil;
import com.ixtetix.flashloanzhdk.utils.MD5Util;
import com.ixtetix.flashloanzhdk.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanzhdk.utils.volley.PostRequest;
import com.ixtetix.flashloanzhdk.utils.volley.VolleyManager;
import com.ixtetix.flashloanzhdk.view.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//绑定卡信息界面
public class BindBankCardActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = BindBankCardActivity.class.getSimpleName();
    private ImageView titleBackView;//标题栏返回键
    private TextView titleView;//标题栏文字

    private TextView nameView;//用户名
    private TextView idCardView;//身份证号
    private EditText phoneEdit;//手机号码
    private TextView bankNameView;//银行名称
    private TextView bankCardEdit;//银行卡号
    private TextView bindTipView;//绑定提示
    private Button bindButton;//绑定按钮

    AuthBank selectedBank;
    /**
     * Non-null only when a card is already bound; it switches the screen into read-only mode.
     */
    AuthInfor.DataBean bankData;
    private JSONObject userJson;

    private int xdId;
    private int isSuccess;
    String authId;

    private Context context = this;

    //读取传入参数
    @Override
    public void hideTitleBar() {
        super.hideTitleBar();
        // Unlike the agreement screen, missing integer extras default to 0 here.
        xdId = getIntent().getIntExtra("xd_id",0);
        isSuccess = getIntent().getIntExtra("success", 0);
        bankData =(AuthInfor.DataBean) getIntent().getSerializableExtra("bankdata");
        authId = getIntent().getStringExtra("aid");
    }

    //加载布局
    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_bank_card;
    }

    //初始化控件
    @Override
    public void initViews() {
        titleBackView = (ImageView)findViewById(R.id.title_back_iv);//标题栏返回键
        titleView = (TextView)findViewById(R.id.title_tv);//标题栏文字

        nameView = (TextView)findViewById(R.id.tv_name);
        idCardView = (TextView) findViewById(R.id.tv_id_no);
        bankNameView = (TextView) findViewById(R.id.tv_bank_name);

        bindTipView = (TextView) findViewById(R.id.tv_bind_ok_tip);

        phoneEdit = (EditText) findViewById(R.id.et_phone);
        bankCardEdit = (EditText) findViewById(R.id.et_bank_no);
        bindButton = (Button) findViewById(R.id.btn_bind);

    }

    //设置点击监听
    @Override
    public void initData() {
        titleBackView.setOnClickListener(this);
        bankNameView.setOnClickListener(this);
        bindButton.setOnClickListener(this);

    }

    //设定控件属性和状态
    @Override
    public void setupTitleBar() {
        titleView.setText("绑定银行卡");
        // Read-only mode: the bank chooser no longer responds to clicks, the inputs are disabled
        // and the bind button is removed.
        if (bankData!=null){
            bindTipView.setText("*已绑定银行卡暂不支持修改");
            bankNameView.setClickable(false);
            phoneEdit.setEnabled(false);
            bankCardEdit.setEnabled(false);
            bindButton.setVisibility(View.GONE);

            bankNameView.setText(bankData.getOpenbank());
            bankCardEdit.setText(bankData.getBank_card());
            phoneEdit.setText(bankData.getMobile());

        }else {
            bindTipView.setText("*请填写本人储蓄卡，用于收款或还款");
        }

        // User is a JSON string whose nameValuePairs object holds username and iden_card. An empty
        // string skips filling, and any exception, including a missing nameValuePairs object, is
        // caught and leaves the fields blank.
        String user = userPreferences.getString("User", "");
        if (!TextUtils.isEmpty(user)) {
            try {
                userJson = new JSONObject(user).optJSONObject("nameValuePairs");
                LogUtil.log(TAG, userJson.toString());
                nameView.setText(userJson.optString("username"));//用户名
                idCardView.setText(userJson.optString("iden_card"));//身份证号
                // Sets the phone again: the bound card's mobile if there is one, otherwise the
                // saved tel value.
                phoneEdit.setText(bankData != null ? bankData.getMobile() : userPreferences.getString("tel",""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_iv:
                finish();
                break;
            case R.id.tv_bank_name:
                Intent intent = new Intent(context, SelectBankListActivity.class);
                intent.putExtra("xd_id", xdId);//跳转银行卡列表
                // Request code 100 has to match the check in onActivityResult.
                startActivityForResult(intent, 100);
                break;
            case R.id.btn_bind:

                // Checks run in order and stop at the first failure, so only one toast shows; for
                // example, a bad phone number hides a missing card number.
                if (!CheckPhone.isMobile(phoneEdit.getText().toString().trim())) {
                    showToast("手机号错误");
                    break;
                }
                if (TextUtils.isEmpty(bankNameView.getText().toString())) {
                    showToast("请选择银行");
                    break;
                }
                if (TextUtils.isEmpty(bankCardEdit.getText().toString().trim())) {
                    showToast("银行卡号为空");
                    break;
                }

                submitBinding();

                break;
            default:
                break;
        }
    }


    private void submitBinding() {

        // Same signature scheme as requestAuthorization: the seconds timestamp joined with the
        // secret key, hashed with MD5, keeping characters 8 to 23. An exception leaves sign empty.
        long timestamp = System.currentTimeMillis() / 1000;
        String appkey = NetConstantParams.getSecretKey(context);
        String signSource = timestamp + appkey;
        String deviceid = NetConstantParams.getDeviceId(context);
        String sign = "";
        try {
            sign = MD5Util.md5(signSource).substring(8, 24);//authsign_len=16
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String postUrl = NetConstantParams.BIND_BANK_CARD_URL
                + sign + "&auth_tms=" + timestamp + "&auth_did=" + deviceid
                + "&auth_uid=" + NetConstantParams.getUserId(context);

        Map map = new HashMap<>();
        map.put("name", nameView.getText().toString());
        map.put("idcard", idCardView.getText().toString());
        map.put("phone", phoneEdit.getText().toString());
        map.put("bank_card", bankCardEdit.getText().toString());
        // openbank sends the code of the bank picked in SelectBankListActivity, not the displayed
        // name.
        map.put("openbank", "" + selectedBank.getBankCode());
        // The map is raw, so xd_id goes in as an Integer while the other values are strings.
        map.put("xd_id", xdId);
        map.put("aid", authId);

        PostRequest<String> request = new PostRequest<>(postUrl, String.class,
                new OnVolleyResponseListener<String>() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed before parsing, so it closes even when the body
                        // is not JSON. Code 1000 closes the screen; any other code shows rs_msg.
                        LoadingDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("rs_code");
                            String message = jsonObject.optString("rs_msg");

                            if (code == 1000) {
                                finish();

                            } else {
                                showToast(message);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                    }
                });
        request.setShouldCache(false);
        LoadingDialog.show(context, false);
        request.setParams(appkey, map);
        VolleyManager.addRequest(request, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 100 is used; a cancelled pick keeps the previous bank
        // and label.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            selectedBank = (AuthBank) data.getSerializableExtra("bank");
            bankNameView.setText(selectedBank.getName());
        }
    }
}
