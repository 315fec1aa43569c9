/*
 * Inserts a completion proposal in a simpler form than its parent does. When placeholders are on
 * and the proposal is a function, it writes only the name plus "()" over the replaced range and
 * puts the caret between the parentheses. In every other case the parent's insertion runs.
 */
package ro.evvono.vlogdt.ui.editor.contentassist;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.IContextInformation;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

/**
 * Lazy completion proposal that, in template mode, inserts only the function name followed by "()".
 */
public class RfDebugLazyCompletionProposal extends RfLazyCompletionProposal {

	public RfDebugLazyCompletionProposal(final RfTypesResolver resolver, ITextViewer textViewer, IDocument doc, IRfScope initialScope, Object candidate, String lastWord, int offset, boolean isImport,
			boolean isExtern, int instanceRule, boolean compatibleArguments, boolean insertOptionalArguments, IContextInformation additionalProposalInfo, final int line,
			ParserPath parserPath) {
		super(resolver, textViewer, doc, initialScope, candidate, lastWord, offset, isImport, isExtern, instanceRule, compatibleArguments, insertOptionalArguments, additionalProposalInfo, line, parserPath);
	}

	@Override
	public void apply(IDocument document) {

		// With placeholders on, elements that are not functions insert nothing.
		if (hasPlaceholders) {
			try {

				if (proposalElement instanceof RfFunction) {
					//insert () to the right, after the cursor position
					replacement = ((RfFunction) proposalElement).getName() + "()";
					// Example: caret at 10, replacementLength 3, replacement "foo()" (length 5)
					// gives 10 - 3 + 5 - 1 = 11, just before ")".
					cursorPosition = viewer.getTextWidget().getCaretOffset() - replacementLength + replacement.length() - 1;

					document.replace(replacementOffset, replacementLength, replacement);
				}
			} catch (BadLocationException x) {
				// ignore
			}
			// Returning here keeps the parent's apply from inserting a second time.
			return;
		}
		super.apply(document);
	}
}
