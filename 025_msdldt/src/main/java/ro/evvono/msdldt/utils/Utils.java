package ro.evvono.msdldt.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.indexer.IIdentifierIndexerExtension;
import ro.evvono.dvt.model.indexer.IdentifierIndexerManager;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.custompragma.CustomPragmaUsage;
import ro.evvono.dvt.ui.decorators.DVTAbstractDecorator;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTSemanticFoldingPosition;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.breadcrumb.ThickBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.highlight.DVTHlUtils;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbViewer;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.msdldt.core.MSDLPlugin;
import ro.evvono.msdldt.model.IMSDLModel;
import ro.evvono.msdldt.model.IMSDLProject;
import ro.evvono.msdldt.model.MSDLModelManager;
import ro.evvono.msdldt.model.indexer.IdentifierIndexer;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.semantic.RfSemanticError;
import ro.evvono.msdldt.model.reflection.semantic.SemanticErrorsManager;
import ro.evvono.msdldt.model.reflection.views.MSDLQuickViewersUtil;
import ro.evvono.msdldt.parser.MSDLFileInstance;
import ro.evvono.msdldt.parser.MSDLFileInstancesMap;
import ro.evvono.msdldt.ui.editor.MSDLEditor;
import ro.evvono.msdldt.ui.editor.highlight.MSDLSemanticHighlighter;

public class Utils extends UtilsCommon {
	
	public static String getFileExtension(File f){
		return ro.evvono.dvt.utils.Utils.getFileExtension(f);
	}
	

	
	public static String getFileExtension(String filePath){
		return ro.evvono.dvt.utils.Utils.getFileExtension(filePath);
	}

	public static String getFileNameNoExtension(File f){
		return ro.evvono.dvt.utils.Utils.getFileNameNoExtension(f);
	}
	

	
	public static String getFileNameNoExtension(String filePath){
		return ro.evvono.dvt.utils.Utils.getFileNameNoExtension(filePath);
	}
	
	/**
	 * returns the name with the file extension
	 */
	public static String getFileName(File f){
		return ro.evvono.dvt.utils.Utils.getFileName(f);
	}
	
	/**
	 * Resolves the absolute path against the IProject of rfProject, so rfProject must not be null.
	 */
	public static IResource getFileAdapter(RfProject rfProject, String fullPath) {
		return DVTFileUtils.getInstance().resolveAbsoluteFile(rfProject.getProject(), fullPath);
	}
	
	public static String getCrossPlatformPath(String path) {
		return DVTUtilsCommon.INSTANCE.getCrossPlatformPath(path);
	}
	
	public static void cleanSemanticMarkers(IProject project){
		SemanticErrorsManager.getInstance().clean(project);
	}
	
	
	/**
	 * The map goes from a file name to that file's semantic errors; it is passed on together with
	 * the project's IProject.
	 */
	public static void triggerSemanticMarkers(RfProject rfProject, Map<String, Collection<RfSemanticError>> fileName2error, boolean forceMarkersChange){
  			SemanticErrorsManager.getInstance().reparsed(
			rfProject.getProject(), fileName2error, forceMarkersChange);
	}
	
	/**
	 * Uses syncExec, so the caller blocks until the work is done on the display thread. Every
	 * missing piece along the way, from the editors map to the parser path, ends the method
	 * quietly, and any exception is logged rather than thrown.
	 */
	public static void connectActiveOpenEditor(final RfProject rfProject){
		
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			try {
				if(rfProject.getFileEditors() == null) {
					return;
				}
				
				IWorkbench workbench = PlatformUI.getWorkbench();
				if(workbench == null) {
					return;
				}
				
				IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
				if(window == null) {
					return;
				}
				
				IWorkbenchPage page = window.getActivePage();
				if(page == null) {
					return;
				}
				
				IEditorPart editor = page.getActiveEditor();
				if(editor == null) {
					return;
				}
				
				if(!(editor instanceof MSDLEditor)) {
					return;
				}
				
				// An editor that cannot adapt to a workspace resource has no parser path to
				// connect.
				IFile file = (IFile) editor.getAdapter(IResource.class);
				if (file == null) {
					return;
				}
				
                ParserPath parserPath = rfProject.resource2parser(file);
                if(parserPath == null) {
                    return;
				}
				
                // A compiled file gets the editor's document attached, and a parsing-end notice is
                // sent for a set holding just this one path. A file that is not compiled is
                // instead handed to the quick viewers, which may schedule a reparse.
                if (rfProject.isCompiled(parserPath)) {
                    rfProject.connectFileToDocument(parserPath, (DVTEditor) editor, false);
                    rfProject.notifyParsingEndUsingParserPath(new HashSet<>(Arrays.asList(new ParserPath[]{parserPath})));
				} else {
					MSDLQuickViewersUtil.getInstance().scheduleReparseIfNonTop((DVTEditor) editor);
				}
				
			} catch(Exception e){
				DVTLogger.INSTANCE.logError(e);
        }
		});
	}
	
	public static IIdentifierIndexerExtension getIndexer(IProject project) {
		return IdentifierIndexerManager.getInstance().getProjectIndexer(IdentifierIndexer.class, project);
	}
	
		
	/**
	 * asyncExec returns at once and runs the runnable later on the display thread; a null runnable
	 * is ignored.
	 */
	public static void runOnDisplayThread(Runnable runnable) {
		if(runnable == null){
			return;
		}
		
		PlatformUI.getWorkbench().getDisplay().asyncExec(runnable);
	}

	
	/**
	 * Refreshes the two decorators, identified by id, for this project, so their labels reflect
	 * the latest state.
	 */
	public static void refreshMarkers(RfProject rfProject) {
		DVTAbstractDecorator.refresh("ro.evvono.dvt.CompiledFileDecorator", new Object[] { rfProject });
		DVTAbstractDecorator.refresh("ro.evvono.dvt.DifferentColorsDecorator", new Object[] { rfProject });
	}
	
		/**
		 * Reads the per-file limit on syntactic problems from the project's build configuration.
		 */
		public static int maxIssuesKindNumber(IProject project) {
		int maxIssuesKindNumber = BuildConfigManager.getMaxNofSyntacticProblemsPerFile(project);
		return maxIssuesKindNumber;
	}
	
	public static IMSDLProject getMSDLProject(IProject project) {
		IMSDLModel pssModel = MSDLModelManager.getInstance().getMSDLModel();
		IMSDLProject pssProject = pssModel.getMSDLProject(project);
		
		return pssProject;
	}


	public static IPath getStateLocation() {
		return MSDLPlugin.getDefault().getStateLocation();
	}
	

	/**
	 * Does nothing if either argument is null. The semantic highlighter works on the editor's
	 * current document, and the SEMANTIC_HIGHLIGHT objection is cleared only after highlighting
	 * has been started.
	 */
	public static void startHighlight(IRfFileDef rfFileDef, DVTEditor dvtEditor) {
		if (rfFileDef == null || dvtEditor == null) {
			return;
		}
		
		
		DVTHlUtils.startHighlight(rfFileDef, dvtEditor, new MSDLSemanticHighlighter(dvtEditor.getDocument()),
            MSDLPlugin.getDefault(), "highlight.semantic");

    	ObjectionManager.getInstance().clear(Objection.SEMANTIC_HIGHLIGHT);
    	}

	
		/**
		 * Any exception, outside the category removal, is logged and swallowed, so callers see no
		 * failure.
		 */
		public static void connectPragmaCodePositions(IDocument document, RfFileDef rfFileDef, Set<DVTSemanticFoldingPosition> dvtSemanticFoldingPositions) {
			try {
		if (document == null || rfFileDef == null || dvtSemanticFoldingPositions == null){
			return;
		}
		
		// Removing and re-adding the category drops every stale position from the previous run in
		// one step; if the removal fails it is logged and the category is still added.
		if (document.containsPositionCategory("CUSTOM_PRAGMA")) {
			try {
				document.removePositionCategory("CUSTOM_PRAGMA");
            } catch (Exception ex) {
                DVTLogger.INSTANCE.logError(ex);
            }
        }
        document.addPositionCategory("CUSTOM_PRAGMA");
		
			if (BuildConfigManager.getCustomPragmas(rfFileDef.getRfProject().getProject()).isEmpty()) {
				return;
            }
                
		Collection<CustomPragmaUsage> pragmas = getCustomPragmas(rfFileDef.getRfProject(), rfFileDef.getParserPath());
			// Null means no file instances were found for the path. Listeners are still notified
			// so that the positions dropped above are reflected.
			if (pragmas == null) {
				ro.evvono.dvt.utils.Utils.notifyHighlightPositionsChange(document, "CUSTOM_PRAGMA");
				return;
			}
			
		ro.evvono.dvt.ui.Utils.addCustomPragmasPositions(pragmas, dvtSemanticFoldingPositions, document);
		
			ro.evvono.dvt.utils.Utils.notifyHighlightPositionsChange(document, "CUSTOM_PRAGMA");
			} catch(Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
	}
	public static List<CustomPragmaUsage> getCustomPragmas(RfProject rfProject, ParserPath parserPath) {
		if ( rfProject == null || parserPath == null) {
			return null;
		}
		
		MSDLFileInstancesMap fileInstancesMap = rfProject.getFileInstancesMap();
		if (fileInstancesMap == null) {
			return null;
		}
		
		List<MSDLFileInstance> fileInstances = fileInstancesMap.getFileInstances(parserPath);
		if (fileInstances == null || fileInstances.isEmpty()) {
			return null;
		}
		
		List<CustomPragmaUsage> res = new ArrayList<>();
		for (MSDLFileInstance fi : fileInstances) {
			res.addAll(fi.getCustomPragmas());
		}
		
		return res;
	}

	
	public static void setCustomPragmas(RfProject rfProject, ParserPath parserPath, List<CustomPragmaUsage> pragmas) {
		if ( rfProject == null || parserPath == null) {
			return;
		}
		
		MSDLFileInstancesMap fileInstancesMap = rfProject.getFileInstancesMap();
		if (fileInstancesMap == null) {
			return;
		}
		
		List<MSDLFileInstance> fileInstances = fileInstancesMap.getFileInstances(parserPath);
		if (fileInstances == null || fileInstances.isEmpty()) {
			return;
		}
		
		for (MSDLFileInstance fi : fileInstances) {
			fi.cleanCustomPragmas();
        }
        
		fileInstances.get(0).setCustomPragmas(pragmas);
	}
	
	
	/**
	 * Reads the integer preference "editor.numberOfLines" from the plugin store; an unset key
	 * gives the store's integer default of 0.
	 */
	public static int getCodeFoldingNofLines() {
		return MSDLPlugin.getDefault().getPreferenceStore().getInt("editor.numberOfLines");
	}
		/**
		 * Requires an active window and page, and returns quietly without them. The rebuild runs
		 * asynchronously on the display thread from the editor's current cursor scope and cursor;
		 * failures are logged by message only.
		 */
		public static void startUpdateScopeBreadcrumb(final DVTEditor dvtEditor){
		if(dvtEditor == null){
			return;
		}
		IWorkbenchWindow activeWorkbenchWindow = DVTUiUtils.getActiveWorkbenchWindow();
		if(activeWorkbenchWindow == null){
			return;
		}
		IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
		if(activePage == null){
			return;
		}
		
		// For a hidden editor the viewers are only marked model-ready; because the editor is not
		// visible, changeReadOnlyState is not called for it.
		if(!activePage.isPartVisible(dvtEditor)){
			setReadOnlyBreadcrumbs(dvtEditor, false);
			return;
		}
		
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
				try{
					setReadOnlyBreadcrumbs(dvtEditor, false);
					ScopeBreadcrumbConfiguration configuration = new ScopeBreadcrumbConfiguration(dvtEditor.getCursorScopeForBreadcrumb(true), dvtEditor.getCursor(), 
									(IFile) dvtEditor.getAdapter(IResource.class), true);
					dvtEditor.updateBreadcrumb(ScopeBreadcrumbViewer.class, configuration);
				}catch (Exception e) {
					DVTLogger.INSTANCE.logError(e.getMessage());
				}
		});
	}
	
	/**
	 * enabled false marks each thick breadcrumb viewer as model-ready, and enabled true marks it
	 * not ready; other viewer types are skipped. dvtEditor must not be null once an active page
	 * exists.
	 */
	public static void setReadOnlyBreadcrumbs(final DVTEditor dvtEditor, boolean enabled) {

		IWorkbenchWindow activeWorkbenchWindow = DVTUiUtils.getActiveWorkbenchWindow();
		if(activeWorkbenchWindow == null){
			return;
		}
		IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
		if(activePage == null){
			return;
		}
		
		// Whether changeReadOnlyState is called depends only on the editor being visible, not on
		// the value of enabled.
		boolean readOnly = false;
		if(activePage.isPartVisible(dvtEditor)){
			readOnly = true;
		}
		
		List<AbstractBreadcrumbViewer> breadcrumbViewers = dvtEditor.getBreadcrumbViewers();
		for(AbstractBreadcrumbViewer breadcrumbViewer : breadcrumbViewers){
			if(!(breadcrumbViewer instanceof ThickBreadcrumbViewer)){
				continue;
			}
			((ThickBreadcrumbViewer)breadcrumbViewer).setModelReady(!enabled);
			if(readOnly){
				((ThickBreadcrumbViewer)breadcrumbViewer).changeReadOnlyState();
			}
		}

	}
	
	

}
