package ro.evvono.dvt.model.reflection;

/**
 * Holds only free text; path and position are placeholders, so the inherited open returns at once
 * because the path is null.
 */
public class GoToInfoWithPlainText extends GoToInfo {
	
	private String plainText;
	
	public GoToInfoWithPlainText(String plainText) {
		super(null, -1, -1, -1, -1, null, null);
		this.plainText = plainText;
	}
	
	public void setPlainText(String plainText) {
		this.plainText = plainText;
	}
	
	public String getPlainText() {
		return this.plainText;
	}
}
