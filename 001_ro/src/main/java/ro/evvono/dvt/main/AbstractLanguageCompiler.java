/*
 * Base for one language's compiler in a batch build, holding listeners told before compiling, the
 * files reported as compiled, and named counters; subclasses supply compile, reset and the
 * language identity. The file list is synchronized and the counter map is concurrent, so both can
 * be filled from several threads.
 */
package ro.evvono.dvt.main;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.model.customreport.CRFile;

public abstract class AbstractLanguageCompiler {

	private List<ILanguageCompilerListener> listeners = new ArrayList<ILanguageCompilerListener>();

	private List<CRFile> compiledFiles = Collections.synchronizedList(new ArrayList<CRFile>());

	private Map<String, Integer> counters = new ConcurrentHashMap<String, Integer>();


	public void addListener(ILanguageCompilerListener listener) {
		// A null listener is ignored, so firePreCompile never calls null.
		if (listener != null)
			listeners.add(listener);
	}

	public void addFile(CRFile crFile) {
		compiledFiles.add(crFile);
	}
	
	public void addFiles(List<CRFile> added) {
		compiledFiles.addAll(added);
	}
	
	protected void firePreCompile() {
		for (ILanguageCompilerListener listener : listeners) {
			listener.preCompile(this);
		}
	}

	public List<CRFile> getFiles() {
		// Sorts the shared list in place by compilation index parsed as an integer, so "2" comes
		// before "10". A non-numeric index throws NumberFormatException, and the returned list is
		// the live one, not a copy.
		Collections.sort(compiledFiles, (CRFile file1, CRFile file2) -> Integer.parseInt(file1.getCompilationIndex()) - Integer.parseInt(file2.getCompilationIndex()));
		return compiledFiles;
	}

	public void putCounter(String name, Integer value) {
		// ConcurrentHashMap rejects a null name or value with NullPointerException.
		counters.put(name, value);
	}

	public Map<String, Integer> getCounters() {
		return counters;
	}

	public abstract void compile(BatchCompilerArgs batchCompilerArgs, List<Invocation> invocationList, IMixedBatchCompilerConstants.CompileStatus status) throws Exception;

	public abstract LanguageKind getLanguageKind();

	public abstract String getLanguageName();

	public abstract void reset();
	
	public void postCompile() {
		// do nothing
	}

}
