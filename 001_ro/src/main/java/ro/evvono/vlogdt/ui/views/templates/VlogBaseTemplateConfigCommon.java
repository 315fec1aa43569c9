package ro.evvono.vlogdt.ui.views.templates;

import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.ui.editor.utils.VlogTemplateConfigUtils;

/**
 * Configuration for Vlog templates manipulating Vlog code.
 * 
 * @param <T>
 *            Specific configuration class. Allows this level to return specific types based on polymorphism.
 */
public abstract class VlogBaseTemplateConfigCommon<T extends VlogBaseTemplateConfig<T>>
{
  /** Default indent size used for code generation. */
  private static final int DEFAULT_INDENT_SIZE = 4;

  /** Name of the template to apply. (Default:null) */
  private String prefix;

  /** Line separator used for the generated text. (Default:document line separator). */
  private String documentText;

  /** Text prepended to each reindented line. (Default: computed from the document at the offset). */
  private String lineText;

  /** Suffix appended after the result when {@link #appendSuffix} is set. (Default:nothing). */
  private String suffix;

  /** Indentation inserted before the first line when {@link #indentFirstLine} is set. (Default: from preferences). */
  private String indentation;

  /** Replacement text for block comments in the template. (Default: nothing, comments are processed). */
  private String trailer;

  /** Header text. (Default: nothing). */
  private String header = "";

  /** Footer text passed on when reindenting the template. (Default: nothing). */
  private String footer = "";

  /** Result of the last template application. */
  private String result = "";

  /** Indent tab size. If -1, it is queried from the editor, or 4 otherwise. */
  private int tabWidth = -1;

  /**
   * Number of blank lines to add before result. If negative, removes up to -n leading line separators. (Default:0).
   */
  private int leadingBlankLines;

  /**
   * Number of blank lines to add after result. If negative, removes up to -n trailing line separators. (Default:0).
   */
  private int trailingBlankLines;

  /** Whether to insert the indentation before the first line. (Default:false). */
  private boolean indentFirstLine;

  /** Whether to append the suffix after the result. */
  private boolean appendSuffix;

  /** Whether empty lines are also prefixed with the line text. (Default:true). */
  private boolean keepEmptyLines = true;

  /** Whether the first line is also prefixed with the line text. (Default:false) */
  private boolean trimLeading;

  /** Whether to use the default template instead of the configured one. (Default:false) */
  private boolean trimTrailing;

  /** Editor used to gather preferences. Used to gather indentation depending on where file is placed. */
  private IEditorPart editor;

  /** Document used to gather text. */
  private IDocument document;

  /** Offset at which the template is executed. */
  protected int offset;

  /**
   * Getter for prefix.
   *
   * @return
   */
  public String getPrefix()
  {
    return prefix;
  }

  /**
   * Name of the template to apply. (Default:null)
   * 
   * @param prefix
   *          the prefix to set
   * @return this config ensuring type specification in chained calls
   */
  public T setPrefix(String prefix)
  {
    this.prefix = prefix;
    return self();
  }

  /**
   * Subclasses return themselves, so that chained setters keep the concrete config type.
   */
  protected abstract T self();

  /**
   * Getter for documentText.
   *
   * @return the documentText
   */
  public String getDocumentText()
  {
    // Computed lazily from the editor on first use and cached, so an editor set later does not
    // change the separator once it has been read.
    return documentText != null ? documentText : (documentText = DVTDocumentCommon.getLineSeparator(editor));
  }

  /**
   * Line separator used for the generated text. (Default:document line separator).
   * 
   * @param documentText
   *          the documentText to set
   * @return this config ensuring type specification in chained calls
   */
  public T setDocumentText(String documentText)
  {
    this.documentText = documentText;
    return self();
  }

  /**
   * Getter for lineText.
   *
   * @return
   */
  public String getLineText()
  {
    // Cached on first read, so the offset and document must be set before the first call; later
    // changes to them are ignored.
    return lineText != null ? lineText : (lineText = DVTDocumentUtils.getLinePrefix(getOffset(), getDocument()));
  }

  /**
   * Text prepended to each reindented line. (Default: computed from the document at the offset).
   * 
   * @param lineText
   *          the lineText to set
   * @return this config ensuring type specification in chained calls
   */
  public T setLineText(String lineText)
  {
    this.lineText = lineText;
    return self();
  }

  /**
   * Getter for suffix.
   *
   * @return the suffix
   */
  public String getSuffix()
  {
    return suffix;
  }

  /**
   * Suffix appended after the result when {@link #appendSuffix} is set. (Default:nothing).
   * 
   * @param suffix
   *          the suffix to set
   * @return this config ensuring type specification in chained calls
   */
  public T setSuffix(String suffix)
  {
    this.suffix = suffix;
    return self();
  }

  /**
   * Getter for indentation.
   *
   * @return
   */
  public String getIndentation()
  {
    // Cached on first read, and it depends on the editor and the tab width at that moment, so set
    // those first.
    return indentation != null ? indentation : (indentation = TextUtils.makeIndent(isSpaceIndented(), getTabWidth()));
  }

  private boolean isSpaceIndented()
  {
    // A DVT editor decides from its own preferences; any other editor, or none, falls back to the
    // plugin's global preferences.
    return editor instanceof DVTEditor
        ? ((DVTEditor) editor).applyPreferences(VlogPlugin.getInstance().getLspPreferences())
        : TextUtils.isSpacesForTabs(VlogPlugin.getInstance().getLspPreferences());
  }

  /**
   * Indentation inserted before the first line. (Default: from preferences).
   * 
   * @param indentation
   *          the indentation to set
   * @return this config ensuring type specification in chained calls
   */
  public T setIndentation(String indentation)
  {
    this.indentation = indentation;
    return self();
  }

  /**
   * Getter for trailer.
   *
   * @return the trailer
   */
  public String getTrailer()
  {
    return trailer;
  }

  /**
   * Replacement text for block comments in the template. (Default: nothing).
   * 
   * @param trailer
   *          the trailer to set
   * @return this config ensuring type specification in chained calls
   */
  public T setTrailer(String trailer)
  {
    this.trailer = trailer;
    return self();
  }

  /**
   * Getter for header.
   *
   * @return the header
   */
  public String getHeader()
  {
    return header;
  }

  /**
   * Header text. (Default: nothing).
   * 
   * @param header
   *          the header to set
   * @return this config ensuring type specification in chained calls
   */
  public T setHeader(String header)
  {
    this.header = header;
    return self();
  }

  /**
   * Getter for tabWidth.
   *
   * @return
   */
  public int getTabWidth()
  {
    // -1 means not yet known, and the first read resolves and caches it. A DVT editor supplies its
    // tab size; otherwise the width is 4.
    return tabWidth != -1 ? tabWidth
        : (tabWidth = editor instanceof DVTEditor ? ((DVTEditor) editor).getTabSize() : DEFAULT_INDENT_SIZE);
  }

  /**
   * Indent tab size. If -1, it is queried from the editor, or 4 otherwise.
   * 
   * @param tabWidth
   *          the tabWidth to set
   * @return this config ensuring type specification in chained calls
   */
  public T setTabWidth(int tabWidth)
  {
    // Setting -1 makes the next read compute the width again from the editor.
    this.tabWidth = tabWidth;
    return self();
  }

  /**
   * Getter for leadingBlankLines.
   *
   * @return
   */
  public int getLeadingBlankLines()
  {
    return leadingBlankLines;
  }

  /**
   * Number of blank lines to add before result. (Default:0).
   * 
   * @param leadingBlankLines
   *          the leadingBlankLines to set
   * @return this config ensuring type specification in chained calls
   */
  public T setLeadingBlankLines(int leadingBlankLines)
  {
    // A negative value removes up to that many leading line separators instead of adding lines.
    this.leadingBlankLines = leadingBlankLines;
    return self();
  }

  /**
   * Getter for trailingBlankLines.
   *
   * @return
   */
  public int getTrailingBlankLines()
  {
    return trailingBlankLines;
  }

  /**
   * Number of blank lines to add after result. (Default:0).
   * 
   * @param trailingBlankLines
   *          the trailingBlankLines to set
   * @return this config ensuring type specification in chained calls
   */
  public T setTrailingBlankLines(int trailingBlankLines)
  {
    // A negative value removes up to that many trailing separators, and it also stops the suffix
    // from being appended.
    this.trailingBlankLines = trailingBlankLines;
    return self();
  }

  /**
   * Getter for indentFirstLine.
   *
   * @return
   */
  public boolean isIndentFirstLine()
  {
    return indentFirstLine;
  }

  /**
   * Whether to insert the indentation before the first line. (Default:false).
   * 
   * @param indentFirstLine
   *          the indentFirstLine to set
   * @return this config ensuring type specification in chained calls
   */
  public T setIndentFirstLine(boolean indentFirstLine)
  {
    this.indentFirstLine = indentFirstLine;
    return self();
  }

  /**
   * Getter for appendSuffix.
   *
   * @return the appendSuffix
   */
  public boolean isAppendSuffix()
  {
    return appendSuffix;
  }

  /**
   * Whether to append the suffix after the result.
   * 
   * @param appendSuffix
   *          the appendSuffix to set
   * @return this config ensuring type specification in chained calls
   */
  public T setAppendSuffix(boolean appendSuffix)
  {
    this.appendSuffix = appendSuffix;
    return self();
  }

  /**
   * Getter for keepEmptyLines.
   *
   * @return
   */
  public boolean isKeepEmptyLines()
  {
    return keepEmptyLines;
  }

  /**
   * Whether empty lines are also prefixed with the line text. (Default:true).
   * 
   * @param keepEmptyLines
   *          the keepEmptyLines to set
   * @return this config ensuring type specification in chained calls
   */
  public T setKeepEmptyLines(boolean keepEmptyLines)
  {
    this.keepEmptyLines = keepEmptyLines;
    return self();
  }

  /**
   * Getter for trimLeading.
   *
   * @return
   */
  public boolean isTrimLeading()
  {
    return trimLeading;
  }

  /**
   * Whether the first line is also prefixed with the line text. (Default:false)
   * 
   * @param trimLeading
   *          the trimLeading to set
   * @return this config ensuring type specification in chained calls
   */
  public T setTrimLeading(boolean trimLeading)
  {
    // Despite its name, this flag decides whether the first line also gets the line text.
    this.trimLeading = trimLeading;
    return self();
  }

  /**
   * Getter for trimTrailing.
   *
   * @return
   */
  public boolean isTrimTrailing()
  {
    return trimTrailing;
  }

  /**
   * Whether to use the default template instead of the configured one. (Default:false)
   * 
   * @param trimTrailing
   *          the trimTrailing to set
   * @return this config ensuring type specification in chained calls
   */
  public T setTrimTrailing(boolean trimTrailing)
  {
    // Despite its name, this flag makes expand use the bundled default template instead of the
    // configured one.
    this.trimTrailing = trimTrailing;
    return self();
  }

  /**
   * Getter for editor.
   *
   * @return
   */
  public IEditorPart getEditor()
  {
    return editor;
  }

  /**
   * Editor used to gather preferences. Used to gather indentation depending on where file is placed.
   * 
   * @param editor
   *          the editor to set
   * @return this config ensuring type specification in chained calls
   */
  public T setEditor(IEditorPart editor)
  {
    this.editor = editor;
    return self();
  }

  /**
   * Getter for document.
   *
   * @return
   */
  public IDocument getDocument()
  {
    // Once a document is cached it is returned even if the editor changes later; without a DVT
    // editor this stays null.
    if (document != null)
    {
      return document;
    }
    if (editor instanceof DVTEditor)
    {
      document = ((DVTEditor)editor).getDocument();
    }
    return document;
  }

  /**
   * Document used to gather text.
   * 
   * @param document
   *          the document to set
   * @return this config ensuring type specification in chained calls
   */
  public T setDocument(IDocument document)
  {
    this.document = document;
    return self();
  }

  /**
   * Getter for offset.
   *
   * @return
   */
  public int getOffset()
  {
    return offset;
  }

  /**
   * Offset at which the template is executed.
   * 
   * @param offset
   *          the offset to set
   * @return this config ensuring type specification in chained calls
   */
  public T setOffset(int offset)
  {
    this.offset = offset;
    return self();
  }

  /**
   * Getter for result.
   *
   * @return
   */
  public String getResult()
  {
    return result;
  }

  /**
   * Apply Template with template.
   *
   * @param template
   * @return
   */
  public T applyTemplate(String template)
  {
    // Leading spaces are kept, no trailing line end is added, and nothing is escaped.
    return formatResult(template, true, false, false);
  }

  /**
   * Apply Template with configuration and reformat result.
   *
   * @param content
   * @param leadingSpaces
   * @param trailingEol
   * @param escape
   * @return
   */
  public T formatResult(String content, boolean leadingSpaces, boolean trailingEol, boolean escape)
  {
    // The text is expanded first, so any dollar escaping happens before reindenting.
    result = VlogTemplateConfigUtils.reindentTemplate(expandText(content, escape), this, footer, leadingSpaces, trailingEol);
    return self();
  }

  /**
   * Getter for footer.
   *
   * @return
   */
  public String getFooter()
  {
    return footer;
  }

  /**
   * Footer text passed on when reindenting the template. (Default: nothing).
   * 
   * @param footer
   *          the footer to set
   * @return this config ensuring type specification in chained calls
   */
  public T setFooter(String footer)
  {
    this.footer = footer;
    return self();
  }

  /**
   * Escapes the dollar signs in a text.
   * 
   * @param content
   * @return
   */
  protected String escapeDollars(String content)
  {
    // Each literal dollar sign becomes a backslash and a dollar sign, for example "a$b" becomes
    // "a\$b".
    return content.replace("$", "\\$");
  }

  /**
   * Process a text to be expanded as template.
   * 
   * @param content
   * @param escape
   * @return
   */
  protected abstract String expandText(String content, boolean escape);
}
