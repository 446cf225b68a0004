package com.ixtetix.flashloanzhdk.main.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.base.BaseActivity;
import com.ixtetix.flashloanzhdk.main.bean.DynamicFormBean;
import com.ixtetix.flashloanzhdk.net.NetConstantParams;
import com.ixtetix.flashloanzhdk.utils.AESUtil;
import com.ixtetix.flashloanzhdk.utils.MD5Util;
import com.ixtetix.flashloanzhdk.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanzhdk.utils.volley.PostRequest;
import com.ixtetix.flashloanzhdk.utils.volley.VolleyManager;
import com.ixtetix.flashloanzhdk.view.LoadingDialog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/** The image of a form field ("key"): picked from the device, uploaded, its stored url returned as "result". */
public class HandleIDCardActivity extends BaseActivity implements View.OnClickListener {
    private static final int PICK_IMAGE = 1;
    private ImageView photoView;
    private DynamicFormBean.FieldsBean field;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_handle_id_card;
    }

    @Override
    public void initViews() {
        photoView = (ImageView) findViewById(R.id.iv_photo);
    }

    @Override
    public void initData() {
        findViewById(R.id.title_back_iv).setOnClickListener(this);
        findViewById(R.id.btn_pick).setOnClickListener(this);
    }

    @Override
    public void setupTitleBar() {
        field = (DynamicFormBean.FieldsBean) getIntent().getSerializableExtra("key");
        ((TextView) findViewById(R.id.title_tv)).setText(field.getName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_iv:
                finish();
                break;
            case R.id.btn_pick:
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                byte[] image = out.toByteArray();
                photoView.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
                upload(image);
            } catch (Exception e) {
                showToast("图片读取失败");
            }
        }
    }

    private void upload(byte[] image) throws Exception {
        long timestamp = System.currentTimeMillis() / 1000;
        final String appKey = NetConstantParams.getAppKey(this);
        String sign = MD5Util.md5(timestamp + appKey).substring(8, 24);
        String url = NetConstantParams.UPLOAD_IMAGE_URL + sign + "&auth_tms=" + timestamp
                + "&auth_did=" + NetConstantParams.getDeviceId(this) + "&auth_uid=" + NetConstantParams.getUserId(this);
        Map<String, String> map = new HashMap<>();
        map.put("uid", NetConstantParams.getUserId(this));
        map.put("key", field.getKey());
        map.put("image", Base64.encodeToString(image, Base64.NO_WRAP));
        PostRequest<String> request = new PostRequest<>(url, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optInt("rs_code") == 1000) {
                        String details = AESUtil.getInstance().decrypt(appKey, json.optString("details"));
                        setResult(RESULT_OK, new Intent().putExtra("result", new JSONObject(details).optString("url")));
                        finish();
                    } else {
                        showToast(json.optString("rs_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss();
                showToast("很抱歉，没有找到网络！");
            }
        });
        request.setCacheEnabled(false);
        request.setParams(appKey, map);
        LoadingDialog.show(this, false);
        VolleyManager.addRequest(request, null);
    }
}
