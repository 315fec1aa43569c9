/*
 * Applies a batch of line-range replacements, grouped per file, as one Eclipse LTK refactoring.
 * checkInitialConditions rejects a request without file changes, and checkFinalConditions resolves
 * each file through getFile and reports every missing one. createChange reads each file's current
 * text into a Document and turns each ReplaceChangeRaw into a ReplaceEdit with toEdit. It collects
 * the edits of a file under one MultiTextEdit in a DVTTextFileChange, and puts all of these under
 * a CompositeChange named rootChangeName. Every offset is computed from the text read in
 * createChange, so all edits of a file refer to the same unmodified text.
 */
package ro.evvono.dvt.ui.refactor.replace;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.Refactoring;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.refactor.replace.params.ProjectChangesRaw;
import ro.evvono.dvt.ui.refactor.replace.params.ReplaceChangeRaw;
import ro.evvono.dvt.ui.refactor.replace.params.SingleFileChangesRaw;

/**
 * Replaces line ranges of files of a project with new text: one text change per file under a root
 * change.
 */
public class DVTReplaceRefactoring extends Refactoring {

	/**
	 * The project and its per-file change lists; read by all three LTK phases and never replaced,
	 * so each phase resolves the same files.
	 */
	private final ProjectChangesRaw projectChanges;
	private final String name;
	private final String rootChangeName;

	public DVTReplaceRefactoring(ProjectChangesRaw projectChanges, String name, String rootChangeName) {
		this.projectChanges = projectChanges;
		this.name = name;
		this.rootChangeName = rootChangeName;
	}

	@Override
	public String getName() {
		return name;
	}

	public ProjectChangesRaw getProjectChanges() {
		return projectChanges;
	}

	/**
	 * @return the file the changes are for: an absolute path is looked up in the workspace, a
	 *         relative one in the project; null when there is none
	 */
	public IFile getFile(IProject project, SingleFileChangesRaw fileChanges) {
		// No changes or no path gives null, which checkFinalConditions reports as a missing file
		// and createChange skips.
		if (fileChanges == null || fileChanges.getFilePath() == null) {
			return null;
		}
		IPath path = new Path(fileChanges.getFilePath());
		// A relative path such as "src/top.e" names a file of the project; without a project there
		// is nothing to resolve it against, so the answer is null.
		if (!path.isAbsolute()) {
			return project == null ? null : project.getFile(fileChanges.getFilePath());
		}
		// One absolute file-system location can belong to several workspace files (for example
		// through linked folders), so every match is fetched.
		IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(path.toFile().toURI());
		if (files == null || files.length == 0) {
			return null;
		}
		// The copy inside the given project is preferred; otherwise, or without a project, the
		// first match is taken.
		if (project != null) {
			for (IFile file : files) {
				if (project.equals(file.getProject())) {
					return file;
				}
			}
		}
		return files[0];
	}

	@Override
	public RefactoringStatus checkInitialConditions(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		// A fatal initial status ends the refactoring before the later phases run, which is why
		// checkFinalConditions and createChange read getFilesChanges without a null check.
		if (projectChanges == null || projectChanges.getFilesChanges() == null || projectChanges.getFilesChanges().isEmpty()) {
			return RefactoringStatus.createFatalErrorStatus("No changes to apply."); //$NON-NLS-1$
		}
		return new RefactoringStatus();
	}

	@Override
	public RefactoringStatus checkFinalConditions(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		RefactoringStatus status = new RefactoringStatus();
		// Each missing file adds its own fatal error, so all of them are reported at once rather
		// than only the first.
		for (SingleFileChangesRaw fileChanges : projectChanges.getFilesChanges()) {
			IFile file = getFile(projectChanges.getProject(), fileChanges);
			if (file == null || !file.exists()) {
				status.addFatalError("File not found: " + fileChanges.getFilePath()); //$NON-NLS-1$
			}
		}
		return status;
	}

	@Override
	public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		CompositeChange root = new CompositeChange(rootChangeName);
		for (SingleFileChangesRaw fileChanges : projectChanges.getFilesChanges()) {
			IFile file = getFile(projectChanges.getProject(), fileChanges);
			// A file that cannot be resolved here is left out rather than failing the whole
			// change.
			if (file == null) {
				continue;
			}
			// The document only supplies line offsets to toEdit and is never changed, so every
			// edit of the file is measured against the same original text.
			Document document = new Document(readContents(file));
			DVTTextFileChange change = new DVTTextFileChange(file.getName(), file);
			// The edits of one file become siblings under this root, each with offsets into the
			// original text.
			change.setEdit(new MultiTextEdit());
			for (ReplaceChangeRaw replace : fileChanges.getFileChanges()) {
				change.addChildEdit(toEdit(document, replace));
			}
			root.add(change);
		}
		return root;
	}

	/**
	 * The edit replacing the whole lines of the range (their line ends included) with the new text,
	 * ended by a line end when the range was.
	 */
	private static ReplaceEdit toEdit(Document document, ReplaceChangeRaw replace) throws CoreException {
		try {
			// Lines are 1-based in the request and 0-based in the Document; a text ending with a
			// line end counts one extra, empty, last line.
			int lines = document.getNumberOfLines();
			// The start is clamped to 1..lines+1, where lines+1 means after the end of the file;
			// the end is only clamped from above, and an end before the start turns the range into
			// an insertion.
			int startLine = Math.max(1, Math.min(replace.getStartLine(), lines + 1));
			int endLine = Math.min(replace.getEndLine(), lines);
			// Worked example for "a\nb\nc" (3 lines): range 2..2 gives start 2 and end 4, so "b\n"
			// is replaced; range 3..3 gives start 4 and end 5 (the length), so "c" is replaced and
			// there is no line end to replace.
			int start = startLine > lines ? document.getLength() : document.getLineOffset(startLine - 1);
			int end = endLine < startLine ? start
					: (endLine < lines ? document.getLineOffset(endLine) : document.getLength());
			String text = replace.getNewText() == null ? "" : replace.getNewText(); //$NON-NLS-1$
			// The line end of the range's first line, reused so the new text keeps the file's own
			// style; null past the end, and null for a last line that has no line end.
			String delimiter = startLine > lines ? null : document.getLineDelimiter(startLine - 1);
			// Past the last line, a last line without its line end gets one before the new text.
			if (startLine > lines && !text.isEmpty() && document.getLineLength(lines - 1) > 0) {
				text = document.getDefaultLineDelimiter() + text;
			}
			// The range takes the line end of its last line unless that is the last line of the file;
			// an insertion goes before a line.
			boolean rangeEndsLine = endLine < startLine ? start < document.getLength() : endLine < lines;
			if (delimiter != null && rangeEndsLine && !text.isEmpty() && !text.endsWith("\n")) { //$NON-NLS-1$
				text += delimiter;
			}
			return new ReplaceEdit(start, end - start, text);
		} catch (BadLocationException e) {
			// Raised when the clamped values still fall outside the document; the message carries
			// the range as requested, before clamping.
			throw new CoreException(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR,
					"ro.evvono.dvt", "Bad line range " + replace.getStartLine() + "-" + replace.getEndLine(), e)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	private static String readContents(IFile file) throws CoreException {
		// The charset the workspace reports for the file; UTF-8 is used when none is reported.
		String charsetName = file.getCharset();
		Charset charset = charsetName == null ? StandardCharsets.UTF_8 : Charset.forName(charsetName);
		try (InputStream in = file.getContents()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// All bytes are read before decoding, so a multi-byte character split across reads
			// still decodes; the try block closes the stream.
			in.transferTo(out);
			return new String(out.toByteArray(), charset);
		} catch (IOException e) {
			throw new CoreException(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR,
					"ro.evvono.dvt", "Can't read " + file.getName(), e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
