package org.eclipse.swt.widgets;

import org.eclipse.swt.graphics.Image;

/**
 * Item of a widget (a tree item, a menu item ...) with a text and an image; one can be made
 * without a parent widget, as the lazy trees' items are.
 */
public abstract class Item extends Widget {
	/**
	 * Starts empty rather than null, so getText answers "" until a text is set.
	 */
	String text = "";
	Image image;

	protected Item() {
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}
}
