/*
 * Checks that a banner page from NetworkImageHolderView is a center-cropped ImageView, and that
 * updateUI with a URL served by the test backend ends with the page no longer holding a
 * BitmapDrawable.
 */
package com.ixtetix.flashloanzhdk.main.fragment;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.ixtetix.flashloanzhdk.AppTestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.LoanServer;

import static org.junit.Assert.assertEquals;

public class NetworkImageHolderViewTest extends AppTestSupport {

    @Test
    public void bannerPageLoadsItsUrlOverThePlaceholder() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        NetworkImageHolderView holder = new NetworkImageHolderView();
        ImageView page = (ImageView) holder.createView(a);
        a.setContentView(page);
        // Lays the page out at 320 by 160 pixels, so the view has non-zero bounds before updateUI
        // loads into it.
        page.layout(0, 0, 320, 160);
        assertEquals(ImageView.ScaleType.CENTER_CROP, page.getScaleType());
        holder.updateUI(a, 0, LoanServer.url("files/ad.png"));
        waitFor(() -> !(page.getDrawable() instanceof BitmapDrawable));
    }
}
