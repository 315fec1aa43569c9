package ro.evvono.vlogdt.ui.refactor.changesignature;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.search.ui.text.Match;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.model.reflection.util.RfGUIReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.dvt.ui.search.BaseFileMatch;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;
import ro.evvono.vlogdt.ui.refactor.rename.VlogRenameDelegate;

public abstract class VlogRefactorChangeMethodSignatureDelegateCommon extends VlogRenameDelegate {

    /**
     * Single-character strings checked against the first character of a raw argument, or of a
     * scanned char turned into a string, to decide whether a separating space is needed or a
     * character may be skipped.
     */
    private static final Set<String>    whitespaceStrings  = new HashSet<>();

    /**
     * Characters that end the current word inside an argument in tokenizeArgs; when one arrives
     * after a leading '.', the text since the dot is recorded as the named-argument parameter
     * name.
     */
    private static final Set<Character> tokenEndChars      = new HashSet<>();
    /**
     * Characters that cannot start an argument token in tokenizeArgs; any other default-partition
     * character at depth 1 starts one.
     */
    private static final Set<Character> tokenSkipChars     = new HashSet<>();
    /**
     * Opening and closing sets are used together by tokenizeArgs to track nesting depth, so a ','
     * inside any of these brackets does not split arguments; all four kinds are counted, '<' and
     * '>' included.
     */
    private static final Set<Character> openBrackets       = new HashSet<>();
    private static final Set<Character> closeBrackets      = new HashSet<>();
    // set when the added parameters only need to be appended to the existing arguments
    private boolean                     reorderNeeded;
    // set when no original parameter is kept
    private boolean                     replaceAllParams;
    /**
     * Upper bound, in characters, for forward scans; rewriteCallSite scans the same 3000-character
     * window past the matched name.
     */
    public static final int             MAX_SCAN_LENGTH    = 3000;

    static {
        // Filled once when the class loads; none of these sets is changed afterwards.
        whitespaceStrings.add(" ");
        whitespaceStrings.add("\t");
        whitespaceStrings.add("\n");
        whitespaceStrings.add("\r");

        tokenEndChars.add('/');
        tokenEndChars.add(',');
        tokenEndChars.add('(');
        tokenEndChars.add(' ');
        tokenEndChars.add('\t');
        tokenEndChars.add('\r');
        tokenEndChars.add('\n');

        // Same characters as tokenEndChars except '(', which can start an argument such as a
        // parenthesised expression.
        tokenSkipChars.add(',');
        tokenSkipChars.add('/');
        tokenSkipChars.add(' ');
        tokenSkipChars.add('\t');
        tokenSkipChars.add('\r');
        tokenSkipChars.add('\n');

        openBrackets.add('(');
        openBrackets.add('[');
        openBrackets.add('{');
        openBrackets.add('<');

        closeBrackets.add(')');
        closeBrackets.add(']');
        closeBrackets.add('}');
        closeBrackets.add('>');
    }

    /**
     * Passes the refactor info and the undo/redo flag straight to the rename delegate.
     */
    protected VlogRefactorChangeMethodSignatureDelegateCommon(DVTRenameRefactorInfo refactorInfo, boolean isUndoRedo) {
        super(refactorInfo, isUndoRedo);
    }

    @Override
    public void addHighlight(DVTTextFileChange fileChange, BaseFileMatch currentMatch, String trimmedMatchText,
            String actualText, IRegion foundRegion) {
        // Adds nothing to the rename delegate's highlighting; subclasses call this from
        // applyMatchEdit like any other delegate method.
        super.addHighlight(fileChange, currentMatch, trimmedMatchText, actualText, foundRegion);
    }

    private InsertEdit buildMacroCommentEdit(BaseFileMatch currentMatch,
            String functionName, IRfNamedElement targetElement) {
        String insertStr = MessageFormat.format(
                " FIXME: Cannot perform the requested operation on the arguments of ''{0}'' in the context below due to the use of preprocessing macros",
                functionName);
        return RfReferencesUtils.createComment(currentMatch.getFile(), currentMatch.getOffset(), insertStr, targetElement);
    }

    /**
     * Same as buildMacroCommentEdit but with a message used when an exception stops the rewrite of
     * a site.
     */
    private InsertEdit buildContextCommentEdit(BaseFileMatch currentMatch,
            String functionName, IRfNamedElement targetElement) {
        String insertStr = MessageFormat
                .format(" FIXME: Cannot perform the requested operation on the arguments of ''{0}'' in this context",
                        functionName);
        return RfReferencesUtils.createComment(currentMatch.getFile(), currentMatch.getOffset(), insertStr, targetElement);
    }

    /**
     * Same as buildMacroCommentEdit but with the message used by reportMixedHit for calls that mix
     * named and positional arguments.
     */
    private InsertEdit buildMixedCommentEdit(BaseFileMatch currentMatch,
            String functionName, IRfNamedElement targetElement) {
        String insertStr = MessageFormat.format(
                " FIXME: Cannot perform the requested operation on the arguments of ''{0}'' in the context below due to the use of both positional and named arguments",
                functionName);
        return RfReferencesUtils.createComment(currentMatch.getFile(), currentMatch.getOffset(), insertStr, targetElement);
    }

    @Override
    public void createChanges(IProgressMonitor pm, CompositeChange finalChange,
            Map<IFile, DVTTextFileChange> allTextFileChanges) {

        // Without matches there is nothing to change and finalChange is left as it is.
        HashMap<IResource, Match[]> matchesPerResource = refactorInfo.getMatches();
        if (matchesPerResource == null) {
            return;
        }

        // When qualified matches exist, locked and unlocked matches of a file are handled in two
        // separate passes, each with its own partitioned flag.
        boolean partitioned = refactorInfo.hasQualifiedMatches();

        Set<Map.Entry<IResource, Match[]>> allEntries = matchesPerResource.entrySet();
        for (Map.Entry<IResource, Match[]> entry : allEntries) {
            IResource resource = entry.getKey();
            // Only files can hold text changes; any other resource kind is skipped.
            if (!(resource instanceof IFile)) {
                continue;
            }

            // A file change is created only when at least one BaseFileMatch in the file is not
            // ignored, so files whose matches are all ignored add no empty change.
            boolean addTextFileChange = false;
            for (Match m : entry.getValue()) {
                if (m instanceof BaseFileMatch) {
                    BaseFileMatch currentMatch = (BaseFileMatch) m;
                    if (!currentMatch.isIgnored()) {
                        addTextFileChange = true;
                        break;
                    }
                }
            }
            if (addTextFileChange) {
                DVTTextFileChange fileChange = addFileChange((IFile) resource, finalChange);
                // Registered by file so the caller can find the change created for each file.
                allTextFileChanges.put((IFile) resource, fileChange);
                if (!partitioned) {
                    addFileMatches((IFile) resource, entry.getValue(), finalChange, fileChange, false);
                } else {
                    // partitioningBy yields entries for both true and false, possibly empty;
                    // matches that are not BaseFileMatch are dropped here, while in the
                    // unpartitioned path they reach addFileMatches and are skipped there.
                    Map<Boolean, List<Match>> allMatchesPartitions = Stream.of(entry.getValue())
                            .filter(m -> m instanceof BaseFileMatch)
                            .collect(Collectors
                                    .partitioningBy(m -> ((BaseFileMatch) m).isLocked()));

                    // Locked matches are processed first, with partitioned set to true, then the
                    // unlocked ones with false.
                    List<Match> partition = allMatchesPartitions.get(true);
                    if ((partition != null) && !partition.isEmpty()) {
                        addFileMatches((IFile) resource, partition.toArray(new Match[] {}), finalChange, fileChange,
                                true);
                    }
                    partition = allMatchesPartitions.get(false);
                    if ((partition != null) && !partition.isEmpty()) {
                        addFileMatches((IFile) resource, partition.toArray(new Match[] {}), finalChange, fileChange,
                                false);
                    }
                }
            }
        }
    }

    @Override
    public void addFileMatches(IFile resFile, Match[] matches, CompositeChange finalChange,
            DVTTextFileChange fileChange, boolean partitioned) {
        // Only change-signature info carries parameter models; with any other info type no edits
        // are made.
        if (!(getRefactorInfo() instanceof VlogRefactorChangeMethodSignatureInfo)) {
            return;
        }

        VlogRefactorChangeMethodSignatureInfo classInfo = (VlogRefactorChangeMethodSignatureInfo) getRefactorInfo();

        // The file must map to a parser path and belong to a project, otherwise no document can be
        // loaded and the file gets no edits.
        ParserPath fileLoc = DVTFileUtils.getInstance().toParserPath(resFile);
        if (fileLoc == null) {
            return;
        }

        IProject pr = resFile.getProject();

        if (pr == null) {
            return;
        }

        // Activated before use and deactivated in the finally block, so the manager is released
        // even when building an edit throws.
        DocumentManager fileDocMgr = new DocumentManager();
        fileDocMgr.activate();

        try {
            IDocument doc = fileDocMgr.getDocument(fileLoc, pr);

            if (doc == null) {
                return;
            }

            // the call sites are rewritten only if the parameter models were changed
            boolean skipRewrite = classInfo.getParameterModels().equals(classInfo.getOriginalParameterModels());
            // After the negation the flag is true exactly when the models differ; for example
            // adding one parameter makes the lists unequal, so every call site is rewritten.
            skipRewrite = !skipRewrite;

            for (Match m : matches) {
                // One MultiTextEdit per match, so the name change and the argument change of the
                // same site are applied together.
                MultiTextEdit tx = new MultiTextEdit();

                if (m instanceof BaseFileMatch) {
                    BaseFileMatch currentMatch = (BaseFileMatch) m;
                    String trimmedMatchText = RfReferencesUtils.getFileMatchString(currentMatch);
                    if (currentMatch.isDeclarationOnly()) {
                        reportMacroHit(fileChange, classInfo, currentMatch, trimmedMatchText);
                        continue;
                    }
                    if (currentMatch.isIgnored()) {
                        continue;
                    }

                    // rename
                    if (!classInfo.getName().equals(classInfo.getSearchText())) {
                        // Region(0, length) only carries the length of the old name;
                        // addReplaceEdit uses it with the match offset to replace exactly the old
                        // name, and the escaped flag selects the display form of the new one.
                        int oldNameLen = currentMatch.getLength();
                        IRegion dummyRegion = new Region(0, oldNameLen);
                        int offset = currentMatch.getOffset();
                        addReplaceEdit(classInfo.getDisplaySearchText(currentMatch.isEscaped()), dummyRegion,
                                offset, tx);
                    }

                    // rewriteCallSite adds its edit to the same tx after the rename edit.
                    if (skipRewrite) {
                        rewriteCallSite(fileChange, currentMatch, trimmedMatchText, doc, classInfo, tx);
                    }
                    // The edit is added to the file change before applyMatchEdit, the subclass
                    // hook that receives the same tx.
                    fileChange.addEdit(tx);
                    applyMatchEdit(fileChange, partitioned, tx, currentMatch, trimmedMatchText);
                }
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        } finally {
            fileDocMgr.deactivate();
        }
    }

    // returns the offset after the opening '(' of the argument list, or Integer.MAX_VALUE if other code comes first
    private int findArgumentStart(IDocument document, int start, int endLimit) {
        try {
            int scanEnd = Math.min(document.getLength(), endLimit);
            // A negative start is clamped to 0; the scanner reads one character per read call and
            // reports its position through getOffset.
            DVTCharacterScanner scanner = new DVTCharacterScanner(20, document,
                    Math.max(0, start), true);
            int c;
            do {
                c = scanner.read();
                // Reaching min(document length, endLimit) means no '(' was found in the window,
                // reported as Integer.MAX_VALUE.
                if (scanner.getOffset() == scanEnd) {
					return Integer.MAX_VALUE;
				}
                if (c == -1) {
                    // -1 marks the end of the document; unread steps the scanner back before
                    // giving up.
                    scanner.unread();
                    return Integer.MAX_VALUE;
                }
                // The content type is read at getOffset() - 1 because read has already moved past
                // c; characters in any partition other than the default one are passed over, so
                // only default-partition text can supply or block the '('.
                String partitionType = ((IDocumentExtension3) document)
                        .getContentType("__vlog_partitioning", scanner.getOffset() -
                                1,
                                false);
                if ("__dftl_partition_content_type".equals(partitionType)) {
                    if (c == '(') {
						return scanner.getOffset();
					}
                    // Whitespace before the '(' is allowed; any other default-partition character,
                    // such as ';' in "foo;", means there is no argument list and gives MAX_VALUE,
                    // while in "foo (a)" the result is the offset just after '('.
                    if (!whitespaceStrings.contains((char) c + "")) {
						return Integer.MAX_VALUE;
					}
                }
            } while (scanner.getOffset() < scanEnd);
            return scanner.getOffset();
        } catch (Exception e) {
            // Any exception is logged and treated as if no argument list were found.
            DVTLogger.INSTANCE.logError(e);
            return Integer.MAX_VALUE;
        }
    }

    /**
     * calls methods to tokenize the argument list and to add replace edits
     * to the arguments
     */
    private void rewriteCallSite(DVTTextFileChange fileChange, BaseFileMatch currentMatch,
            String trimmedMatchText, IDocument doc, VlogRefactorChangeMethodSignatureInfo classInfo, MultiTextEdit tx) {
        try {
            // Only matches whose line element resolves to an RfFunction get an argument edit; for
            // the rest the rename edit already in tx is all that is applied.
            LineElement lineEl = currentMatch.getLineElement();
            if (lineEl == null) {
                return;
            }

            IRfNamedElement element = lineEl.getElement();

            if (!(element instanceof RfFunction)) {
                return;
            }

            int offset = currentMatch.getOffset();
            int regionOffset;
            int regionLen;
            int docLen = doc.getLength();

            RfFunction function = (RfFunction) element;
            List<? extends IRfNamedElement> args = function.getArguments();
            List<RfField> defaultArgs = new ArrayList<>();
            // Collects each RfField argument whose initial value is null; canRewriteCall compares
            // the number of these with the number of call-site tokens.
            for (IRfNamedElement arg : args) {
                if (!(arg instanceof RfField)) {
                    continue;
                }
                RfField field = (RfField) arg;
                field.getInitialValue(true);
                if (field.getInitialValue(true) == null) {
                    defaultArgs.add(field);
                }
            }

            // The scan starts right after the matched name, one character further when the match
            // is escaped.
            int startScanPos = offset + currentMatch.getLength() + (currentMatch.isEscaped() ? 1 : 0);
            int argListStart = findArgumentStart(doc, startScanPos, startScanPos + 3000);
            // scan for ';' after the method call expression
            int argListEnd = VlogQuickFixUtil.getInstance().findTokenEnd(doc, ";", startScanPos,
                    startScanPos + 3000, false);
            // A ';' search result past the document length leaves the site with only its rename
            // edit.
            if (argListEnd > docLen) {
                return;
            }
            regionOffset = offset + currentMatch.getLength();
            // without an argument list the new one is inserted right after the name
            regionLen = 0;
            Hid hid = currentMatch.getHid();
            // Maps the parameter-name hids of named arguments to their current models; it is null
            // when the call has no argument values.
            Map<RfHid, VlogRefactorChangeMethodSignatureParameterModel> hidToParamModelMap = mapHidToParams(hid,
                                                                                                            classInfo);

            if(mixesNamedAndPositional(currentMatch.getHid())){
                reportMixedHit(fileChange, classInfo, currentMatch, trimmedMatchText);
                return;
            }
            // the argument list starts at the first ( after the method call expression
            if (argListStart < docLen) {
                regionOffset = argListStart - 1;

                // The ';' position is the stop limit, so the search for ')' does not run past the
                // end of the statement.
                argListEnd = findClosingParen(doc, argListStart, argListEnd);
                if (argListEnd > docLen) {
                    return;
                }
                regionLen = argListEnd;
                regionLen -= regionOffset;
            }
            // if we have no args defined (and in the class)
            if ((args == null) || args.isEmpty() || isEmptyCall(currentMatch, hid)) {
                addReplaceEdit(buildParamList(classInfo, currentMatch.isDeclarationOnly()), new Region(0, regionLen),
                        regionOffset, tx);
                return;
            } else if (classInfo.getParameterModels().isEmpty()) {
                String replaceStr = "()";
                addReplaceEdit(replaceStr, new Region(0, regionLen), regionOffset, tx);
                return;
            }

            // The token window is measured from the end of the name, not from the '('.
            List<VlogRefactorChangeMethodSignatureTokenInformation> callSiteArgs = tokenizeArgs(doc, argListStart,
                    offset + currentMatch.getLength() + 3000, currentMatch.isDeclarationOnly());
            if (callSiteArgs == null) {
                return;
            }

            boolean containsHidInPositional = false;

            // A token that started with a backtick has hasParameter set by tokenizeArgs.
            for (VlogRefactorChangeMethodSignatureTokenInformation arg : callSiteArgs) {
                if (arg.hasParameter()) {
					containsHidInPositional = true;
				}
            }

            // Whether a call is named is judged from its first argument only.
            boolean isNamed = isNamedArgCall(currentMatch.getHid());

            // a positional call with identity-ordered parameters needs no rewrite
            if (!currentMatch.isDeclarationOnly() &&
                    !isNamed &&
                    isIdentityOrder(classInfo)) {
                return;
            }

            // canRewriteCall may also set replaceAllParams or reorderNeeded, which the branches
            // below rely on.
            if (!canRewriteCall(callSiteArgs, currentMatch, classInfo, hidToParamModelMap, containsHidInPositional,
                    defaultArgs)) {
                reportMacroHit(fileChange, classInfo, currentMatch, trimmedMatchText);
                return;
            }

            // The declaration must be an RfFunctionDef with argument infos; otherwise the site
            // keeps only its rename edit.
            if (!(function.getDeclaration() instanceof RfFunctionDef)) {
                return;
            }

            RfFunctionDef functionDef = (RfFunctionDef) function.getDeclaration();

            if (functionDef.getArgumentInfos() == null) {
                return;
            }

            // Set by canRewriteCall when no original parameter is kept, so the whole list is
            // rebuilt from the models.
            if (replaceAllParams) { // assume no args
                addReplaceEdit(buildParamList(classInfo, currentMatch.isDeclarationOnly()), new Region(0, regionLen),
                        regionOffset, tx);
                return;
            }

            // regionOffset + regionLen - 1 is the position of the closing ')'; with "(a, b)" at 10
            // and length 6 the zero-length edit goes in at 15, giving for example "(a, b, 0)".
            if (reorderNeeded && !currentMatch.isDeclarationOnly()) {
                String addedParams = buildAddedParams(classInfo, isNamed);
                // insert before the closing ')'
                addReplaceEdit(addedParams, new Region(0, 0), regionOffset + regionLen - 1, tx);
            } else {
                // Named calls are rebuilt by matching parameter names; positional calls and
                // declarations are rebuilt by declaration index.
                addReplaceEdit(
                        (!currentMatch.isDeclarationOnly() &&
                                isNamed)
                                        ? buildReorderedArgs(callSiteArgs, classInfo, hidToParamModelMap)
                                        : buildArgsFromTokens(classInfo, callSiteArgs, currentMatch),
                        new Region(0, regionLen),
                        regionOffset,
                        tx);
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            reportContextHit(fileChange, classInfo, currentMatch, trimmedMatchText);
        }
    }

    private String buildAddedParams(VlogRefactorChangeMethodSignatureInfo classInfo, boolean isNamed) {
        StringBuilder addedParams = new StringBuilder();
        // Only models that are new (declaration index -1) and not deleted are emitted; each piece
        // starts with ", " because it follows existing arguments, e.g. a new "mode" with default 1
        // gives ", .mode(1)" for a named call and ", 1" otherwise.
        for (VlogRefactorChangeMethodSignatureParameterModel paramModel : classInfo.getParameterModels()) {
            if ((paramModel.getDeclarationIndex() == -1) &&
                    !paramModel.isDeleted()) {

                String paramStr = ", " +
                        (isNamed ? "." + paramModel.getName() + "(" : "") +
                        paramModel.getDefaultValue() +
                        (isNamed ? ")" : "");

                addedParams.append(paramStr);
            }
        }

        return addedParams.toString();
    }

    private boolean isIdentityOrder(VlogRefactorChangeMethodSignatureInfo classInfo) {
        // True only when every model is kept, comes from the original list and sits at its
        // original index, e.g. [0, 1, 2]; [1, 0], any deletion or any added model gives false, and
        // an empty list gives true.
        for (int i = 0; i < classInfo.getParameterModels().size(); i++) {
            if (classInfo.getParameterModels().get(i).isDeleted() ||
                    (classInfo.getParameterModels().get(i).getDeclarationIndex() == -1) ||
                    (classInfo.getParameterModels().get(i).getDeclarationIndex() != i)) {
                return false;
            }
        }
        return true;
    }

    private boolean isEmptyCall(BaseFileMatch currentMatch, Hid hid) {
        // Declarations never count as empty calls, and without a hid nothing can be said, so both
        // give false.
        if (currentMatch.isDeclarationOnly()) {
			return false;
		}
        if (hid == null) {
            return false;
        }
        // A first access that is not an argument access, or one with no argument values, counts as
        // a call without arguments.
        if (!(hid.getFirstAccess() instanceof RfHidAccessArgs)) {
			return true;
		}
        RfHidAccessArgs argAccess = (RfHidAccessArgs) hid.getFirstAccess();
        if ((argAccess.getArgumentValues() != null) && !argAccess.getArgumentValues().isEmpty()) {
			return false;
		}
        return true;
    }

    private String buildParamList(VlogRefactorChangeMethodSignatureInfo classInfo, boolean decl) {
        StringBuilder paramsStr = new StringBuilder();
        paramsStr.append('(');

        List<VlogRefactorChangeMethodSignatureParameterModel> paramModels = classInfo.getParameterModels();
        // Deleted models are skipped; declarations emit "type name", calls emit each model's
        // default value.
        for (int i = 0; i < paramModels.size(); i++) {
            if (paramModels.get(i).isDeleted()) {
                continue;
            }

            if (decl) {
                paramsStr.append(paramModels.get(i).getType())
                        .append(" ")
                        .append(paramModels.get(i).getName());
                // A name starting with '\\' gets a trailing space so the ',' or ')' that follows
                // is kept out of the name.
                if (paramModels.get(i).getName().charAt(0) == '\\') {
                    paramsStr.append(" ");
                }
            } else {
                paramsStr.append(paramModels.get(i).getDefaultValue());
            }
            // Every emitted model is followed by a separator; the last one is removed after the loop.
            paramsStr.append(", ");
        }
        // The last ", " is removed only when at least one model was emitted; if all are deleted
        // the result is "()".
        if (paramsStr.length() > 1) {
            paramsStr.setLength(paramsStr.length() - 2);
        }
        paramsStr.append(')');
        return paramsStr.toString();
    }

    private VlogRefactorChangeMethodSignatureTokenInformation findTokenForParam(
            List<VlogRefactorChangeMethodSignatureTokenInformation> callSiteArgs,
            VlogRefactorChangeMethodSignatureParameterModel classParam) {
        if ((callSiteArgs == null) || callSiteArgs.isEmpty()) {
            return null;
        }
        // Linear search by name; only tokens of named arguments have a parameter name, set in
        // tokenizeArgs, so positional tokens never match, and the first match wins.
        for (VlogRefactorChangeMethodSignatureTokenInformation callSiteArg : callSiteArgs) {
            if (classParam.getName().equals(callSiteArg.getParamName())) {
                return callSiteArg;
            }
        }
        return null;
    }

    private String buildReorderedArgs(List<VlogRefactorChangeMethodSignatureTokenInformation> callSiteArgs,
            VlogRefactorChangeMethodSignatureInfo classInfo,
            Map<RfHid, VlogRefactorChangeMethodSignatureParameterModel> hidToParamModelMap) {
        // Builds the list in three passes: kept arguments in the new order, new arguments as named
        // ones, then macro arguments. With tokens ".a(1)" and " .b(2)", new order b, a and an
        // added c with default 0, the result is "(.b(2), .a(1), .c(0))".
        List<VlogRefactorChangeMethodSignatureParameterModel> params = classInfo.getParameterModels();
        List<VlogRefactorChangeMethodSignatureParameterModel> origParams = classInfo.getOriginalParameterModels();

        StringBuilder paramsStr = new StringBuilder();
        int argCount = 0;

        // apply reordering and deletions on the existing args
        for (int i = 0; i < params.size(); i++) {
            VlogRefactorChangeMethodSignatureParameterModel paramModel = params.get(i);

            if (paramModel.isDeleted()) {
                continue;
            }

            // The declaration index points into the original model list, whose names are the ones
            // written at the call site.
            int origParamIdx = paramModel.getDeclarationIndex();
            if (origParamIdx == -1) {
                continue; // skip added args
            }

            // find token for original parameter
            VlogRefactorChangeMethodSignatureParameterModel origParam = origParams.get(origParamIdx);

            VlogRefactorChangeMethodSignatureTokenInformation token = findTokenForParam(callSiteArgs, origParam);

            // A kept parameter with no named token at this site is left out of the rebuilt list.
            if (token == null) {
                continue;
            }

            String argValue = token.getRawValue();

            // A space is added only between arguments whose raw text does not already start with
            // whitespace.
            if ((argCount != 0) &&
                    !whitespaceStrings.contains(argValue.substring(0, 1))) {
                paramsStr.append(" ");
            }

            // The first argument is trimmed so the list starts right after '('.
            if (argCount == 0) {
                argValue = argValue.trim();
            }

            paramsStr.append(argValue).append(",");
            ++argCount;
        }

        // add the newly added args as named args
        for (int i = 0; i < params.size(); i++) {
            VlogRefactorChangeMethodSignatureParameterModel paramModel = params.get(i);

            if ((paramModel.getDeclarationIndex() != -1) ||
                    paramModel.isDeleted()) {
                continue; // skip token-bound args
            }

            // New arguments are written as ".name(default)", with a leading space except in first
            // position.
            paramsStr.append((argCount == 0) ? "." : " .").append(paramModel.getName())
                    .append("(")
                    .append(paramModel.getDefaultValue())
                    .append("),");
            ++argCount;
        }

        // keep macro args unless they overlap a deleted parameter
        for (VlogRefactorChangeMethodSignatureTokenInformation token : callSiteArgs) {
            // Macro tokens are copied unchanged unless a virtual hid mapped to a deleted parameter
            // lies inside their range.
            if (token.hasParameter() &&
                    !hasDeletedHidMatch(hidToParamModelMap, token)) {
                paramsStr.append(token.getRawValue()).append(",");
                ++argCount;
            }
        }

        // remove trailing ','
        paramsStr.setLength(paramsStr.length() - 1);

        return new StringBuilder("(")
                .append(paramsStr.toString()).append(")").toString();
    }

    private boolean hasDeletedHidMatch(Map<RfHid, VlogRefactorChangeMethodSignatureParameterModel> hidToParamModelMap,
            VlogRefactorChangeMethodSignatureTokenInformation token) {
        // tokenizeArgs stores the offset of the ',' or closing character that ended the token as
        // its length, so tend is an end position; a hid counts when its offset lies in [tbegin,
        // tend], has a virtual offset and its model is deleted.
        int tbegin = token.getStartOffset();
        int tend = token.getLength();

        for (Map.Entry<RfHid, VlogRefactorChangeMethodSignatureParameterModel> entry : hidToParamModelMap
                .entrySet()) {
            int offset = entry.getKey().getOffset();

            if ((offset >= tbegin) &&
                    (offset <= tend) &&
                    hasVirtualOffset(entry.getKey()) &&
                    entry.getValue().isDeleted()) {
                return true;
            }
        }
        return false;
    }

    private boolean hasVirtualOffset(RfHid hid) {
        // -1 means the hid has no virtual offset.
        if (hid.getVirtualOffset() != -1) {
            return true;
        }
        return false;
    }

    private boolean hasDeletedVirtualHid(Map<RfHid, VlogRefactorChangeMethodSignatureParameterModel> hidToParamModelMap) {
        // Any virtual hid bound to a deleted parameter makes canRewriteCall refuse a call site.
        for (Map.Entry<RfHid, VlogRefactorChangeMethodSignatureParameterModel> entry : hidToParamModelMap
                .entrySet()) {
            if (hasVirtualOffset(entry.getKey())) {
                if (entry.getValue().isDeleted()) {
					return true;
				}
            }
        }
        return false;
    }

    private boolean isNamedArgCall(Hid hid) {
        if (hid == null) {
            return false;
        }
        if (!(hid.getFirstAccess() instanceof RfHidAccessArgs)) {
			return false;
		}
        RfHidAccessArgs argAccess = (RfHidAccessArgs) hid.getFirstAccess();
        if ((argAccess.getArgumentValues() == null) || argAccess.getArgumentValues().isEmpty()) {
			return false;
		}
        // Only the first argument is checked, so "f(.a(1), 2)" counts as named; such mixed calls
        // are stopped earlier by mixesNamedAndPositional.
        return MethodCallUtils.isNamed(argAccess.getArgumentValues().get(0));
    }

    private boolean mixesNamedAndPositional(Hid hid) {
        if (hid == null) {
            return false;
        }
        if (!(hid.getFirstAccess() instanceof RfHidAccessArgs)) {
			return false;
		}
        RfHidAccessArgs argAccess = (RfHidAccessArgs) hid.getFirstAccess();
        if ((argAccess.getArgumentValues() == null) || argAccess.getArgumentValues().isEmpty()) {
			return false;
		}
        boolean namedArgs = false;
        boolean orderedArgs = false;

        // True only when at least one argument is named and at least one is ordered.
        for (IHidObject hidObj : argAccess.getArgumentValues()) {
            if (MethodCallUtils.isNamed(hidObj)) {
				namedArgs = true;
			}
            if (MethodCallUtils.isOrdered(hidObj)) {
				orderedArgs = true;
			}
        }
        return namedArgs & orderedArgs;
    }

    private Map<RfHid, VlogRefactorChangeMethodSignatureParameterModel> mapHidToParams(Hid hid,
            VlogRefactorChangeMethodSignatureInfo classInfo) {
        if (hid == null) {
            return null;
        }
        if (!(hid.getFirstAccess() instanceof RfHidAccessArgs)) {
			return null;
		}
        RfHidAccessArgs argAccess = (RfHidAccessArgs) hid.getFirstAccess();
        if ((argAccess.getArgumentValues() == null) || argAccess.getArgumentValues().isEmpty()) {
			return null;
		}
        Map<RfHid, VlogRefactorChangeMethodSignatureParameterModel> hidToParamModelMap = new HashMap<>();
        // Only operator arguments whose left-hand value is an RfHid are mapped, keyed by that hid;
        // arguments without a matching model are left out, so the map may be empty.
        for (IHidObject hidObj : argAccess.getArgumentValues()) {
            if (hidObj instanceof RfHidOperator) {
                RfHidOperator hidOp = (RfHidOperator) hidObj;
                if (!(hidOp.getLHValue() instanceof RfHid)) {
					continue;
				}
                RfHid paramHid = (RfHid) hidOp.getLHValue();
                VlogRefactorChangeMethodSignatureParameterModel paramModel = findModelForHid(classInfo, paramHid);

                if (paramModel == null) {
					continue;
				}

                hidToParamModelMap.put(paramHid, paramModel);
            }
        }
        return hidToParamModelMap;
    }

    private VlogRefactorChangeMethodSignatureParameterModel findModelForHid(VlogRefactorChangeMethodSignatureInfo classInfo,
            RfHid paramHid) {
        List<VlogRefactorChangeMethodSignatureParameterModel> paramModels = classInfo.getParameterModels();

        if ((paramModels == null) || paramModels.isEmpty()) {
			return null;
		}

        // Matching uses the original name, so a hid written with the old name still finds a
        // renamed parameter; added models have no original and are skipped.
        for (VlogRefactorChangeMethodSignatureParameterModel model : paramModels) {
            int origIdx = model.getDeclarationIndex();

            if (origIdx == -1) {
				// new params added
				continue;
			}

            VlogRefactorChangeMethodSignatureParameterModel origParamModel = classInfo.getOriginalParameterModels()
                    .get(origIdx);
            if (origParamModel.getName().equals(paramHid.getName())) {
				return model;
			}
        }

        return null;
    }

    private void reportMacroHit(DVTTextFileChange fileChange, VlogRefactorChangeMethodSignatureInfo classInfo,
            BaseFileMatch currentMatch, String trimmedMatchText) {
        RfGUIReferencesUtils.handleHitInsideMacroCall(
                fileChange,
                buildMacroCommentEdit(currentMatch, classInfo.getName(), getRefactorInfo()
                        .getElement()),
                trimmedMatchText);
    }

    private void reportContextHit(DVTTextFileChange fileChange, VlogRefactorChangeMethodSignatureInfo classInfo,
            BaseFileMatch currentMatch, String trimmedMatchText) {
        RfGUIReferencesUtils.handleHitInsideMacroCall(
                fileChange,
                buildContextCommentEdit(currentMatch, classInfo.getName(), getRefactorInfo()
                        .getElement()),
                trimmedMatchText);
    }

    private void reportMixedHit(DVTTextFileChange fileChange, VlogRefactorChangeMethodSignatureInfo classInfo,
            BaseFileMatch currentMatch, String trimmedMatchText) {
        RfGUIReferencesUtils.handleHitInsideMacroCall(
                fileChange,
                buildMixedCommentEdit(currentMatch, classInfo.getName(), getRefactorInfo()
                        .getElement()),
                trimmedMatchText);
    }

    private String buildArgsFromTokens(VlogRefactorChangeMethodSignatureInfo classInfo,
            List<VlogRefactorChangeMethodSignatureTokenInformation> callSiteArgs, BaseFileMatch currentMatch) {
        // Positional rebuild: each kept model takes the call-site token at its declaration index,
        // and each new model takes its default value, or "type name" for a declaration; spacing
        // around separators follows the subclass's isAfterComma.
        StringBuilder newSuffixStr = new StringBuilder("(");

        List<VlogRefactorChangeMethodSignatureParameterModel> paramModels = classInfo.getParameterModels();
        for (int i = 0; i < paramModels.size(); i++) {
            VlogRefactorChangeMethodSignatureParameterModel pModel = paramModels.get(i);
            if (pModel.isDeleted()) {
                continue;
            }

            VlogRefactorChangeMethodSignatureTokenInformation tok = null;
            // existing arg
            int tokenIndex = pModel.getDeclarationIndex();
            if (tokenIndex != -1) {
                String tokenValue;
                // An index past the last token, as when a call leaves out trailing arguments,
                // gives an empty value, so only a separator is written for that position.
                if (tokenIndex >= callSiteArgs.size()) {
                    tokenValue = "";
                } else {
                    tok = callSiteArgs.get(tokenIndex);
                    tokenValue = tok.getRawValue();
                }
                if ((i != 0) &&
                        !tokenValue.isEmpty() &&
                        !whitespaceStrings.contains(tokenValue.substring(0, 1))) {
                    newSuffixStr.append(" ");
                }
                // Leading whitespace is stripped from the token when isAfterComma says the builder
                // already ends in a suitable position.
                if (isAfterComma(i, newSuffixStr)) {
					tokenValue = DVTStringUtil.replaceFirst2(DVTStringUtil.leadingWhitespacePattern, tokenValue, "");
				}
                newSuffixStr.append(tokenValue);
            } else { // new arg
                if (!isAfterComma(i, newSuffixStr)) {
					newSuffixStr.append(" ");
				}
                if (currentMatch.isDeclarationOnly()) {
                    newSuffixStr.append(pModel.getType()).append(" ").append(pModel.getName());
                } else {
                    newSuffixStr.append(pModel.getDefaultValue());
                }
            }
            newSuffixStr.append(",");
        }

        // The trailing ',' is removed only when something follows the '('.
        if (newSuffixStr.length() > 1) {
			// remove trailing ','
			newSuffixStr.setLength(newSuffixStr.length() - 1);
		}
        newSuffixStr.append(')');

        return newSuffixStr.toString();
    }

    private boolean canRewriteCall(List<VlogRefactorChangeMethodSignatureTokenInformation> callSiteArgs,
            BaseFileMatch currentMatch, VlogRefactorChangeMethodSignatureInfo classInfo,
            Map<RfHid, VlogRefactorChangeMethodSignatureParameterModel> hidToParamModelMap,
            boolean containsHidInPositional, List<RfField> defaultArgs) {
        if (!currentMatch.isDeclarationOnly()) {
            // lastAddedIdx holds the first added index. With originals (a, b) and new list a, b, c
            // where c is added, the last kept index is 1 and the first added is 2, so
            // reorderNeeded is set and c is appended to the existing arguments.
            int lastAddedIdx = firstAddedParamIndex(classInfo);
            int lastRemainingIdx = lastKeptParamIndex(classInfo);
            if (lastRemainingIdx == -1) {
				// all args removed
				replaceAllParams = true;
				return true;
			}

            // no deletions or reorders and the added params come after the kept ones
            if (!hasDeletedOrReordered(classInfo) && (lastAddedIdx > lastRemainingIdx)) {
                // append them to the end of the args
                reorderNeeded = true;
                return true;
            }

            // Fewer tokens than arguments without an initial value means the site cannot be
            // mapped, so it is refused.
            if (callSiteArgs.size() < defaultArgs.size()) {
                return false;
            } else {
                // The map is null when the call has no argument values, and then this check is
                // skipped.
                if (hidToParamModelMap != null)
				 {
					if (hasDeletedVirtualHid(hidToParamModelMap)) {
                        return false;
                    }
				}
            }

            // One token per original parameter can be rewritten position by position.
            if (callSiteArgs.size() == classInfo.getOriginalParameterModels().size()) {
				return true;
			}

            // Reached only when the token count differs from the original count; if any original
            // parameter has an initial value and a token starts with a backtick, the site is
            // refused.
            if (((classInfo.getOriginalParameterModels().size() - defaultArgs.size()) != 0) &&
                    containsHidInPositional) {
                return false;
            }

            return true;
        } else { // declaration
            // For a declaration, refusal happens when a kept original parameter's token is a macro
            // or the token list is too short for its index.
            List<VlogRefactorChangeMethodSignatureParameterModel> paramModels = classInfo.getParameterModels();
            for (int i = 0; i < paramModels.size(); i++) {
                VlogRefactorChangeMethodSignatureParameterModel pModel = paramModels.get(i);

                int tokenIndex = pModel.getDeclarationIndex();
                if (tokenIndex != -1) {
                    if (callSiteArgs.size() < tokenIndex) {
						return false;
					}

                    if (callSiteArgs.get(tokenIndex).hasParameter()) {
						return false;
					}
                }
            }

            return true;
        }
    }

    private int lastKeptParamIndex(VlogRefactorChangeMethodSignatureInfo classInfo) {
        // Returns the position in the new list of the last kept original parameter, or -1 when
        // every original one is deleted; for a, b(deleted), c(new) this is 0.
        int afterLastIdx = -1;
        for (int i = 0; i < classInfo.getParameterModels().size(); i++) {
            if ((classInfo.getParameterModels().get(i).getDeclarationIndex() != -1) &&
                    !classInfo.getParameterModels().get(i).isDeleted()) {
                afterLastIdx = i;
            }
        }
        return afterLastIdx;
    }

    private int firstAddedParamIndex(VlogRefactorChangeMethodSignatureInfo classInfo) {
        // Returns the position of the first new, non-deleted model, or -1 when nothing was added.
        for (int i = 0; i < classInfo.getParameterModels().size(); i++) {
            if ((classInfo.getParameterModels().get(i).getDeclarationIndex() == -1) &&
                    !classInfo.getParameterModels().get(i).isDeleted()) {
                return i;
            }
        }
        return -1;
    }

    private boolean hasDeletedOrReordered(VlogRefactorChangeMethodSignatureInfo classInfo) {
        // Only original parameters are checked, using their deleted and reordered flags; added
        // models never count.
        for (int i = 0; i < classInfo.getParameterModels().size(); i++) {
            if (classInfo.getParameterModels().get(i).getDeclarationIndex() != -1) {
                if (classInfo.getParameterModels().get(i).isDeleted()) {
					return true;
				}
                if (classInfo.getParameterModels().get(i).isReordered()) {
					return true;
				}
            }
        }
        return false;
    }

    /**
     * finds the end of the provided argument list by keeping track of the parentheses
     * 
     * @param document
     *            the document in which the argument list is located
     * @param offset
     *            the position in the document from which the scanner starts reading
     * @param stopOffset
     *            the maximum position in the document until which we can read
     * @return the offset after the ')' which closes the argument list, the scan limit if it is reached first,
     *         or {@link Integer}.MAX_VALUE on error
     */
    private int findClosingParen(IDocument document, int offset, int stopOffset) {
        try {
            // Starts inside the list at depth 1 and counts only '(' and ')' in the default
            // partition; for "(a(b))" the depth goes 2 then 1 then 0 and the offset after the last
            // ')' is returned.
            int scanEnd = Math.min(document.getLength(), stopOffset);
            DVTCharacterScanner scanner = new DVTCharacterScanner(20, document,
                    Math.max(0, offset), true);
            int c;
            int openParens = 1;
            do {
                c = scanner.read();
                if (scanner.getOffset() == scanEnd) {
					// Reaching the scan limit returns the limit itself rather than an error value.
					return scanEnd;
				}
                if (c == -1) {
                    scanner.unread();
                    return scanner.getOffset();
                }
                String partitionType = ((IDocumentExtension3) document)
                        .getContentType("__vlog_partitioning", scanner.getOffset() -
                                1,
                                false);
                if ("__dftl_partition_content_type".equals(partitionType)) {
                    if (c == '(') {
						++openParens;
					}
                    if (c == ')') {
						openParens--;
					}
                }
            } while (openParens != 0);
            return scanner.getOffset();
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return Integer.MAX_VALUE;
        }
    }

    /**
     * find the arguments list match to be replaced and decompose it into
     * multiple token information objects consisting of offsets (starting and
     * ending refactor doc positions) for this arguments
     * 
     * @param document
     *            the document in which the argument list is located
     * @param offset
     *            the position in the document from which the scanner starts reading
     * @param stopOffset
     *            the maximum position in the document until which we can read
     * @param decl
     *            whether the match is a declaration
     * @return the list of tokens inside the argument list, or null on error
     */
    private List<VlogRefactorChangeMethodSignatureTokenInformation> tokenizeArgs(IDocument document, int offset,
            int stopOffset, boolean decl) {
        // Each token records its start offset, its raw text, the end offset of the token (stored
        // as length), an optional parameter name and whether it began with a backtick.
        List<VlogRefactorChangeMethodSignatureTokenInformation> tokensList = new ArrayList<>();
        VlogRefactorChangeMethodSignatureTokenInformation currInfo = new VlogRefactorChangeMethodSignatureTokenInformation();
        currInfo.setStartOffset(offset);
        List<String> namesList = new ArrayList<>();
        try {
            int scanEnd = Math.min(document.getLength(), stopOffset);
            DVTCharacterScanner scanner = new DVTCharacterScanner(20, document,
                    Math.max(0, offset), true);

            int c;
            int openParens = 1;
            boolean inToken = false;
            boolean wasFilled = false;
            boolean hasDot = false;
            int nameStart = 0;

            StringBuilder nameBuilder = new StringBuilder();
            do {
                c = scanner.read();
                // At the scan limit or the end of the document the tokens found so far are
                // returned, without the one still being read.
                if (scanner.getOffset() == scanEnd) {
					return tokensList;
				}
                if (c == -1) {
                    scanner.unread();
                    return tokensList;
                }
                // Every character is appended, including those outside the default partition, so
                // raw values keep the text exactly as written.
                nameBuilder.append((char) c);
                String partitionType = ((IDocumentExtension3) document)
                        .getContentType("__vlog_partitioning", scanner.getOffset() -
                                1,
                                false);

                if ("__dftl_partition_content_type".equals(partitionType)) {
                    // detect start of an argument
                    if (!tokenSkipChars.contains((char) c) && !inToken && (openParens == 1)) {
                        inToken = true;
                        nameStart = nameBuilder.length();
                        if (!decl && (c == '.')) {
                            hasDot = true;
                            nameStart++;
                            continue;
                        }
                        // A token starting with a backtick is flagged so canRewriteCall and
                        // buildReorderedArgs can treat it as a macro argument.
                        if (c == '`') {
                            currInfo.setHasParameter(true);
                            continue;
                        }
                    }

                    // For ".mode(1)", nameStart ends as 2 and the '(' arrives with the builder
                    // holding ".mode(", so the substring from 1 to 5 gives "mode"; wasFilled keeps
                    // later end characters of the same argument from overwriting it.
                    if (tokenEndChars.contains((char) c) && inToken) {
                        if (hasDot && !wasFilled) {
                            currInfo.setNameOffset(nameStart);
                            currInfo.setParamName(nameBuilder.substring(nameStart - 1,
                                    nameBuilder.length() -
                                            1));
                            wasFilled = true;
                        }
                        inToken = false;
                    }

                    // Only a ',' at depth 1 splits arguments; commas nested inside brackets stay
                    // part of the current token.
                    if ((c == ',') &&
                            (openParens == 1)) { // top-level argument separator
                        // The comma is removed from the raw value, and the token length is set to
                        // the comma's offset.
                        nameBuilder.setLength(nameBuilder.length() - 1);
                        currInfo.setRawValue(nameBuilder.toString());
                        currInfo.setLength(scanner.getOffset() - 1);
                        tokensList.add(currInfo);
                        currInfo = new VlogRefactorChangeMethodSignatureTokenInformation();
                        currInfo.setStartOffset(scanner.getOffset());
                        nameBuilder.setLength(0);
                        wasFilled = false;
                        inToken = false;
                    } else {
                        // Depth changes only in this branch, so a top-level ',' never changes it.
                        if (openBrackets.contains((char) c)) {
							++openParens;
						}
                        if (closeBrackets.contains((char) c)) {
							openParens--;
						}
                    }
                }
            } while (openParens != 0);
            // drop the closing paren
            nameBuilder.setLength(nameBuilder.length() - 1);
            // The last token is added only if it has text, so "()" gives an empty list.
            if (nameBuilder.length() > 0) {
                namesList.add(nameBuilder.toString());
                currInfo.setRawValue(nameBuilder.toString());
                currInfo.setLength(scanner.getOffset() - 1);
                tokensList.add(currInfo);
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        }
        return tokensList;
    }

    /**
     * adds a {@link ReplaceEdit} to tx at the given position; region provides only the length of the replaced text
     */
    private void addReplaceEdit(String newName, IRegion region, int rewrittenCursorPos, MultiTextEdit tx) {
        // Children of one MultiTextEdit must not overlap; the rename edit covers only the name,
        // and the argument edit starts at or after its end.
        tx.addChild(new ReplaceEdit(rewrittenCursorPos, region.getLength(), newName));
    }

    /**
     * Called once per match after tx has been added to the file change; the subclass decides how
     * the edit and its highlight are applied.
     */
    protected abstract void applyMatchEdit(DVTTextFileChange fileChange, boolean partitioned, MultiTextEdit tx,
            BaseFileMatch currentMatch, String trimmedMatchText);

    /**
     * Used by buildArgsFromTokens with the model index and the text built so far to decide whether
     * a space or leading whitespace is needed.
     */
    protected abstract boolean isAfterComma(int index, StringBuilder builder);

    @Override
    public RefactoringStatus checkConditions(IProgressMonitor pm, CheckConditionsContext context) {
        // The returned status is always empty; the method's only effect is on the parameter names.
        RefactoringStatus finalStatus = new RefactoringStatus();

        if (!(getRefactorInfo() instanceof VlogRefactorChangeMethodSignatureInfo)) {
            return finalStatus;
        }
        VlogRefactorChangeMethodSignatureInfo classInfo = (VlogRefactorChangeMethodSignatureInfo) getRefactorInfo();

        if (classInfo.getMatches() == null) {
            return finalStatus;
        }

        // escaped identifiers must end with a space
        for(VlogRefactorChangeMethodSignatureParameterModel param : classInfo.getParameterModels()) {
            // An escaped name such as "\\foo" becomes "\\foo " so the text built from it keeps the
            // following separator out of the name.
            if ((param.getName().charAt(0) == '\\') && !param.getName().endsWith(" ")) {
                param.setName(param.getName() + " ");
            }
        }
        return finalStatus;
    }

}
