package ro.evvono.dvt.draw.handlers;

/**
 * Informed when a click lands on a drawn diagram.
 */
public interface DClickListener {

	/**
	 * Called on each registered listener once per click, even when nothing was hit.
	 */
	void onClick(DClickEvent e);
}
