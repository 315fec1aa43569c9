/*
 * Runs a rename refactoring for e-language elements in two phases. checkConditions first searches
 * the project for usages of the element and stores the matches, per resource, in the refactor
 * info. addMatches later turns each stored FileMatch into a ReplaceEdit on an ETextFileChange.
 * Separately, validateInfo rejects a new name that would clash with an existing element of the
 * same kind. All three methods expect the refactor info to be an ERenameRefactorInfo.
 */
package ro.evvono.edt.base.ui.refactor.rename;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.search.ui.text.Match;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameDelegate;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.dvt.ui.search.BaseReferencesInWorkspaceAction;
import ro.evvono.dvt.ui.search.RWSearchTypeEnum;
import ro.evvono.dvt.ui.search.TextSearchPageInput;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.IRfScope;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfEnum;
import ro.evvono.edt.base.model.reflection.RfEvent;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfMacro;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfScalarTypeLayer;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.RfVar;
import ro.evvono.edt.base.ui.editor.actions.ReferencesInWorkspaceAction;
import ro.evvono.edt.base.ui.refactor.ETextFileChange;
import ro.evvono.edt.base.ui.search.ReferenceSearchPageInput;
import ro.evvono.edt.base.ui.search.SearchQueryProvider;
import ro.evvono.edt.base.ui.search.text.FileMatch;
import ro.evvono.edt.base.ui.search.text.FileSearchResult;

/**
 * Rename delegate for the e plugin
 */
public class ERenameDelegate extends DVTRenameDelegate {

	/**
	 * This config supplies the reflection manager for project lookup, the search configuration,
	 * and the plugin id used in returned statuses.
	 */
	private IEPluginConfig pluginConfig;

	public ERenameDelegate(IEPluginConfig pluginConfig, DVTRenameRefactorInfo info, boolean updateTextualOcurrences) {
		super(info, updateTextualOcurrences);
		this.pluginConfig = pluginConfig;
	}

	/**
	 * Fills the refactor info with matches and returns a status. Any fatal error returns at once
	 * and leaves the matches unset.
	 */
	@Override
	public RefactoringStatus checkConditions(IProgressMonitor pm) {
		RefactoringStatus result = new RefactoringStatus();

		IProject project = getRefactorInfo().getProject();
		RfProject rfProject = pluginConfig.getRfManager().getRfProject(project);
		final String[] fileExtensions;
		try {
			// The project's source file patterns limit the search scope. If they cannot be
			// obtained, the rename stops with a fatal error.
			fileExtensions = BaseReferencesInWorkspaceAction.getSourceFiles(rfProject);
		} catch (CoreException e1) {
			result.addFatalError("Could not search for references to " + getRefactorInfo().getLabel());
			return result;
		}
		// The last argument, false, leaves derived resources out of the search.
		FileTextSearchScope scope = FileTextSearchScope.newSearchScope(new IResource[] { project }, fileExtensions,
				false);

		RfNamedElement element = ((ERenameRefactorInfo) getRefactorInfo()).getNamedElement();
		int type = ReferencesInWorkspaceAction.getSearchTypeConstant(element);
		ISearchQuery query = null;

		// A non-TCM method whose name starts with "on_" may belong to an event. For example,
		// "on_done" is checked against an event named "done" in the method's package and struct.
		// If that event exists, the rename is refused, because it must be done on the event.
		if (element instanceof RfMethod && !((RfMethod) element).isTCM()) {
			if (element.getName().startsWith("on_")) {
				RfMethod method = ((RfMethod) element);
				String eventName = method.getName().substring(3);
				if (((ERenameRefactorInfo) getRefactorInfo()).hasEventWithName(eventName, method.getPackageName(),
						method.getParentStruct())) {
					result.addFatalError(
							"Could not perform refactoring operation on event auto-generated method.\nRename should be performed on event name.");
					return result;
				}

			}
		}

		// A macro that is not a preprocessing macro is searched as plain text for its string
		// literal. Every other element goes through a reference search on the element itself.
		if (element instanceof RfMacro && !((RfMacro) element).isPreprocessing()) {
			TextSearchPageInput input = new TextSearchPageInput(((RfMacro) element).getStringLiteral(), true,
					false, true, scope);
			query = new SearchQueryProvider(pluginConfig, 1, type, true, true,
					RWSearchTypeEnum.USAGES).createQuery(input);
		} else {
			ReferenceSearchPageInput input = new ReferenceSearchPageInput(element, true, false, true, scope);
			query = new SearchQueryProvider(pluginConfig, 1, type, true, true,
					RWSearchTypeEnum.USAGES).createQuery(input);
		}

		if (query == null) {
			result.addFatalError("Could not search for references to " + getRefactorInfo().getLabel());
			return result;
		}

		// The query runs synchronously on the given monitor. Its result is cast to
		// FileSearchResult, and only elements that are resources are kept, each stored with all of
		// its matches.
		query.run(pm);
		HashMap<IResource, Match[]> fileMatches = new HashMap<>();
		FileSearchResult searchResult = (FileSearchResult) query.getSearchResult();
		Object[] elements = searchResult.getElements();
		for (Object object : elements) {
			if (object instanceof IResource) {
				fileMatches.put((IResource) object, searchResult.getMatches(object));

			}
		}
		getRefactorInfo().setMatches(fileMatches);

		return result;
	}

	@Override
	protected DVTTextFileChange createTextFileChange(IFile file) {
		// The change is named after the file's simple name. Using ETextFileChange gives the
		// preview its e-specific node.
		return new ETextFileChange(file.getName(), file);
	}

	@Override
	public void addMatches(IFile file, Match[] matches, CompositeChange acceptedChanges,
			DVTTextFileChange confirmationChange, boolean modifyAll) {
		// Matches that are not FileMatch instances are skipped. The new name used in every edit is
		// the refactor info's search text.
		for (Match match : matches) {
			if (match instanceof FileMatch) {
				FileMatch fileMatch = ((FileMatch) match);
				String matchString = RfReferencesUtils.getFileMatchString(fileMatch);
				ReplaceEdit edit;

				// unnamed occurrences get the new name inserted instead of replaced
				if (fileMatch.getFlagged()
						&& (fileMatch.getIndex() == 2 || fileMatch.getIndex() == 10 || fileMatch.getIndex() == 11)) {
					// This is a zero-length edit at the match start, so nothing is removed. For
					// example, with the new name "x", the text "x: " is inserted in front of the
					// match.
					edit = new ReplaceEdit(fileMatch.getOffset(), 0, getRefactorInfo().getSearchText() + ": ");
				} else if (fileMatch.getFlagged()) {
					// Other flagged matches get ": x" inserted right after the match, at offset
					// plus length. A match at offset 40 with length 5 gets the insertion at 45.
					edit = new ReplaceEdit(fileMatch.getOffset() + fileMatch.getLength(), 0,
							": " + getRefactorInfo().getSearchText());
				} else {
					// An unflagged match has its whole span replaced with the new name.
					edit = new ReplaceEdit(fileMatch.getOffset(), fileMatch.getLength(),
							getRefactorInfo().getSearchText());
				}

				// Each edit is added to the confirmation change and also registered as an edit
				// group, so the preview can show it.
				confirmationChange.addEdit(edit);
				addEditGroup(confirmationChange, fileMatch, matchString, modifyAll, edit, SEMANTIC_CHANGES_SET);
			}
		}
	}

	@Override
	public IStatus validateInfo(DVTRenameRefactorInfo info) {
		// Each element kind gets its own clash check against the new name. Any exception thrown
		// during the checks is logged and returned as an error status carrying its message.
		try {
			String newName = info.getSearchText();
			IRfScope reflectionElement = (IRfScope) info.getScope();
			RfNamedElement element = (RfNamedElement) info.getElement();

			// For a type, every project type with the same name is examined. If it is in the same
			// package, the rename is refused. If not, it is refused only when one of that type's
			// layers sits in another package without a qualified name.
			if (element instanceof RfType) {
				RfProject p = element.getRfProject_2();
				// Without a reflection project, or with no types to compare against, the name is
				// accepted.
				if (p == null) {
					return Status.OK_STATUS;
				}
				List allTypes = p.getAllTypes(true, false);
				if (allTypes == null || allTypes.isEmpty()) {
					return Status.OK_STATUS;
				}
				for (RfNamedElement typeDef : (List<RfNamedElement>) allTypes) {
					if (typeDef.getName().equals(newName)) {
						if (((RfType) typeDef).getPackageName().equals(((RfType) element).getPackageName())) {
							return new Status(IStatus.ERROR, pluginConfig.getPluginIdentifier(),
									"There is already a type with this name in this package.");
						}

						List layers = typeDef.getLayers();
						if (layers == null) {
							continue;
						}

						for (RfDefElement rfTypeDef : (List<RfDefElement>) layers) {
							if (rfTypeDef.getPackageName().equals(((RfType) typeDef).getPackageName())) {
								continue;

							}
							if (rfTypeDef.hasQualifiedName()) {
								continue;
							}
							return new Status(IStatus.ERROR, pluginConfig.getPluginIdentifier(),
									"There is already a type with this name in a different package, extended in other packages.");
						}
					}
				}

				return Status.OK_STATUS;

			}

			if (element instanceof RfMethod) {
				// A method, event or field is refused when the element's scope already returns a
				// member of the same kind under the new name.
				if (reflectionElement.getMethodWithPrefix(null, null, 1, newName, 31) != null) {
					return new Status(IStatus.ERROR, pluginConfig.getPluginIdentifier(),
							MessageFormat.format("There is already {0} with this name.", "a method"));
				}
				return Status.OK_STATUS;
			}

			if (element instanceof RfEvent) {
				if (reflectionElement.getEventWithPrefix(null, null, 1, newName, 31) != null) {
					return new Status(IStatus.ERROR, pluginConfig.getPluginIdentifier(),
							MessageFormat.format("There is already {0} with this name.", "an event"));
				}
				return Status.OK_STATUS;
			}

			if (element instanceof RfField) {
				if (reflectionElement.getFieldWithPrefix(null, null, 1, newName, 31) != null) {
					return new Status(IStatus.ERROR, pluginConfig.getPluginIdentifier(),
							MessageFormat.format("There is already {0} with this name.", "a field"));
				}
				return Status.OK_STATUS;
			}

			if (element instanceof RfVar) {
				// A variable is refused when the new name is already used by a variable or by an
				// argument in its scope.
				if (reflectionElement.getVariableWithPrefix(0, 1, newName) != null) {
					return new Status(IStatus.ERROR, pluginConfig.getPluginIdentifier(),
							MessageFormat.format("There is already {0} with this name.", "a variable"));
				}

				if (reflectionElement.getArgumentWithPrefix(1, newName) != null) {
					return new Status(IStatus.ERROR, pluginConfig.getPluginIdentifier(),
							MessageFormat.format("There is already {0} with this name.", "an argument"));
				}
				return Status.OK_STATUS;
			}

			// An enum item is checked only when its first layer is a scalar type layer. Otherwise
			// it is accepted without a check.
			if (element instanceof RfEnum) {
				RfDefElement parent = element.getFirstLayer();
				if (parent instanceof RfScalarTypeLayer) {
					if (((RfScalarTypeLayer) parent).getEnum(newName) != null) {
						return new Status(IStatus.ERROR, pluginConfig.getPluginIdentifier(),
								MessageFormat.format("There is already {0} with this name.", "an enum item"));
					}
				}
				return Status.OK_STATUS;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return new Status(IStatus.ERROR, pluginConfig.getPluginIdentifier(),
					"Unexpected error while checking new name: " + e.getMessage());
		}
		// Element kinds not handled above are accepted.
		return Status.OK_STATUS;
	}

}
