package ro.evvono.vlogdt.builders;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.builders.VlogMergeUtilsCommon.ProjectContentWrapper;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfProject.RfProjectContent;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.parser.VlogMacroZone;
import ro.evvono.vlogdt.precompiled.VlogPrecompiledDBUtils.CopyType;

public class VlogMergeForParallelParseUtils {

	/**
	 * Merge operation used in Parallel Parse scenario.
	 * 
	 * @param destProject	destination project
	 * @param srcProject	source project
	 * @param precompiled	flag that indicates if the project is precompiled
	 * @param srcOnly		flag that indicates if the merge is a partial one
	 * @param contributor	build contributor passed on to the preprocessing data merge
	 */
	public static void mergeForParallelParse(RfProject destProject, RfProject srcProject, boolean precompiled, 
			boolean srcOnly, VlogThreadSafeBuildContributor contributor) throws Exception{
		try {
			
			VlogMergeUtilsCommon.initializeProjectContent(destProject);
			
			RfProjectContent destContent = (RfProjectContent)destProject.getRfProjectContent();
			RfProjectContent srcContent = (RfProjectContent)srcProject.getRfProjectContent();
			
			VlogMergeUtilsCommon.copyToolCompat(srcContent, destContent);
			
			// Cancellation is checked between the heavy copy phases, so a cancelled build stops
			// before the next phase starts.
			srcProject.checkBuildCanceled(true);
	
			ProjectContentWrapper wrapper = VlogMergeUtilsCommon.createProjectContentWrapper(destProject, srcContent, precompiled);
			
			VlogMergeUtilsCommon.copyLibraries(precompiled, null, CopyType.EVERYTHING, srcProject, destProject);
				
			// The wrapper is applied only after the libraries have been copied, since it was built
			// from the source content before the destination changed.
			VlogMergeUtilsCommon.applyProjectContentWrapper(wrapper, destProject);
			
			// check if build needs to be cancelled
			srcProject.checkBuildCanceled(true);
	
			VlogMergeUtilsCommon.copyInvocationIndices(precompiled, srcContent, destProject, null);
			
			VlogMergeUtilsCommon.copyModulesNamesByLibrary(precompiled, null, CopyType.EVERYTHING, srcProject, destProject);
			
			srcProject.checkBuildCanceled(true);
	
			VlogMergeUtilsCommon.setProjectOnFileDefs(destContent, destProject);
			
			// copy preprocessing tables
			if (destContent.getPreprocessingTable() != null) {
				
				// recalculate file indices
				if (srcProject.getPreprocessingTable() != null && srcProject.getPreprocessingTable().getTopFileInstance() != null) {
					// This must run after setProjectOnFileDefs and before mergePreprocessingData,
					// so the copied tables carry the shifted indices. The count is then added to
					// the running total so that the next merged project starts after these
					// indices.
					int usedIndices = assignFileIndices(srcProject.getPreprocessingTable().getTopFileInstance(), destProject);
					VlogBuilderUtils.addLineTotal(usedIndices);
				}

				// copy the preprocessing tables
				// partial merge = srcOnly
				VlogMergeUtilsCommon.mergePreprocessingData(precompiled, srcProject, destProject, null, srcOnly, contributor);
	
			}
		
			VlogMergeUtilsCommon.copyAmbiguousInterfaceStructPorts(srcProject, destProject);
			VlogMergeUtilsCommon.copyImplicitSignalRequests(srcProject, destProject);
			
		} catch (InterruptedException ie) {
			
			// Restores the interrupt flag so callers can still see the cancellation. The merge
			// then stops part way, without rethrowing.
			Thread.currentThread().interrupt();
			DVTLogger.INSTANCE.logError(ie.getMessage());
		}
	}

	/**
	 * Assigns file indices for all files included (recursively) from the given file instance.
	 * Also, it adds the parser paths of the indexed files to VlogBuilderUtils.getParserPaths().
	 * 
	 * @param fInstance
	 * 		file instance from the PPT
	 * @return the number of files that got a new index
	 */
	private static int assignFileIndices(VlogFileInstance fInstance, RfProject destProject) {
		List<DVTPair<VlogMacroZone, VlogFileInstance>> includedInstancesWithMacroZones = fInstance.getIncludedInstancesWithMacroZones();
		// number of indexed files
		int includedLines = 0;
		
		RfProjectContent destProjectContent = (RfProjectContent)destProject.getRfProjectContent();
		for (DVTPair<VlogMacroZone, VlogFileInstance> pair : includedInstancesWithMacroZones) {
			VlogMacroZone macroZone = pair.getKey();
			VlogFileInstance fileInstance = pair.getValue();

			// Files included from inside a macro zone are indexed first, depth first, before the
			// instance paired with that zone.
			if (macroZone != null && macroZone.getIncludedFile() != null) {
				includedLines += assignFileIndices(macroZone.getIncludedFile(), destProject);
			}
			
			// Instances whose parser path has no file definition in the destination are not
			// reindexed and are not counted.
			RfFileDef rfFileDef = (destProjectContent.getParserPath2FileDefMap().get(fileInstance.getParserPath()));
			if (rfFileDef != null){
				// Shifts the per-file index by the running line total, so indices from this source
				// project follow those already used. For example, a local index of 3 with a line
				// total of 40 becomes 43.
				int newIndex = fileInstance.getIndex() + VlogBuilderUtils.getLineTotal();
				fileInstance.setIndex(newIndex);
				// Only the first occurrence of a parser path sets the file definition's index.
				// Later instances of the same file still get a shifted index but leave the
				// definition unchanged.
				if (!VlogBuilderUtils.getParserPaths().contains(fileInstance.getParserPath())) {
					rfFileDef.setIndex(newIndex);
				}
				
				includedLines ++;
				VlogBuilderUtils.getParserPaths().add(fileInstance.getParserPath());
			}
		}
		
		return includedLines;
	}
	
	/**
	 * Dumps the macro zones for the current project (only in parallel parse testing mode).
	 * 
	 * @param project
	 * 		project for which the macros-*.txt will be created
	 */
	public static void dumpMacroZones(RfProject project) {
		if (!TestHelper.isPluginPathSet() || !TestHelper.isParallelParseTesting()) return;
		
		IPath projectPath = project.getProject().getLocation();
		// The timestamp in the name keeps repeated dumps of one project from overwriting each
		// other.
		File macroDumpFile = projectPath.append("macros-" + System.currentTimeMillis() + ".txt").toFile();
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(macroDumpFile));) {
			// write macro zones
			VlogMacroZone currZone = project.getPreprocessingTable().getTopFileInstance().getCurrMacroZone();
			// Walks the zones from the current one back through its predecessors. The oldest zone,
			// which has no previous zone, is never written.
			while (currZone.getPrevZone() != null) {
				bw.write("ZONE: [");
				
				for (VlogMacroInfo macroInfo : currZone.getMacroInfos()) {
					for (VlogMacroInfo macroClone : macroInfo.getMacroZoneLayers()) {
						bw.write(macroClone.isUndef() ? "UNDEF " : "DEF ");
						bw.write(macroClone.getName());
						bw.write(" (");
						bw.write(String.valueOf(macroClone.getMacroKind()));
						bw.write("), \n");
					}
				}
				bw.write("]");
				bw.newLine();
				
				currZone = currZone.getPrevZone();
			}
		} catch (IOException ioe) {
			DVTLogger.INSTANCE.logError(ioe);
		}
	}
}
