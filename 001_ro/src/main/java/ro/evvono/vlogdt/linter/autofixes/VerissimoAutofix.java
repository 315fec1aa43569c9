/*
 * Base class for autofixes that turn compliance-check hits into recorded text edits. run groups
 * the hits by file path and then by line, and hands each line's hits to the subclass's applyHits.
 * Subclasses record edits and errors in a shared VerissimoAutofixResult through addEdit, addEdits
 * and addError. Once all edits are generated, run waits for confirmation of the edited files. It
 * then drops every hit and error tied to a file that cannot be written.
 */
package ro.evvono.vlogdt.linter.autofixes;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.DVTSplashMLT;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixUtils;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;

public abstract class VerissimoAutofix {

	private OVMComplianceCheck check;
	private VerissimoAutofixResult result;
	private Map<Integer, Object[]> testData;

	private long elapsedMillis;
	/**
	 * Reverse index of the edits in result, keyed file to edit to hits, used by addEdit to avoid
	 * recording one edit twice for different hits in the same file.
	 */
	private Map<IFile, Map<EditParameters, Set<OVMComplianceCheckHit>>> appliedEdits;

	private List<OVMComplianceCheckHit> hits;

	protected VerissimoAutofix(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		this.hits = hits;
		this.check = check;
		this.result = new VerissimoAutofixResult(check);

		this.appliedEdits = new HashMap<IFile, Map<EditParameters, Set<OVMComplianceCheckHit>>>();
		this.elapsedMillis = 0;

		// The cast runs inside the superclass constructor, so applyParameters executes before any
		// field initializers of the subclass have run.
		if (this instanceof UserInputAutofix) {
			UserInputAutofix autofix = (UserInputAutofix) this;
			autofix.applyParameters(check);
		}
	}

	/**
	 * Runs the mutator and generates all the edits.
	 * 
	 * @param progressMonitor
	 */
	public void run(IProgressMonitor progressMonitor) {
		if (progressMonitor.isCanceled())
			return;

		if (hits == null || hits.isEmpty())
			return;

		// Paths and lines are visited in the order in which they were first seen in hits, because
		// groupHits builds LinkedHashMaps.
		Map<ParserPath, Map<Integer, List<OVMComplianceCheckHit>>> path2line2hits = groupHits(hits);
		Set<ParserPath> pathSet = path2line2hits.keySet();
		DocumentManager dm = new DocumentManager();

		try {
			// The document manager must stay active while documents are fetched, and the finally
			// block deactivates it even if applyHits throws.
			dm.activate();
			for (ParserPath path : pathSet) {
				if (progressMonitor.isCanceled())
					break;

				Map<Integer, List<OVMComplianceCheckHit>> line2hits = path2line2hits.get(path);
				Set<Integer> lineSet = line2hits.keySet();
				if (lineSet == null || lineSet.isEmpty())
					continue;

				IFile file = VerissimoAutofixUtils.getInstance().toFile(getProject(), path);
				if (file == null)
					continue;
				IDocument document = dm.getDocument(path, getProject());

				for (Integer line : lineSet) {

					// This break leaves only the loop over lines of the current path. The outer
					// loop then checks cancellation again and moves on to the next path, where
					// tryCheckOut is retried for each line.
					if (progressMonitor.isCanceled()
							|| !DVTSplashMLT.INSTANCE.tryCheckOut(new String[] { "F73765F6C696E74", "F73765F6C696E745F6163" }))
						break;

					// This local list shadows the hits field and holds only the hits on one line
					// of one file.
					List<OVMComplianceCheckHit> hits = line2hits.get(line);
					if (hits == null || hits.isEmpty())
						continue;

					applyHits(hits, file, document);
					// Progress is reported in hits: a line with three hits advances the monitor by
					// three.
					progressMonitor.worked(hits.size());
				}
			}
		} finally {
			dm.deactivate();
		}

		if (progressMonitor.isCanceled())
			return;

		Set<IFile> files = collectEditedFiles();

		try {

			// Only the wait on confirmEdits is timed, not edit generation. Starting at 1000 and
			// finishing at 1250 stores 250.
			this.elapsedMillis = System.currentTimeMillis();

			// get blocks until the confirmation future completes. A false result returns before
			// any read-only handling, while an exception is logged and processing continues.
			boolean canceled = !VerissimoAutofixManager.getInstance().confirmEdits(files).get();

			if (canceled)
				return;

		} catch (InterruptedException | ExecutionException e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			/*
			 * the elapsed time is recorded whether the confirmation succeeded or not
			 */
			elapsedMillis = System.currentTimeMillis() - elapsedMillis;
		}

		Set<IFile> readOnlyFiles = new HashSet<>();
		for (IFile file : files) {
			File jfile = file.getLocation().toFile();
			// A file counts as read-only when its local file cannot be written at the time of this
			// check.
			if (!jfile.canWrite())
				readOnlyFiles.add(file);
		}

		if (!readOnlyFiles.isEmpty())
			removeHitsForFiles(readOnlyFiles);

		// The result holds null rather than an empty set when every edited file is writable.
		result.setReadonlyFiles(readOnlyFiles.isEmpty() ? null : readOnlyFiles);
	}

	protected void addEdit(OVMComplianceCheckHit hit, IFile file, EditParameters parameters) {
		addEdit(hit, file, parameters, false);
	}

	/**
	 * Adds an edit in parameter.
	 * 
	 * @param hit
	 * @param file
	 * @param parameters
	 */
	protected void addEdit(OVMComplianceCheckHit hit, IFile file, EditParameters parameters, boolean applyToAutofix) {
		if (parameters == null) {
			return;
		}
		if (!parameters.validate(hit)) {
			return;
		}

		if (result == null)
			result = new VerissimoAutofixResult(check);

		// Passing applyToAutofix as true skips the duplicate check, so the edit is always recorded
		// for this hit.
		if (!applyToAutofix) {
			/*
			 * appliedEdits maps file -> edit -> hits; an edit already recorded in this
			 * file for other hits is not added again for the current hit
			 */
			Map<EditParameters, Set<OVMComplianceCheckHit>> temp = appliedEdits.get(file);
			Set<OVMComplianceCheckHit> hits = temp != null ? temp.get(parameters) : null;
			// An edit is recorded when no hit yet holds it in this file, or when the current hit
			// already does, which adds it to that hit's list again.
			if (hits != null && !hits.contains(hit)) {
				return;
			}
		}

		// The position is computed against the file before the edit is stored in both result and
		// appliedEdits.
		parameters.computePosition(file);
		this.result.getEdits().putIfAbsent(hit, new LinkedHashMap<>());
		this.result.getEdits().get(hit).putIfAbsent(file, new ArrayList<>());
		this.result.getEdits().get(hit).get(file).add(parameters);

		this.appliedEdits.putIfAbsent(file, new HashMap<>());
		this.appliedEdits.get(file).putIfAbsent(parameters, new HashSet<>());
		this.appliedEdits.get(file).get(parameters).add(hit);
	}

	/**
	 * Same as the four-argument form with duplicate checking enabled; a null or empty list records
	 * nothing.
	 */
	protected void addEdits(OVMComplianceCheckHit hit, IFile file, List<EditParameters> edits) {
		addEdits(hit, file, edits, false);
	}

	protected void addEdits(OVMComplianceCheckHit hit, IFile file, List<EditParameters> parametersList,
			boolean applyToAutofix) {
		if (parametersList == null || parametersList.isEmpty()) {
			return;
		}

		if (result == null)
			result = new VerissimoAutofixResult(check);

		for (EditParameters parameters : parametersList) {
			addEdit(hit, file, parameters, applyToAutofix);
		}
	}

	protected void addError(VerissimoAutofixError error) {

		if (result == null)
			result = new VerissimoAutofixResult(check);

		if (error != null)
			this.result.getErrors().add(error);
	}

	/**
	 * Returns the live error list of the result, so callers see later additions and removals.
	 */
	public List<VerissimoAutofixError> getErrors() {
		return result != null ? result.getErrors() : null;
	}

	public VerissimoAutofixResult getResult() {
		return result;
	}

	/**
	 * Outside test mode the data is discarded, and getTestData returns null even if data was
	 * stored earlier.
	 */
	public void setTestData(Map<Integer, Object[]> data) {

		if (!TestHelper.isTestMode())
			return;

		this.testData = data;
	}

	public Map<Integer, Object[]> getTestData() {
		if (!TestHelper.isTestMode())
			return null;

		return this.testData;
	}

	public Map<OVMComplianceCheckHit, Map<IFile, List<EditParameters>>> getEdits() {
		return result != null ? result.getEdits() : null;
	}

	public OVMComplianceCheck getCheck() {
		return check;
	}

	public IProject getProject() {
		return check.getEclipseProject();
	}

	public RfProject getRfProject() {
		return RfManager.getInstance().getVlogProject(check.getEclipseProject());
	}

	public int getHitCount() {
		return hits == null ? 0 : hits.size();
	}

	public List<OVMComplianceCheckHit> getHits() {
		return hits;
	}

	public long getElapsedMillis() {
		return elapsedMillis;
	}

	/**
	 * Called once per line with that line's hits, the file and its open document; implementations
	 * record their changes through addEdit and addError.
	 */
	protected abstract void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document);

	/**
	 * builds a map with path -> line -> hits
	 * 
	 * @param hits
	 * @return
	 */
	private Map<ParserPath, Map<Integer, List<OVMComplianceCheckHit>>> groupHits(List<OVMComplianceCheckHit> hits) {
		if (hits == null || hits.isEmpty())
			return null;

		Map<ParserPath, Map<Integer, List<OVMComplianceCheckHit>>> path2line2hits = new LinkedHashMap<ParserPath, Map<Integer, List<OVMComplianceCheckHit>>>();

		ParserPath pp;
		Map<Integer, List<OVMComplianceCheckHit>> temp;
		for (OVMComplianceCheckHit hit : hits) {
			pp = hit.getPath();

			// map.get() returns null or a map
			path2line2hits.putIfAbsent(pp, new LinkedHashMap<Integer, List<OVMComplianceCheckHit>>());
			// temp is a reference in Java
			temp = path2line2hits.get(pp);

			temp.putIfAbsent(hit.getLine(), new ArrayList<OVMComplianceCheckHit>());

			temp.get(hit.getLine()).add(hit);
		}

		return path2line2hits;
	}

	private void removeHitsForFiles(Set<IFile> files) {
		if (files == null || files.isEmpty())
			return;

		Map<OVMComplianceCheckHit, Map<IFile, List<EditParameters>>> hit2file2params = result.getEdits();
		if (hit2file2params != null) {
			Set<OVMComplianceCheckHit> toRemove = new HashSet<OVMComplianceCheckHit>();
			Map<IFile, List<EditParameters>> file2params;

			for (Map.Entry<OVMComplianceCheckHit, Map<IFile, List<EditParameters>>> entry : hit2file2params
					.entrySet()) {
				OVMComplianceCheckHit hit = entry.getKey();
				file2params = entry.getValue();

				if (file2params == null || file2params.keySet() == null)
					continue;

				// One matching file is enough: the whole hit is removed, including its edits in
				// writable files.
				for (IFile file : file2params.keySet()) {
					if (files.contains(file)) {
						toRemove.add(hit);
						break;
					}
				}
			}

			for (OVMComplianceCheckHit hit : toRemove) {
				hit2file2params.remove(hit);
			}
		}

		if (result.getErrors() != null) {
			Set<VerissimoAutofixError> errorsToRemove = new HashSet<>();
			for (VerissimoAutofixError err : result.getErrors()) {
				OVMComplianceCheckHit hit = err.getHit();
				// Errors are matched through the path of their hit, not through the files in the
				// edit map.
				IFile file = VerissimoAutofixUtils.getInstance().toFile(getProject(), hit.getPath());
				if (file != null && files.contains(file)) {
					errorsToRemove.add(err);
				}
			}

			result.getErrors().removeAll(errorsToRemove);
		}

	}

	/**
	 * The set gathers every file touched by an edit and the file of every error whose hit is not
	 * null, so that confirmation covers files that only have errors.
	 */
	private Set<IFile> collectEditedFiles() {
		if (result == null || result.getEdits() == null)
			return null;

		Set<IFile> files = new HashSet<IFile>();
		for (Map<IFile, List<EditParameters>> map : result.getEdits().values()) {
			if (map == null)
				continue;

			Set<IFile> tempSet = map.keySet();
			if (tempSet != null && !tempSet.isEmpty())
				files.addAll(tempSet);
		}

		for (VerissimoAutofixError err : result.getErrors()) {
			if (err.getHit() != null)
				files.add(VerissimoAutofixUtils.getInstance().toFile(getProject(), err.getHit().getPath()));
		}
		return files;
	}
	
	/**
	 * Check if an autofix accepts the given language pair
	 * @param language
	 * @param subLanguage
	 * @return
	 */
	public boolean accepts(char language, char subLanguage) {
		// The base implementation accepts no language pair.
		return false;
	}
	
	/**
	 * Visits the given hit, and apply any possible edit
	 * @param hit
	 * @param file
	 * @param currentLine
	 */
	
	public void visitHit(OVMComplianceCheckHit hit, IFile file, int currentLine) {
		
	}
	
	/**
	 * Removes the edits of every hit that has an error, while the errors themselves stay in the
	 * result.
	 */
	public void clearErrorFiles() {
		List<VerissimoAutofixError> errorList = this.result.getErrors();
		if (errorList == null || errorList.isEmpty())
			return;
		
		for (VerissimoAutofixError error : errorList) {
			this.result.removeEditsForHit(error.getHit());
		}
	}

}
