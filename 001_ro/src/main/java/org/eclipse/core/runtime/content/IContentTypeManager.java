package org.eclipse.core.runtime.content;

/**
 * Looks up content types by identifier, such as CT_TEXT.
 */
public interface IContentTypeManager {
	public static final String CT_TEXT = "org.eclipse.core.runtime.text"; //$NON-NLS-1$

	public IContentType getContentType(String contentTypeIdentifier);

	/**
	 * Returns the content type that best suits a file of the given name, or null.
	 */
	public IContentType findContentTypeFor(String fileName);
}
