package ro.evvono.msdldt.ui.editor.contentassist;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension4;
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
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTProjectionViewer;
import ro.evvono.dvt.ui.editor.DVTProposalContextInformation;
import ro.evvono.dvt.ui.editor.DvtContextInformationType;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.editor.contentasisst.IDVTCompletionProposal;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;
import ro.evvono.dvt.ui.editor.textchanges.DVTFileModificationValidator;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTExitPolicyConfig;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.msdldt.core.MSDLPlugin;
import ro.evvono.msdldt.model.reflection.IRfScope;
import ro.evvono.msdldt.model.reflection.RfMethod;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.util.RfUtils;
import ro.evvono.msdldt.r2lparser.R2LCoverpointArg;
import ro.evvono.msdldt.r2lparser.R2LDummyElement;

public class RfLazyCompletionProposal implements
		IDVTCompletionProposal,
		ICompletionProposalExtension4 {

	private Object fCandidate;

	/**
	 * The word typed before the caret.
	 */
	private String fPrefix;

	/**
	 * Refers to the last caret offset.
	 */
	private int fOffset;

	private String fReplacementString;

	private String fDisplayString;

	private Image fImage;

	private String fAdditionalProposalInfo;

	private int fReplacementOffset;

	private int fReplacementLength;

	private int fCursorPosition;

	private boolean fAlreadyComputed;

	private IContextInformation fContextInformation;

	private ITextViewer fTextViewer;

	private TemplateProposal fTemplateProposal;

	private boolean fUseTemplate;

	private boolean fIsInstantiation;

	private DVTLinkedPositionProvider fLinkedPositionProvider;

	private static final String CATEGORY = "CONTENT_ASSIST_PROPOSAL"; //$NON-NLS-1$

	private int firstParameterOffset;

	private int firstParameterLength;

	private String fFunctionArguments;

	private DVTEditor fEditor;

	private IRfScope fInitialScope;


	private boolean fCandidateHasSemiColon;


	public RfLazyCompletionProposal(final ITextViewer textViewer,
			final Object candidate,
			final String currentWord,
			final int currentOffset,
			final boolean isInstantiation,
			final IRfScope initialScope,
			final IContextInformation information) {

		fTextViewer = textViewer;
		fCandidate = candidate;
		fPrefix = currentWord;
		fOffset = currentOffset;
		fIsInstantiation = isInstantiation;
		fContextInformation = information;
		fInitialScope = initialScope;

		fEditor = fTextViewer instanceof DVTProjectionViewer
				? ((DVTProjectionViewer) fTextViewer).getEditor()
				: (DVTEditor) DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();

		fLinkedPositionProvider = new DVTLinkedPositionProvider(fEditor, new LinkedModeModel(), new StringBuilder(CATEGORY).append(this.toString()).toString(), true);
	}

	/**
	 * Insert the proposal replacing the specified region.
	 *
	 * @param document The document to apply on.
	 */
	@Override
	public void apply(IDocument document) {

		try {

			DVTFileModificationValidator.validateEditable(fTextViewer);

			if (!fPrefix.isEmpty()) {

				// if after last content char offset exists white spaces then it means the prefix is the previous token, eg: uvm_reg_item::LOW (only if the string is not empty)

				Object[] lastContentOffsetAndCharOffset = DVTDocumentUtils.findNonWhitespaceCharAndOffset(document, fOffset, false, "__msdl_partitioning"); //0 - lastContentOffset, 1 - lastContentCharOffset

				if (lastContentOffsetAndCharOffset != null) {
					int lastContentCharOffset = (int) lastContentOffsetAndCharOffset[1];

					// The prefix is assumed to end at the last code character before the caret. If
					// whitespace separates them, the replacement start is pulled back. For
					// example, prefix "LOW" with the last code char offset 20 and a replacement
					// offset of 25 gives a new offset of 17.
					if (lastContentCharOffset < fReplacementOffset + fPrefix.length()) {
						fReplacementOffset = lastContentCharOffset - fPrefix.length();
					}
				}
			}

			/* The replacement region is different as the prefix length when after invoking the proposal the cursor was between characters of scheduled word */
			fTemplateProposal = null;
			internalComputeProposal();

			// Placeholder candidates insert nothing; internalComputeProposal already set an empty
			// replacement at the caret.
			if (fCandidate instanceof R2LDummyElement) {
				return;
			}


			if (fUseTemplate) {

				IRegion region = new Region(fReplacementOffset, fReplacementLength);
				TemplateContext templateContext = createContext(document, region);

				/* Create template */
				final Template template = new Template("", fDisplayString, "ro.evvono.msdldt.templates.contextType.unknown", fReplacementString, true);

				/* Get a handle to the template buffer */
				final TemplateBuffer templateBuffer = templateContext.evaluate(template);

				/* Finally, we need updated the replacement string */
				fReplacementString = templateBuffer.getString();

				/* Compute linked positions using the template buffer */
				final List<IRegion> linkedPositions = computeLinkedPositionRegionsFromTemplate(templateBuffer);

				// apply the proposal
				document.replace(fReplacementOffset, fReplacementLength, fReplacementString);
				fTemplateProposal = new TemplateProposal(template, templateContext, region, fImage, 1);

				/* Now enter linked mode allowing the user to edit variables */
				if (!linkedPositions.isEmpty() && fLinkedPositionProvider != null) {

					IRegion firstLinkedPosRegion = null;

					for (final IRegion linkedPos : linkedPositions) {

						if (firstLinkedPosRegion == null) {
							firstLinkedPosRegion = linkedPos;
						}
						fLinkedPositionProvider.applyRegion(linkedPos.getOffset(), linkedPos.getLength(), document);
					}

					// The first linked region is remembered so getSelection can select the first
					// argument after insertion.
					if (firstLinkedPosRegion != null) {
						firstParameterOffset = firstLinkedPosRegion.getOffset();
						firstParameterLength = firstLinkedPosRegion.getLength();
					}

					String functionName = "";
					if (fCandidate instanceof RfNamedElement) {
						functionName = ((RfNamedElement) fCandidate).getName();
					}

					int contextInfoOffset = MSDLParameterHintsUtils.getContextInformationOffset(document, fReplacementOffset, fInitialScope, functionName, fEditor, false, true);
					// The stop offset is exclusive, hence the minus one. The context information
					// below is created only when both offsets were found, that is, when both are
					// non-negative.
					int contextInfoStopOffset = MSDLParameterHintsUtils.getContextInformationOffset(document, fReplacementOffset, fInitialScope, functionName, fEditor, true, true) - 1;

					if (contextInfoOffset >= 0 && contextInfoStopOffset >= 0 && fFunctionArguments != null) {
						fContextInformation = new DVTProposalContextInformation(DvtContextInformationType.ARGUMENTS_OR_ORDERED_PORT_CONNECTIONS,
								fDisplayString, fFunctionArguments, contextInfoOffset, contextInfoStopOffset - contextInfoOffset, "__msdl_partitioning");
					}

					// Linked mode is left on ';' when the candidate carries a semicolon, otherwise
					// on the closing parenthesis.
					char closingBracketChar = fCandidateHasSemiColon ? ';' : ')';
					DVTExitPolicyConfig policy = new DVTExitPolicyConfig(true, closingBracketChar,
							fReplacementOffset, "__msdl_partitioning");

					fLinkedPositionProvider.insertExitPolicy(document, policy);
				}

				return;
			}

			/* If the prefix is empty then we might need to add a space */
			if (fCandidate instanceof RfNamedElement &&
					fPrefix.isEmpty() && fOffset > 0 && Character.isJavaIdentifierPart(document.getChar(fOffset - 1))) {

				fReplacementString = new StringBuilder(" ").append(fReplacementString).toString();
				fCursorPosition++;
			}

			document.replace(fReplacementOffset, fReplacementLength, fReplacementString);

		} catch (final Exception e) {
		}
	}

	/**
	 * Each region is the template variable's offset relative to the inserted text, shifted by the
	 * replacement offset. Its length is the variable name's length, which relies on the evaluated
	 * buffer showing each variable as its own name.
	 */
	private List<IRegion> computeLinkedPositionRegionsFromTemplate(final TemplateBuffer templateBuffer) {

		final List<IRegion> regions = new ArrayList<>();

		final TemplateVariable[] variables = templateBuffer.getVariables();
		if (variables == null) {
			return regions;
		}

		for (final TemplateVariable variable : variables) {

			final int[] offsets = variable.getOffsets();
			if (offsets == null) {
				continue;
			}

			final String variableName = variable.getName();
			for (final int offset : offsets) {

				/* Create linked position */
				final IRegion linkedPos = new Region(fReplacementOffset + offset, variableName.length());
				regions.add(linkedPos);
			}
		}

		return regions;
	}

	/**
	 * Build the template context to be used by the completion proposal
	 *
	 * @param document The current document.
	 * @param region   The current region to be replaced.
	 *
	 * @return The template context to be used.
	 */
	protected TemplateContext createContext(final IDocument document, final IRegion region) {

		final TemplateContextType contextType = new TemplateContextType("ro.evvono.msdldt.templates.contextType.unknown", "dummy");
		return new DocumentTemplateContext(contextType, document, region.getOffset(), region.getLength());
	}

	/**
	 * Returns the region to be selected after applying this proposal.
	 *
	 * @param document The document to apply on.
	 * @return The region to be selected after applying this completion.
	 */
	public Point getSelection(final IDocument document) {

		internalComputeProposal();

		// The first parameter is selected only for a template-based proposal of a method with a
		// non-empty argument list. Every other case places a collapsed caret at the cursor
		// position.
		if (fTemplateProposal != null && fFunctionArguments != null && !fFunctionArguments.isEmpty()) {
			return new Point(firstParameterOffset, firstParameterLength);
		}

		return new Point(fReplacementOffset + fCursorPosition, 0);
	}

	/**
	 * Returns the context this proposal provides information for.
	 *
	 * @return The context this completion provides information for.
	 */
	public IContextInformation getContextInformation() {
		internalComputeProposal();
		return fContextInformation;
	}

	/**
	 * Returns the image to be shown in the content-assist window.
	 *
	 * @return The image this completion displays, possibly <code>null</code>.
	 */
	public Image getImage() {
		internalComputeProposal();
		return fImage;
	}

	/**
	 * Returns the information to be shown in any extra information pop-up
	 * window.
	 *
	 * @return The information this completion displays, possibly
	 *         <code>null</code>.
	 */
	public String getAdditionalProposalInfo() {
		if (fAdditionalProposalInfo == null) {
			// Compute the additional info proposal just in time
			computeAdditionalProposalInfo();
		}
		// Cut off the text if its too long (really bad layout things could
		// happen otherwise)
		if (fAdditionalProposalInfo.length() > 300) {
			return fAdditionalProposalInfo.substring(0, 300) + "...";
		} else {
			return fAdditionalProposalInfo;
		}
	}

	private void computeAdditionalProposalInfo() {

		final DVTTooltipContent tooltipContent = new DVTTooltipContent();
		String tooltip = "";

		// For named elements the tooltip is the signature followed by the comment. Placeholder
		// elements use only their own signature.
		if (fCandidate instanceof IRfNamedElement) {
			RfUtils.getTooltipFormattedText((IRfNamedElement) fCandidate, tooltipContent);
			tooltip = new StringBuilder(String.valueOf(tooltipContent.getSignature())).append(tooltipContent.getComment()).toString();
		}

		if (fCandidate instanceof R2LDummyElement) {
			tooltip = ((R2LDummyElement) fCandidate).getSignature();
			fAdditionalProposalInfo = tooltip;
			return;
		}

		fAdditionalProposalInfo = tooltip;
	}

	/**
	 * Returns the string to be displayed in the completion proposal popup.
	 *
	 * @return The string to be displayed.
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
	 * Ensures that proposal has been computed.
	 */
	private void internalComputeProposal() {

		// Every getter calls this first, so the body runs at most once per proposal; the flag is
		// set before the null check, so a null candidate is never retried.
		if (fAlreadyComputed) {
			return;
		}

		fUseTemplate = false;
		fAlreadyComputed = true;

		String textToComplete = null;
		int offsetToMoveCaret = 0;

		if (fCandidate == null) {
			return;
		}

		fReplacementString = fPrefix;
		fDisplayString = "";

		// Uses the editor resolved in the constructor, whatever the viewer type.
		String endOfLine = DVTDocumentCommon.getLineSeparator(fEditor);

		if (fCandidate instanceof IRfNamedElement) {
			textToComplete = ((IRfNamedElement) fCandidate).getName();
			fImage = ((IRfNamedElement) fCandidate).getImage();
		}

		// Placeholder elements replace nothing: empty text and zero length at the caret. The
		// display string comes from the name only if the element is also an IRfNamedElement.
		if (fCandidate instanceof R2LDummyElement) {
			fReplacementString = "";
			fDisplayString = textToComplete;
			fReplacementOffset = this.fOffset;
			fReplacementLength = 0;
			fCursorPosition = 0;

			return;
		}

		/* Replace the prefix typed already by the user */
		fReplacementOffset = this.fOffset - fPrefix.length();
		fReplacementLength = fPrefix.length();

		Point selectedRegion = fTextViewer.getSelectedRange();
		// Sometimes we need to manually enforce the replacement length if we detect an override mode
		if (fReplacementLength == 0 && selectedRegion.x == fReplacementOffset) {
			fReplacementLength = selectedRegion.y;
		}

		if (fCandidate instanceof RfMethod) {

			fDisplayString = textToComplete;
			fReplacementString = textToComplete;

			final String function_arguments = ((RfMethod) fCandidate).buildParameterList(true, true, false);

			if (function_arguments == null || function_arguments.length() <= 0) {
				fDisplayString += "()";

			} else {
				fDisplayString += "(" + function_arguments + ")";
			}

			fFunctionArguments = function_arguments;
			// A template, and therefore linked mode, is used only when the method has arguments; a
			// method with none is inserted as plain text with "()".
			fUseTemplate = (function_arguments != null && function_arguments.length() > 0);
			fReplacementString += this.getFunctionArgumentsReplacement(endOfLine);


		} else if (fCandidate instanceof R2LCoverpointArg) {

			// An empty ${} variable sits inside the parentheses. The extra caret offset of 1 puts
			// the cursor after "(", so for the name "cp" the cursor position is 2 + 1 = 3.
			fReplacementString = textToComplete + "(${})";
			fUseTemplate = true;
			offsetToMoveCaret = 1;
			fDisplayString = textToComplete;

		} else {

			fReplacementString = textToComplete;
			fDisplayString = textToComplete;
		}

		if (fDisplayString == null) {
			fDisplayString = "";
		}
		if (fReplacementString == null) {
			fReplacementString = "";
		}

		/* Where's the cursor ? */
		if (fUseTemplate) {
			/**
			 * When we use a template the cursor is placed after the displayed text, moved by the extra caret offset
			 */
			fCursorPosition = fDisplayString.length() + offsetToMoveCaret;

		} else {
			fCursorPosition = fReplacementString.length();
		}
	}

	private String getFunctionArgumentsReplacement(String lineDelimiter) {

		String arguments = "";

		if (!(fCandidate instanceof RfMethod)) {
			return arguments;
		}

		/* The function arguments */
		final List<RfNamedElement> functionArgs = ((RfMethod) fCandidate).getParameters();

		if (functionArgs == null || functionArgs.isEmpty()) {
			arguments += "()";

		} else if (!DVTPlugin.getInstance().getPreferenceStore().getBoolean("ca.insert_named_arguments")) {

			arguments += "(" + (((RfMethod) fCandidate).buildParameterList(true, false, true)) + ")";

		} else {
			arguments += "(";
			// A single argument stays on one line. Several arguments each start on a new line and
			// are separated by ", ", and the closing parenthesis goes on its own line.
			if (functionArgs.size() != 1) {

				for (final Iterator<RfNamedElement> iterator = functionArgs.iterator(); iterator.hasNext();) {

					final String arg_name = iterator.next().getName();

					arguments += lineDelimiter + arg_name + " => ${" + arg_name + "}";

					if (iterator.hasNext()) {
						arguments += ", ";
					}
				}

				arguments += lineDelimiter + ")";

			} else {

				// Here the element itself is concatenated, which relies on its toString, whereas
				// the multi-argument branch uses getName.
				arguments += functionArgs.get(0) + " => ${" + functionArgs.get(0) + "})";
			}

			IRegion targetRegion = new Region(fReplacementOffset, fReplacementLength);
			// Only the named-argument form is reformatted against the target region; the
			// positional form is returned as built.
			arguments = RfLazyAutoInstanceProposal.formatReplacementString(arguments, targetRegion, fTextViewer, true, null, fPrefix);
		}

		return arguments;
	}

	private String getTabWidth() {

		int tabWidth = 4;
		if (fTextViewer instanceof DVTProjectionViewer) {
			tabWidth = ((DVTProjectionViewer) fTextViewer).getEditor().getTabSize();
		}
		boolean isSpaceForTabs = TextUtils.isSpacesForTabs(MSDLPlugin.getInstance().getSharedPreferenceStore());
		String indentation = TextUtils.makeIndent(isSpaceForTabs, tabWidth);

		// Four spaces are used when no indentation string is available.
		if (indentation == null) {
			indentation = "    ";
		}
		return indentation;
	}

	public boolean isAutoInsertable() {
		return true;
	}

	public boolean isNoProposal() {
		// Placeholder elements mark an entry that inserts nothing; apply returns without changing
		// the document.
		return fCandidate instanceof R2LDummyElement;
	}
}
