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

public class VlogMergePrecompileUtils
{
   /**
    * Merges everything from the current project with no library name.
    */
   public static void mergePrecompiled(IProject project, RfProject fMainRfProject, RfProject fCurrRfProject) throws Exception
   {
      mergePrecompiledWithCopyType(project, fMainRfProject, fCurrRfProject, null, CopyType.EVERYTHING);
   }

   public static void mergePrecompiledWithCopyType(IProject project, RfProject fMainRfProject, RfProject fCurrRfProject, String prjLibName, CopyType copyType) throws Exception
   {
      // Only the FILTER and FILTER_NEG copy types take the filtered path; any other type merges
      // the whole content.
      boolean extractedMode = copyType == CopyType.FILTER || copyType == CopyType.FILTER_NEG;

      VlogMergeUtilsCommon.prepareProject(fMainRfProject);
      RfProjectContent mainRfProjectContent = (RfProjectContent) fMainRfProject.getRfProjectContent();
      RfProjectContent currRfProjectContent = (RfProjectContent) fCurrRfProject.getRfProjectContent();

      fCurrRfProject.checkBuildCanceled(true);

      PrecompiledLibraryFilteringInformation pfi = new PrecompiledLibraryFilteringInformation();
      // Must run before the mappings merge because in filtered mode it also fills pfi, which
      // linking and preprocessing merge read later.
      ProjectContentWrapper projectContentWrapper = prepareContentWrapper(extractedMode, project, fMainRfProject, currRfProjectContent, prjLibName, pfi, copyType);

      VlogMergeUtilsCommon.mergeMappings(extractedMode, prjLibName, copyType, fCurrRfProject, fMainRfProject);

      VlogMergeUtilsCommon.applyContentWrapper(projectContentWrapper, fMainRfProject);

      fCurrRfProject.checkBuildCanceled(true);

      VlogMergeUtilsCommon.linkFiles(extractedMode, currRfProjectContent, fMainRfProject, pfi);

      VlogMergeUtilsCommon.mergeRemainingMappings(extractedMode, prjLibName, copyType, fCurrRfProject, fMainRfProject);

      fCurrRfProject.checkBuildCanceled(true);

      VlogMergeUtilsCommon.updateProjectContent(mainRfProjectContent, fMainRfProject);

      if (mainRfProjectContent.getPreprocessingTable() != null)
      {
         //main project is preprocessed
         VlogMergeUtilsCommon.mergePreprocessing(extractedMode, fCurrRfProject, fMainRfProject, pfi, false, null);
      }
   }

   private static ProjectContentWrapper prepareContentWrapper(boolean extractedMode, IProject project, RfProject fMainRfProject, RfProjectContent currRfProjectContent, String prjLibName,
         PrecompiledLibraryFilteringInformation pfi, CopyType copyType) throws Exception
   {
      // Without filtering, the common wrapper is used unchanged.
      if (!extractedMode)
      {
         return VlogMergeUtilsCommon.createContentWrapper(fMainRfProject, currRfProjectContent, extractedMode);
      }
      else
      {
         //copy project content 
         ProjectContentWrapper pcWrapper = new ProjectContentWrapper(
               new HashMap<>(currRfProjectContent.getParserPath2FileDefMap()),
               currRfProjectContent.getFileToLibraryWildcardMapping(),
               currRfProjectContent.getFileToLibraryExplicitMapping(),
               currRfProjectContent.fAutoConfiguredParserPaths,
               currRfProjectContent.fWildcardConfiguredParserPaths,
               new SourceFileToBuildFileMapping());

         //add all files from project
         RfProjectContent projContent = (RfProjectContent) fMainRfProject.getRfProjectContent();

         VlogPrecompiledDBUtils.computeFilteringInformation(pfi, prjLibName, project, currRfProjectContent, copyType);

         VlogPrecompiledDBUtils.filterContentWrapper(prjLibName, currRfProjectContent, pfi, pcWrapper, copyType);

         // The filtered definitions are added to the main project here, before applyContentWrapper
         // runs.
         projContent.getParserPath2FileDefMap().putAll(pcWrapper.parserPath2FileDefMap);

         return pcWrapper;
      }
   }
}
