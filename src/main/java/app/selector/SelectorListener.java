package app.selector;

import app.util.HttpClient;

/**
 * Callbacks for a selector dialog: subclasses handle a picked tag, a reset and a dismiss.
 */
public abstract class SelectorListener extends HttpClient {

	public SelectorListener() {
		super(0);
	}
	
	public void onTagSelected(String tag) {
	}
	
	public void onReset() {
	}
	
	public void onDismiss() {
	}
}
