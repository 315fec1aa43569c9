/*
 * Outline decorator that takes all its behaviour from the abstract access-label base and only adds
 * the ID it is registered under.
 */
package ro.evvono.slndt.ui.editor.outline;

import ro.evvono.edt.base.ui.editor.outline.AbstractAccessLabelDecorator;

public class AccessLabelDecorator extends AbstractAccessLabelDecorator {
	
	public static final String ID = "ro.evvono.slndt.AccessLabelDecorator";

}
