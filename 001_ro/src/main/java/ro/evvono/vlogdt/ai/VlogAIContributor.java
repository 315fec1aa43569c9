/*
 * Supplies the Verilog-specific hooks that the AI context layer calls. It builds outline wrapper
 * trees, collects the out-of-class bodies of extern class members, lists a file's top-level
 * definitions and produces ranked dependency sources for an element. getDependencySources fills a
 * map from each definition to its smallest distance from the editor position. The distances come
 * from member types, function arguments and locals, specialization parameters and the superclass
 * chain. Macro uses found by scanning the element's text are then added, and the whole list is
 * handed to sortDependencySources. Filtered or UVM types and UVM/OVM macros get PENALTY_OFFSET
 * added to their distance, and the cancellation supplier is polled through waitUntil between
 * steps.
 */
package ro.evvono.vlogdt.ai;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.AIExpansionUtils;
import ro.evvono.dvt.ai.AIPathUtils;
import ro.evvono.dvt.ai.AIProtectManager;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.contributor.IAIContributor;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.DependencySource;
import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.buildconfig.AutoConfigVlog;
import ro.evvono.dvt.model.reflection.IMacroInfo;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfDefContainer;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.StringReplace;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.vlogdt.model.reflection.IRfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfKind;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.parser.VlogMacroText;
import ro.evvono.vlogdt.ui.editor.lazy.outline.VlogOutlineUtil;
import ro.evvono.vlogdt.ui.macroexpansion.MacroScanner;

/**
 * Stateless apart from its two constants, so one instance can serve every call; every method works
 * only from its arguments and the shared singletons it queries.
 */
public class VlogAIContributor implements IAIContributor {

  // Added to the distance of filtered/UVM types and configured macros so they rank after other dependencies
  private static final int PENALTY_OFFSET = Integer.MAX_VALUE >> 1;
  /**
   * Text searched for inside an element signature; any signature containing it marks the element
   * as a UVM type in isUvmTypeElement.
   */
  private static final String UVM_PACKAGE_PREFIX = "uvm_pkg::";

  /**
   * Returns a wrapper whose children mirror the outline of the container; a container that is not
   * a definition element comes back as a wrapper with no children added.
   */
  @Override
  public IDVTElementWrapper wrapContainer(IRfDefContainer container) {
    RfTreeElementWrapper wrappedContainer = new RfTreeElementWrapper(container, true);

    if (!(container instanceof IRfDefElement)) {
      return wrappedContainer;
    }

    addOutlineChildren(wrappedContainer, (IRfDefElement) container);

    return wrappedContainer;
  }

  /**
   * Recursively attaches outline-worthy children: a child is added only if the outline util
   * accepts it, and descent continues only into children that may themselves hold outline entries.
   */
  private void addOutlineChildren(IDVTElementWrapper parentWrapper, IRfDefElement parentDef) {
    if (!(parentDef instanceof RfDefElement)) {
      return;
    }

    // The children collection is untyped, so it is cast to RfDefElement below; a null collection
    // simply leaves the wrapper as a leaf.
    Collection<?> childrenSource = ((RfDefElement) parentDef).getChildren();
    if (childrenSource == null) {
      return;
    }

    for (RfDefElement child : (Collection<RfDefElement>) childrenSource) {
      // skip a child sharing the parent's children collection, to avoid endless recursion
      if (child.getChildren() == childrenSource || !VlogOutlineUtil.INSTANCE.isOutlineElement(child)) {
        continue;
      }

      RfTreeElementWrapper childWrapper = new RfTreeElementWrapper(child, true);
      parentWrapper.addChild(childWrapper);

      if (VlogOutlineUtil.INSTANCE.isPossibleOutlineParent(child)) {
        addOutlineChildren(childWrapper, child);
      }
    }
  }

  @Override
  public LanguageKind getLanguageKind() {
    return LanguageKind.VLOG;
  }

  /**
   * Gathers the implementation bodies of a class's extern members, which live outside the class
   * body, so the caller can show them next to the class.
   */
  @Override
  public List<CodeSnippet> getSnippetsForElement(
          IRfDefElement activeElement,
          DVTEditor editor,
          boolean skipComments
  ) {
    IRfNamedElement namedElement = activeElement.getNamedElement();

    // Returns null, not an empty list, when the element is not a class or has no member
    // collection; an empty list means a class whose members have no expandable extern
    // implementation.
    if (!(namedElement instanceof RfClass)) {
      return null;
    }

    Collection<?> members = ((RfClass) namedElement).getMembers();

    if (members == null) {
      return null;
    }

    List<CodeSnippet> snippets = new ArrayList<>();

    for (RfNamedElement member : (Collection<RfNamedElement>) members) {
      // Only extern members have a separate implementation worth expanding; members without one,
      // or whose expansion yields null, are skipped.
      if (!member.isExtern()) {
        continue;
      }

      RfDefElement memberImplementation = member.getImplementation();
      if (memberImplementation == null) {
        continue;
      }

      CodeSnippet snippet = AIExpansionUtils.INSTANCE.expandDefElement(
              memberImplementation,
              editor,
              false
      );
      if (snippet == null) {
        continue;
      }

      snippets.add(snippet);
    }

    return snippets;
  }

  /**
   * Lists the top-level definitions of the named file by resolving its file scope in the active
   * project's Verilog model.
   */
  @Override
  public List<IRfDefElement> findElementsByName(String fileName) {
    // The document is fetched before the project null check, so a missing document returns null
    // even when a project is active.
    IDocument document = AIUtils.getInstance().getDocumentForPath(AIUtils.getInstance().getActiveProject(), fileName);
    if (document == null) {
      return null;
    }

    IProject currentProject = AIUtils.getInstance().getActiveProject();
    if (currentProject == null) {
      return null;
    }

    IRfSingleLangProject singleLangProject = RfMixedLangManager.getInstance()
            .getRfSingleLangProject(currentProject, LanguageKind.VLOG.NATURE_ID, false);

    if (!(singleLangProject instanceof RfProject)) {
      return null;
    }

    // Resolving at offset 0 lands in the file-level scope, whose children are the file's top-level
    // definitions.
    RfWNamedElementAndScope namedElementAndScope = RfBatchUtils.resolveElementAtPath(
            (RfProject) singleLangProject,
            new ParserPath(fileName),
            document,
            0,
            null,
            false,
            false,
            null
    );

    if (namedElementAndScope == null) {
      return null;
    }

    IRfScopeElement scopeElement = namedElementAndScope.getScope();

    if (!(scopeElement instanceof RfFileDef)) {
      return null;
    }

    Collection<?> children = ((RfFileDef) scopeElement).getChildren();
    
    // A file with no children yields null rather than an empty list.
    if (children == null || children.isEmpty()) {
      return null;
    }

    List<IRfDefElement> elements = new ArrayList<>();

    for (RfDefElement child : (Collection<RfDefElement>) children) {
      RfNamedElement childNamedElement = child.getNamedElement();
      // Functions flagged extern are left out; every other child, including non-function
      // definitions, is kept.
      if (childNamedElement instanceof RfFunction && childNamedElement.isExtern()) {
        continue;
      }

      elements.add(child);
    }

    return elements;
  }

  /**
   * Packages and elements outside the Verilog model yield null; otherwise the list always holds
   * the type and class dependencies, followed by any macro dependencies.
   */
  @Override
  public List<DependencySource> getDependencySources(
          IRfDefElement elementDef,
          EditorPosition editorPosition,
          BooleanSupplier isCancelled
  ) {
    IRfNamedElement namedElement = elementDef.getNamedElement();

    if (!(namedElement instanceof RfNamedElement)
            || namedElement instanceof RfPackage) {
      return null;
    }

    RfNamedElement namedElementAux = (RfNamedElement) namedElement;

    // Keyed by definition so that a type reached through several members keeps only its smallest
    // distance.
    Map<IRfDefElement, Integer> dependencyDistances = new HashMap<>();

    List<?> localMembers = namedElementAux.getLocalMembers(true, IRfNamedElement.class);
    if (localMembers != null) {
      for (IRfNamedElement localMember : (List<IRfNamedElement>) localMembers) {
        // Polls the cancellation supplier once per local member so that long member lists can be
        // abandoned part way.
        AIUtils.getInstance().waitUntil(isCancelled, "dependencies of");
        if (!(localMember instanceof IRfAssociatedType)) {
          continue;
        }

        AIUtils.getInstance().collectAssociatedTypeDistances(
                (IRfAssociatedType) localMember,
                namedElement,
                dependencyDistances,
                getDistance(localMember, editorPosition)
        );

        // When a member's type is a specialized class, the types of its parameters also become
        // dependencies.
        IRfNamedElement associatedType = ((IRfAssociatedType) localMember).getAssociatedType();
        if (associatedType instanceof RfSpecializedClass) {
          addParameterDependencies((RfSpecializedClass) associatedType, namedElement, dependencyDistances, editorPosition);
        }

        if (!(localMember instanceof RfFunction)) {
          continue;
        }

        // For functions, the argument types and the types of the function's own local variables
        // are collected as well, all keyed against the outer element.
        for (IRfFieldElement arg : ((RfFunction) localMember).getArguments()) {
          AIUtils.getInstance().collectAssociatedTypeDistances(
                  arg,
                  namedElement,
                  dependencyDistances,
                  getDistance(arg, editorPosition)
          );
        }

        List<?> functionLocalMembers = ((RfFunction) localMember)
                .getLocalMembers(false, IRfNamedElement.class);
        if (functionLocalMembers == null) {
          continue;
        }

        for (IRfNamedElement functionLocalMember : (List<IRfNamedElement>) functionLocalMembers) {
          if (!(functionLocalMember instanceof IRfAssociatedType)) {
            continue;
          }

          AIUtils.getInstance().waitUntil(isCancelled, "dependencies of");
          AIUtils.getInstance().collectAssociatedTypeDistances(
                  (IRfAssociatedType) functionLocalMember,
                  namedElement,
                  dependencyDistances,
                  getDistance(functionLocalMember, editorPosition)
          );

          IRfNamedElement associatedTypeAux = ((IRfAssociatedType) functionLocalMember).getAssociatedType();
          if (associatedTypeAux instanceof RfSpecializedClass) {
            addParameterDependencies((RfSpecializedClass) associatedTypeAux, namedElement, dependencyDistances, editorPosition);
          }
        }
      }
    }

    if (namedElement instanceof RfClass) {
      RfClass classNamedElement = (RfClass) namedElement;
      // The walk starts at the parent class, not at the class itself, so only ancestors are
      // recorded; only the direct parent's specialization parameters are added.
      RfClass currentClass = classNamedElement.getParent();

      if (currentClass instanceof RfSpecializedClass) {
        addParameterDependencies((RfSpecializedClass) currentClass, namedElement, dependencyDistances, editorPosition);
      }

      // Climbs the inheritance chain until getParent returns null, storing each ancestor's
      // declaration.
      while (currentClass != null) {
        RfDefElement declaration = currentClass.getDeclaration();

        if (declaration != null) {
          // Keeps the smaller of the new and any stored distance; getOrDefault with MAX_VALUE
          // makes the first insertion always win.
          dependencyDistances.put(declaration, Integer.min(
                  getDistance(currentClass, editorPosition),
                  dependencyDistances.getOrDefault(declaration, Integer.MAX_VALUE)
          ));
        }

        currentClass = currentClass.getParent();
      }
    }

    List<DependencySource> sources = new ArrayList<>();
    for (Map.Entry<IRfDefElement, Integer> entry : dependencyDistances.entrySet()) {
      AIUtils.getInstance().waitUntil(isCancelled, "dependencies of");
      IRfDefElement dependency = entry.getKey();

      boolean isRuleLibDependency = false;
      IRfNamedElement dependencyElement = dependency.getNamedElement();

      if (dependencyElement != null) {
        // The second constructor flag marks dependencies that resolve to filtered or UVM types; a
        // dependency with no named element keeps false.
        isRuleLibDependency = isUvmTypeElement(dependencyElement);
      }

      sources.add(new DependencySource(
              false,
              isRuleLibDependency,
              null,
              dependency,
              entry.getValue()
      ));
    }

    // Macro sources are appended after the type sources and before sorting, so their distances
    // compete directly with the type distances.
    addMacroDependencies(elementDef, editorPosition, namedElementAux, sources, isCancelled);

    sortDependencySources(sources);

    return sources;
  }

  private void addParameterDependencies(
          RfSpecializedClass rsc,
          IRfNamedElement sourceNamedElement,
          Map<IRfDefElement, Integer> dependencyDistances,
          EditorPosition editorPosition
  ) {
    List<?> parameters = rsc.getLocalParameters();
    if (parameters == null || parameters.isEmpty()) {
      return;
    }

    for (RfField parameter : (List<RfField>) parameters) {
      AIUtils.getInstance().collectAssociatedTypeDistances(
              parameter,
              sourceNamedElement,
              dependencyDistances,
              getDistance(parameter, editorPosition)
      );
    }
  }

  /**
   * Finds macro uses inside the element's own source text and adds one snippet source per distinct
   * macro, skipping macros defined in protected files.
   */
  private void addMacroDependencies(
          IRfDefElement elementDef,
          EditorPosition editorPosition,
          RfNamedElement namedElement,
          List<DependencySource> sources,
          BooleanSupplier isCancelled
  ) {
    ParserPath path = elementDef.getParserPath();
    if (path == null || path.path == null) {
      return;
    }

    IDocument doc = AIUtils.getInstance().getDocumentForPath(AIUtils.getInstance().getActiveProject(), path.path);
    if (doc == null) {
      return;
    }

    RfProject currentProject = namedElement.getRfProject();
    if (currentProject == null) {
      return;
    }

    String source = AIExpansionUtils.INSTANCE.getDefElementTextBasedOnOffsets(elementDef);
    // An element whose text comes back empty has nothing to scan, so no macro sources are added.
    if (source.isEmpty()) {
      return;
    }

    AIUtils.getInstance().waitUntil(isCancelled, "dependencies of");
    MacroScanner scanner = new MacroScanner();
    String contentType = null;
    if (doc instanceof IDocumentExtension3) {
      // Reads the partition content type at the element's start so the scanner begins in the
      // lexical state of that position; it stays null when the document has no such partitioner.
      IDocumentPartitioner partitioner = ((IDocumentExtension3) doc).getDocumentPartitioner("__vlog_partitioning");
      if (partitioner != null) {
        contentType = partitioner.getContentType(elementDef.getStartOffset());
      }
    }
    scanner.setStateForToken(contentType);

    // The scan uses a copy of the element text with a trailing newline appended, together with the
    // element's end line and parser path.
    List<?> matches = scanner.scanMacros(
            new StringBuilder(source).append('\n'),
            currentProject,
            elementDef.getEndLine(),
            path,
            null,
            false
    );

    if (matches == null || matches.isEmpty()) {
      return;
    }

    // Keyed by macro info, so a macro used several times is recorded once with its closest use.
    Map<VlogMacroInfo, Integer> macrosWithDistance = new HashMap<>();

    for (MacroScanner.Match match : (List<MacroScanner.Match>) matches) {
      AIUtils.getInstance().waitUntil(isCancelled, "dependencies of");

      VlogMacroInfo info = match.getInfo();

      if (info == null) {
        continue;
      }

      ParserPath infoPath = info.getMacroParserPath();

      if (infoPath == null
              || infoPath.path == null
              || AIProtectManager.INSTANCE.areFilesProtected(Collections.singletonList(infoPath.path), info.getProject()).get(0)) {
        continue;
      }

      // Match offsets are relative to the element's text, so adding the element's start offset
      // gives a document offset: element at 1000 and match at 25 gives 1025.
      int distance = match.getStart() + elementDef.getStartOffset();
      recordMacroDistance(info, distance, macrosWithDistance, editorPosition);
    }

    for (Map.Entry<VlogMacroInfo, Integer> entry : macrosWithDistance.entrySet()) {
      AIUtils.getInstance().waitUntil(isCancelled, "dependencies of");
      VlogMacroInfo macroInfo = entry.getKey();
      CodeSnippet snippet = expandMacro(macroInfo);
      if (snippet == null) {
        continue;
      }

      sources.add(new DependencySource(
              true,
              isConfiguredMacro(macroInfo),
              snippet,
              null,
              entry.getValue()
      ));
    }
  }

  /**
   * Distance is the absolute offset gap: editor at 500 and macro at 420 gives 80, or 80 +
   * 1073741823 for a configured macro.
   */
  private void recordMacroDistance(
          VlogMacroInfo info,
          int macroOffset,
          Map<VlogMacroInfo, Integer> macrosWithDistance,
          EditorPosition editorPosition
  ) {
    int distance = Math.abs(editorPosition.getOffset() - macroOffset);
    if (isConfiguredMacro(info)) {
      distance += PENALTY_OFFSET;
    }
    macrosWithDistance.put(
            info,
            Integer.min(distance, macrosWithDistance.getOrDefault(info, Integer.MAX_VALUE))
    );
  }

  /**
   * Distances equal to MAX_VALUE mean "no distance" and are left untouched, because adding the
   * penalty would wrap them negative and sort them first.
   */
  private int getDistance(IRfNamedElement element, EditorPosition editorPosition) {
    int distance = AIUtils.getInstance().distanceToPosition(element, editorPosition);
    if (distance != Integer.MAX_VALUE && isUvmTypeElement(element)) {
      distance += PENALTY_OFFSET;
    }
    return distance;
  }

  /**
   * Resolves a field-like element to its type and a typedef to its translated type before testing,
   * so a variable declared with a UVM typedef counts as UVM.
   */
  private boolean isUvmTypeElement(IRfNamedElement element) {
    if (element instanceof IRfAssociatedTypeElement) {
      element = ((IRfAssociatedTypeElement) element).getAssociatedType();
    }

    if (element instanceof IRfTypeAliasElement) {
      element = ((IRfTypeAliasElement) element).getTranslatedType();
    }

    IRfNamedElement localNamedElement = element;
    if (localNamedElement == null) {
      return false;
    }

    // Any filter result other than NOT_FILTERED counts as a match; the lambda supplies the
    // element's text only if the matcher needs it.
    if (DVTNamedElementGUIFilterMatcher.filterElement(
            ViewSet.ViewName.TYPES,
            localNamedElement,
            () -> localNamedElement.toString()
    ) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
      return true;
    }

    String signature = localNamedElement.getSignature();
    if (signature != null && signature.contains(UVM_PACKAGE_PREFIX)) {
      return true;
    }

    return false;
  }

  /**
   * A macro counts as configured when its name appears in either the UVM or the OVM macro set; a
   * null name never matches.
   */
  private boolean isConfiguredMacro(VlogMacroInfo info) {
    String macroName = info.getName();
    if (macroName == null) {
      return false;
    }

    return AutoConfigVlog.UVM_MACROS.contains(macroName)
            || AutoConfigVlog.OVM_MACROS.contains(macroName);
  }

  /**
   * Non-Verilog macro infos get an empty snippet with -1 line numbers instead of null.
   */
  @Override
  public CodeSnippet expandMacro(IMacroInfo macroInfo) {
    if (!(macroInfo instanceof VlogMacroInfo)) {
      return new CodeSnippet("", null, -1, -1);
    }

    return buildMacroSnippet((VlogMacroInfo) macroInfo, false);
  }

  /**
   * Builds "`define", the signature and the concatenated replacement text: signature FOO(a) with
   * replacement pieces "a" and "+1" gives "`define FOO(a) a+1".
   */
  private CodeSnippet buildMacroSnippet(VlogMacroInfo vlogMacroInfo, boolean includeDefinitionOnly) {
    CodeSnippet codeSnippet = new CodeSnippet("", null, -1, -1);

    StringBuilder snippet = new StringBuilder("`define");

    String signature = vlogMacroInfo.getSignature(false, false);
    // Without a signature the snippet stays empty, with lines -1 and no file path.
    if (signature == null) {
      return codeSnippet;
    }

    ParserPath path = vlogMacroInfo.getMacroParserPath();
    if (path != null) {
      codeSnippet.setFilePath(AIPathUtils.INSTANCE.makePathRelativeToProject(path.path, vlogMacroInfo.getProject()));
    }
    // Start and end line both begin at the definition line; the end line is widened to the macro's
    // last line only when replacement text is appended.
    codeSnippet.setStartLine(vlogMacroInfo.getLine());
    codeSnippet.setEndLine(vlogMacroInfo.getLine());

    snippet.append(" ").append(signature);

    VlogMacroText macroText;
    if (includeDefinitionOnly) {
      codeSnippet.setCodeNormalized(snippet.toString().trim());
      return codeSnippet;
    } else {
      macroText = vlogMacroInfo.getMacroText();
      if (macroText == null
              || macroText.getReplacement() == null
              || macroText.getReplacement().isEmpty()) {
        // A macro with no replacement text is shown as its bare define line.
        codeSnippet.setCodeNormalized(snippet.toString().trim());
        return codeSnippet;
      } else {
        snippet.append(" ");
        for (StringReplace sourceText : macroText.getReplacement()) {
          String text = sourceText.getString();
          // Replacement pieces are joined with no separator, so any spacing must already be in the
          // pieces; null pieces are dropped.
          if (text != null) {
            snippet.append(text);
          }
        }
      }
    }

    codeSnippet.setCodeNormalized(snippet.toString().trim());
    codeSnippet.setEndLine(vlogMacroInfo.getEndLine());
    return codeSnippet;
  }

  @Override
  public IRfKind getKind(IRfDefElement def) {
    // Unknown or unresolvable kinds are reported as null rather than as RfKind.UNKNOWN.
    RfKind rfKind = RfKind.of(def.getNamedElement());
    if (rfKind == null || rfKind.equals(RfKind.UNKNOWN)) {
      return null;
    }

    return rfKind;
  }
}
