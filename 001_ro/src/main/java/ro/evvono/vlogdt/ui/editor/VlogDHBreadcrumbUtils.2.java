package ro.evvono.vlogdt.ui.editor;

import java.util.Iterator;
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

/**
 * Verilog specific Design Hierarchy breadcrumb
 * 
 */
public class VlogDHBreadcrumbUtils extends DHBreadcrumbUtils {

	/**
	 * Singleton
	 */
	private static VlogDHBreadcrumbUtils instance = null;

	/**
	 * Monitor used only while creating the singleton.
	 */
	private static final Object lock = new Object();

	/**
	 * Instantiates only 1 VlogBreadcrumUtils
	 * 
	 * @return The single instance of VlogBreadcrumbUtils
	 */
	public static DHBreadcrumbUtils getInstance() {
		// The null check is outside the lock and not repeated inside, so concurrent first calls
		// can each create an instance; the last assignment wins.
		if (instance == null) {
			synchronized (lock) {
				instance = new VlogDHBreadcrumbUtils();
			}
		}
		return instance;
	}

    /**
     * Checks if the breadcrumb's host is supported by the class
     * 
     * @param host
     * @return
     */
    @Override
    protected boolean isHostSupported(IDVTBreadcrumbHost host) {
        // cast to DVTEditor, since the host is an editor, in all cases
        DVTEditor currentEditor = (DVTEditor) host;

        // Missing project, reflection project, Verilog path provider or Verilog file instance all
        // yield true: the host is supported by default.
        IProject project = host.getProject();
        if (project == null)
            return true;

        RfProject rfp = RfManager.getInstance().getRfProject(project);
        if (rfp == null)
            return true;

        IDesignPathProvider projectPath = currentEditor.getDesignPathProvider();
        if (! (projectPath instanceof VlogDesignPathProvider))
            return true;

        // The instance seen through this editor's design path; when the file is not on that path,
        // the first known instance is used instead.
        IDVTFileInstance parserFileInstance = projectPath.getFileInstance(currentEditor.getFile(), true);

        if (parserFileInstance == null) {
            // file is not in path of this editor
            // get first file instance
            parserFileInstance = findFileInstance(currentEditor);
        }

        // return true if not a verilog file instance
        if (! (parserFileInstance instanceof VlogFileInstance))
            return true;

        // From here the answer depends on the file's visibility in the design path.
        return isInstanceVisible((VlogFileInstance) parserFileInstance, rfp,
                (VlogDesignPathProvider) projectPath);

    }

    /**
     * Finds the first instance of a file
     * 
     * @param host the host of the breadcrumb
     * @return <b>IDVTFileInstance</b> first instance of the file
     */
    private IDVTFileInstance findFileInstance(DVTEditor host) {
        // get the rfp from current file
        IFile file = host.getFile();

        // Each lookup step may fail and then yields null, which the caller treats as "not a
        // Verilog instance", so true.
        if (file == null)
            return null;

        IProject project = file.getProject();
        RfProject rfProject = RfManager.getInstance().getRfProject(project);

        if (rfProject == null)
            return null;

        RfFileDef rff = rfProject.getFile(file);
        if (rff == null)
            return null;

        List<IDVTFileInstance> parserFileInstances = RfMixedLangManager.getInstance().getFileInstances(file.getProject(),
                rff.getParserPath());

        if (parserFileInstances == null || parserFileInstances.isEmpty())
            return null;

        // With several instances of the same file, only the first in the list is considered.
        return parserFileInstances.get(0);
    }

    /**
     * Checks if the instance is visible
     * 
     * @param parserFileInstance instance to check
     * @param rfProject project
     * @param projectPath projectPath in which this instance needs to be visible
     * @return <b>true</b> - if the instance is visible, <b>false</b> otherwise
     */
    private boolean isInstanceVisible(VlogFileInstance parserFileInstance, RfProject rfProject,
            VlogDesignPathProvider projectPath) {

        // Unlike the caller, missing data here means not supported.
        if (parserFileInstance == null)
            return false;

        RfFileDef file = rfProject.getFile(parserFileInstance.getParserPath());
        if (file == null)
            return false;

        // A file with no semantic scope is treated as visible.
        RfNamedElement scope = parserFileInstance.getSemanticScope();
        if (scope == null)
            return true;

        // if it is scope, check if the module is active in this path. if if is
        // active, then return false since we shouldn't add any breadcrumb in
        // the menu. otherwise, check if the file is replaced by a design unit
        Object declaration = scope.getDeclaration();
        // The enclosing scope being a design unit already means no breadcrumb is added.
        if (projectPath.isDesignUnit(declaration))
            return false;

        return isFileVisible(file, projectPath);
    }

    /**
     * Checks if the <code>fileDef</code> is visible
     * 
     * @param fileDef file to check
     * @param projectPath projectPath to check against
     * @return <b>true</b> - if the <code>fileDef</code> is visible, <b>false</b>
     * otherwise
     */
    private boolean isFileVisible(RfFileDef fileDef, VlogDesignPathProvider projectPath) {

        // A file with no children cannot be replaced by a design unit, so it is visible.
        if (fileDef.getChildren() == null)
            return true;

        for (RfDefElement el : fileDef.getChildren()) {
            // Any single child being a design unit is enough to hide the file.
            if (projectPath.isDesignUnit((Object) el))
                return false;
        }

        return true;
    }
}
