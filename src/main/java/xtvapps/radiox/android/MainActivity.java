package xtvapps.radiox.android;

import app.radio.RadioActivity;

/**
 * The launcher activity. RadioActivity builds the whole screen; the session calls initLayout off
 * the main thread while it logs in, so there is nothing more to lay out here.
 */
public final class MainActivity extends RadioActivity {
	@Override
	public void initLayout() {
	}
}
