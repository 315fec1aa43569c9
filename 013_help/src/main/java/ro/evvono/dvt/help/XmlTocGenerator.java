package ro.evvono.dvt.help;

import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Writes only the root toc element with no topics. The label and href are XML escaped before
 * insertion.
 */
public class XmlTocGenerator {

	public static String generate(Book book) {
		StringBuilder tocXml = new StringBuilder();
		tocXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
		tocXml.append("<?NLS TYPE=\"org.eclipse.help.toc\"?>\n\n"); //$NON-NLS-1$
		tocXml.append("<toc label=\"").append(escape(book.getLabel())).append( //$NON-NLS-1$
				"\" topic=\"").append(escape(book.getHref())).append("\">\n"); //$NON-NLS-1$ //$NON-NLS-2$

		tocXml.append("\n</toc>\n"); //$NON-NLS-1$

		return (tocXml.toString());

	}

	// A null value stays null, so it is still written as "null" (escapeXml would give "").
	private static String escape(String s) {
		return s == null ? null : DVTStringUtil.escapeXml(s, false);
	}

}
