package ro.evvono.vlogdt.ui.refactor.renamefile;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.tools.ant.types.selectors.SelectorUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextEdit;

import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.DocumentManager;

/**
 * Collects the text edits that rename the references to a file.
 */
public class VlogRenameFileInfo extends VlogRenameFileInfoCommon {
	/**
	 * The line separator at the end makes the comment a line of its own, inserted above the macro
	 * call.
	 */
	private static final String FIXME_COMMENT_FORMAT = new StringBuilder(
			"//FIXME: Rename '%s' to '%s' inside the macro call below"
	).append(System.getProperty("line.separator")).toString();
	/**
	 * Keyed by file URI; setEditsByUri must be called before any reference is processed, as
	 * addEdit writes into this map.
	 */
	private Map<String, List<org.eclipse.lsp4j.TextEdit>> editsByUri;
	/**
	 * The references found by validation, each as the match kind that rewrites it; the rename
	 * file wizard and processor read them.
	 */
	private final RenameFileMatchResult matchResult = new RenameFileMatchResult();

	/**
	 * @param file the file to rename
	 */
	public VlogRenameFileInfo(IFile file) {
		// Validation is skipped here, so the caller has to set the new name and edits map before
		// calling validate.
		super(file, false);
	}

	/**
	 * Setter for TextEdits.
	 * @param editsByUri the TextEdits to keep track of
	 */
	public void setEditsByUri(Map<String, List<org.eclipse.lsp4j.TextEdit>> editsByUri) {
		this.editsByUri = editsByUri;
	}

	/**
	 * @return editsByUri
	 */
	public Map<String, List<org.eclipse.lsp4j.TextEdit>> getEditsByUri() {
		return editsByUri;
	}

	@Override
	protected void handleTokenMatch(IFile file, IRegion region, BuildConfigProperty buildConfigProperty, Invocation inv) {
		matchResult.addMatch(new RenameFileBCRegularMatch(file, region, buildConfigProperty, inv));
		addEdit(file, region, false, false);
	}

	@Override
	protected void handleWildcardMatch(IFile file, IRegion region, BuildConfigProperty buildConfigProperty, Invocation inv) {
		matchResult.addMatch(new RenameFileBCWildcardMatch(file, region, buildConfigProperty, inv));
		addEdit(file, region, false, true);
	}

	@Override
	protected void handleAutoLinkMatch(IFile file, IRegion region, BuildConfigProperty buildConfigProperty, Invocation inv) {
		matchResult.addMatch(new RenameFileBCEnvvarMatch(file, region, buildConfigProperty, inv));
		addEdit(file, region, false, false);
	}

	@Override
	protected void replaceQuotedPath(IFile file, IRegion region) {
		matchResult.addMatch(new RenameFileRegularMatch(file, region));
		addEdit(file, region, false, false);
	}

	@Override
	protected void replaceWithFileName(IFile file, IRegion region, String oldName) {
		matchResult.addMatch(new RenameFileMacroMatch(file, region, oldName));
		addEdit(file, region, true, false);
	}

	@Override
	protected IPath getRootPath() {
		return project.getLocation();
	}

	/**
	 * @return the references found by validation
	 */
	public RenameFileMatchResult getMatchResult() {
		return matchResult;
	}

	/**
	 * @return the renamed file and the files that reference it
	 */
	public IFile[] getAffectedFiles() {
		Set<IFile> files = new LinkedHashSet<>();
		files.add(file);
		files.addAll(matchResult.getMatches().keySet());
		return files.toArray(new IFile[files.size()]);
	}

	/**
	 * @return the info of the rename that undoes this one: the new file back to the old name
	 */
	public VlogRenameFileInfo reverse() {
		VlogRenameFileInfo reversed = new VlogRenameFileInfo(getNewFile());
		reversed.setNewName(fileName);
		return reversed;
	}

	private void addEdit(IFile file, IRegion region, boolean fixmeComment, boolean insertLine) {
		// The rename file wizard's info sets no edits map: its references are the matches only.
		if (editsByUri == null) {
			return;
		}
		String uri = LSUtils.INSTANCE.convertFilePathToFileURI(file.getPath());
		if (uri == null) {
			return;
		}

		DocumentManager dm = new DocumentManager();
		dm.activate();

		IDocument doc = dm.getDocumentForPath(
				new ParserPath(file.getPath()), project
		);

		String match = null;
		try {
			match = doc.get(region.getOffset(), region.getLength());
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			dm.deactivate();
			return;
		}

		// a wildcard entry that still matches the new path needs no edit,
		// otherwise a line with the new path is inserted
		String plainReplacement = null;
		if (insertLine) {
			String relPath = computeIncludePath(null);
			if (SelectorUtils.match(match, relPath)) {
				dm.deactivate();
				return;
			}

			plainReplacement = relPath + System.getProperty("line.separator");
		}

		if (fixmeComment) {
			plainReplacement = String.format(FIXME_COMMENT_FORMAT, fileName, newName);
		}

		// replace the old name starting from its last occurrence
		if (!insertLine && !fixmeComment) {
			// Text before the last occurrence of the old name is kept as is, so a directory with
			// the same name is left alone. With "a.sv/a.sv" renamed to b.sv the result is
			// "a.sv/b.sv".
			int index = match.lastIndexOf(fileName);
			if (index >= 0) {
				plainReplacement = match.substring(0, index) +
								   match.substring(index).replace(fileName, newName);
			}
		}

		// The match does not contain the old name, so there is nothing to change.
		if (plainReplacement == null) {
			dm.deactivate();
			return;
		}

		editsByUri.putIfAbsent(uri, new ArrayList<>());

		Position startPos = null;
		Position endPos = null;

		if (fixmeComment || insertLine) {
			// Inserted lines start at column 0 of the reference line and replace nothing.
			startPos = new Position(
					LSUtils.INSTANCE.convertOffsetToPosition(doc, region.getOffset()).getLine(), 0
			);
			endPos = startPos;
		}
		else {
			startPos = LSUtils.INSTANCE.convertOffsetToPosition(doc, region.getOffset());
			endPos = LSUtils.INSTANCE.convertOffsetToPosition(doc, region.getOffset() + region.getLength());
		}

		Range range = new Range(startPos, endPos);
		TextEdit edit = new TextEdit(range, plainReplacement);
		editsByUri.get(uri).add(edit);

		dm.deactivate();
	}
}
