package ro.evvono.edt.base.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameDelegate;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfArg;
import ro.evvono.edt.base.model.reflection.RfEvent;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfMacro;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.RfVar;
import ro.evvono.edt.base.ui.refactor.rename.ERenameDelegate;

/**
 * handler used for RenameRefactoring for e-Language
 */
public class ERenameRefactorAction extends ERenameRefactorActionCommon {
  
  private IEPluginConfig fPluginConfig;

  /**
   * @param bundle
   * @param prefix
   * @param editor
   */
  public ERenameRefactorAction(ResourceBundle bundle, String prefix, DVTEditor editor, IEPluginConfig pluginConfig) {
    super(bundle, prefix, editor);
    
    this.fPluginConfig = pluginConfig;
  }

  @Override
  protected String getUnsupportedElementMessage() {
    return UNSUPPORTED_ELEMENT_MESSAGE;
  }

  @Override
  protected String getPredefinedElementMessage() {
    return PREDEFINED_ELEMENT_MESSAGE;
  }


  /**
   * Any failure is logged and treated as "no rename info", so the base action reports the element
   * as unsupported instead of throwing.
   */
  @Override
  protected DVTRenameRefactorInfo getRefactorinfo(ITextEditor editor, IDocument document, int offset) {
    try {
      // The resource is taken from the editor adapter, so editors that are not backed by a
      // workspace file produce no rename.
      IResource file = (IResource) editor.getAdapter(IResource.class);
      if (file == null) {
        return null;
      }
      IProject project = file.getProject();
      if (project == null) {
        return null;
      }

      // If the project has not been loaded into the reflection model, the result is null.
      RfProject rfProject = this.fPluginConfig.getRfManager().getRfProject(project);
      if (rfProject == null) {
        return null;
      }

      return innerGetRefactorinfo(editor, document, offset, project, rfProject);
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
      return null;
    }
  }

  @Override
  protected DVTRenameDelegate getRefactorDelegate(DVTRenameRefactorInfo refactorinfo) {
    // The third argument is passed as true to every delegate this action creates.
    return new ERenameDelegate(fPluginConfig, refactorinfo, true);
  }

  /**
   * Maps each element kind to a search type code. The order of the checks matters where one Rf
   * class extends another: the first match wins, and 9 is the fallback.
   */
  @Override
  protected int getSearchTypeConstant(RfNamedElement namedElement) {
    if (namedElement instanceof RfType) {
      return 0;
    } else if (namedElement instanceof RfEvent) {
      return 3;
    } else if (namedElement instanceof RfMacro) {
      return 5;
    } else if (namedElement instanceof RfField) {
      return 2;
    } else if (namedElement instanceof RfMethod) {
      return 1;
    } else if (namedElement instanceof RfArg) {
      return 11;
    } else if (namedElement instanceof RfVar) {
      return 10;
    } else {
      return 9;
    }
  }
}
