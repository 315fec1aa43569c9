/*
 * Turns one model element chosen by content assist into the text a SystemVerilog editor inserts,
 * the label shown in the popup and an HTML tooltip, computing each only on first request.
 * computeProposalStrings dispatches on the element's runtime type, may unwrap wrapper elements and
 * widen the typed prefix, and leaves its results in the replacement, displayString,
 * replacementOffset, replacementLength, cursorPosition and flag fields that the getters and
 * subclasses read. The override paths delegate to applyOverrideFunction and
 * applyOverrideConstraint, which build method or constraint bodies and move a leading block
 * comment into suffix. buildTooltip reads displayString and the override and extern flags, so it
 * gives the full result only after the strings are computed. Subclasses supply the line delimiter
 * and the editor part.
 */
package ro.evvono.vlogdt.ui.editor.contentassist;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension4;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension5;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension6;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.AbstractTextEditor;

import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTProjectionViewer;
import ro.evvono.dvt.ui.editor.contentasisst.IDVTCompletionProposal;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent.TooltipContent;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.MethodSignatureUseCase;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfClassDef;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfConfiguration;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFragment;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfModportFunction;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfNamespaceElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfPrimitive;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfPropertySequence;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedClass;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedEventType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedScalarType;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.parser.VlogException;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.parser.VlogMacroText;
import ro.evvono.vlogdt.r2lparser.R2LDummyElement;
import ro.evvono.vlogdt.r2lparser.R2LExternFunction;
import ro.evvono.vlogdt.r2lparser.R2LFEBaseOperationProposal;
import ro.evvono.vlogdt.r2lparser.R2LFEBaseProposal;
import ro.evvono.vlogdt.r2lparser.R2LFEFieldProposal;
import ro.evvono.vlogdt.r2lparser.R2LGetterSetterWizardElement;
import ro.evvono.vlogdt.r2lparser.R2LNamedArgument;
import ro.evvono.vlogdt.r2lparser.R2LOverrideConstraint;
import ro.evvono.vlogdt.r2lparser.R2LOverrideFunction;
import ro.evvono.vlogdt.r2lparser.R2LOverrideWizardElementCommon;
import ro.evvono.vlogdt.r2lparser.R2LPreprocDirectiveElement;
import ro.evvono.vlogdt.r2lparser.R2LStructAssignmentPattern;
import ro.evvono.vlogdt.r2lparser.R2LUvmOvmFieldEditorElement;
import ro.evvono.vlogdt.ui.editor.VlogWordFinder;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;
import ro.evvono.vlogdt.ui.editor.utils.VlogConstraintUtils;
import ro.evvono.vlogdt.ui.editor.utils.VlogFunctionSignatureUtils;
import ro.evvono.vlogdt.utils.Utils;

/**
 * <p>
 * Content Assist Proposal.
 * </p>
 * 
 *
 */
public abstract class RFLazyCompletionProposalCommon implements
		ICompletionProposalExtension4, ICompletionProposalExtension5,
		ICompletionProposalExtension6, IDVTCompletionProposal {

	/** The Element to propose */
	protected Object proposalElement;

	/** The matching prefix. */
	protected String prefix;

	/** The document offset. */
	protected int offset;

	/** The indented block comment taken out of the replacement text */
	protected String suffix;

	/** The text to be inserted into the document */
	protected String replacement;

	/** The text to be displayed in the completion proposal popup */
	protected String displayString;

	/** The image to be displayed in the completion proposal popup */
	protected Image image;

	/** The content for this proposal */
	protected DVTTooltipContent tooltipContent;

	/** The replacement offset */
	protected int replacementOffset;

	/** The replacement length */
	protected int replacementLength;

	/** The cursor position */
	protected int cursorPosition;

	/** Is the proposal already initialized? */
	protected boolean initialized;

	/**
	 * The context information or <code>null</code> if there is no
	 * information associated with this proposal.
	 */
	protected IContextInformation contextInformation;

	/**
	 * Remember the text viewer.
	 */
	protected ITextViewer viewer;

	/**
	 * The document containing the proposals.
	 */
	protected IDocument document;

	/** Has the replacement text 'placeholders'? */
	protected boolean hasPlaceholders;

	/** Flag to specify if arguments are decluttered */
	protected boolean omitArguments;

	/** Flag to specify if a body stub should be generated */
	protected boolean withBody;

	/** Flag to specify which wizard */
	protected boolean uvmFieldEditor = false;

	/** Flag to specify which wizard */
	protected boolean overrideWizard = false;

	/** Flag to specify which wizard */
	protected boolean getterSetterWizard = false;

	/** Flag to specify the kind element */
	protected int kind;

	/** Current scope */
	protected IRfScope scope;

	/** Flag for including default values of arguments */
	protected boolean includeDefaults;

	/** Flag for showing default values of arguments */
	protected boolean showDefaults;

	/** extra offset to be increased to the offset from content assist */
	protected int extraOffset;

	/** extra length to be increased to the ftp */
	protected int extraLength;

	/** The parameter list */
	protected String parameterList;

	/**
	 * Editor handed to the constraint prototype builder for extern constraints; the constructor
	 * does not assign it.
	 */
	protected DVTEditor editor;

	/**
	 * Set when the generated replacement ends with a semicolon added here: struct assignment
	 * patterns, calls to tasks, constructors and void functions, and extern override prototypes.
	 */
	protected boolean appendSemicolon;

	/** Flag for overriding function */
	protected boolean overrideFunction;
	
	/**
	 * Set once an override constraint wrapper has been unwrapped; it selects the multi-line
	 * re-indenting path and the "Override constraint" tooltip description.
	 */
	protected boolean overrideConstraint;

	/** Flag for extern function */
	protected boolean externFunction;

	/**
	 * Offset handed to the signature text and macro replacement calls, together with parserPath.
	 */
	private int scopeOffset;

	private ParserPath parserPath;

	/**
	 * Resolver held by this proposal; tooltip filling and function argument printing pass
	 * RfTypesResolver.copyOf of it, while override bodies use a resolver built for the enclosing
	 * element's project.
	 */
	private RfTypesResolver typesResolver;

	/**
	 * Creates a new completion proposal based on the given information.
	 * 
	 * @param resolver
	 *            types resolver to use for type resolution
	 * @param viewer
	 *            the text viewer
	 * @param document
	 *            the document that will be changed
	 * @param scope
	 *            the current scope
	 * @param proposalElement
	 *            the element to propose
	 * @param prefix
	 *            the matching prefix
	 * @param offset
	 *            the document offset
	 * @param omitArguments
	 *            whether only the name is inserted
	 * @param withBody
	 *            whether a body stub is generated
	 * @param kind
	 *            the kind of the proposal
	 * @param includeDefaults
	 *            flag for including default values of arguments
	 * @param showDefaults
	 *            flag for showing default values of arguments
	 * @param contextInformation
	 *            the context information associated with this proposal
	 * @param scopeOffset
	 *            the offset used when computing the signature text
	 * @param parserPath
	 *            the parser path
	 */
	protected RFLazyCompletionProposalCommon(RfTypesResolver resolver,
			ITextViewer viewer,
			IDocument document,
			IRfScope scope,
			Object proposalElement,
			String prefix,
			int offset,
			boolean omitArguments,
			boolean withBody,
			int kind,
			boolean includeDefaults,
			boolean showDefaults,
			IContextInformation contextInformation, int scopeOffset, ParserPath parserPath) {
		// The constructor only stores its arguments; no text, offset or image is computed here, so
		// all of them are built later, on first use, by computeProposalStrings.
		this.typesResolver = resolver;

		this.viewer = viewer;

		this.document = document;

		this.proposalElement = proposalElement;

		this.prefix = prefix;

		this.offset = offset;

		this.omitArguments = omitArguments;

		this.withBody = withBody;

		this.scope = scope;

		this.contextInformation = contextInformation;

		this.kind = kind;

		this.includeDefaults = includeDefaults;
		this.showDefaults = showDefaults;
		
		this.scopeOffset = scopeOffset;
		
		this.parserPath = parserPath;
	}

	@Override
	public boolean isDummy() {
		// Dummy elements insert nothing; computeProposalStrings gives them an empty replacement of
		// length zero at the caret.
		return proposalElement instanceof R2LDummyElement;
	}

	@Override
	public boolean isOverride() {
		// The flags hold once computeProposalStrings has unwrapped the element; before that the
		// element itself tells.
		return overrideFunction || overrideConstraint || proposalElement instanceof R2LOverrideFunction
				|| isOverrideConstraint();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getAdditionalProposalInfo() {

		// The tooltip is built on first request and cached in tooltipContent. buildTooltip reads
		// displayString and the override and extern flags, which computeProposalStrings sets, so
		// the tooltip reflects them only if the strings were computed first.
		if (tooltipContent == null) {
			buildTooltip();
		}

		StringBuilder b = new StringBuilder();

		String separator = getTooltipSeparator();

		// Order in the popup: signature, a separator only when a signature exists, then the
		// shallow, comment, UPF signature and debug parts appended with nothing between them, all
		// before truncation.
		b.append(tooltipContent.getSignature()).append(separator)
				.append(tooltipContent.getShallow())
				.append(tooltipContent.getComment())
				.append(tooltipContent.getUpfSignature())
				.append(tooltipContent.getDebugInfo());

		return truncateText(b.toString());
	}

	protected String truncateText(String text) {
		// Text shorter than 300 characters passes through; anything of 300 or more keeps its first
		// 300 characters plus an ellipsis, so a 450-character text becomes 303 characters.
		if (text.length() < 300) {
			return text;
		}

		return text.substring(0, 300) + "...";
	}

	protected String getTooltipSeparator() {
		// Two HTML line breaks separate the signature from the rest only when there is a
		// signature, so an empty signature adds no leading blank lines.
		return tooltipContent.getSignature().isEmpty() ? "" : "<br><br>";
	}

	protected void buildTooltip() {
		// A fresh tooltip replaces any earlier one; elements that are neither named elements nor
		// class definitions return right after the next step, with no content set here.
		tooltipContent = new DVTTooltipContent();
		// Comments and fallback texts are wrapped to 40 columns.
		int lineWrap = 40;
		String comment = "";
		if (proposalElement instanceof IRfNamedElement) {
			try {
				// The signature text is tried first; when the element cannot be parsed or resolved
				// its own comment, wrapped, is used. This value reaches the tooltip only through
				// the final else branch below, taken for class definitions that are not named
				// elements.
				comment = RfUtils.getSignatureText(
						(IRfNamedElement) proposalElement, scopeOffset, parserPath);
			} catch (VlogException e) {
				// the element cannot be parsed or resolved
				comment = formatLines(lineWrap,
						((IRfNamedElement) proposalElement).getComment())
						.toString();
			}
		} else if (proposalElement instanceof RfClassDef) {
			try {
				comment = RfUtils.getSignatureText(
						((RfClassDef) proposalElement).getNamedElement(), scopeOffset, parserPath);
			} catch (VlogException e) {
				// the element cannot be parsed or resolved
				comment = formatLines(lineWrap,
						((RfClassDef) proposalElement).getDefComment())
						.toString();
			}
		} else {
			return;
		}

		// Dummy and namespace elements use the popup label, wrapped and converted to HTML, as
		// their signature and return here, skipping the model-based fill and the override
		// description.
		if (proposalElement instanceof R2LDummyElement) {
			String extraComment = formatLines(lineWrap,
					((R2LDummyElement) proposalElement).getSignature())
					.toString();

			tooltipContent.setContent(TooltipContent.SIGNATURE,
					toHtmlText(formatLines(lineWrap, displayString).toString()));
			tooltipContent.setContent(TooltipContent.COMMENT,
					formatLines(lineWrap, extraComment).toString());
			return;
		} else if (proposalElement instanceof RfNamespaceElement) {
			String tooltip = ((RfNamespaceElement) proposalElement).getComment();
			tooltipContent.setContent(TooltipContent.SIGNATURE,
					toHtmlText(formatLines(lineWrap, displayString).toString()));
			tooltipContent.setContent(TooltipContent.COMMENT,
					formatLines(lineWrap, tooltip).toString());
			return;
		} else if (proposalElement instanceof R2LUvmOvmFieldEditorElement
				|| proposalElement instanceof R2LOverrideWizardElementCommon
				|| proposalElement instanceof R2LGetterSetterWizardElement) {
			// Wizard elements use their own signature text, wrapped, as the fallback comment.
			comment = formatLines(lineWrap,
					((RfNamedElement) proposalElement).getSignature())
					.toString();
		}

		if (proposalElement instanceof IRfNamedElement) {
			DVTTooltipContent element = new DVTTooltipContent();
			try {
				// The model fill gets the editor showing this document: the projection viewer's
				// own editor when the viewer is one, otherwise the active editor, and it receives
				// null unless that editor is an AbstractTextEditor.
				DVTEditor activeEditor = viewer instanceof DVTProjectionViewer ? ((DVTProjectionViewer) viewer)
						.getEditor() : DVTFileUtils.getInstance()
						.getActiveEditor2();
				// fillTooltip writes into the separate element content; if it throws, the error is
				// logged and the copy below still runs with whatever element holds.
				RfUtils.fillTooltip(
						new RfWNamedElementAndScope(
								(IRfNamedElement) proposalElement, scope), false,
						activeEditor instanceof AbstractTextEditor ? (AbstractTextEditor) activeEditor
								: null, RfTypesResolver.copyOf(typesResolver), element);

			} catch (VlogException ignored) {
				DVTLogger.INSTANCE.logError(ignored);
			}
			tooltipContent.setContent(TooltipContent.SIGNATURE,
					element.getSignature());
			
			// Field-edit proposals replace the model comment with their own tooltip comment; the
			// preference part still comes from the model fill.
			if (proposalElement instanceof R2LFEBaseProposal) {
				tooltipContent.setContent(TooltipContent.COMMENT,
						((R2LFEBaseProposal) proposalElement).getTooltipComment());
			} else {
				tooltipContent.setContent(TooltipContent.COMMENT,
						element.getComment());
			}
			
			tooltipContent.setContent(TooltipContent.PREFERENCE, element.getPreference());
		} else {
			tooltipContent.setContent(TooltipContent.SIGNATURE, "");
			tooltipContent.setContent(TooltipContent.COMMENT, comment);
		}
		
		// For override, extern and override-constraint proposals the comment is prefixed with the
		// description, such as "Override function from class 'base'", joined by the comment start
		// marker. These flags are set only by computeProposalStrings.
		if (overrideFunction || externFunction || overrideConstraint) {
			String originalComment = tooltipContent.getComment();
			String newSignature = getProposalDescription() + CommentUtils.getInstance().getStartMarker()
					+ originalComment;
			tooltipContent.setContent(TooltipContent.COMMENT, newSignature);
		}
	}
	
	protected void buildBasicTooltip() {
		// Same steps as buildTooltip, except that field-edit proposals keep the model comment and
		// no override or extern description is added, so the result does not depend on the flags
		// computeProposalStrings sets.
		tooltipContent = new DVTTooltipContent();
		int lineWrap = 40;
		String comment = "";
		if (proposalElement instanceof IRfNamedElement) {
			try {
				comment = RfUtils.getSignatureText(
						(IRfNamedElement) proposalElement, scopeOffset, parserPath);
			} catch (VlogException e) {
				// the element cannot be parsed or resolved
				comment = formatLines(lineWrap,
						((IRfNamedElement) proposalElement).getComment())
						.toString();
			}
		} else if (proposalElement instanceof RfClassDef) {
			try {
				comment = RfUtils.getSignatureText(
						((RfClassDef) proposalElement).getNamedElement(), scopeOffset, parserPath);
			} catch (VlogException e) {
				// the element cannot be parsed or resolved
				comment = formatLines(lineWrap,
						((RfClassDef) proposalElement).getDefComment())
						.toString();
			}
		} else {
			return;
		}

		if (proposalElement instanceof R2LDummyElement) {
			String extraComment = formatLines(lineWrap,
					((R2LDummyElement) proposalElement).getSignature())
					.toString();

			tooltipContent.setContent(TooltipContent.SIGNATURE,
					toHtmlText(formatLines(lineWrap, displayString).toString()));
			tooltipContent.setContent(TooltipContent.COMMENT,
					formatLines(lineWrap, extraComment).toString());
			return;
		} else if (proposalElement instanceof RfNamespaceElement) {
			String tooltip = ((RfNamespaceElement) proposalElement).getComment();
			tooltipContent.setContent(TooltipContent.SIGNATURE,
					toHtmlText(formatLines(lineWrap, displayString).toString()));
			tooltipContent.setContent(TooltipContent.COMMENT,
					formatLines(lineWrap, tooltip).toString());
			return;
		} else if (proposalElement instanceof R2LUvmOvmFieldEditorElement
				|| proposalElement instanceof R2LOverrideWizardElementCommon
				|| proposalElement instanceof R2LGetterSetterWizardElement) {
			comment = formatLines(lineWrap,
					((RfNamedElement) proposalElement).getSignature())
					.toString();
		}

		if (proposalElement instanceof IRfNamedElement) {
			DVTTooltipContent element = new DVTTooltipContent();
			try {
				DVTEditor activeEditor = viewer instanceof DVTProjectionViewer ? ((DVTProjectionViewer) viewer)
						.getEditor() : DVTFileUtils.getInstance()
						.getActiveEditor2();
				RfUtils.fillTooltip(
						new RfWNamedElementAndScope(
								(IRfNamedElement) proposalElement, scope), false,
						activeEditor instanceof AbstractTextEditor ? (AbstractTextEditor) activeEditor
								: null, RfTypesResolver.copyOf(typesResolver), element);

			} catch (VlogException ignored) {
				DVTLogger.INSTANCE.logError(ignored);
			}
			tooltipContent.setContent(TooltipContent.SIGNATURE,
					element.getSignature());
			tooltipContent.setContent(TooltipContent.COMMENT,
					element.getComment());
			tooltipContent.setContent(TooltipContent.PREFERENCE, element.getPreference());
		} else {
			tooltipContent.setContent(TooltipContent.SIGNATURE, "");
			tooltipContent.setContent(TooltipContent.COMMENT, comment);
		}
	}

	/**
	 * Compute the proposal string and the cursor position.
	 */
	protected void computeProposalStrings() {
		// Runs once per proposal: initialized is set before any early return, so a failed or
		// unsupported element is never retried. hasPlaceholders is reset first because several
		// branches only ever set it to true.
		if (initialized) {
			return;
		}

		hasPlaceholders = false;
		initialized = true;

		String description = null;

		// A null element leaves replacement, displayString and the offsets untouched.
		if (proposalElement == null) {
			return;
		}

		// The default result echoes what was typed; the branches below overwrite it.
		replacement = prefix;
		displayString = "";

		String desc = null;
		int cursorShift = 0;
		
		IEditorPart editorPart = getEditorPart();
		// The editor's line separator is used for every generated multi-line text, and the later
		// split on it relies on the generated text using that same separator.
		String newLine = DVTDocumentCommon.getLineSeparator(editorPart);
		
		if (proposalElement instanceof IRfNamedElement) {
			// desc is the element name, with escaped identifiers rendered by getElementName, or
			// the class definition's info text.
			desc = getElementName((IRfNamedElement) proposalElement);
			image = ((IRfNamedElement) proposalElement).getImage();
		} else if (proposalElement instanceof RfClassDef) {
			desc = ((RfClassDef) proposalElement).getInfo();
		} else {
			// Any other element type ends here with replacement equal to the prefix and an empty
			// label.
			return;
		}

		// A dummy element inserts nothing: offset at the caret, zero length, cursor at 0.
		if (proposalElement instanceof R2LDummyElement) {
			replacement = "";
			displayString = desc;
			replacementOffset = offset;
			replacementLength = 0;
			cursorPosition = 0;
			return;
		} else if (proposalElement instanceof RfNamespaceElement) {
			// A namespace element replaces exactly the typed prefix and puts the cursor after the
			// name: with offset 120 and prefix "pk" it replaces 2 characters starting at 118. It
			// returns before the shared offset code at the end.
			displayString = desc;
			replacement = desc;
			replacementOffset = offset - prefix.length();
			replacementLength = prefix.length();
			cursorPosition = replacement.length();
			return;
		} else if (proposalElement instanceof RfModportFunction) {
			// A modport function is swapped for the design unit element it resolves to for the
			// current prefix and then goes through the type dispatch below as that element;
			// without a match it continues as the modport function.
			RfNamedElement namedElement = ((RfModportFunction) proposalElement)
					.getDesignUnitElement(prefix);
			if (null != namedElement) {
				proposalElement = namedElement;
			}
		}

		// Extern function proposals unwrap to the function, set externFunction and show
		// "name(args): type", with void when the function has no type name.
		if (proposalElement instanceof R2LExternFunction) {
			externFunction = true;
			proposalElement = ((R2LExternFunction) proposalElement).getFunction();
			String parameters = ((RfFunction) proposalElement)
					.printArguments(RfTypesResolver.forProject((RfFunction) proposalElement,
							((RfFunction) proposalElement).getRfProject(), 14),
							true, null, showDefaults, false, true, MethodSignatureUseCase.EXTERN_METHOD_CODE_GENERATION, false);
			String type = ((RfFunction) proposalElement)
					.getAssociatedTypeName();
			if (type == null || type.trim().length() == 0) {
				type = "void";
			}
			displayString = getElementName((RfFunction) proposalElement) + "(" + parameters  
					+ "): " + type;
			try {
				RfNamedElement parentElement = ((RfFunction) proposalElement).getEnclosingScope();
				String functionType = ((RfFunction) proposalElement).isTask() ? "task" : "function";
				IRegion region = null;
				// Looks back from just before the typed prefix for the previous non-whitespace
				// character and the word there. Only when that word is exactly task or function,
				// matching the function's kind, is the prefix widened to start at that keyword.
				int lastEnd = DVTDocumentUtils.findNonWhitespaceOffsetStrict(
						document, offset - prefix.length() - 1, false, "__vlog_partitioning",
						false, true);
	
				if (lastEnd != -1) {
					// try to find the most recent scope starter token word
					region = VlogWordFinder.getInstance().findWord(document, lastEnd);
					if (region != null && document != null) {
						if (!functionType.equals(document.get(region.getOffset(), region.getLength()))) {
							region = null;
						}
					}
				}
				
				if (region != null && document != null) {
					// For "function pr" with the caret after "pr", prefix becomes "function pr",
					// so the generated body replaces the keyword too once replacementOffset is
					// computed from it at the end.
					prefix = document.get(region.getOffset(), offset - region.getOffset());
					replacement = VlogFunctionSignatureUtils.createOverrideBody(typesResolver, parentElement,
							(RfFunction) proposalElement, offset, editorPart, true, false, true);
				} else {
					// Fallback: search the last 100 characters for the keyword and, when it sits
					// at or before the caret, widen the prefix from there. If neither lookup
					// succeeds, replacement stays the typed prefix.
					functionType = ((RfFunction) proposalElement).isTask() ? "task" : "function";
					int functionPos = VlogQuickFixUtil.getInstance().indexOfTokenSimple(document, functionType,
							offset - 100, offset, false);
					if (functionPos <= offset && document != null
							&& functionType.equals(document.get(functionPos, functionType.length()))) {
						prefix = document.get(functionPos, offset - functionPos);
	
						replacement = VlogFunctionSignatureUtils.createOverrideBody(typesResolver, parentElement,
								(RfFunction) proposalElement, offset, editorPart, true, false, true);
					}
				}
	
				// Placeholders are detected by the ${ template marker; a BadLocationException
				// leaves whatever replacement and prefix were set before it.
				hasPlaceholders = replacement.contains("${");
			} catch (BadLocationException ignored) {
				// can't evaluate the template if the position is wrong
			}
		} else if (proposalElement instanceof R2LOverrideFunction) {
			// Both override paths unwrap the element, set their flag and may widen prefix; those
			// flags later select the cursor and re-indent rules and the tooltip description.
			applyOverrideFunction(editorPart, newLine);
		} else if (proposalElement instanceof R2LOverrideConstraint) {
			applyOverrideConstraint(editorPart, newLine);
		} else if (proposalElement instanceof R2LStructAssignmentPattern) {
			// Struct assignment patterns list the struct's fields, on several lines when the
			// ca.multi_line_assignment_pattern preference is on, and always end with a semicolon.
			RfStruct assignedStruct = ((R2LStructAssignmentPattern) proposalElement)
					.getAssignedStruct();
			boolean multiLineStruct = VlogPlugin.getInstance().getLspStore()
					.getBoolean("ca.multi_line_assignment_pattern");
			displayString = desc;
			replacement = R2LStructAssignmentPattern.computeStructFields(assignedStruct, multiLineStruct, newLine)
					+ ";";
			hasPlaceholders = replacement.contains("${");
			appendSemicolon = true;
		} else if (proposalElement instanceof VlogMacroInfo) {
			// Macros show their signature and insert the form from getSignature(false, true). When
			// the expanded body spans lines a line separator follows the call; an expansion
			// failure is ignored and the call is inserted without it.
			displayString = ((VlogMacroInfo) proposalElement).getSignature();
			replacement = ((VlogMacroInfo) proposalElement).getSignature(false,
					true);
			try {
				if (((VlogMacroInfo) proposalElement).hasReplacement()) {
					String macroReplacement = ((VlogMacroInfo) proposalElement).getReplacement(null,
							null, scopeOffset, parserPath, null, ((VlogMacroInfo) proposalElement).isInsideEncrypted(),
							false);
					if (macroReplacement.contains("\n")
							|| macroReplacement.contains("\r")) {
						replacement += newLine;
					}
				}
			} catch (VlogException e) {
			}
			hasPlaceholders = replacement.contains("${");
			// parameterList is filled only for macros with at least one parameter, joined as "a,
			// b".
			VlogMacroText macroText = ((VlogMacroInfo) proposalElement)
					.getMacroText();
			if (macroText != null) {
				String[] parameters = macroText.getParameters();
				if (parameters != null && parameters.length != 0) {
					parameterList = DVTStringUtil.joinArray(parameters, ", ");
				}
			}
		} else if (proposalElement instanceof RfFragment) {
			// Fragments and classes insert their bare name; for classes hasPlaceholders still
			// becomes true if the name contains the template marker, which also selects the class
			// cursor rule later.
			replacement = ((RfFragment) proposalElement).getName();
			displayString = ((RfFragment) proposalElement).getName();
			hasPlaceholders = false;
		} else if (proposalElement instanceof RfClass) {
			replacement = ((RfClass) proposalElement).getName();
			displayString = ((RfClass) proposalElement).getName();
			hasPlaceholders = replacement.contains("${");
		} else if (proposalElement instanceof IRfBlockElement) {
			replacement = desc;
			displayString = desc;

			// Loop generate blocks get an index placeholder: "gen_blk" becomes "gen_blk[${i}]".
			if (((IRfBlockElement) proposalElement).isLoopGenerate()) {
				replacement += "[${i}]";
				hasPlaceholders = true;
			}
		} else if (proposalElement instanceof RfCovergroup
				|| proposalElement instanceof RfTypeAlias
				|| proposalElement instanceof RfModule
				|| proposalElement instanceof RfInterface
				|| proposalElement instanceof RfProgram
				|| proposalElement instanceof RfChecker
				|| proposalElement instanceof RfPrimitive
				|| proposalElement instanceof RfActionBlock
				|| proposalElement instanceof RfPackage
				|| proposalElement instanceof RfClockingBlock
				|| proposalElement instanceof RfPropertySequence
				|| proposalElement instanceof RfLibrary
				|| proposalElement instanceof RfConfiguration) {
			// Design units and similar scopes insert and show just their name.
			replacement = desc;
			displayString = desc;
		} else if (proposalElement instanceof RfNamedElement) {
			// Ports are tested before plain fields because they are also cast to RfField here. The
			// label reads "name: direction net type" with empty parts dropped, for example "clk:
			// input wire logic"; the net type comes from the data type, else the port's implicit
			// one.
			if (proposalElement instanceof RfPort) {
				String netType;
				if (((RfField) proposalElement).getDataType().getNetType() != null) {
					netType = ((RfField) proposalElement).getDataType()
							.getNetType();
				} else {
					netType = ((RfPort) proposalElement).implicitNetType();
				}
				String dirString = ((RfField) proposalElement)
						.getDirectionString();
				replacement = desc;
				displayString = desc
						+ ": "
						+ (dirString.isEmpty() ? "" : dirString + " ")
						+ (netType == null || netType.isEmpty() ? "" : netType
								+ " ");
				displayString += ((RfPort) proposalElement)
						.getAssociatedTypeName(scope, typesResolver, false, true);
			} else if (proposalElement instanceof RfModport) {
				replacement = desc;
				displayString = desc + ": modport";
			} else if (proposalElement instanceof RfConstraint) {
				replacement = desc;
				displayString = desc + ": constraint";
			} else if (proposalElement instanceof RfField) {
				// Enum literals show their type. Inside a case action block the literal gets an
				// empty begin-end, and a cursorShift of -4 later puts the cursor between the two
				// spaces before "end".
				if (((RfField) proposalElement).isEnumElement()) {
					replacement = desc;
					displayString = desc
							+ ": "
							+ ((RfField) proposalElement)
									.getAssociatedTypeName(scope, typesResolver,
											false, true);

					if (scope instanceof RfActionBlockDef) {
						RfActionBlock actionBlock = (RfActionBlock) ((RfActionBlockDef) scope)
								.getNamedElement();
						if (actionBlock.isCase()) {
							replacement += " : begin  end";
							cursorShift -= 4;
						}
					}

					// construct the scoped access
					IRfNamedElement enumType = ((RfField) proposalElement)
							.getEnclosingScope(RfStruct.class);
					// The qualifier is the path from the current scope to the literal's enclosing
					// RfStruct, inserted as "path::". The local prefix shadows the field, so
					// this.prefix is used for the document offset and the field itself is not
					// changed.
					IRfNamedElement currentType = scope instanceof IRfNamedElement ? (IRfNamedElement) scope
							: scope instanceof IRfDefElement ? ((IRfDefElement) scope)
									.getNamedElement() : null;
					String path = RfBatchUtils.buildQualifiedPath(currentType,
							enumType, false);
					if (path != null && !path.isEmpty()) {
						String prefix = path + "::";
						boolean applyPrefix = true;
						// If the text just before the typed prefix ends in ':' and the same
						// qualifier already ends there, it is not inserted again, so "pkg::RE"
						// does not become "pkg::pkg::RED".
						Object[] lastChar = DVTDocumentUtils.findNonWhitespaceCharAndOffset(
								document, offset - this.prefix.length() - 1, false,
								"__vlog_partitioning");
						if (lastChar != null && lastChar.length > 0
								&& ((Character) lastChar[0]).charValue() == ':') {
							int lastEnd = (Integer) lastChar[1];
							// Overlapping prefix
							if (VlogQuickFixUtil.getInstance().indexOfTokenSimple(
									document, prefix,
									Math.max(offset - 100, 0), lastEnd,
									false) == lastEnd - prefix.length()) {
								applyPrefix = false;
							}
						}
						if (applyPrefix) {
							replacement = prefix + replacement;
						}
					}
				} else {
					// Other fields show "name: const direction net type". The type is omitted for
					// parameters without a data type, the direction appears only for arguments
					// that are not let arguments, and the net type falls back to the implicit
					// specific one; an empty type suppresses the whole suffix.
					String fType = ((RfField) proposalElement).isParameterNoDataType() ? "" : ((RfField) proposalElement)
							.getAssociatedTypeName(scope, typesResolver, false, true);
					DataType type = ((RfField) proposalElement).getDataType();
					String netType = type.getNetType() != null ? type.getNetType()
							: ((RfField) proposalElement).implicitSpecificNetType();

					String dirString = ((RfField) proposalElement).isArgument()
							&& !((RfField) proposalElement).isLetArgument() ? ((RfField) proposalElement)
							.getDirectionString() : "";

					String constString = ((RfField) proposalElement)
							.isConst() ? "const " : "";

					replacement = desc;
					displayString = desc;
					if (fType != null && !fType.isEmpty()) {
						displayString += ": " + constString
								+ (dirString.isEmpty() ? "" : dirString + " ")
								+ (netType != null ? netType + " " : "")
								+ fType.trim();
					}
				}
			} else if (proposalElement instanceof R2LNamedArgument) {
				// A named argument keeps the name computed from the wrapper but switches to its
				// field for typing; field addr of type int inserts "addr(${int})", the type
				// serving as placeholder text.
				proposalElement = ((R2LNamedArgument) proposalElement).getField();
				hasPlaceholders = true;
				replacement = desc
						+ "(${"
						+ ((RfField) proposalElement).getAssociatedTypeName(scope,
								typesResolver, false, true) + "})";
				displayString = desc
						+ ": "
						+ ((RfField) proposalElement).getAssociatedTypeName(scope,
								typesResolver, false, true);
			} else if (proposalElement instanceof RfFunction) {
				description = null;
				// The stub comment depends on the kind, checked in the order task, constructor,
				// let, function.
				boolean isTask = ((RfFunction) proposalElement).isTask();
				boolean isLet = ((RfFunction) proposalElement).isLet();
				String comment;
				if (isTask) {
					comment = "// TODO Auto-generated task stub";
				} else if (((RfFunction) proposalElement).isConstructor()) {
					comment = "// TODO Auto-generated constructor stub";
				} else if (isLet) {
					comment = "// TODO Auto-generated let stub";
				} else {
					comment = "// TODO Auto-generated function stub";
				}

				// Three argument renderings: parameters feeds the label, parameterList is stored
				// as is, and completeParameterList, rendered for a method call, feeds the
				// generated body. The first and last are then stripped of a trailing comma.
				String parameters = ((RfFunction) proposalElement)
						.printArguments(RfTypesResolver.copyOf(typesResolver), offset,
								true, scope, false, true, 
								MethodSignatureUseCase.CONTENT_ASSIST_PROPOSAL, includeDefaults, showDefaults);
				parameterList = ((RfFunction) proposalElement)
						.printArguments(RfTypesResolver.copyOf(typesResolver), true,
								scope, false, true, 
								MethodSignatureUseCase.CONTENT_ASSIST_PROPOSAL, false);
				String completeParameterList = ((RfFunction) proposalElement)
						.printArguments(RfTypesResolver.copyOf(typesResolver), offset,
								true, scope, false, false, MethodSignatureUseCase.METHOD_CALL, includeDefaults, showDefaults);
				
				String simpleParameterList = stripTrailingComma(parameters);
				String completeSimpleParameterList = stripTrailingComma(completeParameterList);

				String type = "";
				// Tasks and lets carry no return type; functions without one show void.
				if (!isTask && !isLet) {
					type = ((RfFunction) proposalElement)
							.getAssociatedTypeName(scope, typesResolver, false, true);
					if (type == null || type.isEmpty()) {
						type = "void";
					}
				}

				boolean firmVerifyInDisplay = false;
				// A predefined function with no arguments inside a sequence is shown without
				// parentheses and later gets no argument template.
				if (simpleParameterList.isEmpty() 
						&& proposalElement instanceof RfPredefinedFunction
						&& ((RfFunction) proposalElement).getEnclosingScope() instanceof RfPropertySequence 
						&& ((RfPropertySequence) ((RfFunction) proposalElement).getEnclosingScope()).isSequence()) {
					firmVerifyInDisplay = true;
				}

				if (firmVerifyInDisplay) {
					displayString = desc + (isTask ? "" : ": " + type);
				} else {
					displayString = desc + "(" + simpleParameterList + ")"
							+ (isTask || isLet ? "" : ": " + type);
				}

				if (omitArguments) {
					hasPlaceholders = false;
					replacement = desc;
				} else if (withBody) {
					if (isTask) {
						replacement = desc + "(" + completeSimpleParameterList
								+ ");" + newLine + "    " + comment + newLine
								+ "    " + newLine + "endtask" + newLine;
					} else {
						replacement = desc + "(" + completeSimpleParameterList
								+ ");" + newLine + "    " + comment + newLine
								+ "    " + newLine + "endfunction" + newLine;
					}
				} else {
					// Otherwise placeholders exist only when the call has arguments, the name is
					// followed by the template from buildArgumentTemplate, and calls to tasks,
					// constructors and void functions get a trailing semicolon.
					hasPlaceholders = completeSimpleParameterList.length() > 0;
					replacement = hasPlaceholders ? desc.replace("$",
							getLineDelimiter()) : desc;

					if (!firmVerifyInDisplay) {
						replacement += buildArgumentTemplate(newLine);
					}

					if (((RfFunction) proposalElement).isTask()
							|| ((RfFunction) proposalElement).isConstructor()
							|| ((RfFunction) proposalElement).isVoid()) {
						replacement += ";";
						appendSemicolon = true;
					}
				}
			} else if (proposalElement instanceof RfPredefinedScalarType) {
				// Scalar types, events and assertion keywords insert the name followed by a space;
				// events also get the event outline image.
				displayString = desc;
				replacement = desc + " ";
			} else if (proposalElement instanceof RfPredefinedEventType) {
				displayString = desc;
				replacement = desc + " ";
				image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PEVENT);
			} else if (proposalElement instanceof RfAssertExpect) {
				displayString = desc;
				replacement = desc + " ";
			} else if (proposalElement instanceof R2LUvmOvmFieldEditorElement
					|| proposalElement instanceof R2LOverrideWizardElementCommon
					|| proposalElement instanceof R2LGetterSetterWizardElement) {
				// Wizard entries set the flag naming their wizard and insert the typed prefix
				// back, so accepting one leaves the text unchanged at this point.
				if (proposalElement instanceof R2LUvmOvmFieldEditorElement)
					uvmFieldEditor = true;
				else if (proposalElement instanceof R2LOverrideWizardElementCommon)
					overrideWizard = true;
				else if (proposalElement instanceof R2LGetterSetterWizardElement)
					getterSetterWizard = true;
				
				displayString = desc;
				replacement = prefix;
			} else if (proposalElement instanceof R2LPreprocDirectiveElement) {
				// Preprocessor directives and field-edit proposals supply their own label and
				// replacement.
				displayString = ((R2LPreprocDirectiveElement)proposalElement).getSignature();
				replacement = ((R2LPreprocDirectiveElement)proposalElement).getReplacement();
			} else if (proposalElement instanceof R2LFEFieldProposal) {
				R2LFEFieldProposal p = (R2LFEFieldProposal) proposalElement;
				displayString = p.getDisplayString();
				replacement = p.getReplacementString();
				hasPlaceholders = replacement.contains("${");
			}
		} else {
			replacement = desc;
			displayString = desc;
		}

		// The replaced range ends at the caret and starts where the possibly widened prefix
		// starts. With nothing typed and a selection starting at the caret, the selection is
		// replaced: prefix "" at offset 50 with selection (50, 8) replaces 8 characters.
		replacementOffset = offset - prefix.length();
		replacementLength = prefix.length();
		Point selection = viewer != null ? viewer.getSelectedRange() : null;
		if (replacementLength == 0 && selection != null) {
			if (selection.x == replacementOffset) {
				replacementLength = selection.y;
			}
		}

		// For proposals of kind 177 the inserted text is reset to desc, dropping any arguments,
		// body or qualifier built above while keeping the label.
		if (kind == 177) {
			replacement = desc;
		}

		// Multi-line bodies are re-indented: each line after the first gets the caret line's
		// indent. cursorPosition ends at the length before the last line is appended, which for a
		// withBody stub is the end of the blank line above endfunction or endtask; a single line
		// keeps its previous value. The "\n" test matches both LF and CRLF text.
		if (replacement.contains("\nendfunction") || replacement.contains("\nendtask") || overrideConstraint) {
			String indent = DVTDocumentUtils.getLineIndent(offset, document);
			String[] lines = replacement.split(newLine);
			replacement = lines[0];
			for (int i = 1; i < lines.length; i++) {
				cursorPosition = replacement.length();

				replacement += newLine + indent + lines[i];
			}
			
			return;
		} else if (proposalElement instanceof RfClass && hasPlaceholders) {
			cursorPosition = displayString.length();
		} else {
			
			// Reached only by override and extern functions whose text has no endfunction or
			// endtask at a line start: the cursor goes to the end of the first blank line. For
			// lines "a();", "    ", "b" and a one-character separator the count is 4 + 1 + 4, so
			// the cursor lands at 9 plus cursorShift.
			if (overrideFunction || externFunction || overrideConstraint) {
				int charIndex = 0;
				String[] lines = replacement.split(newLine);
				for (String line : lines) {
					charIndex += line.length();
					if (line.trim().isEmpty()) {
						cursorPosition = cursorShift + charIndex;
						break;
					}
					charIndex += newLine.length();
				}

				// charIndex is still zero only when the first line is empty, which includes an
				// empty replacement; the cursor then goes to the end. When no blank line exists,
				// cursorPosition keeps its previous value.
				if (charIndex == 0) {
					cursorPosition = replacement.length() + cursorShift;
				}
				
				return;
			}
			
			// Operation proposals supply their own label, text, range and cursor, overriding the
			// range computed above.
			if (proposalElement instanceof R2LFEBaseOperationProposal) {
				R2LFEBaseOperationProposal p = (R2LFEBaseOperationProposal) proposalElement;
				displayString = p.getDisplayString();
				replacement = p.getReplacementString();
				replacementOffset = p.getReplacementOffset();
				replacementLength = p.getReplacementLength();
				hasPlaceholders = replacement.contains("${");
				cursorPosition = p.getCursorOffset();
				
				return;
			}
			
			// Default: cursor right after the inserted text, moved by cursorShift.
			cursorPosition = replacement.length() + cursorShift;
		}
	}

	private void applyOverrideFunction(IEditorPart editorPart,
			String newLine) {
		// The wrapper's flags are read before the element is replaced by its function; afterwards
		// the override is known only through overrideFunction.
		boolean hasFunctionKw = ((R2LOverrideFunction) proposalElement).hasMethodKeyword();
		boolean isExtern = ((R2LOverrideFunction) proposalElement).hasExtern();
		proposalElement = ((R2LOverrideFunction) proposalElement).getFunction();
		overrideFunction = true;
		RfNamedElement parentElement = null;
		// The enclosing element is the scope itself or the named element of a definition scope; it
		// supplies the project for the resolver used to build the body.
		if (scope instanceof IRfNamedElement) {
			parentElement = (RfNamedElement) scope;
		} else if (scope instanceof IRfDefElement) {
			parentElement = (RfNamedElement) ((IRfDefElement) scope)
					.getNamedElement();
		}
		
		String type = ((RfFunction) proposalElement).isTask() ? "task" : "function";
		String signature = "";
		boolean addSpace = false;
		IRegion offsetRegion = null;
		try {
			// When a method keyword was typed, the prefix is widened to it only if the word before
			// the prefix is that same keyword and no non-whitespace precedes the keyword; the body
			// is then generated to replace from the keyword on.
			if (hasFunctionKw) {
				int lastEnd = DVTDocumentUtils.findNonWhitespaceOffsetStrict(document,
						offset - prefix.length() - 1, false,
						"__vlog_partitioning", false, true);
				if (lastEnd != -1) {
					// try to find the most recent scope starter token word
					offsetRegion = VlogWordFinder.getInstance().findWord(document,
							lastEnd);
					if (offsetRegion != null && document != null) {
						if (!type.equals(document.get(offsetRegion.getOffset(),
								offsetRegion.getLength()))) {
							// make offset null -> not an opening block
							offsetRegion = null;
						} else {
							// the keyword must not be preceded by other tokens
							int prevEnd = DVTDocumentUtils.findNonWhitespaceOffsetStrict(document,
									offsetRegion.getOffset() - 1, false,
									"__vlog_partitioning", false, true);
							if (prevEnd != -1) {
								// something before
								offsetRegion = null;
							}
						}
					}
				}
	
				if (offsetRegion != null && document != null) {
					// need to adjust the prefix
					prefix = document.get(offsetRegion.getOffset(),
							offset - offsetRegion.getOffset());
	
					// recreate after changing the scope
					signature = VlogFunctionSignatureUtils
							.createOverrideBody(RfTypesResolver.forProject(parentElement, parentElement.getRfProject(),
									14), parentElement,
									(RfFunction) proposalElement, offset, editorPart, true, false, false);
				} else {
					type = ((RfFunction) proposalElement).isTask() ? "task" : "function";
					// Fallback: pos becomes the end of the keyword found in the last 100
					// characters. A search result of -1 gives pos 7 for function or 3 for task,
					// below the keyword length, so the check fails. On success the prefix is the
					// text after the keyword and the body is preceded by a space, recorded in
					// addSpace.
					int pos = VlogQuickFixUtil.getInstance().indexOfTokenSimple(document, type, offset - 100,
							offset, false);
					pos += type.length();
					if (pos >= type.length() && pos <= offset && document != null
							&& type.equals(document.get(pos - type.length(), type.length()))) {
						prefix = document.get(pos, offset - pos);
	
						// recreate after changing the scope
						signature = " "
								+ VlogFunctionSignatureUtils.createOverrideBody(
										RfTypesResolver.forProject(parentElement, parentElement.getRfProject(),
												14), parentElement,
										(RfFunction) proposalElement, offset, editorPart, false, false, false);
						addSpace = true;
					}
				}
			} else {
				// Without a typed keyword the full body is generated for the caret.
				signature = VlogFunctionSignatureUtils
						.createOverrideBody(RfTypesResolver.forProject(parentElement, parentElement.getRfProject(),
								14), parentElement,
								(RfFunction) proposalElement, offset, editorPart, true, false, false);
			}
		} catch (BadLocationException ignored) {
			//IDocument location can throw exception expected
		}

		// Placeholders are detected by the ${ template marker in the generated body.
		if (signature.contains("${")) {
			hasPlaceholders = true;
		}
		
		String methodType = ((RfFunction) proposalElement)
				.getAssociatedTypeName();
		if (methodType == null || methodType.trim().length() == 0) {
			methodType = "void";
		}
		
		// parameters and parameterList hold the same rendering; the label reads "name(args): type"
		// with void for an empty type.
		String parameters = ((RfFunction) proposalElement)
				.printArguments(typesResolver, true, null, false,
						true, 
						MethodSignatureUseCase.CONTENT_ASSIST_PROPOSAL, false);
		
		parameterList = ((RfFunction) proposalElement)
				.printArguments(typesResolver, true, null, false,
						true, 
						MethodSignatureUseCase.CONTENT_ASSIST_PROPOSAL, false);
		displayString = getElementName((RfFunction) proposalElement)
				+ "(" + parameters + "): " + methodType;
		String end;
		// An extern override inserts only "name(args);", with arguments in the override
		// code-generation form, instead of the generated body.
		if (isExtern) {
			parameters = ((RfFunction) proposalElement)
					.printArguments(typesResolver, true, null, false,
							true, MethodSignatureUseCase.METHOD_OVERRIDE_CODE_GENERATION, false);
			end = getElementName((RfFunction) proposalElement)
					+ "(" + parameters + ")";
			replacement = end;
			replacement += ";";
			appendSemicolon = true;
		} else {
			replacement = signature;
		}
		
		// A block comment at the very start of the replacement, or right after the added space,
		// moves to suffix with every line prefixed by the caret line's indent plus a trailing
		// separator; the replacement drops the comment and the line separator expected to follow
		// it.
		Matcher matcher = DVTStringUtil.blockCommentPattern.matcher(replacement);
		if (matcher.find()) {
			if (matcher.start() == 0 || (addSpace && matcher.start() == 1)) {
				String spaces = DVTDocumentUtils.getLineIndent(offset, document);
				suffix = DVTStringUtil.mapLines(matcher.group(), newLine, (String line, Integer integer) -> spaces + line);
				suffix += newLine;
				replacement = (addSpace ? " " : "") + replacement.substring(matcher.end() + newLine.length());
			}
		}
	}
	
	private void applyOverrideConstraint(IEditorPart editorPart, String newLine) {
		// Reads the keyword, extern and static flags before unwrapping to the constraint.
		boolean hasFunctionKw = ((R2LOverrideConstraint) proposalElement).hasConstraintKeyword();
		boolean isExtern = ((R2LOverrideConstraint) proposalElement).hasExtern();
		boolean isStatic = ((R2LOverrideConstraint) proposalElement).isStatic();
		proposalElement = ((R2LOverrideConstraint) proposalElement).getConstraint();
		overrideConstraint = true;
		RfNamedElement parentElement = null;
		if (scope instanceof IRfNamedElement) {
			parentElement = (RfNamedElement) scope;
		} else if (scope instanceof IRfDefElement) {
			parentElement = (RfNamedElement) ((IRfDefElement) scope)
					.getNamedElement();
		}
		
		String signature = "";
		try {
			if (hasFunctionKw) {
				IRegion offsetRegion = null;
				VlogWordFinder wf = VlogWordFinder.getInstance();
				// With the keyword typed, the loop walks back word by word from just before the
				// prefix, moving flag to one before each word found, until no earlier
				// non-whitespace is found; flag++ then points at the first character of that run.
				// If nothing precedes the prefix, flag ends at the prefix start and the prefix is
				// unchanged.
				int flag = offset - prefix.length() - 1;
				int lastEnd;
				do {
					lastEnd = DVTDocumentUtils.findNonWhitespaceOffsetStrict(document,
							flag, false,
							"__vlog_partitioning", false, true);
					
					offsetRegion = wf.findWord(document, lastEnd);
					if (offsetRegion != null && lastEnd != -1) {
						flag = offsetRegion.getOffset() - 1;
					}
				} while (lastEnd != -1);
					
				flag++;
				if (document != null) {
					prefix = document.get(flag, offset - flag);
				}
			}
			
			// Extern constraints get a prototype built with the editor field, others an override
			// implementation for the enclosing element; both receive isStatic. A
			// BadLocationException is logged and leaves signature empty.
			if (isExtern) {
				signature = VlogConstraintUtils.createConstraintPrototypeWithOptions(editor, document, 
						(RfConstraint) proposalElement, offset, true, isStatic, false, true);
			} else {
				signature = VlogConstraintUtils.createOverrideImplementation(parentElement,
						(RfConstraint) proposalElement, offset, editorPart, false, isStatic);
			}
		} catch (BadLocationException ignored) {
			//IDocument location can throw exception expected
			DVTLogger.INSTANCE.logError(ignored);
		}

		if (signature.contains("${")) {
			hasPlaceholders = true;
		}
		
		// The label is only the constraint name; the action and enclosing class appear in the
		// tooltip description.
		displayString = getElementName((RfConstraint) proposalElement);
		
		replacement = signature;
			
		Matcher matcher = DVTStringUtil.blockCommentPattern.matcher(replacement);
		
		// Same block-comment move as for functions, but only at position 0, since no space is
		// prepended here.
		String spaces = DVTDocumentUtils.getLineIndent(offset, document);
		if (matcher.find()) {
			if (matcher.start() == 0) {
				suffix = DVTStringUtil.mapLines(matcher.group(), newLine, (String line, Integer integer) -> spaces + line);
				suffix += newLine;
				replacement = replacement.substring(matcher.end() + newLine.length());
			}
		}
	}
	
	/**
	 * Returns the text that follows the name in a call, starting with the opening parenthesis;
	 * non-functions get an empty string.
	 */
	private String buildArgumentTemplate(String newLine) {
		String desc = "";
		if (!(proposalElement instanceof RfFunction)) {
			return desc;
		}

		// No arguments gives "()"; the two preferences then choose multi-line layouts for ordered
		// and for named arguments.
		List<RfField> args = ((RfFunction) proposalElement)
				.getArgumentsWithPrefix("", 2);
		if (args == null || args.isEmpty()) {
			return desc + "()";
		}

		boolean putOneLineOrdered = VlogPlugin.getInstance().getLspStore()
				.getBoolean("ca.multi_line_ordered_arguments");

		boolean putOnOneLine = VlogPlugin.getInstance().getLspStore()
				.getBoolean("ca.multi_line_named_arguments");
		
		boolean multiLine = putOnOneLine;

		// When Utils.isConfigEnabled() is false, arguments are positional, rendered for a method
		// call. With the ordered preference each ", " gets a line break and the parentheses sit on
		// their own lines, so "a, b" spreads over four lines.
		if (!Utils.isConfigEnabled()) {
			String parameters = ((RfFunction) proposalElement)
					.printArguments(typesResolver, offset, false, scope,
							true, false, MethodSignatureUseCase.METHOD_CALL, includeDefaults, showDefaults);
			if (parameters == null) {
				return desc + "()";
			}
			
			String simpleParameterList = stripTrailingComma(parameters);

			if (putOneLineOrdered) {
				simpleParameterList = simpleParameterList.replaceAll(", ", ", " + newLine);
			}

			if (simpleParameterList.isEmpty()) {
				desc += "()";
			} else {
				desc += putOneLineOrdered ? "(" + newLine : "(";
				desc += simpleParameterList;
				desc += putOneLineOrdered ? (newLine + ")") : ")";
			}
		} else {
			// Otherwise arguments are named as ".a(${a})". With two or more, arguments having an
			// initial value are dropped unless showDefaults is set, and each kept argument that is
			// not last gets a comma. For a and b where b has a default, "(.a(${a}), " is stripped
			// to "(.a(${a})" and closed as "(.a(${a}))".
			desc += "(";
			Iterator<RfField> argsIt = args.iterator();
			if (args.size() != 1) {
				while (argsIt.hasNext()) {
					RfField field = argsIt.next();

					String argName = field.getName();
					// Arguments without a name are skipped entirely.
					if (argName == null) {
						continue;
					}
					boolean skip = field.getInitialValue(false) != null;

					// With the named multi-line preference each argument starts on a new line and
					// the closing parenthesis gets its own line.
					String argDesc = multiLine ? newLine + "." + argName + "(${" + argName + "})"
							: "." + argName + "(${" + argName + "})";
					desc += skip && !showDefaults ? "" : argDesc;

					if (argsIt.hasNext() && !(skip && !showDefaults)) {
						desc += ", ";
					}
				}
				
				desc = stripTrailingComma(desc);
				
				desc += multiLine ? newLine + ")" : ")";
			} else {
				// A single argument is always placed on one line; a null name gives "()".
				boolean skip = args.get(0).getInitialValue(false) != null;
				String argName = args.get(0).getName();
				if (argName == null) {
					return "()";
				}

				String argDesc = "." + argName + "(${" + argName + "})";
				desc += skip && !showDefaults ? "" : argDesc;
				desc += ")";
			}
		}

		return desc;
	}
	
	protected String stripTrailingComma(String parameters) {
		String txt = parameters;
		// Only text ending in ", " changes; then every trailing space and comma is removed, so "a,
		// b, , " becomes "a, b" while "a," is returned as is.
		if (!parameters.isEmpty() && txt.endsWith(", ")) {
			int lastIndex = txt.length() - 1;
			while (lastIndex >= 0) {
				char c = txt.charAt(lastIndex);
				if (c == ' ' || c == ',') {
					lastIndex--;
				} else {
					break;
				}
			}
			txt = txt.substring(0, lastIndex + 1);
		}
		return txt;
	}

	private String getElementName(IRfNamedElement elem) {
		// SystemVerilog escaped identifiers start with a backslash and end at whitespace, so an
		// escaped name is written as a backslash, the name and a terminating space.
		return elem.isEscaped() ? "\\" + elem.getName() + " " : elem.getName();
	}

	private StringBuilder formatLines(int columnCount, String content) {
		// Wraps content at columnCount columns; every call here passes 40.
		return DVTStringUtil.wrapText(columnCount, content);
	}

	/**
	 * Always true, so JFace content assist may insert this proposal automatically when it is the
	 * only one.
	 */
	public boolean isAutoInsertable() {
		return true;
	}

	/**
	 * Meaningful only after computeProposalStrings; before that it holds the int default 0, and
	 * the same holds for the length.
	 */
	public int getReplacementOffset() {
		return replacementOffset;
	}

	public int getReplacementLength() {
		return replacementLength;
	}

	/**
	 * Converts plain text to html.
	 * 
	 * @param text
	 *            the plain text.
	 * @return the html text.
	 */
	protected String toHtmlText(String text) {
		return DVTStringUtil.textToHtml(text);
	}

	/**
	 * Used only where a function name with argument placeholders has its '$' characters replaced.
	 */
	protected abstract String getLineDelimiter();

	/**
	 * Editor part whose line separator is used for generated text and which is passed to the body
	 * generators.
	 */
	protected abstract IEditorPart getEditorPart();

	protected String getActionVerb() {
		// For override functions: a predefined constructor, or a predefined function that
		// overrides nothing, is implemented, other predefined ones overridden; pure functions are
		// implemented; virtual functions and constructors overridden. Any other override function
		// falls through to the checks below and, with no other flag set, gets an empty verb.
		if (overrideFunction) {
			RfFunction rfFunction = (RfFunction) proposalElement;
			
			if (rfFunction.isPredefined()) {
				if (rfFunction.isConstructor()) {
					return "Implement ";
				} else if (RfBatchUtils.findOverriddenFunction(rfFunction, true) == null) {
					return "Implement ";
				} else {
					return "Override ";
				}
			} else if (rfFunction.isPure()) {
				return "Implement ";
			} else if (rfFunction.isVirtual() || rfFunction.isConstructor()) {
				return "Override ";
			}
		}
		
		// Extern implementations and overridden constraints have fixed verbs.
		if (externFunction) {
			return "Implement ";
		}
		
		if (overrideConstraint) {
			return "Override ";
		}

		return "";
	}

	protected String getProposalDescription() {
		// Builds labels such as "Override constraint from class 'c'", "Implement extern task from
		// class 'base'" or "Override predefined function"; predefined functions omit the class.
		// Outside override and extern proposals it returns an empty string.
		if (overrideConstraint) {
			StringBuilder desc = new StringBuilder();

			desc.append(getActionVerb());

			desc.append("constraint");
			
			appendEnclosingClass((RfConstraint) proposalElement, desc);
			
			return desc.toString();
		}
		
		if (!overrideFunction && !externFunction) {
			return "";
		}
		
		// Here overrideFunction or externFunction is set, so proposalElement has already been
		// unwrapped to the function.
		RfFunction rfFunction = (RfFunction) proposalElement;
		
		StringBuilder desc = new StringBuilder();

		desc.append(getActionVerb());

		if (overrideFunction && rfFunction.isPredefined()) {
			desc.append("predefined ");
		} else if (externFunction) {
			desc.append("extern ");
		}

		if (rfFunction.isConstructor()) {
			desc.append("constructor");
		} else if (rfFunction.isTask()) {
			desc.append("task");
		} else {
			desc.append("function");
		}

		if (rfFunction.isPredefined()) {
			return desc.toString();
		}

		appendEnclosingClass(rfFunction, desc);

		return desc.toString();
	}
	
	private void appendEnclosingClass(RfNamedElement namedElement, StringBuilder desc) {
		// Looks for an enclosing scope of any of the three class kinds and casts it to RfClass;
		// without one nothing is appended. Interface classes are named "interface class".
		Set<Class<? extends IRfScope>> classTypes = new HashSet<Class<? extends IRfScope>>();
		classTypes.add(RfClass.class);
		classTypes.add(RfSpecializedClass.class);
		classTypes.add(RfPredefinedClass.class);
		RfClass enclosingClass = (RfClass) namedElement.getEnclosingScope(classTypes);
		if (enclosingClass == null) {
			return;
		}
		desc.append(" from ");

		String type = enclosingClass.isInterfaceClass() ? "interface class"
				: "class";
		desc.append(type + " '" + enclosingClass.getName() + "'");
	}

	protected ParserPath getParserPath() {
		return parserPath;
	}

	public boolean isOverrideConstraint() {
		// True only while proposalElement is still the wrapper; once applyOverrideConstraint
		// unwraps it this returns false, which is why isOverride also checks the flags.
		return proposalElement instanceof R2LOverrideConstraint;
	}
}
