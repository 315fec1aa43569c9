package ro.evvono.dvt.cdt.nature;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.cdt.build.core.scannerconfig.ScannerConfigBuilder;
import org.eclipse.cdt.build.core.scannerconfig.ScannerConfigNature;
import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvider;
import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvidersKeeper;
import org.eclipse.cdt.core.language.settings.providers.LanguageSettingsManager;
import org.eclipse.cdt.core.language.settings.providers.ScannerDiscoveryLegacySupport;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.internal.core.LocalProjectScope;
import org.eclipse.cdt.internal.core.model.CModelManager;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.core.ManagedCProjectNature;
import org.eclipse.cdt.managedbuilder.internal.core.PropertyManager;
import org.eclipse.cdt.managedbuilder.language.settings.providers.AbstractBuiltinSpecsDetector;
import org.eclipse.cdt.utils.cdtvariables.CdtVariableResolver;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

import ro.evvono.dvt.DVTEclipseCDTUtils;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.nature.INatureContributor;
import ro.evvono.dvt.nature.NatureContributors;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.ICompiledFilesContributor;

public class CPPNatureContributor implements INatureContributor {

	public String getLongName() {
		return LanguageKind.CPP.LONG_NAME;
	}

	public String getKindName() {
		return LanguageKind.CPP.toString();
	}

	public LanguageKind getKind() {
		return LanguageKind.CPP;
	}

	@Override
	@SuppressWarnings("restriction")
	public boolean hasNature(IProject project) {
		if (!project.isAccessible()) {
			return false;
		}

		boolean result = false;
		try {
			// A project counts as C++ if it has the CDT C nature together with the Verilog nature,
			// or if it has the DVT C++ nature.
			result =
				//if the CDT and VLOG are added, then it means that the nature has been added
				(project.hasNature("org.eclipse.cdt.core.cnature") && project.hasNature(LanguageKind.VLOG.NATURE_ID)) ||
				//else if only the C++ nature is added
				project.hasNature(LanguageKind.CPP.NATURE_ID);
		} catch (CoreException e) {
			result = false;
		}
		return result;
	}
	/**
	 * Create a CDT C++ project
	 */
	@Override
	public void configureProject(IProject project) {
		try {
			NullProgressMonitor pm = new NullProgressMonitor();
			DVTNature.addNature(project, LanguageKind.CPP.NATURE_ID, pm);
			// add a CDT C++ nature also
			CCorePlugin.getDefault().createCDTProject(project.getDescription(), project, pm);
			CCorePlugin.getDefault().convertProjectFromCtoCC(project, pm);
			//sanity check on build configurations
			ICProjectDescriptionManager manager = CCorePlugin.getDefault().getProjectDescriptionManager();
			ICProjectDescription projectDescription = manager.getProjectDescription(project,
					ICProjectDescriptionManager.GET_WRITABLE);
			// If the project already has a writable CDT description, the configuration and CODAN
			// setup below is skipped entirely.
			if (projectDescription != null) {
				return;
			}
			projectDescription = manager.createProjectDescription(project, false);

			ICConfigurationDescription defCfgDes = CCorePlugin.getDefault()
					.getPreferenceConfiguration("org.eclipse.cdt.managedbuilder.core.configurationDataProvider");
			// Creates a single "Default" configuration based on the managed-build provider's
			// preference configuration.
			ICConfigurationDescription cfgDescription = projectDescription.createConfiguration(
					ManagedBuildManager.calculateChildId("0", null), "Default", defCfgDes);

			IConfiguration config = ManagedBuildManager.getConfigurationForDescription (cfgDescription);

			config.setArtifactName (CdtVariableResolver.createVariableReference("ProjName"));
			// Build, clean and builder commands are emptied and every build trigger is turned off,
			// so CDT never runs a build for this project.
			config.setBuildCommand("");
			config.setBuildArguments("");
		    config.setCleanCommand("");

			IBuilder builder = config.getEditableBuilder();
			builder.setCommand("");
			builder.setManagedBuildOn(false);
			builder.setAutoBuildEnable(false);
			builder.setCleanBuildEnable(false);
			builder.setFullBuildEnable(false);
			builder.setIncrementalBuildEnable(false);

			// Passing null path and args installs the GCC detector with the plain "gcc" command.
			setLanguageProviders(cfgDescription, null, null);

			projectDescription.setDefaultSettingConfiguration(cfgDescription);
			projectDescription.setActiveConfiguration(cfgDescription);

			manager.setProjectDescription(project, projectDescription);
			// Marked read-only only after the description has been stored by
			// setProjectDescription.
			projectDescription.setReadOnly(true, true);

			// The project shouldn't have the scanner config natures related
			// to v7.0 functionality
			removeNatures(project, ScannerConfigNature.NATURE_ID);
			// Enable the project to use functionality related to v7.0
			ScannerDiscoveryLegacySupport.setLanguageSettingsProvidersFunctionalityEnabled(project, true);

			//disable CODAN for this project
			Preferences codanPreferences = Platform.getPreferencesService().getRootNode().node("project")
					.node(project.getName()).node("org.eclipse.cdt.codan.core");
			// CODAN is turned off both on build and in the editor, and the project does not
			// inherit the workspace settings.
			codanPreferences.putBoolean("onBuild", false);
			codanPreferences.putBoolean("inEditor", false);
			codanPreferences.putBoolean("useParentScope", false);
			//disable the code analysis checkers
			codanPreferences.put("org.eclipse.cdt.codan.internal.checkers.CaseBreakProblem", "-Warning");
			codanPreferences.put("org.eclipse.cdt.codan.internal.checkers.CatchByReference", "-Warning");
			codanPreferences.put("org.eclipse.cdt.codan.internal.checkers.SuspiciousSemicolonProblem", "-Warning");
			codanPreferences.put("org.eclipse.cdt.codan.internal.checkers.UnusedFunctionDeclarationProblem",
					"-Warning");
			codanPreferences.put("org.eclipse.cdt.codan.internal.checkers.UnusedStaticFunctionProblem", "-Warning");
			codanPreferences.put("org.eclipse.cdt.codan.internal.checkers.UnusedVariableDeclarationProblem",
					"-Warning");
			try {
				// Without flush the project-scope preferences are not persisted; a failure is only
				// logged.
				codanPreferences.flush();
			} catch (BackingStoreException e1) {
				DVTLogger.INSTANCE.logError(e1);
			}
		} catch (OperationCanceledException | CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Sets (adds or replaces) Language settings providers in configuration description.
	 * @param configDescription - a configuration description which language settings providers to change.
	 * @param gccPath - the path to GCC compiler
	 * @param gccArgs - GCC flags
	 */
    public static void setLanguageProviders(ICConfigurationDescription configDescription, String gccPath, String gccArgs) {
    	// Keeps exactly two providers, in this order: the project-local GCC builtin specs
    	// detector, then the workspace DVT build settings provider.
    	ILanguageSettingsProvider gccProvider = null;
    	ILanguageSettingsProvider dvtProvider = null;
    	
		String newGccCommand = null;
		boolean needToUpdateGccCommand = false;
		
		List<ILanguageSettingsProvider> providers = ((ILanguageSettingsProvidersKeeper)configDescription).getLanguageSettingProviders();
		for (ILanguageSettingsProvider provider : providers) {
			if ("ro.evvono.dvt.cdt.provider.DVTGCCBuiltinSpecsDetector".equals(provider.getId())) {
				gccProvider = provider;
				
				String command = ((AbstractBuiltinSpecsDetector)gccProvider).getCommand();
				// A missing or blank command, or one without ${FLAGS}, falls back to the default
				// command template, so ${FLAGS} is always found below.
				if (command == null || command.trim().isEmpty() || command.indexOf("${FLAGS}") < 0) {
					command = "gcc ${FLAGS} -E -P -v -dD \"${INPUTS}\"";
				}
				// With a null path "gcc" is used, and null args become empty; the trimmed result
				// is the prefix placed before ${FLAGS}.
				String newGccPathAndArgs = ((gccPath == null) ? "gcc" : gccPath.trim()) + " " +
						((gccArgs == null) ? "" : gccArgs.trim());
				newGccPathAndArgs = newGccPathAndArgs.trim();
				int position = command.indexOf("${FLAGS}");
				// Compares the current prefix before ${FLAGS} with the requested one. For example,
				// "gcc ${FLAGS} -E -P -v -dD ..." with path "/opt/g++" and args "-m32" gives
				// "/opt/g++ -m32 ${FLAGS} -E -P -v -dD ...", so an update is needed.
				needToUpdateGccCommand = !command.substring(0, position).trim().equals(newGccPathAndArgs);
				newGccCommand = newGccPathAndArgs + " " + command.substring(position);				
				continue;
			}

			if ("ro.evvono.dvt.cdt.provider.DVTBuildSettingsProvider".equals(provider.getId())) {
				dvtProvider = provider;
			}
		}

		// Both providers are present and the GCC command already matches, so the configuration is
		// left untouched.
		if (gccProvider != null && dvtProvider != null && !needToUpdateGccCommand) {
			//nothing to update
			return;
		}
		
		//in case we need to push a new instance of localized GCC provider (project specific - e.g. due to the newGccCommand),
		//then we need to get a copy of it
		if (gccProvider == null || needToUpdateGccCommand) {
			// A fresh copy is used so that the command change stays local to this project.
			gccProvider = LanguageSettingsManager.getExtensionProviderCopy("ro.evvono.dvt.cdt.provider.DVTGCCBuiltinSpecsDetector", false);
			((AbstractBuiltinSpecsDetector)gccProvider).setCommand(newGccCommand != null ?
					newGccCommand : "gcc ${FLAGS} -E -P -v -dD \"${INPUTS}\"");
		}
		//the DVT provider is a workspace one
		if (dvtProvider == null) {
	    	dvtProvider = LanguageSettingsManager.getWorkspaceProvider("ro.evvono.dvt.cdt.provider.DVTBuildSettingsProvider");
		}
    	
		// This replaces the whole provider list; any other providers on the configuration are
		// dropped.
		List<ILanguageSettingsProvider> newProvidersList = Arrays.asList(new ILanguageSettingsProvider[] {gccProvider, dvtProvider});
    	((ILanguageSettingsProvidersKeeper)configDescription).setLanguageSettingProviders(newProvidersList);
    }
    
	
	/**
	 * Removes given natures if present.
	 * @param project - IProject to remove natures from
	 * @param natures - IDs of natures to remove
	 * @throws CoreException
	 */
	private static void removeNatures(IProject project, String... natures) throws CoreException {
		IProjectDescription description = project.getDescription();
		String[] natureIds = description.getNatureIds();

		// Compacts the array in place: k counts the kept IDs, and the tail past k is cut off.
		int k = 0;
		for (int i=0; i<natureIds.length; ++i) {
			String natureId = natureIds[i];
			if (indexOf(natureId, natures) < 0) {
				natureIds[k++] = natureId;
			}
		}
		// The description is written only when at least one nature was actually removed.
		if (k < natureIds.length) {
			description.setNatureIds(Arrays.copyOf(natureIds, k));
			project.setDescription(description, null);
		}
	}
	
	/**
	 * Finds index of an object within a given array. Returns -1 if the object was not found.
	 * @param obj - an object to find
	 * @param array - an array
	 * @return index of the object or -1 if not found
	 */
	private static <T, U extends T> int indexOf(U obj, T[] array) {
		for (int i = 0; i < array.length; i++) {
			// Null-safe: a null obj matches a null element.
			if (obj == array[i] || obj != null && obj.equals(array[i])) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void deconfigureProject(final IProject project) {
		//When deactivating the C++ nature, make sure to deactivate the CPPExt, if exists
		try {
			// The extension nature is removed first so it is never left without the base C++
			// nature.
			INatureContributor cppExtContributor = NatureContributors.findContributor(LanguageKind.CPP_EXT);
			if (cppExtContributor != null && cppExtContributor.hasNature(project)) {
				cppExtContributor.deconfigureProject(project);
			}
			
			//remove the C++ nature
			DVTNature.removeNature(project, LanguageKind.CPP.NATURE_ID, null);

			//clear the managed build properties and the project preferences
			IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
			if (info != null) {
				PropertyManager.getInstance().clearProperties(info.getManagedProject());
			}
			LocalProjectScope.deletePreferences(project.getFullPath(), null);

			// A synthetic PRE_DELETE event makes the C model drop its cached element for this
			// project, as if the project were being deleted.
			CModelManager.getDefault().resourceChanged(new IResourceChangeEvent() {

				@Override
				public int getType() {
					return IResourceChangeEvent.PRE_DELETE;
				}

				@Override
				public IResource getResource() {
					return project;
				}

				@Override
				public Object getSource() {
					return ResourcesPlugin.getWorkspace();
				}

				@Override
				public IMarkerDelta[] findMarkerDeltas(String type, boolean includeSubtypes) {
					return null;
				}

				@Override
				public int getBuildKind() {
					return 0;
				}

				@Override
				public IResourceDelta getDelta() {
					return null;
				}
			});

			//second, remove the Scanner Provider builder
			IProjectDescription description = null;
			NullProgressMonitor monitor = new NullProgressMonitor();
			description = project.getDescription();
			ICommand[] oldBuildSpecs = description.getBuildSpec();
			// Drops only the scanner config builder and keeps the other builders in their original
			// order.
			if (oldBuildSpecs != null) {
				final LinkedList<ICommand> newBuildSpecs = new LinkedList<>();
				for (ICommand buildSpec : oldBuildSpecs) {
					if (!ScannerConfigBuilder.BUILDER_ID.equals(buildSpec.getBuilderName()))
						newBuildSpecs.add(buildSpec);
				}
				description.setBuildSpec(newBuildSpecs.toArray(new ICommand[newBuildSpecs.size()]));
				project.setDescription(description, monitor);
			}

			//third step - locate the .project file
			final String path = project.getLocation().toOSString() + "/.project";
			//fourth - create a backup of .cproject file
			DVTEclipseCDTUtils.INSTANCE.backupDotCProjectFile(project, monitor);
			//fifth - close the project, so that once closed we can physically open its file, edit it, write changes and reopen it
			project.close(monitor);
			//sixth - edit the .project file directly
			BufferedReader reader = null;
			BufferedWriter writer = null;
			ArrayList<String> lines = new ArrayList<>();
			try {
				reader = new BufferedReader(new FileReader(path));
				String line = null;
				//read content
				while ((line = reader.readLine()) != null) {
					//remove relevant lines from .project
					if (line.contains(ScannerConfigNature.NATURE_ID) ||line.contains(ManagedCProjectNature.MNG_NATURE_ID) ||
							line.contains("org.eclipse.cdt.core.ccnature") || line.contains("org.eclipse.cdt.core.cnature") ) {
						continue;
					}
					lines.add(line);
				}
				DVTUtilsCommon.INSTANCE.closeClosable(reader);

				//write
				writer = new BufferedWriter(new FileWriter(path));
				for (String l : lines) {
					writer.write(l);
				}
				DVTUtilsCommon.INSTANCE.closeClosable(writer);

			} catch (IOException e) {
				DVTUtilsCommon.INSTANCE.closeClosable(reader);
				DVTUtilsCommon.INSTANCE.closeClosable(writer);
			} finally {
				DVTUtilsCommon.INSTANCE.closeClosable(reader);
				DVTUtilsCommon.INSTANCE.closeClosable(writer);
			}
			//last step, open the project
			project.open(monitor);

		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * C/C++ files are compiled by CDT: no compiled-files contributor, as for the other languages
	 * that have none.
	 */
	@Override
	public ICompiledFilesContributor createCompiledFilesContributor() {
		return null;
	}
}
