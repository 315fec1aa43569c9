package ro.evvono.dvt.model.preproc;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.Svp2SvDirectMap;
import ro.evvono.dvt.builders.DVTBuildConsoleCommon;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.preproc.PreprocConstCommon.PreprocFileType;
import ro.evvono.dvt.model.reflection.IMacroInfo;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Per-project preprocessing state: compile mode, compilation wrapper (which holds the P-to-G file
 * map) and macro info. One computation-time total is shared across all projects.
 */
public abstract class PreprocUtilsCommon {

	/**
	 * Defines the {@link PreprocMode} for all the projects that are actively compiled. If a project
	 * is not present in this map it means that compilation is disabled.
	 * 
	 */
	protected Map<IProject, PreprocMode> modeByProject = new HashMap<>(1);
	private Map<IProject, PreprocCompilationWrapper> compilationWrappers = new HashMap<>(1);
	private Map<IProject, IMacroInfo> macroInfos = new HashMap<>(1);

	private long computationTime;
	protected boolean debugMode;
	private Map<LanguageKind, IPVlogCommentScanContributor> commentScanContributors = new EnumMap<LanguageKind, IPVlogCommentScanContributor>(
			LanguageKind.class);

	/**
	 * A project counts as compiled only when a mode has been recorded and it is one of the two
	 * compile modes. A null project or one with no mode returns false.
	 */
	public boolean isCompiled(IProject project) {
		if (project == null)
			return false;

		PreprocMode mode = modeByProject.get(project);

		if (!(PreprocMode.COMPILE_PREPROC.equals(mode) || PreprocMode.COMPILE_GENERATED.equals(mode)))
			return false;

		return true;
	}

	public void setMode(IProject project, PreprocMode mode) {
		modeByProject.put(project, mode);

	}

	/**
	 * Unlike setMode, this will not move a project from COMPILE_GENERATED back to COMPILE_PREPROC.
	 * Every other transition, including to null, is applied.
	 */
	public void updateMode(IProject project, PreprocMode mode) {

		PreprocMode currentModeForProject = modeByProject.get(project);

		if (PreprocMode.COMPILE_GENERATED.equals(currentModeForProject) && PreprocMode.COMPILE_PREPROC.equals(mode)) {
			return;
		}

		modeByProject.put(project, mode);
	}

	public PreprocMode getMode(IProject project) {
		return modeByProject.get(project);
	}

	/**
	 * Gives a project COMPILE_PREPROC only when no entry exists. An entry that holds a null value
	 * counts as present and is left unchanged.
	 */
	public void ensureMode(IProject project) {
		if (modeByProject.containsKey(project))
			return;

		modeByProject.put(project, PreprocMode.COMPILE_PREPROC);
	}

	public PreprocCompilationWrapper getCompilationWrapper(IProject project) {
		if (project != null && compilationWrappers.containsKey(project)) {
			return compilationWrappers.get(project);
		} else {
			return null;
		}
	}

	public void setCompilationWrapper(IProject project, PreprocCompilationWrapper compilationWrapper) {
		compilationWrappers.put(project, compilationWrapper);
	}

	protected void removeCompilationWrapper(IProject project) {
		compilationWrappers.remove(project);
	}

	public Svp2SvDirectMap getSvp2SvMap(IProject project) {
		PreprocCompilationWrapper compilationWrapper = getCompilationWrapper(project);
		if (compilationWrapper == null)
			return null;

		return compilationWrapper.getPToGMap();
	}

	public String getSvpFromAbsolutePath(String svPath, IProject project) {
		Svp2SvDirectMap map = getSvp2SvMap(project);

		if (map == null || map.isEmpty())
			return null;

		Set<String> svps = map.getSvpsFromFileAbsolutePath(svPath);

		if (svps == null || svps.isEmpty())
			return null;

		// The set's iteration order decides which mapping wins when several exist, so with more
		// than one match the result need not be stable.
		return (String) svps.toArray()[0];
	}

	public String getSvpFromFilename(String fileName, IProject project) {
		Svp2SvDirectMap map = getSvp2SvMap(project);

		if (map == null || map.isEmpty())
			return null;

		Set<String> svps = map.getSvsFromFilename(fileName);

		if (svps == null || svps.isEmpty())
			return null;

		return (String) svps.toArray()[0];
	}

	/**
	 * Only a path that the project's map lists as a P file reaches the wrapper lookups. That check
	 * needs a non-null wrapper, so the repeated compilationWrappers.get calls below find one.
	 */
	public void notifyPChange(IProject project, ParserPath path, String fileContents) {
		if (!isPFile(project, path))
			return;

		PreprocDiffWrapper preprocDiffWrapper = new PreprocDiffWrapper().withFilePath(path.path).withProject(project)
				.withDebug(compilationWrappers.get(project).isDebugActive()).withContent(fileContents)
				.withAlgorithm(compilationWrappers.get(project).getDiffAlgorithmType());
		PreprocDiffManager.INSTANCE.onPChange(preprocDiffWrapper, new NullProgressMonitor());

	}

	/**
	 * Returns false without doing anything unless the path is a known G file of the project. That
	 * guarantees the wrapper lookups below are non-null.
	 */
	public boolean notifyGeneratedChange(IProject project, ParserPath path) {
		if (!isGFile(project, path))
			return false;

		PreprocDiffWrapper preprocDiffWrapper = new PreprocDiffWrapper().withSecondaryPath(path.path)
				.withDebug(compilationWrappers.get(project).isDebugActive()).withProject(project)
				.withAlgorithm(compilationWrappers.get(project).getDiffAlgorithmType());
		PreprocDiffManager.INSTANCE.onGChange(preprocDiffWrapper, new NullProgressMonitor());
		return true;
	}

	public boolean isPFile(IProject project, ParserPath path) {
		if (project == null || path == null)
			return false;

		Svp2SvDirectMap map = getSvp2SvMap(project);

		if (map == null)
			return false;

		Set<String> svps = map.getAllSvps();
		if (svps == null)
			return false;

		return svps.contains(path.path);
	}

	public boolean isPFile(IFile file) {
		if (file == null)
			return false;

		IProject project = file.getProject();

		if (project == null)
			return false;

		ParserPath path = DVTFileUtils.getInstance().toParserPath(file);
		if (path == null)
			return false;

		return isPFile(project, path);
	}

	/**
	 * True only for a P file that is still compiled under the current mode, which means the mode
	 * is not COMPILE_GENERATED.
	 */
	public boolean isPFileOnly(IProject project, ParserPath path) {
		if (isPFile(project, path) && !isExcludedFromCompile(project, path))
			return true;

		return false;

	}

	public boolean isGFile(IProject project, ParserPath path) {
		if (project == null || path == null)
			return false;

		Svp2SvDirectMap map = getSvp2SvMap(project);

		if (map == null)
			return false;

		Set<String> svs = map.getAllSvs();
		if (svs == null)
			return false;

		return svs.contains(path.path);
	}

	/**
	 * Unlike isPFile(IFile), this has no null guard, so a null file throws.
	 */
	public boolean isGFile(IFile file) {
		IProject project = file.getProject();

		if (project == null)
			return false;

		ParserPath path = DVTFileUtils.getInstance().toParserPath(file);
		if (path == null)
			return false;

		return isGFile(project, path);
	}

	public boolean isPOrGFile(IProject project, ParserPath path) {
		if (!isPFile(project, path) && !isGFile(project, path))
			return false;

		return true;
	}

	/**
	 * Fires a G-file change only when the generated file's map entry lists svPath among its
	 * sources. An unknown or unrelated pair is ignored.
	 */
	public void notifyGeneratedChangeFor(IProject project, String svPath, String generatedFilePath) {

		PreprocCompilationWrapper preprocCompilationWrapper = compilationWrappers.get(project);
		if (preprocCompilationWrapper == null)
			return;

		Svp2SvDirectMap map = preprocCompilationWrapper.getPToGMap();
		if (map == null)
			return;

		Set<String> dependents = map.getSvpsFromFileAbsolutePath(generatedFilePath);
		if (dependents == null || !dependents.contains(svPath))
			return;

		PreprocDiffWrapper preprocDiffWrapper = new PreprocDiffWrapper().withSecondaryPath(generatedFilePath)
				.withProject(project).withDebug(preprocCompilationWrapper.isDebugActive())
				.withAlgorithm(compilationWrappers.get(project).getDiffAlgorithmType());

		PreprocDiffManager.INSTANCE.onGChange(preprocDiffWrapper, new NullProgressMonitor());

	}

	public Set<String> getAllSvps(IProject project) {
		Svp2SvDirectMap map = getSvp2SvMap(project);
		if (map == null)
			return null;

		return map.getAllSvps();
	}

	public IMacroInfo getMacroInfo(IRfSingleLangProject singleLangProject) {
		if (singleLangProject == null)
			return null;

		IProject project = singleLangProject.getProject();

		if (project == null)
			return null;

		return macroInfos.get(project);
	}

	public void setMacroInfo(IRfSingleLangProject singleLangProject, IMacroInfo macroInfo) {
		if (singleLangProject == null || macroInfo == null)
			return;

		IProject project = singleLangProject.getProject();

		if (project == null)
			return;

		macroInfos.put(project, macroInfo);
	}

	protected void addComputationTime(long deltaTime) {
		this.computationTime += deltaTime;
	}

	/**
	 * Prints nothing for projects that are not compiled, have no map, or have zero mapped files.
	 * The reported time is the shared total, not just this project's share.
	 */
	public void printSummary(IProject project) {
		if (!isCompiled(project))
			return;

		Svp2SvDirectMap map = getSvp2SvMap(project);
		if (map == null)
			return;

		int noOfFiles = map.getAllSvps().size();

		if (noOfFiles == 0)
			return;

		DVTBuildConsoleRegistry.getConsole(project).println("");
		DVTBuildConsoleRegistry.getConsole(project).printTitle("Preprocessed files summary",
				DVTBuildConsoleCommon.MessageSink.REPORT);

		StringBuilder sb = new StringBuilder();
		sb.append("Number of files: " + noOfFiles + "\n");
		sb.append("Computation time: " + computationTime + "ms\n");

		DVTBuildConsoleRegistry.getConsole(project).print(sb.toString(),
				DVTBuildConsoleCommon.MessageSink.REPORT);
	}

	/**
	 * Resolves the counterpart of the given file and highlights the region that the diff manager
	 * maps from lineNumber in the P file. Each missing step (type, counterpart file, region) ends
	 * the call quietly.
	 */
	public void highlightMappedRegion(IProject project, ParserPath path, int lineNumber) {

		if (project == null || path == null)
			return;

		PreprocFileType type = getFileType(project, path);

		if (type == null)
			return;

		String pFilePath = type.getPFilePath(project, path.path);
		String mappedFilePath = type.getMappedFilePath(project, path.path);

		IFile mappedFile = DVTFileUtils.getInstance().resolveRelativeFile(project, mappedFilePath);

		if (mappedFile == null)
			return;

		Region region = PreprocDiffManager.INSTANCE.getMappedFileRegion(pFilePath, lineNumber, type);

		if (region == null)
			return;

		DVTFileUtils.getInstance().reportRegion(mappedFile, region);
	}

	/**
	 * P is checked first, so a path listed as both P and G is reported as P_FILE.
	 */
	public PreprocFileType getFileType(IProject project, ParserPath path) {
		if (isPFile(project, path))
			return PreprocFileType.P_FILE;

		if (isGFile(project, path))
			return PreprocFileType.G_FILE;

		return null;
	}

	/**
	 * Resets the shared computation time as well, so the totals of any other project are lost too.
	 */
	protected void clearProject(IProject project) {
		computationTime = 0;

		modeByProject.remove(project);
		macroInfos.remove(project);
		removeCompilationWrapper(project);
	}

	public void runOnSave(DVTEditor editor) {
		if (shouldRunOnSave(editor))
			doRunOnSave(editor);
	}

	/**
	 * Runs on save only for a P file in a compiled project whose wrapper has a non-empty
	 * run-on-save configuration.
	 */
	private boolean shouldRunOnSave(DVTEditor editor) {
		if (editor == null)
			return false;

		IProject project = editor.getProject();

		if (project == null)
			return false;

		if (!isCompiled(project))
			return false;

		ParserPath path = editor.getParserPath();

		if (path == null || !isPFile(project, path))
			return false;

		PreprocCompilationWrapper preprocCompilationWrapper = getCompilationWrapper(project);

		if (preprocCompilationWrapper == null)
			return false;

		String runOnSaveConfig = preprocCompilationWrapper.getRunOnSaveConfig();

		if (runOnSaveConfig == null || runOnSaveConfig.isEmpty())
			return false;

		return true;
	}

	protected abstract void doRunOnSave(DVTEditor editor);

	/**
	 * The first contributor registered for a language wins. Later ones for the same language are
	 * ignored.
	 */
	protected void registerCommentScanContributor(IPVlogCommentScanContributor contributor) {
		if (contributor == null)
			return;

		LanguageKind language = contributor.getLanguageKind();

		if (language == null)
			return;

		commentScanContributors.putIfAbsent(language, contributor);
	}

	protected IPVlogCommentScanContributor getCommentScanContributor(LanguageKind language) {
		if (language == null)
			return null;

		return commentScanContributors.get(language);
	}

	/**
	 * Under COMPILE_PREPROC the G files are excluded, and under COMPILE_GENERATED the P files are.
	 * Any other mode, or a file that is neither P nor G, is never excluded.
	 */
	public boolean isExcludedFromCompile(IProject project, ParserPath path) {

		PreprocFileType fileType = getFileType(project, path);

		if (fileType == null)
			return false;

		PreprocMode mode = modeByProject.get(project);

		if (mode == PreprocMode.COMPILE_PREPROC) {
			if (fileType == PreprocFileType.G_FILE) {
				return true;
			} else {
				return false;
			}
		} else if (mode == PreprocMode.COMPILE_GENERATED) {
			if (fileType == PreprocFileType.P_FILE) {
				return true;
			} else {
				return false;
			}
		}

		return false;

	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	/**
	 * getBytes() uses the platform default charset, so non-ASCII content depends on the JVM's
	 * encoding.
	 */
	public InputStream getCompilationStream(ParserPath path) {

		String prepocessedContents = PreprocDiffManager.INSTANCE.getCompilationContent(path);

		if (prepocessedContents == null)
			return null;

		InputStream inputStream = new ByteArrayInputStream(prepocessedContents.getBytes());
		inputStream = new BufferedInputStream(inputStream);
		return inputStream;
	}


	/**
	 * Whether debug mode is enabled, see {@link #isDebugEnabled()}.
	 */
	protected boolean debugEnabled;

	/**
	 * The registered P file comment scan contributors, one per language. Registering a contributor
	 * for a language that already has one keeps the existing contributor, see
	 * {@link #registerContributor(IPVlogCommentScanContributor)}.
	 */
	private Map<LanguageKind, IPVlogCommentScanContributor> contributors = 
			new EnumMap<LanguageKind, IPVlogCommentScanContributor>(LanguageKind.class);


	/**
	 * Returns <i>true</i> if the compilation is enabled on the specified project, <i>false</i>
	 * otherwise.
	 * 
	 * @param project
	 *            the specified project
	 * @return <i>true</i> if the compilation is on, <i>false</i> otherwise.
	 */
	public boolean isCompiling(IProject project) {
		if (project == null) {
			return false;
		}

		// A project with no entry yields null here, which matches neither compile mode, so it
		// counts as not compiling.
		PreprocMode preprocMode = modeByProject.get(project);
		if (!(PreprocMode.COMPILE_PREPROC.equals(preprocMode) ||
				PreprocMode.COMPILE_GENERATED.equals(preprocMode))) {
			return false;
		}

		return true;
	}

	/**
	 * Sets the default compilation mode, {@link PreprocMode#COMPILE_PREPROC}, on the specified
	 * project if no mode is set for it yet.
	 * @param project the project for which the mode is set
	 */
	public void initDefaultMode(IProject project) {
		// An existing mode, including one explicitly stored as null, is left untouched, so this
		// never overrides a mode set earlier.
		if (modeByProject.containsKey(project)) {
			return;
		}

		modeByProject.put(project, PreprocMode.COMPILE_PREPROC);
	}

	/**
	 * Returns the svp2sv P->G map.
	 * @param project the specified project
	 * @return Map P to G file, or null if the project has no compilation wrapper
	 */
    public Svp2SvDirectMap getSvpMap(IProject project) {
		PreprocCompilationWrapper compilationWrapper = getCompilationWrapper(project);
		if (compilationWrapper == null) {
			return null;
		}
		return compilationWrapper.getPToGMap();
	}

	/**
	 * Returns the first sv associated with a filename. Note that the map used is the <b>Direct</b>
	 * one, so only sv are searched, not svp.
	 * @param filename the file name to match
	 * @param project the specified project
	 */
	public String getSvFromFilename(String filename, IProject project) {
        Svp2SvDirectMap pToGMap = getSvpMap(project);
		if ((pToGMap == null) || pToGMap.isEmpty()) {
			return null;
		}

		Set<String> sv = pToGMap.getSvsFromFilename(filename);
		if ((sv == null) || sv.isEmpty()) {
			return null;
		}

		// Returns the first matching sv
		return (String) sv.toArray()[0];
	}

	/**
	 * Notifies gChange based on a G file path. If the given file is not a G file, nothing will be
	 * done (and will return false).
     * @param project the specified project
     * @param path - the path of the G file
	 * @return true if the G file is valid and the gChange notification was sent.
	 */
    public boolean notifyGChange(IProject project, ParserPath path) {
        // Passing the G file check means the project has a wrapper, so the lookups below find one.
        if (!isGFile(project, path)) {
            return false;
        }

        PreprocDiffWrapper preprocDiffWrapper = new PreprocDiffWrapper().withSecondaryPath(path.path)
                .withDebug(compilationWrappers.get(project).isDebugActive()).withProject(project)
                .withAlgorithm(compilationWrappers.get(project).getDiffAlgorithmType());
		PreprocDiffManager.INSTANCE.onGChange(preprocDiffWrapper, new NullProgressMonitor());
		
		return true;
	}

	/**
	 * Checks whether the given file is a P file, see {@link #isPFile(IProject, ParserPath)}.
	 * @param file the project file to check
	 * @return true if the given file is a preprocessed (P) file
	 */
	public boolean isPFileResource(IFile file) {
		if (file == null) {
			return false;
		}

		IProject project = file.getProject();
		if (project == null) {
			return false;
		}

		// A file with no parser path cannot be a P file and is reported as false.
		ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(file);
		if (parserPath == null) {
			return false;
		}

		return isPFile(project, parserPath);
	}

    public boolean isPFileCompiled(IProject project, ParserPath path) {
	    // A P file counts as compiled only when it is mapped and the project's mode does not
	    // exclude P files.
	    if (isPFile(project, path) && !isExcludedFromCompile(project, path)) {
	        return true;
	    } else {
	        return false;
	    }
	}

	/**
	 * Checks whether the given file is a G file, see {@link #isGFile(IProject, ParserPath)}.
	 * 
	 * @param file
	 *            the project file to check
	 * @return true if the given file is a generated (G) file
	 */
	public boolean isGFileResource(IFile file) {
		// Unlike isPFileResource, a null file is not checked here before use.
		IProject project = file.getProject();
		if (project == null) {
			return false;
		}

		ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(file);
		if (parserPath == null) {
			return false;
		}

		return isGFile(project, parserPath);
    }

    public boolean isCompiledFile(IProject project, ParserPath path) {
		// A path counts as compiled when it appears on either side of the P->G map.
		if (!(isPFile(project, path) || isGFile(project, path))) {
			return false;
		}

		return true;
	}

	/**
	 * Notifies generated (G) file change for the specified <i>absolutePathFile</i>, after
	 * verifying that indeed the <i>absolutePathFile</i> is mapped to the specified <i>preprocFile</i>. 
	 * 
	 * @param project
	 *            the project where the notification happens on
	 * @param preprocFile
	 *            preprocessed (P) file triggering the notification
	 * @param absolutePathFile
	 *            generated (G) file which needs notification
	 */
    public void notifyGChangeIfMapped(IProject project, String preprocFile, String absolutePathFile) {
	    // Only projects with a registered wrapper are notified; others are ignored.
	    PreprocCompilationWrapper compilationWrapper = compilationWrappers.get(project);
	    if (compilationWrapper == null) {
	        return;
	    }
        Svp2SvDirectMap pToGMap = compilationWrapper.getPToGMap();
	    if (pToGMap == null) {
	        return;
	    }

        Set<String> svps = pToGMap.getSvpsFromFileAbsolutePath(absolutePathFile);
	    // The G file must have been generated from the given P file, so unrelated P edits do not
	    // trigger a G notification.
	    if (svps == null || !svps.contains(preprocFile)) {
	        return;
	    }
	    
        PreprocDiffWrapper preprocDiffWrapper = new PreprocDiffWrapper().withSecondaryPath(absolutePathFile)
                .withProject(project).withDebug(compilationWrapper.isDebugActive())
                .withAlgorithm(compilationWrappers.get(project).getDiffAlgorithmType());
	    PreprocDiffManager.INSTANCE.onGChange(preprocDiffWrapper, new NullProgressMonitor());
	}

	/**
	 * Marks the region of the mapped file that corresponds to the given line of a P/G file.
     * @param project the specified project
	 * @param path The {@link ParserPath} of the P/G file
	 * @param endLine The line whose mapping must be evaluated
	 */
    public void markMappedRegion(IProject project, ParserPath path, int endLine) {
        if (project == null || path == null) {
	        return;
	    }

        // A path that is neither a P nor a G file has no mapping to mark.
        PreprocConstCommon.PreprocFileType fileType = getFileType(project, path);
	    if (fileType == null) {
	        return;
	    }

        // Both paths are resolved from the file type, so the region lookup below always starts
        // from the P file whichever side was given.
        String pFilePath = fileType.getPFilePath(project, path.path);
        String mappedFilePath = fileType.getMappedFilePath(project, path.path);
        IFile iFile = DVTFileUtils.getInstance().getFile(project, mappedFilePath);
	    if (iFile == null) {
	        return;
	    }

	    Region region = PreprocDiffManager.INSTANCE.getMappedFileRegion(pFilePath, endLine, fileType);
	    if (region == null) {
	        return;
	    }

		DVTFileUtils.getInstance().reportRegion(iFile, region);
	}

	protected void reset(IProject project) {
		// The computation time is shared, so resetting any one project clears the total for all of
		// them.
		computationTime = 0;
		this.modeByProject.remove(project);
		this.macroInfos.remove(project);
		this.removeCompilationWrapper(project);
	}

	/**
	 * Runs the on-save action for the provided {@link DVTEditor} if it is needed.
	 * @param dvtEditor The {@link DVTEditor} to check. Can be null, nothing will happen then.
	 */
	public void runOnSaveIfNeeded(DVTEditor dvtEditor) {
	    if (needsRunOnSave(dvtEditor)) {
	        runOnSave(dvtEditor);
	    }
	}

    /**
     * Returns true if the editor shows a P file of a compiling project whose compilation wrapper
     * has a run-on-save configuration.
     * 
     * @param dvtEditor The editor to be inspected
     * @return true if re-run on save is needed, false otherwise.
     */
    private boolean needsRunOnSave(DVTEditor dvtEditor) {
        if (dvtEditor == null) {
            return false;
        }

		// Each step below returns false early, so runOnSave is called only for an open P file in a
		// compiling project that has a non-empty run-on-save configuration.
		IProject project = dvtEditor.getProject();
		if (project == null) {
			return false;
		}

        if (!isCompiling(project)) {
            return false;
        }

        ParserPath path = dvtEditor.getParserPath();
        if (path == null || !isPFile(project, path)) {
            return false;
        }
        
        PreprocCompilationWrapper compilationWrapper = getCompilationWrapper(project);
        if (compilationWrapper == null) {
            return false;
        }
        String runOnSaveConfig = compilationWrapper.getRunOnSaveConfig();
        if (runOnSaveConfig == null || runOnSaveConfig.isEmpty()) {
            return false;
        }

        return true;
    }

    /**
	 * Registers new P file comment scan contributors.
	 * @param contributor The {@link IPVlogCommentScanContributor} to be used for a specific
	 *        language
	 */
    protected void registerContributor(IPVlogCommentScanContributor contributor) {
		if (contributor == null) {
			return;
		}

        LanguageKind languageKind = contributor.getLanguageKind();
        if (languageKind == null) {
			return;
		}

        // The first contributor registered for a language stays in place; later ones for that
        // language are ignored.
        contributors.putIfAbsent(languageKind, contributor);
	}

	/**
	 * Returns the {@link IPVlogCommentScanContributor} used to process a specific type of "P" file.
	 * @param languageKind The language whose "P" files must be processed
	 * @return The scan contributor or null if none was registered.
	 */
    protected IPVlogCommentScanContributor getContributor(LanguageKind languageKind) {
        if (languageKind == null) {
            return null;
        }

        return contributors.get(languageKind);
    }

	/**
	 * Returns whether debug mode has been enabled through {@link #setDebugEnabled(boolean)}.
	 *
	 * @return {@link #debugEnabled}
	 */
	public boolean isDebugEnabled() {
		return this.debugEnabled;
	}

	/**
	 * Enables or disables the debug mode.
	 * @see #isDebugEnabled()
	 *
	 * @param debugEnabled Use "true" to enable debug, otherwise false
	 */
	public void setDebugEnabled(boolean debugEnabled) {
		this.debugEnabled = debugEnabled;
	}

	/**
	 * The build configuration changed the file mappings: the cached ones are dropped, so they are
	 * read again.
	 */
	public void mappingsChanged(IProject project) {
		PreprocMappingsUtils.reset();
	}
}
