/*
 * Describes a file's content; only its content type is exposed.
 */
package org.eclipse.core.runtime.content;

public interface IContentDescription {
	public IContentType getContentType();

}
