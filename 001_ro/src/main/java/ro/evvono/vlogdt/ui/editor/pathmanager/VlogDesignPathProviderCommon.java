/*
 * Decides which reflection elements the design path manager treats as design scopes and which
 * items it tracks within them, filters elements resolved inside a scope, and keeps path and
 * file-instance data as session properties on the workspace file. isSupported picks the scope
 * kinds, while accepts, isDefRelevant and isFieldRelevant narrow what is followed, and
 * getRelatedElements collects a def's named elements. resolveElement drops ports and parameters
 * that the resolved scope itself lists. onFileOpened and onPathSelected share the
 * ElementPathFromScopeName property: onFileOpened overwrites it, while onPathSelected writes it
 * only while it is unset.
 */
package ro.evvono.vlogdt.ui.editor.pathmanager;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManagerUtils;
import ro.evvono.dvt.ui.editor.pathmanager.IDesignPathProvider;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vlogdt.model.reflection.RfCheckerDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlockDef;
import ro.evvono.vlogdt.model.reflection.RfInstanceDef;
import ro.evvono.vlogdt.model.reflection.RfInterfaceDef;
import ro.evvono.vlogdt.model.reflection.RfModuleDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfPortDef;
import ro.evvono.vlogdt.model.reflection.RfPrimitiveDef;
import ro.evvono.vlogdt.model.reflection.RfProgramDef;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.utils.VlogFileUtils;

/**
 * Verilog/SystemVerilog design path provider.
 * <p>
 * This common base class centralizes the shared behavior used by the path
 * manager infrastructure:
 * deciding which elements are design elements, filtering resolved
 * elements, recording selected paths in the owning resource, and
 * publishing session state for the opened editor.
 */
public abstract class VlogDesignPathProviderCommon implements IDesignPathProvider {

  /**
   * Modules, generate blocks, primitives, programs, interfaces and checkers
   * are supported.
   */
  @Override
  public boolean isSupported(Object element) {

    // Any other element kind, including null, falls through to false.
    if (element instanceof RfModuleDef
        || element instanceof RfGenerateBlockDef
        || element instanceof RfPrimitiveDef
        || element instanceof RfProgramDef
        || element instanceof RfInterfaceDef
        || element instanceof RfCheckerDef) {

      return true;
    }

    return false;
  }

  /**
   * Accepts instances, ports and net fields.
   */
  @Override
  public boolean accepts(Object object) {

    if (object instanceof RfInstanceDef) {
      return true;
    }

    if (object instanceof RfPortDef) {
      return true;
    }

    // Field defs count only when their named element is an RfField flagged as a net; every other
    // field is rejected.
    if (isNetFieldDef(object)) {
      return true;
    }

    return false;
  }

  private boolean isNetFieldDef(Object object) {

    if (!(object instanceof RfFieldDef)) {
      return false;
    }

    RfNamedElement namedElement = ((RfFieldDef)object).getNamedElement();

    if (!(namedElement instanceof RfField)) {
      return false;
    }

    return ((RfField)namedElement).isNet();
  }

  // named elements declared by the def element
  @Override
  public Set<IRfNamedElement> getRelatedElements(IRfDefElement rfDefElement) {

    // Defs of other implementations give an immutable empty set rather than null.
    if (!(rfDefElement instanceof RfDefElement)) {
      return Collections.emptySet();
    }

    // Copying into a new HashSet collapses duplicates and keeps later changes to the returned set
    // away from the def's own list.
    return new HashSet<IRfNamedElement>(((RfDefElement)rfDefElement).getNamedElements());
  }

  @Override
  public boolean isDefRelevant(IRfDefElement def) {
    return def instanceof RfInstanceDef;
  }

  @Override
  public boolean isFieldRelevant(IRfFieldElement fieldElement) {
    // Parameters and type parameters are excluded even when they are RfField instances, and fields
    // of any other class are excluded too.
    return !fieldElement.isParameter() && !fieldElement.isTypeParameter() && (fieldElement instanceof RfField);
  }

  @Override
  public IRfNamedElement resolveElement(IRfNamedElement element, IRfDesignElement resolvedScope, boolean directlyResolved) {

    // Direct resolutions are returned as they are.
    if (directlyResolved) {
      // Direct resolutions skip every filter below, including the skipped-element check.
      return element;
    }

    // Only design elements, ports and parameter fields get past this point; anything else resolved
    // indirectly yields null.
    if (isSkippedElement(element)) {
      return null;
    }

    if (element instanceof RfPort) {
      // A port that the resolved scope lists among its own ports is dropped, so only ports found
      // elsewhere survive.
      List<?> ports = resolvedScope.getPortsWithPrefix("", 2);

      if (ports != null && ports.contains(element)) {
        return null;
      }
    }

    if (element instanceof RfField && ((RfField)element).isParameter()) {
      // A parameter can only be checked against a scope that is an RfNamedElement; with any other
      // scope it is dropped.
      if (!(resolvedScope instanceof RfNamedElement)) {
        return null;
      }

      List<?> parameters = ((RfNamedElement)resolvedScope).getParametersWithPrefix("", 128, 2, 1);

      if (parameters != null && parameters.contains(element)) {
        return null;
      }
    }

    // Design elements, and ports or parameters not found in the scope's own lists, come back
    // unchanged.
    return element;
  }

  /**
   * Returns false for exactly the three kinds resolveElement goes on to handle: design elements,
   * ports and parameter fields.
   */
  private boolean isSkippedElement(IRfNamedElement element) {
    if (element instanceof IRfDesignElement) {
      return false;
    } else if (element instanceof RfPort) {
      return false;
    } else if (element instanceof RfField && ((RfField)element).isParameter()) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Sets the element path, file instance and breadcrumb inhibit session
   * properties on the opened file.
   */
  @Override
  public void onFileOpened(IProject project, DVTEditor editor, IDVTFileInstance editableFileInstance, String fileName) {
    
	try {
	  if(!(editableFileInstance instanceof VlogFileInstance)) {
	    return;
	  }

	  // Without a semantic scope there is nothing to compute a path from, so no properties are
	  // set.
	  RfNamedElement resolvedDesignElement = ((VlogFileInstance)editableFileInstance).getSemanticScope();

	  if(resolvedDesignElement == null) {
	    return;
	  }

	  IFile f = VlogFileUtils.getInstance().getFile(project, fileName);

	  if(f == null) {
	    return;
	  }

	  // The path is looked up for the file's semantic scope and stored below together with the
	  // file instance.
	  ElementPath path = DesignPathManager.getInstance().findDeclarationPath(editor, resolvedDesignElement, false);
      // This overwrites any path already stored, unlike onPathSelected, which keeps an existing
      // one.
      f.setSessionProperty(IDVTConstants.ElementPathFromScopeName, path);
      f.setSessionProperty(IDVTConstants.FileInstanceWrapperName, editableFileInstance);
      // The breadcrumb inhibit property is set to a new plain Object used as a marker.
      f.setSessionProperty(IDVTConstants.InhibitDhBreadcrumbUpdateName, new Object());
	} catch (Exception ex) {
	  // Any exception, including runtime ones, is logged and swallowed; properties set before the
	  // failure stay on the file.
	  DVTLogger.INSTANCE.logError(ex);
	}
  }

  /**
   * Keeps the first element path attached to the file.
   */
  @Override
  public void onPathSelected(IProject project, ElementPath path, String fileName) {

    try {
      IFile f = VlogFileUtils.getInstance().getFile(project, fileName);

      // An unresolved file name ends the call silently.
      if(f == null) {
        return;
      }

      Object selectedPath = f.getSessionProperty(IDVTConstants.ElementPathFromScopeName);

      // An existing path wins: if onFileOpened stored path A, a later selection of path B leaves A
      // in place.
      if(selectedPath != null) {
        return;
      }

      f.setSessionProperty(IDVTConstants.ElementPathFromScopeName, path);
    } catch (CoreException e) {
      // Only CoreException is caught here; runtime exceptions propagate to the caller.
      DVTLogger.INSTANCE.logError(e);
    }
  }

  @Override
  public Map<IRfNamedElement, ElementPath> getPathsByElement(Set<IRfNamedElement> relatedElements, ElementPath path, IProject project) {
    return DesignPathManagerUtils.mapElementsToPaths(relatedElements, path, project);
  }
}
