package ro.evvono.slndt.test;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.model.IDVTProject;
import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.test.ProductSafe;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.model.reflection.views.CompileOrderViewLabelProvider;
import ro.evvono.edt.base.model.reflection.views.ELayersViewLabelProvider;
import ro.evvono.edt.base.model.reflection.views.THViewLabelProvider;
import ro.evvono.edt.base.model.reflection.views.TypesViewLabelProvider;
import ro.evvono.edt.base.test.AbstractTestHelper;
import ro.evvono.edt.base.ui.editor.hyperlink.RfNamedElementActionHyperlink;
import ro.evvono.slndt.core.SLNDTPlugin;
import ro.evvono.slndt.core.SLNPluginConfig;
import ro.evvono.slndt.model.SLNModelManager;
import ro.evvono.slndt.model.reflection.RfManager;

/**
 * Test-only bridge that exposes SLN view label providers and project operations to test code.
 */
@ForTestingOrDebuggingOnly
public class TestHelper extends AbstractTestHelper {
    private static final TestHelper INSTANCE = new TestHelper();

    /**
     * Label providers are cached in these public static fields and created on first access;
     * setting a field to null forces a new provider.
     */
    public static CompileOrderViewLabelProvider wrp6;
    public static TypesViewLabelProvider wrp2;
    public static THViewLabelProvider wrp4;
    public static ELayersViewLabelProvider wrp5;

    /**
     * The preference store is captured once, when the class initializes, from the SLN plugin.
     */
    private TestHelper() {
        fPreferenceStore = SLNDTPlugin.getInstance().getPreferenceStore();
    }

    @ProductSafe
    public static TestHelper getInstance() {
        return INSTANCE;
    }

    /*
     * Compile Order view start
     */
    static CompileOrderViewLabelProvider getLoadOrderViewProvider() {
        if (wrp6 == null) {
            wrp6 = new CompileOrderViewLabelProvider(SLNPluginConfig.getInstance());
        }
        return wrp6;
    }

    /**
     * Return the text that is displayed for the child argument to this load order rf elements label provider.
     */
    public static String getLoadOrderName(Object theNode) {
        return getLoadOrderViewProvider().getText(theNode);
    }

    /**
     * 
     * @param theProject
     * @param theRfStructName
     * @return The name of the open Editor if everything was OK otherwise it returns an empty String.
     */
    public static String openEditorForStructName(String theProject, String theRfStructName) {
        // Returns an empty string when there is no struct match or no open action can be created.
        // The first struct match with prefix 1 is opened.
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IProject iProject = root.getProject(theProject);
        RfProject rfProject = RfManager.getInstance().getRfProject(iProject);
        // getRfProject is assumed to return non-null for the named project.
        List<RfType> results = rfProject.getStructsWithPrefix(1, theRfStructName);
        RfNamedElementActionHyperlink actionHyperlink;
        if (results != null && !results.isEmpty()) {
            RfNamedElement rfNamedElement = results.get(0);
            actionHyperlink = RfUtils.createOpenAction(SLNPluginConfig.getInstance(), rfNamedElement, iProject, null);
            if (actionHyperlink == null) {
                return "";
            }
            // The title is read from the active editor after opening, which assumes the opened
            // editor became active. This throws if there is no active window, page or editor.
            actionHyperlink.open();
            return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor().getTitle();
        } else {
            return "";
        }
    }

    /**
     * Executes the refactoring rename and calls the API.
     * @param theEditor The editor in which an element is selected.
     */
    public static void executeRefactoringRename(DVTEditor theEditor) {
        executeRefactoringRename(SLNPluginConfig.getInstance(), theEditor);
    }

    /**
     * Does the rename refactoring.
     * @param theRenameRefactorInfo info regarding the RfNamedElement to be renamed and its new name.
     * @return The result of the refactoring.
     */
    public static Object doRenameRefactorE(DVTRenameRefactorInfo theRenameRefactorInfo) {
        return doRenameRefactorE(SLNPluginConfig.getInstance(), theRenameRefactorInfo);
    }
    /*
     * Compile Order view end
     */

    /*
     * Types view start
     */
    static TypesViewLabelProvider getUIRfTypesTreeViewProvider() {
        if (wrp2 == null) {
            wrp2 = new TypesViewLabelProvider(SLNPluginConfig.getInstance());
        }
        return wrp2;
    }

    /**
     * Return the text that is displayed for the child argument to this types view label provider.
     */
    public String getTypesText(Object theNode) {
        return getUIRfTypesTreeViewProvider().getText(theNode);
    }

    /**
     * Return the image that is displayed for the child argument to this types view label provider.
     */
    public Image getTypesImage(Object theNode) {
        return getUIRfTypesTreeViewProvider().getImage(theNode);
    }
    /*
     * Types view end
     */

    /*
     * Type hierarchy view start
     */
    static THViewLabelProvider getRfTypeHierarchyViewProvider() {
        if (wrp4 == null) {
            wrp4 = new THViewLabelProvider(SLNPluginConfig.getInstance());
        }
        return wrp4;
    }

    /**
     * Return the text that is displayed for the child argument to this type hierarchy view label provider.
     */
    public static String getTypeHierarchyText(Object theNode) {
        return getRfTypeHierarchyViewProvider().getText(theNode);
    }

    /**
     * Return the image that is displayed for the child argument to this type hierarchy view label provider.
     */
    public static Image getTypeHierarchyImage(Object theNode) {
        return getRfTypeHierarchyViewProvider().getImage(theNode);
    }
    /*
     * Type hierarchy view end
     */

    /*
     * Layers view start
     */
    static ELayersViewLabelProvider getLayersTableViewProvider() {
        if (wrp5 == null) {
            wrp5 = new ELayersViewLabelProvider(SLNPluginConfig.getInstance());
        }
        return wrp5;
    }

    /**
     * Return the name of the Layer for the argument to this Layer View label provider.
     */
    public static String getLayersName(Object theNode) {
        // Column 0 holds the layer name.
        return getLayersTableViewProvider().getColumnText(theNode,
                0);
    }

    /**
     * Return the name of the struct for the argument to this Layer View label provider.
     */
    public static String getLayersStruct(Object theNode) {
        // Column 1 holds the struct.
        return getLayersTableViewProvider().getColumnText(theNode,
                1);
    }

    /**
     * Return the name of the pack for the argument to this Layer View label provider.
     */
    public static String getLayersPack(Object theNode) {
        // Column 3 holds the pack; column 2 is not exposed here.
        return getLayersTableViewProvider().getColumnText(theNode,
                3);
    }

    /**
     * Return the name of the file for the argument to this Layer View label provider.
     */
    public static String getLayersFileName(Object theNode) {
        // Column 4 holds the file name.
        return getLayersTableViewProvider().getColumnText(theNode,
                4);
    }

    /**
     * Return the line for the argument to this Layer View label provider.
     */
    public static int getLayersLine(Object theNode) {
        // Column 5 holds the line; parseInt throws NumberFormatException if the text is not
        // numeric.
        return Integer.parseInt(getLayersTableViewProvider().getColumnText(theNode,
                5));
    }
    /*
     * Layers view end
     */

    public static IDVTProject getEProject(IProject theProject) {
        return SLNModelManager.getInstance().getModel().getEProject(theProject);
    }

    public static IPreferenceStore getPreferenceStore() {
        return getInstance().fPreferenceStore;
    }

    /**
     * Returns the duration of the last full build of a project.
     */
    public static long getLastFullBuildDuration(IProject theProject) {
        // Assumes the project has an RfProject; a null result would throw.
        return RfManager.getInstance().getRfProject(theProject).getLastFullBuildDuration();
    }

    /**
     * Clean a project.
     */
    public static void cleanProject(IProject theProject) {
        RfManager.getInstance().getRfProject(theProject).clean();
    }

    /*
     * (non-Javadoc)
     *
     * @see ro.evvono.edt.base.test.AbstractTestHelper#getPluginConfig()
     */
    @Override
    public IEPluginConfig getPluginConfig() {
        return SLNPluginConfig.getInstance();
    }
}
