/*
 * Provides the shared machinery for quick fixes that rewrite one function or task definition's
 * return type and parameter list to match another definition. initDocument finds the file open in
 * the editor, then loads a MethodSignatureInformation for the source and for the target. Each load
 * opens the right document, locates the parentheses and parameter text, and works out the return
 * type and the offset where it sits. prepareChange then adds edits to the target's text change:
 * the target return type is replaced by the source's, and the target parameter text by the result
 * of buildSignatureText, which subclasses can override. initDocument must run before
 * prepareChange, because the offsets, texts and buffer manager it sets are read there.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.TextFileBufferInfo;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;

/**
 * Common part of the quick fixes that update a method signature
 *
 */
public abstract class BaseUpdateMethodSignatureQuickFixCommon extends AbstractVariableQuickFix {

  /**
   * Scanned signature data of the source element
   */
  protected MethodSignatureInformation sourceInfo;

  /**
   * Element considered as source for this change (referenced element in linting
   * errors)
   */
  protected RfNamedElement sourceElement;

  /**
   * Scanned signature data of the target element
   */
  protected MethodSignatureInformation targetInfo;

  /**
   * Element considered as target for this change (file and method to change)
   */
  protected RfNamedElement targetElement;

  /**
   * Set by initDocument and used by openDocument to look up, or connect, the text file buffer of a
   * definition file that is not the editor's.
   */
  protected ITextFileBufferManager bufferManager;

  /**
   * True when the target signature is edited outside the document of the open editor; see the
   * computation in initDocument.
   */
  protected boolean targetChanged;

  /**
   * Holds "task" and "function"; computeInsertOffset uses the end of the last one found before a
   * definition as its anchor. Only the four-argument constructor fills it.
   */
  private List<String> taskKeywords;

  /**
   * Holds "static" and "automatic"; a return type is inserted after the last of these that follows
   * the task or function keyword.
   */
  private List<String> lifetimeKeywords;

  /**
   * When true, loadSignature prefixes an extern definition's class or type-alias return type with
   * the target's enclosing scope name, if that scope matches or subclasses the type's scope.
   */
  protected boolean sameScopeOnly;

  /**
   * Leaves the signature information, elements and keyword lists unset, and initDocument and
   * computeInsertOffset both read them.
   */
  protected BaseUpdateMethodSignatureQuickFixCommon(IMarker lintMarker, ITextViewer viewer) {
    super(lintMarker, viewer);
  }

  /**
   * Wraps each definition in its own MethodSignatureInformation; nothing is read from the
   * documents until initDocument calls loadSignature.
   */
  protected BaseUpdateMethodSignatureQuickFixCommon(IMarker lintMarker, ITextViewer viewer, RfFunctionDef srcDef,
      RfFunctionDef tgtDef) {
    super(lintMarker, viewer);
    sourceInfo = new MethodSignatureInformation(srcDef);
    sourceElement = srcDef.getNamedElement();

    targetInfo = new MethodSignatureInformation(tgtDef);
    targetElement = tgtDef.getNamedElement();

    taskKeywords = new ArrayList<String>();
    taskKeywords.add("task");
    taskKeywords.add("function");
    lifetimeKeywords = new ArrayList<String>();
    lifetimeKeywords.add("static");
    lifetimeKeywords.add("automatic");
  }

  @Override
  public void initDocument(IDocument document) throws Exception {
    // Must be assigned before either loadSignature call, since openDocument uses it when a buffer
    // has to be connected.
    bufferManager = FileBuffers.getTextFileBufferManager();
    // Every failure path throws a CoreException with cancel status, so a partly loaded fix is
    // never used to prepare a change.
    DVTEditor editor = getOrInitEditor(marker.getResource());
    if (editor == null) {
      throw new CoreException(Status.CANCEL_STATUS);
    }

    IEditorInput editorInput = editor.getEditorInput();
    if (editorInput != null && editorInput instanceof FileEditorInput) {
      IFile editorFile = ((FileEditorInput) editorInput).getFile();
      if (editorFile == null) {
        throw new CoreException(Status.CANCEL_STATUS);
      }

      // sourceInfo
      boolean loadingSource = editorFile.equals(sourceInfo.defFile.getAdapter(IFile.class));
      // Only an extern prototype is treated as extern; loadSignature then looks for the semicolon
      // up to the end of the enclosing declaration.
      boolean isExternSource = sourceElement.isExtern() && ((RfFunctionDef) sourceInfo.definition).isPrototype();
      if (sourceInfo.loadSignature(isExternSource, loadingSource) == false) {
        throw new CoreException(Status.CANCEL_STATUS);
      }

      // targetInfo
      boolean loadingTarget = editorFile.equals(targetInfo.defFile.getAdapter(IFile.class));
      boolean isExternTarget = targetElement.isExtern() && ((RfFunctionDef) targetInfo.definition).isPrototype();
      // the target is changed outside the open editor when it is an extern prototype
      // or when it lives in another file
      targetChanged = isExternTarget || loadingTarget != true;
      if (targetInfo.loadSignature(isExternTarget, loadingTarget) == false) {
        throw new CoreException(Status.CANCEL_STATUS);
      }
    } else {
      throw new CoreException(Status.CANCEL_STATUS);
    }
  }

  @Override
  public void prepareChange(IDocument document, boolean iScanOnly) throws Exception {
    // All edits target the text change of the target definition; the source is only read.
    textChange = VlogQuickFixUtil.getInstance().getVlogTextFileChange(targetInfo.definition);
    DeleteEdit deleteEdit;
    // The return type is replaced in two steps at the same offset: the old text is deleted, then
    // the source's text is inserted.
    if (targetInfo.returnType.isEmpty() == false) {
      deleteEdit = new DeleteEdit(targetInfo.insertOffset, targetInfo.returnType.length());
      textChange.addEdit(deleteEdit);
    }

    if (sourceInfo.returnType.isEmpty() == false) {
      // When the target had no return type, a space is appended so the keyword and the name stay
      // apart; e.g. inserting "int" before "f(" yields "int f(".
      String replaceText = sourceInfo.returnType + (targetInfo.returnType.isEmpty() ? " " : "");
      InsertEdit insertEdit = new InsertEdit(targetInfo.insertOffset, replaceText);
      textChange.addEdit(insertEdit);
    }

    // The deleted length is the length of the scanned target parameter text, which starts at
    // openParenOffset and excludes the character at closeParenOffset.
    deleteEdit = new DeleteEdit(targetInfo.openParenOffset, targetInfo.signatureText.length());
    textChange.addEdit(deleteEdit);

    String replaceText = buildSignatureText(targetInfo, sourceInfo);

    // The composed text is written back into sourceInfo, so later readers of
    // sourceInfo.signatureText see what was inserted, not what was scanned.
    sourceInfo.signatureText = replaceText;
    InsertEdit insertEdit = new InsertEdit(targetInfo.openParenOffset, replaceText);
    textChange.addEdit(insertEdit);
  }

  /**
   * Per-definition scan result: the document and editor it was read from, the parameter-list
   * offsets and text, the return type and the offset where a return type goes.
   */
  protected class MethodSignatureInformation {
    public RfDefElement definition;
    public IPath location;
    public IFile file;
    public RfFileDef defFile;
    public IDocument document;
    public DVTEditor editor;
    public int openParenOffset;
    public int closeParenOffset;
    public String signatureText;
    public String returnType;
    public int insertOffset;
    public int anchorOffset;
    /**
     * Set only when openDocument connected a buffer itself, as opposed to reusing one that was
     * already connected.
     */
    public boolean bufferConnected;

    public MethodSignatureInformation(RfFunctionDef newDef) {
      this.definition = newDef;
      this.defFile = newDef.getDefFile();
    }

    /**
     * Returns false when the document, the parentheses or the return type position cannot be
     * found; the offsets it sets are only meaningful after a true result.
     */
    public boolean loadSignature(boolean isExtern, boolean loadBuffer) throws Exception {
      // open buffer only if file wasn't already loaded in editor
      if (openDocument(isExtern || loadBuffer == false) == false) {
        return false;
      }

      int defStartOffset = definition.getStartOffset();
      int defEndOffset = definition.getEndOffset();
      int semicolonOffset = -1;

      VlogQuickFixUtil quickFixUtil = VlogQuickFixUtil.getInstance();
      if (isExtern) {
        // find actual external definition to get semicolon
        RfDefElement externDef = VlogQuickFixUtil.getInstance().findContainingDeclaration(definition);
        if (externDef == null) {
          return false;
        }
        // findTokenEnd gives the end of the ";" token, so subtracting one yields the semicolon's
        // own offset; e.g. a semicolon at 40 ends at 41 and gives 40.
        semicolonOffset = quickFixUtil.findTokenEnd(document, ";", defStartOffset, externDef.getEndOffset() + 1, false) - 1;
      } else {
        semicolonOffset = quickFixUtil.findTokenEnd(document, ";", defStartOffset, defEndOffset, false) - 1;
      }

      boolean argStartsInFile = false;
      // If any argument is declared inside the definition's range, the parameter list is known to
      // be present in this text, and its parentheses must match.
      List inputArguments = definition.getArgumentsWithPrefix("", 2);
      if (inputArguments != null && inputArguments.isEmpty() == false) {
        for (Object argument : inputArguments) {
          RfField rfField = (RfField) argument;
          if (quickFixUtil.isDeclaredInRange(rfField, defStartOffset, defEndOffset,
              definition.getDefFile())) {
            argStartsInFile = true;
            break;
          }
        }
      }

      if (argStartsInFile) {
        // The search for "(" stops just past the semicolon, so it cannot run into the next
        // declaration.
        openParenOffset = quickFixUtil.findTokenEnd(document, "(", defStartOffset, semicolonOffset + 1, false) - 1;
        closeParenOffset = DVTFileUtils.getInstance().findMatchEnd(openParenOffset, editor, document) - 1;
        if (closeParenOffset < 0) {
          return false;
        }

        // The region covers closeParenOffset minus openParenOffset characters from the "(", so the
        // text includes the "(" but not the character at closeParenOffset.
        signatureText = VlogQuickFixUtil.getInstance().getRegionText(new Region(openParenOffset, closeParenOffset - openParenOffset), document);
      } else {
        openParenOffset = quickFixUtil.findTokenEnd(document, "(", defStartOffset, semicolonOffset + 1, false) - 1;
        // When the "(" search lands on the semicolon's offset, the list is treated as empty: both
        // offsets are equal and the text is empty, so prepareChange deletes nothing and inserts
        // there.
        if (openParenOffset == semicolonOffset) {
          // no parameters, point to the position after "("
          closeParenOffset = openParenOffset;
          signatureText = "";
        } else {
          closeParenOffset = DVTFileUtils.getInstance().findMatchEnd(openParenOffset, editor, document) - 1;
          signatureText = VlogQuickFixUtil.getInstance().getRegionText(new Region(openParenOffset, closeParenOffset - openParenOffset), document);
        }
      }

      if (openParenOffset < 0) {
        return false;
      }

      DataType retval = ((RfFunctionDef) definition).getTypeInfo(definition.getNamedElement());
      // An already computed return type is kept, so calling loadSignature again does not recompute
      // or re-qualify it.
      if (returnType == null || returnType.isEmpty()) {
        if (retval == null) {
          returnType = "";
        } else {
          returnType = retval.getTypeNameWithParamAssignments("", definition.getParserPath(), true,
              false);
        }
      }

      if (sameScopeOnly && isExtern && returnType.isEmpty() == false) {
        IRfNamedElement symbol = ((RfFunction) definition.getNamedElement()).getAssociatedType();
        if (symbol instanceof RfTypeAlias || symbol instanceof RfClass) {
          IRfScopeElement symbolScope = symbol.getEnclosingScope();
          RfNamedElement scope = targetElement.getEnclosingScope();

          if (scope != null && (scope == symbolScope
              || (scope instanceof RfClass && symbolScope instanceof RfClass
                  && ((RfClass) scope).isSubClass((RfClass) symbolScope)))) {
            // E.g. a return type "item_t" whose scope is the target class "my_cls" becomes
            // "my_cls::item_t".
            returnType = scope.getName() + "::" + returnType;
          }
        }
      }

      // after the keywords when there is a return type, else at the declared type's offset (if valid)
      insertOffset = (returnType != null && returnType.isEmpty() == false) ?
          computeInsertOffset() - 1 :
          (retval == null || retval.getOffset() <= 0) ? computeInsertOffset() - 1 : retval.getOffset();
      // computeInsertOffset returns -1 when no task or function keyword is found, which makes
      // insertOffset -2 and fails the load here.
      if (insertOffset < 0) {
        return false;
      }
      return true;
    }

    /**
     * Computes the ideal position for the main return type text edit
     */
    private int computeInsertOffset() {
      // Result is one less than the non-whitespace offset found after the keywords, as used by
      // loadSignature; -1 means no keyword was found.
      int defStartOffset = definition.getStartOffset();
      // search the keywords in the 100 characters before the definition
      int startOffset = defStartOffset - 100;

      VlogQuickFixUtil quickFixUtil = VlogQuickFixUtil.getInstance();
      Map<String, Integer> calculatedTaskKeywordAreas = quickFixUtil.indexOfTokens(document, taskKeywords,
          startOffset, defStartOffset);
      if (calculatedTaskKeywordAreas.isEmpty()) {
        // no task or function keyword found before the definition
        return -1;
      }

      anchorOffset = -1;
      for (Map.Entry<String, Integer> anEntry : calculatedTaskKeywordAreas.entrySet()) {
        // The anchor is the end of the furthest keyword: "function" found at 200 gives 200 + 8 =
        // 208.
        anchorOffset = Math.max(anchorOffset, anEntry.getKey().length() + anEntry.getValue());
      }

      Map<String, Integer> calculatedLifetimeKeywordAreas = quickFixUtil.indexOfTokens(document,
          lifetimeKeywords, anchorOffset, defStartOffset);
      if (calculatedLifetimeKeywordAreas.isEmpty()) {
        return DVTDocumentUtils.findNonWhitespaceOffset(document, anchorOffset, true,
            "__vlog_partitioning");
      }
      // go after the last lifetime keyword
      int lifetimeEndOffset = anchorOffset;
      for (Map.Entry<String, Integer> anEntry : calculatedLifetimeKeywordAreas.entrySet()) {
        // E.g. "automatic" found at 209 moves the end to 209 + 9 = 218, past the anchor 208.
        lifetimeEndOffset = Math.max(lifetimeEndOffset, anEntry.getKey().length() + anEntry.getValue());
      }
      return DVTDocumentUtils.findNonWhitespaceOffset(document, lifetimeEndOffset, true,
          "__vlog_partitioning");
    }

    /**
     * Connect a text file buffer if the given file is not connected and
     * retrieve the document
     * 
     * @return true if document was loaded correctly false if the document
     *         could not be loaded
     */
    public boolean openDocument(boolean loadBuffer) throws Exception {
      // The editor document is taken first; when loadBuffer is true it is replaced by the buffer
      // document of the definition's own file.
      editor = getOrInitEditor(resource);
      if (editor == null) {
        return false;
      }

      document = editor.getDocument();
      if (document == null) {
        return false;
      }

      if (loadBuffer) {
        if (definition == null) {
          return false;
        }
        file = (IFile) defFile.getFileAdapter();
        if (file == null) {
          return false;
        }

        location = file.getLocation();
        if (location == null) {
          return false;
        }

        bufferConnected = false;
        TextFileBufferInfo bufferInfo = DVTFileUtils.getInstance().getBufferInfo(file);
        IPath tempLocation = bufferInfo.getPath();
        LocationKind tempLocationKind = bufferInfo.getLocationKind();
        // An existing buffer is reused; connect is only called when none is present, and the
        // lookup is then repeated to get the new buffer.
        ITextFileBuffer fileBuffer = bufferManager.getTextFileBuffer(tempLocation, tempLocationKind);
        if (fileBuffer == null) {
          bufferConnected = true;
          bufferManager.connect(tempLocation, tempLocationKind, null);
          fileBuffer = bufferManager.getTextFileBuffer(tempLocation, tempLocationKind);
        }
        if (fileBuffer != null) {
          document = fileBuffer.getDocument();
        }
        if (document == null) {
          return false;
        }
      }
      return true;
    }

  }

  /**
   * Returns the files affected by the text file change
   */
  @Override
  public IFile[] getAffectedFiles() throws Exception {
    // The result has one slot per affected object; slots whose object is not an IFile stay null.
    Object[] affectedObjects = textChange.getAffectedObjects();
    IFile[] affectedFiles = new IFile[affectedObjects.length];
    for (int i = 0; i < affectedObjects.length; i++) {
      Object object = affectedObjects[i];
      if (object instanceof IFile) {
        affectedFiles[i] = (IFile) object;
      }
    }
    return affectedFiles;
  }

  @Override
  public String getDisplayString() {
    return null;
  }

  @Override
  public Image getImage() {
    return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FUNCTION);
  }

  /**
   * Provide custom signature text composition for quick fixes that ask to update function signatures
   * 
   * @param targetSignature scanned signature of the method to change
   * @param sourceSignature scanned signature of the referenced method
   * @return the new signature text, by default the source signature text
   */
  public String buildSignatureText(MethodSignatureInformation targetSignature,
      MethodSignatureInformation sourceSignature) {
    // Called by prepareChange with the target first and the source second; the default ignores the
    // target and reuses the source's parameter text unchanged.
    return sourceSignature.signatureText;
  }

}
