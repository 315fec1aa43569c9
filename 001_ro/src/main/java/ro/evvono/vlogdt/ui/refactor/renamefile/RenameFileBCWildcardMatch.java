/*
 * Handles a build configuration match whose token is a wildcard pattern. Rather than rewriting the
 * pattern, getChange inserts a new line holding the computed new path just above the line that
 * contains the match. It does this only when the new project-relative name no longer matches the
 * pattern. The insert edit is added to the text file change and returned in a build configuration
 * group; a null result means nothing is changed.
 */
package ro.evvono.vlogdt.ui.refactor.renamefile;

import org.apache.tools.ant.types.selectors.SelectorUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.ltk.core.refactoring.CategorizedTextEditGroup;
import org.eclipse.ltk.core.refactoring.GroupCategorySet;
import org.eclipse.text.edits.InsertEdit;

import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.model.reflection.util.RfGUIReferencesUtils;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

public class RenameFileBCWildcardMatch extends RenameFileBCMatch {

	public RenameFileBCWildcardMatch(IFile includingFile, IRegion region, BuildConfigProperty property,
			Invocation invocation) {
		super(includingFile, region, property, invocation);
	}

	public CategorizedTextEditGroup getChange(final VlogTextFileChange textFileChange, String projectRelativeNewName,
			String newName) throws CoreException, BadLocationException {
		GroupCategorySet gcs = new GroupCategorySet(INSIDE_BUILD_CONFIG_MATCH);
		String editGroupName = String.format("%s [%s]", getElement().getName(), INSIDE_BUILD_CONFIG);
		// update the line by inserting a line with replacement
		if (SelectorUtils.match(getToken().getText(), projectRelativeNewName)) {
			// The new name matches the wildcard, no change needs to be done
			return null;
		}
		IDocument document = RfGUIReferencesUtils.getDocument(getElement());
		if (document == null) {
			return null;
		}
		// Inserting at the line start puts the new entry on its own line before the wildcard line,
		// which stays unchanged.
		int lineOffset = document.getLineInformationOfOffset(getOffset()).getOffset();
		String replacement = computeBCNewName(projectRelativeNewName);
		if (replacement == null) {
			return null;
		}
		InsertEdit insertEdit = new InsertEdit(lineOffset,
				replacement + TextUtilities.getDefaultLineDelimiter(document));
		textFileChange.addEdit(insertEdit);
		return new CategorizedTextEditGroup(editGroupName, insertEdit, gcs);
	}
}
