package ro.evvono.dvt.model.reflection;

/**
 * A GoToInfo without a location that carries a plain text
 * @see GoToInfo
 */
public class GoToInfoWithPlainText extends GoToInfo {
	
	/**
	 * Text to be displayed
	 */
	private String plainText;
	
	public GoToInfoWithPlainText(String plainText) {
		// No location: every field holds the "none" value, so the inherited open returns at once
		// on the null path.
		super(null, -1, -1, -1, -1, null, null);
		this.plainText = plainText;
	}
	
	/**
	 * Used to set the value of the plainText field
	 * @param plainText
	 */
	public void setPlainText(String plainText) {
		this.plainText = plainText;
	}
	/**
	 * Returns the plain text
	 * @return the plain text
	 */
	public String getPlainText(){
		return this.plainText;
	}
}
