/*
 * RfModule models one parsed source file in the reflection model: it holds the module's indexes,
 * parser path and package name, plus the tree of definition elements (childElements) that the
 * parser fills. The parser calls the add*Layer methods. Each one looks up or creates a type in the
 * project or in a package, then attaches a new layer that points back to this module. Cross-file
 * dependencies are recorded in RfProject, keyed by ModuleReference, and only toward modules whose
 * maxModuleIndex is not greater than this one's. For an open editor, the module resets the
 * "REFLECTION" position category, adds override indicators, and scans the module AST (held by
 * RfProject's module info) for identifier positions and innermost scopes. writeState and readState
 * must keep the same field order, and FORMAT_VERSION guards them.
 */
package ro.evvono.edt.base.model.reflection;

import antlr.collections.AST;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.custompragma.CustomPragmaUsage;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTEditorCommon;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.ASTUtils;
import ro.evvono.edt.base.model.reflection.ascomputed.base.IRfType;
import ro.evvono.edt.base.model.reflection.ascomputed.base.__etools_string;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedField;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedMethod;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedModule;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedScalar;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedStruct;
import ro.evvono.edt.base.model.reflection.semantic.SemanticUtils;
import ro.evvono.etools.eparser.EAST;
import ro.evvono.etools.eparser.ReparseElement;

/**
 * Represents a compilation unit, i.e. a file that is parsed in a single go by the parser.
 */
public class RfModule extends RfNamedElement implements IRfFileDef, IRfLayersParent, IRfScope, IRfType
{

  /**
  * Format version written by writeState and checked by readState.
  */
  private final static long FORMAT_VERSION = 336;

  /**
   * Index of this module; it goes into getSignature, into the ModuleReference built in the
   * constructor, and is persisted by writeState; setModuleIndex changes this field but not
   * moduleReference.
   */
  private int moduleIndex; // used to identify a module

  /**
   * Compared in createVariableDependency/createTypeDependency and passed to every
   * rfProject.getType lookup; unlike the other indexes it is not persisted by writeState.
   */
  private int maxModuleIndex; // compared between modules when recording dependencies

  /**
   * Only stored, returned by getClusterIndex and persisted; nothing in this class computes with
   * it.
   */
  private int clusterIndex;

  /**
   * Stored, returned and persisted in the same way as clusterIndex.
   */
  private int invocationIndex;
  
  /**
   * Complete path to the parsed module, as found by the parser.
   */
  private ParserPath parserPath;
  
  /**
   * All four flags are persisted by writeState and restored by readState; loaded always starts as
   * false in the constructor.
   */
  protected boolean inTop, loaded, generated, dvtEncrypted;

  /**
   * Set when the module is imported by a test, see {@link #isDefinedInTest()}.
   */
  protected ParserPath importedByTest;

  /**
   * The custom pragmas used in the current module.
   */
  private List<CustomPragmaUsage> customPragmas;
  
  // AST token types that carry identifiers
  private static final Set<Integer> IDENTIFIER_TOKEN_TYPES = new HashSet<Integer>(
      Arrays.asList(new Integer[]{293, 231, 232, 233, 263, 264, 265, 230, 234, 235, 131, 132, 133, 134, 135,
              266, 236}));

  
  /**
   * Starts as "main"; the add*Layer methods use this field directly as the package for their type
   * lookups and registrations, while getPackageName maps null to "main".
   */
  private String packageName; // modules can have package definitions too
  
  /**
   * This list and the two below are created in the constructor, so they are never null; add*Action
   * appends to them and writeState does not persist them.
   */
  private List<RfCheckThat> checkThatActions;

  private List<RfAssert> assertActions;
  
  private List<RfOVMMessage> messageActions;
  
  /**
   * Set from outside through setExplicitPackage; this class only stores and returns it.
   */
  private boolean explicitPackage;
  
  /**
   * Stays null until the first addImportFilePath call, so getImportedFilePaths can return null; it
   * is persisted as an object by writeState.
   */
  private List<ImportFilePath> importedFilePaths;

  /**
   * Top-level definition elements in the order the parser added them; findInnermostScope depends
   * on that order, and cleanUpModule empties the list.
   */
  private List<RfDefElement> childElements = new ArrayList<RfDefElement>();
  
  /**
   * Cache filled on demand by getInternalAdapter; once set, it is returned for any adapter class.
   */
  private IFile resourceFile;

  /**
   * Key used for every RfProject lookup about this module (module info, dependencies, undeclared
   * names); it is fixed at construction from parserPath and the initial moduleIndex.
   */
  private final RfProject.ModuleReference moduleReference;

  /**
   * May be null: isInternalModule then treats the module as internal.
   */
  private IEPluginConfig pluginConfig;

  /**
   * Computed once in the constructor; isSLN only reads it.
   */
  private boolean slnModule;

  /**
   * Name without its last extension, taken from get_name at construction and not refreshed when
   * the name later changes through readState.
   */
  public __etools_string __etools_name;
  
  /**
   * The project may be null; in that case SLN detection falls back to the path suffix, and null is
   * allowed for parserPath.path.
   */
  public RfModule(String text, int clusterIndex, int moduleIndex, int maxModuleIndex, int invocationIndex, ParserPath parserPath, boolean inTop,
          ParserPath importedByTest, RfProject rfProject, boolean generated, boolean isDVTEncrypted, IEPluginConfig pluginConfig) // constructor to be called by the parser
  {

    // The super call must come first because get_name below reads the name it sets.
    super(rfProject, text);
    
    this.clusterIndex = clusterIndex;
    this.moduleIndex = moduleIndex;   
    this.maxModuleIndex = maxModuleIndex;
    this.invocationIndex = invocationIndex;

    this.parserPath = parserPath;

    this.inTop = inTop;

    this.loaded = false;

    this.importedByTest = importedByTest;

    this.generated = generated;

    this.dvtEncrypted = isDVTEncrypted;

    this.packageName = "main"; // default package

    this.checkThatActions = new ArrayList<RfCheckThat>();

    this.assertActions = new ArrayList<RfAssert>();

    this.messageActions = new ArrayList<RfOVMMessage>();

    // Built from the fields just assigned, so it captures the constructor's parser path and module
    // index.
    this.moduleReference = new RfProject.ModuleReference(this.parserPath, moduleIndex);    
    
    this.__etools_name = get_name();
    
    this.pluginConfig = pluginConfig;
    
    // With a project, the project decides; without one, a path "x/top.sln" gives true, "x/top.e"
    // gives false, and a null path gives false instead of throwing.
    slnModule = (rfProject != null 
                  ? rfProject.isSLNModule(parserPath) 
                  : (parserPath.path != null 
                     ? parserPath.path.endsWith(".sln")
                     : false));
  }

  public boolean isSLN() {
    return slnModule;
  }

  /**
   * This class never reports an SDL module.
   */
  public boolean isSDL() {
    return false;
  }
  
  /**
   * True exactly when a test's parser path was recorded as the importer.
   */
  public boolean isDefinedInTest() {
    if (importedByTest != null) {
      return true;
    }
    return false;
  }

  public ParserPath getImportedByTest() {
    return importedByTest;
  }

  public RfProject.ModuleReference getModuleReference() {
    return moduleReference;
  }

  /**
   * Records in the project that this module depends on the module declaring varElement; unresolved
   * names with a label are recorded as undeclared instead, so a later declaration can be matched
   * to them.
   */
  public void createVariableDependency(RfProject rfProject, RfNamedElement varElement, String label) {

    if (varElement == null) {
      if (label != null) {
        rfProject.addUndeclaredVarNameReference(moduleReference, label);
      }
      return; // undeclared var
    }

    // unwrap illegal accesses, if any
    if (varElement instanceof ro.evvono.edt.base.model.reflection.semantic.IllegalAccessError) {
      // Unwrapped so that the dependency points at the element actually referenced, not at the
      // access-error wrapper.
      varElement = ((ro.evvono.edt.base.model.reflection.semantic.IllegalAccessError) varElement).getElement();
    }

    if (varElement instanceof RfFieldAlias) {
      // when dealing with a field alias, check the dependencies on the aliased field
      varElement = ((RfFieldAlias) varElement).getField();
    }

    // hasNoDefs(false) filters out names that exist in the model without any definition, so no
    // module can be blamed for them.
    if (varElement.hasNoDefs(false)) {
      return; // a variable that was never defined
    }

    // Only the first declaration counts for variables, whereas createTypeDependency walks every
    // declaration of a type.
    RfDefElement declElem = varElement.getDeclaration();
    if (declElem == null || declElem.getLayerModule() == null) {
      return;
    }

    RfModule declModule = declElem.getLayerModule();
    if (declModule == this) {
      return; // no need to keep dependencies inside the same file
    }

    // record the dependency only if the declaring module does not come after this one
    if (this.maxModuleIndex >= declModule.maxModuleIndex) {
      declModule.addDependentModule(rfProject, moduleReference);

      // if the variable has an associated type, also depend on that type
      if (varElement instanceof IRfAssociatedType) {
        // The label is null so that a missing associated type is not recorded as an undeclared
        // type name.
        createTypeDependency(rfProject, (RfNamedElement) ((IRfAssociatedType) varElement).getAssociatedBaseType(),
                null);
      }
    }
  }
  
  /**
   * Same steps as createVariableDependency, but every declaring layer's module is considered,
   * because a type can be declared in layers across several files.
   */
  public void createTypeDependency(RfProject rfProject, RfNamedElement typeElement, String label) {

    if (typeElement == null) {
      if (label != null) {
        rfProject.addUndeclaredTypeNameReference(moduleReference, label);
      }
      return; // undeclared type
    }

    // unwrap illegal accesses, if any
    if (typeElement instanceof ro.evvono.edt.base.model.reflection.semantic.IllegalAccessError) {
      typeElement = ((ro.evvono.edt.base.model.reflection.semantic.IllegalAccessError) typeElement).getElement();
    }

    if (typeElement.hasNoDefs(false)) {
      return; // a type that was never defined
    }

    List<RfDefElement> declElems = typeElement.getDeclarations();
    if (declElems == null || declElems.isEmpty()) {
      return;
    }

    // Layers without a layer module and layers declared in this same module are skipped one by one
    // instead of ending the loop.
    for (RfDefElement defElement : declElems) {
      RfModule declModule = defElement.getLayerModule();
      if (declModule == null) {
        continue;
      }
      
      if (declModule == this) {
        continue; // no need to keep dependencies inside the same file
      }

      // record the dependency only if the declaring module does not come after this one
      if (this.maxModuleIndex >= declModule.maxModuleIndex) {
        declModule.addDependentModule(rfProject, moduleReference);
      }
    }
  }

  /**
   * The declaring module's reference is the key and the importing module is stored as its
   * dependent.
   */
  private void addDependentModule(RfProject rfProject, RfProject.ModuleReference importingModule) {
    rfProject.addDependentModuleReference(moduleReference, importingModule);
  }

  /**
   * Add identifier information for fast searching of references across the code base.
   * 
   * @param token the token that contains the identifier information
   * @deprecated
   */
  @Deprecated
  public void addIdentifier(AST token) {
    // do nothing - getIdentifiers() scans the tree in order to get the identifier information from it
  }

  
  /**
   * Gets a collection of positions for the identifiers with the given name inside this module.
   * 
   * @param name the name of the identifier to look for
   * @return a collection of positions
   */
  public List<IdentifierPosition> getIdentifiers(final String name) {

    // Walks the whole module AST in ASTUtils.scanTree order and keeps each identifier-typed node
    // whose text equals name exactly, so the result is case-sensitive and may be empty.
    final List<IdentifierPosition> identifiers = new ArrayList<IdentifierPosition>();

    // The AST is not kept on the module; it is fetched from the project's module info on every
    // call.
    AST moduleAST = this.getRfProject().getModuleInfo(getModuleReference()).getModuleAST();
    ASTUtils.scanTree(new ASTUtils.ASTRunnable() {
      @Override
      public void run(AST t) throws Exception {

        if (IDENTIFIER_TOKEN_TYPES.contains(t.getType())) {
          if (name.equals(t.getText())) {
            // The cast assumes every identifier-typed node in the tree is an EAST, because
            // IdentifierPosition needs EAST offsets.
            identifiers.add(new IdentifierPosition((EAST) t));
          }
        }
      }
    }, moduleAST);

    return identifiers;
  }

  /**
   * Gets a collection of positions for all identifiers inside this module.
   * 
   * @return a collection of positions
   */
  public List<IdentifierPosition> getAllIdentifiers() {

    // Same walk as getIdentifiers without the name test, so every identifier-typed node in the
    // module is returned.
    final List<IdentifierPosition> identifiers = new ArrayList<IdentifierPosition>();

    AST moduleAST = getRfProject().getModuleInfo(getModuleReference()).getModuleAST();
    ASTUtils.scanTree(new ASTUtils.ASTRunnable() {
      @Override
      public void run(AST t) throws Exception {

        if (IDENTIFIER_TOKEN_TYPES.contains(t.getType())) {
          identifiers.add(new IdentifierPosition((EAST) t));
        }
      }
    }, moduleAST);

    return identifiers;
  }

  /**
   * Gets a position for an identifier with the exact given name and offset inside this module.
   * 
   * @param name
   *          the name of the identifier to look for
   * @return a {@link IdentifierPosition} or null
   */
  public IdentifierPosition getIdentifier(final String name, final int offset) {

    // A one-slot array lets the anonymous runnable hand its match back, since it can only capture
    // effectively final locals.
    final IdentifierPosition[] result = new IdentifierPosition[1];

    AST moduleAST = getRfProject().getModuleInfo(getModuleReference()).getModuleAST();
    ASTUtils.scanTree(new ASTUtils.ASTRunnable() {
      @Override
      public void run(AST t) throws Exception {

        if (IDENTIFIER_TOKEN_TYPES.contains(t.getType())) {
          // Both ends are inclusive: a token at offset 10 with text "abc" matches offsets 10 to
          // 13, so a caret just after the last character still finds it.
          if (t.getOffset() <= offset && (t.getOffset() + t.getText().length()) >= offset) {
            if (name.equals(t.getText())) {
              result[0] = new IdentifierPosition((EAST) t);
              // Ends the scan at the first match; the result is already stored, so the remaining
              // tree is not visited.
              throw new ASTUtils.StopScanning();
            }
          }
        }
      }
    }, moduleAST);

    // Null when no identifier with that exact name covers the offset.
    return result[0];
  }

  /**
   * A module is not declared by a layer, so the declaration queries here return null rather than
   * an element.
   */
  public RfDefElement getDeclaration() {
    return null;
  }

  public List<RfDefElement> getDeclarations() {
    return null;
  }

  public RfDefElement getFirstLayer() {
    return null;
  }

  /**
   * Order matters: findInnermostScope scans these children backward and assumes later children
   * start later.
   */
  public void addChild(RfDefElement child)
  {
    childElements.add(child);
  }

  public List<RfDefElement> getChildren() {
    return childElements;
  }

  public boolean isInTop() {
    return inTop;
  }

  /**
   * Always true, which matches getLayers and getLayerList below logging an internal error if
   * reached.
   */
  public boolean hasNoLayers() {
    return true;
  }

  public List<RfDefElement> getLayers() {
    // The error is only logged; an empty immutable list is still returned so callers can continue.
    DVTLogger.INSTANCE.logError(new RuntimeException("RfModule: Internal error 1")); // should never be called for files
    return Collections.emptyList();
  }

  @Override
  protected List<RfDefElement> getLayerList() {
    DVTLogger.INSTANCE.logError(new RuntimeException("RfModule: Internal error 2")); // should never be called for files
    return Collections.emptyList();
  }

  /**
   * Detaches each top-level element from its named element's layer list and from its children,
   * then empties the module's list.
   */
  public void cleanUpModule(RfProject project)
  {
    for (RfDefElement child : childElements) {
      // An element whose children list is the module's own list would otherwise be treated as a
      // child of itself; the same guard appears in each recursive walk here.
      if (child.getChildren() == childElements) {
        continue;
      }

      RfNamedElement namedElem = child.getNamedElement();
      if (namedElem != null) {
        namedElem.removeLayer(child);
      }
      child.detachChildren();
    }
    // Cleared after the loop, because clearing while iterating would make the for-each fail.
    childElements.clear();
  }

  /**
   * Once resolved, the cached file is returned whatever adapter class is asked; resolution is only
   * attempted for IResource, so other adapters get null until then.
   */
  public Object getInternalAdapter(Class adapter) {
    if (null != this.resourceFile) {
      return resourceFile;
    } else if (adapter == IResource.class) {
      resourceFile = DVTFileUtils.getInstance().resolveAbsoluteFile(getRfProject().getProject(), parserPath.path);
    }
    return resourceFile;
  }

  /**
   * Example: module index 4 and name "top.e" give "4.top.e", keeping signatures distinct for
   * modules with the same name.
   */
  public String getSignature() {
    return moduleIndex + "." + getName();
  }
  
  public ParserPath getParserPath() {
    return parserPath;
  }

  /**
   * Returns the document of the editor opened on this module, or null.
   */
  public IDocument getDocument() {
    
    // Without a project there is no editor registry to ask.
    if(this.getRfProject() == null) {
      return null;
    }
    
    // Only modules open in an editor have a document; the editor is looked up by parser path.
    DVTEditor editor = this.getRfProject().getEditor(this.parserPath);
    if (editor == null) {
      return null;
    }

    return editor.getDocument();
  }

  public IRfScope getEnclosingScope() {
    return getRfProject();
  }

  /**
   * Connect this module to its document: connects the positions of the layers, adds override indicators and
   * collects the identifier positions.
   */
  public void connectPositionToDocument(String markdown, Map<Annotation, Position> additionsMap, boolean isPositionDeleted,
          List<Position> newPositionsList) { 
    // Steps run in a fixed order: find the document, reset the category unless positions were
    // already deleted, connect element positions and collect override indicators, then collect
    // identifier positions; with isPositionDeleted only the indicators are rebuilt. Any exception
    // is logged and stops the rest.
    try {
      IDocument document = getDocument();
      if (document == null) {
        return;
      }

      // The category is never created here, so documents that were not prepared with it are left
      // alone.
      if (!document.containsPositionCategory("REFLECTION")) {
        return;
      }

      if (!isPositionDeleted) {
        // Removing and re-adding the category discards every old position before the new ones are
        // connected.
        document.removePositionCategory("REFLECTION");
        document.addPositionCategory("REFLECTION");
      }

      addOverrideIndicators(markdown, childElements, document, additionsMap, isPositionDeleted, newPositionsList);
      AST moduleAST = this.getRfProject().getModuleInfo(getModuleReference()).getModuleAST();
      // Identifier positions go into newPositionsList for the caller, not into the document
      // directly.
      if (!isPositionDeleted) collectIdentifierPositions(moduleAST, document, newPositionsList);

    } catch (Exception e)
    {
      DVTLogger.INSTANCE.logError(e);
    }
  }
  
  /**
   * Recursive walk over the element tree: it connects each element's position and, for method
   * layers, adds an override indicator that points to the earlier or parent definition.
   */
  private static void addOverrideIndicators(String markdown, List<RfDefElement> elements, IDocument document, Map<Annotation, Position> additionsMap, boolean isPositionDeleted, List<Position> newPositionsList) {
	  
    try {
      if (elements == null) {
        return;
      }

      // Iterates over a snapshot, so changes to the list during the walk do not break iteration.
      RfDefElement[] childrenArr = elements.toArray(new RfDefElement[elements.size()]);
      for (RfDefElement elem : childrenArr) {
        if (elem instanceof RfMacroLayer) {
          // Macro layers are skipped together with their children: they get no position, no
          // indicator and no descent.
          continue;
        }

        if (!isPositionDeleted) elem.connectPositionToDocument(document, newPositionsList);

        // Only method layers that have both a definition file and a parser path receive an
        // indicator.
        if (null != elem.getDefFile() && 
            null != elem.getParserPath() &&
            (elem instanceof RfMethodLayer)) {
          RfMethod method = ((RfMethodLayer) elem).getMethod();
          RfStructLayer structLayer = elem.getStructLayer();
          // The determinant of the enclosing struct layer is used below to choose which earlier
          // method layers are relevant.
          Determinant determinant = structLayer.getDeterminant();

          if (method != null) {
            String overrideToolTip = "";
            int docKind = 0;

            RfStruct theStruct = structLayer.getStruct();

            // Predefined methods get kind 1 with no target file: "extends" when the method belongs
            // to this layer's own struct, otherwise "overrides".
            if (method instanceof RfPredefinedMethod)
            {
              if (method.getParentStruct() == theStruct) // this method comes from the struct itself
              {
                overrideToolTip = "extends " + Utils.toMarkdownLink(determinant.toString() + "." + method.getName(), elem);
              } else // the method comes from a parent
              {
                overrideToolTip = "overrides " + Utils.toMarkdownLink(determinant.toString() + "." + method.getName(), elem);
              }
              DVTEditorCommon.OverrideIndicator overrideIndicator = new DVTEditorCommon.OverrideIndicator(1, overrideToolTip,
                      null, 0, markdown);
              additionsMap.put(overrideIndicator, new DVTPosition(elem.getStartOffset(), 0));
            } else {
              // The layers are ordered; only those before elem are examined, and the last one
              // whose determinant is contained in elem's determinant wins and yields "extends"
              // with kind 3.
              List<RfDefElement> layers = method.getLayers();

              RfDefElement toCheckLayer = null;
              for (RfDefElement layer : layers) {
                if (layer == elem) {
                  // Layers from elem onward are never candidates, so a layer cannot point at
                  // itself or at later extensions.
                  break;
                }

                RfStructLayer slayer = layer.getStructLayer();
                Determinant layerDeterminant = slayer.getDeterminant();
                // only versions whose determinant is contained in the inspected determinant are relevant
                if (!determinant.contains(layerDeterminant, true)) {
                  continue;
                }

                // Later matches overwrite earlier ones: with earlier layers A and C both
                // contained, the indicator points at C.
                toCheckLayer = layer;
                docKind = 3;
                overrideToolTip = "extends " + Utils.toMarkdownLink(layerDeterminant.toString() + "." + method.getName(), layer);
              }

              if (toCheckLayer == null) {
                // Falls back to the like-parent's last layer of this method, labelled "overrides"
                // with kind 0 and the parent struct's name.
                toCheckLayer = method.getLastLayerOfMethodInLikeParent();

                if (toCheckLayer != null) {
                  docKind = 0;
                  overrideToolTip = "overrides " + Utils.toMarkdownLink(((RfMethod) toCheckLayer.getNamedElement()).getParentStruct().getName() + "." + method.getName(), toCheckLayer);
                }
              }

              // The indicator is placed as a zero-length position at elem's start offset, and only
              // when the target can be opened (file and parser path known).
              if (null != toCheckLayer && null != toCheckLayer.getDefFile() && null != toCheckLayer.getParserPath())
              {
                DVTEditorCommon.OverrideIndicator overrideIndicator = new DVTEditorCommon.OverrideIndicator(docKind, overrideToolTip,
                        toCheckLayer.getDefFile(), toCheckLayer.getStartLine(), markdown);
                additionsMap.put(overrideIndicator, new DVTPosition(elem.getStartOffset(), 0));
              }
            }
          }
        }

        if (elem.getChildren() == elements) {
          continue;
        }
        // Recursion gives nested elements, such as methods inside struct layers, their own
        // indicators and positions.
        addOverrideIndicators(markdown, elem.getChildren(), document, additionsMap, isPositionDeleted, newPositionsList);
      }
    } catch (Exception e)
    {
      // A failure aborts the remaining siblings at this level only; outer levels continue with
      // their next element.
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * Collect all the identifiers positions in this module.
   */
  private static void collectIdentifierPositions(final AST moduleAST, final IDocument document,
          List<Position> newPositionsList) {
    // Adds an IdentifierPosition for each identifier-typed node that starts after offset 0, has
    // text, and ends before the document end.
    try {
      if(moduleAST == null) {
    	return;
      }

      // The document length is read once before the scan and used as the upper bound for every
      // token.
      final int length = document.getLength();
      ASTUtils.scanTree(new ASTUtils.ASTRunnable() {
        @Override
        public void run(AST t) throws Exception {      	
          // Example with a document of length 100: a token "abcd" at 95 ends at 99 and is kept;
          // "abcde" at 95 ends at 100 and is dropped, as is any token at offset 0.
          if (IDENTIFIER_TOKEN_TYPES.contains(t.getType()) && 
                  t.getOffset()              > 0      &&
            t.getText()                != null &&
            t.getOffset() + t.getText().length() < length) { // do not collect a position after the end of the document
            newPositionsList.add(new IdentifierPosition((EAST) t));
          }
        }
      }, moduleAST);
    } catch (Exception e)
    {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  public void disconnectPositionFromDocument() {
    // Mirrors connectPositionToDocument: the category is reset and every element drops its own
    // position, with exceptions logged.
    try {
      IDocument document = getDocument();
      if (document == null) {
        return;
      }

      if (!document.containsPositionCategory("REFLECTION")) {
        return;
      }

      // Positions stay in place while a cloned editor shares this document, since resetting the
      // category would also clear that editor's positions.
      if (DVTUtilsCommon.INSTANCE.isOpenClonedEditorSharingSameDocument(document)) {
        return;
      }

      document.removePositionCategory("REFLECTION");
      document.addPositionCategory("REFLECTION");

      removePositions(childElements);

    } catch (Exception e)
    {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * Recursive removal over the element tree; unlike addOverrideIndicators it walks the live list
   * and does not skip macro layers.
   */
  private void removePositions(List<RfDefElement> elements) {
    if (elements == null) {
      return;
    }

    for (RfDefElement elem : elements) {
      // The removal happens before the self-reference guard, so even an element sharing the list
      // loses its position.
      elem.removePosition();

      if (elem.getChildren() == elements) {
        continue;
      }

      removePositions(elem.getChildren());
    }
  }

  /**
   * Transform a position or offset of a character from a given document into a line number.
   * 
   * @param offset the offset of character we want to transform to line number
   * @return line of the character with the given offset
   */
  public int convertPositionToLine(int offset) {
    try {
      IDocument document = getDocument();
      if (document == null || document.getLength() <= offset) {
        return -1;
      }
      return document.getLineOfOffset(offset) + 1;
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
      return -1;
    }
  }

  /**
   * Transform a position or offset of a character from a given document into a column number.
   * 
   * @param offset the offset of character we want to transform to column number
   * @return column of the character with the given offset
   */
  public int convertPositionToColumn(int offset) {
    // Returns a 0-based column: in "ab\ncd", offset 4 minus the line start 3 gives 1; it uses the
    // same -1 rules as convertPositionToLine.
    try {
      IDocument document = getDocument();
      if (document == null || document.getLength() <= offset) {
        return -1;
      }
      return offset - document.getLineInformationOfOffset(offset).getOffset();
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
      return -1;
    }
  }

  /**
   * Finds the innermost scope containing the given offset
   */
  public IRfScope getScope(int lineNo, int offset) {
    // Falls back to the module itself, so the result is never null even when no element contains
    // the offset.
    IRfScope result = null;

    RfDefElement scopeElem = findInnermostScope(lineNo, offset, null, getChildren(), false);
    if (scopeElem != null && scopeElem instanceof IRfScope) {
      result = (IRfScope) scopeElem;
    } else {
      result = this;
    }
    return result;
  }
 
  /**
   * It is intended as {@link #getScope(int, int)}, but it looks for the innermost method, cover or struct scope
   */
  public IRfScope getMethodOrCoverOrStructScope(int lineNo, int offset) {
    // Same fallback, but only struct, method and cover layers can be chosen along the way.
    IRfScope result = null;

    RfDefElement scopeElem = findInnermostScope(lineNo, offset, null, getChildren(), true);
    if (scopeElem != null && scopeElem instanceof IRfScope) {
      result = (IRfScope) scopeElem;
    } else {
      result = this;
    }
    return result;
  }  

  /**
   * Scans children from last to first and descends into the first scope that contains the offset;
   * it relies on children being ordered by start so that whole blocks can be skipped.
   */
  private RfDefElement findInnermostScope(int lineNo, int offset, RfDefElement cachedScopeElem,
          Collection<RfDefElement> children, boolean onlyStruct) {
    try {
      if (children == null) {
        return cachedScopeElem;
      }

      RfDefElement[] childrenArr = children.toArray(new RfDefElement[children.size()]);
      int i = childrenArr.length - 1;
      // Example: 250 children give step 100; 20000 give 200; with 100 or fewer children i - step
      // is always negative, so no block is ever skipped.
      int step = Math.max(100, childrenArr.length / 100);

      while (i >= 0) {
        RfDefElement elem = null;

        if (i - step >= 0) {
          RfDefElement hypElem = childrenArr[i - step];

          // A peeked element that is being reparsed or that shares the list cannot be judged, so
          // the scan falls back to one element at a time.
          if (hypElem.getReparseStack() != null || hypElem.getChildren() == children) {
            i--;
            continue;
          }

          boolean rejectElem = false;
          // Offsets are used only when the caller passed a non-negative offset and the element
          // tracks offsets; otherwise start lines decide.
          boolean useOffsets = (offset >= 0 && hypElem.isUsingOffsets());

          if (useOffsets) {
            if (hypElem.getStartOffset() > offset) {
              rejectElem = true;
            }
          } else {
            if (hypElem.getStartLine() > lineNo) {
              rejectElem = true;
            }
          }

          if (rejectElem) {
            // skip the whole step at once
            i -= step;
            i--;
            continue;
          }
        }

        elem = childrenArr[i];

        // Elements still being reparsed are never chosen as a scope.
        if (elem.getReparseStack() != null) {
          i--;
          continue;
        } else if (elem.getChildren() == children) {
          i--;
          continue;

        } else if (onlyStruct) {
          if (!(elem instanceof RfStructLayer ||
                  elem instanceof RfMethodLayer ||
                  elem instanceof RfCoverLayer)) {
            i--;
            continue;
          }
        }

        // On-event layers are neither chosen nor searched, even if they contain the offset.
        if (elem instanceof RfOnEventLayer) {
          i--;
          continue; // don't descend into these
        }

        if (elem instanceof IRfScope) {

          // Containment is tested on offsets with both ends inclusive, whether or not the peek
          // above used lines.
          if (elem.getStartOffset() <= offset && elem.getEndOffset() >= offset) {
            // At the top level nothing is cached yet, so the first container found while scanning
            // backward (the last-starting one) is taken and its children are searched.
            if (cachedScopeElem == null) {
              cachedScopeElem = elem;

              return findInnermostScope(lineNo, offset, cachedScopeElem, cachedScopeElem.getChildren(), onlyStruct);
            }

            // both scopes contain the offset, so keep the innermost one
            boolean oldContainsNew = cachedScopeElem.containsOffset(elem.getStartOffset());
            oldContainsNew = oldContainsNew && cachedScopeElem.containsOffset(elem.getEndOffset());

            if (oldContainsNew) // old contains new, so accept the new
            {
              cachedScopeElem = elem;

              return findInnermostScope(lineNo, offset, cachedScopeElem, cachedScopeElem.getChildren(), onlyStruct);
            }
          }
        }

        i--;
      }

      // Nothing deeper matched, so the deepest scope found so far is returned, or null at the top
      // level.
      return cachedScopeElem; // just maintain the current resolution

    } catch (Exception e) {
     // On error the scope found so far is kept instead of failing the lookup.
     DVTLogger.INSTANCE.logError(e);
    }
    return cachedScopeElem; // just maintain the current resolution
  }

  /**
   * Returns the macro layers that span the given line.
   */
  public List<RfMacroLayer> getMacrosLayers(int lineNo) {
    List<RfMacroLayer> macrosList = new ArrayList<RfMacroLayer>();
    for (RfDefElement child : childElements) {
      RfMacroLayer macroLayer = null;
      if (child instanceof RfMacroLayer) {
        macroLayer = (RfMacroLayer) child;
      }

      if (macroLayer != null && macroLayer.isExtraFlag()) {
        if (lineNo >= child.getStartLine() && lineNo <= child.getEndLine()) {
          macrosList.add((RfMacroLayer) child);
        }
      }
    }

    return macrosList;
  }

  /**
   * A module carries no determinant: the transient setter ignores its argument and the getter
   * returns this null.
   */
  public Determinant getDeterminant() {
    return null;
  }

  public void setTransientDeterminant(Determinant determinant) {
  }

  public Determinant getTransientDeterminant() {
    return getDeterminant();
  }

  /**
   * Code templates offered at module level use the statement context.
   */
  public String getContextType() {
    return "ro.evvono.edt.templates.contextType.statement"; // default context type is statement
  }

  /**
   * This and the lookups below return null: the module itself answers none of these scope queries.
   */
  public RfMeImplicitVariable getMeImplicitVariable(int lineNo, String offset) {
    return null;
  }

  public RfPredefinedField getCompImplicitVariable(RfProject rfProject, int lineNo, String offset) {
    return null;
  }

  public List<RfEnum> getEnumsWithPrefix(int lineNo, String prefix) {
    return null;
  }

  public RfEnum getEnumWithPrefix(int lineNo, String prefix) {
    return null;
  }

  public List<RfArg> getArgumentsWithPrefix(int lineNo, String prefix) {
    return null;
  }

  public RfArg getArgumentWithPrefix(int lineNo, String prefix) {
    return null;
  }

  public List<RfField> getFieldsWithPrefix(String prefix, RfStruct kind, int offset, String userType, int lineNo) {
    return null;
  }

  public RfField getFieldWithPrefix(String prefix, RfStruct kind, int offset, String userType, int lineNo) {
    return null;
  }

  public List<RfMethod> getMethodsWithPrefix(String prefix, RfStruct kind, int offset, String userType, int lineNo) {
    return null;
  }

  public RfMethod getMethodWithPrefix(String prefix, RfStruct kind, int offset, String userType, int lineNo) {
    return null;
  }

  public List<RfEvent> getEventsWithPrefix(String prefix, RfStruct kind, int offset, String userType, int lineNo) {
    return null;
  }

  public RfEvent getEventWithPrefix(String prefix, RfStruct kind, int offset, String userType, int lineNo) {
    return null;
  }

  public List<RfExpect> getExpectsWithPrefix(String prefix, RfStruct kind, int offset, String userType, int lineNo) {
    return null;
  }

  public RfExpect getExpectWithPrefix(String prefix, RfStruct kind, int offset, String userType, int lineNo) {
    return null;
  }

  public List<RfVar> getVariablesWithPrefix(int lineNo, int offset, String prefix) {
    return null;
  }

  public RfVar getVariableWithPrefix(int lineNo, int offset, String prefix) {
    return null;
  }

  /**
   * Starts the recursive search for binds of port at the module's top-level elements.
   */
  public void collectBindsForPort(RfNamedElement port, Set<RfNamedElement> resultSet) {
    collectBindsForPortIn(port, resultSet, childElements);
  }

  public void collectBindMethodsCalls(List<RfBindMethodCall> resultSet, RfStructLayer keepInsideFieldLayer) {
    collectBindMethodCallsIn(resultSet, keepInsideFieldLayer, childElements);
  }

  /**
   * Descends only through struct layers and action-block layers; bind-call layers add their binds
   * for port to resultSet, and every other element is ignored.
   */
  private void collectBindsForPortIn(RfNamedElement port, Set<RfNamedElement> resultSet, List<RfDefElement> children) {
    if (children == null) {
      return;
    }

    RfDefElement[] listOfChildren = children.toArray(new RfDefElement[children.size()]);
    for (RfDefElement elem : listOfChildren) {
      if (elem.getChildren() == children) {
        continue;
      }

      if (elem instanceof RfBindMethodCallLayer) {
        RfBindMethodCallLayer bindCallLayer = (RfBindMethodCallLayer) elem;
        RfBindMethodCall bindCall = bindCallLayer.getBindMethodCall();

        bindCall.collectBindsForPort(port, resultSet);

      } else if (elem instanceof RfStructLayer) {
        RfStructLayer structLayer = (RfStructLayer) elem;

        collectBindsForPortIn(port, resultSet, structLayer.getChildren());

      } else if (elem instanceof RfActionBlockLayer) {
        RfActionBlockLayer actionBlli = (RfActionBlockLayer) elem;

        collectBindsForPortIn(port, resultSet, actionBlli.getChildren());
      }
    }
  }

  /**
   * Adds each non-empty bind call found; with keepInsideFieldLayer null every struct layer is
   * searched, otherwise only that layer, and struct layers nested inside it are not entered
   * because they do not equal it. Action blocks are always entered.
   */
  private void collectBindMethodCallsIn(List<RfBindMethodCall> resultList, RfStructLayer keepInsideFieldLayer, List<RfDefElement> children) {
    if (children == null) {
      return;
    }

    RfDefElement[] listOfChildren = children.toArray(new RfDefElement[children.size()]);
    for (RfDefElement elem : listOfChildren) {
      if (elem.getChildren() == children) {
        continue;
      }

      if (elem instanceof RfBindMethodCallLayer) {
        RfBindMethodCallLayer bindCallLayer = (RfBindMethodCallLayer) elem;
        RfBindMethodCall bindCall = bindCallLayer.getBindMethodCall();

        if (bindCall.isNonEmpty()) {
          resultList.add(bindCall);
        }

      } else if (elem instanceof RfStructLayer &&
              (keepInsideFieldLayer == null || elem.equals(keepInsideFieldLayer))) {
        RfStructLayer fieldLayer = (RfStructLayer) elem;

        collectBindMethodCallsIn(resultList, keepInsideFieldLayer, fieldLayer.getChildren());

      } else if (elem instanceof RfActionBlockLayer) {
        RfActionBlockLayer actionBlli = (RfActionBlockLayer) elem;

        collectBindMethodCallsIn(resultList, keepInsideFieldLayer, actionBlli.getChildren());
      }
    }
  }

  /**
   * A module is always the global scope.
   */
  public boolean isInGlobal() {
    return true;
  }

  /**
   * Two modules are equal when their names match, whatever their indexes or paths.
   */
  public boolean equals(Object other) {
    if (other == null) {
      return false;
    }

    if (other instanceof RfModule) {
      return ((RfModule) other).getName().equals(this.getName());
    }

    return false;
  }

  public int hashCode() {
    return super.hashCode();
  }

  public RfModule getModule() {
    return this;
  }

  /**
   * Null is accepted here; getPackageName then reports "main".
   */
  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public String getPackageName() {
    if (this.packageName == null) {
      return "main";
    }

    return this.packageName;
  }
  
  /**
   * The parameter packageName is used as the type's name, while this.packageName is the package
   * searched and registered into. An existing type is reused unless its declaration lives in
   * another package, in which case a fresh RfAnnotationType replaces it here. With lessCalcul the
   * layer is built but not attached, and the type is returned.
   */
  protected RfProject.ElementContainer addStructLayerOfKind(boolean firstPass, RfProject rfProject, String packageName, CommentBlock docComment, LineInfo posBeforeLayer, LineInfo posAfterLayer, int startTokenIndex, ReparseElement[] reparseStack, RfStruct.KIND kind, boolean lessCalcul) {
    RfType type = rfProject.getType(this.packageName, false, 32, packageName, maxModuleIndex);

    // Because && binds tighter than ||, an existing type counts when it is predefined, already has
    // layers, or is an RfStruct that is not an RfTemplateStruct.
    if (type != null && (type.isPredefined() || !type.hasNoLayers() || !(type instanceof RfTemplateStruct) && type instanceof RfStruct)) {
      // Predefined structs and scalars are left untouched, but still receive the layer below.
      if (!(type instanceof RfPredefinedStruct || type instanceof RfPredefinedScalar)) {
        RfDefElement definition = type.getDeclaration(false);
        // Example: a type found with its declaration in package "a", while this module's package
        // is "b", is shadowed by a new type registered in "b".
        if((definition != null) && !definition.getPackageName().equals(this.packageName)) {// replace definition from another package
          type = new RfAnnotationType(rfProject, packageName);
          rfProject.getPackage(this.packageName).addType(type, firstPass);
          type.initFromModule(this, this.packageName, false, false, startTokenIndex);
        } else {
          ((RfStruct) type).setKind(kind);
          rfProject.getPackage(this.packageName).addType(type, firstPass);
          type.initFromModule(this, this.packageName, false, false, startTokenIndex);
        }
      }
    } else { 
      RfType objectType = new RfAnnotationType(rfProject, packageName);
      rfProject.getPackage(this.packageName).addType(objectType, firstPass);
      objectType.initFromModule(this, this.packageName, false, false, startTokenIndex);
      
      // Only brand-new types are announced for code completion; reused ones are already known.
      rfProject.addNewDefinedTypeName(objectType); // used for code completion

      type = objectType;
    }

    // The layer gets kind 0 and no base type, and records this module as its owner.
    RfStructLayer structLayerTemp = new RfStructLayer(packageName, null, 0,
            posBeforeLayer, posAfterLayer, docComment, this, reparseStack);
      
    if (!lessCalcul) {
      type.addLayer(structLayerTemp);
      return new RfProject.ElementContainer(structLayerTemp);
    } else {
      return new RfProject.ElementContainer(type);
    }
  }
  
  /**
   * Same rules as addStructLayerOfKind, but new types come from createStruct (lightweight when
   * lessCalcul), the lookup passes -1, and isTemplate is forwarded to initFromModule.
   */
  protected RfProject.ElementContainer addStructLayerWithKind(boolean firstPass, RfProject rfProject, String packageName, boolean isTemplate, CommentBlock docComment, LineInfo posBeforeLayer, LineInfo posAfterLayer, int startTokenIndex, ReparseElement[] reparseStack, RfStruct.KIND kind, boolean lessCalcul) {
    RfType type = rfProject.getType(this.packageName, false, -1, packageName, maxModuleIndex);

    if (type != null && (type.isPredefined() || !type.hasNoLayers() || !(type instanceof RfTemplateStruct) && type instanceof RfStruct)) {
      if (!(type instanceof RfPredefinedStruct || type instanceof RfPredefinedScalar)) {
        RfDefElement definition = type.getDeclaration(false);
        if((definition != null) && !definition.getPackageName().equals(this.packageName)) {// replace definition from another package
          type = createStruct(kind, lessCalcul, rfProject, packageName,
                  this.packageName);
          rfProject.getPackage(this.packageName).addType(type, firstPass);
          type.initFromModule(this, this.packageName, isTemplate, false, startTokenIndex);
        } else {
          ((RfStruct) type).setKind(kind);
          rfProject.getPackage(this.packageName).addType(type, firstPass);
          type.initFromModule(this, this.packageName, isTemplate, false, startTokenIndex);
        }
      }
    } else {
      type = createStruct(kind, lessCalcul, rfProject, packageName, this.packageName);
      rfProject.getPackage(this.packageName).addType(type, firstPass);
      type.initFromModule(this, this.packageName, isTemplate, false, startTokenIndex);

      rfProject.addNewDefinedTypeName(type); // used for code completion
    }

    RfStructLayer structLayerTemp = new RfStructLayer(packageName, null, 0,
            posBeforeLayer, posAfterLayer, docComment, this, reparseStack);
      
    if (!lessCalcul) {
      type.addLayer(structLayerTemp);
      return new RfProject.ElementContainer(structLayerTemp);
    } else {
      return new RfProject.ElementContainer(type);
    }
  }
  
  /**
   * An existing type of any kind is reused as is; only a missing one is created with kind
   * SLN_TOKEN in this module's package.
   */
  protected RfProject.ElementContainer addSlnTokenLayer(boolean firstPass, RfProject rfProject, String tokenName, CommentBlock docComment, LineInfo posBeforeLayer, LineInfo posAfterLayer, int startTokenIndex, ReparseElement[] reparseStack, boolean lessCalcul) {
    RfType type = rfProject.getType(this.packageName, false, -1, tokenName, maxModuleIndex);

    if (type == null) {
      type = createStruct(RfStruct.KIND.SLN_TOKEN, lessCalcul, rfProject, tokenName,
              this.packageName);
      rfProject.getPackage(this.packageName).addType(type, firstPass);
      type.initFromModule(this, this.packageName, false, false, startTokenIndex);

      rfProject.addNewDefinedTypeName(type); // used for code completion
    }

    RfStructLayer structLayerTemp = new RfStructLayer(tokenName, null, 0,
            posBeforeLayer, posAfterLayer, docComment, this, reparseStack);
      
    if (!lessCalcul) {
      type.addLayer(structLayerTemp);
      return new RfProject.ElementContainer(structLayerTemp);
    } else {
      return new RfProject.ElementContainer(type);
    }
  }
  
  /**
   * The component is a package found by namespace; a missing one is created with kind
   * SLN_COMPONENT and registered both as a defined type name and as a project package.
   */
  protected RfProject.ElementContainer addSlnComponentLayer(boolean firstPass, RfProject rfProject, String namespace, String componentKindClause, String componentName, CommentBlock docComment, LineInfo posBeforeLayer, LineInfo posAfterLayer, int startTokenIndex, ReparseElement[] reparseStack, boolean lessCalcul) {
    RfStruct rfComponent = rfProject.getPackage(namespace);

    if (rfComponent == null) {      
      rfComponent = createStruct(RfStruct.KIND.SLN_COMPONENT, lessCalcul, rfProject,
              namespace, this.packageName);
      rfComponent.initFromModule(this, this.packageName, true, false, startTokenIndex);

      rfProject.addNewDefinedTypeName(rfComponent); // used for code completion

      rfProject.addPackage(rfComponent);
    }

    RfStructLayer structLayerTemp = new RfStructLayer(namespace, null, 0,
            posBeforeLayer, posAfterLayer, docComment, this, reparseStack);
      
    if (!lessCalcul) {
      rfComponent.addLayer(structLayerTemp);
      return new RfProject.ElementContainer(structLayerTemp);
    } else {
      return new RfProject.ElementContainer(rfComponent);
    }
  }

  /**
   * Same pattern as addSlnComponentLayer, with kind SDL_AGENT and the package found by
   * packageName.
   */
  protected RfProject.ElementContainer addSdlAgentLayer(boolean firstPass, RfProject rfProject, String packageName, String componentKindClause, String componentName, CommentBlock docComment, LineInfo posBeforeLayer, LineInfo posAfterLayer, int startTokenIndex, ReparseElement[] reparseStack, boolean lessCalcul) {
    RfStruct rfComponent = rfProject.getPackage(packageName);

    if (rfComponent == null) {      
      rfComponent = createStruct(RfStruct.KIND.SDL_AGENT, lessCalcul, rfProject,
              packageName, this.packageName);
      rfComponent.initFromModule(this, this.packageName, true, false, startTokenIndex);

      rfProject.addNewDefinedTypeName(rfComponent); // used for code completion

      rfProject.addPackage(rfComponent);
    }

    RfStructLayer structLayerTemp = new RfStructLayer(packageName, null, 0,
            posBeforeLayer, posAfterLayer, docComment, this, reparseStack);
      
    if (!lessCalcul) {
      rfComponent.addLayer(structLayerTemp);
      return new RfProject.ElementContainer(structLayerTemp);
    } else {
      return new RfProject.ElementContainer(rfComponent);
    }
  }

  /**
   * Like addScalarTypeLayer, but the type is looked up and registered inside structLayer and
   * initialised with the struct's name as its package.
   */
  protected RfScalarTypeLayer addScalarTypeInStructLayer(boolean firstPass, RfProject rfProject, RfStruct structLayer, String packageName, String baseType, String baseField, boolean badAccessToBaseField, List<RfEnum> enumList, List<Range> rangesList, CommentBlock docComment, LineInfo posBeforeLayer, LineInfo posAfterLayer, int startTokenIndex, ReparseElement[] reparseStack) {
    RfType type = structLayer.getType(packageName);
    
    if (type != null && (type.isPredefined() || !type.hasNoLayers() || type instanceof RfScalarType)) {
      if (!(type instanceof RfPredefinedStruct || type instanceof RfPredefinedScalar)) {
        RfDefElement definition = type.getDeclaration(false);
        if((definition != null) && !definition.getPackageName().equals(this.packageName)) {
          type = new RfScalarType(rfProject, packageName);
          structLayer.addType(type, firstPass);
          type.initFromPackage(structLayer.getName(), startTokenIndex);
        } else {
          structLayer.addType(type, firstPass);
          type.initFromPackage(structLayer.getName(), startTokenIndex);
        }
      }
    } else {
      type = new RfScalarType(rfProject, packageName);
      structLayer.addType(type, firstPass);
      type.initFromPackage(structLayer.getName(), startTokenIndex);

      rfProject.addNewDefinedTypeName(type); // used for code completion
    }
    
    // Associated type, enum items, visible ranges and the layer are applied to whichever type was
    // chosen, including predefined types that were not re-registered.
    type.setAssociatedType(baseType, baseField, badAccessToBaseField);

    RfScalarTypeLayer scalarTypeLayer = new RfScalarTypeLayer(structLayer.getName(), 0,
            posBeforeLayer, posAfterLayer, docComment, this, reparseStack);
    scalarTypeLayer.setNamedElement(type);  
    scalarTypeLayer.addEnumItems(this, posBeforeLayer, enumList, type);
    type.setVisibleRanges(rangesList);
    type.addLayer(scalarTypeLayer);
    
    return scalarTypeLayer;
  }

  /**
   * A missing type is registered in the project package named after the struct, which is created
   * if absent, rather than being added through structLayer itself.
   */
  protected RfScalarTypeLayer addEnumTypeInStructLayer(boolean firstPass, RfProject rfProject, RfStruct structLayer, String packageName, String baseType, boolean badAccessToBaseType, List<RfEnum> enumList, CommentBlock docComment, LineInfo posBeforeLayer, LineInfo posAfterLayer, ReparseElement[] reparseStack) {
    String structLayerName = structLayer.getName();

    // check enum existence in struct layer
    RfType type = structLayer.getType(packageName);
    
    if (type == null){
      type = new RfScalarType(rfProject, packageName);
      type.initFromPackage(structLayerName, 16);

      RfStruct rfPackage = rfProject.getPackage(structLayerName);
      if (rfPackage == null) {
        rfPackage = RfStruct.createPackage(rfProject, structLayerName);

        rfProject.addPackage(rfPackage);
      }

      // add enum type to struct package and rf project
      rfPackage.addType(type, firstPass);
      rfProject.addNewDefinedTypeName(type);
    }

    // The enum flag is set from badAccessToBaseType, and only on RfScalarType instances.
    if (type instanceof RfScalarType) {
      ((RfScalarType) type).setIsEnumType(badAccessToBaseType);
    }

    // Enum layers get kind 1 and carry baseType as their name argument.
    RfScalarTypeLayer scalarTypeLayer = new RfScalarTypeLayer(baseType, 1,
            posBeforeLayer, posAfterLayer, docComment, this, reparseStack);

    scalarTypeLayer.setNamedElement(type);
    scalarTypeLayer.addEnumItems(this, posBeforeLayer, enumList, type);

    type.addLayer(scalarTypeLayer);

    return scalarTypeLayer;
  }

  /**
   * The action is found among structLayer's SLN actions or created and added as a component type.
   * initFromModule runs even for an existing action, and with lessCalcul no layer is built at all.
   */
  protected RfProject.ElementContainer addSlnActionLayer(boolean firstPass, RfProject rfProject, RfStruct structLayer, String name, CommentBlock docComment, LineInfo posBeforeLayer, LineInfo posAfterLayer, int startTokenIndex, ReparseElement[] reparseStack, boolean lessCalcul) {
    RfStruct ret;

    ret = structLayer.getSLNAction(name);
    if (ret == null) {
      ret = createStruct(RfStruct.KIND.SLN_ACTION, lessCalcul, rfProject, name,
              structLayer.getName());
      structLayer.addComponentType(ret, firstPass);

      rfProject.addNewDefinedTypeName(ret);
    }
    ret.initFromModule(this, structLayer.getName(), false, false, startTokenIndex);
    
    if (lessCalcul) {
      return new RfProject.ElementContainer(ret);
    }
    
    RfStructLayer actionStructLayer = new RfStructLayer(name, null,
            0, posBeforeLayer, posAfterLayer, docComment, this, reparseStack);

    ret.addLayer(actionStructLayer);

    return new RfProject.ElementContainer(actionStructLayer);
  }
  
  /**
   * Same pattern as addSlnActionLayer for SDL scenarios, which are stored as agent types of
   * structLayer.
   */
  protected RfProject.ElementContainer addSdlScenarioLayer(boolean firstPass, RfProject rfProject, RfStruct structLayer, String name, CommentBlock docComment, LineInfo posBeforeLayer, LineInfo posAfterLayer, int startTokenIndex, ReparseElement[] reparseStack, boolean lessCalcul) {
    RfStruct ret;

    ret = structLayer.getSDLScenario(name);
    if (ret == null) {
      ret = createStruct(RfStruct.KIND.SDL_SCENARIO, lessCalcul, rfProject, name,
              structLayer.getName());
      structLayer.addAgentType(ret);

      rfProject.addNewDefinedTypeName(ret);
    }
    ret.initFromModule(this, structLayer.getName(), false, false, startTokenIndex);
    
    if (lessCalcul) {
      return new RfProject.ElementContainer(ret);
    }
    
    RfStructLayer actionStructLayer = new RfStructLayer(name, null,
            0, posBeforeLayer, posAfterLayer, docComment, this, reparseStack);

    ret.addLayer(actionStructLayer);

    return new RfProject.ElementContainer(actionStructLayer);
  }

  /**
   * Roles always live in the "main" package; a non-struct type with the same name counts as
   * missing, so a new struct is created and added there.
   */
  protected RfProject.ElementContainer addSdlRoleLayer(boolean firstPass, RfProject rfProject, String name, CommentBlock docComment, LineInfo posBeforeLayer, LineInfo posAfterLayer, ReparseElement[] reparseStack, boolean lessCalcul) {
    RfStruct parent = rfProject.getPackage("main");
    
    RfType type = rfProject.getType("main", false, -1, name, maxModuleIndex);
    RfStruct ret = null;
    
    if (type instanceof RfStruct) {
      ret = (RfStruct) type;
    }
    
    if (ret == null) {
      ret = createStruct(RfStruct.KIND.SDL_ROLE, lessCalcul, rfProject, name, "main");
      parent.addType(ret, firstPass);

      rfProject.addNewDefinedTypeName(ret);
    }
    ret.initFromModule(this, "main", false, false, 16);
    
    if (lessCalcul) {
      return new RfProject.ElementContainer(ret);
    }
    
    RfStructLayer actionStructLayer = new RfStructLayer(name, null,
            0, posBeforeLayer, posAfterLayer, docComment, this, reparseStack);

    ret.addLayer(actionStructLayer);

    return new RfProject.ElementContainer(actionStructLayer);
  }
  
  /**
   * lessCalcul yields a lightweight RfPredefinedStruct bound to packageName; otherwise a full
   * RfStruct is built. The kind is set in both cases.
   */
  private RfStruct createStruct(RfStruct.KIND kind, boolean lessCalcul,
          RfProject rfProject, String name, String packageName) {
    RfStruct ret = lessCalcul 
            ? new RfPredefinedStruct(rfProject, name, packageName, false, null, null) 
            : new RfStruct(rfProject, name, true);
    ret.setKind(kind);
    return ret;
  }

  /**
   * An existing type counts when it is predefined, has layers, or is already an RfTemplateStruct;
   * the kind is updated only on template structs. Unlike the other struct adders, the layer is
   * always attached.
   */
  protected RfProject.ElementContainer addTemplateStructLayer(boolean firstPass, RfProject rfProject, String packageName, boolean isTemplate, 
          List<WrapperParam> templateParams, CommentBlock docComment, LineInfo posBeforeLayer, LineInfo posAfterLayer, int startTokenIndex, 
          ReparseElement[] reparseStack, RfStruct.KIND kind) {

    RfType type = rfProject.getType(this.packageName, false, -1, packageName, maxModuleIndex);

    if (type != null && (type.isPredefined() || !type.hasNoLayers() || (type instanceof RfTemplateStruct))) {
      if (!(type instanceof RfPredefinedStruct || type instanceof RfPredefinedScalar)) {
        RfDefElement definition = type.getDeclaration(false);
        if((definition != null) && !definition.getPackageName().equals(this.packageName)) // replace definition from another package
        {
          type = new RfTemplateStruct(rfProject, packageName);
          ((RfTemplateStruct)type).setKind(kind);
          
          rfProject.getPackage(this.packageName).addType(type, firstPass);
          type.initTemplateFromModule(this, templateParams, this.packageName, isTemplate, false, startTokenIndex);

        } else {
          if (type instanceof RfTemplateStruct) {
            ((RfTemplateStruct)type).setKind(kind);
          }
          
          rfProject.getPackage(this.packageName).addType(type, firstPass);
          type.initTemplateFromModule(this, templateParams, this.packageName, isTemplate, false, startTokenIndex);

        }
      }
    } else {

      type = new RfTemplateStruct(rfProject, packageName);
      ((RfTemplateStruct)type).setKind(kind);
      rfProject.getPackage(this.packageName).addType(type, firstPass);
      
      type.initTemplateFromModule(this, templateParams, this.packageName, isTemplate, false, startTokenIndex);

      rfProject.addNewDefinedTypeName(type); // used for code completion
    }

    RfStructLayer structLayerTemp = new RfStructLayer(packageName, null, 0,
            posBeforeLayer, posAfterLayer, docComment, this, reparseStack);

    type.addLayer(structLayerTemp);

    return new RfProject.ElementContainer(structLayerTemp);
  }

  /**
   * baseField must not be null. baseType, when given, picks the package and otherwise the module's
   * package is used; the layer kind is 1 when baseField equals structPackage and 2 otherwise.
   */
  protected RfStructLayer addStructLayer(boolean isTemplate, boolean firstPass, RfProject rfProject, String structPackage, String baseType, String baseField,
          CommentBlock docComment, LineInfo posBeforeLayer, LineInfo posAfterLayer, ReparseElement[] reparseStack, boolean lessCalcul) {
    boolean firstLayer = baseField.equals(structPackage);

    String packageName = (baseType != null) ? baseType : this.packageName;

    RfType type = rfProject.getType(packageName, false, -1, structPackage, maxModuleIndex);

    // When a full (non-lessCalcul, non-template) definition refers to a template struct, a new
    // RfTemplateStructInstance takes its place, and that instance, not the template, receives the
    // layer below.
    if (!lessCalcul && !isTemplate && !(type == null) && type instanceof RfTemplateStruct) {
      if(((RfTemplateStruct)type).isTemplateStruct()) {
        type = new RfTemplateStructInstance(getRfProject(), (RfTemplateStruct)type);
      }
    } 
    
    if (type == null) {
      type = new RfStruct(rfProject, structPackage, true);
      // The fourth argument is true here, while the other creation paths in this class pass false.
      type.initFromModule(this, packageName, false, true, 16);

      RfStruct rfPackage = rfProject.getPackage(packageName);

      // A missing package is created and registered before the type is added to it.
      if (rfPackage == null) {
        rfPackage = RfStruct.createPackage(rfProject, packageName);

        rfProject.addPackage(rfPackage);
      }
      rfPackage.addType(type, firstPass);

      rfProject.addNewDefinedTypeName(type); // used for code completion
    } 

    // Example: structPackage "packet" with baseField "packet" gives kind 1 (first layer); any
    // other baseField gives kind 2 (an extension).
    int structLayerKind = (firstLayer) ? 1 : 2;
    RfStructLayer structLayerTemp = new RfStructLayer(structPackage, baseType, structLayerKind,
            posBeforeLayer, posAfterLayer, docComment, this, reparseStack);
    
    type.addLayer(structLayerTemp);
    
    return structLayerTemp;
  }

  /**
   * Same reuse-or-replace rules as the struct adders, applied to scalar types in this module's
   * package, followed by the associated type, enum items, ranges and the layer.
   */
  protected RfScalarTypeLayer addScalarTypeLayer(boolean firstPass, RfProject rfProject, String packageName, String baseType, String baseField, 
      boolean badAccessToBaseField, List<RfEnum> enumList, List<Range> rangesList, CommentBlock docComment, LineInfo posBeforeLayer, LineInfo posAfterLayer, 
      int startTokenIndex, ReparseElement[] reparseStack) {
    
    RfType type = rfProject.getType(this.packageName, false, -1, packageName, maxModuleIndex);
    
    if (type != null && (type.isPredefined() || !type.hasNoLayers() || type instanceof RfScalarType)) {
      if (!(type instanceof RfPredefinedStruct || type instanceof RfPredefinedScalar)) {
        RfDefElement definition = type.getDeclaration(false);
        if((definition != null) && !definition.getPackageName().equals(this.packageName)) // replace definition from another package
        {
          type = new RfScalarType(rfProject, packageName);
          rfProject.getPackage(this.packageName).addType(type, firstPass);
          type.initFromPackage(this.packageName, startTokenIndex);
        } else {
          rfProject.getPackage(this.packageName).addType(type, firstPass);
          type.initFromPackage(this.packageName, startTokenIndex);
        }
      }
    } else {
      type = new RfScalarType(rfProject, packageName);
      rfProject.getPackage(this.packageName).addType(type, firstPass);
      type.initFromPackage(this.packageName, startTokenIndex);

      rfProject.addNewDefinedTypeName(type); // used for code completion
    }

    type.setAssociatedType(baseType, baseField, badAccessToBaseField);

    RfScalarTypeLayer scalarTypeLayer = new RfScalarTypeLayer(this.packageName, 0,
            posBeforeLayer, posAfterLayer, docComment, this, reparseStack);
    scalarTypeLayer.setNamedElement(type);
    scalarTypeLayer.addEnumItems(this, posBeforeLayer, enumList, type);
    type.setVisibleRanges(rangesList);
    type.addLayer(scalarTypeLayer);

    return scalarTypeLayer;
  }

  /**
   * The enum type is looked up in baseType's package when baseType is given, else in this module's
   * package, and the second lookup argument tells getType whether baseType was given; a missing
   * type is created and registered there, and the package is created if needed.
   */
  protected RfScalarTypeLayer addEnumTypeLayer(boolean firstPass, RfProject rfProject, String packageName, String baseType, boolean badAccessToBaseType, List<RfEnum> enumList,
          CommentBlock docComment, LineInfo posBeforeLayer, LineInfo posAfterLayer, ReparseElement[] reparseStack) {

    RfType type = null;

    boolean superClassExists = (baseType != null);
    String packageForEnumType = (superClassExists) ? baseType : this.packageName;
    type = rfProject.getType(packageForEnumType, superClassExists, -1, packageName, maxModuleIndex);
    
    if (type == null) {
      type = new RfScalarType(rfProject, packageName);
      
      type.initFromPackage(packageForEnumType, 16);

      RfStruct rfPackage = rfProject.getPackage(packageForEnumType);

      if (rfPackage == null) {
        rfPackage = RfStruct.createPackage(rfProject, packageForEnumType);
        rfProject.addPackage(rfPackage);
      }

      rfPackage.addType(type, firstPass);
      rfProject.addNewDefinedTypeName(type);
    }

    if (type instanceof RfScalarType) {
      ((RfScalarType) type).setIsEnumType(badAccessToBaseType);
    }

    RfScalarTypeLayer scalarTypeLayer = new RfScalarTypeLayer(baseType, 1,
            posBeforeLayer, posAfterLayer, docComment, this, reparseStack);
    
    scalarTypeLayer.setNamedElement(type);
    scalarTypeLayer.addEnumItems(this, posBeforeLayer, enumList, type);
    
    type.addLayer(scalarTypeLayer);
    
    return scalarTypeLayer;
  }

  /**
   * Same reuse-or-replace rules for method types; the layer takes its name, lines and comment from
   * methodType rather than from separate position arguments.
   */
  protected RfMethodTypeLayer addMethodTypeLayer(boolean firstPass, RfProject rfProject, WrapperMethod methodType, int startTokenIndex, ReparseElement[] reparseStack) {
    RfType type = rfProject.getType(this.packageName, false, -1, methodType.name, maxModuleIndex);

    if (type != null && (type.isPredefined() || !type.hasNoLayers() || type instanceof RfMethodType)) {
      if (!(type instanceof RfPredefinedStruct || type instanceof RfPredefinedScalar)) {
        RfDefElement definition = type.getDeclaration(false);

        if((definition != null) && !definition.getPackageName().equals(this.packageName)) // replace definition from another package
        {
          type = new RfMethodType(rfProject, methodType.name);
          rfProject.getPackage(this.packageName).addType(type, firstPass);
          
          type.initFromModule(this, this.packageName, false, false, startTokenIndex);

        } else {
          rfProject.getPackage(this.packageName).addType(type, firstPass);
          
          type.initFromModule(this, this.packageName, false, false, startTokenIndex);
        }
      }
    } else {
      type = new RfMethodType(rfProject, methodType.name);
      rfProject.getPackage(this.packageName).addType(type, firstPass);
      
      rfProject.addNewDefinedTypeName(type); // used for code completion
      type.initFromModule(this, this.packageName, false, false, startTokenIndex);
    }
      RfMethodTypeLayer layer = new RfMethodTypeLayer(methodType.name, 0,
              methodType.startLine, methodType.endLine, methodType.comment, this, reparseStack);
      type.addLayer(layer);
      return layer;
  }
  
  public void addCheckThatAction(String name, String model, String formalArgs, String methodCall, boolean isAdded, String qualClass, LineInfo commentBlock, LineInfo tokenName, CommentBlock posAfterLayer) {
    if (name == null) {
      // Unnamed check actions are stored as "[anonymous]", so later name comparisons never meet
      // null.
      name = "[anonymous]";
    }

    checkThatActions.add(new RfCheckThat(getRfProject(), this, this, name, model, formalArgs, methodCall, isAdded, qualClass, commentBlock, tokenName, posAfterLayer));
  }

  public void addAssertAction(String formalArgs, String methodCall, String boolExpr, boolean isAdded, String qualClass, LineInfo commentBlock, LineInfo tokenName,
          CommentBlock posAfterLayer) {
    // Assert actions are always stored as "[anonymous]"; the module is passed both as parent and
    // as module.
    assertActions.add(new RfAssert(getRfProject(), this, this, "[anonymous]", formalArgs, methodCall, boolExpr, isAdded, qualClass,
            commentBlock, tokenName, posAfterLayer));
  }

  public void addMessageAction(boolean isADefaultAction, String format, LineInfo options) {
    // Only the line number of options is kept.
    messageActions.add(new RfOVMMessage(getRfProject(), this, isADefaultAction, format, options.line));
  }

  public List<RfCheckThat> getCheckThatActions() {
    return checkThatActions;
  }

  public List<RfAssert> getAssertActions() {
    return assertActions;
  }

  public List<RfOVMMessage> getMessageActions() {
    return messageActions;
  }

  public void setExplicitPackage(boolean isExplicitPackage) {
    this.explicitPackage = isExplicitPackage;
  }

  public boolean isExplicitPackage() {
    return explicitPackage;
  }

  protected void addImportFilePath(String importPath, LineInfo offsetBeforeToken) {
    // The list is created lazily, so a module without imports keeps it null.
    if (importedFilePaths == null) {
      importedFilePaths = new ArrayList<ImportFilePath>();
    }
    importedFilePaths.add(new ImportFilePath(importPath, offsetBeforeToken));
  }

  public List<ImportFilePath> getImportedFilePaths() {
    return importedFilePaths;
  }

  protected void writeState(ObjectOutputStream oos) throws IOException {
    // The version is written first so that readState can reject old data before reading any field;
    // the order below must match readState exactly.
    oos.writeLong(FORMAT_VERSION);
    oos.writeUTF(this.getName());
    oos.writeUTF(this.parserPath.path);
    oos.writeUTF(packageName);
    oos.writeBoolean(generated);
    oos.writeBoolean(dvtEncrypted);
    oos.writeBoolean(inTop);
    oos.writeBoolean(loaded);
    // Both objects may be null and are written as null.
    oos.writeObject(importedByTest);
    oos.writeObject(importedFilePaths);
    oos.writeInt(clusterIndex);
    oos.writeInt(moduleIndex);
    oos.writeInt(invocationIndex);
  }

  protected void readState(ObjectInputStream ois) throws IOException, ClassNotFoundException {
    try {
      // A different version, or any failure while reading it (for example a truncated stream), is
      // reported as InvalidClassException.
      if (ois.readLong() != FORMAT_VERSION) {
        throw new InvalidClassException("RFDM version changed");
      }

    } catch (InvalidClassException e) {
      throw e; // just forward it

    } catch (Exception e) {
      throw new InvalidClassException("RFDM version changed");
    }

    setName(ois.readUTF());
    // Only the path string is stored, so the restored ParserPath is rebuilt from it alone.
    parserPath = new ParserPath(ois.readUTF());
    packageName = ois.readUTF();
    generated = ois.readBoolean();
    dvtEncrypted = ois.readBoolean();
    inTop = ois.readBoolean();
    loaded = ois.readBoolean();
    importedByTest = (ParserPath) ois.readObject();
    // Unchecked cast of whatever list writeState stored, possibly null.
    importedFilePaths = (List<ImportFilePath>) ois.readObject();
    clusterIndex = ois.readInt();
    moduleIndex = ois.readInt();
    invocationIndex = ois.readInt();
  }

  public boolean isInternalModule() {
    // Without a plugin config every module is internal; with one, a module is internal when its
    // name starts with the config name.
    boolean internalModule = pluginConfig == null ? true : getName().startsWith(pluginConfig.getConfigName());
    // Predefined modules are internal whatever their name.
    return (this instanceof RfPredefinedModule) || internalModule;
  }

  public boolean isDVTEncrypted() {
    return dvtEncrypted;
  }

  public int getModuleIndex() {
    return moduleIndex;
  }

  public int getMaxModuleIndex() {
    return maxModuleIndex;
  }

  public int getClusterIndex() {
    return clusterIndex;
  }

  public void setModuleIndex(int newIndex) {
    // moduleReference keeps the index given at construction and is not rebuilt here.
    moduleIndex = newIndex;
  }

  public int getInvocationIndex() {
    return invocationIndex;
  }

  @Override
  public LanguageKind getLanguageKind() {
    // Delegates to the plugin config, so the language kind comes from the configuration, not from
    // the file name.
    return pluginConfig.getLanguageKind();
  }

  @Override
  public __etools_string get_name() {
    String name = this.getName();
    // Only the last extension is removed: "top.e" gives "top", "a.b.e" gives "a.b", and ".e" stays
    // ".e" because its dot is at index 0.
    int length = name.lastIndexOf('.');
    if(length>0) {
      name = name.substring(0, length);
    }
    return new __etools_string(name);
  }

  @Override
  public __etools_string get_value() {
    return null;
  }

  @Override
  public IRfType get_package() {
    RfProject rfProject = getRfProject();
    String pckgName = this.getPackageName();
    RfStruct pkg = rfProject.getPackage(pckgName);
    // A missing package is answered with a new RfStruct that is not added to the project.
    if (null == pkg) {
      pkg = new RfStruct(rfProject, pckgName, false);
    }
    return pkg;
  }

  @Override
  public Object get_key(String arg) {
    // Any key yields the module itself.
    return this;
  }

  public boolean is_user_module() {
    return !this.isPredefined();
  }

  @Override
  public IRfNamedElement getMember(
          String member, 
          Set<Class<? extends IRfNamedElement>> types, 
          IRfNamedElement elements1,
          boolean first1, 
          boolean status, 
          boolean package1, 
          boolean all1, 
          boolean type) {
    // this iterates over its children and compares the name.
    for(RfDefElement defElement : this.childElements) {
      // Only top-level elements are searched and the first name match wins; the other arguments
      // play no part in the result.
      if(defElement.getName().equals(member)) {
        return (IRfNamedElement)defElement.getNamedElement();
      }
    }
    return null;
  }

  /**
   * Gets all custom pragmas used in the current module.
   * 
   * @return the list of CustomPragmaUsage.
   */
  public List<CustomPragmaUsage> getCustomPragmas() {
    return customPragmas;
  }

  /**
   * Sets the custom pragmas used in the current module.
   * 
   * @param customPragmas the list of CustomPragmaUsage.
   */
  public void setCustomPragmas(List<CustomPragmaUsage> customPragmas) {
    this.customPragmas = customPragmas;
  }

  public IRfNamedElement getNamedElement(String simpleName, int offset, int virtualOffset) {
    // A virtualOffset of -1 means the real offset is used; any other value is resolved through
    // element virtual ranges instead.
    if(virtualOffset != -1) {
      RfDefElement definitionElement = findElementAtVirtualOffset(this.getChildren(), virtualOffset);
      return definitionElement == null ? null : definitionElement.getNamedElement();      
    }
      // Identifiers at the offset win; otherwise the name is looked up as a preprocessor
      // definition in the project.
      IdentifierPosition id = getIdentifier(simpleName, offset);
    if (null != id) { 
      return id.getNamedElement();
    } else {
      RfProject rfProject = getRfProject();
      if (rfProject == null) {
        return null;
      }
      return rfProject.getPreproc(simpleName);
    }
  }

  public IRfBreadcrumbElement getDefElementForBC(String simpleName, int offset, int virtualOffset) {
    
    // Without a project neither identifiers nor preprocessor definitions can be resolved.
    if(getRfProject() == null) {
      return null;
    }
    
    if(virtualOffset!= -1) {
      return findElementAtVirtualOffset(this.getChildren(), virtualOffset);
    }
    
    IdentifierPosition id = getIdentifier(simpleName, offset);
    if (null != id) {
      // Returns the defining scope element recorded on the identifier's AST, not the named element
      // that getNamedElement returns.
      return id.getDefElement();
    } else {
      RfProject rfProject = getRfProject();
      if (rfProject == null) {
        return null;
      }

      return rfProject.getPreproc(simpleName);
    }
  }

  /**
   * Returns the first element of the given list whose virtual range covers offset, both ends
   * inclusive, or null for a null or empty list.
   */
  private RfDefElement findElementAtVirtualOffset(List<RfDefElement> list, int offset) {
    
    if(list == null || list.isEmpty()) {
      return null;
    }
    for(RfDefElement definition : list) {
      if((offset >= definition.getStartVirtualOffset())
          && (offset <= definition.getEndVirtualOffset())) {
        return definition;
      } else {
        findElementAtVirtualOffset(definition.getChildren(), offset);
      }      
    }
    return null;
  } 

  /**
   * Identifier position inside a module.
   */
  public static class IdentifierPosition extends DVTPosition {

    /**
     * The AST node is kept because semantic analysis stores its transient results on it and the
     * getters below read them later.
     */
    private AST ast;

    public IdentifierPosition(EAST ast) {
      // The super call uses zero values, and the real offset and length are then copied from the
      // token's start and text length.
      super(0, 0);
      this.offset = ast.getOffset();
      this.length = ast.getText().length();

      this.ast = ast;
    }

    public RfNamedElement getNamedElement() {
      // Reads the named element that semantic analysis attached to this token; it is null if none
      // was stored.
      return SemanticUtils.getTransientResult(RfNamedElement.class, ast);
    }

    public RfDefElement getDefElement() {
      return SemanticUtils.getTransientScope(RfDefElement.class, ast);
    }

    public RfTemplateStructInstance getTemplateInstanceScope() {
      return SemanticUtils.getTransientScope(RfTemplateStructInstance.class, ast);
    }

    public String getText() {
      return ast.getText();
    }

    public AST getIdAst() {
      return ast;
    }
    
  }
}
