/*
 * Offers to extract the selected expression into a local variable. The fields it reads come from
 * AbstractQuickAssistExtractProcessor: selection bounds and text, the start and end elements, and
 * the enclosing element. It supplies that base class's hooks: a selection is valid only when it
 * starts and ends in the same element, the enclosing declaration must be a function or an action
 * block, and operators handed to setCollectedOperators are kept for type resolution. checkContext
 * resolves the expression's type and rejects selections that contain a semicolon. createProposals
 * finds every identical text occurrence in the enclosing definition and offers one or two
 * proposals.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.dvt.ui.editor.quickassist.util.DVTQuickAssistUtil;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.ui.editor.quickassist.util.VlogQuickAssistUtil;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.TypeName;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;

public class VlogQuickAssistExtractVariableProcessor extends AbstractQuickAssistExtractProcessor {

	/**
	 * Regions matching the selected text inside the searched definition, filled by
	 * createProposals.
	 */
	private List<IRegion> occurrences;
	/**
	 * Resolved by checkContext and read by createProposals, so checkContext must run first.
	 */
	private TypeName typeName;
	/**
	 * Whatever setCollectedOperators last stored; null if it was never called.
	 */
	private Set<RfHidOperator> hidOperators;

	public VlogQuickAssistExtractVariableProcessor(ITextViewer viewer) {
		super(viewer);
	}

	@Override
	protected boolean checkPreconditions() {
		// Adds no checks beyond the base class.
		if (!super.checkPreconditions()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean checkContext() {
		if (!super.checkContext()) {
			return false;
		}
		// A null type means the selection could not be typed as an expression, and the assist is
		// not offered.
		typeName = VlogQuickAssistUtil.resolveExpressionType(rfProject, document, enclosingElement.getParserPath(), null,
				selectionStart, selectionEnd, selectedText, enclosingElement.getNamedElement(), enclosingElement, hidOperators,
				true);
		if (typeName == null) {
			return false;
		}
		try {
			// The semicolon check uses the Verilog document partitioning, and partitioning or
			// offset errors are logged and reject the assist.
			if (DVTQuickAssistUtil.containsSemicolon(document, selectionStart, selectionEnd, "__vlog_partitioning")) {
				return false;
			}
			return true;
		} catch (BadLocationException | BadPartitioningException e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	@Override
	public List<DVTAbstractQuickAssistProposal> createProposals() {
		List<DVTAbstractQuickAssistProposal> proposals = new ArrayList<DVTAbstractQuickAssistProposal>();
		try {
			RfDefElement definitionElement = enclosingElement;
			RfNamedElement namedElement = enclosingElement.getNamedElement();
			// For an extern function definition, the named element's implementation is searched
			// instead of the declaration itself.
			if (enclosingElement instanceof RfFunctionDef && namedElement != null && namedElement.isExtern()) {
				definitionElement = namedElement.getImplementation();
			}
			// An extern function whose implementation does not resolve yields no proposals.
			if(definitionElement==null) {
				return proposals;
			}
			// Length is end minus start; for example a definition spanning 100 to 250 reads 150
			// characters.
			String code = document.get(definitionElement.getStartOffset(), (definitionElement.getEndOffset() - definitionElement.getStartOffset()));
			occurrences = DVTQuickAssistUtil.findMatchingRegions(selectedText, definitionElement.getStartOffset(), code, "__vlog_partitioning",
					document);
			// The true-flagged variant is offered only when the text occurs more than once, and it
			// is added first; the false-flagged variant is always added.
			if (occurrences.size() > 1) {
				proposals.add(new QuickAssistExtractVariableProposal(typeName, enclosingElement, selectionStart, selectionEnd,
						startElement, occurrences, "Extract to local variable", true, file));
			}
			proposals.add(new QuickAssistExtractVariableProposal(typeName, enclosingElement, selectionStart, selectionEnd,
					startElement, occurrences, "Extract to local variable", false, file));
		} catch (Exception e) {
			// Proposals added before a failure are still returned.
			DVTLogger.INSTANCE.logError(e);
		}
		return proposals;
	}

	@Override
	protected boolean isSelectionValid() {
		// Reference comparison: both selection ends must fall in the very same model element.
		if (startElement == endElement) {
			return true;
		}
		return false;
	}

	@Override
	protected RfDefElement findEnclosingElement() {
		// Only these two parent kinds are accepted when looking up the enclosing declaration at
		// the selection start.
		Set supportedParents = new HashSet<>();
		supportedParents.add(RfFunction.class);
		supportedParents.add(RfActionBlock.class);
		return VlogQuickFixUtil.getInstance().findEnclosingDeclarationAt(selectionStart, editor, supportedParents);
	}

	@Override
	protected void setCollectedOperators(Set<RfHidOperator> hidOperators) {
		this.hidOperators = hidOperators;
	}
}
