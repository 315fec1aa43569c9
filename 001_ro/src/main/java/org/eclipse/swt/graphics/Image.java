package org.eclipse.swt.graphics;

/**
 * An image known by its file name and the folder it lies in, with no native handle and no pixels:
 * the program draws nothing, so an image only names its icon (the language server sends icons by
 * name). With no pixels its bounds are empty.
 */
public class Image extends Resource {

	private final String name;
	private final String path;
	private boolean disposed;

	public Image(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public Rectangle getBounds() {
		// A new empty rectangle each call: anything sized from it gets 0 by 0.
		return new Rectangle(0, 0, 0, 0);
	}

	/**
	 * Nothing is drawn, so the transparent pixels' color is not kept.
	 */
	public void setBackground(Color color) {
	}

	@Override
	public void dispose() {
		// Only marks the image; nothing native is freed.
		disposed = true;
	}

	@Override
	public boolean isDisposed() {
		return disposed;
	}

}
