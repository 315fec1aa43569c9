/*
 * Element tied to source, giving its file, line span and code text, where reading the text may
 * throw IOException.
 */
package ro.evvono.vlogdt.linter.api.model;

import java.io.IOException;

public interface ISourceElement extends IElement {

	public ISourceFile getFile();

	public int getStartLine();

	public int getEndLine();

	public String getSourceCode() throws IOException;
}
