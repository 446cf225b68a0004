/*
 * Android fragment that shows and edits a user's basic profile: name, identity number, education,
 * sex, home city, home address, bank card number and the card's city. After the activity is
 * created it reads the stored "User" JSON from a SharedPreferences file chosen by package name and
 * fills the rows. Each row click opens an editor activity under a request code, and
 * onActivityResult writes that code's result into the matching field and row. The next button
 * posts the field values to the server and, on success, replaces the stored user. The fields are
 * shared state, written by loading or by results and read by saving.
 */
package com.ixtetix.flashloanzhdk.mine.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.main.activity.IDCardScanActivity;
import com.ixtetix.flashloanzhdk.main.activity.MyDataActivity;
import com.ixtetix.flashloanzhdk.mine.activity.ChangeEdittextActivity;
import com.ixtetix.flashloanzhdk.mine.activity.ChangeSingleSelectedActivity;
import com.ixtetix.flashloanzhdk.mine.activity.CityActivity;
import com.ixtetix.flashloanzhdk.mine.bean.CityBean;
import com.ixtetix.flashloanzhdk.mine.bean.Option;
import com.ixtetix.flashloanzhdk.net.NetConstantParams;
import com.ixtetix.flashloanzhdk.utils.AESUtil;
import com.ixtetix.flashloanzhdk.utils.CitySelectUtils;
import com.ixtetix.flashloanzhdk.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanzhdk.utils.volley.PostRequest;
import com.ixtetix.flashloanzhdk.utils.volley.VolleyManager;
import com.ixtetix.flashloanzhdk.view.LoadingDialog;
import com.tendcloud.tenddata.TCAgent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人基本信息
 */

public class BaseInformationFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = BaseInformationFragment.class.getSimpleName();
    /**
     * Each RelativeLayout is a clickable row, and the TextView of the same position is the text it
     * shows.
     */
    private RelativeLayout nameLayout, identityLayout, educationLayout, sexLayout, liveCityLayout, cardNoLayout, liveAddressLayout,accountCityLayout;
    private TextView nameText, identityText, educationText, sexText, liveCityText, cardNoText, liveAddressText,accountCityText;
    private Context context;
    private Button nextButton;
    private SharedPreferences prefs;
    /**
     * Set from the stored account_zone_id or from a request 5 result; its zone id is sent as
     * account_zone_id.
     */
    public CityBean accountCity;
    /**
     * Only a request 5 result sets this, and then only to prefix the label; it is never sent.
     */
    public CityBean accountProvince;
    /**
     * Holds the full number while the row shows only a masked tail; it is sent unmasked as
     * card_no.
     */
    public String cardNo;
    /**
     * Only a request 26 result sets this, so after loading it is still "" even when a stored
     * identity number is shown.
     */
    public String idCard = "";
    /**
     * Null until a stored key matches an option or a request 29 result arrives; null is sent as
     * "".
     */
    public Option sexOption;
    public Option educationOption;
    /**
     * The home city, sent as zone_id; liveFirstCity below is only used to prefix its label.
     */
    private CityBean liveCity;
    private CityBean liveFirstCity;
    /**
     * Copied from the stored card_check; it decides what the name and identity rows show.
     */
    private int cardCheck;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context is kept from the host activity, which stays attached while the view exists.
        View view = inflater.inflate(R.layout.first_page_view, container, false);
        context = getActivity();
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits for onActivityCreated so that the views bound in onCreateView exist and
        // the host activity is attached.
        fillUserInfo();
    }

    /**
     * Every row and the next button share this fragment as their listener, and onClick dispatches
     * on the view id.
     */
    private void bindViews(View view) {
        nameLayout = (RelativeLayout) view.findViewById(R.id.basic_information_name_rl);
        nameText = (TextView) view.findViewById(R.id.bi_name_tv);

        identityLayout = (RelativeLayout) view.findViewById(R.id.identity_rl);
        identityText = (TextView) view.findViewById(R.id.bi_id_tv);

        educationLayout = (RelativeLayout) view.findViewById(R.id.education_level_rl);
        educationText = (TextView) view.findViewById(R.id.bi_education_level_tv);

        sexLayout = (RelativeLayout) view.findViewById(R.id.sex_rl);
        sexText = (TextView) view.findViewById(R.id.bi_sex_tv);

        liveCityLayout = (RelativeLayout) view.findViewById(R.id.live_city_rl);        //居住城市
        liveCityText = (TextView) view.findViewById(R.id.bi_live_city_tv);

        liveAddressLayout = (RelativeLayout) view.findViewById(R.id.live_address_rl);  //居住地址
        liveAddressText = (TextView) view.findViewById(R.id.live_address_tv);

        cardNoLayout = (RelativeLayout) view.findViewById(R.id.card_no_rl);            //银行卡
        cardNoText = (TextView) view.findViewById(R.id.bi_card_no_tv);

        accountCityLayout = (RelativeLayout) view.findViewById(R.id.account_city_rl);    //开卡城市
        accountCityText = (TextView) view.findViewById(R.id.bi_account_city_tv);

        nextButton = (Button) view.findViewById(R.id.next_btn);
        nameLayout.setOnClickListener(this);
        identityLayout.setOnClickListener(this);
        educationLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        liveCityLayout.setOnClickListener(this);
        liveAddressLayout.setOnClickListener(this);
        cardNoLayout.setOnClickListener(this);
        accountCityLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    /**
     * Every branch of the switch sets prefs, which the save callback later writes to, so loading
     * must run before a save can succeed.
     */
    private void fillUserInfo() {
        switch (context.getPackageName()) {
            case "com.ixtetix.flashloan":
                prefs = context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanpre":
                prefs = context.getSharedPreferences("ShanDaiUserPre", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanhdk":
                prefs = context.getSharedPreferences("ShanDaiUserHDK", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanljq":
                prefs = context.getSharedPreferences("ShanDaiUserLJQ", Context.MODE_PRIVATE);
                break;
            default:
                prefs = context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                break;
        }
        String user = prefs.getString("User", "");
        if (!TextUtils.isEmpty(user)) {
            try {
                JSONObject object = new JSONObject(user);
                // The stored user is nested under "nameValuePairs", the wrapper saveUserInfo
                // produces when Gson serializes a JSONObject.
                JSONObject userObject = object.optJSONObject("nameValuePairs");
                String name = userObject.optString("username");//姓名
                String idCardNo = userObject.optString("iden_card");//身份证号
                cardCheck = userObject.optInt("card_check");
                // A card_check of 0 replaces both rows with a prompt to fill them in again; values
                // other than 0 and 1 leave both rows untouched.
                if (cardCheck == 0) {
                    nameText.setText("服务升级，请重新填写");
                    identityText.setText("服务升级，请重新填写");
                } else if (cardCheck == 1) {
                    if (TextUtils.isEmpty(name) && TextUtils.isEmpty(idCardNo)) {
                        nameText.setText("");
                        identityText.setText("");
                    }
                    if (!TextUtils.isEmpty(name)) {
                        nameText.setText(name);
                    }

                    if (!TextUtils.isEmpty(idCardNo)) {
                        // Only the last four characters are shown; for example "12345678" is shown
                        // as "**5678".
                        identityText.setText("**" + idCardNo.substring(idCardNo.length() - 4, idCardNo.length()));
                    }
                }

                // A missing education key reads as 0; the loop does not break, so the last option
                // with a matching key wins, and without a match the option stays null and the row
                // keeps its text.
                int educationKey = userObject.optInt("education", 0);//最高学历
                List<Option> educationOptions = MyDataActivity.educationOptions;
                if (educationOptions != null && educationOptions.size() > 0) {
                    for (int i = 0; i < educationOptions.size(); i++) {
                        if (educationOptions.get(i).getKey() == educationKey) {
                            educationOption = educationOptions.get(i);
                            educationText.setText(educationOption.getName());
                        }
                    }
                }
                // Same lookup as education, against the sex options held by MyDataActivity.
                int sexKey = userObject.optInt("sex", 0);//性别
                List<Option> sexOptions = MyDataActivity.sexOptions;
                if(sexOptions != null && sexOptions.size() > 0) {
                    for (int i = 0; i < sexOptions.size(); i++) {
                        if (sexOptions.get(i).getKey() == sexKey) {
                            sexOption = sexOptions.get(i);
                            sexText.setText(sexOption.getName());
                        }
                    }
                }
                cardNo = userObject.optString("card_no");//银行卡号
                // A number of four characters or fewer leaves the row's text unchanged, while
                // cardNo still keeps the full value.
                if (cardNo.length() > 4) {
                    cardNoText.setText("**" + cardNo.substring(cardNo.length() - 4, cardNo.length()));
                }
                liveAddressText.setText(userObject.optString("address"));
                // 按区域id查出城市并显示在居住城市一栏
                liveCity = CitySelectUtils.getCityById(userObject.optInt("zone_id"), context, liveCityText);
                // A missing zone id reads as 0 from optInt; each row's TextView is passed to the
                // lookup along with the id.
                accountCity = CitySelectUtils.getCityById(userObject.optInt("account_zone_id"), context, accountCityText);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each case starts an activity with a request code and also puts the same code in the
        // "requestCode" extra; onActivityResult dispatches on the code.
        switch (v.getId()) {
            case R.id.basic_information_name_rl:   //姓名
                //统计数据
                TCAgent.onEvent(context, "个人基本信息", "姓名");
                Intent nameIntent = new Intent(context, IDCardScanActivity.class);
                // The row title goes under the empty-string key, as in every other row except the
                // address row, which uses "title".
                nameIntent.putExtra("", getResources().getString(R.string.my_data_id));
                nameIntent.putExtra("content", nameText.getText());
                nameIntent.putExtra("requestCode", 26);
                // Name and identity share request code 26, so one result fills both rows.
                startActivityForResult(nameIntent, 26);
                break;
            case R.id.identity_rl:
                TCAgent.onEvent(context, "个人基本信息", "身份证号");
                //身份证
                Intent idCardIntent = new Intent(context, IDCardScanActivity.class);
                idCardIntent.putExtra("", getResources().getString(R.string.my_data_id));
                // Passes idCard, which is "" until this fragment has received a request 26 result,
                // not the masked text shown in the row.
                idCardIntent.putExtra("content", idCard);
                idCardIntent.putExtra("requestCode", 26);
                startActivityForResult(idCardIntent, 26);
                break;
            case R.id.education_level_rl:   //最高学历
                //统计数据
                TCAgent.onEvent(context, "个人基本信息", "最高学历");
                Intent educationIntent = new Intent(context, ChangeSingleSelectedActivity.class);
                educationIntent.putExtra("", getResources().getString(R.string.my_data_education_level));
                // The current text is passed only after an option is chosen, so the row's initial
                // text is never sent as content.
                if (educationOption != null) {
                    educationIntent.putExtra("content", educationText.getText());
                }
                educationIntent.putExtra("requestCode", 28);
                // The options list is cast to Serializable to travel as an extra; the same list
                // serves the lookup in fillUserInfo.
                educationIntent.putExtra("options", (Serializable) MyDataActivity.educationOptions);
                startActivityForResult(educationIntent, 28);
                break;
            case R.id.sex_rl:
                //统计数据
                TCAgent.onEvent(context, "个人基本信息", "性别");
                Intent sexIntent = new Intent(context, ChangeSingleSelectedActivity.class);
                sexIntent.putExtra("", getResources().getString(R.string.my_data_your_sex));
                sexIntent.putExtra("content", sexText.getText());
                sexIntent.putExtra("options", (Serializable) MyDataActivity.sexOptions);
                // Reads the size of the sex options list, which must be non-null when this row is
                // clicked.
                Log.e("性别＝", MyDataActivity.sexOptions.size() + "");
                sexIntent.putExtra("requestCode", 29);
                startActivityForResult(sexIntent, 29);
                break;
            case R.id.live_city_rl: //居住城市
                //统计数据
                TCAgent.onEvent(context, "个人基本信息", "居住城市");
                Intent liveCityIntent = new Intent(context, CityActivity.class);
                liveCityIntent.putExtra("", getResources().getString(R.string.live_city_str));
                liveCityIntent.putExtra("requestCode", 100);
                startActivityForResult(liveCityIntent, 100);
                break;
            case R.id.live_address_rl:   //居住详细地址
                //统计数据
                TCAgent.onEvent(context, "个人基本信息", "居住详细地址");
                Intent addressIntent = new Intent(context, ChangeEdittextActivity.class);
                addressIntent.putExtra("title", getResources().getString(R.string.live_address_str));
                addressIntent.putExtra("content", liveAddressText.getText());
                addressIntent.putExtra("requestCode", 101);
                startActivityForResult(addressIntent, 101);
                break;

            // Unlike the rows above, the bank card and card-city rows record no analytics event
            // and pass no title.
            case R.id.card_no_rl://银行卡号简洁
                Intent cardNoIntent = new Intent(context, ChangeEdittextActivity.class);
                cardNoIntent.putExtra("content", cardNo);
                cardNoIntent.putExtra("requestCode", 4);
                startActivityForResult(cardNoIntent, 4);
                break;
            case R.id.account_city_rl://开银行卡地址
                Intent accountCityIntent = new Intent(context, CityActivity.class);
                accountCityIntent.putExtra("requestCode", 5);
                startActivityForResult(accountCityIntent, 5);
                break;
            // Nothing is checked before sending; empty fields go to the server as they are.
            case R.id.next_btn:
                saveUserInfo();
                break;
        }
    }

    /**
     * Sends the fragment's values to the server, which stores them on the user, keeps the user it
     * answers as the stored "User" and shows its message.
     */
    private void saveUserInfo() {
        // The same key signs the request parameters and decrypts the response details.
        final String appkey = NetConstantParams.getSecretKey(context);
        String postUrl = NetConstantParams.signedUrl(context, NetConstantParams.SAVE_USER_INFO_URL)
                + "&auth_uid=" + NetConstantParams.getUserId(context);
        Map<String, Object> map = new HashMap<>();
        // The name row holds the scanner's name only together with idCard.
        map.put("username", TextUtils.isEmpty(idCard) ? "" : nameText.getText().toString());
        map.put("iden_card", idCard);
        // Options and cities not yet chosen are sent as "", otherwise as their key or zone id.
        map.put("education", educationOption == null ? "" : educationOption.getKey());
        map.put("sex", sexOption == null ? "" : sexOption.getKey());
        map.put("zone_id", liveCity == null ? "" : liveCity.getZone_id());
        map.put("address", liveAddressText.getText().toString());
        map.put("card_no", cardNo);
        map.put("account_zone_id", accountCity == null ? "" : accountCity.getZone_id());
        PostRequest<String> request = new PostRequest<>(postUrl, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                // The loading dialog is dismissed in both callbacks, matching the show before the
                // request is queued.
                LoadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only rs_code 1000 replaces the stored user; any other code leaves it as it
                    // was and still shows rs_msg.
                    if (jsonObject.optInt("rs_code") == 1000) {
                        String details = AESUtil.getInstance().decrypt(appkey, jsonObject.optString("details"));
                        // commit() writes synchronously, so a later fillUserInfo reads the new
                        // user in the same wrapped form.
                        prefs.edit().putString("User", new Gson().toJson(new JSONObject(details))).commit();
                    }
                    Toast.makeText(context, jsonObject.optString("rs_msg"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss();
            }
        });
        // With Volley caching off, a save is never answered from an earlier cached response.
        request.setShouldCache(false);
        // The dialog is shown before the request is queued, so it is already up when either
        // callback dismisses it.
        LoadingDialog.show(context, false);
        request.setParams(appkey, map);
        VolleyManager.addRequest(request, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, leaving fields and rows unchanged.
        if (Activity.RESULT_OK == resultCode) {
            Log.i("返回数据", "");
            switch (requestCode) {
                case 26://名字和身份证
                    // The result has the form "name-number"; in the name both "。" and "." become
                    // "·", so "A.B-12345678" gives the name "A·B", idCard "12345678" and the row
                    // "**5678".
                    String name = data.getExtras().getString("result").split("-")[0]
                            .replace("。","·")
                            .replace(".","·");
                    nameText.setText(name);
                    idCard = data.getExtras().getString("result").split("-")[1];
                    identityText.setText("**" + idCard.substring(idCard.length() - 4, idCard.length()));
                    break;
                case 29://性别
                    // The chosen Option replaces sexOption and is sent on the next save.
                    sexOption = (Option) data.getSerializableExtra("result");
                    sexText.setText(sexOption.getName());
                    break;
                case 28://教育信息
                    // The chosen Option replaces educationOption; its key is what saveUserInfo
                    // sends.
                    educationOption = (Option) data.getSerializableExtra("result");
                    Log.e("教育信息", educationOption.getKey() + "");
                    educationText.setText(educationOption.getName());
                    break;
                case 100://居住城市
                    liveCity = (CityBean) data.getSerializableExtra("result");
                    // With a first-level city the label reads "first-city", for example "X-Y";
                    // without one it is the city name alone.
                    liveFirstCity = (CityBean) data.getSerializableExtra("firstCity");
                    if (liveFirstCity != null) {
                        liveCityText.setText(liveFirstCity.getZone_name() + "-" + liveCity.getZone_name());
                    } else {
                        liveCityText.setText(liveCity.getZone_name());
                    }
                    break;
                case 101://居住详细地址
                    // The address is kept only in the row's text, which saveUserInfo reads back.
                    liveAddressText.setText(data.getExtras().getString("result"));
                    break;
                case 4:
                    // Unlike the stored number, a returned number is always shown masked, with
                    // "**" and its last four characters (all of them when it has fewer).
                    cardNo = data.getExtras().getString("result");
                    cardNoText.setText("**" + cardNo.substring(Math.max(0, cardNo.length() - 4), cardNo.length()));
                    break;
                case 5:
                    // The card city follows the same labelling as the home city, with
                    // accountProvince as the prefix.
                    accountCity = (CityBean) data.getSerializableExtra("result");
                    accountProvince = (CityBean) data.getSerializableExtra("firstCity");
                    if (accountProvince != null) {
                        accountCityText.setText(accountProvince.getZone_name() + "-" + accountCity.getZone_name());
                    } else {
                        accountCityText.setText(accountCity.getZone_name());
                    }
                    break;
            }
        }
    }
}
