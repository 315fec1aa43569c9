/*
 * Supplies the Verilog-side breadcrumb logic for UVM and OVM verification hierarchies. It decides
 * which editors show a verification breadcrumb, collects component classes from a file, builds
 * tree wrappers for breadcrumb drop-downs, maps hyperlinks to child instances, and computes
 * instance paths. Three element families are handled side by side: elaborated XXVMComponent trees
 * taken from the XXVMBuilder singleton, CHUVMComponent diagram trees, and statically inferred
 * RfXvmObject and RfXvmObjectInstance models, and most methods branch on instanceof to pick one.
 * Instance-path searches fill a shared VHBreadcrumbInstancePathsResult through depth-first
 * recursion with a push/pop path deque, and end early by throwing
 * StopComputeVHBCInstacePathsException once the limit is reached, which computeInstancePaths
 * catches.
 */
package ro.evvono.vlogdt.ui.editor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.ch.ICHDiagram;
import ro.evvono.dvt.diagrams.ch.model.CHContainer;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.interpreter.IXXVMObject;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtilsCommon;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSerializerRepo;
import ro.evvono.dvt.ui.editor.breadcrumb.IBreadcrumbSerializer;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.StopComputeVHBCInstacePathsException;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbInstancePath;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbInstancePathsResult;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbUtils;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHLabelProvider;
import ro.evvono.vlogdt.interpreter.view.XXVMBuilder;
import ro.evvono.vlogdt.interpreter.views.verification.hierarchy.XXVMComponent;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfClassDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlockDef;
import ro.evvono.vlogdt.model.reflection.RfInterfaceDef;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfModuleDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackageDef;
import ro.evvono.vlogdt.model.reflection.RfProgramDef;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.vlogdt.model.reflection.views.RfVHUtils;
import ro.evvono.vlogdt.model.reflection.views.VHLabelProvider;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmBase;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmComponent;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObject;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObjectInstance;
import ro.evvono.vlogdt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

/**
 * Utility functions for managing XVM Breadcrumbs; specific for UVM and OVM
 */
public abstract class VlogVHBreadcrumbUtilsCommon extends VHBreadcrumbUtils {

  /**
   * Class names that mark a class as a component when found anywhere on its parent chain; see
   * isXVMComponent.
   */
  private static final String UVM_COMPONENT = "uvm_component";
  private static final String OVM_COMPONENT = "ovm_component";

  /**
   * Optional label provider; while it is null, getVHLabelProvider hands out a new VHLabelProvider
   * on every call instead of caching one.
   */
  protected IVHLabelProvider vhLabelProvider;

  public IVHLabelProvider getVHLabelProvider() {
    return vhLabelProvider != null ? vhLabelProvider : new VHLabelProvider();
  }

  /**
   * Builds a one-level tree for the breadcrumb drop-down: a root wrapper for the element plus one
   * child wrapper per child component. Diagram and elaborated components go to their own builders;
   * otherwise only fields and classes are handled, and null is returned for any other element or
   * when no XVM object can be resolved.
   */
  public IDVTElementWrapper getElementWrapper(IProject project, IRfVHBreadcrumbElement element) {
    if (element == null) {
      return null;
    }
    if (element instanceof CHUVMComponent) {
      return createCHUVMWrapper((CHUVMComponent) element);
    }
    if (element instanceof XXVMComponent) {
      return createXXVMTreeWrapper((XXVMComponent) element, project);
    }
    IRfNamedElement namedElement = element.getNamedElement();

    if (!(namedElement instanceof RfField) && !(namedElement instanceof RfClass)) {
      return null;
    }
    RfXvmObject xvmObject = null;
    RfXvmObjectInstance instance = null;
    // current element is a field,
    // try to find the element in its parent and highlight it
    if (namedElement instanceof RfField) {
      // For a field, the enclosing scope is the class that declares it, not the field's type; that
      // class's XVM object is then scanned for the child instance whose left-hand field is this
      // same field object.
      IRfScopeElement fieldType = namedElement.getEnclosingScope();
      if (!(fieldType instanceof RfClass)) {
        return null;
      }
      xvmObject = RfVHUtils.findXvmObjectForClass(project, (RfClass) fieldType);
      List<RfXvmObjectInstance> children = RfXvmFactory.getChildInstances(xvmObject);
      if (children == null) {
        return null;
      }
      RfXvmObjectInstance tmp = null;
      for (RfXvmObjectInstance child : children) {
        if (child.getLHField() == namedElement) {
          tmp = child;
          break;
        }
      }
      // when no matching child is found, the enclosing class object is shown
      if (tmp != null) {
        xvmObject = tmp.getObject();
        instance = tmp;
      }
    } else {
      xvmObject = RfVHUtils.findXvmObjectForClass(project, (RfClass) namedElement);
    }

    if (xvmObject == null) {
      return null;
    }

    // When a matching instance was found, the root wraps the instance so the field itself is
    // highlighted; otherwise it wraps the class object.
    RfTreeElementWrapper rootTop = new RfTreeElementWrapper(instance != null ? instance : xvmObject);

    // for each child component - create an element wrapper tree under the root
    List<RfXvmObjectInstance> childInstances = RfXvmFactory.getChildInstances(xvmObject);
    // Children are read from the resolved object, so for a matched field they are the
    // sub-instances of the field's type; only instances whose object is an RfXvmComponent get a
    // wrapper, and plain objects are skipped.
    for (RfXvmObjectInstance chInstance : childInstances) {
      if (!(chInstance.getObject() instanceof RfXvmComponent)) {
        continue;
      }
      rootTop.addChild(new RfTreeElementWrapper(chInstance));
    }
    return rootTop;
  }

  /**
   * Wraps an elaborated component with its project, with a parent wrapper only when the parent is
   * also an XXVMComponent, and with its direct XXVMComponent children; grandchildren are not
   * wrapped.
   */
  private IDVTElementWrapper createXXVMTreeWrapper(XXVMComponent element, IProject project) {
    DVTTreeElementWrapper xxvmWrapper = new DVTTreeElementWrapper(element);
    xxvmWrapper.setProject(project);
    IXXVMComponent parent = element.getParent();
    if (parent instanceof XXVMComponent) {
      xxvmWrapper.setParent(new DVTTreeElementWrapper(parent));
    }
    List<IXXVMComponent> children = element.getChildren();
    for (IXXVMComponent child : children) {
      if (child instanceof XXVMComponent) {
        xxvmWrapper.addChild(new DVTTreeElementWrapper(child));
      }
    }
    return xxvmWrapper;
  }

  /**
   * Same shape as the elaborated wrapper but for diagram components: the parent and children are
   * wrapped only when they are CHUVMComponents, and no project is set.
   */
  private IDVTElementWrapper createCHUVMWrapper(CHUVMComponent element) {
    if (element == null) {
      return null;
    }
    DVTTreeElementWrapper chUVMWrapper = new DVTTreeElementWrapper(element);
    CHContainer parent = element.getParent();
    if (parent instanceof CHUVMComponent) {
      chUVMWrapper.setParent(new DVTTreeElementWrapper(parent));
    }
    List<CHContainer> children = element.getChildren();
    for (CHContainer container : children) {
      if (container instanceof CHUVMComponent) {
        chUVMWrapper.addChild(new DVTTreeElementWrapper(container));
      }
    }
    return chUVMWrapper;
  }


  /**
   * Gets the vHELem from named elem.
   *
   * @param project the project
   * @param element - the element to look into
   * @return the vHELem from named elem
   */
  protected IRfVHBreadcrumbElement getVHElemFromNamedElem(IProject project, IRfNamedElement element) {

    // Unlike getElementWrapper, the enclosing scope here is looked up by RfClass type, so a field
    // declared in a nested scope still reaches its class. Returns the matching child instance for
    // a field, the class's XVM object for a class, and null otherwise.
    if (!(element instanceof RfField) && !(element instanceof RfClass)) {
      return null;
    }

    // current element is a field,
    // try to find the element in its parent and highlight it
    if (element instanceof RfField) {
      // try to find the item with same Definition into the parent xvmObject

      IRfScopeElement fieldType = element.getEnclosingScope(RfClass.class);
      if (!(fieldType instanceof RfClass)) {
        return null;
      }
      RfXvmObject xvmObject = RfVHUtils.findXvmObjectForClass(project, (RfClass) fieldType);
      // The result is null when no child instance of the class object is bound to this field.
      return RfXvmFactory.findChildInstance(xvmObject, (RfField) element);
    }

    return RfVHUtils.findXvmObjectForClass(project, (RfClass) element);
  }

  @Override
  public boolean accepts(IRfBreadcrumbElement elem) {
    // Container definitions whose children are searched for classes during file scans; class
    // definitions themselves are handled separately by the callers.
    return elem instanceof RfPackageDef
          || elem instanceof RfModuleDef
          || elem instanceof RfInterfaceDef
          || elem instanceof RfProgramDef
          || elem instanceof RfGenerateBlockDef;
  }

  /**
   * Returns true unconditionally in this class; subclasses may override it.
   */
  public boolean shouldOpenCreate() {
    return true;
  }

  @Override
  public IBreadcrumbSerializer createSerializer() {
    // Looked up in the shared repository under the Verilog language kind and the
    // VlogVHBreadcrumbSerializer class.
    return BreadcrumbSerializerRepo.getSerializer(LanguageKind.VLOG, VlogVHBreadcrumbSerializer.class);
  }

  /**
   * Editors backed by a workspace file are scanned through the reflection model. Any other input,
   * such as a diagram, goes to the overridable hook, which returns null in this class. A missing
   * editor or project also gives null.
   */
  @Override
  protected List<IRfBreadcrumbElement> getBreadcrumbElements(IDVTBreadcrumbHost editor, int numberOfClasses) {
    if (editor == null) {
      return null;
    }
    IProject project = editor.getProject();
    if (project == null) {
      return null;
    }
    // Else goes into language specific code, get all the dvtClasses in the document
    IEditorInput editorInput = editor.getEditorInput();

    if (!(editorInput instanceof FileEditorInput)) {
      return getVClassesInDiagramEditors(numberOfClasses, project, editorInput);
    } else {
      return getVClassesInDVTEditors(numberOfClasses, project, editorInput);
    }

  }

  /**
   * Hook for diagram editors; subclasses override it to collect breadcrumb elements from their own
   * input.
   */
  protected List<IRfBreadcrumbElement> getVClassesInDiagramEditors(int numberOfClasses, IProject project,
      IEditorInput editorInput) {
    // by default, do nothing
    return null;
  }

  /**
   * Resolves the file's top-level definitions from the reflection project and collects up to
   * numberOfClasses component elements. The children are copied first, so the scan walks its own
   * list rather than the model's collection. Elaboration mode is on when the XXVMBuilder has a
   * root component; in that mode elaborated components are collected instead of static XVM
   * objects.
   */
  private List<IRfBreadcrumbElement> getVClassesInDVTEditors(int numberOfClasses, IProject project,
      IEditorInput editorInput) {
    RfProject rfProject = RfManager.getInstance().getRfProject(project);
    if (rfProject == null) {
      return null;
    }

    IFile file = ((FileEditorInput) editorInput).getFile();

    RfFileDef fileDef = rfProject.getFile(file);
    if (fileDef == null) {
      return null;
    }

    Collection<RfDefElement> rfChildren = fileDef.getChildren();
    if (rfChildren == null || rfChildren.isEmpty()) {
      return null;
    }

    final Collection<RfDefElement> children = new ArrayList<RfDefElement>(rfChildren);

    final List<IRfBreadcrumbElement> vClassesInFile = new ArrayList<IRfBreadcrumbElement>();
    boolean isElabMode = XXVMBuilder.INSTANCE.getXVMRootComponent() != null;
    return getClassesRecursive(numberOfClasses, project, children, vClassesInFile, isElabMode);
  }

  /**
   * Walks definitions in order, appending an element for each component class and returning as
   * soon as the list holds numberOfClasses entries. When an accepted container is met, the scan
   * descends into it and returns that result directly, so siblings after it are not visited.
   * Example: with numberOfClasses 2 and a file holding component class A, package P containing
   * component class B, then class C, the result is A's element and B's element.
   */
  private List<IRfBreadcrumbElement> getClassesRecursive(int numberOfClasses, IProject project,
      Collection<RfDefElement> children, final List<IRfBreadcrumbElement> vClassesInFile, boolean isElabMode) {
    if (children == null) {
      // shouldn't get to null, we check children in caller but better be safe than sorry
      return vClassesInFile;
    }
    for (RfDefElement child : children) {
      if (child instanceof RfClassDef) {
        RfClass clazz = (RfClass) child.getNamedElement();
        if (isXVMComponent(clazz)) {
          // In elaboration mode the first matching elaborated component below the XXVMBuilder root
          // is taken; otherwise the statically inferred XVM object for the class is looked up.
          if (isElabMode) {
            vClassesInFile.add(getXXVMComponent(clazz));
          } else {
            vClassesInFile.add(RfVHUtils.findXvmObjectForClass(project, clazz));
          }
        }
        // Equality is enough because at most one element is added per iteration; a numberOfClasses
        // of zero or less never matches, so the whole file is scanned.
        if (vClassesInFile.size() == numberOfClasses) {
          return vClassesInFile;
        }
      }
      // if the current RfDef contains child RfDefs, continue the search inside it
      if (accepts(child)) {
        return getClassesRecursive(numberOfClasses, project, child.getChildren(), vClassesInFile, isElabMode);
      }
    }
    return vClassesInFile;
  }

  /**
   * Walks from the class itself up its parent chain comparing plain names, so a class named
   * uvm_component or ovm_component, or any class deriving from one, counts. A null class gives
   * false.
   */
  public boolean isXVMComponent(RfClass clazz) {
    while (clazz != null) {
      if (UVM_COMPONENT.equals(clazz.getName()) || OVM_COMPONENT.equals(clazz.getName())) {
        return true;
      }
      clazz = clazz.getParent();
    }
    return false;
  }

  /**
   * Normalizes a breadcrumb element to the class it stands for: an instance becomes its left-hand
   * field and an object becomes its class. A field is then replaced by its class type, or by the
   * associated type of an associative array; any other element, including a field of another type,
   * is returned as it now stands.
   */
  protected IRfBreadcrumbElement getEnclosingClassOrUnit(IRfBreadcrumbElement element) {
    // first get the VHElement
    if (element instanceof RfXvmObjectInstance) {
      element = ((RfXvmObjectInstance) element).getLHField();
    } else if (element instanceof RfXvmObject) {
      element = ((RfXvmObject) element).getRfClass();
    }
    // then if field, return the class type of the field
    // if class return the class
    if (element instanceof RfField) {
      IRfNamedElement associatedType = ((RfField) element).getAssociatedType();
      if (associatedType instanceof RfClass) {
        return associatedType;
      }
      // otherwise might be array, add the type that is associated with the array
      if (RfListType.isAssociativeArray(associatedType)) {
        return ((RfListType) associatedType).getAssociatedType();
      }
    }
    return element;
  }

  /**
   * Returns the name of the normalized element, or an empty string when the element or its
   * normalized form is null.
   */
  protected String getVElementName(IRfVHBreadcrumbElement element) {
    if (element == null) {
      return "";
    }
    IRfBreadcrumbElement enclosingClassOrUnit = getEnclosingClassOrUnit(element);
    if (enclosingClassOrUnit == null) {
      return "";
    }
    return enclosingClassOrUnit.getName();
  }

  /**
   * A text editor qualifies when its file holds at least one class definition outside encrypted
   * regions, at top level or nested in accepted containers. A diagram editor qualifies when its
   * diagram is an ICHDiagram. Any other host, or a missing project, file input, reflection
   * project, file or children, gives false.
   */
  @Override
  public boolean isVerificationEditor(IDVTBreadcrumbHost editor) {
    if (editor instanceof DVTEditor) {
      IProject project = editor.getProject();
      if (project == null) {
        return false;
      }
      IEditorInput editorInput = editor.getEditorInput();
      if (!(editorInput instanceof FileEditorInput)) {
        return false;
      }
      RfProject rfProject = RfManager.getInstance().getRfProject(project);
      if (rfProject == null) {
        return false;
      }

      IFile file = ((FileEditorInput) editorInput).getFile();

      RfFileDef fileDef = rfProject.getFile(file);
      if (fileDef == null) {
        return false;
      }

      Collection<RfDefElement> rfChildren = fileDef.getChildren();
      if (rfChildren == null || rfChildren.isEmpty()) {
        return false;
      }

      final Collection<RfDefElement> children = new ArrayList<RfDefElement>(rfChildren);

      // Top-level pass first, so a class at file level is found without descending; the nested
      // pass below checks these same elements again before recursing into containers.
      for (RfDefElement child : children) {
        if (child.isInsideEncrypted()) {
          continue;
        }
        if (child instanceof RfClassDef) {
          return true;
        }
      }
      // now go down the hierarchy
      return hasVerificationElementsInFile(children);
    }
    if (editor instanceof DDiagramEditor) {
      DDiagramEditor diagramEditor = (DDiagramEditor) editor;
      DDiagramEditorInput diagramEditorInput = diagramEditor.getDiagramEditorInput();
      if (diagramEditorInput == null) {
        return false;
      }
      DDiagram diagram = diagramEditorInput.getDiagram();
      return diagram instanceof ICHDiagram;
    } else {
      return false;
    }
  }

  /**
   * Depth-first search that returns true on the first non-encrypted class definition. Encrypted
   * elements are skipped together with their children, only accepted containers are entered, and
   * empty containers are passed over.
   */
  private boolean hasVerificationElementsInFile(Collection<RfDefElement> children) {
    for (RfDefElement element : children) {
      if (element.isInsideEncrypted()) {
        continue;
      }

      if (element instanceof RfClassDef) {
        return true;
      }

      // if the current RfDef contains child RfDefs
      if (accepts(element)) {
        // search into its children
        Collection<RfDefElement> members = element.getChildren();
        if (members == null || members.isEmpty()) {
          continue;
        }
        if (hasVerificationElementsInFile(members)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Attaches an empty RfTreeElementWrapper as the parent of the given wrapper.
   */
  protected void setDummyParent(IDVTElementWrapper wrapper) {
    wrapper.setParent(new RfTreeElementWrapper());
  }

  /**
   * Always returns the UVM label, even though OVM components are recognized as well.
   */
  public String getUnitOrComponentLabel() {
    return "UVM components";
  }

  /**
   * Dispatches on the element family. Elaborated components are searched downward from the first
   * child of the XXVMBuilder root, diagram components downward from the given root, and static XVM
   * objects upward through the classes that hold instances of them. A cancelled monitor or a
   * missing elaborated root or children list yields null; other early exits return the empty
   * result. The stop exception is the normal way the walks end at the limit, and any other
   * exception is logged and the partial result returned.
   */
  @Override
  public VHBreadcrumbInstancePathsResult computeInstancePaths(final IRfBreadcrumbElement root,
        final IRfVHBreadcrumbElement vhBCElement, final int limit, final IProgressMonitor monitor) {

    VHBreadcrumbInstancePathsResult result = new VHBreadcrumbInstancePathsResult();
    try {
      if (monitor.isCanceled()) {
        return null;
      }

      if (vhBCElement instanceof IXXVMComponent) {
        final XXVMComponent verificationRoot = (XXVMComponent) XXVMBuilder.INSTANCE.getXVMRootComponent();
        if (verificationRoot == null) {
          return null;
        }
        List<IXXVMComponent> children = verificationRoot.getChildren();
        if (children == null) {
          return null;
        }

        // Only the first child of the elaborated root is used as the search root; the root
        // argument is not used for elaborated components.
        computeInterpretedInstancePaths(children.get(0), (IXXVMComponent) vhBCElement, result, limit, monitor);
        return result;
      }
      // the breadcrumb we work with is made of CHUVMObjects
      if (vhBCElement instanceof CHUVMComponent) {
        computeGeneratedCHDInstancePaths(root, (CHUVMComponent) vhBCElement, result, limit, monitor);
        return result;
      }
      if (!(vhBCElement instanceof RfXvmBase)) {
        return result;
      }

      IRfNamedElement namedElement = ((RfXvmBase) vhBCElement).getNamedElement();
      if (namedElement == null) {
        return result;
      }
      IRfSingleLangProject rfProject = namedElement.getRfProject();
      if (rfProject == null) {
        return result;
      }

      // An instance is reduced to the object it instantiates, because paths are searched for the
      // type, not for one particular field.
      RfXvmObject xvmObject = null;
      if (vhBCElement instanceof RfXvmObjectInstance) {
        xvmObject = ((RfXvmObjectInstance) vhBCElement).getObject();
      }
      if (vhBCElement instanceof RfXvmObject) {
        xvmObject = (RfXvmObject) vhBCElement;
      }
      if (xvmObject == null) {
        return result;
      }

      // Identity-based set that compares entries by reference rather than equals; it is passed
      // down the recursion.
      Set<VHBreadcrumbInstancePathsResult> visited = Collections.newSetFromMap(new IdentityHashMap<>());
      // Starts with an empty path; the recursion pushes instances as it climbs toward top-level
      // components.
      internalRecursiveComputeVHBreadcrumbInstancePaths((RfProject) rfProject, xvmObject, new ArrayDeque<>(),
            result, limit, visited, monitor);
    } catch (StopComputeVHBCInstacePathsException ex) {
      // this is normal: means we visited all items or we put all items we could in the result under the limit
    } catch (Exception ex) {
      DVTLogger.INSTANCE.logError(ex);
    }
    return result;
  }

  /**
   * We traverse the component tree down from root, noting any valid paths found to an item of the type of <code>vhBCElement</code>
   * @param root the root XXVMComponent
   * @param vhBCElement the item to find all paths to
   * @param result the result in which to fill paths
   * @param limit the maximum number of items we must add in <code>result</code>
   * @param monitor the progress monitor to allow canceling the operation
   * @throws StopComputeVHBCInstacePathsException
   */
  private void computeInterpretedInstancePaths(final IRfBreadcrumbElement root, final IXXVMComponent vhBCElement,
        final VHBreadcrumbInstancePathsResult result, final int limit, final IProgressMonitor monitor)
        throws StopComputeVHBCInstacePathsException {
    // A missing target or a root that is not elaborated ends the whole computation by throwing, as
    // does a limit of zero or less, since no path could ever be added.
    if (vhBCElement == null || !(root instanceof IXXVMComponent)) {
      throw new StopComputeVHBCInstacePathsException();
    }
    if (limit <= 0) {
      throw new StopComputeVHBCInstacePathsException();
    }
    final XXVMComponent component = (XXVMComponent) vhBCElement;
    // Matching is by type name, so every component of that type below the root is a hit, not only
    // the selected one; an empty or missing type name yields no paths.
    String type = component.getTypeName();
    if (type == null || "".equals(type)) {
      return;
    }
    // The path starts empty: the root is passed separately and is never pushed.
    ArrayDeque<XXVMComponent> partialPath = new ArrayDeque<>();
    XXVMComponent rootComponent = (XXVMComponent) root;
    addInterpretedInstancePaths(rootComponent, rootComponent, partialPath, type, result, limit, monitor);
  }

  /**
   * We traverse the component tree down from <code>node</code>, noting any valid paths found to an item of the given
   * <code>type</code>.
   * @param root the root verification component
   * @param node the component from which we traverse down the tree
   * @param partialPath the path traversed from <code>root</code> until <code>node</code>
   * @param type the type of item to find
   * @param result the result so far as it is being populated in the caller
   * @param limit the maximum number of items we must add in <code>result</code>
   * @param monitor the progress monitor to allow canceling the operation
   * @throws StopComputeVHBCInstacePathsException
   */
  private void addInterpretedInstancePaths(final XXVMComponent root, final XXVMComponent node,
        final ArrayDeque<XXVMComponent> partialPath, final String type, final VHBreadcrumbInstancePathsResult result,
        final int limit, final IProgressMonitor monitor) throws StopComputeVHBCInstacePathsException {
    if (monitor.isCanceled()) {
      return;
    }

    // A match ends this branch: components below a match are not searched, so an instance of the
    // same type nested under a hit is not reported.
    if (type.equals(node.getTypeName())) {
      populateInterpretedResult(result, partialPath, root, limit);
      return;
    }

    List<IXXVMComponent> children = node.getChildren();
    for (IXXVMComponent child : children) {
      if (monitor.isCanceled()) {
        return;
      }
      if (!(child instanceof XXVMComponent)) {
        continue;
      }
      XXVMComponent childComp = (XXVMComponent) child;
      // push adds at the head and pop removes it, so the deque always holds the chain from the
      // root's child down to the current node, deepest first.
      partialPath.push(childComp);
      addInterpretedInstancePaths(root, childComp, partialPath, type, result, limit, monitor);
      partialPath.pop();
    }
  }

  /**
   * Populates VHBreadcrumbInstancePathsResult with a valid path. If the <code>path</code> already exists, nothing will be added.
   *
   * @param result
   * @param partialPath a {@link Deque} in which the head is the item just before <code>root</code> and the tail is the item right
   *           after the sought item, hence the paths in <code>result</code> must have the opposite order (each path must have
   *           <code>root</code> as the first element and the sought item as the last)
   * @param root the leaf item of the valid path
   * @param limit the maximum number of items we must add in <code>result</code>
   * @throws StopComputeVHBCInstacePathsException
   */
  private void populateInterpretedResult(VHBreadcrumbInstancePathsResult result, ArrayDeque<XXVMComponent> partialPath,
        XXVMComponent root, int limit) throws StopComputeVHBCInstacePathsException {
    // Without a paths list nothing can be recorded, so the method returns without adding anything.
    List<VHBreadcrumbInstancePath> instancePaths = result.paths;
    if (instancePaths == null) {
      return;
    }

    // Copying the deque lists it deepest first, and reversing puts it in top-down order. For root
    // R with child A and grandchild B as the match, the deque reads B, A and the stored path is A,
    // B, with R passed alongside.
    List<IRfVHBreadcrumbElement> resultPath = new ArrayList<>(partialPath);
    Collections.reverse(resultPath);
    VHBreadcrumbInstancePath vhBCInstancePath = new VHBreadcrumbInstancePath(resultPath, root);
    // Duplicates are dropped by VHBreadcrumbInstancePath equality and do not count toward the
    // limit.
    if (instancePaths.contains(vhBCInstancePath)) {
      return;
    }
    instancePaths.add(vhBCInstancePath);
    // Reaching the limit marks the result truncated and unwinds all recursion at once through the
    // exception caught in computeInstancePaths. With limit 3, the third distinct path sets
    // truncated even if no fourth path exists.
    if (instancePaths.size() >= limit) {
      result.truncated = true;
      throw new StopComputeVHBCInstacePathsException();
    }
    return;
  }

  /**
   * Same scheme as the elaborated search, but over diagram components matched by display name.
   * Unlike the elaborated search, the root is placed in the path deque before descending.
   */
  private void computeGeneratedCHDInstancePaths(final IRfBreadcrumbElement root, final CHUVMComponent vhBCElement,
        final VHBreadcrumbInstancePathsResult result, final int limit, final IProgressMonitor monitor)
        throws StopComputeVHBCInstacePathsException {
    if (vhBCElement == null || !(root instanceof CHUVMComponent)) {
      throw new StopComputeVHBCInstacePathsException();
    }
    if (limit <= 0) {
      throw new StopComputeVHBCInstacePathsException();
    }
    String type = vhBCElement.getDisplayName();
    if (type == null || "".equals(type)) {
      return;
    }
    CHUVMComponent rootElement = (CHUVMComponent) root;
    ArrayDeque<CHUVMComponent> partialPath = new ArrayDeque<>();
    // add appends the root at the tail while children are later pushed at the head, so after
    // reversal the root comes first. Example: for root R with child A matching, the deque reads A,
    // R and the stored path is R, A.
    partialPath.add(rootElement);
    addGeneratedCHDInstancePaths(rootElement, rootElement, partialPath, type, result, limit, monitor);
  }

  private void addGeneratedCHDInstancePaths(final CHUVMComponent root, final CHUVMComponent chNode,
        final ArrayDeque<CHUVMComponent> partialPath, final String type, final VHBreadcrumbInstancePathsResult result,
        final int limit, final IProgressMonitor monitor) throws StopComputeVHBCInstacePathsException {
    if (monitor.isCanceled()) {
      return;
    }

    // The display name serves as the type key; as in the elaborated search, descent stops at a
    // match.
    if (type.equals(chNode.getDisplayName())) {
      // we found the item, populate result
      populateCHDResult(result, partialPath, root, limit);
      return;
    }

    List<CHContainer> children = chNode.getChildren();
    for (CHContainer child : children) {
      if (monitor.isCanceled()) {
        return;
      }
      if (!(child instanceof CHUVMComponent)) {
        continue;
      }
      CHUVMComponent childComp = (CHUVMComponent) child;
      partialPath.push(childComp);
      addGeneratedCHDInstancePaths(root, childComp, partialPath, type, result, limit, monitor);
      partialPath.pop();
    }
  }

  /**
   * Climbs upward from a type: it finds field instances of xvmObject across the libraries and, for
   * each one, recurses on the component class that declares the field. When a type has no
   * instances it is a top of the hierarchy, and the collected chain is recorded as one path rooted
   * at that type. Example: env declares agent a and agent declares driver d; searching from driver
   * pushes d, then a, and at env the path a, d rooted at env is recorded. A start type with no
   * holders gives one empty path rooted at itself.
   */
  private void internalRecursiveComputeVHBreadcrumbInstancePaths(RfProject rfProject, RfXvmObject xvmObject,
        Deque<RfXvmObjectInstance> partial, VHBreadcrumbInstancePathsResult result, int limit,
        Set<VHBreadcrumbInstancePathsResult> visited, IProgressMonitor monitor)
        throws StopComputeVHBCInstacePathsException {
    if (monitor.isCanceled()) {
      return;
    }

    // Here limit caps how many instances are collected for each type, separately from the cap on
    // the number of paths.
    List<RfXvmObjectInstance> instances = computeXVMInstances(rfProject, xvmObject, limit, monitor);
    if (instances == null || instances.isEmpty()) {
      // No reversal is needed here because the deque, filled by push, already lists the top-most
      // holder first.
      VHBreadcrumbInstancePath instancePath = new VHBreadcrumbInstancePath(new ArrayList<>(partial), xvmObject);
      if (result.paths.contains(instancePath)) {
        return;
      }
      result.paths.add(instancePath);
      if (result.paths.size() >= limit) {
        result.truncated = true;
        throw new StopComputeVHBCInstacePathsException();
      }
      return;
    }

    // TODO: use a set of known instances and skip over already added instances? or use some kind of max nesting level?

    for (RfXvmObjectInstance instance : instances) {
      if (monitor.isCanceled()) {
        return;
      }
      IRfScopeElement enclosingScope = instance.getEnclosingScope();
      // Only instances declared inside a class can lead further up; any others are dropped without
      // recording a path.
      if (!(enclosingScope instanceof RfClass)) {
        continue;
      }
      // Resolves the declaring class to its XVM element; classes that are not components are
      // skipped, so a chain that reaches a plain object holder records nothing.
      IRfVHBreadcrumbElement enclosingXvmObject = getVHElemFromNamedElem(rfProject.getProject(), (RfClass) enclosingScope);
      if (!(enclosingXvmObject instanceof RfXvmComponent)) {
        continue;
      }
      // An instance result is reduced to its object so the recursive call can take it as an
      // RfXvmObject.
      if (enclosingXvmObject instanceof RfXvmObjectInstance) {
        enclosingXvmObject = ((RfXvmObjectInstance) enclosingXvmObject).getObject();
      }

      // Without this check, a type that holds itself, directly or through other types, would
      // recurse without end.
      if (partial.contains(instance)) {
        // optimization to not reenter recursives
        continue;
      }

      // Pushing before the call and popping after it restores the deque for the next sibling
      // instance.
      partial.push(instance);
      internalRecursiveComputeVHBreadcrumbInstancePaths(rfProject, (RfXvmObject) enclosingXvmObject, partial, result, limit,
            visited, monitor);
      partial.pop();
    }
  }

  /**
   * Populates VHBreadcrumbInstancePathsResult with a valid path. If the <code>path</code> already exists, nothing will be added.
   *
   * @param result
   * @param partialPath a {@link Deque} in which the head is the item just before <code>root</code> and the tail is the item right
   *           after the sought item, hence the paths in <code>result</code> must have the opposite order (each path must have
   *           <code>root</code> as the first element and the sought item as the last)
   * @param root the leaf item of the valid path
   * @param limit the maximum number of items we must add in <code>result</code>
   * @throws StopComputeVHBCInstacePathsException
   */
  private void populateCHDResult(VHBreadcrumbInstancePathsResult result, ArrayDeque<CHUVMComponent> partialPath,
        CHUVMComponent root, int limit) throws StopComputeVHBCInstacePathsException {
    List<VHBreadcrumbInstancePath> instancePaths = result.paths;
    if (instancePaths == null) {
      return;
    }

    // Same reversal as the elaborated case; because the root was added at the tail, it comes first
    // in the path and is also passed as the path's root.
    List<IRfVHBreadcrumbElement> resultPath = new ArrayList<>(partialPath);
    Collections.reverse(resultPath);
    VHBreadcrumbInstancePath vhBCInstancePath = new VHBreadcrumbInstancePath(resultPath, root);
    if (instancePaths.contains(vhBCInstancePath)) {
      return;
    }
    instancePaths.add(vhBCInstancePath);
    if (instancePaths.size() >= limit) {
      result.truncated = true;
      throw new StopComputeVHBCInstacePathsException();
    }
    return;
  }

  /**
   * Collects field instances whose object equals xvmType. In each library of the project it takes
   * the elements that reference the type's name and visits only those that are classes. The
   * visitor adds a field's instance when it resolves to this type, returning true to keep
   * searching and false once one is added. Returns an empty list for a null type, no libraries, or
   * cancellation at any point, which discards what was already found.
   */
  public List<RfXvmObjectInstance> computeXVMInstances(RfProject rfProject, RfXvmObject xvmType, int limit,
        IProgressMonitor monitor) {
    if (xvmType == null) {
      return Collections.emptyList();
    }
    if (monitor.isCanceled()) {
      return Collections.emptyList();
    }
    List<RfXvmObjectInstance> result = new ArrayList<>(0);

    final Collection<RfLibrary> rfLibraries = rfProject.getLibraries();
    if (rfLibraries == null || rfLibraries.isEmpty()) {
      return Collections.emptyList();
    }
    Collection<? extends IRfNamedElement> libraries = new ArrayList<>(rfLibraries);
    // In test mode, libraries and references are sorted so results come out in a stable order;
    // otherwise the collections' own order is used.
    if (TestHelper.isTestMode()) {
      libraries = AbstractBreadcrumbUtilsCommon.sortElements(libraries);
    }

    for (IRfNamedElement library : libraries) {
      if (monitor.isCanceled()) {
        return Collections.emptyList();
      }
      Collection<? extends IRfNamedElement> rfReferences = ((RfLibrary) library).getReferences(xvmType.getName());
      if (rfReferences == null || rfReferences.isEmpty()) {
        continue;
      }
      if (TestHelper.isTestMode()) {
        rfReferences = AbstractBreadcrumbUtilsCommon.sortElements(rfReferences);
      }
      // The identity set drops repeated references to the same element object without calling
      // equals.
      Set<IRfNamedElement> references = Collections.newSetFromMap(new IdentityHashMap<>());
      references.addAll(rfReferences);

      // The identity set has no defined order, so in test mode it is rebuilt as an
      // insertion-ordered set from a sorted list.
      if (TestHelper.isTestMode()) {
        List<IRfNamedElement> listForTests = new ArrayList<>(references);
        references = new LinkedHashSet<>(AbstractBreadcrumbUtilsCommon.sortElements(listForTests));
      }
      for (IRfNamedElement reference : references) {
        if (monitor.isCanceled()) {
          return Collections.emptyList();
        }
        if (!(reference instanceof RfClass)) {
          // only referencing classes are searched for instance fields
          continue;
        }

        // from bread crumb refeference to reference instance, get from reference instance to neareast RfClass and get VHE for RfClass
        ((RfNamedElement) reference).accept(rfProject, (namedElement) -> {
          if (!(namedElement instanceof RfField)) {
            return true;
          }
          if (namedElement.hasNoDefs(false)) {
            return true;
          }
          IRfVHBreadcrumbElement vhElement = getVHElemFromNamedElem(rfProject.getProject(), namedElement);
          if (!(vhElement instanceof RfXvmObjectInstance)) {
            return true;
          }
          // The object is compared with equals, so an instance of a different type that matched
          // only by name is not taken.
          if (!xvmType.equals(((RfXvmObjectInstance) vhElement).getObject())) {
            return true; // continue search
          }
          result.add((RfXvmObjectInstance) vhElement);
          return false; // item was found
        });
        // The limit is checked between referencing classes, not inside the visitor, so the
        // returned list may be cut at a class boundary rather than exactly at the first hit.
        if (result.size() >= limit) {
          return result;
        }
      }
    }
    return result;
  }


  /**
   * Returns the class behind a breadcrumb element: the named element of an elaborated component
   * when it is a class, the class of an XVM object, or the class of an instance's object. Gives
   * null for any other element or for an instance without an object.
   */
  public RfClass getTargetClass(IRfVHBreadcrumbElement vhBCElement) {
    if (vhBCElement instanceof XXVMComponent) {
      IRfNamedElement rfClass = ((XXVMComponent) vhBCElement).getNamedElement();
      return rfClass instanceof RfClass ? (RfClass) rfClass : null;
    }

    RfClass targetClass = null;
    if (vhBCElement instanceof RfXvmObject) {
      targetClass = ((RfXvmObject) vhBCElement).getRfClass();
    }
    if (vhBCElement instanceof RfXvmObjectInstance) {
      vhBCElement = ((RfXvmObjectInstance) vhBCElement).getObject();
      if (vhBCElement == null) {
        return null;
      }
      targetClass = ((RfXvmObject) vhBCElement).getRfClass();
    }
    return targetClass;
  }

  /**
   * Extends the current breadcrumb with one child instance of its last element, chosen from the
   * clicked hyperlink. The elaboration hook is tried first and wins when it returns non-null. A
   * null return means no child matched and the breadcrumb should not change.
   */
  public BreadcrumbInput computeHyperlinkBreadcrumb(IProject project, BreadcrumbInput oldBCInput, RfField hyperlinkField,
        RfNamedElementActionHyperlink hyperlinkAction) {
    BreadcrumbInput xvmBCInput = computeXVMElabHyperlinkBreadcrumb(project, oldBCInput, hyperlinkAction);
    if (xvmBCInput != null) {
      return xvmBCInput;
    }
    final IRegion hyperlinkRegion = hyperlinkAction.getHyperlinkRegion();
    IRfBreadcrumbElement bcLeaf = oldBCInput.getLast();
    // An instance leaf is replaced by its object so that its sub-instances can be listed.
    if (bcLeaf instanceof RfXvmObjectInstance) {
      bcLeaf = ((RfXvmObjectInstance) bcLeaf).getObject();
    }
    if (!(bcLeaf instanceof RfXvmObject)) {
      return null;
    }
    List<RfXvmObjectInstance> bcLeafChildren = RfXvmFactory.getChildInstances((RfXvmObject) bcLeaf);
    if (bcLeafChildren == null || bcLeafChildren.isEmpty()) {
      return null;
    }

    RfXvmObjectInstance toAppend = null;
    for (RfXvmObjectInstance childCandidate : bcLeafChildren) {
      // A given field narrows the choice to the child whose left-hand field is that same object,
      // and the region is then ignored; without a field, the first child whose declaration, data
      // type or create call spans the region is chosen.
      if (hyperlinkField != null && hyperlinkField != childCandidate.getLHField()) {
        continue;
      }
      if (hyperlinkField != null) {
        toAppend = childCandidate;
        break;
      }
      // maybe the user click either in this child's definition or in one of its create call
      if (isContained(childCandidate.getLHField(), hyperlinkRegion)
            || isContained(childCandidate.getCreateCalls(), hyperlinkRegion)) {
        toAppend = childCandidate;
        break;
      }
    }

    if (toAppend == null) {
      // there is breadcrumb input but no appropriate child was found
      return null;
    }

    // The new input is built from the project, the old input and the serializer, then gets the
    // chosen child appended as its new leaf.
    BreadcrumbInput newBCInput = new BreadcrumbInput(project, oldBCInput, getSerializer());
    newBCInput.append(toAppend);
    return newBCInput;
  }

  /**
   * Hook for elaboration mode; it returns null here, so the static XVM model is used.
   */
  protected BreadcrumbInput computeXVMElabHyperlinkBreadcrumb(IProject project, BreadcrumbInput oldBCInput,
        RfNamedElementActionHyperlink hyperlinkAction) {
    return null;
  }

  /**
   * True when the region lies inside the field's declared name or inside its data type text; each
   * span starts at a model offset and runs for the length of its text. Example: a declaration at
   * offset 100 named env covers 100 to 103, so a region at offset 101 of length 2 matches while
   * offset 101 of length 3 does not.
   */
  protected boolean isContained(RfField lhField, IRegion region) {
    if (lhField == null) {
      return false;
    }
    RfDefElement declaration = lhField.getDeclaration();
    if (declaration == null) {
      return false;
    }
    // check field definition
    if (declaration.getStartOffset() <= region.getOffset()
          && declaration.getStartOffset() + declaration.getName().length() >= region.getOffset() + region.getLength()) {
      return true;
    }

    // check field data type
    DataType dataType = lhField.getDataType();
    if (dataType != null && dataType.getOffset() <= region.getOffset()
          && dataType.getOffset() + dataType.getType().length() >= region.getOffset() + region.getLength()) {
      return true;
    }

    return false;
  }

  /**
   * True when any create call's operator spans the region between its open and close boundaries,
   * both ends inclusive; calls whose hid object is not an RfHidOperator are ignored, and a null
   * list gives false.
   */
  protected boolean isContained(List<RfXvmFactory.XVMCreateCall> createCalls, IRegion region) {
    if (createCalls == null) {
      return false;
    }
    for (RfXvmFactory.XVMCreateCall call : createCalls) {
      if (!(call.hidObject instanceof RfHidOperator)) {
        continue;
      }
      if (((RfHidOperator) call.hidObject).getOpenBoundary() <= region.getOffset()
            && ((RfHidOperator) call.hidObject).getCloseBoundary() >= region.getOffset() + region.getLength()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Finds where to navigate for an element's creation: diagram components resolve their own go-to
   * info, elaborated components give their definition info, and static instances use their create
   * calls. Any other element gives null.
   */
  public GoToInfo getOpenCreateCallGoToInfo(IRfVHBreadcrumbElement element) {
    if (element instanceof CHUVMComponent) {
      return ((CHUVMComponent) element).resolveGoToInfo();
    }
    if (element instanceof XXVMComponent) {
      return ((XXVMComponent) element).getDefinitionInfo();
    }
    if (!(element instanceof RfXvmObjectInstance)) {
      return null;
    }
    List<RfXvmFactory.XVMCreateCall> createCalls = ((RfXvmObjectInstance) element).getCreateCalls();
    if (createCalls == null || createCalls.isEmpty()) {
      return null;
    }
    return getOpenCreateCallGoToInfoXvmObjectInstance(createCalls);
  }

  /**
   * Takes the last create call and, within it, the last go-to entry. The list must not be empty;
   * the public caller checks this before calling.
   */
  protected GoToInfo getOpenCreateCallGoToInfoXvmObjectInstance(List<RfXvmFactory.XVMCreateCall> createCalls) {
    RfXvmFactory.XVMCreateCall xvmCreateCall = createCalls.get(createCalls.size() - 1);
    if (xvmCreateCall == null) {
      return null;
    }
    GoToInfo[] goTos = xvmCreateCall.getGoToInfos();
    if (goTos == null || goTos.length == 0) {
      return null;
    }
    return goTos[goTos.length - 1];
  }

  /**
   * Builds the path from the component upward, excluding the top container: each call adds the
   * component's element and then recurses on the parent, so the list runs leaf first. A component
   * with no parent contributes nothing, which ends the recursion. Example: for top T, child A and
   * grandchild B, calling on B gives B, A. An ancestor whose element is not a breadcrumb element
   * contributes nothing, and neither does anything above it.
   */
  @Override
  public List<IRfBreadcrumbElement> getPathSegmentsForDiagram(CHContainer component, boolean isSIMGenerated) {
    if (component == null) {
      return Collections.emptyList();
    }
    CHContainer enclosingGate = component.getParent();
    if (component.getParent() == null) {
      return Collections.emptyList();
    }

    // For generated diagrams the component itself is the breadcrumb element; otherwise the
    // reflection element behind its wrapper is used.
    Object element = isSIMGenerated ? component : component.getWrapper().getRfElement();
    if (!(element instanceof IRfBreadcrumbElement)) {
      return Collections.emptyList();
    }

    List<IRfBreadcrumbElement> result = new ArrayList<IRfBreadcrumbElement>();
    result.add((IRfBreadcrumbElement) element);
    List<IRfBreadcrumbElement> pathSegmentsForDiagram = getPathSegmentsForDiagram(enclosingGate, isSIMGenerated);
    result.addAll(pathSegmentsForDiagram);
    return result;
  }

  /**
   * Depth-first search from the XXVMBuilder root for the first elaborated component whose class,
   * reduced to its generic class, equals the given class; gives null when there is no root or no
   * match.
   */
  protected IRfBreadcrumbElement getXXVMComponent(RfClass clazz) {
    XXVMComponent root = (XXVMComponent) XXVMBuilder.INSTANCE.getXVMRootComponent();
    if (root == null) {
      return null;
    }
    return getXXVMComponentInternal(clazz, root);
  }

  private IRfBreadcrumbElement getXXVMComponentInternal(RfClass clazz, IXXVMComponent root) {
    List<IXXVMComponent> children = root.getChildren();
    if (children == null || children.isEmpty()) {
      return null;
    }

    for (IXXVMComponent child : children) {
      IRfNamedElement childElement = child.getNamedElement();
      if (childElement instanceof RfClass) {
        // The comparison goes through the generic class, so each specialization of a class still
        // matches the class declared in the file.
        childElement = ((RfClass) childElement).getGenericClass();
      }
      if (childElement.equals(clazz)) {
        return child;
      }
      IRfBreadcrumbElement foundXXVMComponent = getXXVMComponentInternal(clazz, child);
      if (foundXXVMComponent != null) {
        return foundXXVMComponent;
      }
    }

    return null;
  }

  /**
   * Looks up the Verilog reflection project through the mixed-language manager by its nature id,
   * then checks by identity whether the class is declared at the file's top level; nested
   * definitions are not searched.
   */
  public boolean checkClassExistsInFile(IProject project, IFile file, IRfNamedElement clazz) {
    IRfSingleLangProject rfProject = RfMixedLangManager.getInstance()
          .getRfSingleLangProject(project, "ro.evvono.vlogdt.VlogNature", false);

    if (rfProject == null) {
      return false;
    }
    RfFileDef fileDef = ((RfProject) rfProject).getFile(file);

    if (fileDef == null) {
      return false;
    }
    Collection<RfDefElement> rfChildren = fileDef.getChildren();
    for (RfDefElement child : rfChildren) {
      if (child instanceof RfClassDef && clazz == child.getNamedElement()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Pre-order, depth-first search below root, excluding root itself, for the first component whose
   * own name or whose named element's name equals elementName; gives null when there is no match
   * or when an argument or the children list is null.
   */
  public IXXVMObject findFirstXVMComponentOccurence(IXXVMObject root, String elementName) {
    if (elementName == null || root == null) {
      return null;
    }
    List<IXXVMComponent> children = ((XXVMComponent) root).getChildren();
    if (children == null) {
      return null;
    }

    for (IXXVMComponent child : children) {
      if (elementName.equals(child.getName()) || elementName.equals(child.getNamedElement().getName())) {
        return child;
      }
      IXXVMObject foundXXVMComponent = findFirstXVMComponentOccurence(child, elementName);
      if (foundXXVMComponent != null) {
        return foundXXVMComponent;
      }
    }

    return null;
  }
}
