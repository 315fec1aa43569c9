/*
 * Holds per-project MSDL state: an ordered list of top-file parser paths and one lazily created
 * MSDLCompiler shared by the project's files. clean empties the list and drops the compiler, so
 * the next getMSDLParser call builds a new one.
 */
package ro.evvono.msdldt.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.DVTProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.msdldt.parser.MSDLCompiler;

/**
 * 
 * Represents a Model class that contains all the data about an MSDL project.
 */
public class MSDLProject extends DVTProject implements IMSDLProject, IMSDLConstants
{

      private List<ParserPath>   fParserPaths;

      public MSDLProject(IProject project)
      {
            super(project);
            fParserPaths = new ArrayList<ParserPath>();
      }

      @Override
      public void addTopFile(ParserPath pathToFile)
      {
            // Duplicates, judged by ParserPath.equals, are ignored, and insertion order is kept.
            if (!fParserPaths.contains(pathToFile))
                  fParserPaths.add(pathToFile);
      }

      @Override
      public List<ParserPath> getTopFiles()
      {
            // Returns the live list, so callers see later additions and the clearing done by
            // clean.
            return fParserPaths;
      }

      @Override
      public void clean()
      {
            fParserPaths.clear();
            fParser = null;
      }

      private MSDLCompiler       fParser       = null;

      /** Locking object for the MSDL parser */
      private final Object       fMSDLSynch = new Object();

      @Override
      public MSDLCompiler getMSDLParser()
      {
            if (fParser == null)
            {
                  createNewMSDLParser();
            }
            // Each fetch clears the compiler's interrupt state before handing it out, including a
            // newly created one.
            fParser.resetInterrupt();
            return fParser;
      }

      @Override
      public MSDLCompiler createNewMSDLParser()
      {
            synchronized (fMSDLSynch)
            {
                  // Always replaces any existing compiler, and later getMSDLParser calls return
                  // this new one.
                  fParser = new MSDLCompiler();
            }
            return fParser;
      }

      /**
       * Parser interruption is not tracked; always returns false.
       */
      public boolean isParserInterrupted()
      {
            return false;
      }

}
