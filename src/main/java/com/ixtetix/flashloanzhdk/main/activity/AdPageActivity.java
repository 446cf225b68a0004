/*
 * Shows a full-screen ad and decides where to go next. The ad JSON arrives as an Intent extra, and
 * its image loads through Universal Image Loader with memory and disk caching. The parsed advert
 * is state shared between two methods: initData fills it, and onClick reads its url. Every click
 * that leaves this screen starts MainActivity and then finishes this activity.
 */
package com.ixtetix.flashloanzhdk.main.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.base.BaseActivity;
import com.ixtetix.flashloanzhdk.utils.CommonWebviewUtilActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the stored ad (extra jsonStr: img, url); skip goes on to MainActivity, a tap on an image
 * with a url opens MainActivity and the web page over it.
 */
public class AdPageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * This is never null once initData has run, because a missing or malformed extra leaves an
     * empty object, and optString on an empty object returns "".
     */
    private JSONObject advert;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ad_page;
    }

    @Override
    public void initViews() {
        findViewById(R.id.ad_skip_tv).setOnClickListener(this);
        findViewById(R.id.ad_page_iv).setOnClickListener(this);
    }

    @Override
    public void initData() {
        try {
            advert = new JSONObject(getIntent().getStringExtra("jsonStr"));
        } catch (JSONException | NullPointerException e) {
            advert = new JSONObject();
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(advert.optString("img"), (ImageView) findViewById(R.id.ad_page_iv), options);
    }

    @Override
    public void setupTitleBar() {
    }

    @Override
    public void onClick(View v) {
        // A tap on the image with no url does nothing, which keeps the user on the ad; only the
        // skip text always leaves.
        boolean hasUrl = !advert.optString("url").isEmpty();
        if (v.getId() == R.id.ad_page_iv && !hasUrl) {
            return;
        }
        Intent main = new Intent(this, MainActivity.class);
        if (v.getId() == R.id.ad_page_iv) {
            Intent intent = new Intent(this, CommonWebviewUtilActivity.class);
            intent.putExtra("url", advert.optString("url"));
            intent.putExtra("title", getString(R.string.app_name));
            // startActivities puts MainActivity under the web page, so closing the web page
            // returns to the main screen rather than to this ad.
            startActivities(new Intent[]{main, intent});
        } else {
            startActivity(main);
        }
        finish();
    }
}
