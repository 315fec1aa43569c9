/*
 * Holds one project's main parser, a list of slice parsers and an insertion-ordered map from
 * parser paths to files. getVlog creates the main parser lazily through getVlogSnapshot, which
 * replaces it with a new instance each time it is called. getVlogFilesOfKind replaces the slice
 * list, reset folds slice results into the main parser's maps, and flushPending aborts every
 * parser.
 */
package ro.evvono.vlogdt.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.DVTProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.parser.VlogSVlog;

public class VlogProject extends DVTProject implements IVlogConstants, IVlogProject {
	private Map<ParserPath, IFile> files;
	private List<VlogSVlog> sliceVlogs;
	private VlogSVlog vlog;

	protected VlogProject(IProject iProject) {
		super(iProject);

		// LinkedHashMap keeps files in the order they were first added.
		files = new LinkedHashMap<>();
	}

	/**
	 * Guards only the main parser's replacement in getVlogSnapshot; reset assigns it without this
	 * lock.
	 */
	private final Object lock = new Object();

	@Override
	public VlogSVlog getVlog() {
		if (vlog == null) {
			getVlogSnapshot();
		}
		return vlog;
	}

	@Override
	public List<VlogSVlog> getVlogFilesOfKind(int count) {
		// Each call drops the earlier slices and creates count new parsers; zero leaves an empty
		// list.
		sliceVlogs = new ArrayList<VlogSVlog>();
		for (int i = 0; i < count; i++) {
			sliceVlogs.add(new VlogSVlog());
		}
		return sliceVlogs;
	}

	@Override
	public VlogSVlog getVlogSnapshot() {
		synchronized (lock) {
			vlog = new VlogSVlog();
		}
		return vlog;
	}

	@Override
	public void addFile(ParserPath key, IFile file) {
		// A null file never overwrites an existing entry. Example: (p, f) then (p, null) keeps f;
		// (p, null) for a new key stores null.
		if (!files.containsKey(key) || file != null) {
			files.put(key, file);
		}
	}

	@Override
	public Map<ParserPath, IFile> getFileMap() {
		// Returns the live map, so callers see later additions and the clear done by prepareBuild.
		return files;
	}

	@Override
	public void prepareBuild() {
		files.clear();
	}

	/**
	 * The project is ready once its parser has been created.
	 */
	@Override
	public boolean isReady() {
		return vlog != null;
	}

	@Override
	public boolean hasProblems() {

		if (vlog == null) {
			return false;
		}

		return vlog.hasProblems();
	}

	@Override
	public void reset() {
		if (vlog == null) {
			vlog = new VlogSVlog();
		}

		Map errors = vlog.getAllErrors();
		Map warnings = vlog.getAllWarnings();
		Map taskProblems = vlog.getTaskProblemMap();
		Map tasks = vlog.getAllTasks();

		for (VlogSVlog parallellVlog : sliceVlogs) {
			Map parellelErrors = parallellVlog.getAllErrors();
			// putIfAbsent keeps the main parser's entry on duplicate keys, and between slices the
			// earlier slice wins.
			parellelErrors.forEach((k, e) -> errors.putIfAbsent(k, e));

			Map parallelWarnings = parallellVlog.getAllWarnings();
			parallelWarnings.forEach((k, e) -> warnings.putIfAbsent(k, e));
			
			Map paralellProblems = parallellVlog.getTaskProblemMap();
			paralellProblems.forEach((k, e) -> taskProblems.putIfAbsent(k, e));

			Map parallelTasks = parallellVlog.getAllTasks();
			parallelTasks.forEach((k, e) -> tasks.putIfAbsent(k, e));
		}

	}

	public List<VlogSVlog> getAllVlogs() {

		// Main parser first, then the slices; the result is a new list and is never null.
		List<VlogSVlog> allVlogs = new ArrayList<VlogSVlog>();

		if (vlog != null) {
			allVlogs.add(vlog);
		}

		if (sliceVlogs != null) {
			allVlogs.addAll(sliceVlogs);
		}
		return allVlogs;
	}

	@Override
	public void flushPending() {
		
		List<VlogSVlog> allVlogs = getAllVlogs();
		
		if (allVlogs == null) {
			return;
		}
		
		for (VlogSVlog v: allVlogs) {
			v.abort();
		}
	}
	
	@Override
	public void dispose() {
		sliceVlogs.clear();
	}
}
