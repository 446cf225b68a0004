/*
 * Supplies the page views for the image banner: each holder builds one center-cropped ImageView
 * and then loads a URL string into it with Glide, showing a local placeholder bitmap until the
 * image arrives.
 */
package com.ixtetix.flashloanzhdk.main.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.view.convenientbanner.holder.Holder;

public class NetworkImageHolderView implements Holder<String> {
    /**
     * The single view built by createView; updateUI uses it directly, so createView must run on
     * this instance first.
     */
    private ImageView imageView;
    @Override
    public View createView(Context context) {
        //你可以通过layout文件来创建，也可以像我一样用代码创建。
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.mipmap.news_banner_bitmap);
        return imageView;
    }

    @Override
    public void updateUI(Context context, final int position, String data) {
        // Resetting to the placeholder first stops a reused page from briefly showing its previous
        // image while Glide loads the new URL.
        imageView.setImageResource(R.mipmap.news_banner_bitmap);
        Glide.with(context).load(data).placeholder(R.mipmap.news_banner_bitmap).centerCrop().into(imageView);

    }
}
