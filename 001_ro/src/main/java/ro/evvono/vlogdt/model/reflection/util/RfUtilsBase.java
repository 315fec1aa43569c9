/*
 * Static helpers that turn a caret position in a Verilog editor into model elements, navigation
 * hyperlinks, macro lookups and hover tooltip text. A typical hyperlink request finds the word at
 * the offset and resolves it through RfBatchUtils. It then wraps the result with
 * createScopedHyperlink. createHyperlinkFull chooses an action by the element's kind: it does
 * nothing, jumps to a macro, or opens the file at a declaration line. createResolvedHyperlink
 * builds on the default link and can redirect an instance to its associated design type.
 * getSignatureText and fillTooltip build hover text from signatures, macro replacements, low-power
 * data, wave values and comments. The only shared state is the static set of allowed words, and
 * scope lookup is left to subclasses through the abstract findScope.
 */
package ro.evvono.vlogdt.model.reflection.util;

import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.comment.formatter.CommentFormatter;
import ro.evvono.dvt.diagrams.wavedrom.WaveDromManager;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.power.format.utils.DVTPFUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.trace.connections.utils.TCViewUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.vlogdt.model.reflection.ArgInfo;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.MethodSignatureUseCase;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfDefaultConstructorDef;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfKind;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfResultImplicitVariable;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedClass;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedStruct;
import ro.evvono.vlogdt.parser.VlogException;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.r2lparser.R2LOverrideFunction;
import ro.evvono.vlogdt.ui.editor.VlogWordFinder;
import ro.evvono.vlogdt.ui.editor.WordAtOffsetInfo;
import ro.evvono.vlogdt.ui.editor.hyperlink.RfNamedElementActionHyperlink;
import ro.evvono.vlogdt.ui.preferences.PrefConst;
import ro.evvono.vlogdt.utils.VlogFileUtils;

/**
 * Abstract base whose members are mostly static helpers; the one abstract method, findScope, is
 * implemented elsewhere and reached by getScope3 through the object returned by
 * RfUtils.getInstance().
 */
public abstract class RfUtilsBase {

  /**
   * Words that generate hyperlinks even if they are among the excluded words from the preferences
   */
  private static final Set<String> allowedWords = new HashSet<>();

  static {
    // createWordHyperlink skips the user's excluded-word check for words in this set, so "new"
    // stays linkable even when the preference list names it.
    allowedWords.add ("new");
  }

  /**
   * Gets the named element and scope at the specified offset in the {@code file}.
   */
  public static RfWNamedElementAndScope getNamedElementAndScope (IRfSingleLangProject project,
                                                                 IFile file,
                                                                 IDocument document,
                                                                 int offset, DVTEditor editor) {
    // The project must really be an RfProject, or this cast throws ClassCastException. No
    // restricting scopes are passed and the pre-elements check is not skipped.
    RfProject rfProject = (RfProject) project;
    return RfBatchUtils.resolveElementInFile(rfProject, file, document, offset, null,
                                              false, editor);
  }

  /**
   * Creates a new hyperlink and sets some additional data (scope, parent scope, hid operator, flag)
   * in it.
   *
   * @param namedElement
   *                  the named element that you want to navigate to.<br>
   *                  It will be set as new hyperlink's target.
   * @param scope
   *                  the scope that will be set in the hyperlink
   * @param parentScope
   *                  the parent scope that will be set in the hyperlink
   * @param operator
   *                  the hierarchical operator that will be set in the hyperlink
   * @param flag
   *                  true if hierarchical access
   * @param project
   *                  the project the hyperlink will be based on
   * @param rgn
   *                  the region of the hyperlink
   *
   * @return null if the rgn's size is zero or the hyperlink could not be created;<br>
   *         else returns the new hyperlink
   */
  public static RfNamedElementActionHyperlink createScopedHyperlink (IRfNamedElement namedElement,
                                                                     IRfScopeElement scope,
                                                                     IRfScopeElement parentScope,
                                                                     HidOperator operator,
                                                                     boolean flag,
                                                                     IProject project,
                                                                     IRegion rgn,
                                                                     boolean skipPreELementsCheck) {

    // The region must not be null. A zero-length region has nothing to underline, so the method
    // returns before any element lookup or feature check.
    if (rgn.getLength () == 0) {
      return null;
    }

    // The last parameter is forwarded in the preferImplementation position, and skipPredefined is
    // false. Predefined fields or other predefined elements are therefore not rejected here, as
    // they are in createHyperlinkWithFlag; they get the no-op action instead.
    RfNamedElementActionHyperlink hyperlink =
                                            createHyperlinkWithFlags (namedElement, project, rgn,
                                                                      skipPreELementsCheck, false);
    if (hyperlink == null) {
      return null;
    }

    // The scope data is attached only after a hyperlink exists. createResolvedHyperlink later
    // reads the scope back through getScope and copies it onto a redirected link.
    hyperlink.setScope (scope);
    hyperlink.setParentScope (parentScope);
    hyperlink.setHidOperator (operator);
    hyperlink.setFlagged (flag);

    return hyperlink;
  }

  /**
   * Creates a new hyperlink to the given named element.
   *
   * @param namedElement
   *                     the hyperlink target
   * @param project
   *                     the project
   * @param region
   *                     the region where the hyperlink is installed
   */
  public static RfNamedElementActionHyperlink createHyperlink (IRfNamedElement namedElement,
                                                               IProject project,
                                                               IRegion region) {
    // The implementation-versus-prototype preference is read on every call, so a changed
    // preference applies to the next hyperlink without any cached state.
    return createHyperlinkWithFlag (namedElement, project, region,
                                    PrefConst.isPreferImplementation());
  }

  /**
   * Create named element action link with text.
   *
   * @param namedElement
   *                       the named element
   * @param project
   *                       the project
   * @param region
   *                       the region
   * @param text
   *                       the text
   * @return the named element action link
   */
  public static RfNamedElementActionHyperlink createHyperlinkWithText (IRfNamedElement namedElement,
                                                                       IProject project,
                                                                       IRegion region,
                                                                       String text) {
    // Same defaults as createHyperlink, filtering predefined elements other than functions,
    // classes and structs, and it also passes a label through to the hyperlink.
    return createHyperlinkFull (namedElement, project, region,
                                PrefConst.isPreferImplementation(), true, text);
  }

  /**
   * Creates a new hyperlink to the given named element.
   *
   * @param namedElement
   *                         the hyperlink target
   * @param project
   *                         the project
   * @param region
   *                         the region where the hyperlink is installed
   * @param preferImplementation
   *                         navigate to a function implementation instead of its prototype
   */
  public static RfNamedElementActionHyperlink createHyperlinkWithFlag (IRfNamedElement namedElement,
                                                                       IProject project,
                                                                       IRegion region,
                                                                       boolean preferImplementation) {
    // Always filters predefined elements. Use createHyperlinkWithFlags with false to keep
    // predefined fields and similar elements linkable as no-op links.
    return createHyperlinkWithFlags (namedElement, project, region, preferImplementation, true);
  }

  /**
   * Creates a new hyperlink to the given named element.
   *
   * @param namedElement
   *                           the hyperlink target
   * @param project
   *                           the project
   * @param region
   *                           the region where the hyperlink is installed
   * @param preferImplementation
   *                           navigate to a function implementation instead of its prototype
   * @param skipPredefined
   *                           no hyperlink for predefined elements other than functions, classes
   *                           and structs
   */
  public static RfNamedElementActionHyperlink createHyperlinkWithFlags (IRfNamedElement namedElement,
                                                                        IProject project,
                                                                        IRegion region,
                                                                        boolean preferImplementation,
                                                                        boolean skipPredefined) {
    return createHyperlinkFull (namedElement, project, region, preferImplementation, skipPredefined,
                                null);
  }

  /**
   * Returns a short label for an element by grouping its RfKind. Typedefs and type parameters both
   * give "Aliased", all seven port kinds give "Port", and functions give "Return". Every other
   * kind falls through to the kind's own name passed through capitalize.
   */
  public static String getKindLabel (IRfNamedElement namedElement) {
    RfKind kind = RfKind.of (namedElement);
    switch (kind) {
      case TYPE_PARAMETER:
      case TYPEDEF:
        return "Aliased";
      case MODPORT_PORT:
      case INTERFACE_PORT:
      case REF_PORT:
      case INPUT_PORT:
      case OUTPUT_PORT:
      case INOUT_PORT:
      case PORT:
        return "Port";
      case FUNCTION:
        return "Return";
      default:
        return DVTStringUtil.capitalize (kind.getName());
    }
  }

  /**
   * Creates a new hyperlink to the given named element.
   *
   * @param namedElement
   *                           the hyperlink target
   * @param project
   *                           the project
   * @param region
   *                           the region where the hyperlink is installed
   * @param preferImplementation
   *                           navigate to a function implementation instead of its prototype
   * @param skipPredefined
   *                           no hyperlink for predefined elements other than functions, classes
   *                           and structs
   * @param text
   *                           an optional label
   */
  public static RfNamedElementActionHyperlink createHyperlinkFull (IRfNamedElement namedElement,
                                                                   IProject project,
                                                                   IRegion region,
                                                                   boolean preferImplementation,
                                                                   boolean skipPredefined,
                                                                   String text) {

    // The feature gate is checked before the null check. If the project does not have this feature
    // enabled, no hyperlink is built for any element, null or not.
    if (!DVTPlugin.getInstance().getFeatureManager().isFeatureEnabled (project,
                                                                      "F7376")) {
      return null;
    }

    if (namedElement == null) {
      return null;
    }

    // With skipPredefined set, a predefined element survives only if it is a predefined function,
    // class or struct. For example, a predefined field returns null here. With the flag clear, the
    // same field continues and normally gets the no-op action below.
    if (skipPredefined) {
      if (namedElement.isPredefined() && !(namedElement instanceof RfPredefinedFunction) &&
          !(namedElement instanceof RfPredefinedClass) && !(namedElement instanceof RfPredefinedStruct)) {
        return null;
      }
    }

    // These two flags let some predefined elements escape the no-op branch. An overridden
    // predefined function or a named array method item falls through to the declaration-based
    // branch and gets real navigation.
    final boolean overridePredefined = namedElement instanceof RfPredefinedFunction
                                       && ((RfPredefinedFunction) namedElement).isPredefinedOverridden();

    final boolean isNamedArrayMethodItem = namedElement instanceof RfPredefinedField
                                           && ((RfPredefinedField) namedElement).isNamedArrayMethodItem();

    // Branch order decides the action. Auto-defined or encrypted elements are tested first, so an
    // encrypted macro gets the no-op action rather than the macro action. Macros come next, then
    // plain predefined elements, and declaration lookup is last.
    Action hla = null;

    if (namedElement.isAutoDefined() ||
        namedElement.isInsideEncrypted()) {
      // The action is empty, so the link is still returned and the word can be shown as a
      // hyperlink, but activating it does nothing. This action does not override the path, name or
      // line accessors.
      hla = new Action() {

        @Override
        public void run () {
        }
      };
    } else if (namedElement instanceof VlogMacroInfo) {

      // Path, resource, line and name are captured into finals when the link is created. The
      // action uses these values even if the macro object changes later.
      VlogMacroInfo macro = (VlogMacroInfo) namedElement;
      final ParserPath path = macro.getFileInstance().getParserPath();
      final IResource fobj = macro.getFileAdapter();
      final int line = macro.getLine();
      final String mname = namedElement.getName();

      hla = new Action() {

        @Override
        public void run () {
          // Without a workspace resource, the file is opened by its parser path, line and macro
          // name. Otherwise the resource's OS-specific location and the line go to onFileChanged.
          if (fobj == null) {
            VlogFileUtils.getInstance().writeFileLine (project, path.path, line, mname);
          } else {
            VlogFileUtils.getInstance().onFileChanged (project, fobj.getLocation().toOSString(), line);
          }
        }

        @Override
        public String getPath () {
          return path.path;
        }

        @Override
        public String getElementName () {
          return mname;
        }

        @Override
        public int getLine () {
          return line;
        }
      };

    } else if (namedElement.isPredefined() && !overridePredefined
               && !isNamedArrayMethodItem) {
      // A predefined element that is neither an overridden predefined function nor a named array
      // method item has no source to open, so it gets a no-op action.
      hla = new Action() {

        @Override
        public void run () {
        }
      };

    } else {

      // An implicit result variable has no declaration of its own, so the link targets the start
      // line of the enclosing function's declaration. It returns null if the enclosing scope is
      // not an RfFunction or if that function lacks a declaration or a definition file.
      if (namedElement instanceof RfResultImplicitVariable) {

        RfNamedElement scope = ((RfResultImplicitVariable) namedElement).getEnclosingScope();
        if (!(scope instanceof RfFunction)) {
          return null;
        }
        IRfDefElement namedElementDec = ((RfFunction) scope).getDeclaration();
        if (namedElementDec == null) {
          return null;
        }

        final int startLine = namedElementDec.getStartLine();

        IRfFileDef element = namedElementDec.getDefFile();

        if (element == null) {
          return null;
        }

        final ParserPath path = element.getParserPath();
        final String name = namedElement.getName();

        hla = new Action() {

          @Override
          public void run () {
            VlogFileUtils.getInstance().writeFileLine (project, path.path, startLine, name);
          }

          @Override
          public String getPath () {
            return path.path;
          }

          @Override
          public String getElementName () {
            return name;
          }

          @Override
          public int getLine () {
            return startLine;
          }
        };


      } else {// !RfResultImplicitVariable

        // Instance lists are unwrapped repeatedly until a non-list element is reached, because
        // each associated type may itself be a list. A null at any level ends with null. The
        // returned hyperlink carries this unwrapped element, not the original list.
        while (namedElement instanceof RfInstance.RfInstanceList) {
          namedElement = ((RfInstance.RfInstanceList) namedElement).getAssociatedType();
          if (namedElement == null) {
            return null;
          }
        }

        // Specialized classes are routed through their own getDeclaration; every other element
        // uses the interface method.
        IRfDefElement namedElementDec =
                                      namedElement instanceof RfSpecializedClass
                                                                                 ? ((RfSpecializedClass) namedElement).getDeclaration()
                                                                                 : namedElement.getDeclaration();

        if (namedElementDec == null) {
          return null;
        }

        // When the primary declaration is a function prototype and implementation is preferred,
        // the method scans all declarations for the first non-prototype RfFunctionDef. If none
        // exists, the prototype stays the target. This happens, for example, when only the
        // prototype is parsed.
        if (namedElementDec instanceof RfFunctionDef
            && ((RfFunctionDef) namedElementDec).isPrototype()) {
          if (preferImplementation) {
            for (IRfDefElement def : namedElement.getDeclarations()) {
              if (def instanceof RfFunctionDef && !((RfFunctionDef) def).isPrototype()) {
                namedElementDec = def;
                break;
              }
            }
          }
        }

        final IRfFileDef element = namedElementDec.getDefFile();

        if (element == null) {
          return null;
        }

        int startLine = namedElementDec.getStartLine();
        final ParserPath path = element.getParserPath();
        // A default constructor declaration reports the name "default" to the action instead of
        // the element's name.
        final String name = namedElementDec instanceof RfDefaultConstructorDef ? "default"
                                                                              : namedElement.getName();

        // Fields with two or more declarations get a narrower line. The region offset is looked up
        // as a scope inside the declaration's file, which must be an RfFileDef for the cast to
        // succeed. This step is skipped when the region is null.
        if (region != null && namedElement instanceof RfField
            && namedElement.getDeclarations().size() >= 2) {

          int offset = region.getOffset();

          // a field with several declarations may be a function argument
          if (((RfFileDef) element).getScope (offset, false) instanceof RfFunctionDef function) {

            if (function.getArgumentInfos() != null) {
              for (ArgInfo arg : function.getArgumentInfos()) {
                // The first argument whose name equals the field name supplies the line. If no
                // argument matches, or the scope at the offset is not a function, the
                // declaration's start line is kept.
                if (arg.getName().equals (name)) {
                  startLine = arg.getStartLine();
                  break;
                }
              }
            }
          }
        }


        // startLine may have been reassigned above, so it is copied into a final local before the
        // anonymous action captures it.
        final int finalStartLine = startLine;

        hla = new Action() {

          @Override
          public void run () {
            VlogFileUtils.getInstance().writeFileLine (project, path.path, finalStartLine, name);
          }

          @Override
          public String getPath () {
            return path.path;
          }

          @Override
          public String getElementName () {
            return name;
          }

          @Override
          public int getLine () {
            return finalStartLine;
          }
        };

      }
    }

    // The text label may be null. The element stored in the hyperlink is the one left after
    // instance-list unwrapping.
    return new RfNamedElementActionHyperlink (project, namedElement, region, hla, text);
  }

  /**
   * Creates a hyperlink to the given declaration.
   */
  public static RfNamedElementActionHyperlink createDefHyperlink (RfDefElement namedElement,
                                                                  IProject project,
                                                                  IRegion region) {
    // The name is passed as null, so the action built by createDefHyperlinkFull reports a null
    // element name.
    return createDefHyperlinkWithName (namedElement, null, project, region);
  }

  /**
   * Creates a hyperlink to the given declaration.
   *
   * @param overridenName
   *                      the element name reported by the hyperlink action
   */
  public static RfNamedElementActionHyperlink createDefHyperlinkWithName (RfDefElement namedElement,
                                                                          String overridenName,
                                                                          IProject project,
                                                                          IRegion region) {
    return createDefHyperlinkFull (namedElement, overridenName, project, region, null);
  }

  /**
   * Creates a hyperlink to the given declaration.
   *
   * @param overridenName
   *                      the element name reported by the hyperlink action
   * @param text
   *                      an optional label
   */
  public static RfNamedElementActionHyperlink createDefHyperlinkFull (RfDefElement namedElement,
                                                                      String overridenName,
                                                                      IProject project,
                                                                      IRegion region,
                                                                      String text) {

    // This is the same feature gate as createHyperlinkFull, checked before anything else so that a
    // disabled feature yields null even for a null declaration.
    if (!DVTPlugin.getInstance().getFeatureManager().isFeatureEnabled (project,
                                                                      "F7376")) {
      return null;
    }

    if (namedElement == null) {
      return null;
    }

    // A file definition acts as its own file. Any other declaration is located through getDefFile,
    // and null is returned when that is missing.
    IRfFileDef element = namedElement instanceof RfFileDef ? (RfFileDef) namedElement : namedElement.getDefFile();
    if (element == null) {
      return null;
    }


    final ParserPath path = element.getParserPath();
    // The line comes from this declaration itself. Unlike createHyperlinkFull, there is no search
    // for a non-prototype implementation and no argument-line refinement.
    final int line = namedElement.getStartLine();
    final String name = overridenName;
    Action hla = new Action() {

      @Override
      public void run () {
        VlogFileUtils.getInstance().writeFileLine (project, path.path, line, name);
      }

      @Override
      public String getPath () {
        return path.path;
      }

      @Override
      public String getElementName () {
        return name;
      }

      @Override
      public int getLine () {
        return line;
      }
    };

    // The hyperlink's element is the named element the declaration belongs to, while the action
    // still opens this specific declaration's line.
    return new RfNamedElementActionHyperlink (project, namedElement.getNamedElement(), region, hla, text);
  }

  /**
   * Resolves the editor to its IFile, then to the Verilog project, then to the parsed file, and
   * asks that file for the common scope of the given regions. A null at any step returns null. Any
   * exception is logged and also yields null.
   */
  public static IRfScope getCommonScope (ITextEditor editor,
                                         IDocument document,
                                         List<IRegion> regions) {
    try {
      if (editor == null) {
        return null;
      }

      if (document == null) {
        return null;
      }

      IEditorInput input = editor.getEditorInput();
      if (input == null) {
        return null;
      }

      IFile file = input.getAdapter (IFile.class);
      if (file == null) {
        return null;
      }

      RfProject rfProject = RfManager.getInstance().getVlogProject (file.getProject());
      if (rfProject == null) {
        return null;
      }

      RfFileDef rfFile = rfProject.getFile (file);
      if (rfFile == null) {
        return null;
      }

      return rfFile.getActionsCommonScope (regions);
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError (e);
    }

    return null;
  }


  /**
   * Subclasses resolve the scope at a document offset. The two flags choose whether parameterized
   * scope paths and hierarchical references are elaborated, and insts may be null, as getScope3
   * passes it.
   */
  public abstract IRfScope findScope (ITextEditor editor,
                                      IDocument document,
                                      int offset,
                                      boolean elaborateParametrizedScopePath,
                                      boolean elaborateHierarchical,
                                      Deque<RfDefElement> insts);

  public static IRfScope getScope3 (ITextEditor txEditor,
                                    IDocument document,
                                    int offset) {
    // getScope3 elaborates parameterized scope paths but not hierarchical access, and passes no
    // instance stack.
    return RfUtils.getInstance().findScope (txEditor, document, offset,
                                            true, false, null);
  }

  public static RfNamedElementActionHyperlink createAssocTypeHyperlink (DVTEditor editor,
                                                                        IRfNamedElement targetElement,
                                                                        IRfScopeElement cntxtScope,
                                                                        IProject project,
                                                                        IRegion rgn) {

    // Instance targets link straight to their generic design and skip the type resolution below
    // entirely.
    if (targetElement instanceof IRfInstanceElement) {
      return createHyperlink (((IRfInstanceElement) targetElement).getGenericDesign (null), project, rgn);
    }

    // When the context scope is a declaration, the resolver is given the named element that the
    // declaration defines.
    IRfScopeElement scope = cntxtScope instanceof RfDefElement ? ((RfDefElement) cntxtScope).getNamedElement()
                                                               : cntxtScope;

    // A null region becomes offset -1 for the design-path lookup, and createHyperlink then
    // receives the null region unchanged.
    int offset = rgn == null ? -1 : rgn.getOffset();

    IRfNamedElement associatedType = null;


    // The resolver combines the scope, the design path found at the offset for this target, and
    // the project's non-elaborated manager. The constant 14 is passed to forPath as it stands.
    RfTypesResolver resolver = RfTypesResolver.forPath (scope,
                                                       DesignPathManager.getInstance()
                                                                        .findElementPathAt (editor, offset, targetElement,
                                                                                        scope, false, false, true),
                                                       targetElement.getRfProject()
                                                                    .getNonELManager(),
                                                       14);


    if (targetElement instanceof RfAssociatedType) {
      associatedType = ((RfAssociatedType) targetElement).getAssociatedType (resolver);

      // If the resolver cannot find the associated type, the fallback searches the enclosing
      // scope's members from another language for the associated type's name.
      if (associatedType == null) {
        RfAssociatedType aliasDef = ((RfAssociatedType) targetElement);
        associatedType = aliasDef.getEnclosingScope().getOtherLangMemberWithPrefix (
                                                                                    aliasDef.getAssociatedTypeName(),
                                                                                    1);
      }

      // An alias that resolves to a struct links to the alias itself rather than to the struct.
      if ((associatedType instanceof RfStruct) && (targetElement instanceof RfTypeAlias)) {
        associatedType = targetElement;
      }
    }
    // A list type is unwrapped exactly once here, unlike the loop over instance lists in
    // createHyperlinkFull.
    if (associatedType instanceof RfListType) {
      associatedType = ((RfListType) associatedType)
                                                    .getAssociatedType (resolver);
    }

    // If the target is neither an instance nor an associated type, associatedType stays null and
    // createHyperlink returns null.
    RfNamedElementActionHyperlink hyperLink = createHyperlink (associatedType, project, rgn);
    if (hyperLink != null) {
      // The original target is recorded under ASSOC_TYPE_OF, so users of the link can tell that it
      // came from an associated-type lookup and which element started it.
      hyperLink.putAttribute (ASSOC_TYPE_OF, targetElement);
    }

    return hyperLink;
  }

  /**
   * Attribute key used by createAssocTypeHyperlink to store the element whose associated type the
   * hyperlink points to.
   */
  public static final String ASSOC_TYPE_OF = "ASSOC_TYPE_OF";

  public static RfNamedElementActionHyperlink createDefaultHyperlink (RfProject rfProject,
                                                                      ITextEditor xTextEditor,
                                                                      IDocument document,
                                                                      int offset) {
    // Uses the stored implementation preference, no restricting scopes, and no skipping of the
    // pre-elements check.
    return createWordHyperlink (rfProject, xTextEditor, document,
                                offset, PrefConst.isPreferImplementation(),
                                null, false);
  }

  public static RfNamedElementActionHyperlink createWordHyperlink (RfProject rfProject,
                                                                   ITextEditor xTextEditor,
                                                                   IDocument document,
                                                                   int offset,
                                                                   boolean preferImplementation,
                                                                   IRfScope[] scopes,
                                                                   boolean skipPreELementsCheck) {
    try {
      // The word and its region both come from VlogWordFinder. A zero-length region means the
      // offset is not on a word, so null is returned before any project lookup.
      WordAtOffsetInfo wordInfo = VlogWordFinder.getInstance().findWordInfo (document,
                                                                              offset);

      IRegion rgn = wordInfo.getRegion();

      if (rgn.getLength() == 0) {
        return null;
      }

      IProject project = rfProject.getProject();
      if (project == null) {
        return null;
      }

      String word = wordInfo.getWord();
      // Words in allowedWords bypass the exclusion list. Other non-empty words are compared with
      // exact, case-sensitive equals against the user's excluded words, and a match means no
      // hyperlink.
      if (word != null && !word.isEmpty() && !allowedWords.contains (word)) {
        String[] userPrefs = PrefConst.getExcludedHyperlinkWords (false);
        for (String prefWord : userPrefs) {
          if (word.equals (prefWord)) {
            return null;
          }
        }
      }

      IRfScopeElement appliedScope = null;
      IRfNamedElement namedElement = null;

      // check for word and save the scope in which the word was found.
      IRfNamedElementAndScope namedElementAndScope = RfUtilsBase.findNamedElementAndScope (rfProject,
                                                                                           xTextEditor,
                                                                                           document,
                                                                                           offset,
                                                                                           scopes,
                                                                                           skipPreELementsCheck);

      // get element and its scope
      if (namedElementAndScope != null && namedElementAndScope.getIRfNamedElement() != null) {
        namedElement = namedElementAndScope.getIRfNamedElement();
        appliedScope = namedElementAndScope.getScope();
        IRfScopeElement associatedScope = namedElementAndScope.getAssocScope();
        HidOperator hidContext = namedElementAndScope.getHidContext();

        // preferImplementation is passed in the last position, which createScopedHyperlink
        // forwards as preferImplementation. The hierarchical flag is computed from the resolved
        // result and the caret offset.
        return createScopedHyperlink (namedElement,
                                      appliedScope,
                                      associatedScope,
                                      hidContext,
                                      DVTRfUtils.isHierarchicalAccess (namedElementAndScope, offset),
                                      project,
                                      rgn,
                                      preferImplementation);
      }

      // Macros inside encrypted regions are rejected here, so they get no hyperlink at all rather
      // than the no-op action createHyperlinkFull would build.
      VlogMacroInfo macroInfo = findMacroAtOffset (rfProject, xTextEditor,
                                                   document, offset);
      if (macroInfo != null && !macroInfo.isInsideEncrypted()) {
        return createHyperlink (macroInfo, project, rgn);
      }
      return null;

    } catch (Exception e) {
      // Any failure during lookup is logged and reported as no hyperlink, so a hyperlink request
      // never throws.
      DVTLogger.INSTANCE.logError (e);
    }

    return null;
  }

  public static RfWNamedElementAndScope
         findNamedElementAndScope (RfProject rfProject,
                                   ITextEditor editor,
                                   IDocument document,
                                   int offset,
                                   IRfScope[] scopes,
                                   boolean skipPreELementsCheck) {
    try {

      // The editor is later cast to DVTEditor. Passing another ITextEditor throws
      // ClassCastException, which the catch below logs before returning null.
      if (editor == null) {
        return null;
      }

      if (document == null) {
        return null;
      }

      IEditorInput editorInput = editor.getEditorInput();
      if (editorInput == null) {
        return null;
      }

      IFile file = editorInput.getAdapter (IFile.class);
      if (file == null) {
        return null;
      }

      return RfBatchUtils.resolveElementInFile(rfProject, file,
                                                                        document, offset, scopes,
                                                                        skipPreELementsCheck, (DVTEditor) editor);
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError (e);
    }

    return null;
  }

  /**
   * gets the macro at offset or null
   */
  public static VlogMacroInfo findMacroAtOffset (RfProject project,
                                                 ITextEditor editor,
                                                 IDocument document,
                                                 int offset) {

    // Unlike the sibling lookups, this method does not null-check the editor, so callers must pass
    // a non-null editor.
    IEditorInput editorInput = editor.getEditorInput();

    if (editorInput == null) {
      return null;
    }

    IFile file = editorInput.getAdapter (IFile.class);
    if (file == null) {
      return null;
    }

    return findMacroInFile (project, file, document, offset);
  }

  /**
   * Find macro in file or null.
   *
   * @return corresponding macro info
   */
  public static VlogMacroInfo findMacroInFile (RfProject project,
                                               IFile file,
                                               IDocument document,
                                               int offset) {
    try {

      if (document == null) {
        return null;
      }

      if (file == null) {
        return null;
      }

      ParserPath parserPath = DVTFileUtils.getInstance().toParserPath (file);
      if (parserPath == null) {
        return null;
      }

      int line = document.getLineOfOffset (offset) + 1;
      IRegion reg = VlogWordFinder.getInstance().findWordRegion (document,
                                                                 offset);
      String word = document.get (reg.getOffset(), reg.getLength());

      // For a macro use such as "`WIDTH", the backtick is removed, leaving "WIDTH". The method
      // first looks for a macro defined before this line in the same file, and otherwise takes the
      // first entry returned by getMacrosWithPrefix.
      if (word.startsWith ("`")) {
        //substitution macro
        word = word.substring (1);

        VlogMacroInfo bestMacro = project
                                         .getMacroBeforeLineInFile (word, parserPath,
                                                                    line);
        if (bestMacro != null) {
          return bestMacro;
        }

        List<RfNamedElement> macrosWithPrefix = project.getMacrosWithPrefix (word, 1);

        if (macrosWithPrefix == null || macrosWithPrefix.isEmpty()) {
          return null;
        }

        // The first entry is cast to VlogMacroInfo, so the project's macro list must hold only
        // macro infos.
        return (VlogMacroInfo) macrosWithPrefix.get (0);
      }

      // A word without a backtick counts as a macro only when it directly follows `define or
      // `undef, as with the name in "`define WIDTH 8". Every other word yields null.
      String prevWord = RfBatchUtils.getWordBefore (document, reg.getOffset());
      if ("`define".equals (prevWord) || "`undef".equals (prevWord)) {
        return project.getMacroBeforeLineInFile (word, parserPath, line);
      }

    } catch (Exception e) {
      DVTLogger.INSTANCE.logError (e);
    }
    return null;
  }


  public static DVTPair<String, String> formatComment (RfNamedElement namedElement,
                                                       String comment, IProject project,
                                                       ITextEditor editor) {
    // An empty pair is returned when an input is missing or the comment is empty, so callers can
    // always read the key and value without null checks.
    if (namedElement == null || comment == null || project == null || comment.isEmpty()) {
      return new DVTPair<> ("", "");
    }
    return CommentFormatter.INSTANCE.format (comment, namedElement, editor);
  }

  /**
   * @return the signature for the given named element, together with its comment.<br>
   *         An undefined macro gets " [is undefined]" appended; a macro without parameters
   *         gets its replacement appended.<br>
   *         If it is a function it sets the signature use case before calling the
   *         getSignature() method of the element
   * @throws VlogException
   */
  public static String getSignatureText (IRfNamedElement namedElement, int offset,
                                         ParserPath parserPath) throws VlogException {

    if (namedElement == null) {
      return null;
    }

    // The use case is set on the function object before getSignature is called, because the
    // signature is produced for that use case. fillTooltip sets TOOLTIP_TEXT the same way.
    if (namedElement instanceof RfFunction) {
      ((RfFunction) namedElement)
                                 .setSignatureUseCase (
                                                       MethodSignatureUseCase.CONTENT_ASSIST_PROPOSAL);
    }

    String content = namedElement.getSignature();

    if (content == null) {
      return null;
    }

    // An undefined macro only gets the marker appended. A defined macro without parameters that
    // has a replacement gets " = " plus the replacement, so a signature "X" with replacement "8"
    // becomes "X = 8". Macros with parameters are left unchanged.
    if (namedElement instanceof VlogMacroInfo && ((VlogMacroInfo) namedElement).isUndef()) {
      content += " [is undefined]";
    } else if (namedElement instanceof VlogMacroInfo) {
      if (!((VlogMacroInfo) namedElement).hasParams()) {
        if (((VlogMacroInfo) namedElement).hasReplacement()) {
          String replacement = ((VlogMacroInfo) namedElement)
                                                             .getReplacement (null, null, offset,
                                                                              parserPath, null,
                                                                              namedElement.isInsideEncrypted(), false);
          if (replacement != null) {
            content += " = " + replacement;
          }
        }
      }
    } else if (namedElement instanceof R2LOverrideFunction) {
      // Override functions get the keyword prefixed, including the leading space, ahead of the
      // signature.
      content = " override " + content;
    }

    // The final text combines the adjusted signature with the element's comment through
    // buildHoverMarkdown.
    return RfUtils.buildHoverMarkdown (content, namedElement.getComment());
  }

  /**
   * Fill the info in the tooltip content object.
   *
   * @param elementInfo
   *                    the element info
   * @param studyScopes
   *                    the study scopes
   * @param editor
   *                    the editor
   * @param rt
   *                    the types resolver
   * @param content
   *                    the content
   * @throws VlogException
   */
  public static void fillTooltip (IRfNamedElementAndScope elementInfo,
                                  boolean studyScopes,
                                  ITextEditor editor,
                                  RfTypesResolver rt,
                                  DVTTooltipContent content) throws VlogException {
    // Each missing input makes the method return without touching the content, so the tooltip
    // keeps whatever it held before.
    if (elementInfo == null) {
      return;
    }

    if (content == null) {
      return;
    }

    IRfNamedElement namedElement = elementInfo.getIRfNamedElement();
    if (namedElement == null) {
      return;
    }

    if (namedElement instanceof RfFunction) {
      ((RfFunction) namedElement).setSignatureUseCase (MethodSignatureUseCase.TOOLTIP_TEXT);
    }

    // Full shallow compilation is checked before incremental shallow compilation, so an element
    // reporting both is labelled "shallow".
    String shallowStatus = "";
    if (namedElement.isShallowCompiled()) {
      shallowStatus = "shallow";
    } else if (namedElement.isIncrementalShallowCompiled()) {
      shallowStatus = "incremental shallow";
    }

    String signature = null;

    String upfSignature = "";

    IFile file = RfUtils.getEditorFile (editor);

    int offsetInGlobalScope = -1;
    String prefix = "Low Power Information";

    int offset = content.getLine();

    if (offset != -1 && file != null) {
      offsetInGlobalScope = DVTFileUtils.getInstance().getLineOffset (file, offset - 1);
      offsetInGlobalScope += content.getColumn();
    }

    // Generic or constant fields opened in a DVTEditor get a tooltip signature resolved against
    // the design path found at this location.
    if (namedElement instanceof IRfFieldElement && ELUtils.isGenericOrConstant (namedElement)
        && editor instanceof DVTEditor) {
      signature = namedElement.getTooltipSignature (elementInfo.getScope(),
                                                    DesignPathManager.getInstance()
                                                                     .findElementPathAt (
                                                                                     (DVTEditor) editor,
                                                                                     offsetInGlobalScope,
                                                                                     namedElement,
                                                                                     elementInfo.getScope(), false, false,
                                                                                     true),
                                                    elementInfo.getHid(),
                                                    true);
    } else {
      
      IRfScopeElement resolutionContext = elementInfo.getScope();
      
      // When scopes are studied, an instance looks up the design path of its enclosing scope
      // rather than of itself; other elements use their own path.
      if (studyScopes) {
        signature =
                  namedElement.getTooltipSignature (resolutionContext,
                                                    DesignPathManager.getInstance().findElementPathAt (
                                                                                                   editor instanceof DVTEditor ? (DVTEditor) editor : null,
                                                                                                   offsetInGlobalScope,
                                                                                                   namedElement instanceof RfInstance
                                                                                                                                      ? (IRfNamedElement) namedElement
                                                                                                                                                                      .getEnclosingScope()
                                                                                                                                      : namedElement,
                                                                                                   elementInfo.getScope(), false, false,
                                                                                                   true),
                                                    elementInfo.getHid(), true);
      } else {
        // Without scope study, RfNamedElement signatures use the given types resolver, and other
        // elements use their plain signature.
        signature = namedElement instanceof RfNamedElement
                                                           ? ((RfNamedElement) namedElement).getSignature (rt)
                                                           : namedElement.getSignature();
      }
    }

    // A missing signature leaves the tooltip content untouched, even if a comment or wave data
    // exists.
    if (signature == null) {
      return;
    }

    if (namedElement instanceof VlogMacroInfo && ((VlogMacroInfo) namedElement).isUndef()) {
      signature += " [is undefined]";
    } else if (namedElement instanceof VlogMacroInfo) {
      if (!((VlogMacroInfo) namedElement).hasParams()) {
        // The replacement needs the parser path from a DVTEditor, so other editors show macros
        // without " = replacement".
        if (((VlogMacroInfo) namedElement).hasReplacement() && (editor instanceof DVTEditor)) {
          ParserPath paserPath = ((DVTEditor) editor).getParserPath();
          String replacement = ((VlogMacroInfo) namedElement)
                                                             .getReplacement (null, null, offset,
                                                                              paserPath, null, namedElement
                                                                                                           .isInsideEncrypted(),
                                                                              false);
          if (replacement != null) {
            signature += " = " + replacement;
          }
        }
      }
    } else if (namedElement instanceof R2LOverrideFunction) {
      signature = " override " + signature;
    } else if ((namedElement instanceof RfInstance || namedElement instanceof RfPort) &&
               editor instanceof IDVTBreadcrumbHost) {
      // Instances and ports in a breadcrumb-hosting editor get low-power information, with lines
      // joined by "<br>". Non-empty results are wrapped under the "Low Power Information" heading,
      // and empty or null results become "".
      upfSignature = DVTPFUtils.resolveBreadcrumbName (
                                                       (IDVTBreadcrumbHost) editor,
                                                       namedElement,
                                                       "<br>",
                                                       offsetInGlobalScope,
                                                       elementInfo.getScope());
      if (upfSignature != null && !upfSignature.isEmpty()) {
        upfSignature = RfUtils.buildHoverMarkdown (prefix, upfSignature);
      } else {
        upfSignature = "";
      }
    }

    // add wave view search results to the tooltip
    if (TCViewUtils.getEnclosingDesignElement2 (namedElement) != null
        && editor instanceof IDVTBreadcrumbHost) {
      // Wave viewer values are added only for elements that have an enclosing design element and
      // only in a breadcrumb-hosting editor. Non-empty results are escaped, turned into a markdown
      // comment and placed after a line break.
      String searchRes = DVTWaveViewIDEFactory.getInstance()
                                              .getValueDescription (
                                                                    (IDVTBreadcrumbHost) editor,
                                                                    elementInfo,
                                                                    "<br>",
                                                                    offsetInGlobalScope);
      if (searchRes != null && !searchRes.isEmpty()) {
        searchRes = RfUtils.lineBreak() + RfUtils.toMarkdownComment (RfUtils.escapeHtml (searchRes));

        content.setContent (DVTTooltipContent.TooltipContent.WAVE_VALUE, searchRes);
      }
    }

    // Two output layouts are possible. Elements of the model with a project, when comments are not
    // trimmed, get the formatted raw comment. Everything else gets the plain escaped comment.
    if (namedElement instanceof RfNamedElement &&
        namedElement.getRfProject() != null &&
        !CommentUtils.getInstance().shouldTrimComments()) {

      String comment = namedElement.getRawUntrimmedComment ("\n\n");// ! use \n\n
                                                                    // instead of symbolic
                                                                    // new line
      if (comment.isEmpty()) {
        // If the raw untrimmed comment is empty, the method falls back to the regular comment
        // before expanding WaveDrom descriptions and formatting.
        comment = namedElement.getComment();
      }
      comment = WaveDromManager.getInstance().expandDescriptions(comment);
      DVTPair<String, String> formattedComment = formatComment ((RfNamedElement) namedElement,
                                                                comment, namedElement.getRfProject().getProject(),
                                                                editor);

      // The pair's key is the formatted comment body, and its value is stored separately under
      // PREFERENCE.
      comment = formattedComment.getKey();

      content.setContent (DVTTooltipContent.TooltipContent.SIGNATURE,
                          RfUtils.toHtmlComment (RfUtils.escapeHtml (signature)));
      content.setContent (DVTTooltipContent.TooltipContent.COMMENT, comment);
      // Optional parts get a leading line break only when non-empty, so an absent shallow status
      // or low-power block adds no blank line.
      content.setContent (DVTTooltipContent.TooltipContent.SHALLOW, shallowStatus.isEmpty() ? ""
                                                                                           : RfUtils.lineBreak() +
                                                                                                       shallowStatus);
      content.setContent (DVTTooltipContent.TooltipContent.UPF_SIGNATURE,
                          upfSignature.isEmpty() ? ""
                                                 : RfUtils.lineBreak() + upfSignature);
      content.setContent (DVTTooltipContent.TooltipContent.PREFERENCE,
                          formattedComment.getValue());

    } else {

      // In this layout each non-empty part is prefixed by a line break and escaped as HTML, and
      // PREFERENCE is not set.
      String empty1 = namedElement.getComment().isEmpty() ? "": RfUtils.lineBreak();
      String empty2 = upfSignature.isEmpty() ? "": RfUtils.lineBreak();
      String empty3 = shallowStatus.isEmpty() ? "": RfUtils.lineBreak();

      content.setContent (DVTTooltipContent.TooltipContent.SIGNATURE,
                          RfUtils.toHtmlComment (RfUtils.escapeHtml (signature)));
      content.setContent (DVTTooltipContent.TooltipContent.COMMENT, empty1 + RfUtils.escapeHtml (namedElement.getComment()));
      content.setContent (DVTTooltipContent.TooltipContent.SHALLOW,
                          empty3 + RfUtils.escapeHtml (shallowStatus));
      content.setContent (DVTTooltipContent.TooltipContent.UPF_SIGNATURE,
                          empty2 + RfUtils.escapeHtml (upfSignature));
    }


  }

  public static RfNamedElementActionHyperlink createResolvedHyperlink (RfProject rfProject,
                                                                       ITextEditor xTextEditor,
                                                                       IDocument document,
                                                                       int offset) {
    try {
      // The default word hyperlink is the starting point. When it is null, no redirection is
      // attempted.
      RfNamedElementActionHyperlink initial = createDefaultHyperlink (rfProject, xTextEditor, document, offset);

      if (initial == null) {
        return null;
      }

      IRfNamedElement namedElement = initial.getElement();
      IRfDefElement dec = namedElement != null ? namedElement.getDeclaration() : null;
      String word = namedElement != null ? namedElement.getName() : null;
      int line = offset;
      IEditorInput input = xTextEditor.getEditorInput();
      IFile file = input != null ? input.getAdapter (IFile.class) : null;
      IPath path = file != null ? file.getLocation() : null;

      // we solve only the case of instance to inst decl
      // and show the instance as usual otherwise

      boolean showHyperlinkAction = namedElement instanceof VlogMacroInfo
                                                                          || DVTUtilsCommon.INSTANCE
                                                                                                   .showHyperlinkAction (dec,
                                                                                                                         word,
                                                                                                                         line,
                                                                                                                         path);
      // Macros always keep the initial link, and for other elements showHyperlinkAction decides
      // whether the initial link is returned unchanged.
      if (showHyperlinkAction) {
        return initial;
      }

      // Only instances are redirected. createAssocTypeHyperlink links an instance to its generic
      // design, and that link replaces the initial one only when its element is a design element.
      if (namedElement instanceof RfInstance) {
        DVTEditor target = xTextEditor instanceof DVTEditor ? (DVTEditor) xTextEditor : null;

        RfNamedElementActionHyperlink hyperlink = createAssocTypeHyperlink (target, namedElement,
                                                                            initial.getScope(),
                                                                            rfProject.getProject(),
                                                                            initial.getHyperlinkRegion());
        if (hyperlink != null && hyperlink.getElement() instanceof IRfDesignElement) {
          
          // The redirected link takes the scope found for the original word, since
          // createAssocTypeHyperlink does not set one.
          hyperlink.setScope (initial.getScope());

          return hyperlink;
        }
      }

      return initial;

    } catch (Exception e) {
      // Any failure is logged and yields null rather than the initial hyperlink.
      DVTLogger.INSTANCE.logError (e);
    }
    return null;
  }

  /**
   * Returns true only when both elements have declarations, both declarations share a parser path
   * (two null paths count as equal), and the first starts strictly earlier. Start offsets 10 and
   * 40 give true, and equal offsets give false.
   */
  public static boolean isDeclaredBefore (RfNamedElement otherLangNamedElement,
                                          RfNamedElement editorElement) {
    RfDefElement declaration1 = otherLangNamedElement.getDeclaration();
    RfDefElement currentDec = editorElement.getDeclaration();

    return declaration1 != null && currentDec != null
           && Objects.equals (declaration1.getParserPath(), currentDec.getParserPath())
           && declaration1.getStartOffset() < currentDec.getStartOffset();
  }
}
