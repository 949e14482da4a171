/*
 * Collects app details through chained setters and renders them as a string of space-prefixed
 * key/value pairs, which the bridge manager returns as its custom user agent. Setters reject null
 * via the Kotlin intrinsics check, and getConfig emits six pairs in a fixed order, platform first.
 * isDataComplete reports whether the five settable fields are non-empty; getConfig does not depend
 * on it and prints unset fields as "null".
 */
package com.sdk.lib.bridge.manager;

import android.text.TextUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AppConfig {
    public static final String SPACE = " ";
    public static final String SEPARATOR = "/";

    public static final String APP_CONFIG_UI = "aUI";
    public static final String APP_CONFIG_NAME = "aName";
    public static final String APP_CONFIG_VERSION = "aVer";
    public static final String APP_CONFIG_PLATFORM = "platf";
    public static final String APP_CONFIG_LANGUAGE = "aLang";
    public static final String APP_CONFIG_TYPE = "aType";

    public static final Companion Companion = new Companion(null);

    private String appId;
    private String appLanguage;
    private String appVersion;
    private String appType;
    private String appUi;
    /**
     * Has no setter, so every instance reports Android.
     */
    private String platform = "Android";

    public enum AppType {
        TOB,
        TOC,
        TOP,
    }

    public AppConfig setAppId(String appId) {
        Intrinsics.checkNotNullParameter(appId, "appId");
        this.appId = appId;
        return this;
    }

    public AppConfig setAppLanguage(String appLanguage) {
        Intrinsics.checkNotNullParameter(appLanguage, "appLanguage");
        this.appLanguage = appLanguage;
        return this;
    }

    public AppConfig setAppType(AppType appType) {
        Intrinsics.checkNotNullParameter(appType, "appType");
        // Stores the enum constant's name, for example TOB becomes "TOB".
        this.appType = appType.toString();
        return this;
    }

    public AppConfig setAppUi(String appUi) {
        Intrinsics.checkNotNullParameter(appUi, "appUi");
        this.appUi = appUi;
        return this;
    }

    public AppConfig setAppVersion(String appVersion) {
        Intrinsics.checkNotNullParameter(appVersion, "appVersion");
        this.appVersion = appVersion;
        return this;
    }

    /**
     * @return 格式：半角空格 + 配置项/配置值
     */
    public String getConfig() {
        // With version "2.1" and id "demo" the result starts " platf/Android aVer/2.1 aName/demo",
        // followed by the UI, language and type pairs.
        return formatString(APP_CONFIG_PLATFORM, platform)
                + formatString(APP_CONFIG_VERSION, appVersion)
                + formatString(APP_CONFIG_NAME, appId)
                + formatString(APP_CONFIG_UI, appUi)
                + formatString(APP_CONFIG_LANGUAGE, appLanguage)
                + formatString(APP_CONFIG_TYPE, appType);
    }

    /**
     * Platform is left out since it is always set; an empty string counts as missing just like
     * null.
     */
    public boolean isDataComplete() {
        return
                !TextUtils.isEmpty(appId)
                        && !TextUtils.isEmpty(appVersion)
                        && !TextUtils.isEmpty(appUi)
                        && !TextUtils.isEmpty(appLanguage)
                        && !TextUtils.isEmpty(appType);
    }

    private String formatString(String k, String v) {
        return SPACE + k + SEPARATOR + v;
    }

    /**
     * Holds no members besides its constructors.
     */
    public static final class Companion {
        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
