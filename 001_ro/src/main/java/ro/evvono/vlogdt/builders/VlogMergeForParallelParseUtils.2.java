package ro.evvono.vlogdt.builders;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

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

public class VlogMergeForParallelParseUtils
{
   /**
    * Merges the current project's parsed content into the top project after a parallel parse,
    * checking for build cancellation between stages. An InterruptedException restores the thread's
    * interrupt flag and is logged rather than rethrown.
    */
   public static void mergeForParallelParse(RfProject fTopRfProject, RfProject fCurrRfProject, boolean filter, boolean abortOnError, VlogThreadSafeBuildContributor contributor) throws Exception
   {
      try
      {
         VlogMergeUtilsCommon.prepareProject(fTopRfProject);
         RfProjectContent topRfProjectContent = (RfProjectContent) fTopRfProject.getRfProjectContent();
         RfProjectContent currRfProjectContent = (RfProjectContent) fCurrRfProject.getRfProjectContent();

         // Content must be merged before the wrapper is built so the wrapper sees the combined
         // file definitions.
         VlogMergeUtilsCommon.mergeProjectContent(currRfProjectContent, topRfProjectContent);

         fCurrRfProject.checkBuildCanceled(true);

         ProjectContentWrapper projectContentWrapper = VlogMergeUtilsCommon.createContentWrapper(fTopRfProject, currRfProjectContent, filter);
         // Mappings are merged between creating the content wrapper and applying it, so the
         // wrapper applied still reflects the current content captured before this merge.
         VlogMergeUtilsCommon.mergeMappings(filter, null, CopyType.EVERYTHING, fCurrRfProject, fTopRfProject);
         VlogMergeUtilsCommon.applyContentWrapper(projectContentWrapper, fTopRfProject);
         fCurrRfProject.checkBuildCanceled(true);

         // Files are linked only after the wrapper has been applied, and the remaining mappings
         // follow the linking.
         VlogMergeUtilsCommon.linkFiles(filter, currRfProjectContent, fTopRfProject, null);
         VlogMergeUtilsCommon.mergeRemainingMappings(filter, null, CopyType.EVERYTHING, fCurrRfProject, fTopRfProject);

         fCurrRfProject.checkBuildCanceled(true);

         VlogMergeUtilsCommon.updateProjectContent(topRfProjectContent, fTopRfProject);

         if (topRfProjectContent.getPreprocessingTable() != null)
         {
            //top project is preprocessed
            if (fCurrRfProject.getPreprocessingTable() != null && fCurrRfProject.getPreprocessingTable().getTopFileInstance() != null)
            {
               // Macro indices are assigned only when the current project has a top file instance;
               // the count assigned advances the shared index offset so the next merged project
               // starts after these indices.
               VlogBuilderUtils.incrementIndexOffset(assignMacroIndices(fCurrRfProject.getPreprocessingTable().getTopFileInstance(), fTopRfProject));
            }

            VlogMergeUtilsCommon.mergePreprocessing(filter, fCurrRfProject, fTopRfProject, null, abortOnError, contributor);
         }

         VlogMergeUtilsCommon.completeMerge(fCurrRfProject, fTopRfProject);
         VlogMergeUtilsCommon.finalizeMerge(fCurrRfProject, fTopRfProject);
      }
      catch (InterruptedException ex)
      {
         // Restores the interrupt flag so callers up the stack can still see the interruption.
         Thread.currentThread().interrupt();
         DVTLogger.INSTANCE.logError(ex.getMessage());
      }
   }

   /**
    * Recursively shifts indices of included files by the shared offset and returns how many files
    * were indexed, including nested includes reached through macro zones. Files with no definition
    * in the top project are skipped and not counted.
    */
   private static int assignMacroIndices(VlogFileInstance includer, RfProject topProject)
   {
      int index = 0;

      List<DVTPair<VlogMacroZone, VlogFileInstance>> includedFiles = includer.getIncludedInstancesWithMacroZones();
      RfProjectContent rpc = (RfProjectContent) topProject.getRfProjectContent();
      for (DVTPair<VlogMacroZone, VlogFileInstance> zone : includedFiles)
      {
         VlogMacroZone startingZone = zone.getKey();
         VlogFileInstance includedFile = zone.getValue();

         if (startingZone != null && startingZone.getIncludedFile() != null)
         {
            index += assignMacroIndices(startingZone.getIncludedFile(), topProject);
         }

         RfFileDef rfFile = rpc.getParserPath2FileDefMap().get(includedFile.getParserPath());
         if (rfFile != null)
         {
            int f = includedFile.getIndex() + VlogBuilderUtils.getIndexOffset();
            includedFile.setIndex(f);

            // A parser path already indexed keeps its first file-definition index; only the file
            // instance gets the new one.
            if (!VlogBuilderUtils.getIndexedParserPaths().contains(includedFile.getParserPath()))
            {
               rfFile.setIndex(f);
            }

            index++;
            VlogBuilderUtils.getIndexedParserPaths().add(includedFile.getParserPath());
         }
      }

      return index;

   }

   /**
    * Dumps the macro zones to a file, only when dumping is enabled and the debug flag is set
    * 
    * @param rfProj
    *           the RfProject that contains the Macro Zones to be dumped
    */
   public static void dumpMacroZones(RfProject rfProj)
   {

      // Dumping happens only when both the dump and debug flags are set.
      if (!TestHelper.isDumpEnabled() || !TestHelper.isDebugEnabled())
      {
         return;
      }

      File dumpFile = rfProj.getProject().getLocation().append("macros-" + System.currentTimeMillis() + ".txt").toFile();

      try (BufferedWriter bw = new BufferedWriter(new FileWriter(dumpFile)))
      {

         VlogMacroZone zone = rfProj.getPreprocessingTable().getTopFileInstance().getCurrMacroZone();
         // Walks zones backwards from the current one; the zone with no previous zone is never
         // written.
         while (zone.getPrevZone() != null)
         {
            bw.write("ZONE: [");
            for (VlogMacroInfo mi : zone.getMacroInfos())
            {
               for (VlogMacroInfo layer : mi.getMacroZoneLayers())
               {
                  bw.write(layer.isUndef() ? "UNDEF " : "DEF ");
                  bw.write(layer.getName());
                  bw.write(" (" + layer.getMacroKind() + "), \n");
               }
            }
            bw.write("]");
            bw.newLine();
            zone = zone.getPrevZone();
         }
      }
      catch (IOException e)
      {
         DVTLogger.INSTANCE.logError(e);
      }

   }
}
