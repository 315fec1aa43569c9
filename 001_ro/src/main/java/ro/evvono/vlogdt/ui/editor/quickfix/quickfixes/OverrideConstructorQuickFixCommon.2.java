/*
 * Builds a quick fix that writes overrides of base class constructors into a target class.
 * initDocument stores the trigger document and the source editor before the inherited setup runs.
 * prepareChange opens the editor for the target file and runs insertConstructors. That method
 * picks an offset through computeInsertionPoint, renders each constructor in two passes of the
 * method templates and records all of them as one insert edit. Subclasses supply the indentation
 * prefix through buildConstructorBody and decide how the change is applied.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;
import ro.evvono.vlogdt.ui.views.templates.VlogMethodTemplateConfig;
import ro.evvono.vlogdt.ui.views.templates.VlogMethodTemplateInserter;

/**
 * An implementation of quick fix that will add overrides of the constructors
 * of a base class.
 * 
 * 
 */
public abstract class OverrideConstructorQuickFixCommon extends DeclareFieldQuickFix {

  /**
   * Offset where the constructors are inserted; computeInsertionPoint sets it and subclasses read
   * it to find the indentation.
   */
  protected int insertOffset;
  /**
   * new is the constructor name, so it becomes the sourcePath of this fix.
   */
  private static final String CONSTRUCTOR_NAME = "new";
  private RfClass targetClass;
  /**
   * Concatenated text of all generated constructors.
   */
  private String constructorsText;

  protected OverrideConstructorQuickFixCommon(IMarker marker, ITextViewer textViewer, RfNamedElement defElement, RfClass clazz, boolean isStatic) {
    super(marker, textViewer, defElement, isStatic);
    this.targetClass = clazz;
    sourcePath = CONSTRUCTOR_NAME;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Image getImage() {
    return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONSTRUCTOR);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getDisplayString() {
    return "Override constructor from class '" + targetClass.getName() + "'";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void initDocument(IDocument document) throws Exception {
    // The trigger document and the source editor are stored before the inherited initialisation
    // runs.
    this.triggerDocument = document;
    sourceEditor = getOrInitEditor(resource);
    super.initDocument(document);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void prepareChange(IDocument document, boolean dirty) throws Exception {
    editor = getOrInitEditor(fileResource);
    if (editor == null) {
      return;
    }

    this.document = document;
    // A failed insertion cancels the fix with CANCEL_STATUS, while a missing editor returns
    // without any change.
    if (!insertConstructors()) {
      throw new CoreException(Status.CANCEL_STATUS);
    }
  }

  /**
   * Inserts the constructors in the specified location.
   * 
   * @throws Exception
   */
  private boolean insertConstructors() throws Exception {

    // Without either element nothing can be inserted.
    if (targetElement == null || defElement == null) {
      return false;
    }

    // Compute insertion offset
    boolean isFirstFunction = computeInsertionPoint(targetElement.getLocalMembers(RfFunction.class));
    if (insertOffset < 0) {
      return false;
    }

    // Compute text to be inserted
    String constructorBody = buildConstructorBody(isFirstFunction);

    // Get constructors for super class
    StringBuilder sb = new StringBuilder();
    // One resolver for the target class is shared by the signatures of all constructors.
    RfTypesResolver typesResolver = RfTypesResolver.forProject(targetClass, targetClass.getRfProject(), 14);
    // Constructors are listed up to protected access; an empty list inserts empty text and still
    // returns true.
    List constructors = targetElement.getConstructorsWithPrefix("", 2, 1,
        IRfNamedElement.AccessModifier.SHOW_PROTECTED);
    for (RfFunction superConstructor : (List<RfFunction>) constructors) {
      // Each listed constructor is resolved before its signature is read.
      RfFunction baseConstructor = RfBatchUtils.resolve(superConstructor, true, 1);

      // First pass: the method_override_body template turns the base constructor's signature into
      // a stub body, with an empty prefix.
      VlogMethodTemplateConfig config = (VlogMethodTemplateConfig) ((VlogMethodTemplateConfig) ((VlogMethodTemplateConfig) ((VlogMethodTemplateConfig) ((VlogMethodTemplateConfig) new VlogMethodTemplateConfig()
          .setTemplateId("method_override_body"))
          .setEditor(editor))
          .setDocument(document))
          .setStatic(isStatic))
          .setParentElement(targetElement)
          .setGenerateStub(true)
          .setScoped(false)
          .setInheritedOverride(false)
          .configureFromFunction(typesResolver, baseConstructor)
          .setPrefix("");
      String bodyText = new VlogMethodTemplateInserter(config).generate();
      ((VlogMethodTemplateConfig) ((VlogMethodTemplateConfig) ((VlogMethodTemplateConfig) ((VlogMethodTemplateConfig) ((VlogMethodTemplateConfig) config
          .setTemplateId("constructor_implementation"))
          .setBodyText(bodyText))
          .setInsertMode(isFirstFunction ? 0 : 2))
          .setOrder(isFirstFunction ? 1 : 0))
          .setWithBase(true))
          .setPrefix(constructorBody);
      // The config changed just above keeps every setting from the first pass, so the
      // constructor_implementation template sees the same editor, document, static flag, parent
      // and signature. It also gets bodyText, withBase and the indent prefix, and its insert mode
      // and order follow isFirstFunction.
      sb.append(new VlogMethodTemplateInserter(config).generate());
    }

    constructorsText = sb.toString();

    // The edit targets the file that defines the target element, as a single insert at
    // insertOffset.
    RfFileDef targetFile = targetElement.getFile();
    textChange = new VlogTextFileChange(targetFile.getFileAdapter().getProjectRelativePath().toOSString(),
        (IFile) targetFile.getFileAdapter());
    textChange.setEdit(new MultiTextEdit());
    InsertEdit fieldInsertEdit = new InsertEdit(insertOffset, constructorsText);
    textChange.addEdit(fieldInsertEdit);

    return true;
  }

  /**
   * 
   * @param constructorFunctions
   * @return true if this is the first added function, false in opposite situation
   */
  private boolean computeInsertionPoint(List<RfFunction> constructorFunctions) {
    // Default position: the end of the marked definition, which also stands when there is no
    // usable function.
    insertOffset = defElement.getEndOffset();
    if (constructorFunctions == null || constructorFunctions.isEmpty()) {
      return true;
    }

    int processedFunctionStart = -1;
    RfFunction processedFunction = null;
    // Takes the first function declared outside a macro and in the same parsed file as the marked
    // definition.
    for (RfFunction function : constructorFunctions) {
      RfDefElement elementDeclaration = function.getDeclaration();
      // Ignore a function if it is in a macro or not in the same file
      if (elementDeclaration != null && !elementDeclaration.hasNameInsideMacro()
          && elementDeclaration.getParserPath().equals(defElement.getParserPath())) {
        processedFunction = function;
        break;
      }
    }

    if (processedFunction == null) {
      return true;
    }

    // Insert the constructors before the function. Go back to the previous
    // keyword of the function declaration.
    processedFunctionStart = processedFunction.getStartOffset();
    int pos = processedFunctionStart;

    // The keyword searched backward follows the first true flag in this order, so an extern
    // virtual function searches for extern.
    if (processedFunction.isExtern()) {
      pos = VlogQuickFixUtil.getInstance().findBackward(document, "extern", targetElement.getStartOffset(),
          pos, true);
    } else if (processedFunction.isVirtual()) {
      pos = VlogQuickFixUtil.getInstance().findBackward(document, "virtual", targetElement.getStartOffset(),
          pos, true);
    } else if (processedFunction.isFunction()) {
      pos = VlogQuickFixUtil.getInstance().findBackward(document, "function", targetElement.getStartOffset(),
          pos, true);
    } else if (processedFunction.isTask()) {
      pos = VlogQuickFixUtil.getInstance().findBackward(document, "task", targetElement.getStartOffset(),
          pos, true);
    }

    // Then moves to a non-whitespace offset, using the __vlog_partitioning partition.
    pos = DVTDocumentUtils.findNonWhitespaceOffset(document, pos, false, "__vlog_partitioning");
    // A result at or before the target's start falls back to the target's end; otherwise insertion
    // is just after that character, e.g. pos 140 gives insertOffset 141.
    if (pos <= targetElement.getStartOffset()) {
      insertOffset = targetElement.getEndOffset();
    } else {
      insertOffset = pos + 1;
    }

    // False tells the caller that existing functions come after the new code.
    return false;
  }

  /**
   * Returns the prefix placed before each generated constructor; isFirstConstructor is the value
   * that computeInsertionPoint returned.
   */
  protected abstract String buildConstructorBody(boolean isFirstConstructor);
}
