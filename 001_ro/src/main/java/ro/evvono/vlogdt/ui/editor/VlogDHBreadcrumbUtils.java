/*
 * Decides whether the design-hierarchy breadcrumb supports an editor host. isHostSupported answers
 * true whenever the project, model project, design path provider or file instance cannot be
 * resolved. Once a VlogFileInstance is found, checkScope and checkChildren ask the path provider
 * about the file's semantic scope and its top-level definitions. getInstance hands out one shared
 * instance, created on the first call.
 */
package ro.evvono.vlogdt.ui.editor;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.pathmanager.IDesignPathProvider;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.ui.editor.pathmanager.VlogDesignPathProvider;

public class VlogDHBreadcrumbUtils extends DHBreadcrumbUtils {
	private static VlogDHBreadcrumbUtils instance;
	private static final Object lock = new Object();

	/**
	 * Creates the shared instance when the field is still null and returns the stored one from
	 * then on.
	 */
	public static DHBreadcrumbUtils getInstance() {
		if (instance == null) {
			synchronized (lock) {
				instance = new VlogDHBreadcrumbUtils();
			}
		}

		return instance;
	}

	@Override
	protected boolean isHostSupported(IDVTBreadcrumbHost host) {
		// The cast requires every host passed in to be a DVTEditor.
		DVTEditor dvtEditor = (DVTEditor) host;

		IProject project = host.getProject();
		if (project == null)
			return true;
		RfProject rfProject = RfManager.getInstance().getVlogProject(project);
		if (rfProject == null)
			return true;

		IDesignPathProvider pathProvider = dvtEditor.getPathProvider();
		if (!(pathProvider instanceof VlogDesignPathProvider))
			return true;

		// The path provider is asked first; when it returns null, the first instance registered
		// for the file's parser path is used.
		IDVTFileInstance fileInstance = pathProvider
				.loadFileInstance(dvtEditor.getFile2(), true);
		if (fileInstance == null)
			fileInstance = findFileInstance(dvtEditor);
		if (!(fileInstance instanceof VlogFileInstance))
			return true;

		return checkScope((VlogFileInstance) fileInstance, rfProject,
				(VlogDesignPathProvider) pathProvider);
	}

	@SuppressWarnings("rawtypes")
	private IDVTFileInstance findFileInstance(DVTEditor editor) {
		IFile file = editor.getFile2();
		if (file == null)
			return null;

		IProject project = file.getProject();
		RfProject rfProject = RfManager.getInstance().getVlogProject(project);
		if (rfProject == null)
			return null;

		RfFileDef fileDef = rfProject.getFile(file);
		if (fileDef == null)
			return null;

		List instances = RfMixedLangManager
				.getInstance().getFileInstances(project,
						fileDef.getParserPath());
		return (instances != null && !instances.isEmpty()) ? (IDVTFileInstance) instances.get(0)
				: null;
	}

	/**
	 * Gives false when the file has no model definition, and true when the instance has no
	 * semantic scope. When the scope's declaration is supported it gives false; otherwise
	 * checkChildren decides.
	 */
	private boolean checkScope(VlogFileInstance fileInstance,
			RfProject rfProject, VlogDesignPathProvider pathProvider) {
		if (fileInstance == null)
			return false;

		RfFileDef rfFile = rfProject.getFile(fileInstance.getParserPath());
		if (rfFile == null)
			return false;

		RfNamedElement scopeElem = fileInstance.getSemanticScope();
		if (scopeElem == null)
			return true;
		if (pathProvider.isSupported((Object) scopeElem.getDeclaration()))
			return false;

		return checkChildren(rfFile, pathProvider);
	}

	/**
	 * Gives true when the file has no children or none of them is supported. For example, two
	 * definitions of which the second is supported give false. Every child must be an
	 * RfDefElement, or the cast fails.
	 */
	private boolean checkChildren(RfFileDef fileDef,
			VlogDesignPathProvider pathProvider) {
		if (fileDef.getChildren() == null)
			return true;

		for (Object child : fileDef.getChildren()) {
			RfDefElement element = (RfDefElement) child;
			if (pathProvider.isSupported((Object) element)) {
				return false;
			}
		}

		return true;
	}
}
