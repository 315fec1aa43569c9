package ro.evvono.dvt.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * The model of one source file: the file, its last parse result and the problems and tasks of its
 * last compile. Parsing is up to the language's subclass.
 */
public abstract class DVTFile implements IDVTFile {

	private final IFile file;
	private ParserPath parserPath;
	private Object parseResult;
	/**
	 * Never null: each setter swaps a null collection for an empty list.
	 */
	private List<Object> compileErrors = new ArrayList<Object>();
	private List<Object> compileWarnings = new ArrayList<Object>();
	private List<Object> compileTasks = new ArrayList<Object>();

	protected DVTFile(IFile file) {
		this.file = file;
	}

	@Override
	public IFile getFile() {
		return file;
	}

	/**
	 * @return the parser path of the file's location, made on the first call
	 */
	@Override
	public synchronized ParserPath getParserPath() {
		// A file without a local location gives null; nothing is cached then, so the lookup runs
		// again on the next call.
		if (parserPath == null && file != null) {
			IPath location = file.getLocation();
			if (location != null)
				parserPath = new ParserPath(location.toOSString());
		}
		return parserPath;
	}

	@Override
	public void clearCaches() {
		// Only the parse result is dropped; the parser path and the compile problems stay.
		parseResult = null;
	}

	@Override
	public Object getParseResult() {
		return parseResult;
	}

	@Override
	public void setParseResult(Object parserResult) {
		this.parseResult = parserResult;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List getCompileErrors() {
		// The live list is returned; changes made through it reach this file until the next set
		// call replaces the list.
		return compileErrors;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List getCompileWarnings() {
		return compileWarnings;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List getCompileTasks() {
		return compileTasks;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void setCompileErrors(Collection errorList) {
		// The collection is copied, so later changes to the caller's collection do not reach the
		// file.
		compileErrors = errorList == null ? new ArrayList<Object>() : new ArrayList<Object>(errorList);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void setCompileWarnings(Collection warningList) {
		compileWarnings = warningList == null ? new ArrayList<Object>() : new ArrayList<Object>(warningList);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void setCompileTasks(Collection taskList) {
		compileTasks = taskList == null ? new ArrayList<Object>() : new ArrayList<Object>(taskList);
	}

	@Override
	public IResource getResource() {
		return file;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return adapter.isInstance(this) ? adapter.cast(this) : null;
	}
}
