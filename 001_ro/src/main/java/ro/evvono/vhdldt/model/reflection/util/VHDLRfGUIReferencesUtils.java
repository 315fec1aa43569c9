package ro.evvono.vhdldt.model.reflection.util;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.Region;
import org.eclipse.ltk.core.refactoring.FileStatusContext;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.RefactoringStatusContext;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.ui.refactor.rename.NameConflictStatus;
import ro.evvono.dvt.ui.refactor.rename.RenameAcrossHierarchyInfo;
import ro.evvono.dvt.ui.search.BaseFileMatch;
import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Concrete class that exposes the shared base behaviour.
 */
public class VHDLRfGUIReferencesUtils extends VHDLRfGUIReferencesUtilsCommon {

	/**
	 * A side effect match stands in one of the instances on the renamed design path (the
	 * breadcrumb).
	 */
	public static boolean isSideEffectMatch(RenameAcrossHierarchyInfo renameInfo, BaseFileMatch fileMatch) {
		if (renameInfo == null || renameInfo.getItems() == null || fileMatch.getInstanceElement() == null) {
			return false;
		}
		return renameInfo.getItems().contains(fileMatch.getInstanceElement());
	}

	/**
	 * One warning for each scope in which several renamed elements meet (the ambiguity cases).
	 */
	public static void computeAmbiguityWarnings(RenameAcrossHierarchyInfo renameInfo, RefactoringStatus status,
			IProject project) {
		for (Map.Entry<IRfScopeElement, Set<IRfNamedElement>> entry : renameInfo.getScopeUsages().entrySet()) {
			if (!(entry.getKey() instanceof IRfNamedElement)) {
				continue;
			}
			String message = RfSearchUtils.getRenameAcrossHierarchyAmbiguityMessage(project,
					(IRfNamedElement) entry.getKey(), entry.getValue());
			if (message != null) {
				status.addWarning(message);
			}
		}
	}

	/**
	 * One warning for each renamed element whose new name is already taken by other fields.
	 */
	public static void computeConflictingWarnings(RenameAcrossHierarchyInfo renameInfo, RefactoringStatus status,
			IProject project) {
		for (Map.Entry<IRfNamedElement, List<IRfFieldElement>> entry : renameInfo.getFieldUsages().entrySet()) {
			String message = RfSearchUtils.getDuplicateElementsMessage(entry.getKey(), project, entry.getValue());
			if (message != null) {
				status.addWarning(message);
			}
		}
	}

	/**
	 * The declaration of the first conflicting element, or null when it has no file.
	 */
	public static RefactoringStatusContext computeContext(NameConflictStatus<?> status) {
		List<? extends IRfNamedElement> conflicts = status.getConflicts();
		if (conflicts == null || conflicts.isEmpty()) {
			return null;
		}
		IRfNamedElement conflict = conflicts.get(0);
		ParserPath path = conflict.getParserPath();
		IFile file = path == null ? null : DVTFileUtils.getInstance().getFile(getSelectedProject(), path.path);
		if (file == null) {
			return null;
		}
		return new FileStatusContext(file, new Region(conflict.getOffset(), conflict.getName().length()));
	}

	/**
	 * A match of an element that is one of the ambiguity cases is left out of the rename.
	 */
	public static void checkAmbiguousMatch(Collection<Set<IRfNamedElement>> ambiguousElements, BaseFileMatch fileMatch) {
		LineElement lineElement = fileMatch.getLineElement();
		if (lineElement == null || lineElement.getElement() == null) {
			return;
		}
		for (Set<IRfNamedElement> elements : ambiguousElements) {
			if (elements.contains(lineElement.getElement())) {
				fileMatch.setVisible(false);
				return;
			}
		}
	}
}
