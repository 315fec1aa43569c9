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
import ro.evvono.dvt.model.reflection.IMacroInfo;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Facade for dealing with preprocessed/generated files.
 */
public abstract class PreprocUtilsCommon {

	/**
	 * Defines the {@link PreprocMode} for all the projects that are actively compiled. If a project
	 * is not present in this map it means that compilation is disabled.
	 * 
	 */
	protected Map<IProject, PreprocMode> preprocModes = new HashMap<IProject, PreprocMode>(1);
	
	/**
	 * The compilation wrapper registered for each compiled project.
	 */
	private Map<IProject, PreprocCompilationWrapper> compilationWrappers =
			new HashMap<IProject, PreprocCompilationWrapper>(1);

	/**
	 * Keeps the reference to the IMacroInfo object for every compiled project.
	 */
	private Map<IProject, IMacroInfo> macroInfos = new HashMap<IProject, IMacroInfo>(1);

	/**
	 * Total computation time, in milliseconds, accumulated for the preprocessed files.
	 */
	private long computationTime;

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
		PreprocMode preprocMode = preprocModes.get(project);
		if (!(PreprocMode.COMPILE_PREPROC.equals(preprocMode) ||
				PreprocMode.COMPILE_GENERATED.equals(preprocMode))) {
			return false;
		}

		return true;
	}

	/**
	 * Sets the compilation mode for the specified project, regardless of the current one. To
	 * update the mode while respecting the mode constraints, see
	 * {@link #updateMode(IProject, PreprocMode)}.
	 * 
	 * @param project
	 *            the specified project
	 * @param mode
	 *            the new mode to be set
	 */
	public void setMode(IProject project, PreprocMode mode) {
		preprocModes.put(project, mode);
	}

	/**
	 * Updates the {@link PreprocMode} for the specified {@link IProject}, imposing the constraints
	 * that are necessary including that updating to {@link PreprocMode#COMPILE_PREPROC} when the
	 * current mode is {@link PreprocMode#COMPILE_GENERATED} does not have any effect.
	 * 
	 * @param project
	 *            the project to be updated
	 * @param mode
	 *            the new mode to be set
	 */
	public void updateMode(IProject project, PreprocMode mode) {
		// A project already compiling generated files is never moved back to preprocessed mode by
		// this call; every other transition, including to null, is stored as given.
		if (PreprocMode.COMPILE_GENERATED.equals(preprocModes.get(project)) &&
				PreprocMode.COMPILE_PREPROC.equals(mode)) {
			return;
		}
		preprocModes.put(project, mode);
	}

    /**
     * Retrieves the PreprocMode defined for the specified project, if any.
	 * @param project the project to be inspected
	 * @return {@link PreprocMode} for the project or null in case it is not compiled
	 */
	public PreprocMode getMode(IProject project) {
		return preprocModes.get(project);
	}

	/**
	 * Sets the default compilation mode, {@link PreprocMode#COMPILE_PREPROC}, on the specified
	 * project if no mode is set for it yet.
	 * @param project the project for which the mode is set
	 */
	public void initDefaultMode(IProject project) {
		// An existing mode, including one explicitly stored as null, is left untouched, so this
		// never overrides a mode set earlier.
		if (preprocModes.containsKey(project)) {
			return;
		}

		preprocModes.put(project, PreprocMode.COMPILE_PREPROC);
	}

	/**
	 * Retrieves the {@link PreprocCompilationWrapper} for a specific project.
	 * @param project the specified project
	 * @return The wrapper when the specified project is actively compiled, null otherwise
	 */
	public PreprocCompilationWrapper getCompilationWrapper(IProject project) {
		// The containsKey check also covers a project stored with a null wrapper, which returns
		// null either way.
		if ((project == null) || !(compilationWrappers.containsKey(project))) {
			return null;
		}

		return compilationWrappers.get(project);
	}

	/**
	 * Adds a new {@link PreprocCompilationWrapper} for a specific project.
	 * @param project the specified project
	 * @param compilationWrapper the new compilation wrapper
	 */
    public void setCompilationWrapper(IProject project, PreprocCompilationWrapper compilationWrapper) {
		compilationWrappers.put(project, compilationWrapper);
	}

	/**
	 * Removes the {@link PreprocCompilationWrapper} associated with the specified project.
	 * @param project the specified project
	 */
	protected void removeCompilationWrapper(IProject project) {
		compilationWrappers.remove(project);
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
	 * Returns the first svp associated with an absolute path. Note that the map used is the
	 * <b>Direct</b> one, so only svps are searched, not plain sv.
	 * @param absPath the absolute path to match
	 * @param project the specified project
	 */
	public String getSvpFromAbsolutePath(String absPath, IProject project) {
        Svp2SvDirectMap pToGMap = getSvpMap(project);
		// An empty map returns null at once instead of querying it for the path.
		if ((pToGMap == null) || pToGMap.isEmpty()) {
			return null;
		}

		Set<String> svps = pToGMap.getSvpsFromFileAbsolutePath(absPath);
		if ((svps == null) || svps.isEmpty()) {
			return null;
		}

		// With several P files matching, which one comes first depends on the set's iteration
		// order.
		return (String) svps.toArray()[0];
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
	 * Notifies pChange and then updates the corresponding G file taking as primary input the
	 * provided string to perform comparison.
     * @param project the specified project
     * @param path - the path of the P file to notify pChange on (this might have not changed)
     * @param svpContent - the contents of the file which triggered the event (might have changed)
	 */
    public void notifyPChange(IProject project, ParserPath path, String svpContent) {
        // The P file check guarantees a P->G map, and so a wrapper, exists for the project before
        // the wrapper is read below.
        if (!isPFile(project, path)) {
            return;
        }

        // The file path is the P file here, while the G variant below passes its path as the
        // secondary path instead.
        PreprocDiffWrapper preprocDiffWrapper = new PreprocDiffWrapper().withFilePath(path.path).withProject(project)
                .withDebug(compilationWrappers.get(project).isDebugActive()).withContent(svpContent)
                .withAlgorithm(compilationWrappers.get(project).getDiffAlgorithmType());
		PreprocDiffManager.INSTANCE.onPChange(preprocDiffWrapper, new NullProgressMonitor());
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
	 * Does the checking of a file path, return true if the file path <b>equals exactly</b> a key in
	 * the P->G map. If the project does not have a mapping yet, or does not have any mappings, it
	 * will simply return false. This method can be called with any <i>path</i> specified.
	 * @param project
	 *            the {@link IProject} that is potentially under compilation
	 * @param path
	 *            the {@link ParserPath} which should be verified
	 * @return
	 *            true if the <i>path</i> is actually a P file in the provided <i>project</i>
	 */
	public boolean isPFile(IProject project, ParserPath path) {
	    // Matching is exact string equality on the parser path, so no normalisation is done here.
	    if (project != null && path != null) {
    		Svp2SvDirectMap pToGMap = getSvpMap(project);
    		if (pToGMap == null) {
    			return false;
    		}
    
    		Set<String> allSvps = pToGMap.getAllSvps();
    		if (allSvps == null) {
    			return false;
    		}
    
    		// A P file is any key of the P->G map, regardless of the current compile mode.
    		return allSvps.contains(path.path);
    	} else {
    	    return false;
    	}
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
		ParserPath parserPath = DVTFileUtils.getInstance().getParserPath(file);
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
	 * Does the checking of a file path, returns true if the file path <b>equals exactly</b> a value
	 * in the P->G map. If the project does not have a mapping yet, or does not have any mappings,
	 * it will simply return false. This method can be called with any <i>path</i> specified.
	 * 
	 * @param project
	 *            the {@link IProject} that is potentially under compilation
	 * @param path
	 *            the {@link ParserPath} which should be verified
	 * @return
	 *            true if the <i>path</i> is actually a G file in the provided <i>project</i>
	 */
	public boolean isGFile(IProject project, ParserPath path) {
	    if (project != null && path != null) {
    		Svp2SvDirectMap pToGMap = getSvpMap(project);
    		if (pToGMap == null) {
    			return false;
    		}
    
    		Set<String> allSvs = pToGMap.getAllSvs();
    		if (allSvs == null) {
    			return false;
    		}
    
    		// A G file is any value of the P->G map, regardless of the current compile mode.
    		return allSvs.contains(path.path);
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

		ParserPath parserPath = DVTFileUtils.getInstance().getParserPath(file);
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
	 * Retrieves all the Svps/"P" files from the {@link Svp2SvDirectMap} of the specified
	 * {@link IProject}, if any. The returned set is still owned by the project and it should be
	 * handled carefully.
	 * 
	 * @param project
	 *            the project to look for Svps/"P" files
	 * @return a set containing all the Svps/"P" files used in the specified project, if any. Null
	 *         otherwise. The elements are {@link ParserPath#path} values.
	 */
	public Set<String> getAllSvps(IProject project) {
		Svp2SvDirectMap pToGMap = getSvpMap(project);
		if (pToGMap == null) {
			return null;
		}

		return pToGMap.getAllSvps();
	}

	/**
	 * Retrieves the {@link IMacroInfo} instance corresponding to the specified rf-project.
	 * 
	 * @param project
	 *            the project for which the {@link IMacroInfo} must be returned
	 * @return the reference to the {@link IMacroInfo} instance, or <i>null</i> if the macro info is
	 *         not available for the specified project
	 */
	public IMacroInfo getMacroInfo(IRfSingleLangProject project) {
	    if (project == null) {
	        return null;
	    }

	    IProject eclipseProject = project.getProject();
	    if (eclipseProject == null) {
	        return null;
	    }

		// Macro info is keyed by the Eclipse project, so all rf-projects sharing one Eclipse
		// project share the same entry.
		return this.macroInfos.get(eclipseProject);
	}

	/**
	 * Sets the {@link IMacroInfo} instance for the specified project. Nothing is set if the project,
	 * its Eclipse project or the macro info is null.
	 * 
	 * @param project
	 *            the project for which the {@link IMacroInfo} is set
	 * @param macroInfo
	 *            the {@link IMacroInfo} to be set
	 */
    public void setMacroInfo(IRfSingleLangProject project, IMacroInfo macroInfo) {
	    // A null macro info is ignored rather than stored, so this cannot clear an existing entry.
	    if (project == null || macroInfo == null) {
			return;
		}

	    IProject eclipseProject = project.getProject();
	    if (eclipseProject == null) {
	        return;
	    }

		this.macroInfos.put(eclipseProject, macroInfo);
	}

	protected void addComputationTime(long millis) {
		// The total adds up across all projects until reset() clears it.
		computationTime += millis;
	}

	/**
	 * Prints general summary on the console.
	 * @param project the specified project
	 */
	public void printSummary(IProject project) {
        if (!isCompiling(project)) {
            return;
        }

		Svp2SvDirectMap mapToPrint = getSvpMap(project);
		if (mapToPrint == null) {
			return;
		}

		// The summary is skipped when the map holds no P files, so empty projects print nothing.
		int mapSize = mapToPrint.getAllSvps().size();
		if (mapSize == 0) {
			return;
		}

        DVTBuildConsoleRegistry.getConsole(project).logMessage("");
        DVTBuildConsoleRegistry.getConsole(project).logHeader("Preprocessed files summary",
                DVTBuildConsoleCommon.MessageSink.REPORT);
		StringBuilder sBuild = new StringBuilder();
		sBuild.append("Number of files: " + mapSize + "\n");
		// The time printed is the shared total since the last reset, not a per-project figure.
		sBuild.append("Computation time: " + computationTime + "ms" + "\n");
        DVTBuildConsoleRegistry.getConsole(project).logMessage(sBuild.toString(),
                DVTBuildConsoleCommon.MessageSink.REPORT);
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

		DVTFileUtils.getInstance().selectRegion(iFile, region);
	}

    public PreprocConstCommon.PreprocFileType getFileType(IProject project, ParserPath path) {
        // A path listed as both P and G is reported as a P file because that test runs first.
        if (isPFile(project, path)) {
            return PreprocConstCommon.PreprocFileType.P_FILE;
        } else if (isGFile(project, path)) {
            return PreprocConstCommon.PreprocFileType.G_FILE;
        } else {
            return null;
        }
    }

	protected void reset(IProject project) {
		// The computation time is shared, so resetting any one project clears the total for all of
		// them.
		computationTime = 0;
		this.preprocModes.remove(project);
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
     * Verifies if the specified project and path is mapped, and if it should be preprocessed or
     * generated, according to the {@link PreprocMode} of the project.
     * 
     * @param project the specified project
     * @param path - the {@link ParserPath} to check
	 * 
	 * @return
	 *            true if the provided <i>project</i> and <i>path</i> are mapped and excluded from
	 *            compilation, false otherwise
	 */
    public boolean isExcludedFromCompile(IProject project, ParserPath path) {
        // Unmapped paths are never excluded, whatever the mode.
        PreprocConstCommon.PreprocFileType fileType = getFileType(project, path);

        if (fileType == null) {
            return false;
        }

        // Compiling preprocessed files excludes G files, compiling generated files excludes P
        // files, and any other mode excludes nothing.
        PreprocMode preprocMode = preprocModes.get(project);
        if (preprocMode == PreprocMode.COMPILE_PREPROC) {
            if (fileType == PreprocConstCommon.PreprocFileType.G_FILE) {
                return true;
            } else {
                return false;
            }
        } else if (preprocMode == PreprocMode.COMPILE_GENERATED) {
            if (fileType == PreprocConstCommon.PreprocFileType.P_FILE) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
		}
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
	 * Returns the compilation content of a "P" file (may be still modified).
	 * @param path The path of the file
	 * @return A stream over the compilation content, or null if there is no content
	 */
	public InputStream getCompilationStream(ParserPath path) {
		String strContent = PreprocDiffManager.INSTANCE.getCompilationContent(path);
		
		if (strContent == null) {
			return null;
		} else {
			// getBytes() with no argument uses the platform default charset, so the bytes may
			// differ between platforms for non-ASCII content.
			ByteArrayInputStream bais = new ByteArrayInputStream(strContent.getBytes());
			BufferedInputStream bis = new BufferedInputStream(bais);
			return bis;
		}
	}
	
	protected abstract void runOnSave(DVTEditor dvtEditor);
}
