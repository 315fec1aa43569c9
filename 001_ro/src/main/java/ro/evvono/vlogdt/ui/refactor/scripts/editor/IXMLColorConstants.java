package ro.evvono.vlogdt.ui.refactor.scripts.editor;

import org.eclipse.swt.graphics.RGB;

/**
 * Colors of the refactoring script viewer: comments, tags, quoted attribute values and the rest.
 */
public interface IXMLColorConstants {
	/**
	 * Components run from 0 to 255: dark red, dark blue, dark green and black.
	 */
	RGB XML_COMMENT = new RGB(128, 0, 0);
	RGB TAG = new RGB(0, 0, 128);
	RGB STRING = new RGB(0, 128, 0);
	RGB DEFAULT = new RGB(0, 0, 0);
}
