package ro.evvono.vlogdt.ui.editor.quickassist.util;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * The split function require some extra information like, body, offset, indent,
 * etc In order to make the new function we must compute them.
 *
 *
 */
public class SplitInfoWrapper {
	private int implementationOffset;
	private String implementationIndent;
	private String bodyRelativeIndent;
	private String body;
	private IDocument implementationDocument;

	public SplitInfoWrapper(IDocument document, RfNamedElement classScope, RfDefElement defElement, char startChar)
			throws BadLocationException {
		this.body = VlogQuickAssistUtil.extractElementText(defElement, startChar, document);

		// Get implementation info
		DocumentManager docManager = new DocumentManager();
		try {
			docManager.activate();
			this.implementationDocument = docManager.getDocument(classScope.getDeclaration().getParserPath(), classScope
					.getRfProject().getProject());
		} finally {
			docManager.deactivate();
		}

		int endOffset = classScope.getDeclaration().getEndOffset();
		this.implementationIndent = DVTDocumentUtils.getLineIndent(endOffset, implementationDocument);

		// A blank body becomes empty
		if (this.body.trim().isEmpty()) {
			this.body = this.body.trim();
		}

		// Get the indent of function in order to substract from implementation
		int relativeIndentOffset = VlogQuickAssistUtil.getFirstNonWhitespaceOffset(defElement.getStartOffset(),
				document);
		this.bodyRelativeIndent = DVTDocumentUtils.getLineIndent(relativeIndentOffset, document);

		// Implementation goes at the end of the class declaration's last line
		IRegion endLineInfo = implementationDocument.getLineInformationOfOffset(endOffset);
		// Offset plus length points to the end of the class's last line, before its line
		// delimiter, so inserted text goes right after the closing line.
		this.implementationOffset = endLineInfo.getOffset() + endLineInfo.getLength();
	}

	public int getImplementationOffset() {
		return implementationOffset;
	}

	public String getImplementationIndent() {
		return implementationIndent;
	}

	public IDocument getImplementationDocument() {
		return implementationDocument;
	}

	public String getBody() {
		return body;
	}

	public String getBodyRelativeIndent() {
		return bodyRelativeIndent;
	}
}
