/*
 * Singleton that receives build callbacks for MSDL projects and turns them into model updates and
 * listener notifications. cbBuild records each built file's parser path as a top file on its
 * project. cbPostFullBuild then reads each top file's errors, warnings, tasks and encryption flag
 * from the project's MSDLCompiler into its module, and sends errors that match no workspace file
 * to the syntax errors view. Incremental builds clean and reparse one file, then give build
 * listeners an MSDLFileInfo holding the compiler's current AST. The constructor registers the
 * reflection manager as a build listener, so it receives the build notifications sent here.
 */
package ro.evvono.msdldt.model;

import antlr.collections.AST;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.DVTFileInfo;
import ro.evvono.dvt.model.DVTMixedLangBuilder;
import ro.evvono.dvt.model.DVTModelManager;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.model.IDVTProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.util.NullProtectedList;
import ro.evvono.msdldt.parser.MSDLCompiler;
import ro.evvono.msdldt.parser.MSDLProblem;
import ro.evvono.msdldt.ui.syntaxerrors.SyntaxErrorsManager;

public class MSDLModelManager extends DVTModelManager
{
	/**
	 * Volatile so the double-checked read in getInstance sees a fully constructed manager.
	 */
	private static volatile MSDLModelManager fInstance;
	private final MSDLModel fModel;
	/**
	 * Keyed by file location; addTopFile stores only null values, so only key presence carries
	 * information. cbClean empties it.
	 */
	private HashMap<IPath, ArrayList> fTopFilesErrors;
	private HashMap<IPath, ArrayList> fTopFilesWarnings;

	/**
	 * Cleared by cbClean; cbPostFullBuild gathers unreported problems into local lists instead.
	 */
	private List<MSDLProblem> fUnreportedErrors;
	private List<MSDLProblem> fUnreportedWarnings;

	private RfManager fRfManager;
	
	/**
	 * Private so that getInstance is the only way to create the manager.
	 */
	private MSDLModelManager()
	{
		fTopFilesErrors = new HashMap<IPath, ArrayList>();
		fTopFilesWarnings = new HashMap<IPath, ArrayList>();
		fUnreportedErrors = new NullProtectedList<MSDLProblem>();
		fUnreportedWarnings = new NullProtectedList<MSDLProblem>();
		fModel = new MSDLModel();
		
		fRfManager = RfManager.getInstance();
		addBuildListener(fRfManager);
	}

	private static final Object fSyncInstance = new Object();
	public static MSDLModelManager getInstance()
	{
		// Double-checked locking: the unsynchronized check avoids the lock once the instance
		// exists, and the second check stops two threads from both creating one.
		if (fInstance == null)
		{
			synchronized (fSyncInstance)
			{
				if (fInstance == null)
				{
					fInstance = new MSDLModelManager();
				}
			}
		}

		return fInstance;
	}

	public int getPriority() {
		return DVTMixedLangBuilder.getBuilderPriorityForNature("ro.evvono.msdldt.msdlnature");
	}

	public IMSDLModel getMSDLModel() {
		return fModel;
	}

	public IMSDLProject getIMSDLProject(IDVTProject msdlProject) {
		return ((IMSDLProject)msdlProject);
	}

	public IMSDLModule getIMSDLFile(IDVTFile msdlFile) {
		return ((IMSDLModule)msdlFile);
	}

	public MSDLFileInfo getMSDLFileInfo(DVTFileInfo fileInfo) {
		return (MSDLFileInfo)fileInfo;
	}

	public void saveUnfinishedJobs(IProject project) {
	}

	public void cbClean(IProject project) {

		// These collections are shared by all projects, so cleaning any one project empties them
		// for all.
		fTopFilesErrors.clear();
		fTopFilesWarnings.clear();
		fUnreportedErrors.clear();
		fUnreportedWarnings.clear();

		IMSDLProject pssProject = (IMSDLProject) getMSDLModel().getMSDLProject(project);
		if (pssProject == null) {
			return;
		}

		pssProject.clean();

		// Reparse listeners are notified before build listeners.
		notifyReparseListeners(2, project);

		notifyBuildListenersClean(pssProject, true);
	}

	public void cbBuild(DVTFileInfo fileInfo) {
		try {

			// The cast assumes the info was created as MSDLFileInfo; a failure is logged and the
			// file is not recorded.
			MSDLFileInfo pssFileInfo = getMSDLFileInfo(fileInfo);
			IMSDLProject pssProject = (IMSDLProject) getMSDLModel().getMSDLProject(pssFileInfo.getProject());

			if(pssProject != null)
			{
				pssProject.addTopFile(pssFileInfo.getParserPath());
			}

		} catch (Exception err) {
			DVTLogger.INSTANCE.logError(err);
		}
	}

	public void cbPostFullBuild(IProject project, boolean success) {

		DVTLogger.INSTANCE.logDebug("DEBUG: cbPostFullBuild start");

		IMSDLProject pssProject = (IMSDLProject) getMSDLModel().getMSDLProject(project);
		if (pssProject == null) {
			return;
		}

		MSDLCompiler pssParser = pssProject.getMSDLParser();
		if(pssParser == null)
		{
			return;
		}
		//List for errors that couldn't be associated to files 
		NullProtectedList<MSDLProblem> unreportedErrors = new NullProtectedList<MSDLProblem>();
		//List for warnings that couldn't be associated to files 
		NullProtectedList<MSDLProblem> unreportedWarnings = new NullProtectedList<MSDLProblem>();

		List<IDVTFile> pssFiles = new ArrayList<IDVTFile>();

		for(ParserPath  parserPath : pssProject.getTopFiles())
		{
			IFile file = DVTFileUtils.getInstance().getFile(project, parserPath.path);

			// A top file with no workspace file or no local location has its problems collected as
			// unreported instead.
			if(file == null || file.getLocation() == null) {
				// Reads from the compiler are guarded by its own monitor, as in every access in
				// this loop.
				synchronized(pssParser) {
					unreportedErrors.addAll(pssParser.getErrors(parserPath));
					unreportedWarnings.addAll(pssParser.getWarnings(parserPath));
				}
				continue;
			}


			IPath path = file.getLocation();
			String resourcePath = path.toOSString();
			IMSDLModule pssFile = getMSDLModel().getOrCreateMSDLFile(file);
			if (fTopFilesErrors.containsKey(path))
				;


			if (pssFile != null) 
			{
				pssFiles.add(pssFile);
				synchronized(pssParser) {
					pssFile.setEncrypted(pssParser.isEncrypted(parserPath));

					// For example, a parser path written differently from the OS location string
					// yields true even when both name the same file.
					boolean changed = !resourcePath.equals(parserPath.path);
					pssFile.setErrors(pssParser.getErrors(parserPath), changed, resourcePath);
					pssFile.setWarnings(pssParser.getWarnings(parserPath), changed, resourcePath);

					pssFile.setTasks(pssParser.getTasks(parserPath));
				}

			} else {
				synchronized (pssParser) {
					unreportedErrors.addAll(pssParser.getErrors(parserPath));
					unreportedWarnings.addAll(pssParser.getWarnings(parserPath));
				}
			}
		}

		int type = 6;
		
		notifyReparseListeners(1, type, pssFiles);
		notifyReparseListeners(3, project);

		// Only errors that matched no file are pushed to the syntax errors view.
		if(!unreportedErrors.isEmpty()) {
			SyntaxErrorsManager.getInstance().updateProblemsUI(project, unreportedErrors );
		}

		notifyBuildListenersPostFullBuild(pssProject, success);
	}

	public void cbIncrementalBuild(IProgressMonitor monitor, FileCompileInfo fileInfo, IDocument document, boolean saveRFDM) {

		if (fileInfo == null)
			return;
		
		IFile file = fileInfo.getFile();
		if (file == null || !file.exists()) {
			return;
		}

		// Calls the IFile overload, which tells build listeners to clean this one file before it
		// is reparsed.
		cbClean(file);

		IMSDLModule pssFile = getMSDLModel().getOrCreateMSDLFile(file);
		if (pssFile == null)
			return;

		try {
			if (document != null) {
				// Parses the supplied document text, so unsaved editor contents are used instead
				// of the file on disk.
				pssFile.reparse(monitor, document.get(), saveRFDM);
			} else {
				pssFile.reparse(monitor, saveRFDM);
			}
		} catch (Exception err) {
			DVTLogger.INSTANCE.logError(err);
		}
		
		// A module that reports auto-build stop gets no reparse or build notifications.
		if (pssFile.isAutoBuildStop()) { return; }
		
		// The three bits combine to 7.
		int type = 1;
		type |= 2;
		type |= 4;
		notifyReparseListeners(0, type, pssFile);

			IMSDLProject pssProject = (IMSDLProject) getMSDLModel().getMSDLProject(file.getProject());
			MSDLCompiler pssParser = pssProject == null ? null : pssProject.getMSDLParser();

			ParserPath parserPath = pssFile.getParserPath();
			
			RfProject rfProjectUp = RfManager.getInstance().getRfProject(file.getProject());
			// Without a reflection project, a compiler or a parser path, the post-incremental
			// notification is skipped.
			if(rfProjectUp == null || pssParser == null || parserPath == null) { return; }
			
			RfFileDef fileDef = rfProjectUp.getFileDefUsingParserPath(parserPath);
			
			// The AST comes from the project's shared compiler, so it is whatever that compiler
			// parsed last.
			AST ast = pssParser.getFileAST();
			notifyBuildListenersPostIncrementalBuild(new MSDLFileInfo(file.getProject(), parserPath, file, ast, fileDef == null ? -1 : fileDef.getIndex(), saveRFDM));
	}

	/**
	 * Mirrors the tail of cbIncrementalBuild for an instance parse: it uses the given parser and
	 * sends an incremental (not post-incremental) notification.
	 */
	public void cbInstanceIncrementalBuild(MSDLModule msdlFile_p,
			IDVTFileInstance instance, MSDLCompiler parser) {

		if (msdlFile_p == null) return;
		if(msdlFile_p.isAutoBuildStop()) return;
		
		IFile resource = msdlFile_p.getFile();
		
		ParserPath parserPath =  msdlFile_p.getParserPath();
		

		// The module's file must be non-null here, since its project is read without a check.
		RfProject rfProjectUp = RfManager.getInstance().getRfProject(resource.getProject());
		if(rfProjectUp == null || parser == null || parserPath == null) { return; }
		
		RfFileDef fileDef = rfProjectUp.getFileDefUsingParserPath(parserPath);
		
		AST ast = parser.getFileAST();
		notifyBuildListenersIncrementalBuild(new MSDLFileInfo(resource.getProject(), parserPath, resource, ast, fileDef == null ? -1 : fileDef.getIndex(), true));
		
	}

	public void cbRemove(IFile file) {

		// Build listeners are notified of removal only when a module exists for the file.
		IMSDLModule vModule = getMSDLModel().getOrCreateMSDLFile(file);
		if(vModule != null) {
			//update Rf Model map
			notifyBuildListenersRemove(vModule);

		}
	}

	public void cbClean(IFile file) {
		{
			IMSDLModule pssFile = getMSDLModel().getOrCreateMSDLFile(file);
			if (pssFile == null)
				return;


			notifyBuildListenersClean(pssFile);

		}
	}




	public MSDLFileInfo getModuleInfo(DVTFileInfo fileInfo) {

		return (MSDLFileInfo)fileInfo;
	}

	public IMSDLModule getIMSDLModule(IDVTFile msdlFile) {

		return (IMSDLModule) msdlFile;
	}
	/**
	 * Converts the OS path string to an IPath and registers it in both maps with a null value.
	 */
	public void addTopFile(String file) {
		IPath filePath = Path.fromOSString(file);

		fTopFilesErrors.put(filePath, null);
		fTopFilesWarnings.put(filePath, null);
	}

	public void cleanMSDLProject(IProject project) {
		// Delegates to the model, which drops its project entry; the manager's own maps are
		// untouched.
		this.fModel.cleanIDVTProject(project);
	}

}
