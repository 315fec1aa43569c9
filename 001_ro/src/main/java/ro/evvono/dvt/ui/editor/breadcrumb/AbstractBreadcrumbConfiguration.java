package ro.evvono.dvt.ui.editor.breadcrumb;

public abstract class AbstractBreadcrumbConfiguration {
	
	/**
	 * Starts at 0 until it is set; the class does not check the range.
	 */
	private int level;

	/**
	 * @return the level
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * @param level the level to set
	 */
	public void setLevel(int level) {
		this.level = level;
	}

}
