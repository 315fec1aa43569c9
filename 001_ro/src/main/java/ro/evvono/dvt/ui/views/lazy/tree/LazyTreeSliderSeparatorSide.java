package ro.evvono.dvt.ui.views.lazy.tree;

/**
 * This enum is used to specify on what side is the slider placed
 * when it is attached to a lazy tree viewer
 *
 */
public enum LazyTreeSliderSeparatorSide {
	/**
	 * LEFT
	 */
	LEFT,
	
	/**
	 * RIGHT
	 */
	RIGHT,
	
	/**
	 * UP
	 */
	UP,
	
	/**
	 * DOWN
	 */
	DOWN
}
