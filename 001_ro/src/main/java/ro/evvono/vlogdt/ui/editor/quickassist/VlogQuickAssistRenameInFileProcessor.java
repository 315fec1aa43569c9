package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;

/**
 * Quick assist processor for creating the 'Rename in file' proposal
 * 
 */
public class VlogQuickAssistRenameInFileProcessor extends VlogAbstractQuickAssistProcessor {

	/** 'Rename in file' */
	public static final String RENAME_IN_FILE = "Rename in file";

	private RfWNamedElementAndScope fNamedElementAndScope;

	/**
	 * Constructor
	 * 
	 * @param viewer
	 *            the text viewer
	 */
	public VlogQuickAssistRenameInFileProcessor(ITextViewer viewer) {
		super(viewer);
	}

	/**
	 * Always yields exactly one proposal, built from the element resolved by checkPreconditions, so it is only
	 * meaningful after checkPreconditions returned true.
	 */
	public List<DVTAbstractQuickAssistProposal> createProposals() {
		List<DVTAbstractQuickAssistProposal> result = new ArrayList<DVTAbstractQuickAssistProposal>();
		result.add(new QuickAssistRenameInFileProposal(file, editor, document, fNamedElementAndScope));
		return result;
	}

	@Override
	protected boolean checkPreconditions() {
		if (!super.checkPreconditions()) {
			return false;
		}

		try {
			// Resolves the element and its scope at the cursor offset; any failure in the lookup
			// is logged below and hides the proposal.
			fNamedElementAndScope = RfUtils.findElementAndScope(rfProject, editor, document, offset);

			// check if the element under the cursor is valid
			if (fNamedElementAndScope == null) {
				return false;
			}

			// check if cursor on RfNamedElement element
			RfNamedElement rfNamedElement = fNamedElementAndScope.getRfNamedElement();
			// A named element under the cursor is enough; the macro lookup is only a fallback for
			// when the name is null.
			if (rfNamedElement != null) {
				return true;
			}

			// if name is null -> check if cursored macro_call
			ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(file);

			// Without a parser path for the file there is no way to look up a macro call, so no
			// proposal is offered.
			if (parserPath != null) {
				rfNamedElement = RfBatchUtils.getMacroAt(rfProject, parserPath, document, offset);
			} else {
				return false;
			}

			// check if macro call was found at the cursor position
			if (rfNamedElement != null) {
				// The found macro replaces the null named element, so validate and the proposal
				// can read it from the same holder.
				fNamedElementAndScope.setNamedElement(rfNamedElement);
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	@Override
	public boolean checkContext() {
		// Checked first, before the element is read, because manually precompiled files are not
		// offered for renaming.
		if (PrecompiledDBUtils.isManualPrecompiled(rfProject.getProject(), editor.getParserPath())) {
			return false;
		}

		// Relies on checkPreconditions having set a non-null named element; checkContext is only meaningful after a
		// successful checkPreconditions.
		if (fNamedElementAndScope.getRfNamedElement().isPredefined()) {
			// can't rename predefined elements
			return false;
		}
		if (fNamedElementAndScope.getRfNamedElement().isPrecompiledDB()) {
			// can't rename elements from the precompiled database
			return false;
		}
		return true;
	}

}
