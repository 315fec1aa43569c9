/*
 * Answers LSP signature-help requests. It finds the editor for the document URI, turns the cursor
 * into an offset and picks the content-assist processor for the partition there, leaving a comment
 * first. That processor's first context information provides the signature label.
 * buildParameterInformation uses the validator's parameter count to locate the cursor's parameter
 * as an offset pair inside that label. The validator is installed with the info and offset before
 * validity is checked; an invalid context yields null, except in test mode. Any failure is logged
 * and answered with null.
 */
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
     * This method will extract and return the signature help information for the contex info at current cursor
     * @param isCanceled : returns true if the request was canceled
     * @param params : The signatureHelpParams already filled with the current cursor posistion at the time of invocation
     * @return SignatureHelp for the context info at current cursor
     */
    public SignatureHelp signatureHelp(BooleanSupplier isCanceled, SignatureHelpParams params) {
        try {
            // A canceled request is answered with null before any editor lookup.
            if (isCanceled.getAsBoolean()) {
                return null;
            }

            TextDocumentIdentifier textDocument = params.getTextDocument();
            if (textDocument == null) {
                return null;
            }
            
            // Null when the URI does not name a file.
            String path = LSUtils.INSTANCE.convertFileURIToFilePath(textDocument.getUri());
            if (path == null) {
                return null;
            }
            
            DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(path);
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

            // Partitioning and content assistants come from the DVT viewer configuration, so any
            // other configuration gives no help.
            SourceViewerConfiguration viewer = editor.getViewerConfiguration();
            if (!(viewer instanceof DVTSourceViewerConfiguration)) {
                return null;
            }

            // The LSP line/character position becomes the document offset used by every lookup
            // below.
            int offset = LSUtils.INSTANCE.convertPositionToOffset(document, position);
            DVTSourceViewerConfiguration dvtCfg = (DVTSourceViewerConfiguration) viewer;
            String partitioning = dvtCfg.getConfiguredDocumentPartitioning(null);
            // The type is read with the configured partitioning; the comment branch below uses it too.
            String partitionType = ((IDocumentExtension3) document).getContentType(partitioning, offset, false);
            
            //if the partition is a comment then the offset is replaced with the one of its ending and the partition type is recalculated
            if (LSUtils.INSTANCE.isCommentPartition(partitionType)) {
                // Moves to the comment's partition end, the first character after the comment, so the
                // enclosing call's processor is used.
                offset = DVTDocumentUtils.getPartitionEnd(document, offset, false, partitioning);
                partitionType = ((IDocumentExtension3) document).getContentType(partitioning, offset, false);
            }

            // Looked up after the possible move out of a comment, so the assistant matches the
            // final offset.
            IContentAssistant contentAssistant = dvtCfg.getAssistantForDocument(offset, document);
            if (!(contentAssistant instanceof ContentAssistant)) {
                return null;
            }

            // The processor is chosen by the partition type found at that offset.
            IContentAssistProcessor processor = contentAssistant.getContentAssistProcessor(partitionType);
            if (processor == null) {
                return null;
            }

            // countParameters, splitTopLevelArguments, findFormatSpecifier and installWithDocument
            // are all called on DVTParameterListValidator, so any other validator ends the
            // request.
            IContextInformationValidator contextInformationValidator = processor.getContextInformationValidator();
            if (!(contextInformationValidator instanceof DVTParameterListValidator)) {
                return null;
            }

            // No viewer is passed; of the returned entries only the first is used.
            IContextInformation[] contextInformation = processor.computeContextInformation(null, offset);
            if (contextInformation == null || contextInformation.length == 0) {
                return null;
            }

            IContextInformation info = contextInformation[0];
            if (!(info instanceof DVTProposalContextInformation)) {
                return null;
            }

            DVTParameterListValidator dvtValidator = (DVTParameterListValidator) contextInformationValidator;
            DVTProposalContextInformation dvtInfo = (DVTProposalContextInformation) info;
            // Holds at most one entry: the parameter at the cursor, labelled by offsets into the
            // display string.
            List<ParameterInformation> parameters = buildParameterInformation(dvtValidator, dvtInfo, document, offset);
            
            //builds the label for the signature help
            String signatureLabel = dvtInfo.getInformationDisplayString();

            // The display string is both the signature label and the text that the parameter
            // offsets index into.
            if (signatureLabel == null) {
                return null;
            }
            
            //update the context information validator state based on context information and current offset
            dvtValidator.installWithDocument(dvtInfo, null, offset, document);

            //builds the signature help
            if (!dvtValidator.isContextInformationValid(offset)) {

                // When the context is not valid at the offset, normal mode returns null. Test mode
                // still returns a DVTSignatureHelp with the label, the cursor's parameter index
                // and that parameter's text.
                if( TestHelper.isTestMode() ) {

                    DVTSignatureHelp s = new DVTSignatureHelp
                                    (
                                            signatureLabel, 
                                            getCurrentParameterIndex(dvtValidator,dvtInfo, document,offset), 
                                            extractParameterLabel(signatureLabel, parameters)
                                    );
                    
                    return s;
                }
                else {
                    return null;
                }
            }


            // Typed as DVTSignatureHelp so that the test-mode setters below can be reached by
            // cast.
            SignatureHelp signatureHelp = new DVTSignatureHelp();
            SignatureInformation signature = new SignatureInformation();
            signature.setLabel(signatureLabel);
            signature.setParameters(parameters);
            signatureHelp.setSignatures(Collections.singletonList(signature));
            
            // Only one signature is sent, so index 0 selects it.
            signatureHelp.setActiveSignature(0);
            // The parameter list holds only the cursor's parameter, so index 0 points at it; the
            // absolute index is recorded only in test mode.
            signatureHelp.setActiveParameter(0);
            
            // Test mode also records the label and the absolute parameter index from
            // countParameters.
            if( TestHelper.isTestMode() ) {
                ((DVTSignatureHelp)signatureHelp).setDisplayInfo(signatureLabel);
                ((DVTSignatureHelp)signatureHelp).setCurrentParamNumber(getCurrentParameterIndex(dvtValidator,dvtInfo, document, offset));
            }
            
            return signatureHelp;

        } catch (Exception e) {
            // Any failure, including a ClassCastException when the document is not an
            // IDocumentExtension3, is logged and answered with null.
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
			DvtContextInformationType contextInformationType = dvtProposalContextInformation.getType();
			int computedParameterIndex = dvtCiValidator.countParameters(document,
					dvtProposalContextInformation.getContextInformationPosition(), offset, ",", "", true,
					true);
			switch (contextInformationType) {
				case ARGUMENTS_OR_ORDERED_PORT_CONNECTIONS:
					int[] findParenthesisIndices = dvtCiValidator.splitTopLevelArguments(informationDisplayString);
					if (findParenthesisIndices.length - 2 < computedParameterIndex) {
						return parameters;
					}

					int beginIndex = findParenthesisIndices[computedParameterIndex] + 1;
					int endIndex = findParenthesisIndices[computedParameterIndex + 1];
					if (endIndex > beginIndex) {
						ParameterInformation parameterInformation = new ParameterInformation();
						parameterInformation.setLabel(new Tuple.Two<Integer, Integer>(beginIndex, endIndex));
						parameters.add(parameterInformation);
					}
					break;
				case FORMAT_SPECIFIERS:
					Region region = dvtCiValidator.findFormatSpecifier(informationDisplayString, computedParameterIndex);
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
			return new ArrayList<>(0);
		}
	}
    /**
     * Extract the label of the argument signature help will focus on. 
     * @param signatureLabel
     * @param parameters
     * @return a substring of the signatureLabel passed as parameter, delimited by the first parameter,
     *             if both signatureLabel and parameters are not null or empty, null otherwise
     */
    private String extractParameterLabel(String signatureLabel, List<ParameterInformation> parameters) {
        // Only an offset-pair label yields text; e.g. label "f(a, b)" with pair (4, 6) gives " b".
        // Offsets outside the label are logged and give null.
        try {
            if (parameters == null || parameters.isEmpty()) {
                return null;
            }
            
            if (signatureLabel == null || signatureLabel.isEmpty()) {
                return null;
            }
            
            ParameterInformation parameterZero = parameters.get(0);
            if (parameterZero == null) {
                return null;
            }
            
            Either<String, Tuple.Two<Integer, Integer>> either = parameterZero.getLabel();
            if (either == null) {
                return null;
            }
            
            Tuple.Two<Integer, Integer> two = either.getRight();
            if (two == null) {
                return null;
            }
            
            Integer offsetLeft = two.getFirst();
            if (offsetLeft == null) {
                return null;
            }
            
            Integer offsetRight = two.getSecond();
            if (offsetRight == null) {
                return null;
            }
            
            return signatureLabel.substring(offsetLeft, offsetRight);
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
			return dvtCiValidator.countParameters(document,
					dvtProposalContextInformation.getContextInformationPosition(), offset, ",", "", true,
					true);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return -1;
		}
	}
    
    /**
     * Builds the {@link ParameterInformation} of the parameter at the given offset, if it can be determined.
     */
    private List<ParameterInformation> buildParameterInformation(
            DVTParameterListValidator dvtValidator,
            DVTProposalContextInformation dvtInfo,
            IDocument document,
            int offset)
    {

        try{

            List<ParameterInformation> parameters = new ArrayList<>();
            String displayString = dvtInfo.getInformationDisplayString();
            DvtContextInformationType ciType = dvtInfo.getType();
            // Index of the cursor's parameter, counted from the context-information position to
            // the offset with "," as separator; it picks both the argument slot and the format
            // specifier.
            int currentParameter = dvtValidator.countParameters(document, dvtInfo.getContextInformationPosition(), offset, ",", "", true, true);


            switch (ciType) {
                case ARGUMENTS_OR_ORDERED_PORT_CONNECTIONS:

                    // Positions index into the display string; per the comments below they mark
                    // the parenthesis and the commas, and each pair of neighbours bounds one
                    // parameter.
                    int[] separatorPositions = dvtValidator.splitTopLevelArguments(displayString);

                    // Requires currentParameter + 1 to be a valid index. With separators {1, 3, 6}
                    // (length 3), index 1 passes and gives range 4..6, while index 2 fails and the
                    // list stays empty.
                    if ( separatorPositions.length -2 < currentParameter) {
                        return parameters;
                    }
                    
                    int startOfParameter = separatorPositions[currentParameter] + 1; // current index + 1 because PARENTHESIS or COMMA is not part of the parameter
                    int endOfParameter = separatorPositions[currentParameter + 1]; // does not include COMMA or PARENTHESIS

                    // Adjacent separators mean an empty parameter, which gets no entry.
                    if (endOfParameter > startOfParameter) {
                        ParameterInformation pi = new ParameterInformation();
                        pi.setLabel(new Tuple.Two<Integer, Integer>(startOfParameter, endOfParameter));            
                        parameters.add(pi);
                    }
                    return parameters;

                case FORMAT_SPECIFIERS:

                    // Null when the display string has no specifier for that index; the list is
                    // then returned empty.
                    Region formatSpecifierRegion = dvtValidator.findFormatSpecifier(displayString, currentParameter);
                    if (formatSpecifierRegion == null) {
                        break;
                    }

                    // The label pair is [start, start + length) within the display string.
                    int paramStart =formatSpecifierRegion.getOffset();
                    int paramEnd =  paramStart + formatSpecifierRegion.getLength();
                    
                    ParameterInformation pi = new ParameterInformation();
                    pi.setLabel(new Tuple.Two<Integer, Integer>(paramStart, paramEnd));
                    parameters.add(pi);
                    return parameters;

                // Other context types give an empty list; a null type throws on the switch, and
                // the catch below handles it.
                default:
                    break;
            }
          
            
            return parameters;
        }catch(Exception e){
            // Failures give an empty list, not null, so the caller always receives a list.
            DVTLogger.INSTANCE.logError(e);
            return new ArrayList<ParameterInformation>(0);
        }
    }
    
    /**
     * return the index of the parameter where cursor currently is
     */
    private int getCurrentParameterIndex(
            DVTParameterListValidator dvtValidator,
            DVTProposalContextInformation dvtInfo,
            IDocument document,
            int offset
            ) 
    {
        try {

            // -1 marks a missing validator or a bad offset; only the test-mode paths of
            // signatureHelp call this.
            if (dvtValidator == null) {
                return -1;
            }
            
            return dvtValidator.countParameters(document, dvtInfo.getContextInformationPosition(), offset, ",", "", true, true);
        } catch (BadLocationException e) {
            DVTLogger.INSTANCE.logError(e);
            return -1;
        }
    }
}
