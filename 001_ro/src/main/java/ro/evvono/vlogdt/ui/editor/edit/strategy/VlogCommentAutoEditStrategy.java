package ro.evvono.vlogdt.ui.editor.edit.strategy;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.DefaultIndentLineAutoEditStrategy;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.templates.TemplateEditorUI;
import ro.evvono.vlogdt.ui.editor.VlogEditor;
import ro.evvono.vlogdt.ui.editor.utils.VlogTemplateContextWithResolversFactory;

public class VlogCommentAutoEditStrategy extends DefaultIndentLineAutoEditStrategy {

  /**
   * Caps the downward scan in getClosestDefElementAfterOffset, so a documentation comment more
   * than this many lines above its definition gets no template.
   */
  private static final int MAX_CONSECUTIVE_LINES = 250;

  private VlogEditor fEditor;
  
  /**
   * Set only on the template path; it holds the last element found and is not cleared when a later
   * lookup fails.
   */
  private RfNamedElement fNamedElement;

  public VlogCommentAutoEditStrategy(VlogEditor editor) {
    this.fEditor = editor;
  }

  @Override
  public void customizeDocumentCommand(IDocument document, DocumentCommand command) {
    // Read on every command, so changing the preference takes effect at the next keystroke.
    boolean enableCommentTypecase = VlogPlugin.getInstance().getPreferenceStore()
        .getBoolean("typing.comments_case");

    if (!enableCommentTypecase) {
      super.customizeDocumentCommand(document, command);
      return;
    }

    if ((TextUtilities.endsWith(document.getLegalLineDelimiters(), command.text) != -1)
        && hasJavaDocStartComment(document, command)) {
      customizeVlogDocCommand(document, command);
    } else {
      autoInsertInComments(document, command);
    }
  }

  private void customizeVlogDocCommand(IDocument document, DocumentCommand command) {

    if (document == null || command == null) {
      return;
    }

    String indent = computeIndent(document, command);

    try {
      // The document's line count is the scan bound; the search starts at the cursor's own line.
      RfDefElement closestDefElement = getClosestDefElementAfterOffset(document,
          command.offset, document.getNumberOfLines());

      // An element with reparse info is not used for a template and is handled as a plain comment
      // continuation.
      if ((closestDefElement != null) && (closestDefElement.getReparseInfo() == null)) {
        fNamedElement = closestDefElement.getNamedElement();

        RfClass enclosingClass = null;
        // Only functions and tasks get an enclosing class passed to the template resolvers; other
        // kinds pass null.
        if (fNamedElement instanceof RfFunction) {
          enclosingClass = ((RfFunction) fNamedElement).getEnclosingScope(RfClass.class);
        }

        VlogTemplateContextWithResolversFactory resolver = new VlogTemplateContextWithResolversFactory(
            enclosingClass, fNamedElement, fEditor, "", fNamedElement.getClass());

        DocumentTemplateContext context = resolver.createContext(indent  + " ", 
            document, command.offset);

        Template[] templates = TemplateEditorUI.getDefault().getTemplateStore()
            .getTemplates("ro.evvono.vlogdt.templates.contextType.javadoc_comment");

        Map<String, Template> templatesMap = new HashMap<String, Template>();

        for (Template template : templates) {
          if (template == null) {
            continue;
          }
          // Keys each template by the text after its last underscore, so a name like a_b_function
          // maps to 'function'; a later template with the same suffix replaces an earlier one.
          String[] tnameArr = template.getName().split("_");
          templatesMap.put(tnameArr[tnameArr.length - 1], template);
        }

        // 'any' applies when the element is none of the listed kinds; if no template has that
        // suffix, the plain continuation is used.
        String category = "any";
        if (fNamedElement instanceof RfClass) {
          category = "class";
        } else if (fNamedElement instanceof RfFunction) {
          if (((RfFunction) fNamedElement).isTask()) {
            category = "task";
          } else {
            category = "function";
          }
        } else if (fNamedElement instanceof RfModule) {
          category = "module";
        } else if (fNamedElement instanceof RfInterface) {
          category = "interface";
        } else if (fNamedElement instanceof RfCovergroup) {
          category = "covergroup";
        } else if (fNamedElement instanceof VlogMacroInfo) {
          category = "macro";
        }

        // Needs both a template for this kind and no existing closer ahead of the cursor;
        // otherwise the line just continues the comment.
        if ((templatesMap.get(category) != null)
            && validToCloseComment(document, command.offset)) {
          TemplateBuffer templateBuffer = context.evaluate(templatesMap.get(category));
          // Matches a whole line holding only the marker, optionally after a '*', together with
          // its line break, and removes it; a marker sharing a line with other text is erased
          // alone below.
          String pattern = "[ \\t\\x0B]*\\*?[ \\t\\x0B]*"
              + "javadoc_dvt_no_param"
              + "[ \\t\\x0B]*(\\r\\n|\\r|\\n)";
          String resolvedText = templateBuffer.getString().replaceAll(pattern, "");

          if (resolvedText.contains("javadoc_dvt_no_param")) {
            resolvedText = resolvedText.replace(
                "javadoc_dvt_no_param", "");
          }

          String lineDelimiter = DVTDocumentCommon.getLineSeparator(fEditor);
          // Re-indents each line that starts with '*' right after a delimiter, so it lands under
          // the opener's '*'.
          resolvedText = resolvedText.replace(lineDelimiter + "*", lineDelimiter + indent
              + " *");

          // A result starting with '*' has no delimiter before it, so its first '*' gets the
          // delimiter and indent added here.
          if (resolvedText.startsWith("*")) {
            resolvedText = resolvedText.replaceFirst("\\*", lineDelimiter + indent + " *");
          }

          // Prefixes a delimiter, the indent and ' * ', so the template's first text sits on the
          // new line as comment text.
          resolvedText = lineDelimiter + indent + " * " + resolvedText;
          
          int newLineTextLength = command.text.length();
          command.text = resolvedText;
          command.shiftsCaret = false;
          // Caret lands right after the first ' * ': with offset 100, a one-character delimiter
          // and a two-space indent it is 100 + 1 + 2 + 3 = 106; shiftsCaret is false so this
          // offset is used as given.
          command.caretOffset = command.offset + newLineTextLength + indent.length()
              + " * ".length();
        } else {
          autoInsertInComments(document, command);
        }
      } else {
        autoInsertInComments(document, command);
      }
    } catch (Exception e) {
      super.customizeDocumentCommand(document, command);
    }
  }

  private void autoInsertInComments(IDocument d, DocumentCommand command) {
    if ((d == null) || (command == null)) {
      return;
    }

    // Only a typed line break is handled; other text is returned unchanged, without even the
    // default indent.
    if (!DVTDocumentCommon.isLineDelimiter(d, command.text)) {
      return;
    }

    try {
      // Outside a multi-line comment partition the command is also returned unchanged.
      String currentContentType = ((IDocumentExtension3) d).getContentType(
          "__vlog_partitioning", command.offset, false);

      if (!"__vlog_ml_comment".equals(currentContentType)) {
        return;
      }
      
      int offset = command.offset;

      String indent = computeIndent(d, command);
      int line = d.getLineOfOffset(offset);
      int start = d.getLineOffset(line);

      int sOffset             = DVTDocumentCommon.isNextCharacter(d, start, '/');
      int stOffset            = DVTDocumentCommon.isNextCharacter(d, start, '*');
      
      if ((sOffset != -1) || (stOffset == -1)) {
        int asOffset            = DVTDocumentCommon.isNextCharacter(d, sOffset + 1, '*');

        if ((sOffset == -1) || (asOffset == -1)) {
          super.customizeDocumentCommand(d, command);
          return;
        }

        if (validToCloseComment(d, offset)) {
          int newLineTextLength = command.text.length();
          String lineDelimiter = DVTDocumentCommon.getLineSeparator(fEditor);
          command.text = command.text + indent + " * " + lineDelimiter + indent + " */";
          command.shiftsCaret = false;
          command.caretOffset = command.offset + newLineTextLength + indent.length()
              + " * ".length();
        } else {
          // The comment is already closed further on, so only the continuation prefix is added.
          command.text = command.text + indent + " * ";
        }
      } else {
        // A continuation line gets a new '* ' prefix only when the break comes after its '*';
        // breaking before the '*' uses plain indentation.
        if (stOffset < offset) {
          command.text = command.text + indent + "* ";
        } else {
          super.customizeDocumentCommand(d, command);
        }
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
      super.customizeDocumentCommand(d, command);
      return;
    }
  }

  private RfDefElement getClosestDefElementAfterOffset(IDocument document, int offset,
      int nofLines) {
    try {
      IFile file = (IFile) fEditor.getAdapter(IResource.class);
      if (file == null) {
        return null;
      }

      RfProject rfProject = fEditor.getRfProject();
      if (rfProject == null) {
        return null;
      }

      // One past the cursor's line; the loop subtracts one again, so the first line probed is the
      // cursor's own line.
      int line = document.getLineOfOffset(offset) + 1;

      RfFileDef fileDef = rfProject.getFile(file);

      // The scope at the cursor is the baseline; lines still inside it, or at file level, are
      // skipped.
      IRfScope initialScope = fileDef.getScope(offset, false);

      for (int lineOffset = 0; (lineOffset < MAX_CONSECUTIVE_LINES) & (lineOffset
          + line < nofLines); lineOffset++) {

        int offsetOfLine = document.getLineOffset(line + lineOffset - 1);
        IRfScope scope = fileDef.getScope(offsetOfLine, false);

        if (scope == null) {
          continue;
        }

        if ((scope == initialScope) || ((scope instanceof RfFileDef))) {
          continue;
        } else {
          // A new scope that began before the baseline cannot be a definition following the
          // comment, so the search gives up; otherwise the first new scope found is returned.
          if ((((RfDefElement) scope).getStartLine() < ((RfDefElement) initialScope)
              .getStartLine())) {
            return null;
          } else {
            return (RfDefElement) scope;
          }
        }
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
    return null;
  }

  private String computeIndent(IDocument document, DocumentCommand command) {
    if ((document == null) || (command == null)) {
      return "";
    }

    String result = "";

    try {
      int line = document.getLineOfOffset(command.offset);
      // The indent comes from the cursor's line, bounded by the cursor offset; any error yields an
      // empty indent.
      result = DVTDocumentCommon.getIndentOfLine(document, line, command.offset);
    } catch (Exception ex) {
      DVTLogger.INSTANCE.logError(ex);
    }

    return result;
  }

  public boolean validToCloseComment(IDocument document, int offset) throws BadLocationException,
  BadPartitioningException {

    // Callers depend on these exceptions: customizeVlogDocCommand falls back to the inherited
    // handling, and autoInsertInComments logs the error and then does the same.
    if ((document == null) || (offset < 0) || (offset > document.getLength())) {
      throw new BadLocationException();
    }

    ITypedRegion region = ((IDocumentExtension3) document).getPartition(
        "__vlog_partitioning", offset, false);
    if (!"__vlog_ml_comment".equals(region.getType())) {
      throw new BadPartitioningException();
    }

    int regionEnd = region.getOffset() + region.getLength();

    // Joins consecutive multi-line comment partitions so the scan covers the whole comment run,
    // stopping at the first other type or at the document end.
    while (regionEnd < document.getLength()) {
      // ok we have a comment region so we need to get to the end of this region
      region = ((IDocumentExtension3) document).getPartition(
          "__vlog_partitioning", regionEnd + 1, false); // because we
                                                        // are at the end
                                                        // of the region
      if (!"__vlog_ml_comment".equals(region.getType())) {
        break;
      }
      regionEnd = region.getOffset() + region.getLength();
    }

    // Only the text from the cursor to the end of that run is examined, with its length clamped to
    // zero.
    String mlCommentRegion = document.get(offset, Math.max(regionEnd - offset, 0));

    int sindex = mlCommentRegion.indexOf("/*");
    int eindex = mlCommentRegion.indexOf("*/");

    if (sindex == -1) {
      if (eindex == -1) {
        return true;
      } else {
        return false;
      }
    } else {
      if (eindex == -1) {
        return true;
      } else if (eindex > sindex) {
        return true;
      } else {
        return false;
      }
    }
  }

  private boolean hasJavaDocStartComment(IDocument d, DocumentCommand command) {
    if ((d == null) || (command == null)) {
      return false;
    }
    
    try {
      int line = d.getLineOfOffset(command.offset);
      int start = d.getLineOffset(line);

      int sOffset             = DVTDocumentCommon.isNextCharacter(d, start, '/');

      if (sOffset == -1) {
        return false;
      }
      
      int asOffset = DVTDocumentCommon.isNextCharacter(d, sOffset + 1, '*');
      int aasOffset = DVTDocumentCommon.isNextCharacter(d, sOffset + 2, '*');
      
      if ((asOffset != -1) && (aasOffset != -1)) {
        return true;
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
      return false;
    }
    
    return false;
  }

}
