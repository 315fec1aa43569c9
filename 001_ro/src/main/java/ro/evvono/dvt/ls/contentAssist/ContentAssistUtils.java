/*
 * Turns Eclipse content-assist proposals into LSP completion items and answers smaller questions
 * about a completion request: the filter prefix before the cursor, where the current word starts,
 * how to strip ${...} placeholders, and whether a character-triggered request should be skipped.
 * convertProposalToCompletionItem branches on the proposal's runtime type. Each branch fills local
 * values (label, kind, documentation, insert text, replacement range, extra edits, command), and a
 * shared tail builds one CompletionItem from them. The enum holds no mutable state; its fields are
 * constants and a compiled regex.
 */
package ro.evvono.dvt.ls.contentAssist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.InsertTextFormat;
import org.eclipse.lsp4j.InsertTextMode;
import org.eclipse.lsp4j.MarkupContent;
import org.eclipse.lsp4j.MarkupKind;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.ResolveModuleParams;
import ro.evvono.dvt.ls.utils.LSImageKind;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.buildconfig.editor.BCEditor;
import ro.evvono.dvt.ui.buildconfig.editor.contentassist.BCCompletionProposal;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.contentasisst.IAutoinstanceProposal;
import ro.evvono.dvt.ui.editor.contentasisst.IDVTCompletionProposal;
import ro.evvono.dvt.ui.editor.contentasisst.IKeywordProposal;
import ro.evvono.vlogdt.r2lparser.R2LOverrideConstraint;
import ro.evvono.vlogdt.r2lparser.R2LOverrideFunction;
import ro.evvono.vlogdt.ui.editor.contentassist.RfLazyAutoinstanceComputeModulesProposal;

/**
 * Single-element enum used as a stateless singleton: instance methods are reached through
 * INSTANCE, while createCompletionItem is static.
 */
public enum ContentAssistUtils {
	INSTANCE;

	/**
	 * Prepended to the label of every autoinstance proposal that is not the scan-libraries entry.
	 */
	public final static String CONTENT_ASSIST_AUTOINSTANCE_IDENTIFIER = "Instance: ";
	public final static String CODE_FACTORY_TEMPLATE_IDENTIFIER = "Code Factory: ";
	public final static String CONTENT_ASSIST_OVERRIDE_IDENTIFIER = "Override Methods...";
	public final static String CONTENT_ASSIST_USE_ASSIGNMENT_PATTERN = "Use assignment pattern";
	public final static String CUSTOM_TEMPLATE_DESCRIPTION = "Load Template...";
	public final static String LOAD_TEMPLATE_COMPLETION_ITEM_LABEL = CODE_FACTORY_TEMPLATE_IDENTIFIER +CUSTOM_TEMPLATE_DESCRIPTION;

	public final static String CLEAR_INPUT = "Clear input";
	public final static String CLEAR_INPUT_COMPLETION_ITEM_LABEL = CODE_FACTORY_TEMPLATE_IDENTIFIER + CLEAR_INPUT;
	public static final String RESOLVE_COMPLETION_ITEM_OPERATION = "resolveCompletionItemOperation";
	public static final String RESOLVE_CREATE_WAVE_DROM_DIAGRAM_FROM_WAVEFORM_VIEWER_COMPLETION_ITEM_OPERATION = "resolve_create_wave_drom_diagram_from_waveform_viewer_completion_item_operation";


	/**
	 * Only '=' is listed, so a space typed after '=' is the one space trigger that gets processed;
	 * adding a character here makes a space after it trigger completion too.
	 */
	private static final Set<Character> assignmentOperators = new HashSet<>(Arrays.asList('='));

    // Matches placeholders of the form ${text}
    private static final Pattern placeholderPattern = Pattern.compile("(\\$\\{)(.*?)(\\})");

	/**
	 * Returns the text from the start of the word prefix up to offset, or "" when the editor is
	 * null, its document is not an LSDocument, the finder reports the (0,0) region, or a
	 * BadLocationException is logged; BCEditor documents use the character scan in
	 * getPrefixAtOffset instead of the word finder.
	 */
	public String computeBaseFilterPrefix(DVTEditor editor, int offset) {
		try {
			if (editor == null) {
				return "";
			}
			IDocument document = editor.getDocument();
			if (!(document instanceof LSDocument)) {
				return "";
			}
			String prefix = "";
			if (editor instanceof BCEditor) {
				return getPrefixAtOffset(document, offset);
			} else {
				IRegion wordRegion = editor.getWordFinder().findPrefixRegion(document, offset, prefix);
				// A zero-length region at offset 0 is read as "no prefix", so the caller gets ""
				// rather than a substring call.
				if (wordRegion.getLength() == 0 && wordRegion.getOffset() == 0) {
					return "";
				}
				// The length is offset minus region start and the region's own length is ignored,
				// so text after the cursor never enters the prefix; region start 4 with offset 6
				// yields document.get(4, 2).
				prefix = document.get(wordRegion.getOffset(), offset -wordRegion.getOffset());
			}
			return (prefix != null) ? prefix : "";
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return "";
	}
	
	/**
	 * Returns only the start of the word around offset, as an LSP position, or null when the
	 * editor is null, the document is not an LSDocument, or the finder gives null or the (0,0)
	 * region.
	 */
	public Position getCurrentWordPosition(DVTEditor editor, int offset) {
			if (editor == null) {
				return null;
			}
			IDocument document = editor.getDocument();
			if (!(document instanceof LSDocument)) {
				return null;
			}
			IRegion wordRegion = editor.getWordFinder().findWordRegion(document, offset);
			if (wordRegion != null && !(wordRegion.getLength() == 0 && wordRegion.getOffset() == 0)) {
				return LSUtils.INSTANCE.convertOffsetToPosition(document, wordRegion.getOffset());
			}
		return null;
	}

	/**
	 * Walks backwards from offset - 1 looking for a delimiter; for "a +x" at offset 4 it meets '+'
	 * at index 2 with a space before it and returns "+x", while for "a b+c" at offset 5 the '+'
	 * follows 'b', so the scan goes on to the space at index 1 and returns "b+c".
	 */
	private String getPrefixAtOffset(IDocument document, int offset) {
		String result = "";
		// the prefix starts after a ' ' or '\n', or at a '+', '-' or '$' that follows one
		try {
			for (int i = offset - 1; i >= 0; i--) {
				char currentChar = document.getChar(i);
				if (currentChar == ' ' || currentChar == '\n') {
					// The start is i + 1, so the space or newline itself is excluded from the
					// prefix.
					return document.get(i + 1, offset - i -1);
				} else if (currentChar == '+' || currentChar == '-' || currentChar == '$') {
					// A '+', '-' or '$' at index 0 has no preceding character and starts the
					// prefix itself.
					if (i <= 0) {
						return document.get(i, offset - i);
					} else if (document.getChar(i - 1) == ' ' || document.getChar(i - 1) == '\n') {
						return document.get(i, offset - i);
					}
				}
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		// Reached when no delimiter is found (or the scan failed), so the whole text from the
		// document start is the prefix; at offset 0 the loop never runs and this yields
		// document.get(0, 0).
		try {
			result = document.get(0, offset);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return result;
	}

	/**
	 * True only for proposals whose element is an R2L override function or constraint; the caller
	 * uses this to send such proposals as snippets.
	 */
	private boolean isOverrideProposal(IDVTCompletionProposal proposal) {
		if (proposal.getElement() instanceof R2LOverrideFunction
				|| proposal.getElement() instanceof R2LOverrideConstraint) {
			return true;
		}
		return false;
	}
	
    /** 
     * Converts an Eclipse {@link ICompletionProposal} to an LSP {@link CompletionItem}.
     * 
     * @param eclipseProposal The proposal to be converted
     * @param document The document associated with the proposal
     * @param cursorPosition The position of the cursor in the document
     * @param documentUri The URI of the document
     * @return The converted completion item
     */
    public CompletionItem convertProposalToCompletionItem(ICompletionProposal eclipseProposal,
            IDocument document, Position cursorPosition, String documentUri) {
                
        // Any BadLocationException from offset or line lookups is logged and the method returns
        // null, so callers must be ready for a null item.
        try {
            String label = null;
            String newText =  null;
            CompletionItemKind proposalKind = null;
            String documentationContent = null;
            String documentationKind = null;
            // Only DVT template or override proposals and non-scan autoinstance proposals switch
            // this to Snippet; every other branch keeps plain text.
            InsertTextFormat insertTextFormat = InsertTextFormat.PlainText;
            Position startPosition = null;
            Position endPosition = null;
            // Collects port edits from the autoinstance branch and, in the shared tail, the
            // deletion edit used when the main edit cannot cover the replaced text.
            List<TextEdit> additionalEdits = new ArrayList<>();
            Command command = null;

            String commandId = null;

            // The branches are tested in order, so a proposal implementing several of these types
            // is handled only by the first one that matches.
            if (eclipseProposal instanceof IDVTCompletionProposal) {

            	IDVTCompletionProposal dvtProposal = (IDVTCompletionProposal) eclipseProposal;
				boolean isOverrideProposal = isOverrideProposal(dvtProposal);
            	label = dvtProposal.getDisplayString();
                proposalKind = getItemKind(dvtProposal);
                documentationKind = MarkupKind.MARKDOWN;
                documentationContent = dvtProposal.getAdditionalProposalInfo();
                insertTextFormat = isOverrideProposal || dvtProposal.isTemplate() ?
                    InsertTextFormat.Snippet :
                    InsertTextFormat.PlainText;
                // Templates go through TemplateConverter so their variables become snippet syntax;
                // other proposals insert their replacement string unchanged.
                newText = dvtProposal.isTemplate() ?
                    TemplateConverter.INSTANCE.convertTemplate(dvtProposal) :
                    dvtProposal.getReplacementString();

				int rplOffset = dvtProposal.getReplacementOffset();
				int rplLength = dvtProposal.getReplacementLength();
				// Replacement offset 10 with length 3 gives endOffset 13, so the range covers
				// exactly the three characters being replaced.
				int endOffset = rplOffset + rplLength;

				String bodyText = dvtProposal.getSnippetBody();
				IRfScopeElement candidate = dvtProposal.getScopeElement();

				// set the command only for definitions
				if (bodyText != null && !bodyText.isEmpty() && candidate instanceof IRfDefElement) {
					int startLine = document.getLineOfOffset(dvtProposal.getReplacementOffset());
					// Despite the name, startCol holds the document offset of the start of that
					// line, so the body edit is a zero-width insert at column 0 of the line
					// holding the replacement offset.
					int startCol = document.getLineOffset(startLine);

                    Position position = LSUtils.INSTANCE.convertOffsetToPosition(document, startCol);
					TextEdit bodyEdit = new TextEdit(new Range(position, position), bodyText);
					Map<String, List<TextEdit>> changes = Collections.singletonMap(documentUri, Collections.singletonList(bodyEdit));

					SnippetInsertBodyParams params = new SnippetInsertBodyParams(changes);
					// The client runs this command after the item is accepted, applying the single
					// edit keyed by this document's URI.
					command = new Command("Insert Snippet Body",
                        "dvt.snippets.insertSnippetBody",
                        Collections.singletonList(params));
				}

                startPosition = LSUtils.INSTANCE.convertOffsetToPosition(document, rplOffset);
                endPosition = LSUtils.INSTANCE.convertOffsetToPosition(document, endOffset);

            } else if (eclipseProposal instanceof IKeywordProposal) {
                label = eclipseProposal.getDisplayString();
                newText = ((IKeywordProposal) eclipseProposal).getReplacementString();
                proposalKind = getItemKind(eclipseProposal);
                documentationKind = MarkupKind.MARKDOWN;
                documentationContent = eclipseProposal.getAdditionalProposalInfo();
                // Keyword proposals replace from their replacement offset through offset plus
                // length, the same range rule as the DVT branch.
                startPosition = LSUtils.INSTANCE.convertOffsetToPosition(document, ((IKeywordProposal) eclipseProposal).getReplacementOffset());
                endPosition = LSUtils.INSTANCE.convertOffsetToPosition(document,
                    ((IKeywordProposal) eclipseProposal).getReplacementOffset() + ((IKeywordProposal) eclipseProposal).getReplacementLength());
            } else if (eclipseProposal instanceof BCCompletionProposal) {
                label = eclipseProposal.getDisplayString();
                newText = ((BCCompletionProposal) eclipseProposal).getReplacementString();
                documentationContent = ((BCCompletionProposal)eclipseProposal).getAdditionalProposalInfo();
                proposalKind = getItemKind(eclipseProposal);
                documentationKind = MarkupKind.MARKDOWN;
                startPosition = LSUtils.INSTANCE.convertOffsetToPosition(document, ((BCCompletionProposal) eclipseProposal).getReplacementOffset());
                endPosition = LSUtils.INSTANCE.convertOffsetToPosition(document,
                    ((BCCompletionProposal) eclipseProposal).getReplacementOffset() + ((BCCompletionProposal) eclipseProposal).getReplacementLength());
            } else if (eclipseProposal instanceof IAutoinstanceProposal) {
                // The scan-libraries entry inserts nothing and only runs a command; the cast at
                // its command argument requires the proposal to be an
                // RfLazyAutoinstanceComputeModulesProposal, otherwise a ClassCastException escapes
                // the method.
                if(VlogContentAssistManager.INSTANCE.isScanLibrariesAutoinstanceProposal(eclipseProposal)) {
                    label= eclipseProposal.getDisplayString();
                    newText = "";
                    proposalKind = CompletionItemKind.Event; // Show an event icon for this command.
                    documentationKind =  MarkupKind.MARKDOWN;
                    documentationContent = eclipseProposal.getAdditionalProposalInfo();
                    insertTextFormat = InsertTextFormat.PlainText;
                    // Start and end both use the selection's x offset, giving a zero-width range
                    // at that point.
                    startPosition= LSUtils.INSTANCE.convertOffsetToPosition(document, eclipseProposal.getSelection(document).x);
                    endPosition= LSUtils.INSTANCE.convertOffsetToPosition(document, eclipseProposal.getSelection(document).x);
                    command =
                        new Command(
                            "Scan libraries",  
                            "dvt/contentAssist/scanLibraries",
                            Collections.singletonList(((RfLazyAutoinstanceComputeModulesProposal)eclipseProposal)
                                .toJson())
                        );
                }
                else {
                    label = CONTENT_ASSIST_AUTOINSTANCE_IDENTIFIER + eclipseProposal.getDisplayString();
                    String replacementString = ((IAutoinstanceProposal) eclipseProposal).getReplacementString();
                    HashMap<String, IRegion> refinementMap = ((IAutoinstanceProposal) eclipseProposal).getPortRegions();
                    // With port regions, placeholders are stripped from the main text and each map
                    // key, also stripped and followed by a newline, replaces its own region as an
                    // extra edit; edit order follows HashMap iteration, which is unspecified.
                    if (refinementMap != null && !refinementMap.isEmpty()) {
                        // Remove placeholders from the string to be inserted 
                        newText = removePlaceholders(replacementString);

                        for (Map.Entry<String, IRegion> entry : refinementMap.entrySet()) {
                            IRegion replacementRegion = entry.getValue();
                            // These loop values are overwritten at the end of the branch, so the
                            // main edit never uses a port region.
                            startPosition =
                                LSUtils.INSTANCE.convertOffsetToPosition(document,
                                    replacementRegion.getOffset());
                            endPosition =
                                LSUtils.INSTANCE.convertOffsetToPosition(document,
                                    replacementRegion.getOffset() + replacementRegion.getLength());
                            Range range = new Range(startPosition, endPosition);

                            additionalEdits.add(new TextEdit(range,
                                removePlaceholders(entry.getKey()) + "\n"));
                        }

                    } else {
                        // Without port regions, the replacement string is converted as a template
                        // named by the display string.
                        newText = TemplateConverter.INSTANCE.convertTemplate(eclipseProposal.getDisplayString(), replacementString);
                    }

                    IRfDesignElement candidate = ((IAutoinstanceProposal) eclipseProposal).getDesignElement();
                    // For a dummy candidate nothing is inserted; the item instead carries a
                    // resolveModule command with the display string, the candidate's declaration
                    // file, the cursor position and the instantiable flag.
                    if(VlogContentAssistManager.INSTANCE.isDummyAutoInstanceCandidate(candidate)) {
                        newText = ""; // Don't insert any text
                        // Set the command for resolving the module information.
                        String uri = ((LSDocument)document).getFilePath();
                        String fileUri = LSUtils.INSTANCE.convertFilePathToFileURI(uri);
    
                        TextDocumentPositionParams cursorPosInEditor = new TextDocumentPositionParams(
                            new TextDocumentIdentifier(fileUri), LSUtils.INSTANCE
                                .convertOffsetToPosition(document,
                                    eclipseProposal.getSelection(document).x)
                        );
                        commandId = "dvt/contentAssist/resolveModule";
                        String wordToReplace = eclipseProposal.getDisplayString();
                        String candidateFilePath = VlogContentAssistManager.INSTANCE.getCandidateDeclarationFile(candidate);
                        ResolveModuleParams params = new ResolveModuleParams(wordToReplace, candidateFilePath, cursorPosInEditor, ((IAutoinstanceProposal) eclipseProposal).isInstantiable());
                        command = new Command(
                            "Resolve module",
                            commandId,
                            Collections.singletonList(params)
                        );
                    }

                    proposalKind = getItemKind(eclipseProposal);
                    documentationKind =  MarkupKind.MARKDOWN;
                    documentationContent = eclipseProposal.getAdditionalProposalInfo();
                    insertTextFormat = InsertTextFormat.Snippet;
                    // Every non-scan autoinstance item inserts at the selection's x offset with a
                    // zero-width range, replacing nothing.
                    startPosition= LSUtils.INSTANCE.convertOffsetToPosition(document, eclipseProposal.getSelection(document).x);
                    endPosition= LSUtils.INSTANCE.convertOffsetToPosition(document, eclipseProposal.getSelection(document).x);

                }
            } else {
                label = eclipseProposal.getDisplayString();
                // A plain jface proposal exposes no replacement text or region: no text edit is
                // set and the client inserts the label.
                proposalKind = getItemKind(eclipseProposal);
                // Plain-text documentation skips the Markdown escaping below.
                documentationKind = MarkupKind.PLAINTEXT;
                documentationContent = eclipseProposal.getAdditionalProposalInfo();
            }

            CompletionItem completionItem = new CompletionItem();

            if (label != null) {
                completionItem.setLabel(label);
            }

            if (proposalKind != null) {
                completionItem.setKind(proposalKind);
            }

            // Set the documentation if available
            if (documentationContent != null && documentationKind != null) {
                if (documentationKind.equals(MarkupKind.MARKDOWN)) {
                    // A line made only of '=' under text would render as a Markdown header;
                    // escaping the first '=' of each line is enough, so "Title\n===" becomes
                    // "Title\n\\===".
                    documentationContent = documentationContent.replace("\n=", "\n\\="); // Escape '='
                    // char for Markdown headers
                }
                MarkupContent documentation = new MarkupContent(documentationKind, documentationContent);
                completionItem.setDocumentation(documentation);
            }

            // Set the kind of text being inserted
            completionItem.setInsertTextFormat(insertTextFormat);

            // AsIs tells the client to insert the text without adjusting its indentation.
            completionItem.setInsertTextMode(InsertTextMode.AsIs);

            // Set the text edit if a new text is available
            if (newText != null && startPosition != null && endPosition != null) {
                // When the range ends at column 0 of a later line, the end is pulled back onto the
                // start line at its length minus one; a start line of length 11 including its
                // newline gives end (line, 10).
                if (startPosition.getLine() != endPosition.getLine() && endPosition.getCharacter() == 0) {
                    endPosition = new Position(startPosition.getLine(),
                        document.getLineLength(startPosition.getLine()) - 1);
                }

                // The main edit covers the whole range only when the cursor is on the start line
                // at most one column right of the start; start (5,8) with cursor (5,9) passes
                // since 8 <= 8, while cursor (5,12) fails.
                if (cursorPosition !=null && cursorPosition.getLine() == startPosition.getLine()
                    && cursorPosition.getCharacter() - 1 <= startPosition.getCharacter()) {
                    completionItem.setTextEdit(Either.forLeft(new TextEdit(new Range(startPosition, endPosition),
                        newText)));
                } else {
                    // In the failing case the main edit is a zero-width insert at the range end,
                    // and the replaced text is removed by a separate empty edit over the original
                    // range.
                    completionItem.setTextEdit(Either.forLeft(new TextEdit(new Range(endPosition, endPosition),
                        newText)));
                    additionalEdits.add(new TextEdit(new Range(startPosition, endPosition), ""));
                }
            }

            // Set additional text edits if there are any
            if (!additionalEdits.isEmpty()) {
                // Left unset when empty, so items without extra edits send no additionalTextEdits
                // field.
                completionItem.setAdditionalTextEdits(additionalEdits);
            }

            if (command != null) {
                completionItem.setCommand(command);
            }

            return completionItem;
        } catch (BadLocationException e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        }
    }

	/**
	 * Gets the kind of the item
	 *
	 * @param eclipseProposal
	 *            {@link ICompletionProposal} containing an {@link Image}
	 *            representing a {@link CompletionItemKind}
	 * @return a {@link CompletionItemKind}
	 */
	public CompletionItemKind getItemKind(ICompletionProposal eclipseProposal) {
		// Any image that is not an LSImageKind, including a null image, falls back to
		// CompletionItemKind.Text.
		Image image = eclipseProposal.getImage();
		if (image instanceof LSImageKind) {
			return ((LSImageKind) image).getCompletionItemKind();
		} else {
			return CompletionItemKind.Text;
		}
	}

    /**
        * Removes all placeholders in the form ${display_text} from the provided string,
        * leaving only the display text.
        *
        * @param input The string containing placeholders.
        * @return The string with placeholders removed.
        */
    public String removePlaceholders(String input) {
        // "foo(${a}, ${b})" becomes "foo(a, b)"; the lazy group stops at the first '}', and '.'
        // does not match line breaks, so a placeholder spanning lines is left untouched. The input
        // must not be null, since Pattern.matcher rejects null.
        StringBuilder output = new StringBuilder();
        int lastAppend = 0;

        Matcher matcher = placeholderPattern.matcher(input);

        while (matcher.find()) {
            // Append the part of the string before the matched placeholder
            output.append(input.substring(lastAppend, matcher.start()));
            // Append the text inside the braces
            output.append(matcher.group(2));
            // Advancing past the match keeps the next gap copy starting right after the closing
            // brace.
            lastAppend = matcher.end();
        }

        // Append any remaining part of the string after the last match
        output.append(input.substring(lastAppend));

        return output.toString();
    }

    /**
     * Determines whether a content assist request triggered by a character
     * should be ignored, based on the document content, offset, and the trigger character.
     * <ul>
     * <li>Requests at offsets up to 1 are ignored.</li>
     * <li>Characters other than ':', '>' and ' ' are processed.</li>
     * <li>' ' is processed only after an assignment operator.</li>
     * <li>':' is processed only after another ':', and '>' only after '-'.</li>
     * </ul>
     *
     * @param document the document being edited
     * @param offset the offset in the document where the trigger occurred 
     * @param triggerChar the character that triggered the content assist request
     * @return true if request should be ignored, false if it should be processed
     */
    public boolean ignoreRequestTriggeredByCharacter(IDocument document, int offset, char triggerChar) {
        // The trigger character sits at offset - 1 and the check at the end reads offset - 2, so
        // an offset of 0 or 1 leaves too little text to judge.
        if (offset <= 1) {
            // Not enough preceding characters; ignore the request
            return true;
        }
        
        // Arrays.asList boxes the three literals, and contains compares by equals, so the char
        // argument matches after autoboxing.
        if (!Arrays.asList(':', '>', ' ').contains(triggerChar)) {
            // Not in scope, process the request
            return false;
        }
    
        // The character passed is the typed space's own position, so the helper is expected to
        // skip it and report what precedes it; for "x = " the result is '=', which is in the set,
        // so the request is processed.
        if (triggerChar == ' ') {
            // Process the request if the last non-whitespace character indicates 
            // its use in a simple assignment
            return !assignmentOperators.contains(
                LSUtils.INSTANCE.getLastNonWhitespaceCharacterAtOffset(document, offset - 1)
            );
        }
    
        try {
            char prev = document.getChar(offset - 2);
            // For "a::" the previous char is ':', both clauses hold, so this returns false and the
            // request is processed; for "a:" the previous char is 'a', the first clause fails, and
            // the request is ignored; "->" passes the same way through the second clause.
            return !((triggerChar !=':' || prev ==':') && (triggerChar !='>' || prev =='-'));
        } catch (BadLocationException e) {
            DVTLogger.INSTANCE.logError(e);
        }
    
        // Process request if an exception occurs when trying to retrieve the character before the trigger
        return false;
    }


    // ---------------------------------------------------------------------------------
    // Static utilities
    // ---------------------------------------------------------------------------------

    public static CompletionItem createCompletionItem(
        String label, Command command, 
        CompletionItemKind kind, MarkupContent documentation, 
        TextEdit textEdit, InsertTextFormat insertTextFormat, 
        Object data
    ) {
        // Copies every given part onto a new item, including the data value, with none of the
        // escaping, range adjustment or insert-text-mode handling that
        // convertProposalToCompletionItem applies.
        CompletionItem item = new CompletionItem();
        item.setCommand(command);
        item.setLabel(label);
        item.setKind(kind);
        item.setDocumentation(documentation);
        item.setTextEdit(Either.forLeft(textEdit));
        item.setInsertTextFormat(insertTextFormat);
        item.setData(data);
        return item;
    }
}
