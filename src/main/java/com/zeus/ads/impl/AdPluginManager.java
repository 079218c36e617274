/*
 * Holds the ad plugins and the position table for the process. init reads the asset configuration,
 * loads every IAdPluginAdapter through ServiceLoader, starts each with the appId of its platform
 * entry and registers it under that platform. getPlugin and getAdsInfo then answer from that
 * state, and both return null before init.
 */
package com.zeus.ads.impl;

import android.content.Context;

import com.zeus.ads.api.entity.AdInitParams;
import com.zeus.ads.api.entity.AdsInfo;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.IAdPluginAdapter;
import com.zeus.log.api.LogUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * Finds the ad plugins listed under META-INF/services, starts each with its platform's app id
 * from the ad configuration in assets, and answers which plugin serves a platform and what a
 * position name maps to.
 */
public class AdPluginManager {

    private static final String TAG = AdPluginManager.class.getName();
    /**
     * {"platforms": {"TT_AD": {"appId": "..."}}, "positions": {"splash_ad": {"platform": "TT_AD",
     * "sourcePosId": "..."}}}
     */
    private static final String CONFIG_FILE = "zeus_ads_config.json";

    private static final AdPluginManager INSTANCE = new AdPluginManager();

    /**
     * One plugin per platform: a second plugin reporting the same platform is still started but
     * replaces the first here.
     */
    private final Map<AdPlatform, IAdPluginAdapter> mPlugins = new EnumMap<>(AdPlatform.class);
    private JSONObject mPositions;

    public static AdPluginManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mPlugins.clear();
        JSONObject config;
        // Any failure, such as a missing asset or malformed JSON, is logged and replaced by an
        // empty config, so plugins still start with a null appId and no position resolves.
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            config = new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            LogUtils.e(TAG, "[ad config error] " + e);
            config = new JSONObject();
        }
        JSONObject platforms = config.optJSONObject("platforms");
        mPositions = config.optJSONObject("positions");
        for (IAdPluginAdapter plugin : ServiceLoader.load(IAdPluginAdapter.class, IAdPluginAdapter.class.getClassLoader())) {
            AdPlatform platform = plugin.getAdPlatform();
            JSONObject platformConfig = platforms == null ? null : platforms.optJSONObject(platform.name());
            // optString with a null fallback yields null, not a default string, when the platform
            // has no appId.
            String appId = platformConfig == null ? null : platformConfig.optString("appId", null);
            plugin.init(context, new AdInitParams(appId));
            mPlugins.put(platform, plugin);
        }
        LogUtils.i(TAG, "[ad plugins] " + mPlugins.keySet());
    }

    public IAdPluginAdapter getPlugin(AdPlatform adPlatform) {
        return adPlatform == null ? null : mPlugins.get(adPlatform);
    }

    /**
     * Null for a position name that the configuration does not hold or whose platform is unknown.
     */
    public AdsInfo getAdsInfo(String posName) {
        // Example: posName "splash_ad" mapped to {"platform": "TT_AD", "sourcePosId": "1"} yields
        // AdsInfo(TT_AD, "1"); a name absent from positions yields null here.
        JSONObject position = posName == null || mPositions == null ? null : mPositions.optJSONObject(posName);
        if (position == null) {
            return null;
        }
        try {
            // AdPlatform.valueOf throws IllegalArgumentException for any name that is not an enum
            // constant, including a missing platform key, and that becomes a null result.
            return new AdsInfo(AdPlatform.valueOf(position.optString("platform")), position.optString("sourcePosId"));
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "[unknown ad platform] " + posName + "=" + position);
            return null;
        }
    }
}
