/*
 * Static helpers that link VLOG interpreter contributors to workbench views. Each getter asks
 * XContributors for the VLOG contributor registered under a view id. It either casts that
 * contributor to the expected interface or throws IllegalStateException. Each show method reads
 * the element at the exact cursor and rejects an unsuitable one with a status message. Otherwise
 * it builds a GoToInfo from the active editor and passes both to the view opened by id.
 */
package ro.evvono.dvt.interpreter;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.config.db.ConfigDBRevealType;
import ro.evvono.dvt.ui.views.config.db.ConfigDBView;
import ro.evvono.dvt.ui.views.config.db.IXConfigDBContributor;
import ro.evvono.dvt.ui.views.factory.overrides.FactoryOverridesView;
import ro.evvono.dvt.ui.views.factory.overrides.IXFactoryOverridesContributor;
import ro.evvono.dvt.ui.views.registers.IXRegistersContributor;
import ro.evvono.dvt.ui.views.registers.RegistersView;

public interface XViewsUtils {
  /**
   * Interface fields are implicitly public static final; each launch configuration class name is
   * paired with a label and a name that hold the same text.
   */
  String uvmRuntimeElaborationConfigClass = "ro.evvono.vlogdt.interp.UVMRuntimeElaborationLaunchConfiguration";
  String dvtRunAllConfigClass = "ro.evvono.vlogdt.interp.DVTRunAllLaunchConfiguration";
  String uvmRuntimeElaborationLabel = "UVM Runtime Elaboration";
  String dvtRunAllLabel = "DVT Run All";
  String uvmRuntimeElaborationName = "UVM Runtime Elaboration";
  String dvtRunAllName = "DVT Run All";
  
  
  /**
   * Finds and returns the VLOG XVH contributor.
   * @throws IllegalStateException if there is no VLOG XVH contributor
   */
  @NotNull
  static IXVHContributor getVhContributor() {
    // Lookup is keyed by language kind and view id; a missing entry and an entry of another type
    // both reach the exception, since instanceof is false for null.
    IXContributor xVhContributor = XContributors.findContributor(LanguageKind.VLOG, "ro.evvono.dvt.ui.views.VerificationHierarchyView");
    if (!(xVhContributor instanceof IXVHContributor)) {
      throw new IllegalStateException("VLOG XVH contributor not found");
    } else {
      return (IXVHContributor)xVhContributor;
    }
  }

  /**
   * Finds and returns the VLOG XRegisters contributor.
   * @throws IllegalStateException if there is no VLOG XRegisters contributor
   */
  @NotNull
  static IXRegistersContributor getRegistersContributor() {
    IXContributor xRegistersContributor = XContributors.findContributor(LanguageKind.VLOG, "ro.evvono.dvt.ui.views.RegistersView");
    if (!(xRegistersContributor instanceof IXRegistersContributor)) {
      throw new IllegalStateException("VLOG Registers contributor not found");
    } else {
      return (IXRegistersContributor)xRegistersContributor;
    }
  }
  
  /**
   * Finds and returns the VLOG XFactoryOverrides contributor.
   * @throws IllegalStateException if there is no VLOG XFactoryOverrides contributor
   */
  @NotNull
  static IXFactoryOverridesContributor getFactoryOverridesContributor() {
    IXContributor xFactoryOverridesContributor = XContributors.findContributor(LanguageKind.VLOG, "ro.evvono.dvt.ui.views.FactoryOverridesView");
    if (!(xFactoryOverridesContributor instanceof IXFactoryOverridesContributor)){
      throw new IllegalStateException("VLOG Factory Overrides contributor not found!");
    } else {
      return (IXFactoryOverridesContributor)xFactoryOverridesContributor;
    }
  }
  
  /**
   * Checks if the IXFactoryOverridesContributor is found or not
   */
  static boolean hasFactoryOverridesContributor() {
    // Only tests for a non-null entry, not its type, so getFactoryOverridesContributor can still
    // throw when this returns true.
    if(XContributors.findContributor(LanguageKind.VLOG, "ro.evvono.dvt.ui.views.FactoryOverridesView") != null ) {
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * Returns the contributors for {@link LanguageKind#VLOG}
   */
  static List<IXContributor> getVlogContributors() {
    return XContributors.findContributorsByKind(LanguageKind.VLOG);
  }

  /**
   * Shows the Factory Overrides view
   */
  static void showFactoryOverrides() {
    // The element must be a method whose name passes isSetOverrideName; either failure shows the
    // same status message and returns before any view is opened.
    IRfNamedElement element = RfMixedLangManager.getInstance().getElementAtExactCursor();
    
    if(!(element instanceof IRfMethodElement)) {
      ViewsUtils.showStatusMessage(2, "Factory Overrides",
          "The Factory Overrides view shows factory overrides functions calls.\nPlease place the cursor on a valid element.");
      return;
    }
    if(!IXFactoryOverridesConstants.isSetOverrideName(element.getName())) {
      ViewsUtils.showStatusMessage(2, "Factory Overrides",
          "The Factory Overrides view shows factory overrides functions calls.\nPlease place the cursor on a valid element.");
      return;
    }
    
    // Built before the view is opened, from whichever editor is active at this point.
    GoToInfo goToInfo =  createCurrentGoToInfo();
    
    // Navigation happens only if the returned part is a FactoryOverridesView; any other result
    // ends the call quietly.
    IViewPart viewPart = ViewsUtils.getViewById("ro.evvono.dvt.ui.views.FactoryOverridesView", true);
    if(viewPart instanceof FactoryOverridesView) {
      FactoryOverridesView factoryOverridesView = (FactoryOverridesView) viewPart;
      factoryOverridesView.navigateTo(goToInfo, element);
    }
    
  }

  /**
   * Requires an active editor that is a DVTEditor and whose input adapts to IFile, otherwise the
   * casts throw ClassCastException or the dereferences throw NullPointerException. The third
   * argument to GoToInfo.of is always -1, and breadcrumb text is passed only when
   * VHBreadcrumbUtils returns an input for the editor.
   */
  static GoToInfo createCurrentGoToInfo() {
    IEditorPart activeEditor = DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();
    IFile file = activeEditor.getEditorInput().getAdapter(IFile.class);
    
    int line = ((DVTEditor) activeEditor).getRevision();
    int defaultRevision = ((DVTEditor) activeEditor).getDefaultRevision();
    String filePath = file.getLocation().toOSString();
    
    BreadcrumbInput breadcrumbInput = VHBreadcrumbUtils.forViewer(VHBreadcrumbViewer.class, (DVTEditor)activeEditor);
    
    GoToInfo goToInfo;
    if (breadcrumbInput != null) {
      goToInfo = GoToInfo.of(filePath, line, -1, defaultRevision, breadcrumbInput.toString(), LanguageKind.VLOG);
    } else {
      goToInfo = GoToInfo.of(filePath, line, -1, defaultRevision, null, LanguageKind.VLOG);
    }
    
    return goToInfo;
  }
  
  /**
   * Finds and returns the VLOG Config DB Contributor.
   * @throws IllegalStateException if there is no Config DB Contributor
   */
  @NotNull
  static IXConfigDBContributor getConfigDbContributor() {
    // Same lookup as the other getters with the type test inverted; a null or wrongly typed entry
    // throws.
    IXContributor xx= XContributors.findContributor(LanguageKind.VLOG, "ro.evvono.dvt.ui.views.ConfigDBView");
    if (xx instanceof IXConfigDBContributor) {
      return (IXConfigDBContributor)xx;
    } else {
      throw new IllegalStateException("VLOG Config DB contributor not found!");
    }
  }

  /**
   * Shows the Registers View
   */
  static void showRegisters() {
    IRfNamedElement element = RfMixedLangManager.getInstance().getElementAtExactCursor();
    // Unlike the method-based views, the Registers view needs a field element at the cursor.
    if(! (element instanceof IRfFieldElement)) {
      ViewsUtils.showStatusMessage(2, "Registers View",
          "The Registers View shows registers/registers block create calls.\nPlease place the cursor on a valid element.");
      return;
    }
    
    IEditorPart activeEditor = DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();
    IFile file = activeEditor.getEditorInput().getAdapter(IFile.class);

    int line = ((DVTEditor) activeEditor).getRevision();
    int defaultRevision = ((DVTEditor) activeEditor).getDefaultRevision();
    String filePath = file.getLocation().toOSString();

    // Built inline rather than through createCurrentGoToInfo, so no breadcrumb text is attached.
    GoToInfo goToInfo = GoToInfo.of(filePath, line, -1, defaultRevision, null, LanguageKind.VLOG);
    
    // An element with no project ends the call silently after the GoToInfo is built, with no
    // status message and no view opened.
    if(element.getRfProject() == null)
      return;
    

    IViewPart viewPart = ViewsUtils.getViewById("ro.evvono.dvt.ui.views.RegistersView", true);
    if(viewPart instanceof RegistersView) {
      RegistersView registersView = (RegistersView) viewPart;
      //show the Registers view
      registersView.goTo(goToInfo, element);
    }
  }

  /**
   * Copies the public fields of an existing GoToInfo through the superclass constructor and adds a
   * ConfigDBRevealType, so ConfigDBView receives the reveal choice together with the location.
   */
  class GoToInfoWithRevealType extends GoToInfo {
    private final ConfigDBRevealType revealType;
    public GoToInfoWithRevealType(GoToInfo goToInfo, ConfigDBRevealType revealType) {
      super(goToInfo.filePath, goToInfo.offset, goToInfo.virtualOffset, goToInfo.line, goToInfo.endLine, goToInfo.text, goToInfo.languageKind);
      this.revealType = revealType;
    }

    public ConfigDBRevealType getRevealType() {
      return revealType;
    }
    
  }
  
  /**
   * Shows the Config DB view
   * @param revealType {@link ConfigDBRevealType}
   */
  static void showConfigDb(ConfigDBRevealType revealType) {
    IRfNamedElement element = RfMixedLangManager.getInstance().getElementAtExactCursor();

    // Any method element is accepted here; there is no name check as in showFactoryOverrides.
    if(!(element instanceof IRfMethodElement)) {
      ViewsUtils.showStatusMessage(2, "Config DB",
          "The Config DB view shows setters and getters functions calls.\nPlease place the cursor on a valid element.");
      return;
    }
    
    GoToInfo goToInfo =  createCurrentGoToInfo();
    
    IViewPart viewPart = ViewsUtils.getViewById("ro.evvono.dvt.ui.views.ConfigDBView", true);
    if(viewPart instanceof ConfigDBView) {
      ConfigDBView configDBView = (ConfigDBView) viewPart;
      // The reveal type travels inside the GoToInfo subclass rather than as a separate argument.
      configDBView.navigateTo(new GoToInfoWithRevealType(goToInfo, revealType), element);
    }
  }
  
  /**
   * The interpreter-wide XUtils.debugEnabled flag overrides the caller's conditions; when it is off the
   * result is always false.
   */
  static boolean isEnabled(boolean baseEnablementConditions) {
    if(!XUtils.debugEnabled)
      return false;
    return baseEnablementConditions;
  }
}
