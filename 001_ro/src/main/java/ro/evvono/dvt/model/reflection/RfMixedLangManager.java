package ro.evvono.dvt.model.reflection;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.views.ISearchContributor;
import ro.evvono.edt.model.reflection.EReflectionContributor;
import ro.evvono.edt.model.reflection.views.ESearchContributor;
import ro.evvono.msdldt.model.reflection.views.MSDLSearchContributor;
import ro.evvono.pssdt.model.reflection.PSSReflectionContributor;
import ro.evvono.pssdt.model.reflection.views.PSSSearchContributor;
import ro.evvono.slndt.model.reflection.SLNReflectionContributor;
import ro.evvono.vhdldt.model.reflection.VhdlReflectionContributor;
import ro.evvono.vhdldt.model.reflection.views.VhdlSearchContributor;
import ro.evvono.vlogdt.model.reflection.VlogReflectionContributor;
import ro.evvono.vlogdt.model.reflection.views.VlogSearchContributor;

/**
 * Reflection manager for the single mixed-language batch project.
 * 
 */
@SuppressWarnings("unused")
public class RfMixedLangManager extends RfMixedLangManagerCommon {

	private static RfMixedLangManager instance;
	private static final Object lock = new Object();
	/**
	 * Creates the single instance lazily on first call; later calls return the same object.
	 */
	public static final RfMixedLangManager getInstance() {
		if (instance == null)
			synchronized (lock) {
				instance = new RfMixedLangManager();
			}
		return instance;
	}

	/**
	 * Read by the constructor, and by every nature check in this class.
	 */
	public static final IProject BATCH_PROJECT = BatchProject.create();
	
	private RfMixedLangProject mixedLangProject = new RfMixedLangProject(BATCH_PROJECT);

	
	/**
	 * List of all search contributors registered.
	 */
	private List<ISearchContributor> searchContributors;
	
	public RfMixedLangManager(){
		//Get reflection contributors
		List<IReflectionContributor> contributors = new ArrayList<IReflectionContributor>();
		searchContributors = new ArrayList<ISearchContributor>();

		// If hasNature throws a CoreException, the remaining checks in this block are skipped.
		// Contributors already added stay in the list, which may end up empty.
		try{
			//add EReflectionContributors if project is e
			if(BATCH_PROJECT.hasNature("ro.evvono.edt.enature")) {
				contributors.add(new EReflectionContributor());
			}
			//add VlogReflectionContributors if project is vlog
			if(BATCH_PROJECT.hasNature("ro.evvono.vlogdt.VlogNature")) {
				contributors.add(new VlogReflectionContributor());
			}
			//add VhdlReflectionContributor for vhdl
			if(BATCH_PROJECT.hasNature("ro.evvono.vhdldt.VhdlNature")) {
				contributors.add(new VhdlReflectionContributor());
			}
			if(BATCH_PROJECT.hasNature("ro.evvono.msdldt.msdlnature")) {
				// MSDL gets a dummy reflection contributor.
				contributors.add(new DummyMsdlReflectionContributor());
			}
			if(BATCH_PROJECT.hasNature("ro.evvono.pssdt.pssnature")) {
				contributors.add(new PSSReflectionContributor());
			}
			if(BATCH_PROJECT.hasNature("ro.evvono.slndt.slnnature")) {
				contributors.add(new SLNReflectionContributor());
			}
		}catch (CoreException e) {
			
		}

	  //Load search contributors
	  try{
		  if(BATCH_PROJECT.hasNature("ro.evvono.edt.enature"))
			  searchContributors.add(new ESearchContributor());
		  //add VlogSearchContributor if project is vlog
		  if(BATCH_PROJECT.hasNature("ro.evvono.vlogdt.VlogNature")) 
			  searchContributors.add(new VlogSearchContributor());
		  //add VhdlSearchContributor for Vhdl
		  if(BATCH_PROJECT.hasNature("ro.evvono.vhdldt.VhdlNature")) 
			  searchContributors.add(new VhdlSearchContributor());
		  //add MSdlSearchContributor for Msdl
		  if(BATCH_PROJECT.hasNature("ro.evvono.msdldt.msdlnature"))
			  searchContributors.add(new MSDLSearchContributor());
		  //add PSSSearchContributor for PSS
		  if(BATCH_PROJECT.hasNature("ro.evvono.pssdt.pssnature"))
			  searchContributors.add(new PSSSearchContributor());
	  }catch (CoreException e) {
		  
	  }

	  // The single-language projects are built only from the reflection contributors gathered
	  // above, so this call must come after the nature checks. Search contributors play no part in
	  // it.
	  mixedLangProject.createAndRemoveSingleLangProjects(contributors);
	  //Add BatchProject to repository
	  RfMixedLangProject newMixedProject = mixedLangProject;
	  // Registers the mixed project in rfProjects under the batch project key. This is the same
	  // instance that getRfMixedLangProject returns.
	  rfProjects.put(BATCH_PROJECT, newMixedProject);
	}
	
	@Override
	public IProject getProject() {
		return BATCH_PROJECT;
	}
	
	/**
	 * The argument is ignored; only the natures of BATCH_PROJECT decide the result. Each call
	 * returns a new list with new contributor instances, not the searchContributors field.
	 */
	public List<ISearchContributor> getEnabledSearchContributors(IProject __project) {
	  List<ISearchContributor> searchContributors = new ArrayList<ISearchContributor>();

    try{
      //add ESearchContributor if project is e
      if(BATCH_PROJECT.hasNature("ro.evvono.edt.enature")) {
      	
        searchContributors.add(new ESearchContributor());
      }
      //add VlogSearchContributor if project is vlog
      if(BATCH_PROJECT.hasNature("ro.evvono.vlogdt.VlogNature")) 
        searchContributors.add(new VlogSearchContributor());
      //add VhdlSearchContributor for vhdl
      if(BATCH_PROJECT.hasNature("ro.evvono.vhdldt.VhdlNature")) 
        searchContributors.add(new VhdlSearchContributor());
      //add MSdlSearchContributor for Msdl
      if(BATCH_PROJECT.hasNature("ro.evvono.msdldt.msdlnature"))
      	searchContributors.add(new MSDLSearchContributor());
      //add PSSSearchContributor for PSS
      if(BATCH_PROJECT.hasNature("ro.evvono.pssdt.pssnature"))
      	searchContributors.add(new PSSSearchContributor());
    }catch (CoreException e) {
      
    }
    return searchContributors;
    
  }

	/**
	 * Mirrors the reflection contributor selection in the constructor; each call creates new
	 * instances.
	 */
	@Override
	protected List<IReflectionContributor> getAllContributors() {
	  List<IReflectionContributor> contributors = new ArrayList<IReflectionContributor>();
    
    try{
      //add EReflectionContributors if project is e
      if(BATCH_PROJECT.hasNature("ro.evvono.edt.enature")) {
        contributors.add(new EReflectionContributor());
      }
      //add VlogReflectionContributors if project is vlog
      if(BATCH_PROJECT.hasNature("ro.evvono.vlogdt.VlogNature")) {
        contributors.add(new VlogReflectionContributor());
      }
      //add VhdlReflectionContributor for vhdl-projects
      if(BATCH_PROJECT.hasNature("ro.evvono.vhdldt.VhdlNature")) {
        contributors.add(new VhdlReflectionContributor());
      }
      if(BATCH_PROJECT.hasNature("ro.evvono.msdldt.msdlnature")) {
        contributors.add(new DummyMsdlReflectionContributor());
      }
      if(BATCH_PROJECT.hasNature("ro.evvono.pssdt.pssnature")) {
        contributors.add(new PSSReflectionContributor());
      }
      if(BATCH_PROJECT.hasNature("ro.evvono.slndt.slnnature")) {
        contributors.add(new SLNReflectionContributor());
      }
    }catch (CoreException e) { }

    return contributors;
	}

	@Override
	protected void notifyElaborationChanged() {
		// Nothing to do for the batch project
	}

	@Override
	protected void rebuildAfterElaboration() {
		// Nothing to do for the batch project
	}

	/**
	 * Passing null is fine because getEnabledSearchContributors never reads its argument.
	 */
	public List<ISearchContributor> getAllSearchContributors() {
		return getEnabledSearchContributors(null);
	}

	/**
	 * Both arguments are ignored; there is only one mixed-language project, the one for the batch
	 * project.
	 */
	@Override
	public RfMixedLangProject getRfMixedLangProject(IProject __project, boolean __waitForUpToDate) {
		return mixedLangProject;
	}

	/**
	 * Only the language is used; the project and the wait flag have no effect.
	 */
	public IRfSingleLangProject getRfSingleLangProject(IProject __project, String __language,
																										 boolean __waitForUpToDate) {
		return mixedLangProject.getSingleLangProject(__language);
	}

	/**
	 * Always returns null; the batch project has no cursor.
	 */
	public IRfNamedElement getElementAtExactCursor() {
		return null;
	}

	/**
	 * Method used for testing: cleans the mixed language project of BatchProject
	 * and recreates its single language projects and search contributors.
	 * 
	 */
	public void testCleanMixedLangProject() {
		// Does nothing unless running in test mode without exit.
		if (!TestHelper.isTestModeNoExit())
			return;

		BuildConfigManagerCommon.clearCaches(BATCH_PROJECT, 15);
		BuildConfigManagerCommon.getFileSetBj(BATCH_PROJECT).clear();
		DVTProblemManager.getInstance().clearProblems(BATCH_PROJECT);

		// The project is cleaned and closed before its single-language projects are recreated from
		// the current natures.
		mixedLangProject.clean();
		
		mixedLangProject.close();

		List<IReflectionContributor> contributors = new ArrayList<IReflectionContributor>();
		searchContributors = new ArrayList<ISearchContributor>();

		try{
			//add EReflectionContributors if project is e
			if(BATCH_PROJECT.hasNature("ro.evvono.edt.enature")) {
				contributors.add(new EReflectionContributor());
			}
			//add VlogReflectionContributors if project is vlog
			if(BATCH_PROJECT.hasNature("ro.evvono.vlogdt.VlogNature")) {
				contributors.add(new VlogReflectionContributor());
			}
			//add VhdlReflectionContributor for vhdl
			if(BATCH_PROJECT.hasNature("ro.evvono.vhdldt.VhdlNature")) {
				contributors.add(new VhdlReflectionContributor());
			}
			if(BATCH_PROJECT.hasNature("ro.evvono.msdldt.msdlnature")) {
				contributors.add(new DummyMsdlReflectionContributor());
			}
			if(BATCH_PROJECT.hasNature("ro.evvono.slndt.slnnature")) {
				contributors.add(new SLNReflectionContributor());
			}
		}catch (CoreException e) {
			
		}

	  //Load search contributors
	  try{
		  if(BATCH_PROJECT.hasNature("ro.evvono.edt.enature"))
			  searchContributors.add(new ESearchContributor());
		  //add VlogSearchContributor if project is vlog
		  if(BATCH_PROJECT.hasNature("ro.evvono.vlogdt.VlogNature")) 
			  searchContributors.add(new VlogSearchContributor());
		  //add VhdlSearchContributor for Vhdl
		  if(BATCH_PROJECT.hasNature("ro.evvono.vhdldt.VhdlNature")) 
			  searchContributors.add(new VhdlSearchContributor());
		  //add MSdlSearchContributor for Msdl
		  if(BATCH_PROJECT.hasNature("ro.evvono.msdldt.msdlnature"))
			  searchContributors.add(new MSDLSearchContributor());
		  //add PSSSearchContributor for PSS
		  if(BATCH_PROJECT.hasNature("ro.evvono.pssdt.pssnature"))
			  searchContributors.add(new PSSSearchContributor());
	  }catch (CoreException e) {
		  
	  }
	  // Uses the contributors just rebuilt, so nature changes made during a test are picked up.
	  mixedLangProject.createAndRemoveSingleLangProjects(contributors);
	    

		// The active build configuration is removed only after the project has been rebuilt.
		BuildConfigManagerCommon.removeActiveConfig(BATCH_PROJECT);
	}
	
	/**
	 * Returns the reflection contributors enabled for the batch project.
	 */
	public static  List<IReflectionContributor> getReflectionContributors() {
	  // Creates the manager on first use. It returns newly created contributor instances each
	  // call.
	  return RfMixedLangManager.getInstance().getAllContributors();
	}
}
