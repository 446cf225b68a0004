/*
 * T is the type of one page's data item, and both calls also get a Context to build and fill the
 * view.
 */
package com.ixtetix.flashloanzhdk.view.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * 轮播图的一页：先createView建出视图，再updateUI填入这一页的数据
 */
public interface Holder<T> {
    View createView(Context context);

    void updateUI(Context context, int position, T data);
}
