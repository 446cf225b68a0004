/*
 * Lets the user pick one image through the system content picker, shows it, and uploads it
 * Base64-encoded with the user id and the field's key. The result goes back to the caller only
 * after the server replies. A failed read shows a toast and keeps the screen open. The field from
 * the intent serves two uses: its name becomes the title, and its key labels the upload.
 */
package com.ixtetix.flashloanzhdk.main.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.base.BaseActivity;
import com.ixtetix.flashloanzhdk.main.bean.DynamicFormBean;
import com.ixtetix.flashloanzhdk.net.NetConstantParams;
import com.ixtetix.flashloanzhdk.utils.volley.DetailsListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/** The image of a form field ("key"): picked from the device, uploaded, its stored url returned as "result". */
public class HandleIDCardActivity extends BaseActivity implements View.OnClickListener {
    /**
     * This request code links onActivityResult to the picker launched from btn_pick.
     */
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
        // A cancelled pick, or a reply without a content Uri, is ignored.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // The whole stream is copied into memory in 8 KB chunks. read returns -1 at the
                // end of the stream, and the > 0 test also stops on a zero-byte read.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                byte[] image = out.toByteArray();
                // decodeByteArray returns null for bytes it cannot decode; setImageBitmap(null)
                // then clears the view, and the upload still proceeds.
                photoView.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
                upload(image);
            } catch (Exception e) {
                showToast("图片读取失败");
            }
        }
    }

    private void upload(byte[] image) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", NetConstantParams.getUserId(this));
        map.put("key", field.getKey());
        // NO_WRAP keeps the Base64 text on a single line, with no newlines inside the form value.
        map.put("image", Base64.encodeToString(image, Base64.NO_WRAP));
        new DetailsListener(this, NetConstantParams.getSecretKey(this)) {
            @Override
            protected void onDetails(String details) throws Exception {
                // The reply details are JSON holding the stored image's url; the screen finishes
                // only here, after a successful reply.
                setResult(RESULT_OK, new Intent().putExtra("result", new JSONObject(details).optString("url")));
                finish();
            }
        }.post(NetConstantParams.UPLOAD_IMAGE_URL, map);
    }
}
