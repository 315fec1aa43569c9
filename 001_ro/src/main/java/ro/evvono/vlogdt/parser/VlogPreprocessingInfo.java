package ro.evvono.vlogdt.parser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.OptimizedHashMap;
import ro.evvono.dvt.utils.OptimizedLinkedHashMap;
import ro.evvono.vlogdt.linter.waivers.PostWaiver;
import ro.evvono.vlogdt.model.reflection.RfProject;

public class VlogPreprocessingInfo implements Serializable {
	private static final long serialVersionUID = 7L;
	private VlogFileInstance fTopFilesInstance;
	/**
	 * Created lazily by getMacroRefsMapByFile as a linked map, so it keeps insertion order; the
	 * other per-path maps are unordered.
	 */
	private Map<ParserPath, List<RfMacroRefInfo>> fMacroRefsMapByFile;
	private Map<ParserPath, CodePreprocFileInfo> fCodePreprocFileInfos;
	private Map<ParserPath, Set<EncryptedPragmaInfo>> fEncryptedPragmaFileInfos;

	// map from instance of file to missing files(needed to be reparsed if created lately)
	private Map<VlogFileInstance, List<String>> fFileNotFoundToInstanceMap;

	private transient Map<ParserPath, List<SVTBIssues>> svtbIssuesMap;
	private transient Map<ParserPath, List<PostWaiver>> waiverPragmasMap;

	public VlogPreprocessingInfo(RfProject project) {
		// The root instance is built only here, with a scope whose offsets are -1, so the @NotNull
		// on getTopFileInstance holds for the object's whole life.
		fTopFilesInstance = new VlogFileInstance(project, null, new VlogIncludingScope(null, -1, -1, false), 0, Collections.emptyList(), 0, false, false, false,
				IBuildConfigParserConstants.ToolCompat.DVT, false);
	}

	@NotNull
	public final VlogFileInstance getTopFileInstance() {
		return fTopFilesInstance;
	}

	/**
	 * Clean this information (all files information)
	 */
	public final void clear() {
		if (fTopFilesInstance != null) {
			fTopFilesInstance.clear(true);
		}
		if (fMacroRefsMapByFile != null) {
			fMacroRefsMapByFile.clear();
		}
		if (fCodePreprocFileInfos != null) {
			fCodePreprocFileInfos.clear();
		}
		if (fEncryptedPragmaFileInfos != null) {
			fEncryptedPragmaFileInfos.clear();
		}
		if (svtbIssuesMap != null) {
			svtbIssuesMap.clear();
		}
		if (waiverPragmasMap != null) {
			waiverPragmasMap.clear();
		}
		if (fFileNotFoundToInstanceMap != null) {
			fFileNotFoundToInstanceMap.clear();
		}
	}

	/**
	 * Clean specific preprocessing info for given path
	 */
	public void clear(ParserPath path) {
		if (fMacroRefsMapByFile != null) {
			fMacroRefsMapByFile.remove(path);
		}
		if (fCodePreprocFileInfos != null) {
			fCodePreprocFileInfos.remove(path);
		}
		if (fEncryptedPragmaFileInfos != null) {
			fEncryptedPragmaFileInfos.remove(path);
		}
		if (svtbIssuesMap != null) {
			svtbIssuesMap.remove(path);
		}
		if (waiverPragmasMap != null) {
			waiverPragmasMap.remove(path);
		}
	}

	/**
	 * Clear all comments
	 */
	public final void cleanAllComments(boolean keepInstanceInfo) {
		if (fTopFilesInstance == null) {
			return;
		}
		fTopFilesInstance.cleanAllComments(keepInstanceInfo);
	}

	/**
	 * Gets the map of macro references grouped by files. Be careful with what it is returned, it's usually a
	 * <b>LinkedHashMap</b> but it is preferred to <b>not</b> depend on this becuase is could change
	 */
	public Map<ParserPath, List<RfMacroRefInfo>> getMacroRefsMapByFile() {
		if (fMacroRefsMapByFile == null) {
			fMacroRefsMapByFile = new OptimizedLinkedHashMap<>();
		}
		return fMacroRefsMapByFile;
	}

	public Map<ParserPath, CodePreprocFileInfo> getCodePreprocFileInfos() {
		if (fCodePreprocFileInfos == null) {
			fCodePreprocFileInfos = new OptimizedHashMap<>();
		}
		return fCodePreprocFileInfos;
	}

	public Map<ParserPath, Set<EncryptedPragmaInfo>> getEncrypedPragmaFileInfos() {
		if (fEncryptedPragmaFileInfos == null) {
			fEncryptedPragmaFileInfos = new OptimizedHashMap<>();
		}
		return fEncryptedPragmaFileInfos;
	}

	public Map<ParserPath, List<SVTBIssues>> getSVTBIssuesMap() {
		if (svtbIssuesMap == null) {
			svtbIssuesMap = new OptimizedHashMap<>();
		}
		return svtbIssuesMap;
	}

	/** Returns map of linter pragmas per file */
	public Map<ParserPath, List<PostWaiver>> getWaiverPragmasMap() {
		if (waiverPragmasMap == null) {
			waiverPragmasMap = new OptimizedHashMap<>();
		}
		return waiverPragmasMap;
	}

	/**
	 * @return map from instance of file to missing files(needed to be reparsed if created lately)
	 */
	public Map<VlogFileInstance, List<String>> getFileNotFoundMap() {
		if (fFileNotFoundToInstanceMap == null) {
			fFileNotFoundToInstanceMap = new OptimizedHashMap<>();
		}
		return fFileNotFoundToInstanceMap;
	}

	/**
	 * Extracts all waivers in the project
	 */
	public List<PostWaiver> getAllWaivers() {
		List<PostWaiver> waivers = new ArrayList<>();
		// Iterates in map order and returns each waiver through copy(); an empty or not yet
		// created map yields an empty list.
		for (List<PostWaiver> pragmaList : getWaiverPragmasMap().values()) {
			for (PostWaiver pragma : pragmaList) {
				waivers.add(pragma.copy());
			}
		}
		return waivers;
	}

	/**
	 * Adds a linting/SVTB issue
	 */
	public void addSVTBIssue(ParserPath path, int line, int col_begin, int line_end, int col_end, int severity, String suggestion, String type, String id,
			Map<String, Object> map, ReparseInfo reparseInfo) {
		// Going through the getter makes sure the map exists before the lookup below.
		svtbIssuesMap = getSVTBIssuesMap();
		List<SVTBIssues> insidentList = svtbIssuesMap.get(path);
		if (insidentList == null) {
			insidentList = new ArrayList<>();
			svtbIssuesMap.put(path, insidentList);
		}
		// Issues are only appended, so reporting the same location twice keeps both entries.
		insidentList.add(new SVTBIssues(line, col_begin, line_end, col_end, severity, suggestion, type, id, map, reparseInfo));
	}

	/**
	 * Handle serialization
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// Only non-transient fields are written, which is why lint issues and waivers are absent
		// after a read.
		out.defaultWriteObject();
	}

	/**
	 * Handle deserialization
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
	}

	public void deepClean() {
		// clean references
		if (fTopFilesInstance != null) {
			// Unlike clear(), the root instance gets deepClean() here instead of clear(true).
			fTopFilesInstance.deepClean();
		}
		if (fMacroRefsMapByFile != null) {
			fMacroRefsMapByFile.clear();
		}
		if (fCodePreprocFileInfos != null) {
			fCodePreprocFileInfos.clear();
		}
		if (svtbIssuesMap != null) {
			svtbIssuesMap.clear();
		}
		if (waiverPragmasMap != null) {
			waiverPragmasMap.clear();
		}
		if (fFileNotFoundToInstanceMap != null) {
			fFileNotFoundToInstanceMap.clear();
		}
	}

	public void includedFileNotFound(VlogFileInstance inst, String fileName) {
		if (fFileNotFoundToInstanceMap == null) {
			// Created as a linked map here, whereas getFileNotFoundMap creates an unordered one;
			// whichever runs first decides the iteration order of later lookups.
			fFileNotFoundToInstanceMap = new OptimizedLinkedHashMap<>();
		}

		List<String> fileList = fFileNotFoundToInstanceMap.get(inst);
		if (fileList == null) {
			fileList = new ArrayList<>(2);
			fFileNotFoundToInstanceMap.put(inst, fileList);
		}

		// Only the last segment is kept, so "inc/defs.svh" is stored as "defs.svh". Adding the
		// same name twice stores it twice.
		String fileNameToStore = Path.fromOSString(fileName).lastSegment();
		fileList.add(fileNameToStore);
	}

	public void clearIncludedFileNotFound(VlogFileInstance inst) {
		if (fFileNotFoundToInstanceMap != null) {
			fFileNotFoundToInstanceMap.remove(inst);
		}
	}

	/**
	 * 
	 * @param path
	 *            to search for
	 * @return The list of instances that needs to be recompiled for the path
	 */
	public List<VlogFileInstance> getInstancesToRecompile(IPath path) {
		List<VlogFileInstance> instances = new ArrayList<>();

		if (path == null)
			return instances;

		if (fFileNotFoundToInstanceMap == null)
			return instances;

		String lastSegment = path.lastSegment();
		// lastSegment() is null for a path with no segments, such as the root, and no name can
		// then match.
		if (lastSegment == null)
			return instances;

		for (Map.Entry<VlogFileInstance, List<String>> elem : fFileNotFoundToInstanceMap.entrySet()) {
			VlogFileInstance vlogFileInstance = elem.getKey();
			List<String> fileNames = elem.getValue();
			if (fileNames == null || fileNames.isEmpty()) {
				continue;
			}
			// Each matching name adds the instance again, so an instance whose list holds
			// "defs.svh" twice appears twice in the result.
			for (String name : fileNames) {
				if (!lastSegment.equals(name)) {
					continue;
				}

				instances.add(vlogFileInstance);
			}
		}

		return instances;
	}

	public void lintClean() {
		if (svtbIssuesMap == null) {
			return;
		}

		// Lists that callers obtained earlier are emptied as well before the map itself is
		// cleared.
		svtbIssuesMap.values().forEach(List::clear);
		svtbIssuesMap.clear();
	}
}
