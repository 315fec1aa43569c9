package ro.evvono.dvt.ls.signaturehelp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.lsp4j.ParameterInformation;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.SignatureHelp;
import org.eclipse.lsp4j.SignatureHelpParams;
import org.eclipse.lsp4j.SignatureInformation;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.jsonrpc.messages.Tuple;

import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTProposalContextInformation;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.DvtContextInformationType;
import ro.evvono.dvt.ui.editor.contentasisst.DVTParameterListValidator;
import ro.evvono.dvt.utils.DVTDocumentUtils;

/**
 * Computes LSP signature help from the editor's context information.
 */
public enum SignatureHelpManager {
	INSTANCE;

	/**
	 * Computes the signature help at the requested position.
	 * 
	 * @return signature help
	 */
	public SignatureHelp signatureHelp(BooleanSupplier isFileClosing, SignatureHelpParams params) {
		try {
			if (isFileClosing.getAsBoolean()) {
				return null;
			}
			TextDocumentIdentifier textDocumentIdentifier = params.getTextDocument();
			if (textDocumentIdentifier == null) {
				return null;
			}
			String uri = textDocumentIdentifier.getUri();
			String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(uri);
			if (filePath == null) {
				return null;
			}

			DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
			if (editor == null) {
				return null;
			}

			IDocument document = editor.getDocument();
			if (document == null) {
				return null;
			}

			Position position = params.getPosition();
			if (position == null) {
				return null;
			}

			SourceViewerConfiguration sourceViewerConfiguration = editor.getViewerConfiguration();
			if (!(sourceViewerConfiguration instanceof DVTSourceViewerConfiguration)) {
				return null;
			}

			DVTSourceViewerConfiguration dvtsourceViewerConfiguration = (DVTSourceViewerConfiguration) sourceViewerConfiguration;
			int offset = LSUtils.INSTANCE.convertPositionToOffset(document, position);

			// The cast assumes the document supports partitioning; if it does not, the outer catch
			// logs the error and returns null.
			IDocumentExtension3 documentExtension3 = (IDocumentExtension3) document;
			String docPartition = dvtsourceViewerConfiguration.getConfiguredDocumentPartitioning(null);
			String partition = documentExtension3.getContentType(docPartition, offset, false);

			// Context information is not computed inside comments, so the offset moves to the
			// character just before the comment starts.
			if (LSUtils.INSTANCE.isCommentPartition(partition)) {
				// step out of the comment partition
				offset = DVTDocumentUtils.getPartitionStart(document, offset, true, editor.getPartitioning()) - 1;
				partition = documentExtension3.getContentType(editor.getPartitioning(), offset, false);
			}

			IContentAssistant contentAssistant = dvtsourceViewerConfiguration.getAssistantForDocument(offset, document);
			if (!(contentAssistant instanceof ContentAssistant)) {
				return null;
			}

			IContentAssistProcessor cap = contentAssistant.getContentAssistProcessor(partition);
			if (cap == null) {
				return null;
			}

			IContextInformationValidator ciValidator = cap.getContextInformationValidator();
			if (!(ciValidator instanceof DVTParameterListValidator)) {
				return null;
			}

			// Only the first proposal is used, and it must be DVT-specific to supply a parameter
			// position and type.
			IContextInformation[] computeContextInformation = cap.computeContextInformation(null, offset);
			if (computeContextInformation == null || computeContextInformation.length == 0) {
				return null;
			}

			IContextInformation ci = computeContextInformation[0];
			if (!(ci instanceof DVTProposalContextInformation)) {
				return null;
			}

			DVTParameterListValidator dvtCiValidator = (DVTParameterListValidator) ciValidator;
			DVTProposalContextInformation dvtProposalContextInformation = (DVTProposalContextInformation) ci;

			List<ParameterInformation> collectParameterInfo = collectParameterInfo(dvtCiValidator,
					dvtProposalContextInformation, document, offset);

			String informationDisplayString = dvtProposalContextInformation.getInformationDisplayString();
			if (informationDisplayString == null) {
				return null;
			}

			// The validator must be installed on this context before isContextInformationValid can
			// judge the offset.
			dvtCiValidator.install(dvtProposalContextInformation, null, offset, document);

			if (!dvtCiValidator.isContextInformationValid(offset)) {
				// In tests an invalid context still returns the label, index and parameter text,
				// so assertions can check them.
				if (TestHelper.isTesting()) {
					return new DVTSignatureHelp(informationDisplayString,
							computeActiveParameter(dvtCiValidator, dvtProposalContextInformation, document, offset),
							extractParameterLabel(informationDisplayString, collectParameterInfo));
				}
				return null;
			}

			DVTSignatureHelp signatureHelp = new DVTSignatureHelp();
			SignatureInformation signatureInformation = new SignatureInformation();

			signatureInformation.setLabel(informationDisplayString);
			signatureInformation.setParameters(collectParameterInfo);

			signatureHelp.setSignatures(Collections.singletonList(signatureInformation));
			signatureHelp.setActiveSignature(0);
			// The active parameter is always 0 because collectParameterInfo returns at most the
			// single current parameter.
			signatureHelp.setActiveParameter(0);

			if (TestHelper.isTesting()) {
				signatureHelp.setDisplayLabel(informationDisplayString);
				signatureHelp.setParameterIndex(computeActiveParameter(dvtCiValidator, dvtProposalContextInformation, document, offset));
			}

			return signatureHelp;

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * collect parameter information
	 */
	private List<ParameterInformation> collectParameterInfo(DVTParameterListValidator dvtCiValidator,
			DVTProposalContextInformation dvtProposalContextInformation, IDocument document, int offset) {
		try {
			List<ParameterInformation> parameters = new ArrayList<>();
			String informationDisplayString = dvtProposalContextInformation.getInformationDisplayString();
			DvtContextInformationType contextInformationType = dvtProposalContextInformation.getContextInformationType();
			// The same index drives both cases below: a zero-based count of commas between the
			// context position and the offset.
			int computedParameterIndex = dvtCiValidator.computeParameterIndex(document,
					dvtProposalContextInformation.getContextInformationPosition(), offset, ",", "", true,
					true);
			switch (contextInformationType) {
				case ARGUMENTS_OR_ORDERED_PORT_CONNECTIONS:
					int[] findParenthesisIndices = dvtCiValidator.computeParameterDelimiters(informationDisplayString);
					// With delimiters for n parameters the array holds n+1 indices, so index i
					// needs i+1 to be in bounds. For example, 3 delimiters give at most 2
					// parameters.
					if (findParenthesisIndices.length - 2 < computedParameterIndex) {
						return parameters;
					}

					// The label covers the text between two delimiters, excluding the delimiters
					// themselves; empty slots are skipped.
					int beginIndex = findParenthesisIndices[computedParameterIndex] + 1;
					int endIndex = findParenthesisIndices[computedParameterIndex + 1];
					if (endIndex > beginIndex) {
						ParameterInformation parameterInformation = new ParameterInformation();
						// LSP offset labels are [start, end) indices into the signature label
						// string.
						parameterInformation.setLabel(new Tuple.Two<Integer, Integer>(beginIndex, endIndex));
						parameters.add(parameterInformation);
					}
					break;
				case FORMAT_SPECIFIERS:
					Region region = dvtCiValidator.getFormatSpecifierRegion(informationDisplayString, computedParameterIndex);
					if (region == null) {
						break;
					}

					int start = region.getOffset();
					int end = start + region.getLength();
					ParameterInformation parameterInformation = new ParameterInformation();
					parameterInformation.setLabel(new Tuple.Two<Integer, Integer>(start, end));
					parameters.add(parameterInformation);
					break;
			}
			return parameters;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			// On failure, an empty list leaves the signature shown without a highlighted
			// parameter.
			return new ArrayList<>(0);
		}
	}

	/**
	 * Returns the text of the first parameter label, or null if there is none.
	 */
	private String extractParameterLabel(String informationDisplayString,
			List<ParameterInformation> collectParameterInfo) {
		try {
			if (collectParameterInfo == null || collectParameterInfo.isEmpty()) {
				return null;
			}
			if (informationDisplayString == null || informationDisplayString.isEmpty()) {
				return null;
			}

			ParameterInformation parameterInformation = collectParameterInfo.get(0);
			if (parameterInformation == null) {
				return null;
			}
			Either<String, Tuple.Two<Integer, Integer>> label = parameterInformation.getLabel();
			if (label == null) {
				return null;
			}
			// Only offset-form labels are read; string-form labels yield null.
			Tuple.Two<Integer, Integer> right = label.getRight();
			if (right == null) {
				return null;
			}
			Integer start = right.getFirst();
			if (start == null) {
				return null;
			}
			Integer end = right.getSecond();
			if (end == null) {
				return null;
			}

			// start and end are indices into the display string, so a mismatched string falls
			// through to the catch below.
			return informationDisplayString.substring(start, end);
		} catch (IndexOutOfBoundsException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Returns the index of the parameter at the offset, or -1 if it cannot be
	 * computed.
	 */
	private int computeActiveParameter(DVTParameterListValidator dvtCiValidator,
			DVTProposalContextInformation dvtProposalContextInformation, IDocument document, int offset) {
		try {
			if (dvtCiValidator == null) {
				return -1;
			}
			return dvtCiValidator.computeParameterIndex(document,
					dvtProposalContextInformation.getContextInformationPosition(), offset, ",", "", true,
					true);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return -1;
		}
	}

}
