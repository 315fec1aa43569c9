/*
 * Holds the inputs for a preprocessing diff in one mutable object: a project, two paths, three
 * documents, raw text, a debug flag and an algorithm choice. Each with-method stores its argument
 * and returns this same instance, so calls can be chained, and each getter returns the stored
 * reference unchanged. No method checks its input, so a field never set reads back as null, or
 * false for the debug flag, and a repeated call overwrites the earlier value.
 */
package ro.evvono.dvt.model.preproc;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;

public class PreprocDiffWrapper {

	/**
	 * Every member is protected, so only code in this package or in subclasses can set or read
	 * these fields.
	 */
	private IProject project;
	private String filePath;
	private String secondaryPath;
	private IDocument document;
	private IDocument previousDocument;
	private IDocument currentDocument;
	private String content;
	private boolean debug;
	private DiffAlgorithmType algorithm;

	protected PreprocDiffWrapper withProject(IProject pProject) {
		this.project = pProject;
		return this;
	}

	protected PreprocDiffWrapper withFilePath(String pFilePath) {
		this.filePath = pFilePath;
		return this;
	}

	protected PreprocDiffWrapper withSecondaryPath(String pSecondaryPath) {
		this.secondaryPath = pSecondaryPath;
		return this;
	}

	protected PreprocDiffWrapper withDebug(boolean pDebug) {
		this.debug = pDebug;
		return this;
	}

	protected PreprocDiffWrapper withDocument(IDocument pDocument) {
		this.document = pDocument;
		return this;
	}

	protected PreprocDiffWrapper withPreviousDocument(IDocument pPreviousDocument) {
		this.previousDocument = pPreviousDocument;
		return this;
	}

	protected PreprocDiffWrapper withCurrentDocument(IDocument pCurrentDocument) {
		this.currentDocument = pCurrentDocument;
		return this;
	}

	protected PreprocDiffWrapper withContent(String pContent) {
		this.content = pContent;
		return this;
	}

	/**
	 * A null argument is stored as given, so callers of getAlgorithm must handle a null result.
	 */
	protected PreprocDiffWrapper withAlgorithm(DiffAlgorithmType pAlgorithm) {
		this.algorithm = pAlgorithm;
		return this;
	}

	protected IProject getProject() {
		return this.project;
	}

	protected String getFilePath() {
		return this.filePath;
	}

	protected String getSecondaryPath() {
		return this.secondaryPath;
	}

	protected boolean isDebug() {
		return this.debug;
	}

	protected IDocument getDocument() {
		return this.document;
	}

	protected IDocument getPreviousDocument() {
		return this.previousDocument;
	}

	protected IDocument getCurrentDocument() {
		return this.currentDocument;
	}

	protected String getContent() {
		return this.content;
	}

	protected DiffAlgorithmType getAlgorithm() {
		return this.algorithm;
	}
}
