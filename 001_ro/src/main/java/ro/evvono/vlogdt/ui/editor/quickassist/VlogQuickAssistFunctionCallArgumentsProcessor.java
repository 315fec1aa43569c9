/*
 * Offers to rewrite call arguments between ordered and named form. checkPreconditions finds the
 * enclosing function, task or action block, runs a MethodObjectVisitor at the cursor, and picks
 * the direction from the call's arguments. checkContext refuses when the visitor has no access
 * arguments or the enclosing declaration is precompiled. createProposals then builds one proposal
 * for the chosen direction over the visitor's argument range.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.ui.editor.quickassist.util.VlogQuickAssistUtil;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;

public class VlogQuickAssistFunctionCallArgumentsProcessor extends VlogAbstractQuickAssistProcessor {

	private RfNamedElement function;
	/**
	 * Filled in checkPreconditions and read by checkContext and createProposals, so
	 * checkPreconditions must run first.
	 */
	private MethodObjectVisitor methodVisitor;
	/* arguments transform to named arguments */
	private boolean namedArguments;

	public VlogQuickAssistFunctionCallArgumentsProcessor(ITextViewer viewer) {
		super(viewer);
	}

	@Override
	protected boolean checkPreconditions() {
		if (!super.checkPreconditions()) {
			return false;
		}

		Set<Class<? extends RfNamedElement>> orClasses = new HashSet<Class<? extends RfNamedElement>>();
		orClasses.add(RfFunction.class);
		orClasses.add(RfActionBlock.class);

		RfDefElement extractScope = VlogQuickFixUtil.getInstance().findEnclosingDeclarationAt(offset, editor, orClasses);
		if ((extractScope == null) || (extractScope.getNamedElement() == null)) {
			return false;
		}

		function = extractScope.getNamedElement();
		// run the method visitor over the function
		methodVisitor = new MethodObjectVisitor(offset);
		if (VlogQuickAssistUtil.isUserDefinedFunction(methodVisitor, function) == false) {
			return false;
		}

		List<? extends IHidObject> arguments = methodVisitor.getArgumentValues2();
		if (arguments == null) {
			return false;
		}

		for (int i = 0; i < arguments.size(); i++) {
			IHidObject hid = arguments.get(i);
			// This local shadows the cursor offset field. Any argument with a positive virtual
			// offset stops the assist.
			int offset = MethodCallUtils.getVirtualOffset(hid);
			if (offset > 0) {
				return false;
			}

			// An ordered argument selects the to-named direction, and a named argument seen after
			// it is refused. For example, (a, .b(x)) fails at .b. By contrast, (.b(x), a) passes
			// with namedArguments true, because the named argument comes before the flag is set.
			if (MethodCallUtils.isOrdered(hid)) {
				namedArguments = true;
			}

			if (MethodCallUtils.isNamed(hid) && namedArguments) {
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean checkContext() {
		if (methodVisitor.getAccessArgs() == null) {
			return false;
		}

		if ((function != null) &&
			(function.getDeclaration() != null) &&
			(PrecompiledDBUtils.isPrecompiled(project, function.getDeclaration().getParserPath()))) {
			return false;
		}

		return true;
	}

	@Override
	public List<DVTAbstractQuickAssistProposal> createProposals() {
		List<DVTAbstractQuickAssistProposal> proposalList = new ArrayList<DVTAbstractQuickAssistProposal>();

		IRfNamedElement callee = methodVisitor.getNamedElement();
		List<? extends IHidObject> argumentValues2 = methodVisitor.getArgumentValues2();
		// The region runs from offset2 through the end offset inclusive, hence the +1. For
		// example, offsets 10 to 20 give a length of 11.
		Region arguments = new Region(methodVisitor.getOffset2(), methodVisitor.getEndOffset() - methodVisitor.getOffset2() + 1);

		if (namedArguments) {
			proposalList.add(new QuickAssistFunctionCallArgumentsToNamedProposal(file, editor, document, arguments, argumentValues2, callee));

		} else {
			proposalList.add(new QuickAssistFunctionCallArgumentsToOrderedProposal(file, editor, document, arguments, argumentValues2, callee));

		}
		return proposalList;
	}

}
