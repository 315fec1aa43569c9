/*
 * Decides whether the join-extern-function quick assist applies to the function definition at the
 * cursor, and builds its proposal. checkContext first runs the shared superclass checks, which
 * store scope and defElement, then narrows the match to extern functions whose definitions can all
 * be edited; createProposal wraps the stored defElement.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.Collection;

import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.ui.editor.quickassist.util.ElementType;

public class VlogQuickAssistJoinExternMethodProcessor extends VlogQuickAssistSplitJoinProcessor {

	public VlogQuickAssistJoinExternMethodProcessor(ITextViewer viewer) {
		super(viewer);
	}

	@Override
	public boolean checkContext() {
		if (!super.checkContext()) {
			return false;
		}

		// The cast holds because super.checkContext() returned true only after scope matched
		// ElementType.FUNCTION.
		RfNamedElement functionBase = ((RfFunctionDef) scope)
				.getNamedElement();

		// check that the function is extern
		if (!((RfFunction) functionBase).isExtern())
			return false;

		// collect functionBase declarations
		@SuppressWarnings({ "unchecked", "rawtypes" })
		Collection<RfDefElement> declarations = (Collection) functionBase
				.getDeclarations();

		// check that there are at least two declarations
		if (declarations.size() < 2)
			return false;

		for (RfDefElement declaration : declarations) {

			// Declarations that are not function definitions are skipped here, but they still
			// count toward the two-declaration minimum checked above.
			if (!(declaration instanceof RfFunctionDef)) {
				continue;
			}
			if (PrecompiledDBUtils.isPrecompiled(project,
					declaration.getParserPath()))
				return false;

			if (declaration.isInsideEncrypted()) {
				return false;
			}

			// Any one precompiled, encrypted or non-ANSI-style definition rejects the whole join.
			if (!((RfFunctionDef) declaration).isANSIStyle())
				return false;
		}

		return true;
	}

	@Override
	protected ElementType getElementType() {
		return ElementType.FUNCTION;
	}

	@Override
	protected DVTAbstractQuickAssistProposal createProposal() {
		return new QuickAssistJoinExternFunctionProposal(defElement);
	}

}
