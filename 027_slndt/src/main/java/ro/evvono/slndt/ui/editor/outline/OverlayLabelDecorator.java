/*
 * Outline overlay decorator that takes all its behaviour from the abstract base and only adds the
 * ID it is registered under.
 */
package ro.evvono.slndt.ui.editor.outline;

import ro.evvono.edt.base.ui.editor.outline.AbstractOverlayLabelDecorator;

public class OverlayLabelDecorator extends AbstractOverlayLabelDecorator {
	
	public static final String ID = "ro.evvono.slndt.LayerLabelDecorator";

}
