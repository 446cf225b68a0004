package com.ixtetix.flashloanzhdk.view.ptrloadmordview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header row (so the data rows start at position 1) and a
 * footer: pulling down from the top and letting go asks the listener to refresh, tapping the
 * footer asks it for more, or runs the tap target given to setState.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView headerText;
    private final TextView footerText;
    private IXListViewListener listener;
    private View.OnClickListener footerTarget;
    private boolean pullRefreshEnable = true, pullLoadEnable = true, refreshing, loading;
    private float downY;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerText = addRow(true);
        headerText.setVisibility(GONE);
        footerText = addRow(false);
        footerText.setText("点击加载更多");
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (footerTarget != null) {
                    footerTarget.onClick(v);
                } else if (pullLoadEnable && !loading && listener != null) {
                    loading = true;
                    footerText.setText("正在加载...");
                    listener.onLoadMore();
                }
            }
        });
    }

    /** A header or footer row that is no data item; its text can be hidden without leaving a gap. */
    private TextView addRow(boolean header) {
        LinearLayout row = new LinearLayout(getContext());
        TextView text = new TextView(getContext());
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        text.setPadding(0, padding, 0, padding);
        text.setGravity(Gravity.CENTER);
        row.addView(text, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (header) {
            addHeaderView(row, null, false);
        } else {
            addFooterView(row, null, false);
        }
        return text;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void stopRefresh() {
        refreshing = false;
        headerText.setVisibility(GONE);
    }

    /**
     * Ends a running load-more (the footer offers more again); false also undoes setState and
     * setFooterVisible(false), for a list that starts over.
     */
    public void setLoadMoreState(boolean loaded) {
        loading = false;
        footerText.setText("点击加载更多");
        if (!loaded) {
            footerTarget = null;
            footerText.setVisibility(VISIBLE);
        }
    }

    public void setFooterVisible(boolean visible) {
        footerText.setVisibility(visible ? VISIBLE : GONE);
    }

    /** The footer becomes a tap target for the given listener (the end of the list offers more). */
    public void setState(View.OnClickListener target) {
        footerTarget = target;
        loading = false;
        footerText.setText("查看更多借款");
        footerText.setVisibility(VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // at the top: the first row shown is the (empty) header or the first data row, whole
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() <= 1 && getChildCount() > 0
                        && getChildAt(0).getTop() >= 0
                        && ev.getY() - downY > 60 * getResources().getDisplayMetrics().density) {
                    headerText.setText("松开刷新");
                    headerText.setVisibility(VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (headerText.getVisibility() == VISIBLE && !refreshing) {
                    refreshing = true;
                    headerText.setText("正在刷新...");
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
