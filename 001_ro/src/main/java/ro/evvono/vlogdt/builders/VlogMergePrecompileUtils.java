/*
 * Copies the compiled content of a source project into a destination project, either whole or
 * filtered to one library. The merge runs in a fixed order: a content wrapper is built from the
 * source before libraries are copied, applied afterwards, then invocation indices, module names,
 * file-def ownership and preprocessing data follow. A filtering-information object is created per
 * merge, filled only on the filtered path, and passed to the later index and preprocessing copies.
 * Cancellation is checked between stages.
 */
package ro.evvono.vlogdt.builders;

import java.util.HashMap;

import org.eclipse.core.resources.IProject;

import ro.evvono.vlogdt.builders.VlogMergeUtilsCommon.ProjectContentWrapper;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfProject.RfProjectContent;
import ro.evvono.vlogdt.precompiled.VlogPrecompiledDBUtils;
import ro.evvono.vlogdt.precompiled.VlogPrecompiledDBUtils.CopyType;
import ro.evvono.vlogdt.precompiled.VlogPrecompiledDBUtils.PrecompiledLibraryFilteringInformation;
import ro.evvono.vlogdt.utils.SourceFileToBuildFileMapping;

public class VlogMergePrecompileUtils {

	/**
	 * Merge operation, copying everything from otherProject to destProject.
	 * 
	 * @param destProjectName
	 * @param destProject
	 * @param otherProject
	 */
	public static void mergePrecompiled(IProject destProjectName, RfProject destProject, RfProject otherProject) throws Exception {
		// CopyType.EVERYTHING with no library name makes the inner merge take its non-filtering
		// path.
		mergePrecompiledWithCopyType(destProjectName, destProject, otherProject, null, CopyType.EVERYTHING);
	}
	
	public static void mergePrecompiledWithCopyType(IProject destProjectName, RfProject destProject, RfProject otherProject, 
			String libraryName, CopyType copyType) throws Exception{
		
		// Only the two filtering copy types count as precompiled here, so EVERYTHING yields false
		// and the common wrapper is used.
		boolean precompiledProject = (copyType == CopyType.FILTER || copyType == CopyType.FILTER_NEG);
		VlogMergeUtilsCommon.initializeProjectContent(destProject);
		
		RfProjectContent destContent = (RfProjectContent)destProject.getRfProjectContent();
		RfProjectContent srcContent = (RfProjectContent)otherProject.getRfProjectContent();

		otherProject.checkBuildCanceled(true);
				
		PrecompiledLibraryFilteringInformation filteringInfo = new PrecompiledLibraryFilteringInformation();
		
		// Built before copyLibraries and applied only after it, keeping this order.
		ProjectContentWrapper wrapper = prepareProjectContentWrapper(precompiledProject, destProjectName, destProject, srcContent, libraryName, filteringInfo, copyType);
		
		VlogMergeUtilsCommon.copyLibraries(precompiledProject, libraryName, copyType, otherProject, destProject);
				
		VlogMergeUtilsCommon.applyProjectContentWrapper(wrapper, destProject);
		
		// check if build needs to be cancelled
		otherProject.checkBuildCanceled(true);
		
		// Gets the same filteringInfo filled while preparing the wrapper; on the unfiltered path
		// it is still the freshly constructed object.
		VlogMergeUtilsCommon.copyInvocationIndices(precompiledProject, srcContent, destProject, filteringInfo);
		
		VlogMergeUtilsCommon.copyModulesNamesByLibrary(precompiledProject, libraryName, copyType, otherProject, destProject);
		
		// check if build needs to be cancelled
		otherProject.checkBuildCanceled(true);

		VlogMergeUtilsCommon.setProjectOnFileDefs(destContent, destProject);
		
		// copy preprocessing tables
		if (destContent.getPreprocessingTable() != null) {
									
			// copy the preprocessing tables 
			VlogMergeUtilsCommon.mergePreprocessingData(precompiledProject, otherProject, destProject, filteringInfo, false, null);

		}
		
	}
	
	/**
	 * Creates the project content wrapper and the library filtering information.
	 */
	private static ProjectContentWrapper prepareProjectContentWrapper(boolean precompiledProject, IProject destProjectName,
			RfProject destProject, RfProjectContent srcContent, String libraryName, PrecompiledLibraryFilteringInformation filteringInfo, CopyType copyType) throws Exception {
		
		// Unfiltered merges leave filteringInfo untouched and delegate to the shared wrapper
		// builder.
		if (!precompiledProject) {
			return VlogMergeUtilsCommon.createProjectContentWrapper(destProject, srcContent, precompiledProject);
		} 
		
		// The parser-path map is copied into a new HashMap so filling the wrapper does not change
		// the source's map; the other mappings are passed as the source's own objects.
		ProjectContentWrapper wrapper = new ProjectContentWrapper(
				new HashMap<>(srcContent.getParserPath2FileDefMap()), 
				srcContent.getFileToLibraryWildcardMapping(), srcContent.getFileToLibraryExplicitMapping(), 
				srcContent.fAutoConfiguredParserPaths, srcContent.fWildcardConfiguredParserPaths, new SourceFileToBuildFileMapping());
		RfProjectContent destContent = (RfProjectContent)destProject.getRfProjectContent();
				
		// Filter included library paths !
		VlogPrecompiledDBUtils.collectFilteringInfo(filteringInfo, libraryName, destProjectName, srcContent, copyType);						
		// Filtering info must be collected first, since filling the wrapper takes it as input.
		VlogPrecompiledDBUtils.fillProjectContentWrapper(libraryName, srcContent, filteringInfo, wrapper, copyType);

		// Wrapper file defs are added to the destination map now, replacing any entry with the
		// same parser path.
		destContent.getParserPath2FileDefMap().putAll(wrapper.parserPath2FileDefMap);
		
		return wrapper;
	}
}
