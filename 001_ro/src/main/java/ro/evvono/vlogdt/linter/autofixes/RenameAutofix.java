/*
 * Base for autofixes that fix a hit by renaming a declared element through the Verilog rename
 * refactoring. createRefactorInfo finds the element from the hit's autofix info. applyRename runs
 * the rename delegate, checks the new name with validateRename and the subclass's validateNewName,
 * and turns the resulting text edits into EditParameters registered on the autofix for that hit.
 * The new name is the refactor info's search text, which getReplacementText also returns for every
 * replace edit.
 */
package ro.evvono.vlogdt.linter.autofixes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.search.ui.text.Match;
import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.search.BaseFileMatch;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixUtils;
import ro.evvono.vlogdt.linter.base.annotations.AutofixParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.parser.SVTBIssues;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;
import ro.evvono.vlogdt.ui.refactor.rename.VlogRenameDelegate;
import ro.evvono.vlogdt.ui.refactor.rename.VlogRenameRefactorInfo;

public abstract class RenameAutofix extends UserInputAutofixBeforeEdits {
	/**
	 * When false, applyRename drops every match that is not a BaseFileMatch and every
	 * BaseFileMatch whose isInScope is true.
	 */
	@AutofixParameter(name = "potentialMatches", type = CheckParameterType.BOOLEAN, description = "When true, potential matches, for example matches in inactive code, will be renamed.", defaultValue = "false", guiPrompt = "Rename potential matches")
	public boolean potentialMatches;

	protected RenameAutofix(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	@Override
	public String getReplacementText(ReplaceEditParameters input) {
		// Every link is checked, so a missing edit, refactor info or search text gives an empty
		// replacement instead of an exception.
		if ((input != null) && (input.getRefactorInfo() != null) && (input.getRefactorInfo().getSearchText() != null)) {
			return input.getRefactorInfo().getSearchText();
		}
		return "";
	}

	protected void applyRename(VerissimoAutofix autofix, OVMComplianceCheckHit hit, VlogRenameRefactorInfo refactorInfo) {

		if (refactorInfo == null) {
			autofix.addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
			return;
		}

		VlogRenameDelegate rd = new VlogRenameDelegate(refactorInfo, false);
		// checkConditions is called before both the validation and getMatches read the refactor
		// info through this delegate.
		rd.checkConditions((IProgressMonitor) null);

		IStatus validationStatus = validateRename(autofix, rd);
		// A failed validation records a NAME_COLLISION error but does not stop the rename: the
		// edits are still built and added below.
		if (!validationStatus.isOK()) {
			autofix.addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.NAME_COLLISION, rd));
		}

		HashMap<IResource, Match[]> results = rd.getRefactorInfo().getMatches();
		if (results == null) {
			autofix.addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
			return;
		}

		// Each resource keeps its key with a filtered array, so a resource whose matches are all
		// removed stays in the map with an empty array.
		if (potentialMatches == false) {
			HashMap<IResource, Match[]> newResults = new HashMap<>();

			for (Entry<IResource, Match[]> resultEntry : results.entrySet()) {
				newResults.put(resultEntry.getKey(),
						Arrays.stream(resultEntry.getValue()).filter(item -> {
							if (item instanceof BaseFileMatch == false) {
								return false;
							} else {
								return !((BaseFileMatch) item).isInScope();
							}
						}).collect(Collectors.toList()).toArray(new Match[0]));
			}

			results = newResults;
		}

		// The composite is not performed here; its children are only read so that their text edits
		// can be copied into EditParameters.
		CompositeChange composite = new CompositeChange("");
		for (Entry<IResource, Match[]> resourceEntry : results.entrySet()) {
			IResource resource = resourceEntry.getKey();
			// Resources that are not files are skipped, so matches in them produce no edits.
			if (resource instanceof IFile) {
				DVTTextFileChange change = rd.createFileChange((IFile) resource, composite);
				rd.addFileMatches((IFile) resource, resourceEntry.getValue(), composite, change, false);
			}
		}
		Change[] children = composite.getChildren();
		if (children == null) {
			return;
		}

		for (Change child : children) {
			if (child instanceof VlogTextFileChange) {
				VlogTextFileChange textFileChange = (VlogTextFileChange) child;
				// Only VlogTextFileChange children whose edit is a MultiTextEdit are converted;
				// each child edit becomes the EditParameters subclass of the same kind, and other
				// edit types are dropped.
				if (textFileChange.getEdit() instanceof MultiTextEdit) {
					MultiTextEdit multiEdit = (MultiTextEdit) textFileChange.getEdit();
					TextEdit[] edits = multiEdit.getChildren();
					if (edits == null) {
						continue;
					}

					List<EditParameters> autofixEdits = new ArrayList<>();
					for (TextEdit edit : edits) {
						if (edit instanceof ReplaceEdit) {
							// Replace edits keep the old name, the new text and the refactor info,
							// which getReplacementText reads to return the search text.
							autofixEdits.add(new ReplaceEditParameters(autofix, edit.getOffset(), edit.getLength(), refactorInfo.getName(), ((ReplaceEdit) edit).getText(), refactorInfo));
						} else if (edit instanceof InsertEdit) {
							autofixEdits.add(new InsertEditParameters(autofix, edit.getOffset(), ((InsertEdit) edit).getText()));
						} else if (edit instanceof DeleteEdit) {
							autofixEdits.add(new DeleteEditParameters(autofix, edit.getOffset(), edit.getLength()));
						}
					}
					// Edits are added once for each changed file, all tied to the same hit.
					autofix.addEdits(hit, textFileChange.getFile(), autofixEdits);
				}
			}
		}
	}

	/**
	 * The checks run in order and the first failure decides the status: a blank name gives ERROR,
	 * a non-identifier in Verilog gives WARNING, an unchanged name gives INFO, a delegate status
	 * that is not OK becomes WARNING, a non-rename autofix gives ERROR, and a subclass rejection
	 * becomes WARNING. For example, new name "foo " against old name "foo" gives INFO because the
	 * name is trimmed first.
	 */
	protected IStatus validateRename(VerissimoAutofix autofix, VlogRenameDelegate rd) {
		String newName = rd.getRefactorInfo().getSearchText();
		if ((newName == null) || newName.trim().isEmpty()) {
			return new Status(IStatus.ERROR, "ro.evvono.dvt", "You must provide a new name.");
		}
		if (!RfReferencesUtils.isValidIndentifierName(rd.getRefactorInfo().getSearchText().trim()) &&
				(rd.getRefactorInfo().getElement().getLanguageKind() == LanguageKind.VLOG)) {
			return new Status(IStatus.WARNING, "ro.evvono.dvt", "New name is not a valid identifier, prefix with '\\\\' to escape it.");
		}
		if (newName.trim().equals(rd.getRefactorInfo().getName())) {
			return new Status(IStatus.INFO, "ro.evvono.dvt", "New name is the same as old name.");
		}
		IStatus checkValidNamesStatus = rd.checkStatus();
		if (!checkValidNamesStatus.isOK()) {
			return new Status(IStatus.WARNING, "ro.evvono.dvt", checkValidNamesStatus.getMessage());
		}
		if (!(autofix instanceof RenameAutofix)) {
			return new Status(IStatus.ERROR, "ro.evvono.dvt", "Autofix is not declared as an rename autofix");
		}
		IStatus validateNameStatus = ((RenameAutofix) autofix).validateNewName(rd.getRefactorInfo().getSearchText());
		if (!validateNameStatus.isOK()) {
			return new Status(IStatus.WARNING, "ro.evvono.dvt", validateNameStatus.getMessage());
		}

		return new Status(IStatus.OK, "ro.evvono.dvt", "");
	}

	/**
	 * Validate new name.
	 *
	 * @param newName the new name
	 * @return the status
	 */
	// You may assume that you have a non-null new name, so you can trim it
	protected abstract IStatus validateNewName(String newName);

	protected abstract String getOldName(OVMComplianceCheckHit hit);

	/**
	 * Returns null, which applyRename turns into UNFIXABLE, when the hit has no autofix info or
	 * element, when a named element has no declaration or its declaration has reparse info, or
	 * when no named element is found. A named element is used with its enclosing scope; an
	 * SVTBIssues is resolved from the element at the issue's offset in the file's document.
	 */
	protected VlogRenameRefactorInfo createRefactorInfo(OVMComplianceCheckHit hit, IFile file) {
		VerissimoAutofixAdditionalInfo additionalInfo = hit.getAutofixInfo();
		if (additionalInfo == null) {
			return null;
		}
		Object objToRename = additionalInfo.getElement();
		if (objToRename == null) {
			return null;
		}
		RfWNamedElementAndScope renamedElement = null;
		if (objToRename instanceof RfNamedElement) {
			RfDefElement declaration = ((RfNamedElement) objToRename).getDeclaration();
			if (declaration == null) {
				return null;
			}

			if (declaration.getReparseInfo() == null) {
				renamedElement = new RfWNamedElementAndScope((RfNamedElement) objToRename, ((RfNamedElement) objToRename).getEnclosingScope());
			}
		} else if (objToRename instanceof SVTBIssues) {
			renamedElement = RfUtils.getNamedElementAndScope(RfManager.getInstance().getVlogProject(hit.getCheck().getEclipseProject()), file, VerissimoAutofixUtils.getInstance().getDocument(file),
					((SVTBIssues) objToRename).getOffset(), null);
		}
		if ((renamedElement == null) || (renamedElement.getRfNamedElement() == null)) {
			return null;
		}
		return new VlogRenameRefactorInfo(hit.getCheck().getEclipseProject(), renamedElement, null);
	}
}
