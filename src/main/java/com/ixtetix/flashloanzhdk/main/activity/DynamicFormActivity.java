/*
 * Builds a loan application form at run time from a server description, then submits it.
 * fetchDynamicForm posts xd_id and uid and decrypts the reply into DynamicFormBean sections. The
 * first section becomes an amount slider and a term picker. Every field of each later section
 * becomes a clickable CusLinLayout row, recorded in layoutByField. A row click opens an option
 * picker, a date dialog or another activity. The chosen value is written into the field bean's
 * default value and the row text, either by onOptionsSelect (using pendingField) or by
 * onActivityResult (using clickedField). submitForm reads those default values back and either
 * opens AuthInformationActivity or posts them and opens H5ApplyActivity with the returned url.
 */
package com.ixtetix.flashloanzhdk.main.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.base.BaseActivity;
import com.ixtetix.flashloanzhdk.main.bean.DynamicFormBean;
import com.ixtetix.flashloanzhdk.mine.activity.AuthInformationActivity;
import com.ixtetix.flashloanzhdk.mine.activity.CityActivity;
import com.ixtetix.flashloanzhdk.mine.activity.DyInformationEdittextActivity;
import com.ixtetix.flashloanzhdk.mine.bean.CityBean;
import com.ixtetix.flashloanzhdk.myapplication.MyApplication;
import com.ixtetix.flashloanzhdk.net.NetConstantParams;
import com.ixtetix.flashloanzhdk.utils.AESUtil;
import com.ixtetix.flashloanzhdk.utils.CitySelectUtils;
import com.ixtetix.flashloanzhdk.utils.LogUtil;
import com.ixtetix.flashloanzhdk.utils.MD5Util;
import com.ixtetix.flashloanzhdk.utils.NetWorkUtils;
import com.ixtetix.flashloanzhdk.utils.TimestampUtils;
import com.ixtetix.flashloanzhdk.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanzhdk.utils.volley.PostRequest;
import com.ixtetix.flashloanzhdk.utils.volley.VolleyManager;
import com.ixtetix.flashloanzhdk.view.CusButton;
import com.ixtetix.flashloanzhdk.view.CusLinLayout;
import com.ixtetix.flashloanzhdk.view.CusLoanInfoLayout;
import com.ixtetix.flashloanzhdk.view.LoadingDialog;
import com.ixtetix.flashloanzhdk.view.pickerview.OptionsPickerView;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带基本信息的动态表单
 */
public class DynamicFormActivity extends BaseActivity implements View.OnClickListener, OptionsPickerView.OnOptionsSelectListener{
    private static final String TAG = DynamicFormActivity.class.getSimpleName();
    private Context context = this;

    private ImageView titleBackIv;
    private TextView titleTv;
    private CusLoanInfoLayout loanInfoLayout;
    /**
     * Taken from the first section's first field; its value is read from the slider's tv_money
     * text at submit time, not from this bean.
     */
    DynamicFormBean.FieldsBean amountField;
    /**
     * Taken from the first section's second field; its default value holds the chosen term
     * option's raw value, such as "2-6", and is updated by onOptionsSelect.
     */
    DynamicFormBean.FieldsBean termField;
    /**
     * Holds only rows from the second section onward, so amountField and termField are not in it.
     * The keys are the same bean instances the rows edit, so setDefaultValue on a key is exactly
     * what submitForm later reads back.
     */
    HashMap<DynamicFormBean.FieldsBean,CusLinLayout> layoutByField = new HashMap<>();
    private LinearLayout rootLayout;
    private List<DynamicFormBean> dynamicForms = new ArrayList<>();
    /**
     * Loop temporaries used while building rows; after the build they point at the last row
     * created.
     */
    CusLinLayout currentLayout;
    DynamicFormBean.FieldsBean currentField;
    /** 点击后等待页面返回结果的项 */
    CusLinLayout clickedLayout;
    /**
     * Set by a row click just before startActivityForResult. onActivityResult uses it as the field
     * that receives the returned value.
     */
    DynamicFormBean.FieldsBean clickedField;
    private String url;
    private int xdId;
    /**isH5,makeOrder默认值为1*/
    private int isH5,makeOrder;
    private int authenBook;
    private String institutionName;
    OptionsPickerView pickerView;
    /**
     * Parallel to optionValues: index i in both lists is the same option, so the picker's selected
     * index options1 can look up both the label and the value.
     */
    ArrayList<String>optionNames;
    ArrayList<String>optionValues;
    private ImageView loadingIv;
    private ScrollView scrollView;
    /**
     * Parent city returned by CityActivity. When present, the row shows "parent-child" names.
     */
    private CityBean firstCity;
    /**选择城市的时候用*/
    private CityBean selectedCity;
    /**
     * Target row and field for the option picker or date dialog. Null in both means the option
     * picker is choosing the loan term.
     */
    CusLinLayout pendingLayout;
    DynamicFormBean.FieldsBean pendingField;
    /**
     * The term option shown on first display; always the first entry of termField's options.
     */
    private DynamicFormBean.FieldsBean.SelectorOption selectedOption;

    @Override
    public void hideTitleBar() {
        super.hideTitleBar();
        xdId = getIntent().getIntExtra("xd_id",0);
        authenBook = getIntent().getIntExtra("authen_book",0);
        institutionName = getIntent().getStringExtra("institutionName");
        isH5 = getIntent().getIntExtra("is_h5",1);
        makeOrder = getIntent().getIntExtra("make_order",1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dynamic_form;
    }

    @Override
    public void initViews() {
        titleBackIv = (ImageView) findViewById(R.id.title_back_iv);
        titleTv = (TextView) findViewById(R.id.title_tv);
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        loadingIv = (ImageView) findViewById(R.id.iv_loading);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
    }

    @Override
    public void initData() {
        titleBackIv.setOnClickListener(this);
    }

    @Override
    public void setupTitleBar() {
        // Registers this instance on the application object's dynamicFormActivity field.
        MyApplication.getInstance().dynamicFormActivity = DynamicFormActivity.this;
        // The loading image stays visible and the form stays hidden until a non-empty form list
        // arrives.
        loadingIv.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        titleTv.setText("基本信息");
        // One picker is built and reused for both the term and every single-choice row. Because
        // this activity is its listener, every pick arrives in onOptionsSelect.
        pickerView = new OptionsPickerView(this);
        pickerView.setCancelable(true);
        pickerView.setOnOptionsSelectListener(this);
        fetchDynamicForm();
    }

    /**
     * 显示选择器
     * @param title 标题
     * @param options 选项
     * @param field 当前项
     * @param layout 当前选择项
     */
    private void showSelector(String title,ArrayList<DynamicFormBean.FieldsBean.SelectorOption>options,DynamicFormBean.FieldsBean field,CusLinLayout layout){
        pickerView.show();
        pickerView.setTitle(title);
        // The lists are rebuilt on each call, so onOptionsSelect always indexes the options of the
        // most recently opened selector.
        optionNames = new ArrayList<>();
        optionValues = new ArrayList<>();
        for(int m=0;m<options.size();m++){
            optionNames.add(options.get(m).getName());
            optionValues.add(options.get(m).getValue());
        }
        // Pending targets are replaced only when both are given. The term selector passes nulls,
        // so its click handler clears them first; otherwise a previous row's target would receive
        // the term pick.
        if(field!=null&&layout!=null) {
            pendingLayout = layout;
            pendingField = field;
        }
        pickerView.setPicker(optionNames);
        pickerView.setCyclic(false);
    }

    /**
     * 日期选择器
     * @param layout
     */
    private void showDatePicker(CusLinLayout layout,DynamicFormBean.FieldsBean field){

        // Stored for consistency with the option picker, but the date callback writes through its
        // captured field and layout directly.
        pendingLayout = layout;
        pendingField = field;
        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, so monthOfYear 2 becomes 3 in both the display
                // text and the "y-m-d" string converted to a timestamp.
                String dateText = year + "年" + (monthOfYear + 1) + "月" + dayOfMonth+"日";
                String timestamp = TimestampUtils.dateToTimestamp(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                field.setDefaultValue(timestamp);
                layout.setContentText(dateText);
            }
        }, year, month, day);
        //添加时间筛选条件
        Calendar maxDate = Calendar.getInstance();

        //最大可选日期设为2050年12月32日
        maxDate.set(Calendar.YEAR,2050);
        // Calendar is lenient by default, so month 11 with day 32 rolls over to the first day of
        // the following year when getTimeInMillis runs.
        maxDate.set(Calendar.MONTH,11);
        maxDate.set(Calendar.DAY_OF_MONTH,32);
        dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());

        dialog.show();
    }


    /**
     * 根据id获取城市bean
     */
    private CityBean getCityById(String id){
        // An empty or null id yields null. A non-numeric id throws NumberFormatException from
        // parseInt, which fetchDynamicForm's catch swallows, stopping the build.
        return !TextUtils.isEmpty(id) ? CitySelectUtils.getCityById(Integer.parseInt(id), context, null) : null;
    }

    private void fetchDynamicForm() {
        // With no network only a toast is shown, and the loading image stays up.
        if (!NetWorkUtils.isNetworkAvailable()){
            showToast(getResources().getString(R.string.network_off));
        }else {
            // Seconds since the epoch. The same value goes into both the signature source and the
            // auth_tms parameter.
            final long currentTime = System.currentTimeMillis() / 1000;
            final String authKey = NetConstantParams.getSecretKey(context);
            final String signSource = currentTime + authKey;
            final String authDid = NetConstantParams.getDeviceId(context);

            String auth_sign = "";
            try {
                // The signature is characters 8 to 23 of the MD5 of time plus secret key. If
                // hashing throws, auth_sign stays empty and the URL is still built with it.
                auth_sign = MD5Util.md5(signSource).substring(8, 24);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            final String url = NetConstantParams.DYNAMIC_FORM_URL +
                    auth_sign +
                    "&auth_tms=" + currentTime +
                    "&auth_did=" + authDid ;// 传动态表单接口需要xd_id和uid

            // Body parameters, sent through setParams together with authKey.
            Map<String,Object> paramsMap = new HashMap<>();
            paramsMap.put("xd_id",""+xdId);
            paramsMap.put("uid",NetConstantParams.getUserId(context));

            PostRequest volleyRequest = new PostRequest(url, String.class, new OnVolleyResponseListener<String>() {
                @Override
                public void onSuccess(String response) {
                    // The dialog is dismissed before parsing, so a parse failure still clears it.
                    LoadingDialog.dismiss();
                    try {
                        JSONObject object = new JSONObject(response);
                        int code = object.optInt("rs_code");
                        String detail = object.optString("details");
                        // Only rs_code 1000 is processed. Any other code leaves the loading image
                        // visible with no message.
                        if (code == 1000) {
                            // The details payload is decrypted with the same secret key used for
                            // signing before being read as a JSON array.
                            detail = AESUtil.getInstance().decrypt(authKey,detail);
                            LogUtil.debug(TAG,detail);
                            JSONArray jsonArray = new JSONArray(detail);
                            Gson gson = new Gson();
                            dynamicForms = gson.fromJson(jsonArray.toString(), new TypeToken<List<DynamicFormBean>>() {}.getType());
                            // An empty or null list leaves the screen in its loading state and
                            // adds no views.
                            if(dynamicForms==null||dynamicForms.size()==0){
                                loadingIv.setVisibility(View.VISIBLE);
                                scrollView.setVisibility(View.GONE);
                                return;
                            }else{
                                loadingIv.setVisibility(View.GONE);
                                scrollView.setVisibility(View.VISIBLE);
                            }

                            for (int i = 0; i < dynamicForms.size(); i++) {
                                if(i==0){
                                    // The first section must have at least two fields: index 0 is
                                    // treated as the amount and index 1 as the term.
                                    amountField = dynamicForms.get(i).getFields().get(0);
                                    termField = dynamicForms.get(i).getFields().get(1);
                                    LinearLayout layout = new LinearLayout(context);
                                    LinearLayout.LayoutParams ll_layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                                    layout.setOrientation(LinearLayout.VERTICAL);
                                    layout.setLayoutParams(ll_layoutParams);
                                    loanInfoLayout = new CusLoanInfoLayout(context,null);
                                    layout.addView(loanInfoLayout);
                                    rootLayout.addView(layout);
                                    // Type "3" feeds option names to the slider and shows the
                                    // first name; a single option locks the slider instead of
                                    // loading data.
                                    if(amountField.getType().equals("3")) {
                                        ArrayList<String> amountStr = new ArrayList<>();
                                        for(int j = 0;j<amountField.getOptions().size();j++){
                                            amountStr.add(amountField.getOptions().get(j).getName());
                                        }
                                        loanInfoLayout.setMoneyStr(amountStr.get(0));
                                        if (amountField.getOptions().size()==1){
                                            loanInfoLayout.seekBar.setCanMove(false,R.mipmap.basic_slide_icon_lock);
                                        }else {
                                            loanInfoLayout.seekBar.setThumbImage(R.mipmap.basic_slide_icon);
                                            loanInfoLayout.seekBar.setData(amountStr, 0, 0, 0, -1);
                                        }
                                    }else if(amountField.getType().equals("1")) {
                                        loanInfoLayout.setMoneyStr(""+amountField.getMin());
                                        // Type "1" locks the slider only when min equals max and
                                        // scale is "0". Otherwise min, max and scale are parsed as
                                        // integers for the slider; for example min "1000", max
                                        // "5000", scale "500".
                                        if(amountField.getMin().equals(amountField.getMax())&&amountField.getScale().equals("0")){
                                            loanInfoLayout.seekBar.setCanMove(false,R.mipmap.basic_slide_icon_lock);
                                        }else{
                                            loanInfoLayout.seekBar.setThumbImage(R.mipmap.basic_slide_icon);
                                            loanInfoLayout.seekBar.setData(null,Integer.parseInt(amountField.getMin()),Integer.parseInt(amountField.getMax()),Integer.parseInt(amountField.getScale()), -1);
                                        }
                                    }
                                    loanInfoLayout.setMoneyTitleStr(amountField.getName());

                                    // Both branches preselect the first term option. A value
                                    // "1-30" shows term 30 with unit 天, and "2-6" shows 6 with 个月.
                                    // Values with any other prefix leave the term text unset.
                                    if(termField.getOptions().size()==1) {
                                        selectedOption = termField.getOptions().get(0);
                                        if ("1".equals(selectedOption.getValue().split("-")[0])) {
                                            loanInfoLayout.setTermStr(selectedOption.getValue().split("-")[1]);
                                            loanInfoLayout.setUnitStr("天");
                                        } else if ("2".equals(selectedOption.getValue().split("-")[0])) {
                                            loanInfoLayout.setTermStr(selectedOption.getValue().split("-")[1]);
                                            loanInfoLayout.setUnitStr("个月");
                                        }
                                    }
                                    else
                                    {
                                        selectedOption = termField.getOptions().get(0);
                                        if ("1".equals(selectedOption.getValue().split("-")[0])) {
                                            loanInfoLayout.setTermStr(selectedOption.getValue().split("-")[1]);
                                            loanInfoLayout.setUnitStr("天");
                                        } else if ("2".equals(selectedOption.getValue().split("-")[0])) {
                                            loanInfoLayout.setTermStr(selectedOption.getValue().split("-")[1]);
                                            loanInfoLayout.setUnitStr("个月");
                                        }
                                    }

                                    loanInfoLayout.setTermTitleStr(termField.getName());
                                    // Stores the preselected option so submitForm has a term even
                                    // if the user never opens the picker.
                                    termField.setDefaultValue(selectedOption.getValue());

                                    //所选时间的点击事件
                                    loanInfoLayout.ll_term.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Clears pending targets so onOptionsSelect routes the
                                            // pick to the term, not to a single-choice row.
                                            pendingField = null;
                                            pendingLayout = null;
                                            showSelector(termField.getName(),termField.getOptions(),null,null);
                                        }
                                    });

                                }else{
//                                    层与层之间横向的分割线
                                    View viewLayout = new View(context);
                                    // A 1-pixel divider with a 30-pixel top margin goes before
                                    // every section after the first.
                                    viewLayout.setBackgroundColor(getResources().getColor(R.color.pickerview_wheelview_textcolor_divider));
                                    int height = 1;
                                    LinearLayout.LayoutParams line_layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
                                    line_layoutParams.setMargins(0, 30, 0, 0);
                                    rootLayout.addView(viewLayout,line_layoutParams);

                                    LinearLayout layout = new LinearLayout(context);
                                    LinearLayout.LayoutParams ll_layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                                    ll_layoutParams.setMargins(0, 0, 0, 0);
                                    layout.setOrientation(LinearLayout.VERTICAL);
                                    layout.setLayoutParams(ll_layoutParams);

                               // Sections with a null or empty field list still add their empty
                               // container.
                               if(dynamicForms.get(i).getFields()!=null&&dynamicForms.get(i).getFields().size()>0) {
                                    for (int j = 0; j < dynamicForms.get(i).getFields().size(); j++) {
                                        currentLayout = new CusLinLayout(context, null);
                                        currentField = dynamicForms.get(i).getFields().get(j);
                                        currentLayout.setTitleText(currentField.getName());

                                        /** 1-整型;2-浮点型;3-单选;4-日期;5-城市选择;6-图片上传 */
                                        if (currentField.getType().equals("5")) {
                                            // A city field shows the zone name looked up from its
                                            // stored id, or blank when the id is empty or not
                                            // found.
                                            selectedCity = getCityById(currentField.getDefaultValue());
                                            currentLayout.setContentText(selectedCity != null ? selectedCity.getZone_name() : "");
                                        }
                                        else if(currentField.getType().equals("3")&&!TextUtils.isEmpty(currentField.getDefaultValue())) {
                                            // A single-choice field shows the name of the option
                                            // whose value equals the stored default; with no match
                                            // the row text is left unset.
                                            for (int k = 0; k < currentField.getOptions().size(); k++) {
                                                if (currentField.getDefaultValue().equals(currentField.getOptions().get(k).getValue())) {
                                                    currentLayout.setContentText(currentField.getOptions().get(k).getName());
                                                    break;
                                                }
                                            }
                                        }
                                       else if(currentField.getType().equals("4")&&!TextUtils.isEmpty(currentField.getDefaultValue())) {
                                            // A date field's default must parse as a long
                                            // timestamp; a non-numeric value throws and stops the
                                            // build.
                                            currentLayout.setContentText(TimestampUtils.timestampToDate(Long.parseLong(currentField.getDefaultValue())));
                                        }
                                        else if(currentField.getType().equals("6")&&!TextUtils.isEmpty(currentField.getDefaultValue())) {
                                            // An image field shows 已上传 whenever a value is
                                            // present.
                                            currentLayout.setContentText("已上传");
                                        }
                                        else {
                                            // For other types, an empty value is shown as is and a
                                            // non-empty value is shown with the unit appended, for
                                            // example "25" plus unit "岁" shows 25岁.
                                            currentLayout.setContentText(currentField.getDefaultValue());
                                            if (!TextUtils.isEmpty(currentField.getDefaultValue())) {
                                                //有值时带上单位显示
                                                currentLayout.setContentText(currentField.getDefaultValue()+currentField.getUnit());
                                            }
                                        }
                                        // The row keeps its field key as the tag and its type code
                                        // for CusLinLayout's own use.
                                        currentLayout.setTag(currentField.getKey());
                                        currentLayout.setViewType(currentField.getType());

                                        // Registering the row is what makes it clickable
                                        // (listeners are attached only to map entries) and what
                                        // includes it in submitForm.
                                        layoutByField.put(currentField, currentLayout);
                                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                                        layout.addView(currentLayout,layoutParams);

                                    }

                                }
                                    // The section container is added even when it has no rows.
                                    rootLayout.addView(layout);
                                }
                            }

                               /**
                                * cusLinlayout的点击事件
                                */
                                for(final Map.Entry<DynamicFormBean.FieldsBean, CusLinLayout> entry: layoutByField.entrySet() ){
                                    // Each listener captures its own entry, so a click always
                                    // edits that row's field. Request codes 310 to 314 match the
                                    // cases in onActivityResult.
                                    entry.getValue().setOnCusLinClickListener(new CusLinLayout.CusLinOnClickListener() {
                                        @Override
                                        public void onClick() {
                                            //对现实出类型分别点击进入相应的页面
                                            if(entry.getKey().getType().equals("1") ||entry.getKey().getType().equals("2") ){
                                                Intent intent = new Intent(context, DyInformationEdittextActivity.class);
                                                intent.putExtra("content",entry.getKey().getDefaultValue());
                                                clickedField = entry.getKey();
                                                intent.putExtra("key",entry.getKey());
                                                startActivityForResult(intent,310);
                                            }

                                            // A single-choice field passes itself and its row, so
                                            // the pick updates them and is uploaded at once.
                                            if(entry.getKey().getType().equals("3")){
                                                showSelector(entry.getKey().getName(),entry.getKey().getOptions(),entry.getKey(),entry.getValue());
                                            }

                                            if(entry.getKey().getType().equals("4")){
                                                showDatePicker(entry.getValue(),entry.getKey());
                                            }

                                            // City selection: the result case reads "firstCity"
                                            // and "result" extras.
                                            if(entry.getKey().getType().equals("5")){
                                                Intent intent = new Intent(context, CityActivity.class);
                                                clickedField = entry.getKey();
                                                intent.putExtra("",clickedField.getName());
                                                startActivityForResult(intent,311);
                                            }

                                            // Image upload: the result string becomes the field
                                            // value, and the row shows 已上传.
                                            if(entry.getKey().getType().equals("6")){
                                                Intent intent = new Intent(context, HandleIDCardActivity.class);
                                                clickedField = entry.getKey();
                                                intent.putExtra("key",entry.getKey());
                                                startActivityForResult(intent,312);
                                            }

                                            // Type 7 does not set clickedField. Its result is
                                            // spread over the rows whose keys are "username" and
                                            // "iden_card".
                                            if(entry.getKey().getType().equals("7")){
                                                Intent intent = new Intent(context, IDCardScanActivity.class);
                                                startActivityForResult(intent,313);
                                            }
                                            // Type 8: the result activity returns both a display
                                            // string and a bean whose subset is copied into this
                                            // field.
                                            if(entry.getKey().getType().equals("8")){
                                                Intent intent = new Intent(context, ComboAddressActivity.class);
                                                clickedField = entry.getKey();
                                                intent.putExtra("key",entry.getKey());
                                                startActivityForResult(intent,314);
                                            }

                                        }
                                    });
                                }


                                /**
                                 * 提交按钮
                                 */
                                CusButton btn = new CusButton(context,null);
                                // The submit button is added last, below every section.
                                btn.setOnCusBtnClickListener(new CusButton.CusOnClickListener() {
                                    @Override
                                    public void onClick() {
                                        submitForm();
                                    }
                                });
                                LinearLayout.LayoutParams ll_layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                                ll_layoutParams.setMargins(0, 40, 0, 0);
                                rootLayout.addView(btn,ll_layoutParams);

                        }//请求成功的判断条件
                    } catch (Exception e) {
                        // Any JSON, decryption, Gson or parsing failure ends the build at that
                        // point. The views already added stay on screen.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // On network error only the dialog is cleared; the loading image remains.
                    LoadingDialog.dismiss();
                }
            });
            // Responses are not cached, so each open fetches the current form.
            volleyRequest.setShouldCache(false);
            volleyRequest.setParams(authKey, paramsMap);
            LoadingDialog.show(context,false);
            VolleyManager.addRequest(volleyRequest, null);
        }
    }

        @Override
        protected void onActivityResult ( int requestCode, int resultCode, Intent data){
            super.onActivityResult(requestCode, resultCode, data);
            if (RESULT_OK == resultCode) {
                switch (requestCode) {
                    case 310:

                        // The edited text is stored as the value and shown with the field's unit
                        // appended.
                        String result = data.getExtras().getString("result");
                        clickedLayout = layoutByField.get(clickedField);
                        clickedField.setDefaultValue(result);
                        clickedLayout.setContentText(result + clickedField.getUnit());
                        break;
                    case 311:
                        firstCity = (CityBean) data.getSerializableExtra("firstCity");
                        selectedCity = (CityBean) data.getSerializableExtra("result");
                        clickedLayout = layoutByField.get(clickedField);
                        // The stored value is the selected city's zone id as a string, matching
                        // what getCityById reads back on the next load.
                        clickedField.setDefaultValue("" + selectedCity.getZone_id());

                        // With a parent city the row shows both names, for example
                        // "ParentName-ChildName"; otherwise it shows only the selected name.
                        if (firstCity != null)
                            clickedLayout.setContentText(firstCity.getZone_name() + "-" + selectedCity.getZone_name());
                        else
                            clickedLayout.setContentText(selectedCity.getZone_name());
                        break;
                    case 312:
                        String result2 = data.getExtras().getString("result");
                        clickedField.setDefaultValue(result2);
                        clickedLayout = layoutByField.get(clickedField);
                        clickedLayout.setContentText("已上传");
                        break;
                    case 313:
                        // The result is expected as "name-idnumber". Part 0 goes to the "username"
                        // row and part 1 to the "iden_card" row, and each is found by scanning
                        // every row's key.
                        String result3 = data.getExtras().getString("result");
                        for (Map.Entry<DynamicFormBean.FieldsBean, CusLinLayout> entry: layoutByField.entrySet() ){
                            if(entry.getKey().getKey().equals("username")) {
                                clickedField = entry.getKey();
                                clickedLayout = layoutByField.get(clickedField);
                                clickedField.setDefaultValue(result3.split("-")[0]);
                                clickedLayout.setContentText(result3.split("-")[0]);
                            }
                            if(entry.getKey().getKey().equals("iden_card")){
                                clickedField = entry.getKey();
                                clickedLayout = layoutByField.get(clickedField);
                                clickedField.setDefaultValue(result3.split("-")[1]);
                                clickedLayout.setContentText(result3.split("-")[1]);
                            }

                        }

                        break;
                    case 314:
                        String result4 = data.getExtras().getString("result");
                        // Besides the display string, the returned bean's subset replaces this
                        // field's subset.
                        DynamicFormBean.FieldsBean bean= (DynamicFormBean.FieldsBean) data.getSerializableExtra("bean");
                        clickedLayout = layoutByField.get(clickedField);
                        clickedLayout.setContentText(result4);
                        clickedField.setDefaultValue(result4);
                        clickedField.setSubset(bean.getSubset());
                        break;

                        default:
                        break;
                }
            }
        }

    /**
     * 提交表单
     */
    private void submitForm() {
        // Signing repeats fetchDynamicForm's scheme with a fresh timestamp.
        final long currentTime = System.currentTimeMillis() / 1000;
        final String authKey = NetConstantParams.getSecretKey(context);
        final String signSource = currentTime + authKey;
        final String authDid = NetConstantParams.getDeviceId(context);

        String auth_sign = "";
        try {
            auth_sign = MD5Util.md5(signSource).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Map<String, Object> formParams = new HashMap<>();
        formParams.put("uid", NetConstantParams.getUserId(context));
        formParams.put("xd_id",""+xdId);

        // Validates every row in HashMap iteration order. The first empty value shows that field's
        // empty message and aborts, so no request is sent.
        for(Map.Entry<DynamicFormBean.FieldsBean, CusLinLayout> entry: layoutByField.entrySet() ){
            if(TextUtils.isEmpty(entry.getKey().getDefaultValue())){
                showToast(entry.getKey().getEmptymsg());
                return;
            }
            formParams.put(entry.getKey().getKey(), entry.getKey().getDefaultValue());
        }

        // The amount is taken from the slider's text view, not from amountField's default value.
        if(TextUtils.isEmpty(loanInfoLayout.tv_money.getText().toString())){
            showToast(amountField.getEmptymsg());
            return;
        }else{
            formParams.put(amountField.getKey(), loanInfoLayout.tv_money.getText().toString());
        }
        // The term must hold a value; it is normally preset to the first option during the build.
        if(TextUtils.isEmpty(termField.getDefaultValue())){
            showToast(termField.getEmptymsg());
            return;
        }else{
            formParams.put(termField.getKey(), termField.getDefaultValue());
        }




        String url = "";
        // With authen_book 1 no request is made: the collected amount and term go to
        // AuthInformationActivity, and formParams is not used.
        if(authenBook == 1) {
        Intent intent  = new Intent(DynamicFormActivity.this, AuthInformationActivity.class);
        intent.putExtra("xd_id",xdId);
        intent.putExtra("name",institutionName);
        intent.putExtra("money", loanInfoLayout.tv_money.getText().toString());
        intent.putExtra("day", termField.getDefaultValue());
        intent.putExtra("from", 0);
        intent.putExtra("is_h5", isH5);
        intent.putExtra("authen_book", authenBook);
        startActivity(intent);


        }else{

            // is_h5 1 and 2 pick different apply URLs; any other value leaves url empty.
            if(isH5 == 1){
                url = NetConstantParams.APPLY_URL +
                        auth_sign +
                        "&auth_tms=" + currentTime +
                        "&auth_did=" + authDid+
                        "&auth_uid=" + NetConstantParams.getUserId(context);
            }else if(isH5 == 2){
                url = NetConstantParams.H5_APPLY_URL +
                        auth_sign +
                        "&auth_tms=" + currentTime +
                        "&auth_did=" + authDid +
                        "&auth_uid=" + NetConstantParams.getUserId(context);
            }

            // A local url shadows the field, so the returned link is written via
            // DynamicFormActivity.this.url.
            PostRequest postRequest = new PostRequest(url, String.class, new OnVolleyResponseListener<String>() {
                @Override
                public void onSuccess(String response) {
                    LoadingDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.optInt("rs_code");
                        String msg = jsonObject.optString("rs_msg");
                        String detail = jsonObject.optString("details");
                        if (code == 1000) {
                            // The H5 page opens only when details is non-empty; it gets the
                            // decrypted "url" plus uid, xd_id and make_order.
                            if (!TextUtils.isEmpty(detail)) {
                                detail = AESUtil.getInstance().decrypt(authKey,detail);
                                JSONObject jsonObject1 = new JSONObject(detail);
                                DynamicFormActivity.this.url = jsonObject1.optString("url");
                                Intent intent = new Intent(DynamicFormActivity.this, H5ApplyActivity.class);
                                intent.putExtra("title", institutionName);
                                intent.putExtra("uid", NetConstantParams.getUserId(context));
                                intent.putExtra("xd_id", xdId);
                                intent.putExtra("url", DynamicFormActivity.this.url);
                                intent.putExtra("make_order",makeOrder);
                                startActivity(intent);

                            }

                            // Any rs_code 1000 reply closes this form, even when no page was
                            // opened. Other codes show rs_msg and keep the form.
                            finish();
                        } else {
                            showToast(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    LoadingDialog.dismiss();
                }
            });
            postRequest.setShouldCache(false);
            postRequest.setParams(authKey, formParams);
            LoadingDialog.show(context,false);
            VolleyManager.addRequest(postRequest, null);
        }

    }


    @Override
    public void onOptionsSelect(int options1, int options2, int options3) {
        //pendingField为空时表示选择的是期限
        if(pendingField!=null&&pendingLayout!=null) {
            // options1 indexes the parallel lists built by the last showSelector. The label is
            // shown, the value is stored, and the value is sent at once to the server.
            pendingField.setDefaultValue(optionValues.get(options1));
            pendingLayout.setContentText(optionNames.get(options1));
            uploadSingleSelected(pendingField.getKey(),optionValues.get(options1));
        }else {
            // Term values follow "prefix-count". Prefix "1" shows 天 and "2" shows 个月; for example
            // "1-14" gives 14 天. The raw value is stored either way.
            if ("1".equals(optionValues.get(options1).split("-")[0])) {
                loanInfoLayout.setUnitStr("天");
                loanInfoLayout.setTermStr(optionValues.get(options1).split("-")[1]);
            } else if ("2".equals(optionValues.get(options1).split("-")[0])) {
                loanInfoLayout.setUnitStr("个月");
                loanInfoLayout.setTermStr(optionValues.get(options1).split("-")[1]);
            }
            termField.setDefaultValue(optionValues.get(options1));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title back arrow is handled.
        switch (v.getId()) {
            case R.id.title_back_iv:
                finish();
                break;
        }
    }
/**
 * 动态表单的单选改变后，马上提交
 */
    private void uploadSingleSelected(final String key,final String value){

        // Sends a single key and value with uid as soon as a choice is made, independent of the
        // final submit. No loading dialog is shown.
        final long currentTime = System.currentTimeMillis() / 1000;
        final String authKey = NetConstantParams.getSecretKey(context);
        final String signSource = currentTime + authKey;
        final String authDid = NetConstantParams.getDeviceId(context);
        final String uid = NetConstantParams.getUserId(context);

        String auth_sign = "";
        try {
            auth_sign = MD5Util.md5(signSource).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final String url = NetConstantParams.SINGLE_SELECTED_URL +
                auth_sign +
                "&auth_tms=" + currentTime +
                "&auth_did=" + authDid +
                "&auth_uid=" + uid;// 提交单选需要uid


        Map<String,Object> paramsMap = new HashMap<>();
        paramsMap.put("uid",uid);
        // Only the changed field goes in the body; for example key "education" with value "3"
        // becomes that one pair beside uid.
        paramsMap.put(key,value);

        PostRequest volleyRequest = new PostRequest(url, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                Log.e("ChangeSingleSelected",response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("rs_code");
                    String message = jsonObject.optString("rs_msg");

                    // A reply other than 1000 only shows rs_msg; the locally stored choice is not
                    // reverted.
                    if(code!=1000)showToast(message);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors are ignored, so a failed upload leaves no sign in the form.
            @Override
            public void onError(VolleyError error) {

            }
        });
        volleyRequest.setShouldCache(false);
        volleyRequest.setParams(authKey, paramsMap);
        VolleyManager.addRequest(volleyRequest, null);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open option picker; otherwise it closes the activity.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            if(pickerView.isShowing()){
                pickerView.dismiss();
            }else{
                finish();
            }

        }

        // Returns false for every key, including back after it has been handled here.
        return false;
    }

}
