package app.core;

import android.view.View;

/**
 * Keeps views clear of the system bars: the root takes the top and bottom bars as padding, a text
 * view the side ones on top of its own padding.
 */
public final class WindowInsets {

    public static void applyRootInsets(View view) {
        view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public android.view.WindowInsets onApplyWindowInsets(View v, android.view.WindowInsets insets) {
                v.setPadding(v.getPaddingLeft(), insets.getSystemWindowInsetTop(), v.getPaddingRight(), insets.getSystemWindowInsetBottom());
                return insets;
            }
        });
    }

    public static void applyTextInsets(View view) {
        final int left = view.getPaddingLeft();
        final int right = view.getPaddingRight();
        view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public android.view.WindowInsets onApplyWindowInsets(View v, android.view.WindowInsets insets) {
                v.setPadding(left + insets.getSystemWindowInsetLeft(), v.getPaddingTop(), right + insets.getSystemWindowInsetRight(), v.getPaddingBottom());
                return insets;
            }
        });
    }
}
