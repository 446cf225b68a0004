/*
 * Parses assets/city.json into provinces once and keeps the array for the process, then looks
 * cities up by zone id with a linear scan of every province's cities.
 */
package com.ixtetix.flashloanzhdk.utils;

import android.content.Context;
import android.widget.TextView;

import com.ixtetix.flashloanzhdk.mine.bean.CityBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** The city data shipped in assets/city.json: provinces, each with its cities (zone id, name). */
public class CitySelectUtils {
    /**
     * Set only after a successful parse, so a failed load is retried on the next call.
     */
    private static JSONArray provinces;

    /**
     * Synchronized so two first callers don't read and parse the file twice.
     */
    public static synchronized JSONArray getProvinces(Context context) {
        if (provinces == null) {
            try (InputStream in = context.getAssets().open("city.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // Decoded only once all bytes are in, since a multi-byte character may be split
                // across two buffer reads.
                provinces = new JSONArray(out.toString("UTF-8"));
            } catch (IOException | JSONException e) {
                // A missing or malformed file surfaces as an unchecked exception to every caller.
                throw new IllegalStateException("city data", e);
            }
        }
        return provinces;
    }

    /** The city of this zone id, or null; when textView is given it shows "province-city". */
    public static CityBean getCityById(int zoneId, Context context, TextView textView) {
        JSONArray list = getProvinces(context);
        for (int i = 0; i < list.length(); i++) {
            JSONObject province = list.optJSONObject(i);
            // Each province object is expected to carry a "cities" array.
            JSONArray cities = province.optJSONArray("cities");
            for (int j = 0; j < cities.length(); j++) {
                JSONObject city = cities.optJSONObject(j);
                // The first match wins; with province "A" and city "B" the view shows "A-B". An
                // unknown id leaves the view untouched and returns null.
                if (city.optInt("zone_id") == zoneId) {
                    if (textView != null) {
                        textView.setText(province.optString("zone_name") + "-" + city.optString("zone_name"));
                    }
                    return new CityBean(zoneId, city.optString("zone_name"));
                }
            }
        }
        return null;
    }
}
