package app.selector;

import base.HttpClient;

/**
 * Callbacks for a selector dialog: subclasses handle a picked tag, a reset and a dismiss.
 */
public abstract class SelectorListener extends HttpClient {

	public SelectorListener() {
		super(0);
	}
	
	public abstract void onTagSelected(String tag);
	
	public abstract void onReset();
	
	public abstract void onDismiss();
}
