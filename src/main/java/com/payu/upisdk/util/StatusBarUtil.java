/*
 * Colors an activity's status bar and chooses dark or light icons from that color's luminance. On
 * API 35 and above the window draws behind the system bars, and setupStatusBarScrim keeps a tagged
 * colored view at the top of the content area, sized to the status bar inset. Below API 35 the
 * window's own status bar color is set. The icon tone is then applied by WindowInsetsController
 * from API 30, by visibility flags on API 23 to 29, and not at all on API 21 and 22.
 */
package com.payu.upisdk.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.FrameLayout;

import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Utility to apply a status bar background color.
 * Handles Edge-To-Edge in Android 15 (API 35) by drawing a scrim view behind the status bar.
 */
public abstract class StatusBarUtil {

    /**
     * A light status bar appearance means dark icons, so it is requested when the effective
     * color's relative luminance is at least 0.5. Pure white gives 1.0 and requests it; pure black
     * gives 0.0 and clears it.
     */
    public static void applyStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        int parsedColor = color;
        
        // Translucent colors are composited over black before measuring luminance
        if (Color.alpha(color) < 255) {
            // Compositing onto black makes transparency count as darkness: white at alpha 128
            // becomes roughly grey 0x808080, luminance about 0.22, so the icons stay light. The
            // scrim and the window still receive the original translucent color.
            parsedColor = ColorUtils.compositeColors(color, Color.BLACK);
        }
        
        boolean isLightStatusBar = ColorUtils.calculateLuminance(parsedColor) >= 0.5;
        int sdkVersion = Build.VERSION.SDK_INT;

        if (sdkVersion >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Android 15+ True Edge-To-Edge Mode
            WindowCompat.setDecorFitsSystemWindows(window, false);
            // This branch never sets the window's status bar color; the scrim view paints the area
            // that the content now extends under.
            setupStatusBarScrim(activity, color);
            
            if (sdkVersion >= Build.VERSION_CODES.R) { // Android 11+ Native Controllers
                WindowInsetsController controller = window.getInsetsController();
                if (controller != null) {
                    // The first argument is the new value and the second is the mask, so only the
                    // light-status-bar bit changes and other appearance bits keep their current
                    // state.
                    controller.setSystemBarsAppearance(
                        isLightStatusBar ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                    );
                }
            } else { // Below Android 11
                View decor = window.getDecorView();
                int flags = decor.getSystemUiVisibility();
                if (isLightStatusBar) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decor.setSystemUiVisibility(flags);
            }
        } else {
            // Below Android 15: Standard approach
            if (sdkVersion >= Build.VERSION_CODES.R) { // Android 11+
                window.setStatusBarColor(color);
                if (sdkVersion >= Build.VERSION_CODES.R) { // Android 11+ Native Controllers
                    WindowInsetsController controller = window.getInsetsController();
                    if (controller != null) {
                        controller.setSystemBarsAppearance(
                            isLightStatusBar ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0,
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                        );
                    }
                } else { // Below Android 11
                    View decor = window.getDecorView();
                    int flags = decor.getSystemUiVisibility();
                    if (isLightStatusBar) {
                        flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    } else {
                        flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    }
                    decor.setSystemUiVisibility(flags);
                }
            } else if (sdkVersion >= Build.VERSION_CODES.Q) { // Android 10 handles light status bar and contrast rules
                window.setStatusBarColor(color);
                // Stops the system from adding its own contrast scrim behind the status bar, which
                // it does when a fully transparent color is requested.
                window.setStatusBarContrastEnforced(false);
                View decor = window.getDecorView();
                int flags = decor.getSystemUiVisibility();
                if (isLightStatusBar) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decor.setSystemUiVisibility(flags);
            } else if (sdkVersion >= Build.VERSION_CODES.M) { // Android 6 to 9 handles light status bar
                window.setStatusBarColor(color);
                View decor = window.getDecorView();
                int flags = decor.getSystemUiVisibility();
                if (isLightStatusBar) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decor.setSystemUiVisibility(flags);
            } else if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(color);
            }
        }
    }

    /**
     * The content view must already exist, because it is dereferenced directly, and its children
     * must accept FrameLayout.LayoutParams. Repeated calls find the existing view by its tag, so
     * only one scrim is added; later calls recolor it and raise it again.
     */
    public static void setupStatusBarScrim(Activity activity, int color) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View scrimView = content.findViewWithTag("statusBarScrimView");
        if (scrimView == null) {
            scrimView = new View(activity);
            scrimView.setTag("statusBarScrimView");
            // Zero height with top gravity keeps the strip invisible until the insets listener
            // gives it the status bar height.
            content.addView(scrimView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                0, // Height will be determined by dynamic inset
                Gravity.TOP
            ));
        }
        scrimView.setBackgroundColor(color);
        // Moves the scrim to the end of the children list, so it draws above views already in
        // content.
        scrimView.bringToFront();
        
        // Registering again on a reused view replaces the earlier listener. On each dispatch the
        // height follows the top status bar inset, so a 63 px inset gives a 63 px strip. Layout is
        // requested only when the height changes, and the insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(scrimView, (v, insets) -> {
            int statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            ViewGroup.LayoutParams params = v.getLayoutParams();
            if (params.height != statusBarHeight) {
                params.height = statusBarHeight;
                v.setLayoutParams(params);
            }
            return insets;
        });
        
        // Forces an insets pass now, so the listener sizes the scrim right away rather than on the
        // next system-driven dispatch.
        ViewCompat.requestApplyInsets(content);
    }
}
