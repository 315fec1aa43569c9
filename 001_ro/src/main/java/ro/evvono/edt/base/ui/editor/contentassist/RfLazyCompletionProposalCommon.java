/*
 * Turns one element of the reflection model into a lazily built completion proposal. The editor's
 * getters call refreshProposalData, which runs only once, guarded by the initialized flag. That
 * call sets the image, the display and replacement texts, the caret position and the document
 * region to replace. Methods, macros and template structs get text with ${name} template
 * variables, and hasPlaceholders tells subclasses so. The tooltip is built separately, on the
 * first request for additional info, and kept in tooltipContent.
 */
package ro.evvono.edt.base.ui.editor.contentassist;

import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension4;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension5;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.contentasisst.IDVTCompletionProposal;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.IRfScope;
import ro.evvono.edt.base.model.reflection.RfArg;
import ro.evvono.edt.base.model.reflection.RfCoverItem;
import ro.evvono.edt.base.model.reflection.RfEnum;
import ro.evvono.edt.base.model.reflection.RfEvent;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfListType;
import ro.evvono.edt.base.model.reflection.RfMacro;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfMethodType;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfScalarType;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.RfTemplateStruct;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.RfVar;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedStruct;
import ro.evvono.edt.base.model.reflection.predefined.RfPseudoMethod;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.r2lparser.R2LAmbiguousType;
import ro.evvono.edt.base.r2lparser.R2LCoverItemOption;
import ro.evvono.edt.base.r2lparser.R2LDummyElement;
import ro.evvono.edt.base.r2lparser.R2LInfoProposalElement;
import ro.evvono.edt.base.r2lparser.R2LMacroArgument;
import ro.evvono.edt.base.r2lparser.R2LMethodPortElement;
import ro.evvono.edt.base.r2lparser.R2LOverrideWizardElement;
import ro.evvono.edt.base.r2lparser.R2LSDLScenarioInvocationByNameArgElement;
import ro.evvono.edt.base.r2lparser.R2LStructLayerWrapper;
import ro.evvono.edt.base.r2lparser.R2LSubtypeElement;

public abstract class RfLazyCompletionProposalCommon implements ICompletionProposalExtension4, ICompletionProposalExtension5,
        IDVTCompletionProposal {

  /**
   * Column width used when wrapping the signature of an override-wizard element.
   */
  private static final int MAX_SIGNATURE_LENGTH = 40;

  /**
   * Matches a bracketed span such as "[n]" so it can be removed from argument text.
   */
  private static final Pattern BRACKET_PATTERN = Pattern.compile("\\[[^\\]]*\\]");
  /**
   * Matches a colon and everything up to the next comma, so "a: int, b: bool" becomes "a, b".
   */
  private static final Pattern TYPE_PATTERN = Pattern.compile("\\s*:\\s*[^,]*");
  /**
   * Matches from the first whitespace to the end, keeping only the first word of a trimmed
   * argument.
   */
  private static final Pattern TRAILING_WHITESPACE_PATTERN = Pattern.compile("\\s.*$");
  /**
   * Matches a comma followed by dots, so "a: int, ..." becomes "a: int".
   */
  private static final Pattern DOTS_PATTERN = Pattern.compile(",\\s*[\\.]+");
  /**
   * Matches "<name>" or "<name'suffix>" in a macro literal; group 1 is the bare name.
   */
  private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("<([a-zA-Z0-9_]+)('[a-zA-Z0-9_]+)?>");
  /**
   * Matches a quote followed by letters from the set T, t, y, p, e and x, as in "'type", so it can
   * be stripped from parameter names.
   */
  private static final Pattern TYPE_SUFFIX_PATTERN = Pattern.compile("'[Ttypex]+");

  protected Object element;
  protected String prefix;
  protected int offset;
  private boolean showSignature;
  protected String displayString;
  protected String replacementString;
  protected Image image;
  private DVTTooltipContent tooltipContent;
  protected int replacementOffset;
  protected int replacementLength;
  protected int cursorPosition;
  /**
   * Set at the start of the first refreshProposalData call; later calls return at once, so the
   * computed values stay fixed.
   */
  private boolean initialized;
  protected IContextInformation contextInformation;
  protected TemplateProposal templateProposal;
  /**
   * True when the display text holds ${...} template variables, or for methods shown without a
   * signature.
   */
  protected boolean hasPlaceholders;

  protected ITextViewer viewer;
  private int triggerChar;
  protected boolean isOverride;
  protected int unusedOffsetA;
  protected int unusedOffsetB;
  protected IRfScope scope;
  protected String argsText;
  /**
   * Set when the display text was given a closing ";".
   */
  protected boolean terminated;
  private boolean fullArgs;
  private IEPluginConfig pluginConfig;

  protected DVTEditor editor;

  /**
   * Only stores its arguments; all derived text is computed later by refreshProposalData. The
   * triggerOffset value is kept in triggerChar and compared with fixed codes when the text is
   * built.
   */
  protected RfLazyCompletionProposalCommon(final ITextViewer viewer, final IRfScope scope, final Object element,
      final String prefix, final int offset, final boolean showSignature, final IContextInformation contextInformation,
      final int triggerOffset, final boolean fullArgs, final IEPluginConfig pluginConfig) {
    this.viewer = viewer;
    this.scope = scope;
    this.element = element;
    this.prefix = prefix;
    this.offset = offset;
    this.showSignature = showSignature;
    this.contextInformation = contextInformation;
    this.triggerChar = triggerOffset;
    this.fullArgs = fullArgs;
    this.pluginConfig = pluginConfig;
  }

  @Override
  public boolean isDummy() {
    return (this.element instanceof R2LDummyElement);
  }

  @Override
  public IContextInformation getContextInformation() {
    refreshProposalData();
    return contextInformation;
  }

  @Override
  public Image getImage() {
    refreshProposalData();
    return image;
  }

  @Override
  public String getAdditionalProposalInfo() {
    if (tooltipContent == null)
      buildTooltip();

    String tip = tooltipContent.getSignature() + tooltipContent.getShallow() + tooltipContent.getComment()
        + tooltipContent.getUpfSignature() + tooltipContent.getDebugInfo();
    if (tip.length() > 300) {
      return tip.substring(0, 300) + "...";
    }
    return tip;
  }

  @Override
  public Object getAdditionalProposalInfo(final IProgressMonitor monitor) {
    if (tooltipContent == null)
      buildTooltip();

    if (CommentUtils.getInstance().useStringTooltips())
      return getAdditionalProposalInfo();

    return tooltipContent;
  }

  /**
   * The element's kind chooses how the signature and comment are filled into a scratch content
   * object. Only its comment, signature and preference are then copied into tooltipContent. A
   * dummy element returns early, which leaves tooltipContent empty but not null.
   */
  private void buildTooltip() {
    tooltipContent = new DVTTooltipContent();
    DVTTooltipContent content = new DVTTooltipContent();
    String s = null;
    if (element instanceof R2LSDLScenarioInvocationByNameArgElement) {
      RfUtils.getTooltipFormattedText(((R2LSDLScenarioInvocationByNameArgElement) element), pluginConfig, editor, content);

      s = content.getSignature() + content.getComment();

    } else if (element instanceof R2LMethodPortElement) {
      RfUtils.getTooltipFormattedText(((RfNamedElement) element), pluginConfig, editor, content);
      s = content.getSignature() + content.getComment();
    } else if (element instanceof RfStruct) {
      RfUtils.getTooltipFormattedText(((RfNamedElement) element), pluginConfig, editor, content);
      s = content.getSignature() + content.getComment();
    } else if (element instanceof RfNamedElement) {
      RfUtils.getTooltipFormattedText(((RfNamedElement) element), pluginConfig, editor, content);
      s = content.getSignature() + content.getComment();
    } else if (element instanceof RfStructLayer) {
      content.setContent(DVTTooltipContent.TooltipContent.SIGNATURE, ((RfStructLayer) element).getInfo());
      s = content.getSignature() + content.getComment();
    }

    if (element instanceof R2LInfoProposalElement) {
      s = ((R2LInfoProposalElement) element).getSignature();
    }

    if (element instanceof R2LDummyElement) {
      s = ((R2LDummyElement) element).getSignature();
      return;
    } else if (element instanceof R2LOverrideWizardElement) {
      s = DVTStringUtil.wrapText(MAX_SIGNATURE_LENGTH, ((RfNamedElement) element).getSignature()).toString();
    }

    if (content != null) {

      tooltipContent.setContent(DVTTooltipContent.TooltipContent.COMMENT, content.getComment());
      tooltipContent.setContent(DVTTooltipContent.TooltipContent.SIGNATURE, content.getSignature());
      tooltipContent.setContent(DVTTooltipContent.TooltipContent.PREFERENCE, content.getPreference());
    }

  }

  /**
   * Wraps the completion region of the document in a template context with a generic context type,
   * so template variables can be resolved against that region.
   */
  protected TemplateContext createTemplateContext(final IDocument document, final IRegion completionRegion) {
    TemplateContextType contextType = new TemplateContextType("ro.evvono.edt.templates.contextType.unknown", "dummy");
    IDocument doc = document;
    int completionOffset = completionRegion.getOffset();
    int completionLength = completionRegion.getLength();

    return new DocumentTemplateContext(contextType, doc, completionOffset, completionLength);
  }

  @Override
  public String getDisplayString() {
    refreshProposalData();
    if (replacementString != null) {
      return replacementString;
    }
    return displayString;
  }

  @Override
  public String getReplacementString() {
    refreshProposalData();
    if (displayString != null) {
      return displayString;
    }
    return replacementString;
  }

  @Override
  public int getReplacementOffset() {
    return replacementOffset;
  }

  /**
   * Computes every proposal field the first time any getter needs it. Several branches replace
   * element with the object they wrap, so the later instanceof checks act on the unwrapped method
   * or type.
   */
  protected void refreshProposalData() {
    if (initialized) {
      return;
    }
    initialized = true;
    hasPlaceholders = false;

    String name = null;

    String portName = null;

    // The flag is already set, so with a null element the texts stay null for the life of the
    // proposal.
    if (element == null) {
      return;
    }

    if (element instanceof R2LStructLayerWrapper) {
      element = ((R2LStructLayerWrapper) element).sortLayers();
    }

    image = EContentAssistUtils.imageFor(element);

    // Default texts, kept for element kinds that no branch below handles.
    displayString = prefix;
    replacementString = "";

    if (element instanceof R2LSDLScenarioInvocationByNameArgElement) {
      RfField field = ((R2LSDLScenarioInvocationByNameArgElement) element).sortLayers();
      displayString = field.getName() + ": ";
      String type = field.getAssociatedFullTypeName();

      // Wraps the type once per list level; a field "len" of type "uint" at list depth 1 gives
      // "len: list of uint".
      for (int i = 0; i < field.getAssociatedTypeList(); i++) {
        type = DVTStringUtil.concat("list of ", type);
      }

      replacementString = displayString + type;
    } else if (element instanceof R2LMethodPortElement) {
      // The port name is remembered and the method takes the element's place, so the RfMethod
      // branch later builds "port$(args)".
      portName = ((R2LMethodPortElement) element).getName();
      element = ((R2LMethodPortElement) element).getMethod();
      name = ((RfNamedElement) element).getName();
    } else if (element instanceof RfStruct) {
      name = ((RfStruct) element).getName() + ((RfStruct) element).getParametersInfo(true);
    } else if (element instanceof RfNamedElement) {
      name = ((RfNamedElement) element).getName();
    } else if (element instanceof RfStructLayer) {
      name = ((RfStructLayer) element).getInfo();
    }

    if (element instanceof R2LInfoProposalElement) {
      displayString = prefix;
      replacementString = name;
    }

    String namespace = "";
    if (element instanceof R2LDummyElement) {
      displayString = "";
      replacementString = name;
      replacementOffset = offset;
      replacementLength = 0;
      cursorPosition = 0;
      return;
    } else if (element instanceof R2LCoverItemOption) {
      displayString = name;
      replacementString = name;
    } else if (element instanceof R2LMacroArgument) {
      displayString = name + ">";
      replacementString = "<" + name + ">";
    } else if (element instanceof R2LOverrideWizardElement) {
      isOverride = true;
      replacementString = name;
      displayString = prefix;
    } else if (element instanceof R2LAmbiguousType) {
      // A "pkg::" prefix is added only when the current package is known and differs. When the
      // scope is itself an RfNamedElement, currentNamespace stays empty and no prefix is added.
      element = ((R2LAmbiguousType) element).getRfType();
      String namespaceName = ((RfType) element).getPackageName();
      String currentNamespace = "";
      if (!(this.scope instanceof RfNamedElement)) {
        currentNamespace = this.scope.getLibPkgScope().getPackageName();
      }
      if (!currentNamespace.isEmpty() && !currentNamespace.equals(namespaceName)) {
        namespace = namespaceName + "::";
      }
    }
    // A package element ends its display text with ";" when the trigger code is 154 and with "::"
    // otherwise; terminated records which of the two was used.
    if (RfStruct.isPackageElement(element, true)) {
      displayString = name + ((triggerChar == 154) ? ";" : "::");
      terminated = ((triggerChar == 154));
      replacementString = name;
    } else if (element instanceof RfMethodType) {
      displayString = namespace + name;
      replacementString = name;
    } else if (element instanceof RfStructLayer) {
      displayString = name + ";";
      terminated = true;
      replacementString = name;
    } else if (element instanceof RfMacro) {
      if (((RfMacro) element).isPreprocessing()) {
        displayString = ((RfMacro) element).getName();
        replacementString = displayString;
      } else {
        // A non-preprocessing macro shows its literal as a template with a closing ";" and inserts
        // its signature.
        displayString = toTemplatePattern(((RfMacro) element).getStringLiteral()) + ";";
        terminated = true;
        replacementString = ((RfMacro) element).getSignature();
      }
    } else if (element instanceof RfPredefinedStruct) {
      displayString = name;
      replacementString = name;
    } else if (element instanceof RfStruct) {

      if (((RfStruct) element).isSDLScenario()) {
        displayString = ((RfStruct) element).getName();
        replacementString = displayString;
      } else {
        displayString = ((RfStruct) element).getName() + buildTemplateParams((RfStruct) element);
        replacementString = name;
      }
      // This overwrites the texts set just above with the namespace prefix plus any " of (${T})"
      // template parameters.
      displayString = namespace + ((RfStruct) element).getName() + buildTemplateParams((RfStruct) element);
      replacementString = name;
      hasPlaceholders = displayString.contains("${");
    } else if (element instanceof RfScalarType) {
      displayString = namespace + name;
      replacementString = name;
    } else if (element instanceof RfArg) {
      String type = ((RfArg) element).getAssociatedFullTypeName();

      for (int i = 0; i < ((RfArg) element).getAssociatedTypeList(); i++) {
        type = DVTStringUtil.concat("list of ", type);
      }

      displayString = name;
      replacementString = name + ": " + type;
    } else if (element instanceof RfCoverItem) {
      displayString = name;
      replacementString = name;
    } else if (element instanceof RfVar) {
      displayString = name;
      replacementString = name;

      String type = ((RfVar) element).getAssociatedFullTypeName();

      for (int i = 0; i < ((RfVar) element).getAssociatedTypeList(); i++) {
        type = DVTStringUtil.concat("list of ", type);
      }

      if (((RfVar) element).getAssociatedFullTypeName() != null) {
        replacementString += ": " + type;
      }
    } else if (element instanceof RfField) {
      String type = ((RfField) element).getAssociatedFullTypeName();

      for (int i = 0; i < ((RfField) element).getAssociatedTypeList(); i++) {
        type = DVTStringUtil.concat("list of ", type);
      }

      displayString = name;
      replacementString = name + ": " + type;
    } else if (element instanceof R2LSubtypeElement) {
      // When the element sits at a different offset than the completion, nothing is replaced
      // unless the block below sets a length.
      if (this.offset != ((R2LSubtypeElement) element).getOffset()) {
        replacementLength = 0;
      }

      // For names other than TRUE and FALSE the region moves to the element's own offset. The
      // prefix is kept as the replaced length only if the name starts with it.
      if (name != null && !name.equals("TRUE") && !name.equals("FALSE")) {
        replacementOffset = ((R2LSubtypeElement) element).getOffset();
        offset = replacementOffset;

        if (name.startsWith(prefix)) {
          replacementLength = prefix.length();
        } else {
          replacementOffset = ((R2LSubtypeElement) element).getOffset();
          prefix = "";
        }
      }

      displayString = " " + name;
      replacementString = name;
      // This returns early, skipping the cursor and region setup at the end, so the offsets chosen
      // above stay as they are.
      return;
    } else if (element instanceof RfEnum) {
      displayString = name;
      replacementString = name;
    } else if (element instanceof RfEvent) {
      displayString = name;
      replacementString = name;
    } else if (element instanceof RfMethod) {
      // Default values are stripped unless fullArgs is set, and argsText keeps what is left.
      String args = ((RfMethod) element).getArgs();
      if (args == null) {
        args = "";
      } else if (!fullArgs) {
        args = stripDefaultValue(args);
      }

      argsText = args;

      String values = ((RfMethod) element).getAssociatedFullTypeName();
      String retType = null;
      // A void return type becomes empty, so no " : type" suffix is added.
      if (!"void".equals(values)) {
        retType = values;
        for (int i = 0; i < ((RfMethod) element).getAssociatedTypeList(); i++) {
          retType = DVTStringUtil.concat("list of ", retType);
        }
      } else {
        retType = "";
      }
      String event = ((RfMethod) element).getEvent();

      // Example: name "f", args "a: int, b: bool", event "e" and return type "uint" give "f(a:
      // int, b: bool)@e : uint".
      if (portName == null) {
        replacementString = name + "(" + args + ")";
      } else {
        replacementString = portName + "$(" + args + ")";
        name = (portName + "$$");
      }

      // The display text is cleaned up: dashes become underscores, bracketed parts are removed and
      // a trailing ", ..." is dropped.
      String argsWithoutDash = args.replace("-", "_");
      String argsWithoutBracket = DVTStringUtil.replaceAll2(BRACKET_PATTERN, argsWithoutDash, "");
      String argsWithoutDots = DVTStringUtil.replaceAll2(DOTS_PATTERN, argsWithoutBracket, "");

      if (event != null && event.length() > 0) {
        replacementString += "@" + event;
      }

      if (retType != null && retType.trim().length() > 0) {
        replacementString += (" : " + retType);
      }
      // With a signature the display reads "f(a: int, b: bool) : uint @e"; without one the
      // arguments become template variables, "f(${a}, ${b})".
      if (showSignature) {
        displayString = name + "(" + argsWithoutDots + ")";

        if (retType == null || retType.trim().length() == 0) {
        } else {
          displayString += " : " + retType.trim();
        }

        if (event == null || event.trim().length() == 0) {
        } else {
          displayString += " @" + event.trim();
        }
      } else {
        if (argsWithoutDots == null || argsWithoutDots.trim().length() <= 0) {
          // A pseudo-method of a list type with no arguments is shown as a bare name, with no
          // parentheses.
          if (((RfMethod) element).getParentStruct() instanceof RfListType && element instanceof RfPseudoMethod) {
            displayString = name;
            hasPlaceholders = true;
          } else {
            displayString = name + "()";
            hasPlaceholders = true;
          }

        } else {
          displayString = name + "(" + buildPlaceholders(argsWithoutDots) + ")";
          hasPlaceholders = true;
        }
      }
    }
    if (displayString == null) {
      displayString = "";
    }


    // For an enum at trigger code 176 the text becomes "e: {};" and the caret goes to index 4,
    // between the braces.
    if (element instanceof RfEnum && triggerChar == 176) {
      displayString += ": {};";
      cursorPosition = displayString.length() - 2;
    } else if (element instanceof RfMacro) {
      // The caret goes to the first "<" of a macro; when there is none, or it is at index 0, it
      // goes to the end.
      cursorPosition = Math.max(displayString.indexOf("<"), 0);
      if (cursorPosition == 0) {
        cursorPosition = displayString.length();
      }
    } else if (element instanceof RfType) {
      cursorPosition = displayString.length();
    } else if (element instanceof RfStructLayer) {
      cursorPosition = displayString.length();
    } else {
      cursorPosition = displayString.length();
    }

    // The region covers the typed prefix; with offset 120 and prefix "ad" it starts at 118 with
    // length 2.
    replacementOffset = offset - prefix.length();
    replacementLength = prefix.length();
    Point selection = viewer.getSelectedRange();
    // With no prefix, a selection that starts exactly at the region start is replaced instead of
    // being left in place.
    if (replacementLength == 0) {
      if (selection != null && selection.x == replacementOffset) {
        replacementLength = selection.y;
      }
    }
  }

  // Keeps only the arguments before the first one that has a default value.
  private String stripDefaultValue(String args) {
    // "a: int, b: int = 3" gives "a: int", and "a: int = 1" gives "" because no comma comes before
    // the "=".
    int index = args.indexOf('=');
    if (index == -1) {
      return args;
    }
    String debut = args.substring(0, index);
    index = debut.lastIndexOf(',');
    if (index == -1) {
      return "";
    }
    return (debut.substring(0, index).trim());
  }

  /**
   * Builds " of (${p1}, ${p2})" from the parameter names; "<a'type>" gives "${a}". A non-template
   * struct, or one with no parameter set, gives "".
   */
  private String buildTemplateParams(final RfStruct str) {
    StringBuilder builder = new StringBuilder();
    if (!(str instanceof RfTemplateStruct)) {
      return builder.toString();
    }

    RfTemplateStruct tStruct = (RfTemplateStruct) str;
    Set<String> params = tStruct.getParameterNames();
    if (params == null) {
      return builder.toString();
    }

    for (String param : params) {
      // The first run of whitespace becomes "_", then the angle brackets and the type suffix are
      // removed.
      param = DVTStringUtil.replaceFirst2(DVTStringUtil.whitespacePattern, param.trim(), "_");
      param = param.replace("<", "").replace(">", "");
      String pattern = "${" + DVTStringUtil.replaceAll2(TYPE_SUFFIX_PATTERN, param, "") + "}";
      builder.append(builder.length() == 0 ? pattern : ", " + pattern);
    }

    return " of (" + builder.toString() + ")";
  }

  /**
   * Turns an argument list into comma-separated template variables. The text "..." alone gives an
   * empty variable "${}".
   */
  private String buildPlaceholders(final String args) {
    StringBuilder builder = new StringBuilder();
    if (args == null) {
      return builder.toString();
    } else if (args.equals("...")) {
      return "${}";
    }

    // Brackets and ": type" parts are removed before splitting on commas, and each piece keeps
    // only its first word.
    String tmpArgs = DVTStringUtil.replaceAll2(BRACKET_PATTERN, args, "");
    tmpArgs = DVTStringUtil.replaceAll2(TYPE_PATTERN, tmpArgs, "");
    String[] split = tmpArgs.split(",");

    for (String place : split) {
      place = DVTStringUtil.replaceFirst2(TRAILING_WHITESPACE_PATTERN, place.trim(), "");
      place = place.replace("<", "").replace(">", "");
      String pattern = "${" + DVTStringUtil.replaceAll2(TYPE_SUFFIX_PATTERN, place, "") + "}";
      builder.append(builder.length() == 0 ? pattern : ", " + pattern);
    }

    return builder.toString();
  }

  /**
   * Unescapes escaped brackets and braces, then turns each "<name>" or "<name'suffix>" into
   * "${name}". Example: "foo <x'exp>" becomes "foo ${x}". A null literal gives "".
   */
  private String toTemplatePattern(final String lit) {
    String tmplPattern = "";
    if (lit == null) {
      return tmplPattern;
    }

    tmplPattern = lit.replace("\\(", "(").replace("\\)", ")");
    tmplPattern = tmplPattern.replace("\\{", "{").replace("\\}", "}").replace("\\[", "[").replace("\\]", "]");

    String tmplPatternCopy = tmplPattern;
    tmplPattern = DVTStringUtil.replaceAll2(PLACEHOLDER_PATTERN, tmplPattern, "\\${$1}");

    // hasPlaceholders is set only when at least one placeholder was actually converted.
    if (!tmplPatternCopy.equals(tmplPattern)) {
      hasPlaceholders = true;
    }

    return tmplPattern;
  }

  @Override
  public boolean isAutoInsertable() {
    return true;
  }

}
