package xtvapps.radiox.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A label shown while the player prepares or retries a stream.
 */
public final class LoadingView extends TextView {

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setIsLoading(boolean loading) {
        setVisibility(loading ? VISIBLE : GONE);
    }
}
