package app.selector;

/**
 * Selector callbacks with empty defaults, so subclasses override only what they need.
 */
public abstract class SelectorListener {

	public void onTagSelected(String tag) {
	}
	
	public void onReset() {
	}
	
	public void onDismiss() {
	}
}
