package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;

/**
 * Quick assist processor for applying "Extract method" refactoring.
 * It has two modes
 *   1) by default is that with "Extract to function" and
 *   2) "Extract to task" for the process of extracting into a task.
 *
 */
public class VlogQuickAssistExtractMethodProcessor extends AbstractQuickAssistExtractProcessor {

	/**
	 * Label for the extract to function action.
	 */
	public static final String EXTRACT_TO_FUNCTION_LABEL = "Extract to function";

	/**
	 * Label for the extract to task action.
	 */
	public static final String EXTRACT_TO_TASK_LABEL = "Extract to task";

	/**
	 * Set of hid operators.
	 */
	private Set<RfHidOperator> hidOperators;

	/**
	 * Proposals are built only after checkContext has run, which filled the selection fields and
	 * enclosingElement.
	 */
	public VlogQuickAssistExtractMethodProcessor(ITextViewer viewer) {
		super(viewer);
	}

	@Override
	public List<DVTAbstractQuickAssistProposal> createProposals() {
		// create extract to function proposal
		List<DVTAbstractQuickAssistProposal> propList = createProposal(false, EXTRACT_TO_FUNCTION_LABEL);

		// extract to task is not offered from inside a function
		boolean isInsideTask = true;
		// Only a function definition whose element is not a task turns off the task proposal, so
		// tasks, action blocks and a null scope all offer both proposals.
		if (enclosingElement instanceof RfFunctionDef) {
			if (!((RfFunction) ((RfFunctionDef) enclosingElement).getNamedElement()).isTask()) {
				isInsideTask = false;
			}
		}
		// create extract to task proposal
		if (isInsideTask) {
			// The function proposal always comes first in the list and the task proposal, when
			// offered, second.
			propList.addAll(createProposal(true, EXTRACT_TO_TASK_LABEL));
		}
		return propList;
	}

	/**
	 * Create an extract method proposal specified in the flag if it should be
	 * extracted to a task or a function.
	 *
	 * @param asTask true if it is extract to task or false if it is extract
	 *               to function
	 * @param label the label of the quick assist action
	 * @return a list of quick assist proposals
	 */
	private List<DVTAbstractQuickAssistProposal> createProposal(boolean asTask,
			String label) {
		List<DVTAbstractQuickAssistProposal> proposals = new ArrayList<DVTAbstractQuickAssistProposal>();

		// The operator set stored by setCollectedOperators is passed as it is and may still be null if
		// that hook was never called.
		proposals.add(new QuickAssistExtractMethodProposal(
				label,
				selectionStart,
				selectionEnd,
				selectedText,
				enclosingElement,
				file, asTask,
				hidOperators));
		return proposals;
	}

	@Override
	public boolean checkContext() {
		// The plain substring test runs first because the token search through the parser is
		// costly; a selection with no "return" text skips it.
		if (super.checkContext() == false)
			return false;

		// check to see if there is a return statement in the selection
		if (containsLoopHeader())
			return false;

		return true;
	}

	/**
	 * Detects if the selection contains a return statement.
	 */
	private boolean containsLoopHeader() {
		// first check if there is the substring "return" in the selection because it might be some
		// other expression that contain that substring. the method call afterwards can be expensive
		if (selectedText.indexOf("return") == -1)
			return false;
		// it was found "return" as a substring, detect with the parser if there is one
		return VlogQuickFixUtil.getInstance().containsToken(
				// the document where the extract method is called
				document,
				// the token to look for
				"return",
				// the offset of the selection
				selectionStart,
				// the end offset of the selection
				selectionEnd);
	}

	/**
	 * The selection is resolved when it lies within a single element or is
	 * aligned to the start of the start element or to the end of the end element.
	 */
	@Override
	protected boolean isSelectionValid() {
		// A multi-element selection is accepted if it lines up with either edge, not both, so a
		// selection starting exactly at the start element may end in the middle of the end
		// element.
		if (startElement == endElement || // start and end element are the same
			// or the selection start is equal to the start element start offset
			// or the selection end is equal to the end element end offset
			selectionStart == startElement.getStartOffset() || selectionEnd == endElement.getEndOffset()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Find the scope from where the extract method is invoked. It might be within a function,
	 * a task or an action block.
	 *
	 * @return a scope definition
	 */
	@Override
	protected RfDefElement findEnclosingElement() {
		// Get the selection function/task
		Set<Class<? extends RfNamedElement>> orClasses = new HashSet<Class<? extends RfNamedElement>>();
		// Tasks are found through RfFunction as well, which is why createProposals still checks
		// isTask.
		orClasses.add(RfFunction.class);
		orClasses.add(RfActionBlock.class);

		return VlogQuickFixUtil.getInstance().findEnclosingDeclarationAt(
				// get the selection start
				selectionStart,
				// the editor where the selection is done
				editor,
				// only find functions, tasks and action blocks
				orClasses);
	}

	@Override
	protected void setCollectedOperators(Set<RfHidOperator> operators) {
		// This stores the operator set for the task and function proposals built later.
		this.hidOperators = operators;
	}
}
