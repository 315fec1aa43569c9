/*
 * Gives breadcrumb support for hierarchy elements: it turns tree paths and editor targets into
 * breadcrumb segments and maps elements to editor locations. updateInput grows an existing
 * breadcrumb. It looks among the child instances of the breadcrumb's last object for the one tied
 * to a field or to a source region. collectSegments and getTreeSegments accept hierarchy
 * components as they are, and accept other elements only when they are objects or instances whose
 * named element is an RfClass. Locations come from the language-server utilities: getGoToLocation
 * spans a whole line, while getDefinitionLocation and locateElement point at the class
 * declaration.
 */
package ro.evvono.vlogdt.ui.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateBreadcrumbContext;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.vlogdt.interpreter.views.verification.hierarchy.XXVMComponent;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObject;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObjectInstance;

public class VlogVHBreadcrumbUtils extends VlogVHBreadcrumbUtilsCommon {
  private static VlogVHBreadcrumbUtils instance;
  private static final Object instanceLock = new Object();
  
  /**
   * Creates the shared instance under instanceLock when the field is found null, then returns the
   * stored one; locateElement reaches its helpers through this accessor.
   */
  public static VlogVHBreadcrumbUtils getInstance() {
    if (instance == null) {
      synchronized (instanceLock) {
        instance = new VlogVHBreadcrumbUtils();
      }
    }
    return instance;
  }
  
  /**
   * @return the parent element for the given child, or null if the child does not have a parent
   */
  public static IRfBreadcrumbElement getParentElement(IRfBreadcrumbElement child, BreadcrumbInput existingInput) {
    if (existingInput == null)
      return null;
    int elementIndex = existingInput.indexOf(child);
    // Index 0 is the first element, which has no parent, and any negative index also yields null;
    // otherwise the element just before the child is returned.
    if (elementIndex <= 0)
      return null;
    return existingInput.getElement(elementIndex - 1);
  }
  

  public Location getGoToLocation(IRfVHBreadcrumbElement element) {
    GoToInfo info = getOpenCreateCallGoToInfo(element);
    if (info == null)
      return null;

    String filePath = LSUtils.INSTANCE.convertFilePathToFileURI(info.filePath);
    Position start = new Position(info.line - 1, 0);
    Position end = new Position(info.line - 1, Integer.MAX_VALUE);
    return new Location(filePath, new Range(start, end));
  }

  /**
   * @return the declaration of the class behind the element, null when there is none
   */
  private IRfDefElement getDefinitionElement(IRfVHBreadcrumbElement element) {
    // Goes through the element's target class, so elements without a resolvable class have no
    // definition location.
    RfClass rfClass = getTargetClass(element);
    return rfClass == null ? null : rfClass.getDeclaration();
  }

  public Location getDefinitionLocation(IRfVHBreadcrumbElement element) {
    IRfDefElement defElement = getDefinitionElement(element);
    if (defElement == null)
      return null;

    IRfFileDef defFile = defElement.getDefFile();
    if (defFile == null)
      return null;

    IRfNamedElement namedElement = element.getNamedElement();
    if (namedElement == null)
      return null;

    // The document is looked up by parser path, because the named element's offset is relative to
    // that document's text.
    String filePath = defFile.getParserPath().path;
    IDocument doc = LSDocumentManager.INSTANCE.getDocument(filePath);
    if (doc == null)
      return null;

    Position start = LSUtils.INSTANCE.convertOffsetToPosition(doc, namedElement.getOffset());
    // The range covers exactly the element's name: an offset of 120 with a three-character name
    // ends at offset 123.
    Position end = LSUtils.INSTANCE.convertOffsetToPosition(doc,
        namedElement.getOffset() + namedElement.getName().length());
    filePath = LSUtils.INSTANCE.convertFilePathToFileURI(filePath);
    return new Location(filePath, new Range(start, end));

  }
  
  /**
   * {@inheritDoc}
   */
  public void configureHost(IDVTBreadcrumbHost host, IProject project, IRfVHBreadcrumbElement element,
      BreadcrumbInput input) {
    // nothing to do
  }
  
  /**
   * {@inheritDoc}
   */
  public void configureInput(IProject project, IRfVHBreadcrumbElement element, BreadcrumbInput input) {
    // nothing to do
  }
  
  /**
   * {@inheritDoc}
   */
  public boolean isDisplayable(IRfVHBreadcrumbElement element) {
    return false;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isEnabled(IProject project) {
    return false;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public BreadcrumbInput updateInput(IProject project, BreadcrumbInput current, IRfNamedElement target, IRegion location,
      UpdateBreadcrumbContext context) {
    /*
     * for the all types of contexts, if element is field, return null if it's not a type definition
     */
    if (target instanceof RfField && !UpdateBreadcrumbContext.HYPERLINK_TYPE_DEF.equals(context)) {
      return null;
    }
    
    IRfFieldElement fieldInstance = null;
    // for a field, continue with its associated type
    if (target instanceof IRfFieldElement) {
      fieldInstance = (IRfFieldElement) target;
      // From here on the field's associated type stands in for the target, so the class check
      // below tests the type of the field, not the field itself.
      target = fieldInstance.getAssociatedType();
    }
    
    if (target instanceof RfClass && isXVMComponent((RfClass) target)) {
      // The current breadcrumb's last element is the parent whose child instances are searched; an
      // instance is first replaced by the object it refers to.
      IRfBreadcrumbElement rightElement = current.getLast();
      
      if (rightElement instanceof RfXvmObjectInstance) {
        rightElement = ((RfXvmObjectInstance) rightElement).getObject();
      }
      
      if (!(rightElement instanceof RfXvmObject))
        return null;
      
      // collect all children and try to find the requested one
      List<RfXvmObjectInstance> children = RfXvmFactory.getChildInstances((RfXvmObject) rightElement);
      
      // With no child instances there is nothing to append, so the breadcrumb is not extended.
      if (children == null || children.isEmpty())
        return null;
      
      RfXvmObjectInstance target2 = null;
      
      for (RfXvmObjectInstance instance : children) {
        // check the element is a child
        if (fieldInstance != null && fieldInstance != instance.getLHField()) {
          continue;
        }
        
        // stop if we have a field instance and it matches the target
        if (fieldInstance != null) {
          target2 = instance;
          break;
        }
        
        // if it's not possible to use the identity of the field instance to match the break element, verify it is
        // between the boundaries of extracted range
        if (isContained(instance.getLHField(), location) || isContained(instance.getCreateCalls(), location)) {
          target2 = instance;
          break;
        }
      }
      
      if (target2 == null)
        return null;
      
      // The new input copies the current breadcrumb and appends the chosen instance at its end,
      // leaving the current input as the prefix.
      BreadcrumbInput newInput = new BreadcrumbInput(project, current, getSerializer());
      newInput.append(target2);
      
      return newInput;
    }
    
    return null;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void collectSegments(List<IRfBreadcrumbElement> segments, Object pathElement) {
    // Hierarchy components are accepted without further checks.
    if (pathElement instanceof IXXVMComponent) {
      segments.add((IRfBreadcrumbElement) pathElement);
      return;
    }
    
    RfXvmObject asXvmObject = null;
    if (pathElement instanceof RfXvmObjectInstance) {
      asXvmObject = ((RfXvmObjectInstance) pathElement).getObject();
    }
    if (pathElement instanceof RfXvmObject) {
      asXvmObject = (RfXvmObject) pathElement;
    }
    
    if (asXvmObject == null)
      return;
    
    // Objects and instances are kept only when the object's named element is a class; anything
    // else adds nothing.
    if (!(asXvmObject.getNamedElement() instanceof RfClass))
      return;
    
    // The original path element is added, so an instance stays an instance rather than being
    // replaced by its object.
    segments.add((IRfBreadcrumbElement) pathElement);
    return;
  }

  @Override
  public Location locateElement(IRfVHBreadcrumbElement element, List<BreadcrumbSegment> breadcrumbInput) {
    RfClass rfClass = getInstance().getTargetClass(element);
    if (rfClass == null)
      return null;

    RfDefElement defElement = rfClass.getDeclaration();
    if (defElement == null) {
      return null;
    }

    // Without a definition file, the caller's list is changed: its last segment is removed before
    // falling back to the line-based go-to location.
    if (defElement.getDefFile() == null) {
      // no definition file: drop the last segment and fall back to the go-to location
      if (breadcrumbInput.isEmpty())
        return null;

      // The list was checked for emptiness above, so this removal always has an element to drop.
      breadcrumbInput.remove(breadcrumbInput.size() - 1);
      return getInstance().getGoToLocation(element);
    }

    Location location = LSUtils.INSTANCE.getLocationFromNamedElement(rfClass);
    if (location == null)
      return null;

    return location;
  }
  
  @Override
  public String formatElementPath(IRfVHBreadcrumbElement element) {
    String label = "";
    String componentLabel = element instanceof CHUVMComponent ? ((CHUVMComponent) element).getDisplayName() : "";

    // the XXVM label is only used when the component label is empty
    if (componentLabel.isEmpty() && element instanceof XXVMComponent) {
      // The display name is requested for the VLOG language kind with the flag set to false.
      label = ((XXVMComponent) element).getDisplayName(LanguageKind.VLOG, false);
    }

    if (!label.isEmpty())
      return label;

    // Reached whenever no hierarchy label was produced, and then uses the label provider on a
    // wrapper built for the language-server project.
    return getVHLabelProvider().getText(getElementWrapper(LSManager.INSTANCE.getIProject(), element));
  }

  @Override
  public List<BreadcrumbSegment> getTreeSegments(TreePath treePath, boolean fromTree) {
    // The tree path's own element must be a breadcrumb element; otherwise no segments are
    // produced.
    if (treePath == null || !(treePath.getElement() instanceof IRfBreadcrumbElement))
      return Collections.emptyList();
    List<IRfVHBreadcrumbElement> breadcrumbElements = TreePathUtils.collectVHBreadcrumbElements(treePath, fromTree);
    if (breadcrumbElements == null || breadcrumbElements.isEmpty())
      return Collections.emptyList();
    IRfVHBreadcrumbElement last = breadcrumbElements.get(breadcrumbElements.size() - 1);
    if (last == null)
      return Collections.emptyList();
    // Only the last collected element is validated: a component passes directly, while anything
    // else must resolve to an object whose named element is a class.
    if (!(last instanceof IXXVMComponent)) {
      RfXvmObject asXvmObject = null;
      if (last instanceof RfXvmObjectInstance) {
        asXvmObject = ((RfXvmObjectInstance) last).getObject();
      }
      if (last instanceof RfXvmObject) {
        asXvmObject = (RfXvmObject) last;
      }

      if (asXvmObject == null)
        return Collections.emptyList();

      IRfNamedElement namedElement = asXvmObject.getNamedElement();
      if (namedElement == null)
        return Collections.emptyList();

      if (!(namedElement instanceof RfClass)) {
        return Collections.emptyList();
      }
    }
    List<BreadcrumbSegment> results = new ArrayList<BreadcrumbSegment>();
    // Every collected element becomes a segment in the same order, not only the validated last
    // one.
    breadcrumbElements.forEach(element -> results.add(new BreadcrumbSegment(element)));

    return results;
  }
}
