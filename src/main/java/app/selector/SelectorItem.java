/*
 * One selector entry: a value such as "tag:12", with its display title.
 */
package app.selector;

public final class SelectorItem {
	
	public String value;
	public String title;
	public String subtitle;
	
	
	public SelectorItem(String value, String title) {
		super();
		this.value = value;
		this.title = title;
		this.subtitle = null;
	}

}
