package ro.evvono.vlogdt.linter.autofixes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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

/**
 * Base for a check's autofix: subclasses turn hits into edits or errors in applyHits, and apply
 * then compiles the touched files and drops the results of files that cannot be written.
 */
public abstract class VerissimoAutofix {
	/**
	 * The list of hits that should be autofixed.
	 */
	private List<OVMComplianceCheckHit>			hits;

	private OVMComplianceCheck					check;
	/**
	 * Per file, each distinct edit and the hits that added it, so an equal edit is not added twice
	 * for different hits in one file.
	 */
	private Map<IFile,Map<EditParameters,Set<OVMComplianceCheckHit>>> fileEdits;
	private Map<Integer, Object[]>				cachedData;

	private VerissimoAutofixResult				result;
	private long								elapsedMillis;
	
	protected VerissimoAutofix(OVMComplianceCheck check, 
								List<OVMComplianceCheckHit> hits) {
		this.hits = hits;
		this.check = check;
		this.result = new VerissimoAutofixResult(check);
		this.fileEdits = new HashMap<IFile, Map<EditParameters,Set<OVMComplianceCheckHit>>>();
		this.elapsedMillis = 0;

		// Runs before the subclass constructor body, so initialize must not rely on fields the
		// subclass sets itself.
		if (this instanceof UserInputAutofix) {
			((UserInputAutofix) this).initialize(check);
		}
	}

	/**
	 * STEPS OF AN AUTOFIX
	 * [1] Return early if there are no hits.
	 * [2] Group the hits by file and by line.
	 * [3] For each file involved get a document from the DocumentManager.
	 * [4] For each line, apply the edits for the hits found at that line.
	 * [5] Release the documents acquired.
	 * [6] Collect the files touched by edits or by errors.
	 * [7] Send these files to the VerissimoAutofixManager and wait for the result; stop if it is false.
	 * [8] Drop the edits and errors of files that cannot be written and pass these files to the result.
	 */
	public void apply(IProgressMonitor monitor) {
		if(monitor.isCanceled()) {
			return;
		}
		// [1]
		if(hits == null || hits.isEmpty()) {
			return;
		}

		// [2]	
		Map<ParserPath, Map<Integer,List<OVMComplianceCheckHit>>> hitsByFile = groupHitsByFile(hits);
		// Files keep the order of their first hit, because groupHitsByFile builds a LinkedHashMap.
		Set<ParserPath> files = hitsByFile.keySet();
	
		// [3]
		DocumentManager docManager = new DocumentManager();
		try {
			docManager.activate();
			for (ParserPath file : files) {
				if(monitor.isCanceled()) {
					break;
				}
				
				Map<Integer,List<OVMComplianceCheckHit>> perLineHits = hitsByFile.get(file);
				Set<Integer> lines = perLineHits.keySet();
				if (lines == null || lines.isEmpty()) {
					continue;
				}
				IFile resource = VerissimoAutofixUtils.getInstance().resolveFile(getProject(), file);
				if (resource == null) {
					continue; //can't correct a file that doesn't exist
				}
				
				
				IDocument document = docManager.getDocumentForPath(file, getProject());	
				for (Integer line : lines) {
					// [4]
					if(monitor.isCanceled() || !DVTSplashMLT.INSTANCE.tryCheckOut(new String[] { "F73765F6C696E74", "F73765F6C696E745F6163" })) {
						// Only leaves the line loop; the outer loop checks cancel again but
						// otherwise moves on to the next file.
						break;
					}
					
					List<OVMComplianceCheckHit> lineHits = perLineHits.get(line);
					if(lineHits == null || lineHits.isEmpty()) {
						continue;
					}
					applyHits(lineHits, resource, document);
					
					// increase the progress bar with the number of hits processed
					monitor.worked(lineHits.size());
				}
			}
		}  finally {
			// [5]
			docManager.deactivate();
		}
		
		if(monitor.isCanceled()) {
			return;
		}
		
		// [6]	
		Set<IFile> toCompile = collectEditedFiles();
		try {
			// Holds the start time here and becomes the duration in the finally block, even when
			// compiling fails.
			elapsedMillis = System.currentTimeMillis();
			
			// [7]
			boolean compiled = (Boolean) VerissimoAutofixManager.getInstance().compileFiles(toCompile).get();
			if(!compiled) {
				return;
			}
		} catch (InterruptedException | ExecutionException e) {	
			DVTLogger.INSTANCE.logError(e);
		} finally {
			elapsedMillis = System.currentTimeMillis() - elapsedMillis;
		}
		
		// [8] files that cannot be written are dropped from the result
		Set<IFile> reCheckout = new HashSet<IFile>();
		for (IFile file : toCompile) {
			// Checked after compiling, so the results of a file that cannot be written are
			// discarded though the file was compiled.
			if(!file.getLocation().toFile().canWrite()) {
				reCheckout.add(file);
			}
		}
		Set<IFile> filesToRemove = null;
		if(!reCheckout.isEmpty()) {
			removeFiles(reCheckout);
			filesToRemove = reCheckout;
		}
		// Stays null when every file can be written.
		result.setRemovedFiles(filesToRemove);
	}

	
	protected void addEdit(OVMComplianceCheckHit hit, IFile file, EditParameters editParameters) {
		// by default don't accept an edit already added for another hit
		addEdit(hit, file, editParameters, false);
	}
	
	protected void addEdit(OVMComplianceCheckHit hit, IFile file, EditParameters editParameters, boolean acceptDuplicates) {
		if(editParameters == null) {
			return;
		}
		//during edit addition, check the parameters to make sure they
		//can be applied to the source
		if(!editParameters.validate(hit)) {
			return;
		}
		
		if(result == null) {
			result = new VerissimoAutofixResult(check);
		}
		
		// With duplicates refused, an edit equal to one added in this file for another hit is
		// skipped, while the same hit adding it again is accepted.
		if(!acceptDuplicates) {
			Map<EditParameters, Set<OVMComplianceCheckHit>> existingEditMap = fileEdits.get(file);
			Set<OVMComplianceCheckHit> hitSet = null;
			if(existingEditMap != null) {
				hitSet = existingEditMap.get(editParameters);
			}
			if(hitSet != null && !hitSet.contains(hit)) {
				// an equal edit was already added in this file for another hit
				return;
			}
		}
		
		// The position is computed only for edits that pass validation and the duplicate test.
		editParameters.computePosition(file);
		result.getEdits().putIfAbsent(hit, new LinkedHashMap<IFile, List<EditParameters>>());
		result.getEdits().get(hit).putIfAbsent(file, new ArrayList<EditParameters>());
		result.getEdits().get(hit).get(file).add(editParameters);
		//record that it was added
		fileEdits.putIfAbsent(file, new HashMap<EditParameters, Set<OVMComplianceCheckHit>>());
		fileEdits.get(file).putIfAbsent(editParameters, new HashSet<OVMComplianceCheckHit>());
		fileEdits.get(file).get(editParameters).add(hit);
	}
	
	protected void addEdits(OVMComplianceCheckHit hit,
									IFile file, List<EditParameters> editParameters) {
		addEdits(hit, file, editParameters, false);
	}
	
	protected void addEdits(OVMComplianceCheckHit hit,
							IFile file, List<EditParameters> editParameters, boolean acceptDuplicates) {
		// A null or empty list leaves the result unchanged, and does not create one either.
		if(editParameters == null || editParameters.isEmpty()) {
			return;
		}
		if(result == null) {
			result = new VerissimoAutofixResult(check);
		}
		for (EditParameters edit : editParameters) {
			addEdit(hit, file, edit, acceptDuplicates);
		}
	}

	protected void addError(VerissimoAutofixError error) {
		if(result == null) {
			result = new VerissimoAutofixResult(check);
		}
		if(error != null){
			result.getErrors().add(error);
		}
	}
	
	public List<VerissimoAutofixError> getErrors(){
		return result != null ? result.getErrors() : null;
	}

	public VerissimoAutofixResult getResult() {
		return result;
	}
	
	/**
	 * Returns false by default; subclasses may override it.
	 * @param c the first character
	 * @param c2 the second character
	 */
	public boolean accepts(char c, char c2) {
		return false;
	}
	
	/**
	 * Hook for a single hit; does nothing by default.
	 * @param hit the hit
	 * @param file the file the hit is in
	 * @param line the line the hit is on
	 */
	public void onHit(OVMComplianceCheckHit hit, IFile file, int line){
		//does nothing
	}


	/**
	 * Called for each line containing hits, to apply the edits for these hits.
	 * @param lineHits a non-empty list of hits that are on the same line of the file
	 * @param resource the file the hits are in
	 * @param document the document that should be edited
	 */
	protected abstract void applyHits(List<OVMComplianceCheckHit> lineHits, IFile resource, IDocument document);
	
	public int getHitCount() {
		return hits == null ? 0 : hits.size();
	}

	public List<OVMComplianceCheckHit> getHits() {
		return hits;
	}
	
	/**
	 * Groups hits by parser path, then by line, keeping the input order at both levels; returns
	 * null for null or empty input.
	 */
	private Map<ParserPath, Map<Integer, List<OVMComplianceCheckHit>>> groupHitsByFile(List<OVMComplianceCheckHit> hits2) {
		if(hits2 == null || hits2.isEmpty()) {
			return null;
		}
		Map<ParserPath, Map<Integer, List<OVMComplianceCheckHit>>> hitsByFile = new LinkedHashMap<ParserPath, Map<Integer, List<OVMComplianceCheckHit>>>();
		for(OVMComplianceCheckHit hit : hits2) {
			ParserPath path = hit.getParserPath();
			hitsByFile.putIfAbsent(path, new LinkedHashMap<Integer, List<OVMComplianceCheckHit>>());
			hitsByFile.get(path).putIfAbsent(hit.getLine(), new ArrayList<OVMComplianceCheckHit>());
			hitsByFile.get(path).get(hit.getLine()).add(hit);
		}
		return hitsByFile;
	}

	public OVMComplianceCheck getCheck() {
		return check;
	}

	public IProject getProject() {
		return check.getProject();
	}

	public RfProject getRfProject() {
		return RfManager.getInstance().getRfProject(check.getProject());
	}

	public long getElapsedMillis() {
		return elapsedMillis;
	}
	
	private void removeFiles(Set<IFile> files) {
		if(files == null || files.isEmpty()) {
			return;
		}
		// Drops every edit of a hit that has an edit in any removed file, including its edits in
		// other files, so a hit is never partly fixed.
		Map<OVMComplianceCheckHit, Map<IFile, List<EditParameters>>> allEdits = result.getEdits();
		if(allEdits != null) {
			Set<OVMComplianceCheckHit> emptyHits = new HashSet<OVMComplianceCheckHit>();
			for(Map.Entry<OVMComplianceCheckHit, Map<IFile, List<EditParameters>>> entry : allEdits.entrySet()) {
				OVMComplianceCheckHit hit = entry.getKey();
				Map<IFile, List<EditParameters>> editsPerFile = entry.getValue();
				if(editsPerFile != null && editsPerFile.keySet() != null) {
					for(IFile file : editsPerFile.keySet()) {
						if(files.contains(file)) {
							// remove all of the edits applied to this hit
							emptyHits.add(hit);
							// Only continues the inner loop; the hit is already marked and the
							// other files are still checked.
							continue;
						}
					}
					
				}
			}
			//these hits have edits in at least one of the removed files
			for (OVMComplianceCheckHit hit : emptyHits) {
				allEdits.remove(hit);
			}
		}
		// remove the errors whose hit is in one of the removed files
		if(result.getErrors() != null) {
			Set<VerissimoAutofixError> errorsInFiles = new HashSet<VerissimoAutofixError>();
			for (VerissimoAutofixError error : result.getErrors()) {
				OVMComplianceCheckHit hit = error.getHit();
				// Errors have no file of their own, so their hit's path is resolved again to
				// compare with the removed files.
				IFile file = VerissimoAutofixUtils.getInstance().resolveFile(getProject(), hit.getParserPath());
				if(file != null && files.contains(file)) {
					errorsInFiles.add(error);
				}
			}
			result.getErrors().removeAll(errorsInFiles);
		}
	}
	
	/**
	 * Returns the files with edits plus the files of hits with errors, or null when there is no
	 * result.
	 */
	private Set<IFile> collectEditedFiles() {
		if(result != null && result.getEdits() != null) {
			//gather all files that got edited from edits not errors
			Set<IFile> files = new HashSet<IFile>();
			for(Map<IFile, List<EditParameters>> eMap : result.getEdits().values()) {
				if(eMap == null) {
					continue;
				}
				Set<IFile> filesSet = eMap.keySet();
				if(filesSet != null && !filesSet.isEmpty()) {
					files.addAll(filesSet);
				}
			}
			//also add all files from errors
			for (VerissimoAutofixError error : result.getErrors()) {
				if(error.getHit() != null) {
					// resolveFile may give null for a path with no file, and that null is added to
					// the set.
					files.add(VerissimoAutofixUtils.getInstance().resolveFile(getProject(), error.getHit().getParserPath()));
				}
			}
			return files;
		}
		return null;
	}
	
	/**
	 * Stores the cached data; it is only kept in test mode.
	 */
	public void setCachedData(Map<Integer, Object[]> cachedData) {
		//cache data only in test mode
		if(!TestHelper.isTestMode()) {
			return;
		}
		this.cachedData = cachedData;
	}

	public Map<Integer, Object[]> getCachedData() {
		if(!TestHelper.isTestMode()) {
			return null;
		}
		return cachedData;
	}
	
	public Map<OVMComplianceCheckHit, Map<IFile, List<EditParameters>>> getEdits() {
		return result != null ? result.getEdits() : null;
	}
	
	/**
	 * Removes from the result each hit that has an error; the error list itself is left as it is.
	 */
	public void clearErrors(){
		final List<VerissimoAutofixError> errors = result.getErrors();
		if(errors != null && !errors.isEmpty()){
			for (Iterator iterator = errors.iterator(); iterator.hasNext();) {
				final VerissimoAutofixError error = (VerissimoAutofixError) iterator.next();
				result.removeHit(error.getHit());
			}
		}
	}
}
