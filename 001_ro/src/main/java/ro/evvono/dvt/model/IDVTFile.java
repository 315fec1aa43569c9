/*
 * Model of one parsed file: reparse and compile entry points, plus getters and setters for the
 * parse result and its error, warning and task collections. DVTModelManager.fireReparseFiles reads
 * all three collections to notify listeners, then sets errors and warnings to null but leaves
 * tasks in place.
 */
package ro.evvono.dvt.model;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.ParserPath;

public interface IDVTFile extends IDVTElement {

	// parser file object
	public IFile getFile();

    public ParserPath getParserPath();

	public void reparse(IProgressMonitor progressMonitor, boolean forced);

	public void reparseFor(IProgressMonitor progressMonitor, String motivLog, boolean forced);

	public void reparseTimed(boolean largeFile, boolean reportErrorsAndTasks, long elapsedParseTimeSpring_EvalNsMs,
			boolean counterServerParsing);

	public void reparseDocument(boolean async, boolean elaborationNeeded, long elapsedParseTimeSpring_EvalNsMs,
			IDocument document, boolean forced);

    /**
     * The default ignores otherSubtypesCascadeReparse and forwards the other arguments to
     * reparseDocument; an implementation that supports cascading must override it.
     */
    default void reparseDocumentWithFlags(boolean async, boolean elaborationNeeded, long elapsedParseTimeSpring_EvalNsMs,
			IDocument document, boolean forced, boolean otherSubtypesCascadeReparse) {
		reparseDocument(async, elaborationNeeded, elapsedParseTimeSpring_EvalNsMs,
				document, forced);
	}

	public void compileDocument(IProgressMonitor progressMonitor, IDocument document);

	public void clearCaches();

	// parse results
	
	public Object getParseResult();
	
	/**
	 * Raw lists; their element types are not fixed by this interface.
	 */
	public List getCompileErrors();
	public List getCompileWarnings();
	public List getCompileTasks(); 

	public void setParseResult(Object parserResult);

	public void setCompileErrors(Collection errorList);
	public void setCompileWarnings(Collection warningList);
	public void setCompileTasks(Collection taskList);
}
