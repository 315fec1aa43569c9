/*
 * Merges the parsed content of a source project into a current project, either all of it or a
 * subset chosen by library name, parser path and invocation index. initializeProjectContent runs
 * first so that the current content has every container that later `putAll`, `addAll` and `get`
 * calls use. createProjectContentWrapper snapshots the source file defs and mappings, and merges
 * the file defs into the current project right away; applyProjectContentWrapper then pushes the
 * wrapped mappings. The copy methods move libraries, invocation indices, module name tables and
 * preprocessing data, and they rename library objects in place instead of cloning them. Unless
 * filtering or skipped normalization applies, library names are reduced with
 * `PrecompiledDBUtils.stripInvocationSuffix` so that per-invocation names fold into one library.
 */
package ro.evvono.vlogdt.builders;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.waivers.PostWaiver;
import ro.evvono.vlogdt.model.reflection.IRfDefElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfImplicitSignalRequest;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfProject.RfProjectContent;
import ro.evvono.vlogdt.parser.SVTBIssues;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.parser.VlogMacroZone;
import ro.evvono.vlogdt.parser.VlogPreprocessingInfo;
import ro.evvono.vlogdt.precompiled.VlogPrecompiledDBUtils.CopyType;
import ro.evvono.vlogdt.precompiled.VlogPrecompiledDBUtils.PrecompiledLibraryFilteringInformation;
import ro.evvono.vlogdt.utils.SourceFileToBuildFileMapping;

/**
 * Common utilities for merging project contents.
 */
public class VlogMergeUtilsCommon
{
	/**
	 * Replaces each null container of the project content with an empty one and leaves existing
	 * ones untouched, so repeated calls are harmless. applyProjectContentWrapper and
	 * copyInvocationIndices call `putAll`, `addAll` and `get` on these containers without null
	 * checks, so this must run before them.
	 */
	static void initializeProjectContent (RfProject pProject)
	{
		RfProjectContent rfProjectContent = (RfProjectContent) pProject.getRfProjectContent ();

		// First do a general project set-up if there was no load project
		if (rfProjectContent.getFileToLibraryWildcardMapping () == null)
		{
			rfProjectContent.setFileToLibraryWildcardMapping (new LinkedHashMap<String, String> ());
		}
		if (rfProjectContent.getFileToLibraryExplicitMapping () == null)
		{
			rfProjectContent.setFileToLibraryExplicitMapping (new LinkedHashMap<String, String> ());
		}
		if (rfProjectContent.getLibraries() == null)
		{
			rfProjectContent.setLibraries(new DVTLinkedHashMap<String, RfLibrary>());
		}
		if (rfProjectContent.getParserPath2FileDefMap () == null)
		{
			rfProjectContent.setParserPath2FileDefMap (new HashMap<ParserPath, RfFileDef> ());
		}
		if (rfProjectContent.getPreprocessingTable () == null)
		{
			rfProjectContent.setPreprocessingTable (new VlogPreprocessingInfo (pProject));
		}
		if (rfProjectContent.getSourceFileToBuildFileMapping() == null)
		{
			rfProjectContent.setSourceFileToBuildFileMapping(new SourceFileToBuildFileMapping());
		}
		if (rfProjectContent.fInvocationIndicesByPath == null)
		{
			rfProjectContent.fInvocationIndicesByPath = new HashMap<ParserPath, Set<Integer>>();
		}
		if (rfProjectContent.fAutoConfiguredParserPaths == null)
		{
			rfProjectContent.fAutoConfiguredParserPaths = new HashSet<ParserPath>();
		}
		if (rfProjectContent.fWildcardConfiguredParserPaths == null)
		{
			rfProjectContent.fWildcardConfiguredParserPaths = new HashSet<ParserPath>();
		}
	}
	
	/**
	 * Only the parser-path-to-file-def map is put into a new HashMap, so mergeFileDefs iterates a
	 * separate key set; its RfFileDef values are the same objects. The two mapping maps and the
	 * two parser-path sets are passed exactly as the getters return them. The build-file mapping
	 * starts empty and is filled from the source below.
	 */
	private static ProjectContentWrapper wrapProjectContent (RfProjectContent pRfProjectContent, boolean pSkipNormalization)
	{
		ProjectContentWrapper wrapper = new ProjectContentWrapper (new HashMap<ParserPath, RfFileDef> (pRfProjectContent.getParserPath2FileDefMap()),
				pRfProjectContent.getFileToLibraryWildcardMapping(),
				pRfProjectContent.getFileToLibraryExplicitMapping(),
				pRfProjectContent.fAutoConfiguredParserPaths,
				pRfProjectContent.fWildcardConfiguredParserPaths,
				new SourceFileToBuildFileMapping());
		
		// Each sub-map is copied only when present, so a source with no included top files or no
		// included libraries leaves that part of the wrapper empty.
		if (pRfProjectContent.getSourceFileToBuildFileMapping() != null)
		{
			if (pRfProjectContent.getSourceFileToBuildFileMapping().getIncludedTopFilesMap() != null)
			{
				wrapper.sourceFileToBuildFileMapping.addAllIncludedTopFiles(pRfProjectContent.getSourceFileToBuildFileMapping().getIncludedTopFilesMap());
			}
			
			if (pRfProjectContent.getSourceFileToBuildFileMapping().getIncludedLibrariesMap() != null)
			{
				wrapper.sourceFileToBuildFileMapping.addAllIncludedLibraries(pRfProjectContent.getSourceFileToBuildFileMapping().getIncludedLibrariesMap());
			}
		}

		// Normalization changes only map values, which hold library names. The file-pattern keys
		// are left unchanged.
		if (!pSkipNormalization)
		{
			convertMapValues (wrapper.fileToLibraryExplicitMapping);
			convertMapValues (wrapper.fileToLibraryWildcardMapping);
		}
		
		return wrapper;
	}
	

	/**
	 * Merging the file defs here already changes pRfProject's parser-path map. The returned
	 * wrapper still holds mappings that take effect only when it is passed to
	 * applyProjectContentWrapper. The project's parser-path map must be non-null, which
	 * initializeProjectContent guarantees.
	 */
	static ProjectContentWrapper createProjectContentWrapper (RfProject pRfProject, RfProjectContent pSourceRfProjectContent,
			boolean pSkipNormalization) throws Exception
	{
		ProjectContentWrapper projectContentWrapper = wrapProjectContent (pSourceRfProjectContent, pSkipNormalization);
		mergeFileDefs (projectContentWrapper, pRfProject, pSkipNormalization);
		
		return projectContentWrapper;
	}
	
	

	/**
	 * Moves each source library into the current project. With FILTER only the library named
	 * pLibraryName is taken, and with FILTER_NEG every library except that one; for example,
	 * FILTER with "lib_a" skips "lib_b". Without filtering all libraries are taken and their names
	 * are stripped of the invocation suffix. The source RfLibrary object itself is renamed and
	 * reparented, so callers must not reuse the source project's libraries afterwards.
	 */
	static void copyLibraries(boolean pIsLibFiltered, String pLibraryName, CopyType pCopyType, RfProject pSourceRfProject, RfProject pCurrentRfProject)
	{
		RfProjectContent currentRfProjectContent = (RfProjectContent) pCurrentRfProject.getRfProjectContent();
		RfProjectContent sourceRfProjectContent = (RfProjectContent) pSourceRfProject.getRfProjectContent();

		for (RfLibrary sourceLibrary : sourceRfProjectContent.getLibraries().values())
		{
			// Cancellation is checked once per library so that a long copy can be interrupted
			// between libraries.
			pSourceRfProject.checkBuildCanceled(true);

			// Inside the parentheses `&&` binds tighter than `||`, so each CopyType is tested only
			// with its own name comparison.
			if (pIsLibFiltered && // library is filtered
					(pCopyType == CopyType.FILTER && !sourceLibrary.getName().equals(pLibraryName ) ||
							pCopyType == CopyType.FILTER_NEG && sourceLibrary.getName().equals(pLibraryName )))
			{
				continue;
			}

			// add all entries from library
			String sourceLibraryName = sourceLibrary.getName();
			if (!pIsLibFiltered)
			{
				sourceLibraryName = PrecompiledDBUtils.stripInvocationSuffix(sourceLibraryName);
			}

			// The lookup uses the stripped name, so two source libraries that differ only in
			// invocation suffix both land in the same current library.
			RfLibrary currentLibrary = currentRfProjectContent.getLibraries().get(sourceLibraryName);
			sourceLibrary.setName(sourceLibraryName, false);
			// When no library of that name exists, the source object is inserted as is. Otherwise
			// its content is copied into the existing library, except for "<std>".
			if (currentLibrary == null)
			{
				currentRfProjectContent.getLibraries().put(sourceLibraryName, sourceLibrary);
			}
			else
			{
				if (!sourceLibraryName .equals("<std>"))
				{
					currentLibrary.copyLibraryContent (sourceLibrary);
				}
				else
				{
					RfLibrary currentLibraryStd = pCurrentRfProject.getLocalLibrary("<std>");
					// relink the elements to the local <std> library
					sourceLibrary.accept(pCurrentRfProject, currentElement ->
					{
						if (currentElement.getEnclosingScope() instanceof RfLibrary)
						{
							currentElement.setEnclosingScope(currentLibraryStd);
						}
						return true;
					});
				}
			}
			// This runs on every path, including when the content was copied into an existing
			// library, so the source library always ends up scoped to the current project.
			sourceLibrary.setEnclosingScope(pCurrentRfProject);
		}
	}
	

	/**
	 * Adds the wrapped mappings to the project content. `putAll` lets a wrapper entry replace an
	 * existing mapping for the same file pattern. The parser-path sets are unioned, and build-file
	 * data is added as it is. The target containers must exist; see initializeProjectContent.
	 */
	static void applyProjectContentWrapper (ProjectContentWrapper pPrecompiledProjectContent, RfProject pRfProject)
	{
		RfProjectContent rfProjectContent = (RfProjectContent) pRfProject.getRfProjectContent();

		// Now fill EX/WC mappings

		if (pPrecompiledProjectContent.fileToLibraryWildcardMapping != null)
		{
			rfProjectContent.getFileToLibraryWildcardMapping().putAll(pPrecompiledProjectContent.fileToLibraryWildcardMapping);
		}
		

		if (pPrecompiledProjectContent.fileToLibraryExplicitMapping != null)
		{
			rfProjectContent.getFileToLibraryExplicitMapping().putAll(pPrecompiledProjectContent.fileToLibraryExplicitMapping);
		}

		if (pPrecompiledProjectContent.autoConfiguredParserPaths != null)
		{
			rfProjectContent.fAutoConfiguredParserPaths.addAll(pPrecompiledProjectContent.autoConfiguredParserPaths);
		}

		if (pPrecompiledProjectContent.wildcardConfiguredParserPaths != null)
		{
			rfProjectContent.fWildcardConfiguredParserPaths.addAll(pPrecompiledProjectContent.wildcardConfiguredParserPaths);
		}
		
		if (pPrecompiledProjectContent.sourceFileToBuildFileMapping != null)
		{
			if (pPrecompiledProjectContent.sourceFileToBuildFileMapping.getIncludedTopFilesMap() != null)
			{
				rfProjectContent.getSourceFileToBuildFileMapping().addAllIncludedTopFiles(pPrecompiledProjectContent.sourceFileToBuildFileMapping.getIncludedTopFilesMap());
			}
			
			if (pPrecompiledProjectContent.sourceFileToBuildFileMapping.getIncludedLibrariesMap() != null)
			{
				rfProjectContent.getSourceFileToBuildFileMapping().addAllIncludedLibraries(pPrecompiledProjectContent.sourceFileToBuildFileMapping.getIncludedLibrariesMap());
			}
		}
	}
	

	/**
	 * Unions each parser path's invocation indices into the current content. Filtering applies
	 * only when pIsLibFiltered is set and filtering info is given; then only paths listed by their
	 * `toString` form are kept, together with indices in the info's index set. Example: source {p:
	 * {0,1,2}}, allowed indices {1}, current {p: {3}} gives {p: {1,3}}.
	 */
	static void copyInvocationIndices(boolean pIsLibFiltered, RfProjectContent pSourceRfProjectContent, 
			RfProject pCurrentRfProject, PrecompiledLibraryFilteringInformation pFilteringInfo)
	{
		RfProjectContent rfProjectContent = (RfProjectContent) pCurrentRfProject.getRfProjectContent();

		if (pSourceRfProjectContent.fInvocationIndicesByPath == null)
		{
			return;
		}

		for (Entry<ParserPath, Set<Integer>> entry : pSourceRfProjectContent.fInvocationIndicesByPath.entrySet())
		{
			if (pIsLibFiltered && pFilteringInfo != null)
			{
				if (!pFilteringInfo.parserPaths.contains(entry.getKey().toString()))
				{
					continue;
				}
			}

			// The current content's map must already exist, because `get` is called on it without
			// a check.
			Set<Integer> existingInvIndices = rfProjectContent.fInvocationIndicesByPath.get(entry.getKey());

			// A path that passes the path filter but has no allowed index still receives an entry,
			// which may be an empty set.
			if (existingInvIndices == null)
			{
				existingInvIndices = new HashSet<Integer>();
			}
			
			if (pIsLibFiltered && (pFilteringInfo != null))
			{
				existingInvIndices.addAll(
						entry.getValue().stream().filter(i -> pFilteringInfo.invocationIndices.contains(i)).collect(Collectors.toSet()));
			}
			else
			{
				existingInvIndices.addAll(entry.getValue());
			}
			
			// When the set already existed it was updated in place, so this `put` only matters for
			// a newly created set.
			rfProjectContent.fInvocationIndicesByPath.put(entry.getKey(), existingInvIndices);
		}
	}
	

	/**
	 * Merges the per-library table that maps a type name to a sorted set of names. Libraries are
	 * chosen with the same FILTER and FILTER_NEG rule as in copyLibraries, or have their names
	 * suffix-stripped when unfiltered. The current project's table is used without a null check,
	 * so it must already exist.
	 */
	static void copyModulesNamesByLibrary(boolean pIsLibFiltered, String pLibraryName, CopyType pCopyType, RfProject pSourceRfProject, RfProject pCurrentRfProject)
	{
		RfProjectContent rfProjectContent = (RfProjectContent) pCurrentRfProject.getRfProjectContent ();
		RfProjectContent precompiledProjectContent = (RfProjectContent)pSourceRfProject.getRfProjectContent();

		if (precompiledProjectContent.getModulesNamesByLibrary() == null)
		{
			return;
		}

		for (Map.Entry<String, TreeMap<String, TreeSet<String>>> pcMapEntry : precompiledProjectContent.getModulesNamesByLibrary().entrySet())
		{
			String libraryName = pcMapEntry.getKey();
			if (pIsLibFiltered)
			{
				if (pCopyType == CopyType.FILTER && !libraryName.equals(pLibraryName ) ||
						pCopyType == CopyType.FILTER_NEG && libraryName.equals(pLibraryName ))
				{
					// skip it
					continue;
				}
			}
			else
			{
				libraryName = PrecompiledDBUtils.stripInvocationSuffix(libraryName);
			}

			// Existing inner maps and sets are extended rather than replaced, so entries from
			// earlier merges under the same library and type survive. Example: current {L: {T:
			// {a}}} merged with {L: {T: {b}}} gives {L: {T: {a, b}}}.
			TreeMap<String, TreeSet<String>> currentTypeNameMap = rfProjectContent.getModulesNamesByLibrary().get(libraryName);
			if (currentTypeNameMap == null)
			{
				currentTypeNameMap = new TreeMap<String, TreeSet<String>>();
			}

			for (Map.Entry<String, TreeSet<String>> e : pcMapEntry.getValue().entrySet())
			{
				String typeName = e.getKey();
				TreeSet<String> currentTypeEntries = currentTypeNameMap.get(typeName);
				if (currentTypeEntries == null)
				{
					currentTypeEntries = new TreeSet<String>();
				}
				currentTypeEntries.addAll(e.getValue());

				// and put it back
				currentTypeNameMap.put(typeName, currentTypeEntries);
			}

			rfProjectContent.getModulesNamesByLibrary().put(libraryName, currentTypeNameMap);
		}
	}
	
	

	static void mergePreprocessingData(boolean pIsLibFiltered, RfProject pSourceRfProject, RfProject pCurrentRfProject, 
			PrecompiledLibraryFilteringInformation pFilteringInfo, boolean pIsUseDebugLevel, VlogThreadSafeBuildContributor pBuildContributor) throws Exception
	{
		VlogFileInstance currentFileInstance = pCurrentRfProject.getPreprocessingTable().getTopFileInstance();
		VlogFileInstance includedFileInstance = pSourceRfProject.getPreprocessingTable().getTopFileInstance();
		// When either project has no top file instance, the macro and include relinking is skipped
		// entirely, but the per-file tables below are still merged.
		if (currentFileInstance != null && includedFileInstance != null)
		{
			currentFileInstance.setFileName(includedFileInstance.getParserPath());
			// first get the entries from the included file instance
			List<DVTPair<VlogMacroZone, VlogFileInstance>> includedInstanceAndZoneList = includedFileInstance.getIncludedInstancesWithMacroZones();
			RfLibrary currentLibraryStd = null;
			if (!pIsLibFiltered)
			{
				// The filter keeps libraries whose name is not "<std>", and only the first one
				// found is used. Its stripped name is then looked up among the current project's
				// libraries, so currentLibraryStd stays null when there is no match or when
				// filtering is on.
				Optional<String> stdLibraryName = pSourceRfProject.getLibraries().stream().filter(l -> !l.getName ().equals("<std>")).map(RfLibrary::getName).findFirst();
				if (stdLibraryName.isPresent())
				{
					String uppercaseLibraryName = PrecompiledDBUtils.stripInvocationSuffix(stdLibraryName.get());
					currentLibraryStd = pCurrentRfProject.getLibraries().stream().filter(l -> l.getName ().equals(uppercaseLibraryName)).findFirst().orElse(null);
				}
			}
			// -1 marks "no invocation index". When the filter's index set holds several indices,
			// only the first one the set yields is used to pick the defines.
			int integerInvocationIndex = -1;
			if (pFilteringInfo != null && pFilteringInfo.invocationIndices != null)
			{
				integerInvocationIndex = pFilteringInfo.invocationIndices.stream().findFirst().orElse(-1);
			}

			// Now get the macros that were defined in previous includes
			List<VlogMacroInfo> macroList = new ArrayList<VlogMacroInfo>();
			// A filtered merge with a known index takes only the defines made in that invocation.
			// Every other case takes all defines of the source top instance.
			if (pIsLibFiltered && integerInvocationIndex != -1)
			{
				includedFileInstance.getDefinesInInvocation(integerInvocationIndex, macroList);
			}
			else
			{
				includedFileInstance.getAllDefines(macroList);
			}
			
			for (VlogMacroInfo currentMacro : macroList)
			{
				pSourceRfProject.checkBuildCanceled(true);
				
				// Every layer of a macro's zone history is relinked, not just the newest
				// definition. Macro file instances that point at the source top instance are moved
				// to the current one.
				for (VlogMacroInfo macro :  currentMacro.getMacroZoneLayers())
				{
					if (macro.getFileInstance() == includedFileInstance)
					{
						macro.setFileInstance(currentFileInstance);
					}
					if (macro.getEnclosingScope() instanceof RfProject)
					{
						macro.setEnclosingScope(pCurrentRfProject);
					}
					if (macro.getEnclosingScope() instanceof RfLibrary)
					{
						macro.setEnclosingScope(currentLibraryStd);
					}
				}
			}

			for (DVTPair<VlogMacroZone, VlogFileInstance> includedInstanceAndZone : includedInstanceAndZoneList)
			{
				final VlogMacroZone macroZone = includedInstanceAndZone.getKey();
				final VlogFileInstance      includedInstance = includedInstanceAndZone.getValue();

				pSourceRfProject.checkBuildCanceled(true);

				// An included instance is kept only when both its parser path and its invocation
				// number appear in the filter, so macros from files that were not copied are left
				// out.
				if (pIsLibFiltered && pFilteringInfo != null) // we need to filter out macros located under files which were not copied
				{
					if ((!pFilteringInfo.parserPaths.contains(includedInstance.getParserPath().toString())) ||
							(!pFilteringInfo.invocationIndices.contains(includedInstance.getInvocNumber())))
					{
						continue;
					}
				}

				// A semantic scope of project type always moves to the current project. A library
				// scope moves only in an unfiltered merge that found a current library.
				RfNamedElement semanticScope = includedInstance.getSemanticScope();
				if (semanticScope instanceof RfProject)
				{
					includedInstance.setSemanticScope(pCurrentRfProject);
				}
				else if (!pIsLibFiltered && currentLibraryStd != null && semanticScope instanceof RfLibrary)
				{
					includedInstance.setSemanticScope(currentLibraryStd);
				}
				
				// Instances nested below the included one are flattened and relinked too, because
				// the reparenting below only touches the direct child.
				List<VlogFileInstance> flattenFileInstances = VlogBuilderUtils.flattenIncludedInstances(includedInstance.getIncludedInstances());
				for(VlogFileInstance flattenFileInstance : flattenFileInstances)
				{
					flattenFileInstance.setRfProject(pCurrentRfProject);
					
					flattenFileInstance.setInitialLibrary(currentLibraryStd);
					if(flattenFileInstance.getSemanticScope() instanceof RfLibrary)
					{
						flattenFileInstance.setSemanticScope(currentLibraryStd);
					}
				}

				// The instance is attached to the current top instance together with the macro
				// infos of its zone, which keeps the source include order.
				includedInstance.setIncludingInstance(currentFileInstance);
				includedInstance.setRfProject(pCurrentRfProject);

				includedInstance.setInitialLibrary(currentLibraryStd);
				
				currentFileInstance.addIncludedFile(includedInstance, macroZone.getMacroInfos());
			}
			if (pIsLibFiltered)
			{
				// here we need to reset the macro zone indices
				currentFileInstance.clearAllMacroZoneIndices();
			}
			if (pIsUseDebugLevel)
			{
				// here we need to create a set of undef macros
				createUndefMacros(currentFileInstance, macroList, pBuildContributor);
			}
		}

		// handle the macro refs
		if (pIsLibFiltered && pFilteringInfo != null)
		{
			// In a filtered merge, each of the four per-file tables keeps only entries whose
			// parser path, in `toString` form, is in the filter. Matching keys replace existing
			// entries in the current table.
			pCurrentRfProject.getPreprocessingTable().getMacroRefsMapByFile().putAll(pSourceRfProject.getPreprocessingTable().getMacroRefsMapByFile().entrySet().stream()
					.filter(e -> pFilteringInfo.parserPaths.contains(e.getKey().toString()))
					.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));

			pCurrentRfProject.getPreprocessingTable().getCodePreprocFileInfos().putAll(pSourceRfProject.getPreprocessingTable().getCodePreprocFileInfos().entrySet().stream()
					.filter(e -> pFilteringInfo.parserPaths.contains(e.getKey().toString()))
					.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));

			pCurrentRfProject.getPreprocessingTable().getEncrypedPragmaFileInfos().putAll(pSourceRfProject.getPreprocessingTable().getEncrypedPragmaFileInfos().entrySet().stream()
					.filter(e -> pFilteringInfo.parserPaths.contains(e.getKey().toString()))
					.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
			
			pCurrentRfProject.getPreprocessingTable().getFileNotFoundMap().putAll(pSourceRfProject.getPreprocessingTable().getFileNotFoundMap().entrySet().stream()
					.filter(e -> pFilteringInfo.parserPaths.contains(e.getKey().toString()))
					.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));	
		}
		else
		{
			// Unfiltered merges copy every entry, and a source entry replaces any current entry
			// with the same parser path.
			pCurrentRfProject.getPreprocessingTable().getMacroRefsMapByFile().putAll(pSourceRfProject.getPreprocessingTable().getMacroRefsMapByFile());
			
			pCurrentRfProject.getPreprocessingTable().getCodePreprocFileInfos().putAll(pSourceRfProject.getPreprocessingTable().getCodePreprocFileInfos());
			
			pCurrentRfProject.getPreprocessingTable().getEncrypedPragmaFileInfos().putAll(pSourceRfProject.getPreprocessingTable().getEncrypedPragmaFileInfos());
			
			pCurrentRfProject.getPreprocessingTable().getFileNotFoundMap().putAll(pSourceRfProject.getPreprocessingTable().getFileNotFoundMap());
		}

		// handle the SVTBIssues
		for (Map.Entry<ParserPath, List<SVTBIssues>> e : pSourceRfProject.getPreprocessingTable().getSVTBIssuesMap().entrySet())
		{
			pSourceRfProject.checkBuildCanceled(true);

			ParserPath parserPath = e.getKey();
			List<SVTBIssues> issueList = e.getValue();
			List<SVTBIssues> currentIssueList = pCurrentRfProject.getPreprocessingTable().getSVTBIssuesMap().get(parserPath);
			// A parser path that is new gets its own copy of the source list, so later appends do
			// not change the source. For an existing list, only issues not already present by
			// `equals` are appended; for example, current [A] plus source [A, B] gives [A, B].
			if (currentIssueList == null)
			{
				pCurrentRfProject.getPreprocessingTable().getSVTBIssuesMap().put(parserPath, new ArrayList<>(issueList));
			}
			else
			{
				// enrich the current SVTB list
				for (SVTBIssues issue : issueList)
				{
					if (!currentIssueList.contains(issue))
					{
						currentIssueList.add(issue);
					}
				}
			}
		}
		
		// handle the waiver pragmas
		for (Map.Entry<ParserPath, List<PostWaiver>> e : pSourceRfProject.getPreprocessingTable().getWaiverPragmasMap().entrySet())
		{
			pSourceRfProject.checkBuildCanceled(true);
			ParserPath parserPath = e.getKey();
			List<PostWaiver> waivers = e.getValue();
			List<PostWaiver> currentWaivers = pCurrentRfProject.getPreprocessingTable().getWaiverPragmasMap().get(parserPath);
			// Waivers are merged by the same rule as the issues above: a copied list for a new
			// path, and appends of waivers that are not already present for an existing one.
			if (currentWaivers == null)
			{
				pCurrentRfProject.getPreprocessingTable().getWaiverPragmasMap().put(parserPath, new ArrayList<>(waivers));
			}
			else
			{
				// enrich the current waivers list
				for (PostWaiver waiver : waivers)
				{
					if (!currentWaivers.contains(waiver))
					{
						currentWaivers.add(waiver);
					}
				}
			}
		}
	}
	
	/**
	 * An undef is generated for a source macro only when the build contributor finds a macro of
	 * that name that is neither an undef nor an undef config macro. Each created undef carries the
	 * encrypted flag of the source macro.
	 */
	private static void createUndefMacros(VlogFileInstance pCurrentFileInstance, Collection<VlogMacroInfo> pCreatedMacros, VlogThreadSafeBuildContributor pBuildContributor)
	{
		for (VlogMacroInfo macroToUndef : pCreatedMacros)
		{
			VlogMacroInfo currentGlobalMacro = pBuildContributor.findMacro(macroToUndef.getName(), false);
			if (currentGlobalMacro != null && !currentGlobalMacro.isUndef() && !currentGlobalMacro.isUndefConfigMacro())
			{
				createUndefMacro(pCurrentFileInstance, macroToUndef.getName(), macroToUndef.isInsideEncrypted());
			}
		}
	}
	
	/**
	 * Create the UNDEF VlogMacroInfo and associate it in the file instance.
	 * 
	 * @param pFileInstance file instance where the macro is undef-ed
	 * @param pMacroName name of the macro
	 * @param pIsFileEncrypted encrypted?
	 */
	private static void createUndefMacro(VlogFileInstance pFileInstance, String pMacroName, boolean pIsFileEncrypted)
	{
		// The undef is stored in the zone before the current one. When that zone's entry for the
		// name is already an undef, nothing is added. Otherwise the new undef is chained to the
		// previous entry, which may be null.
		VlogMacroZone currentZone = pFileInstance.getCurrMacroZone().getPrevZone();
		VlogMacroInfo prevDefine = currentZone.getMacroInfo(pMacroName);

		if (prevDefine != null && prevDefine.isUndef ()) // nothing to do here
		{
			return;
		}

		VlogMacroInfo undefVlogMacroInfo = VlogMacroInfo.ppCreateUndef(pFileInstance, pMacroName, pIsFileEncrypted);
		undefVlogMacroInfo.ppSetPrevMacroInfo(prevDefine);

		currentZone.putMacroInfo(pMacroName, undefVlogMacroInfo);
	}

	/**
	 * Returns the first library the project matches for that name, or null when none matches.
	 * `Set.of` throws NullPointerException for a null name, so callers must pass a non-null one;
	 * mergeFileDefs checks this first.
	 */
	static RfLibrary findLibraryByName(String pLibraryName, RfProject pRfProject)
	{
		return pRfProject.getLibrariesByNames(Set.of(pLibraryName)).stream().findFirst().orElse(null);
	}

	/**
	 * For each wrapped file def, the file is re-pointed to pRfProject, and its library is swapped
	 * for the current project's library object with the same name. The file def is then either
	 * added under its parser path or merged into the def already stored there. A file whose
	 * library name has no match in the project keeps its old library links.
	 */
	private static void mergeFileDefs(ProjectContentWrapper pPrecompiledProjectContent, RfProject pRfProject, boolean pSkipNormalization) throws Exception
	{
		final RfProjectContent rfProjectContent = (RfProjectContent) pRfProject.getRfProjectContent();
		for (Entry<ParserPath, RfFileDef> entry : pPrecompiledProjectContent.parserPath2FileDefMap.entrySet())
		{
			final ParserPath fileParserPath = entry.getKey();
			final RfFileDef fileElement = entry.getValue();

			// First correct the links from this tree to the external elements
			fileElement.setRfProject(pRfProject);
			
			RfLibrary initialLibrary = fileElement.getEnclosingLibrary();
			if (initialLibrary != null)
			{
				String libraryName = initialLibrary.getName();
				if (libraryName != null)
				{
					RfLibrary rfLibraryForFileElement = findLibraryByName(libraryName, pRfProject);
					if (rfLibraryForFileElement != null)
					{
						RfNamedElement namedElement = fileElement.getNamedElement();
						// Only a named element that is itself a library is replaced. The enclosing
						// library is then updated on the named elements of the file's direct
						// children only; deeper descendants are not visited here.
						if (namedElement instanceof RfLibrary)
						{
							fileElement.removeNamedElement(namedElement);
							fileElement.addNamedElement(rfLibraryForFileElement);
						}

						Collection<RfDefElement> defChildren = fileElement.getChildren();
						if (defChildren != null)
						{
							for (RfDefElement defElement : defChildren)
							{
								List<RfNamedElement> namedElementList = defElement.getNamedElements();
								if (namedElementList != null)
								{
									for (RfNamedElement currentNamedElement : namedElementList)
									{
										currentNamedElement.setEnclosingLibrary(rfLibraryForFileElement);
									}
								}
							}
						}
					}
				}
			}

			// The first file def seen for a parser path is stored as it is. Later ones are merged
			// into it by mergeFileDef rather than replacing it.
			if (!rfProjectContent.getParserPath2FileDefMap().containsKey(fileParserPath))
			{
				rfProjectContent.getParserPath2FileDefMap().put(fileParserPath, fileElement);
			}
			else
			{
				// merge the file def into the already present fileDef
				RfFileDef currentRfFileDef = rfProjectContent.getParserPath2FileDefMap().get(fileParserPath);
				mergeFileDef(currentRfFileDef, fileElement, pSkipNormalization);
			}
		}
	}

	/**
	 * Normalize all values of a string-string map.
	 * 
	 * @param pMap map to be processed
	 */
	private static void convertMapValues(Map<String, String> pMap)
	{
		if (pMap == null)
		{
			return;
		}

		for (Map.Entry<String, String> me : pMap.entrySet())
		{
			// Values are rewritten through the entry, in place, so the same map object the wrapper
			// holds now contains the stripped library names.
			me.setValue(PrecompiledDBUtils.stripInvocationSuffix(me.getValue()));
		}
	}

	/**
	 * The incoming tree is first collected into a map keyed by each element itself. During the
	 * visit, an element of the existing tree therefore finds its counterpart through `equals` and
	 * `hashCode`. Named elements of the counterpart are added only when their library name differs
	 * from the existing file's library, with a missing library counting as "work". Field and
	 * function defs also receive the counterpart's data types and type infos.
	 */
	private static void mergeFileDef(final RfFileDef pFileDef, final RfFileDef pFileDefToMerge, boolean pSkipNormalization) throws Exception
	{
		final Map<RfDefElement, RfDefElement> defElementMap2Merge = new HashMap<RfDefElement, RfDefElement>();
		collectElementMap(defElementMap2Merge, pFileDefToMerge);

		// correct the def file of the elements to be merged
		setDefFileRecursively(pFileDefToMerge, pFileDef, false);

		pFileDef.visit(new IRfDefElementVisitor() {
			@Override
			public boolean preVisit(RfDefElement pRfDefElement) throws Exception { return true; }

			@Override
			public void postVisit(RfDefElement pRfDefElement) throws Exception {	}

			@Override
			public void visit(RfDefElement pRfDefElement) throws Exception
			{
				RfDefElement defElementToMerge = defElementMap2Merge.get(pRfDefElement);
				if (defElementToMerge == null) {return;}

				List<RfNamedElement> namedElementList = defElementToMerge.getNamedElements();
				if (namedElementList != null && !namedElementList.isEmpty())
				{
					for (RfNamedElement element2Merge : namedElementList) {

						// With normalization on, both names are stripped before comparing. For
						// example, two invocation variants of one library compare equal, and their
						// named elements are not duplicated.
						String element2MergeLibraryName = element2Merge.getEnclosingLibrary() == null ? "work" : element2Merge.getEnclosingLibrary().getName();
						String fileDefLibraryName = pFileDef.getEnclosingLibrary() == null ? "work" : pFileDef.getEnclosingLibrary().getName();

						// now check if we need to take into account the library name or not in order to merge the elements
						if (!pSkipNormalization) // do normalization
						{
							element2MergeLibraryName = PrecompiledDBUtils.stripInvocationSuffix(element2MergeLibraryName);
							fileDefLibraryName = PrecompiledDBUtils.stripInvocationSuffix(fileDefLibraryName);
						}

						if (!fileDefLibraryName.equals(element2MergeLibraryName))
						{
							pRfDefElement.addNamedElement(element2Merge);
							element2Merge.cleanupDefsForMerge(defElementToMerge, pRfDefElement);
						}
					}
				}

				if (pRfDefElement instanceof RfFieldDef) {
					((RfFieldDef) pRfDefElement).putAllDataTypes(((RfFieldDef) defElementToMerge).getAllDataTypes());
				}

				if (pRfDefElement instanceof RfFunctionDef) {
					((RfFunctionDef) pRfDefElement).putAllTypeInfos(((RfFunctionDef) defElementToMerge).getAllTypeInfos());}
			}
		});
	}

	/**
	 * Sets pFileDef as the def file of every non-file element below pDef. Each recursive call
	 * passes `pDef instanceof RfFileDef`, so only the direct children of a file def are also added
	 * as children of pFileDef, and only when its child collection exists and lacks them. Example:
	 * incoming file F2 with module M holding field X: M and X get def file F1, but only M is added
	 * to F1's children.
	 */
	private static void setDefFileRecursively (RfDefElement pDef, RfFileDef pFileDef, boolean pAdd2Children)
	{
		if (!(pDef instanceof RfFileDef))
		{
			pDef.ppSetDefFile(pFileDef);

			Collection<?> fileChildren = pFileDef.getChildren();
			if (pAdd2Children && ((fileChildren != null) && !fileChildren.contains(pDef)))
			{
				pFileDef.addChild(pDef);
			}						
		}

		Collection<?> children = pDef.getChildren();
		if (children == null) {return;}

		for (Object childElement : children)
		{
			if (childElement instanceof RfDefElement)
			{
				setDefFileRecursively((RfDefElement) childElement, pFileDef, pDef instanceof RfFileDef);
			}
		}
	}

	private static void collectElementMap(Map<RfDefElement, RfDefElement> pMap, RfDefElement pCurrentElement)
	{
		// The guard stops at an element equal to one already collected, so shared or repeated
		// subtrees are walked only once.
		if (pMap.containsKey(pCurrentElement)) {return;}

		pMap.put(pCurrentElement, pCurrentElement);

		Collection<?> children = pCurrentElement.getChildren();

		if (children == null) {return;}

		for (Object childElement : children)
		{
			if (childElement instanceof RfDefElement)
			{
				collectElementMap(pMap, (RfDefElement)childElement);
			}
		}
	}

	static void copyToolCompat (RfProjectContent pSourceProjectContent, RfProjectContent pTargetProjectContent)
	{
		// When either content is null the call does nothing; otherwise the target takes the
		// source's tool compatibility setting as it is.
		if (pSourceProjectContent == null || pTargetProjectContent == null)
		{
			return;
		}
		
		pTargetProjectContent.setToolCompat (pSourceProjectContent.getToolCompat());
	}

	static void setProjectOnFileDefs (RfProjectContent pProjectContent, RfProject pRfProject)
	{
		// Does nothing when the content or its file-def map is missing. Otherwise every file def
		// is re-pointed to pRfProject.
		if (pProjectContent == null || pProjectContent.getParserPath2FileDefMap() == null )
		{
			return;
		}
		
		for (RfFileDef file : pProjectContent.getParserPath2FileDefMap().values())
		{
			file.setRfProject (pRfProject);
		}
	}
	
	static void copyAmbiguousInterfaceStructPorts (RfProject pSourceProject, RfProject pTargetProject)
	{
		// The copy happens only when both projects and both port collections are non-null; in any
		// other case the target is left unchanged.
		if (pSourceProject == null || pSourceProject.getAmbiguousInterfaceStructPorts() == null)
		{
			return;
		}
		
		if (pTargetProject == null || pTargetProject.getAmbiguousInterfaceStructPorts() == null)
		{
			return;
		}
		
		// add all ambiguous interface struct ports from the source to the target
		pTargetProject.addAmbiguousInterfaceStructPorts(pSourceProject.getAmbiguousInterfaceStructPorts());
	}

	static void copyImplicitSignalRequests (RfProject pSourceProject, RfProject pCurrentProject)
	{
		// Requests are added one at a time, and only when both projects and both request
		// collections exist. Whether duplicates are dropped depends on addImplicitSignalRequest.
		if (pSourceProject == null || pSourceProject.getImplicitSignalsRequests() == null)
		{
			return;
		}

		if (pCurrentProject == null || pCurrentProject.getImplicitSignalsRequests() == null)
		{
			return;
		}

		for (RfImplicitSignalRequest signalRequest : pSourceProject.getImplicitSignalsRequests())
		{
			pCurrentProject.addImplicitSignalRequest(signalRequest);
		}
	}

	/**
	 * Wrapper for a set of project content data.
	 */
	public static class ProjectContentWrapper
	{
		/**
		 * The fields are public and assigned by the constructor without copying, so code holding
		 * the wrapper shares and can change the same map and set objects.
		 */
		public Map<ParserPath, RfFileDef> parserPath2FileDefMap;
		public Map<String, String>         fileToLibraryWildcardMapping;
		public Map<String, String>         fileToLibraryExplicitMapping;
		public Set<ParserPath> autoConfiguredParserPaths;
		public Set<ParserPath> wildcardConfiguredParserPaths;
		public SourceFileToBuildFileMapping sourceFileToBuildFileMapping;

		public ProjectContentWrapper(
				Map<ParserPath, RfFileDef> pParserPath2FileDefMap,
				Map<String, String>         pFileToLibraryWildcardMapping,
				Map<String, String>         pFileToLibraryExplicitMapping,
				Set<ParserPath>             pAutoConfiguredParserPaths,
				Set<ParserPath> pWildcardConfiguredParserPaths,
				SourceFileToBuildFileMapping pSourceFileToBuildFileMapping
				)
		{
			parserPath2FileDefMap = pParserPath2FileDefMap;
			fileToLibraryWildcardMapping = pFileToLibraryWildcardMapping;
			fileToLibraryExplicitMapping = pFileToLibraryExplicitMapping;
			autoConfiguredParserPaths = pAutoConfiguredParserPaths;
			wildcardConfiguredParserPaths = pWildcardConfiguredParserPaths;
			sourceFileToBuildFileMapping = pSourceFileToBuildFileMapping;
		}
	}
}
