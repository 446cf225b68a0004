/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework), which no registry serves: one share
 * target. share() hands the content to the platform (here: records it) and reports the result to
 * the PlatformActionListener: complete with what was shared, or an error when there is nothing to
 * share (no title or no link).
 */
package cn.sharesdk.framework;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.ArrayList;

public class Platform {
    public static final int ACTION_SHARE = 9;

    /** What the platforms were given, in order. */
    public static final List<HashMap<String, Object>> shared = new ArrayList<>();

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        if (TextUtils.isEmpty(params.title) || TextUtils.isEmpty(params.url)) {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, new IllegalArgumentException("nothing to share"));
            }
            return;
        }
        HashMap<String, Object> res = new HashMap<>();
        res.put("platform", name);
        res.put("title", params.title);
        res.put("text", params.text);
        res.put("imageUrl", params.imageUrl);
        res.put("url", params.url);
        shared.add(res);
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, res);
        }
    }

    /** The content of one share. */
    public static class ShareParams {
        String title, text, imageUrl, url;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
