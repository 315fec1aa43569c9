package ro.evvono.pssdt.ui.editor.contentassist;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension4;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension5;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.jface.text.templates.TemplateVariable;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTProjectionViewer;
import ro.evvono.dvt.ui.editor.DVTProposalContextInformation;
import ro.evvono.dvt.ui.editor.DvtContextInformationType;
import ro.evvono.dvt.ui.editor.contentasisst.IDVTCompletionProposal;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;
import ro.evvono.dvt.ui.editor.textchanges.DVTFileModificationValidator;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTExitPolicyConfig;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.pssdt.model.reflection.IRfScope;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.util.RfUtils;
import ro.evvono.pssdt.r2lparser.R2LCoverpointArg;
import ro.evvono.pssdt.r2lparser.R2LDummyElement;

/**
 * Represents an auto-completion proposal for a reflection element.
 *
 */
public class RfLazyCompletionProposal implements IDVTCompletionProposal,
		ICompletionProposalExtension4, ICompletionProposalExtension5 {
	private Object fCandidate;
	private String fPrefix;
	private int fOffset;

	private String fReplacementString;
	private String fDisplayString;
	private Image fImage;
	private DVTTooltipContent fAdditionalProposalInfo;
	private int fReplacementOffset;
	private int fReplacementLength;
	private int fCursorPosition;
	private boolean fAlreadyComputed;
	private IContextInformation fContextInformation;
	private ITextViewer fTextViewer;

	/** Represents the TemplateProposal used to auto-complete functions and tasks. */
	private TemplateProposal fTemplateProposal;

	private boolean fUseTemplate;

	/** True if this proposal is for auto-inserting an instantiation for a class reference. */
	private boolean fIsInstantiation;

	/** Linked position provider for this content assist session. */
	private DVTLinkedPositionProvider fLinkedPositionProvider;

	/** The prefix used for linked position. */
	private static final String CATEGORY = "CONTENT_ASSIST_PROPOSAL";

	/** The offset of the first function/task parameter placed in the linked mode model. */
	private int firstParameterOffset;

	/** The length of the first parameter placed in the linked mode model. */
	private int firstParameterLength;

	/** The function parameters of the proposal element in string format. */
	private String fFunctionArguments;

	/** The editor in which auto-completions are provided. */
	private DVTEditor fEditor;

	/** The initial scope for the auto-completion. */
	private IRfScope fInitialScope;

	/** True if the linked mode exits on a semicolon rather than on a closing parenthesis. */
	private boolean fCandidateHasSemiColon;

	/**
	 * Creates a content assist proposal. The proposal might return 2 types of
	 * values:
	 * <ul>
	 * <li>standard DocumentTemplate if there are parameters</li>
	 * <li>a simple string
	 * </ul>
	 * 
	 * @param viewer the viewer
	 * @param candidate the default or class element candidate
	 * @param currentWord the word with which the proposal completion is started
	 * @param offset the location in the document where the content assist dialog is opened.
	 * @param isInstantiation if set to true, this proposal refers to a class reference, and this
	 *            will make it an auto-instance proposal.
	 * @param scope the initial scope for the auto-completion
	 * @param contextInformation context information for the candidate
	 */
	public RfLazyCompletionProposal(ITextViewer viewer, Object candidate,
			String currentWord, int offset, boolean isInstantiation, IRfScope scope,
			IContextInformation contextInformation) {
		fTextViewer = viewer;
		fCandidate = candidate;
		fPrefix = currentWord;
		fOffset = offset;
		fIsInstantiation = isInstantiation;
		fContextInformation = contextInformation;
		fInitialScope = scope;

		// get the editor

		fEditor = fTextViewer instanceof DVTProjectionViewer ? ((DVTProjectionViewer) fTextViewer)
				.getEditor()
				: (DVTEditor) DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();

		// prepare linked mode model
		fLinkedPositionProvider = new DVTLinkedPositionProvider(fEditor, new LinkedModeModel(),
				CATEGORY + this.toString(), true);
	}

	/*
	 * @see ICompletionProposal#apply(IDocument)
	 */
	@Override
	public void apply(final IDocument document) {
		try {
			DVTFileModificationValidator.validateEditable(fTextViewer);
			if (!fPrefix.isEmpty()) {
				final Object[] p = DVTDocumentUtils.findNonWhitespaceCharAndOffset(document,
						fOffset, false, "__pss_partitioning");
				if (p != null) {
					final int charOffset = (Integer) p[1];
					// If a code character follows the caret closer than the prefix end, the
					// replacement start is pulled back so the prefix still ends at that character.
					if (charOffset < fReplacementOffset + fPrefix.length()) {
						fReplacementOffset = charOffset - fPrefix.length();
					}
				}
			}
			// The template proposal is reset so that getSelection only reports the first parameter
			// region when this apply call built a new template.
			fTemplateProposal = null;
			// Runs only once per proposal because fAlreadyComputed stays true, so the replacement
			// offset set just above is overwritten here only on the first computation.
			internalComputeProposal();

			// Placeholder elements insert nothing; their replacement string is empty and the
			// document is left untouched.
			if (fCandidate instanceof R2LDummyElement) {
				return;
			}

			if (fUseTemplate) {
				// prepare the template context
				final IRegion region = new Region(fReplacementOffset, fReplacementLength);
				final TemplateContext context = createContext(document, region);
				final Template template = new Template("",
						fDisplayString,
						"ro.evvono.pssdt.templates.contextType.unknown",
						fReplacementString, true);
				// prepare the template buffer
				final TemplateBuffer templateBuffer = context.evaluate(template);
				// The evaluated buffer replaces the raw template text, so the inserted string no
				// longer contains the ${...} markers.
				fReplacementString = templateBuffer.getString();
				// Regions must be computed after evaluation, because variable offsets refer to the
				// evaluated buffer, not to the raw template text.
				final List<IRegion> linkedPositionRegions = computeLinkedPositionRegionsFromTemplate(templateBuffer);
				// replace selection with local template before entering the linked mode
				document.replace(fReplacementOffset, fReplacementLength, fReplacementString);
				// create the template proposal
				fTemplateProposal = new TemplateProposal(template, context, region, fImage, 1);
				// enter linked mode in the editor

				if (linkedPositionRegions != null && !linkedPositionRegions.isEmpty()
						&& fLinkedPositionProvider != null) {
					// The first region becomes the initial selection reported by getSelection, so
					// the caret lands on the first parameter.
					IRegion firstRegion = null;
					for (final IRegion linkedPosRegion : linkedPositionRegions) {
						if (firstRegion == null) {
							firstRegion = linkedPosRegion;
						}
						fLinkedPositionProvider.applyRegion(
								linkedPosRegion.getOffset(), linkedPosRegion.getLength(),
								document);
					}
					if (firstRegion != null) {
						firstParameterOffset = firstRegion.getOffset();
						firstParameterLength = firstRegion.getLength();
					}

					String functionName = "";
					if (fCandidate instanceof RfNamedElement) {
						functionName = ((RfNamedElement) fCandidate).getName();
					}
					// Start and end offsets are computed separately; the flag pair differs only in
					// the sixth argument, and the end is reduced by one.
					final int contextInformationStartOffset = PSSParameterHintsUtils
							.getContextInformationOffset(
									document, fReplacementOffset, fInitialScope, functionName,
									fEditor, false, true);
					final int contextInformationEndOffset = PSSParameterHintsUtils
							.getContextInformationOffset(
									document, fReplacementOffset, fInitialScope, functionName,
									fEditor, true, true) - 1;
					// Context information is replaced only when both offsets were found and the
					// candidate has arguments; otherwise the value passed to the constructor is
					// kept.
					if (contextInformationStartOffset >= 0 && contextInformationEndOffset >= 0
							&& fFunctionArguments != null) {
						fContextInformation = new DVTProposalContextInformation(
								DvtContextInformationType.ARGUMENTS_OR_ORDERED_PORT_CONNECTIONS,
								fDisplayString, fFunctionArguments,
								contextInformationStartOffset,
								contextInformationEndOffset - contextInformationStartOffset,
								"__pss_partitioning");
					}

					// Linked mode exits on ';' or ')' depending on fCandidateHasSemiColon, which
					// nothing shown here sets, so it stays false and ')' is used.
					final DVTExitPolicyConfig config = new DVTExitPolicyConfig(
							true,
							fCandidateHasSemiColon ? ';' : ')', fReplacementOffset,
							"__pss_partitioning");
					fLinkedPositionProvider.insertExitPolicy(document, config);
				}
				return;
			} else if (fCandidate instanceof RfNamedElement) {
				if (fPrefix.isEmpty()) {
					// If the completion was invoked with the scope (auto-completion within if, loop etc. without prefix)
					// then leave an empty space at the beginning of the completion.
					if (Character.isJavaIdentifierPart(document.getChar(fOffset - 1))) {
						fReplacementString = " " + fReplacementString;
						// The cursor moves one position to account for the inserted leading space.
						++fCursorPosition;
					}
				}
			}
			document.replace(fReplacementOffset, fReplacementLength, fReplacementString);
		} catch (final Exception ex) {
		}
	}

	/**
	 * Compute the linked position regions using the template buffer.
	 *
	 * @param templateBuffer the template buffer
	 * @return the list of regions for the linked positions
	 */
	private List<IRegion> computeLinkedPositionRegionsFromTemplate(final TemplateBuffer templateBuffer) {
		// Each occurrence of every variable becomes its own region, with the variable name's
		// length as the region length; for a variable "a" at offsets 3 and 10 with replacement
		// offset 100, the regions are (103,1) and (110,1).
		final List<IRegion> linkedPositionRegions = new ArrayList<IRegion>();
		final TemplateVariable[] templateVariables = templateBuffer.getVariables();
		if (templateVariables == null) {
			return linkedPositionRegions;
		}
		for (final TemplateVariable templateVariable : templateVariables) {
			final int[] templateOffsets = templateVariable.getOffsets();
			if (templateOffsets != null) {
				final String templateVarName = templateVariable.getName();
				for (final int offset : templateOffsets) {
					linkedPositionRegions.add(new Region(fReplacementOffset + offset, templateVarName.length()));
				}
			}
		}
		return linkedPositionRegions;
	}

	/**
	 * Creates a template context for the given document region.
	 */
	protected TemplateContext createContext(final IDocument document, final IRegion region) {
		// Only a fixed, otherwise unregistered context type is used, so no template variable
		// resolvers are added here.
		final TemplateContextType contextType = new TemplateContextType("ro.evvono.pssdt.templates.contextType.unknown", "dummy");
		return new DocumentTemplateContext(contextType, document, region.getOffset(), region.getLength());
	}

	/*
	 * @see ICompletionProposal#getSelection(IDocument)
	 */
	@Override
	public Point getSelection(final IDocument document) {
		internalComputeProposal();
		// Without a template or without arguments, the caret goes to the end of the inserted text
		// with no selection.
		if (fTemplateProposal == null || fFunctionArguments == null || fFunctionArguments.isEmpty()) {
			return new Point(fReplacementOffset + fCursorPosition, 0);
		}
		return new Point(firstParameterOffset, firstParameterLength);
	}

	/*
	 * @see ICompletionProposal#getContextInformation()
	 */
	@Override
	public IContextInformation getContextInformation() {
		internalComputeProposal();
		return fContextInformation;
	}

	/*
	 * @see ICompletionProposal#getImage()
	 */
	@Override
	public Image getImage() {
		internalComputeProposal();
		return fImage;
	}

	/*
	 * @see ICompletionProposal#getAdditionalProposalInfo()
	 */
	@Override
	public String getAdditionalProposalInfo() {
		if (fAdditionalProposalInfo == null) {
			computeAdditionalProposalInfo();
		}
		// The line-break delimiter is added only when a signature exists, so an empty signature
		// does not leave leading blank lines.
		final String delimiter = fAdditionalProposalInfo.getSignature().isEmpty() ? "" : "<br><br>";
		final String result =
				fAdditionalProposalInfo.getSignature() + delimiter
						+ fAdditionalProposalInfo.getShallow() + fAdditionalProposalInfo.getComment()
						+ fAdditionalProposalInfo.getUpfSignature() + fAdditionalProposalInfo.getDebugInfo();
		// The plain-text form is truncated to 300 characters plus "..."; the cut can fall inside
		// an HTML tag.
		if (result.length() > 300) {
			return result.substring(0, 300) + "...";
		}
		return result;
	}

	@Override
	public Object getAdditionalProposalInfo(final IProgressMonitor monitor) {
		if (fAdditionalProposalInfo == null) {
			computeAdditionalProposalInfo();
		}

		// Depending on the preference, the old tooltip returns the truncated HTML string,
		// otherwise the structured content object.
		if (CommentUtils.getInstance().isOldVerbatim()) {
			return getAdditionalProposalInfo();
		} else {
			return fAdditionalProposalInfo;
		}
	}

	/**
	 * Compute the additional information used for this proposal. The information complexity is based
	 * on how the old tool tip functionality works.
	 */
	private void computeAdditionalProposalInfo() {
		fAdditionalProposalInfo = new DVTTooltipContent();

		final DVTTooltipContent tooltipContent = new DVTTooltipContent();
		String comment = null;
		// For placeholder elements the signature text is used as the comment, and both parts are
		// wrapped at 40 characters.
		if (fCandidate instanceof R2LDummyElement) {
			comment = ((R2LDummyElement) fCandidate).getSignature();
			fAdditionalProposalInfo.setContent(
					DVTTooltipContent.TooltipContent.SIGNATURE,
					LSUtils.INSTANCE.partiallyEscapeHTML(textWrap(40, fDisplayString).toString()));
			fAdditionalProposalInfo.setContent(DVTTooltipContent.TooltipContent.COMMENT, textWrap(40, comment).toString());
			return;
		}
		if (fCandidate instanceof IRfNamedElement) {
			RfUtils.getTooltipFormattedText((IRfNamedElement) fCandidate, fEditor, tooltipContent);
			fAdditionalProposalInfo.setContent(DVTTooltipContent.TooltipContent.SIGNATURE, tooltipContent.getSignature());
			fAdditionalProposalInfo.setContent(DVTTooltipContent.TooltipContent.COMMENT, tooltipContent.getComment());
			fAdditionalProposalInfo.setContent(DVTTooltipContent.TooltipContent.PREFERENCE, tooltipContent
					.getPreference());
		} else {
			// Reached for candidates that are neither named nor placeholders; comment is still
			// null here.
			fAdditionalProposalInfo.setContent(DVTTooltipContent.TooltipContent.SIGNATURE, "");
			fAdditionalProposalInfo.setContent(DVTTooltipContent.TooltipContent.COMMENT, comment);
		}
	}

	/*
	 * @see ICompletionProposal#getDisplayString()
	 */
	@Override
	public String getDisplayString() {
		internalComputeProposal();
		if (fDisplayString != null) {
			return fDisplayString;
		}
		return fReplacementString;
	}

	/**
	 * Compute the proposal string.
	 */
	private void internalComputeProposal() {
		if (fAlreadyComputed) {
			return;
		}
		fUseTemplate = false;
		// The flag is set before the null check, so a null candidate is never recomputed and
		// leaves every field at its default.
		fAlreadyComputed = true;

		String candidateName = null;
		int cursorOffset = 0;
		if (fCandidate == null) {
			return;
		}
		fReplacementString = fPrefix;
		fDisplayString = "";
		// Uses the editor resolved in the constructor, whatever the viewer type.
		final String lineDelimiter = DVTDocumentCommon.getLineSeparator(fEditor);
		//For field/method name
		if (fCandidate instanceof IRfNamedElement) {
			candidateName = ((IRfNamedElement) fCandidate).getName();
			fImage = ((IRfNamedElement) fCandidate).getImage();
		}
		if (fCandidate instanceof R2LDummyElement) {
			fReplacementString = "";
			// candidateName is set only when the element also implements IRfNamedElement,
			// otherwise the display string is null.
			fDisplayString = candidateName;
			fReplacementOffset = fOffset;
			fReplacementLength = 0;
			fCursorPosition = 0;
			return;
		}

		// length for replacement is prefix
		fReplacementOffset = fOffset - fPrefix.length();
		fReplacementLength = fPrefix.length();

		final Point selectedRange = fTextViewer.getSelectedRange(); // get the selection. for multiple lines selection
		// With no prefix and a selection starting at the caret, the selected text is replaced as
		// well.
		if (fReplacementLength == 0 && selectedRange.x == fReplacementOffset) {
			fReplacementLength = selectedRange.y;
		}

		if (fCandidate instanceof RfMethod) {
			fDisplayString = candidateName;
			fReplacementString = candidateName;
			final String arguments = ((RfMethod) fCandidate).getArgs(true, true, false);
			if (arguments != null && arguments.length() > 0) {
				fDisplayString += "(" + arguments + ")";
			} else {
				fDisplayString += "()";
			}

			fFunctionArguments = arguments;
			// A template is used only when there are arguments to turn into linked positions.
			fUseTemplate = (arguments != null && arguments.length() > 0);

			cursorOffset = 0;

			fReplacementString += this.getFunctionArgumentsReplacement(lineDelimiter);
		} else if (fCandidate instanceof R2LCoverpointArg) {
			fReplacementString = candidateName + "(${})";
			fUseTemplate = true;
			// The offset of one places the caret inside the parentheses, after "name(".
			cursorOffset = 1;
			fDisplayString = candidateName;
		} else {
			fReplacementString = candidateName;
			fDisplayString = candidateName;
		}

		// Computes the cursor offset if the proposal is a template proposal
		if (fUseTemplate) {
			// For templates the cursor is measured from the display string, not from the
			// replacement string, whose length differs once lines are formatted.
			fCursorPosition = (fDisplayString == null) ? 0 : fDisplayString.length() + cursorOffset;
		} else {
			fCursorPosition = (fReplacementString == null) ? 0 : fReplacementString.length();
		}
	}

	/**
	 * Get the formatted replacement string for the function parameters.
	 *
	 * @param lineDelimiter the current line delimiter
	 * @return the formatted replacement string
	 */
	private String getFunctionArgumentsReplacement(final String lineDelimiter) {
		final StringBuilder replacementString = new StringBuilder();
		if (!(fCandidate instanceof RfMethod)) {
			return replacementString.toString();
		}
		final List<RfField> arguments = ((RfMethod) fCandidate).getArguments();
		if (arguments == null || arguments.isEmpty()) {
			replacementString.append("()");
			return replacementString.toString();
		} else if (!DVTPlugin.getInstance().getPreferenceStore()
				.getBoolean("ca.insert_named_arguments")) {
			replacementString.append("(");
			replacementString.append(((RfMethod) fCandidate).getArgs(true, false, true));
			replacementString.append(")");
			return replacementString.toString();
		}
		replacementString.append("(");
		// Several arguments go one per line as "name => ${name}"; a single argument stays on the
		// same line.
		if (arguments.size() != 1) {
			final Iterator<RfField> it = arguments.iterator();
			while (it.hasNext()) {
				final String elementName = it.next().getName();
				replacementString.append(lineDelimiter)
						.append(elementName)
						.append(" => ${")
						.append(elementName)
						.append("}");
				if (it.hasNext()) {
					replacementString.append(", ");
				}
			}
			replacementString.append(lineDelimiter).append(")");
		} else {
			// Here the RfField object itself is appended, so its string form is used rather than
			// getName().
			replacementString.append(arguments.get(0)).append(" => ${")
					.append(arguments.get(0)).append("})");
		}

		final IRegion region = new Region(fReplacementOffset, fReplacementLength);
		// The named-argument text is formatted relative to the replacement region and prefix
		// before insertion.
		return RfLazyAutoInstanceProposal.formatReplacementString(
				replacementString.toString(), region, fTextViewer, true, null, fPrefix);
	}

	/**
	 * @return true if this proposal is only a placeholder and inserts nothing
	 */
	public boolean isNoProposal() {
		return fCandidate instanceof R2LDummyElement;
	}

	@Override
	public boolean isAutoInsertable() {
		return true;
	}

	/**
	 * Adds line wrap to the text.
	 *
	 * @param lineLength the desired maximum line length of each line
	 * @param text the text to line wrap
	 * @return the formatted text
	 */
	private StringBuilder textWrap(final int lineLength, final String text) {
		return DVTStringUtil.wrapText(lineLength, text);
	}
}
