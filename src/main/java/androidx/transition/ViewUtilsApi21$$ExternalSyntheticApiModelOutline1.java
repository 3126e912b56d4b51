/*
 * Static one-line helpers that forward to Android framework calls. They read an app bar's
 * foreground drawable, build tracing configuration builders and web messages, and set
 * keyboard-navigation clusters and outline shadow colors. None of them keeps state, so they can be
 * called in any order.
 */
package androidx.transition;

import android.graphics.drawable.Drawable;
import android.webkit.TracingConfig;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;

public final class ViewUtilsApi21$$ExternalSyntheticApiModelOutline1 {
    public static Drawable getForeground(AppBarLayout appBarLayout) {
        return appBarLayout.getForeground();
    }

    public static TracingConfig.Builder createTracingConfigBuilder() {
        return new TracingConfig.Builder();
    }

    /**
     * The string and port array go unchanged to the WebMessage constructor.
     */
    public static WebMessage createWebMessage(String str, WebMessagePort[] webMessagePortArr) {
        return new WebMessage(str, webMessagePortArr);
    }

    public static void noOp() {
    }

    public static void setKeyboardNavigationCluster(AppBarLayout appBarLayout, boolean z) {
        appBarLayout.setKeyboardNavigationCluster(z);
    }

    /**
     * The int goes straight through as the color value.
     */
    public static void setOutlineAmbientShadowColor(BottomAppBar bottomAppBar, int i) {
        bottomAppBar.setOutlineAmbientShadowColor(i);
    }

    public static void setOutlineSpotShadowColor(BottomAppBar bottomAppBar, int i) {
        bottomAppBar.setOutlineSpotShadowColor(i);
    }
}
