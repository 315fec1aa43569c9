/*
 * An image that also carries an LSP symbol kind and completion item kind, both set at construction
 * and read back through getters.
 */
package ro.evvono.dvt.ls.utils;

import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.SymbolKind;
import org.eclipse.swt.graphics.Image;

public class LSImageKind extends Image {

	private SymbolKind symbolKind;
	private CompletionItemKind completionItemKind;

	public LSImageKind(SymbolKind kind, CompletionItemKind completionItemKind, String imageName, String imagePath) {
		// Name and path go to the superclass unchanged; neither kind is checked, so either may be
		// null.
		super(imageName, imagePath);
		this.symbolKind = kind;
		this.completionItemKind = completionItemKind;
	}

	public SymbolKind getSymbolKind() {
		return symbolKind;
	}

	public CompletionItemKind getCompletionItemKind() {
		return completionItemKind;
	}
}
