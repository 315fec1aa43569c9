package ro.evvono.vlogdt.r2lparser;

import antlr.collections.AST;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.model.ElementFromCursorDetectionException;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.AssociationUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.ArgInfo;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfConfiguration;
import ro.evvono.vlogdt.model.reflection.RfCovercross;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionCall;
import ro.evvono.vlogdt.model.reflection.RfFunctionCallDef;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfGeneratesContainer;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInstanceHolder;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfMembersHolder;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfPrimitive;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfPropertySequence;
import ro.evvono.vlogdt.model.reflection.RfPropertySequenceDef;
import ro.evvono.vlogdt.model.reflection.RfResultImplicitVariable;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfThisImplicitVariable;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.SMethodCallInfo;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.ui.editor.VlogWordFinder;

/**
 * Right-to-left resolver that finds the element under the cursor for
 * tooltips
 */

public class R2LTooltipManager extends R2LManager {

	/**
	 * A dummy name used for proposals
	 */
	public static final String DUMMY_NAME = "_____dummy"; //$NON-NLS-1$

	/**
	 * Constructor without an editor
	 * 
	 * @param project
	 *            The project that contains the editor
	 * @param scope
	 *            The RfScope object applicable to the cursor position
	 * @param instance
	 *            The RfInstance element in which the cursor is located
	 * @param path
	 *            ParserPath object relative to the root of the structure tree
	 * @param document
	 *            - the document associated with the editor
	 * @param line
	 *            - the editor's current line
	 * @param pos
	 *            - the editor's current position
	 */
	public R2LTooltipManager(RfProject project, IRfScope scope,
			RfInstance instance, ParserPath path, IDocument document,
			int line, int pos, RfAssociatedType type, boolean fromEditor,
			boolean forceScope, boolean macroContext) {
		// Delegates with a null editor, so the DesignPathManager lookup in resolveWithBuildConfig
		// receives no editor when a manager is built this way.
		this(null, project, scope, instance, path, document, line, pos, type,
				fromEditor, forceScope, macroContext);
	}

	/**
	 * Constructor
	 * 
	 * @param editor
	 *            The editor for which the resolver is triggered
	 * @param project
	 *            The project that contains the editor
	 * @param scope
	 *            The RfScope object applicable to the cursor position
	 * @param instance
	 *            The RfInstance element in which the cursor is located
	 * @param path
	 *            ParserPath object relative to the root of the structure tree
	 * @param document
	 *            - the document associated with the editor
	 * @param line
	 *            - the editor's current line
	 * @param pos
	 *            - the editor's current position
	 */
	public R2LTooltipManager(DVTEditor editor, RfProject project,
			IRfScope scope, RfInstance instance, ParserPath path,
			IDocument document, int line, int pos, RfAssociatedType type,
			boolean fromEditor, boolean forceScope, boolean macroContext) {
		// A NullProgressMonitor is handed to the base manager, so it gets no progress reporting or
		// cancellation from the caller.
		super(editor, project, scope, instance, path, document, line, pos,
				new NullProgressMonitor());
		// Each manager starts with an empty stack; while it stays empty, results report the
		// element's own enclosing scope or the walk's recorded scope instead of the stack top.
		scopeStack = new ArrayDeque<>();
		this.associatedType = type;
		this.fromEditor = fromEditor;
		// forceScope lets the hid lookup run even inside a call region or a declaration, and makes
		// resolveAtCursor return the parse result directly, skipping the macro-name fallback.
		this.forceScope = forceScope;
		this.macroContext = macroContext;
	}

	@Override
	public R2LResultContainer getResultContainer() {
		// Tooltip resolution keeps no result container, so callers of this override always get
		// null.
		return null;
	}

	/**
	 * Sets if we use completion proposals
	 * 
	 * @param completionMode
	 */
	public void setCompletionMode(boolean completionMode) {
		// In completion mode resolveAtCursor uses the parser's completionEntry, skips the
		// build-config step, keeps an empty container instead of retrying, and findMemberProposals
		// skips its coverpoint adjustments.
		this.completionMode = completionMode;
	}

	/**
	 * Go right-to-left and find the element and scope under the cursor.
	 * 
	 * @return A scope object (RfScope or RfVar) if a token is resolved or null
	 * */
	public RfWNamedElementAndScope resolveTooltip() {
		/** Get the scope corresponding to the tooltip */
		RfWNamedElementAndScope result = resolveAtCursor();
		/** If the scope is an instance, look up the element to search in its editor */
		if (project != null && result != null) {
			// The result's scope may be a definition; its named element is what gets tested for
			// being an instance.
			IRfScopeElement mainScope = result.getScope();
			if (mainScope instanceof IRfDefElement) {
				mainScope = ((IRfDefElement) mainScope).getNamedElement();
			}
			// Only instance scopes are rewritten; any other result is handed back unchanged.
			if (!(mainScope instanceof IRfInstanceElement)) {
				return result;
			}
			// we have an instance element
			if (project == null || file == null) {
				return result;
			}
			// Without a parser path for the file there is no editor to look the element up in, so
			// the original result stands.
			ParserPath pp = file.getParserPath();
			// no parser path, keep the result
			if (pp == null) {
				return result;
			}
			// RfSearchUtils picks the element to show for the instance from the editor of this
			// file's parser path and the current offset; the result is copied and only its named
			// element is replaced.
			IRfNamedElement modifiableType = RfSearchUtils.getElementToSearch(
					result.getIRfNamedElement(),
					mainScope, project.getEditor(pp), offset);
			RfWNamedElementAndScope resultNew = new RfWNamedElementAndScope(
					result);
			resultNew.setNamedElement(modifiableType);
			return resultNew;
		}
		return result;
	}

	/**
	 * Handwritten scope resolver - full right-to-left parser
	 * 
	 * @return A scope object (RfScope or RfVar) if a token is resolved or null
	 *         if no token is resolved
	 */
	private RfWNamedElementAndScope resolveAtCursor() {
		try {
			// Without a cursor scope nothing can be resolved; null tells the caller no token was
			// found.
			if (scope == null) {
				return null;
			}
			// Offset 0 becomes 1 so that offset - 1 always reads the character before the cursor;
			// for example offset 0 reads character 0. A document no longer than offset - 1 yields
			// null.
			offset = offset == 0 ? 1 : offset;
			if (document.getLength() <= offset - 1) {
				return null;
			}
			// When the two characters just before the cursor are '.' and '*', no name is parsed;
			// the result carries the instance, which may be null, and the current scope.
			if (offset > 1 && document.getChar(offset - 2) == '.' && document.getChar(offset - 1) == '*') {
				return new RfWNamedElementAndScope(instance, scope);
			}
			// The semantic hid lookup runs only outside macro context, when the request did not
			// come from the editor and no build config is active.
			boolean isBuildConfig = BuildConfigManager.hasActiveBuildConfig(project
					.getProject());
			if (!macroContext && !fromEditor && !isBuildConfig) {
				// It also needs forceScope, or a cursor that is in no call region with arguments
				// and not on a declaration's name, label or type reference. Because of
				// short-circuiting, isInDeclarationRange, which can set typeAliasResolved for the
				// parse below, runs only when forceScope is false and no call region was found.
				if (forceScope
						|| ( ( RfBatchUtils.getCallRegionWithArgs(project, parserPath,
								document, offset, 1000, true, true) == null )  && ! isInDeclarationRange()) ) {
					// Cursors inside an include directive region skip the hid lookup and go on to
					// the parser.
					if (DVTDocumentUtils.findIncludeRegion(document, offset,
							(DVTStringBuilder) null) == null) {
						// Only the first pair is used. A null pair or element ends resolution with
						// null instead of falling back to the parser, while a null or empty array
						// falls through to the parser.
						NamedElementHidPair[] pairs = findHidPairs();
						if (pairs != null && pairs.length > 0) {
							NamedElementHidPair pair = pairs[0];
							if (pair == null) {
								return null;
							} else {
								IRfNamedElement namedElement = pair
										.getElement2();
								if (namedElement == null) {
									return null;
								} else {
									// The reported enclosing scope is the stack top when
									// resolveParentHids pushed anything, else the element's own
									// enclosing scope; the matched hid and operator travel with
									// the result.
									return new RfWNamedElementAndScope(
											namedElement, instance != null ? instance : scope,
											scopeStack.isEmpty() ? namedElement
													.getEnclosingScope() : scopeStack
													.peek().getScope(), scopeStack, pair
													.getHid(), pair
													.getOperator());
								}
							}
						}
					}
				}
			}
			// After whitespace the cursor moves one character right onto the next token, unless
			// the document ends there (null) or that character is also whitespace (scope only).
			// Example: in "a b" with offset 2, the character at 1 is a space and at 2 is 'b', so
			// offset becomes 3 and the parse ends after "b".
			if (Character.isWhitespace(document.getChar(offset - 1))) {
				if (document.getLength() <= offset) {
					return null;
				}
				if (Character.isWhitespace(document.getChar(offset))) {
					return new RfWNamedElementAndScope(null, scope);
				}
				offset++;
			}
			R2LResultContainer retObj = null;
			// This container wraps the cursor scope and is shared by the walk and the fallback
			// lookups, which may replace its scopeElement or set its exhausted flag.
			R2LScopeContainer staticScope = new R2LScopeContainer(scope);
			R2LWalker walker = new R2LWalker(this);
			R2LTokenizer lexer = new R2LTokenizer(scope, project, parserPath,
					document, offset, lineNumber, true);
			// What follows the cursor is read before parsing: a following parenthesis sets
			// inTokenContext, never inside a property or sequence definition, and a following
			// identifier sets inTypeContext; findMemberProposals then prefers methods or types.
			inTokenContext = scope instanceof RfPropertySequenceDef ? false : lexer
					.isParenFollows();
			inTypeContext = lexer.isIdentifierFollows();
			R2LParser parser = new R2LParser(lexer,
					project.getProject(), true);
			List<Invocation> buildConfigInvocations = BuildConfigManager
					.getInvocations(project.getProject());
			// Parsing happens only when the build config lists at least one invocation; with none,
			// control leaves the if and the method returns null.
			if (buildConfigInvocations != null && !buildConfigInvocations.isEmpty()) {
				if (completionMode) {
					parser.completionEntry();
				} else {
					parser.tooltipEntry();
				}
				// A resolved type alias reference bypasses the build-config hid resolution and
				// goes to the tree walk, as does a hid it leaves unresolved (an instance's member
				// without a design path: the walker reads the instance's type, as completion does).
				if (!completionMode && !this.typeAliasResolved) {
					// The build-config answer wins only when it names an element; a null result or
					// one without an element continues to the tree walk.
					RfWNamedElementAndScope ret = resolveWithBuildConfig(buildConfigInvocations, parser);
					if (ret != null && ret.getIRfNamedElement() != null) {
						return ret;
					}
				}
				// With no tree from the parser retObj stays null and is handled by the retry
				// below.
				AST tree = parser.getAST(); 
				if (tree != null) {
					retObj = walker.walk(tree, staticScope);
				}
				// Completion keeps an empty container. For tooltips, a missing result, or one that
				// did not stop, has no elements and is incomplete, is retried by resolving the
				// walk's last token directly in the static scope with typeOfDecl 0, keeping the
				// walk's qualifier names; for example a leftover token "foo" becomes
				// resolveElements(staticScope, null, 0, "foo", ...).
				if (completionMode && retObj == null) {
					retObj = new R2LResultContainer();
				} else if (retObj == null || (! retObj.stopped && !retObj.hasElements() && retObj.isIncomplete()) ) {
						
					List<String> nameList = retObj == null ? null : retObj.nameList;
					String lastToken = retObj != null && retObj.lastToken != null ? retObj.lastToken
							: ""; //$NON-NLS-1$
					retObj = new R2LResultContainer();
					retObj.elements = resolveElements(staticScope, null, 0,
							lastToken, false, false, false, false, false, false);
					retObj.lastToken = lastToken;
					retObj.nameList = nameList;
				} 
				// If the container still has no elements and did not stop, it is reset to no
				// elements and an empty last token, keeping only the name list, so the macro
				// fallback below runs.
				if (! retObj.stopped && ! retObj.hasElements() ) {
					List<String> nameList = retObj.nameList;
					retObj = new R2LResultContainer();
					retObj.elements = null;
					retObj.lastToken = ""; //$NON-NLS-1$
					retObj.nameList = nameList;
				}
				// The reported scope is the instance when there is one, otherwise the cursor
				// scope.
				retObj.scope = scope;
				if (instance != null) {
					retObj.scope = instance;
				}
				List<String> res = new ArrayList<String>();
				if (retObj.nameList != null) {
					res.addAll(retObj.nameList);
				}
				if (retObj.lastToken != null) {
					res.add(retObj.lastToken);
				}
				// A function's name in its own header (no ';' yet since the function's start) is the
				// function, not the result variable its body sees
				if (retObj.elements != null && retObj.elements[0] instanceof RfResultImplicitVariable && scope instanceof RfDefElement
						&& ((RfDefElement) scope).getNamedElement() == retObj.elements[0].getEnclosingScope()
						&& document.get(((RfDefElement) scope).getStartOffset(), offset - ((RfDefElement) scope).getStartOffset()).indexOf(';') < 0) {
					// Example: with the cursor on f in "function int f(" and no ';' between the
					// definition start and the cursor, the walk's result variable is replaced by
					// the function f.
					retObj.elements[0] = ((RfDefElement) scope).getNamedElement();
				}
				// With forceScope the first element is returned as found, or just the scope when
				// there is none; the macro-name search below is skipped.
				if (forceScope) {
					if (retObj.elements != null) {
						return new RfWNamedElementAndScope(retObj.elements[0],
								retObj.scope, scopeStack.isEmpty() ? retObj.enclosingScope : scopeStack
										.peek().getScope(), scopeStack, null, null);
					} else {
						return new RfWNamedElementAndScope(null, scope);
					}
				}
				// The first element wins; its enclosing scope is the stack top when
				// resolveParentHids pushed entries, else the scope the walk recorded.
				if (retObj.elements != null) {
					return new RfWNamedElementAndScope(retObj.elements[0], retObj.scope,
							scopeStack.isEmpty() ? retObj.enclosingScope : scopeStack.peek().getScope(), scopeStack,
							null, null);
				} else {
					// A value of -1 means no macro call encloses the offset, so there is no
					// macro-expanded word to resolve by name.
					int firstCharOfIdentifier = RfBatchUtils.findMacroNameOffset(document, offset);
					if (firstCharOfIdentifier == -1) {
						return new RfWNamedElementAndScope(null, scope);
					}
					// The word at the cursor is matched by name against hids recorded inside macro
					// expansions whose recorded offset equals firstCharOfIdentifier.
					IRegion lastWord = VlogWordFinder.getInstance()
							.findWord(document, offset);
					if (lastWord == null) {
						return new RfWNamedElementAndScope(null, scope);
					}

					String lastWordS = document.get(lastWord.getOffset(),
							lastWord.getLength());
					if (lastWordS == null) {
						return new RfWNamedElementAndScope(null, scope);
					}
					RfWNamedElementAndScope ret = resolveByName(lastWordS,
							firstCharOfIdentifier);
					if (ret != null) {
						return ret;
					}
					return new RfWNamedElementAndScope(null, scope);
				}
			}
		} catch (Exception ex) {
			// An exception thrown anywhere in the resolution is logged and the method returns
			// null, so a failed tooltip lookup does not reach the caller.
			DVTLogger.INSTANCE.logError(ex);
		}
		return null;
	}
	
	private RfWNamedElementAndScope resolveWithBuildConfig(List<Invocation> buildConfigInvocations,
			R2LParser parser) {
		// Only the last invocation of the build config is used; its default keyword set, extension
		// keyword map and tool compatibility mode feed parsePattern below. The caller guarantees
		// the list is not empty.
		final Invocation buildConfigInvocation = buildConfigInvocations
				.get(buildConfigInvocations.size() - 1);
		final String buildConfigLanguage = BuildConfigManager.getDefaultKeywordSet(buildConfigInvocation);
		final Map buildConfigRules = BuildConfigManager
				.getExtensionKeywordSetMap(buildConfigInvocation);
		final IBuildConfigParserConstants.ToolCompat mode = buildConfigInvocation.getToolCompat();
		// The hid string is read from the parser, so this must run after tooltipEntry; it may be
		// null, in which case nothing below resolves.
		String hidString = parser.getHidString();
		RfNamedElement originalScope = scope.getNamedElement();
		RfNamedElement closestConstraint = originalScope;
		boolean insideWith = false;
		RfActionBlock actionBlockCtx = null;
		// Climbs out of nested action blocks until one sits directly in a function call with a
		// with clause; insideWith and actionBlockCtx record that block. Without such a block
		// closestConstraint ends on the first scope that is not an action block.
		while (closestConstraint instanceof RfActionBlock) {
			if (closestConstraint.getEnclosingScope() instanceof RfFunctionCall
					&& ((RfFunctionCall) closestConstraint.getEnclosingScope())
							.hasWith()) {
				insideWith = true;
				actionBlockCtx = (RfActionBlock) closestConstraint;
				break;
			}
			closestConstraint = closestConstraint.getEnclosingScope();
		}
		String randomizeObj = null;
		// Inside such a with clause of a call whose name contains randomize, the part of that name
		// before randomize can be prefixed to the hid. Example: call name "obj.randomize" gives
		// randIdx 4; for hid "x.y" the prefix "x" differs from "obj", so randomizeObj is "obj."
		// and the hid becomes "obj.x.y", while hid "obj.y" stays as it is.
		if (insideWith && hidString != null) {
			String randPath = closestConstraint.getEnclosingScope().getName();
			int randIdx = randPath.indexOf("randomize"); //$NON-NLS-1$
			if (randIdx != -1) {
				int signalDelim = hidString.indexOf("."); //$NON-NLS-1$
				if (signalDelim != -1 && randIdx > 1) {
					String signalPrefix = hidString.substring(0,
							signalDelim);
					randPath = randPath.substring(0, randIdx - 1);
					if (!signalPrefix.equals(randPath)) {
						randomizeObj = closestConstraint.getEnclosingScope()
								.getName().substring(0, randIdx);
					}
				} else {
					randomizeObj = closestConstraint.getEnclosingScope()
							.getName().substring(0, randIdx);
				}
			}
		}
		if (originalScope instanceof RfConfiguration) {
			// no support for build config configurations
		} else if (hidString != null
				&& (hidString.contains(".") || hidString.contains(//$NON-NLS-1$
						"::"))) {
			if (randomizeObj != null) {
				hidString = randomizeObj + hidString;
			}
			IHidObject hid = RfMixedLangManager
					.getInstance().parsePattern(hidString,
							buildConfigLanguage, buildConfigRules, mode, false,
							project);
			if (hid instanceof RfHid) {
				RfHid topLevelHid = ((RfHid) hid);
				Hid proxyHid = topLevelHid.getAncestorHid();
				// When a randomize prefix was added and the hid's first access does not begin at
				// the top-level hid, that first hid gets the with-clause action block as a
				// secondary scope and its access kind is set to 3.
				if (randomizeObj != null && proxyHid != null
						&& proxyHid.getFirstAccess() != null
						&& (proxyHid.getFirstAccess().getFirstHid()
								 != topLevelHid)) {
					proxyHid.getFirstAccess().getFirstHid()
							.setSecondaryScope(actionBlockCtx);
					proxyHid.getFirstAccess().setAccessKind(3);
				}
				// The design path at the offset, found from the instance or the scope's named
				// element, gives the types resolver its elaboration context, and the hid is
				// resolved in place.
				RfNamedElement eScope = (instance == null ? scope
						.getNamedElement() : instance);
				ElementPath staticPath = DesignPathManager.getInstance()
						.findElementPathAt(editor, offset, eScope, null,
								false, false, false);
				RfTypesResolver typesResolver = RfTypesResolver.forPath(eScope, staticPath,
						project.getELManager(), 14);
				typesResolver.resolveHidInContext(
						hid,
						ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, eScope,
								staticPath, true, project.getELManager()), null, false);
				// Parent hids are handed to pushScopeWithHid before the result is built, because
				// the result is given scopeStack; its enclosing scope comes from the types
				// resolver instead.
				resolveParentHids(topLevelHid);
				return new RfWNamedElementAndScope(
						topLevelHid.getElement(), instance != null ? instance : scope,
						typesResolver.getNamedElement(), scopeStack, topLevelHid, null);
			}
		}
		return null;
	}
	
	/**
	 * Resolves a name used inside a macro expansion, where offset is the macro call's start and
	 * shadows the offset field. Like the hid branch of resolveAtCursor it uses only the first
	 * pair, gives null on a null pair or element, and takes the enclosing scope from scopeStack
	 * when that is not empty.
	 */
	public RfWNamedElementAndScope resolveByName(String name, int offset) {
		NamedElementHidPair[] pairs = findMacroHidPairs(name, offset);
		if (pairs != null && pairs.length != 0) {
			NamedElementHidPair pair = pairs[0];
			if (pair == null) {
				return null;
			} else {
				IRfNamedElement namedElement = pair.getElement2();
				if (namedElement == null) {
					return null;
				} else {
					return new RfWNamedElementAndScope(
							namedElement, instance != null ? instance : scope,
							scopeStack.isEmpty() ? namedElement
									.getEnclosingScope() : scopeStack
									.peek().getScope(), scopeStack, pair
									.getHid(), pair
									.getOperator());
				}
			}
		}
		return null;
	}

	@Override
	public IRfNamedElement[] lookupNamedElements(R2LScopeContainer staticScope,
			Set<String> resolvedIds, String text) {
		// For an enum struct the enum member with that name answers directly; any other name is
		// searched from the cursor scope rather than from staticScope's element, with typeOfDecl
		// -1.
		if (staticScope != null && staticScope.scopeElement != null
				&& staticScope.scopeElement instanceof IRfScope) {
			IRfScope scopeElement = (IRfScope) staticScope.scopeElement;
			RfNamedElement element = null;
			if (scopeElement instanceof RfStruct
					&& ((RfStruct) scopeElement).isEnum()) {
				element = scopeElement.getEnumElementWithPrefix(text, 1, 3);
				if (element != null) {
					return new RfNamedElement[] { element };
				}
			}
			// The dummy container starts with exhausted reset, so the member search is not cut short by
			// earlier state.
			R2LScopeContainer dummyStaticScope = new R2LScopeContainer(scope);
			dummyStaticScope.exhausted = false;
			return resolveElements(dummyStaticScope, null, -1, text, false, false, false,
					false, false, false);
		}
		return null;
	}

	/**
	 * Tries in order a coverpoint, an argument of the scope, an argument of the sample function of
	 * a covergroup two scopes up, then a field including private ones. A hit-or-miss result still
	 * comes back as a one-element array whose entry may be null.
	 */
	public RfNamedElement[] getCoverpointProposals(
			R2LScopeContainer staticScope, Set<String> resolvedIds, String text) {
		if (staticScope != null && staticScope.scopeElement != null) {
			IRfScope scopeElement = (IRfScope) staticScope.scopeElement;
			RfNamedElement element = scopeElement.getCoverpointWithPrefix(text,
					1, 3);
			if (element == null) {
				element = scopeElement.getArgumentWithPrefix(text, 1);
			}
			if (element == null) {
				// Two scopes above the current one is checked for a covergroup, whose sample
				// function arguments are then searched.
				IRfScopeElement enclosingScope = scopeElement.getEnclosingScope();
				if (enclosingScope != null) {
					IRfScopeElement enclosingScope2 = enclosingScope
							.getEnclosingScope();
					if (enclosingScope2 != null
							&& enclosingScope2 instanceof RfCovergroup) {
						RfFunction function = ((RfCovergroup) enclosingScope2)
								.getLocalFunction("sample"); //$NON-NLS-1$
						if (function != null) {
							element = function.getArgumentWithPrefix(text, 1);
						}
					}
				}
			}
			if (element == null) {
				element = scopeElement.getFieldWithPrefix(text, 1,
						3, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			}
			return new RfNamedElement[] { element };
		}
		return null;
	}

	@Override
	public IRfNamedElement[] lookupByKind(R2LScopeContainer staticScope,
			int typeOfDecl, String text) {
		// Delegates to resolveElements with no previous scope and all flags off.
		return resolveElements(staticScope, null, typeOfDecl, text,
				false, false, false, false, false, false
				); 
	}


	@Override
	public IRfNamedElement[] resolveElements(R2LScopeContainer staticScope,
			R2LScopeContainer prevScope, int typeOfDecl, String text,
			boolean insideClass, boolean afterThis, boolean afterThisScope,
			boolean afterExtends, boolean noScopeExit,
			boolean onlyRangeElement) {
		// noScopeExit ends the search at once with null.
		if (noScopeExit) {
			return null;
		}
		// The dummy proposal name resolves to the stack top's element, or to a one-element array
		// holding null when the stack is empty.
		if ("_____dummy".equals(text)) { //$NON-NLS-1$
			return new IRfNamedElement[] { scopeStack.isEmpty() ? null : scopeStack.peek().getIRfNamedElement() };
		}
		// A missing container or scope element yields a one-element array holding an
		// R2LNoProposalElement instead of null.
		if (staticScope == null) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		IRfNamedElement[] retVal = null;
		IRfScopeElement scopeElement = staticScope.scopeElement;
		if (scopeElement == null) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		// for generate for, we want to verify all generate blocks in order to
		// see if a proposal can be found
		if (scopeElement instanceof RfGenerateBlock
				&& ((RfGenerateBlock) scopeElement).getEnclosingScope() instanceof IRfScope) {
			// The block name up to its first ':' selects the sibling generate blocks with that
			// prefix; a name such as "blk:1" is searched as "blk", while a name starting with ':'
			// is kept whole.
			String name = scopeElement.getName();
			int col = name.indexOf(':');
			if (col > 0) {
				name = name.substring(0, col);
			}
			List genBlocks = ((IRfScope) ((RfGenerateBlock) scopeElement)
					.getEnclosingScope()).getGenerateBlocksWithPrefix(name,
					2, 1);

			// staticScope.scopeElement is overwritten with each candidate and keeps the last one
			// tried; the first result that is non-empty and not a no-proposal marker stops the
			// loop, otherwise the last attempt's result is returned.
			for (Object oneGenBlock : genBlocks) {
				staticScope.scopeElement = (RfGenerateBlock) oneGenBlock;
				retVal = findMemberProposals(staticScope, prevScope, typeOfDecl, text,
						insideClass, afterThis, afterThisScope, afterExtends,
						noScopeExit, onlyRangeElement);
				if (retVal != null && retVal.length > 0 && retVal[0] != null
						&& !(retVal[0] instanceof R2LNoProposalElement)) {
					break;
				}
			}
		} else {
			retVal = findMemberProposals(staticScope, prevScope, typeOfDecl, text,
					insideClass, afterThis, afterThisScope, afterExtends,
					noScopeExit, onlyRangeElement);
		}
		return retVal;
	}

	public IRfNamedElement[] findMemberProposals(R2LScopeContainer staticScope,
			R2LScopeContainer prevScope, int typeOfDecl, String text,
			boolean insideClass, boolean afterThis, boolean afterThisScope,
			boolean afterExtends, boolean noScopeExit,
			boolean onlyRangeElement) {
		if (staticScope == null || staticScope.scopeElement == null) {
			return null;
		}
		// Numbers never resolve, and the scope is marked exhausted so that later lookups on the same
		// container stop too.
		if (staticScope.exhausted || isIdentifier(text)) {
			staticScope.exhausted = true;
			return null;
		}
		IRfNamedElement retVal = null;
		// Scope elements that are not IRfScope use their own prefix lookups: imported symbols for
		// packages, and for designs the architecture's signals, blocks and instances.
		if (!(staticScope.scopeElement instanceof IRfScope)) {
			IRfScopeElement scopeElement = staticScope.scopeElement;
			if (scopeElement instanceof IRfPackageElement) {
				retVal = ((IRfPackageElement) scopeElement).getImportedSymbol(text);
			} else {
				if (scopeElement instanceof IRfDesignElement) {
					IRfDesignElement arch = ((IRfDesignElement) scopeElement)
							.getArchitecture();
					if (arch != null) {
						retVal = arch.getSignalWithPrefix(text, 9);
						if (retVal == null) {
							retVal = arch.getBlockWithPrefix(text, 9);
						}
						if (retVal == null) {
							retVal = arch.getSignalWithPrefix(text, 9);
						}
						if (retVal == null) {
							retVal = arch.getInstanceWithPrefix(text, 9);
						}
					}
				}
				// Access types, subtypes and type aliases are followed to their underlying type;
				// the set returns null if a chain reaches an element seen before. Example: alias A
				// to subtype B back to A stops with null on meeting A again.
				Set<IRfScopeElement> scopes = new HashSet<IRfScopeElement>();
				while (scopeElement instanceof IRfVhdlTypeElement
						&& (((IRfVhdlTypeElement) scopeElement).isAccess() || ((IRfVhdlTypeElement) scopeElement)
								.isSubtype())
						|| scopeElement instanceof IRfTypeAliasElement) {
					if (scopes.contains(scopeElement)) {
						return null;
					}
					scopes.add(scopeElement);
					if (scopeElement instanceof IRfVhdlTypeElement
							&& (((IRfVhdlTypeElement) scopeElement).isAccess() || ((IRfVhdlTypeElement) scopeElement)
									.isSubtype())) {
						scopeElement = (((IRfVhdlTypeElement) scopeElement)
								.getAssociatedType());
					} else if (scopeElement instanceof IRfTypeAliasElement) {
						scopeElement = ((IRfTypeAliasElement) scopeElement)
								.getTranslatedType();
					}
				}
				// Signals and then instances of the resolved type are tried only when the
				// architecture gave nothing.
				if (retVal == null) {
					retVal = scopeElement.getSignalWithPrefix(text, 9);
				}
				if (retVal == null) {
					retVal = scopeElement.getInstanceWithPrefix(text, 9);
				}
			}
		} else {
			IRfScope scopeElement = (IRfScope) staticScope.scopeElement;
			// The randomized flag makes the instance branch search an R2LRandWrapper and enables
			// the rand_mode shortcut.
			boolean insideClass2 = staticScope.randomized;
			// members are also allowed without "this." when there is no
			// qualifying path, when the path is just "this" or when the scope
			// is the current class scope
			boolean afterThis2 = staticScope.names != null
					&& !staticScope.names.isEmpty()
					&& (staticScope.names.size() != 1 || !staticScope.names.get(0)
							.equals("this"))
					&& !isEnclosedBy(scopeElement, scope) ? false : true;
			// The deeper search level goes with private visibility unless the container's type is
			// the this variable. Example: an unqualified name inside the class gives 4, while
			// obj.x from outside the class gives 2.
			int searchDepth = afterThis2 && !(staticScope.type instanceof RfThisImplicitVariable) ? 4
					: 2;
			// private members accesible in class scope
			IRfNamedElement.AccessModifier privateScope = resolveAccessModifier(scopeElement,
					IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			// The cursor's own named element, unwrapped from its definition, is passed to the
			// member searches as context and is needed by the rand_mode shortcut.
			RfNamedElement candidateRegAssoc = null;
			if (scope instanceof RfNamedElement) {
				candidateRegAssoc = (RfNamedElement) scope;
			} else if (scope instanceof RfDefElement) {
				candidateRegAssoc = ((RfDefElement) scope).getNamedElement();
			}
			// checkLocalOnly holds with no qualifier path or a local container; it is passed to
			// the member searches and decides which of the constructor, static-function and import
			// lookups run.
			boolean checkLocalOnly = staticScope.names == null
					|| staticScope.names.isEmpty() || staticScope.isLocal;
			RfNamedElement retElement;
			// Inside an instance, unless typeOfDecl is 2, the instance's own name and then its
			// specialized design's name (only outside a parenthesis context) match directly.
			// Otherwise staticScope.scopeElement is overwritten with the bind instance scope, even
			// when nothing is found, and later fallbacks read that container.
			if (instance != null && typeOfDecl != 2) {
				if (instance.getName() != null
						&& instance.getName().equals(text)) {
					return new IRfNamedElement[] { instance };
				}
				IRfScope finalStaticScope = scopeElement;
				staticScope.scopeElement = instance
						.getBindInstanceScope();
				IRfNamedElement spec = instance
						.getSpecializedDesign(null);
				if (spec != null
						&& inTokenContext == false
						&& spec.getName().equals(text)) {
					return new IRfNamedElement[] { spec };
				}
				if (staticScope.scopeElement instanceof IRfScope) {
					finalStaticScope = (IRfScope) staticScope.scopeElement;
				}
				if (insideClass2 && finalStaticScope instanceof RfNamedElement) {
					finalStaticScope = new R2LRandWrapper((RfNamedElement) finalStaticScope);
				}
				// When the container has a type, two hids are built with DUMMY_OCCURRENCE, the
				// text as the top level and the type's name as the second level, and linked
				// through HidUtils before the semantic member lookup.
				Hid hidTopLevel = null;
				RfNamedElement holder = staticScope.type;
				if (holder != null) {
					hidTopLevel = STransformer.BUILDERS.buildHid(text, null,
							HidOccurrence.DUMMY_OCCURRENCE, 0L);
					Hid hidSecondLevel = STransformer.BUILDERS.buildHid(holder
							.getName(), holder, HidOccurrence.DUMMY_OCCURRENCE,
							0L);
					HidUtils.makeStandInAccess(
							hidSecondLevel, hidTopLevel, 0);
				}
				// A definition contributes its last named element; a miss here falls through to
				// the library lookup at the end.
				retElement = finalStaticScope instanceof RfDefElement ? ((RfDefElement) finalStaticScope)
						.getLastNamedElement() : (RfNamedElement) finalStaticScope;
				retVal = retElement.semanticGetMember(text, hidTopLevel,
						null, candidateRegAssoc, null,
						checkLocalOnly, true, false);
				if (retVal != null) {
					return new IRfNamedElement[] { retVal };
				}
			} else {
				if (candidateRegAssoc != null && insideClass2
						&& scopeElement instanceof RfNamedElement && text.equals("rand_mode")) { //$NON-NLS-1$
					// hardcoded completion for randomize.rand_mode
					RfFunction scopeFunction = candidateRegAssoc
							.getEnclosingScope(RfFunction.class);
					// Inside a task the task form of rand_mode is returned, anywhere else the
					// function form.
					RfFunction retValScope = (scopeFunction != null && scopeFunction
							.isTask()) ? R2LRandWrapper
							.getRandModeTask() : R2LRandWrapper
							.getRandModeFunction();
					return new IRfNamedElement[] { retValScope };
				}
				// After this, within a this-scope, constructors of the previous container are
				// searched; with no qualifier, a local container or a lone super qualifier, those
				// of the current container.
				if (afterThisScope && afterThis2 && prevScope != null
						&& prevScope.scopeElement instanceof IRfScope) {
					retVal = ((IRfScope) prevScope.scopeElement)
							.getConstructorWithPrefix(text, 1,
									searchDepth, privateScope);
				} else if (checkLocalOnly || 
						staticScope.names.size() == 1 && staticScope.names.get(0).equals("super")) { //$NON-NLS-1$
					retVal = scopeElement.getConstructorWithPrefix(text,
							1, searchDepth, privateScope);
				}
				if (retVal != null) {
					return new IRfNamedElement[] { retVal };
				}
				// A field that is an array method item resolves the text among that field's
				// functions.
				if (staticScope.type instanceof RfField
						&& ((RfField) staticScope.type).isArrayMethodItem()) {
					retVal = staticScope.type.getFunctionWithPrefix(text,
							1, searchDepth, privateScope);
				}
				if (retVal != null) {
					return new IRfNamedElement[] { retVal };
				}
				retElement = scopeElement instanceof RfDefElement ? ((RfDefElement) scopeElement)
						.getLastNamedElement() : (RfNamedElement) scopeElement;
				// Inside an action block of a call with a with clause, the container moves to the
				// call's declaration so the with-clause search below applies; retElement is not
				// updated and the later member searches still use the action block.
				if (retElement instanceof RfActionBlock) {
					RfFunctionCall parentFuncCall = retElement
							.getEnclosingScope(RfFunctionCall.class);
					if (parentFuncCall != null && parentFuncCall.hasWith()) {
						staticScope.scopeElement = (parentFuncCall.getDeclaration());
						scopeElement = (IRfScope) staticScope.scopeElement;
					}
				}
				if (scopeElement instanceof RfFunctionCallDef) {
					// complete in "with" clause
					RfNamedElement defa = ((RfFunctionCallDef) scopeElement)
							.getNamedElement();
					if (defa instanceof RfFunctionCall
							&& ((RfFunctionCall) defa).hasWith()) {
						IRfNamedElement[] propos = getWithClauseProposals(staticScope,
								prevScope, typeOfDecl, text, insideClass,
								afterThis, afterThisScope, afterExtends,
								noScopeExit);
						if (propos != null && propos.length > 0) {
							return propos;
						}
					}
				}
				// In a parenthesis context methods are searched first and win over any other
				// member.
				if (inTokenContext) {
					retVal = retElement.getMember(text,
							DVTRfUtils.MEMBERS_METHOD, null, checkLocalOnly, true, true, true,
							false);
					if (retVal != null) {
						return new IRfNamedElement[] { retVal };
					}
				}
				// The general member search limits itself to types in a type context and passes
				// inTypeContext or typeAliasResolved as one of its flags.
				if (retElement != null) {
					retVal = retElement.getMember(text,
							inTypeContext ? DVTRfUtils.MEMBERS_TYPES : null, null,
							checkLocalOnly, true, true, inTypeContext
									|| typeAliasResolved, false);
				}
				// A coverpoint counts as a coverpoint scope only when it is not a cross.
				boolean coverpointScope = (retElement instanceof RfCoverpoint && !(retElement instanceof RfCovercross));
				if (!completionMode) {
					if (coverpointScope) {
						// When a range element is asked for and no coverpoint was found, the
						// enclosing coverpoint answers if its name starts with the text; for
						// example text "cp" inside coverpoint "cp_addr" returns cp_addr.
						if (onlyRangeElement && !(retVal instanceof RfCoverpoint)) {
							String proposedName = retElement.getName();
							if (proposedName != null
									&& proposedName.startsWith(text)) {
								return new IRfNamedElement[] { retElement };
							}
						}
						// member coverpoint referenced inside coverpoint means
						// that we want to search the parent member
						if (!onlyRangeElement
								&& retVal instanceof RfCoverpoint) {
							// retVal is replaced by the enclosing scope's lookup, and is returned
							// at once only when it is a field that is not a coverpoint.
							retVal = retElement.getEnclosingScope()
									.getLocalMember(
											inTypeContext ? DVTRfUtils.MEMBERS_TYPES
													: null, text, retVal);
							if (retVal instanceof RfField
									&& !(retVal instanceof RfCoverpoint)) {
								return new IRfNamedElement[] { retVal };
							}
						}
					} else if (retElement instanceof RfCovergroup
							&& retVal instanceof RfCoverpoint) {
						// we want to search the parent member first even if we
						// found a local member
						IRfNamedElement localMember = retVal;
						RfNamedElement parentMember = retElement.getLocalMember(
								inTypeContext ? DVTRfUtils.MEMBERS_TYPES
										: null, text, retVal);
						if (parentMember instanceof RfField
								&& !(parentMember instanceof RfCoverpoint)) {
							return new IRfNamedElement[] { parentMember };
						}
						// A covergroup keeps the coverpoint found first when no plain field of
						// that name exists.
						retVal = localMember;
					}
				}
				if (retVal != null) {
					return new IRfNamedElement[] { retVal };
				}
				// Further fallbacks in order: assert or expect statements inside action blocks,
				// then an action block or field of that name.
				retVal = retElement.semanticGetAssertExpectInActionBlocks(text);
				if (retVal != null) {
					return new IRfNamedElement[] { retVal };
				}
				retVal = retElement.semanticGetActionBlockOrField(text);
				if (retVal != null) {
					return new IRfNamedElement[] { retVal };
				}
				// static members of the enclosing function
				if (!checkLocalOnly
						&& staticScope.type instanceof RfFunction) {
					RfFunction staticScopeFunction = (RfFunction) staticScope.type;
					if (staticScopeFunction != null
							&& staticScopeFunction.isObjectStatic()) {
						// Only local fields of a static function are considered.
						retVal = staticScopeFunction.getLocalMember(
								RfField.class, text, false);
					}
					if (retVal != null) {
						return new IRfNamedElement[] { retVal };
					}
				}
				// Skipped when the scope is itself a struct; union entries are passed over and the
				// first struct with a matching field wins.
				if ((scopeElement instanceof RfStruct && ((RfStruct) scopeElement)
						.isStruct()) == false) {
					// look for the member in the structs declared in this scope
					List structUnions = scopeElement
							.getStructsUnionsWithPrefix("", 2, 3); //$NON-NLS-1$
					if (structUnions != null && !structUnions.isEmpty()) {
						for (RfStruct alternStruct : (List<RfStruct>) structUnions) {
							if (alternStruct.isStruct() == false) {
								continue;
							}
							retVal = alternStruct.getLocalMember(
									RfField.class, text, false);
							if (retVal != null) {
								break;
							}
						}
					}
				}
				// Package imports are searched last, and only for qualified, non-local lookups on
				// a package.
				if (retVal == null && !checkLocalOnly
						&& retElement instanceof RfPackage) {
					retVal = retElement.getMemberFromImports(text, true,
							DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM, null, null);
				}
			}
			// Libraries also resolve configuration names.
			if (retVal == null && retElement instanceof RfLibrary) {
				retVal = ((RfLibrary) retElement).getLocalConfiguration(text);
			}
		}
		// Last resort for any scope kind: the instance's own name, then findLibraryElements with
		// the last qualifier as module name; for example names [top, u1] passes "u1".
		if (retVal == null) {
			if (instance != null && instance.getName() != null
					&& instance.getName().equals(text)) {
				retVal = instance;
			} else {
				String tmpModuleName = null;
				if (staticScope.names != null
						&& !staticScope.names.isEmpty()) {
					tmpModuleName = staticScope.names.get(staticScope.names
							.size() - 1);
				}
				IRfNamedElement[] proposals = findLibraryElements(null,
						tmpModuleName, staticScope, false,
						text);
				if (proposals == null || proposals.length == 0) {
					retVal = null;
				} else {
					// Only the first library result is taken, and it may itself be null.
					retVal = proposals[0];
				}
			}
		}
		if (retVal != null) {
			return new IRfNamedElement[] { retVal };
		}
		return null;
	}

	/**
	 * Returns an array of one element, which may be null. The bind instance lookup for a null
	 * modName runs only when the other searches find nothing.
	 */
	@Override
	public IRfNamedElement[] findLibraryElements(String libName, String modName,
			R2LScopeContainer staticScope, boolean ignorePartialCompile,
			String text) {
		IRfNamedElement retVal = null;
		// The library comes from the cursor scope, while the search runs on staticScope's element
		// when there is one.
		RfLibrary currentLib = scope.getEnclosingLibrary();
		IRfScopeElement element = scope;
		if (staticScope != null && staticScope.scopeElement != null) {
			element = staticScope.scopeElement;
		}
		if (!(element instanceof IRfScope)) {
			// Elements that are not IRfScope only search instances.
			retVal = element.getInstanceWithPrefix(text, 9);
			if (retVal != null) {
				return new IRfNamedElement[] { retVal };
			}

		} else {
			IRfScope scope = (IRfScope) element;
			// The local scope shadows the field. Search level 3 applies to the cursor scope itself
			// or when ignorePartialCompile is set, otherwise 1; a container for another class
			// gives 1.
			int searchScope = scope != this.scope
					&& !ignorePartialCompile ? 1 : 3;
			// Instances are searched unless ignorePartialCompile is set and modName is not an
			// empty string.
			if (!ignorePartialCompile
					|| modName != null && modName.isEmpty()) {
				retVal = scope.getInstanceWithPrefix(text, 1,
						searchScope);
			}
			// Designs are searched only when no library is named or partial compile is ignored, in
			// the order module, interface, program, checker, generate block, then the project's
			// mixed-language designs.
			if (ignorePartialCompile || libName == null
					|| libName.length() == 0) {
				if (retVal == null) {
					retVal = scope.getModuleWithPrefix(text, 1,
							searchScope);
				}
				if (retVal == null) {
					retVal = scope.getInterfaceWithPrefix(text, 1,
							searchScope);
				}
				if (retVal == null) {
					retVal = scope.getProgramWithPrefix(text, 1,
							searchScope);
				}
				if (retVal == null) {
					retVal = scope.getCheckerWithPrefix(text, 1,
							searchScope);
				}
				if (retVal == null) {
					retVal = scope.getGenerateBlockWithPrefix(
							text, 1, searchScope);
					// A generate container stands for its blocks, so its first member is returned.
					if (retVal instanceof RfGeneratesContainer) {
						retVal = ((RfGeneratesContainer) retVal)
								.getFirstMember();
					}
				}
				if (retVal == null) {
					retVal = project.getMixedLangProjectParent()
							.getDesignWithPrefix(project, text, 1);
				}
			}
		}
		// With no module name, the bind instance closest to the cursor scope is tried; a cursor
		// scope that is not a definition is cast to a named element.
		if (retVal == null && currentLib != null && modName == null) {
			retVal = currentLib.getClosestBindInstance(text,
					scope instanceof RfDefElement ? ((RfDefElement) scope)
							.getNamedElement()
							: (RfNamedElement) scope);
		}
		if (!ignorePartialCompile && retVal == null
				&& modName != null) {
			// With a module name, the bind instance is matched against the search element along a
			// path built from staticScope's names.
			ElementPath staticPath = staticScope == null ? null
					: ElementPath.create(staticScope.names);
			if (currentLib != null && element instanceof IRfNamedElement) {
				retVal = currentLib.getBindInstance(text,
						(IRfNamedElement) element, staticPath);
			}
		}
		return new IRfNamedElement[] { retVal };
	}

	public RfNamedElement[] getMacroProposal(String text) {
		VlogMacroInfo retVal = null;
		// Finds a macro defined before the current line in this file; when none matches and the
		// text is a suffix of default_nettype, the shared default_nettype macro is returned after
		// its enclosing scope is set to the project.
		retVal = project.getMacroBeforeLineInFile(text,
				file, lineNumber);
		// maybe it's default_nettype
		if (retVal == null && ("default_nettype".endsWith(text))) { //$NON-NLS-1$
			defaultNetTypeMacro.setEnclosingScope(project);
			retVal = defaultNetTypeMacro;
		}
		return new RfNamedElement[] { retVal };
	}

	@Override
	public File[] findSourceFiles(String modName) {
		// Tooltips do not search source files, so this always returns null.
		return null;
	}

	@Override
	public IRfNamedElement[] findInstanceElements(String libName, String modName,
			List<String> scopePath, String text) {
		IRfDesignElement retVal = null;
		// libName is used as the design name and text as the port name; the design is searched as
		// module, interface, program, checker, then mixed-language design.
		retVal = scope.getModuleWithPrefix(libName, 1, 3);
		if (retVal == null) {
			retVal = scope.getInterfaceWithPrefix(libName, 1, 3);
		}
		if (retVal == null) {
			retVal = scope.getProgramWithPrefix(libName, 1, 3);
		}
		if (retVal == null) {
			retVal = scope.getCheckerWithPrefix(libName, 1, 3);
		}
		if (retVal == null) {
			retVal = project.getMixedLangProjectParent()
					.getDesignWithPrefix(project, libName, 1);
		}
		// Without a design, a modName that names an instance in scope gives a no-proposal marker
		// and anything else null; with a design, its port matching text is returned, possibly
		// null.
		if (retVal == null && modName != null) {
			if (scope.getInstanceWithPrefix(modName, 1, 3) == null) {
				return null;
			}
			return new IRfNamedElement[] { new R2LNoProposalElement() };
		} else {
			if (retVal == null) {
				return null;
			}
			IRfPortElement port = retVal.getPortWithPrefix(text, 1);
			return new IRfNamedElement[] { port };
		}
	}

	@Override
	public IRfNamedElement[] findBindElements(String libName, String modName,
			List<String> scopePath, String text) {
		RfNamedElement retVal = null;
		// libName is searched as module, class, interface or program; on a hit parameters are
		// tried with kind 128 then 256, and the array may hold null.
		retVal = scope.getModuleWithPrefix(libName, 1, 3);
		if (retVal == null) {
			retVal = scope.getClassWithPrefix(libName, 1, 3);
		}
		if (retVal == null) {
			retVal = scope.getInterfaceWithPrefix(libName, 1, 3);
		}
		if (retVal == null) {
			retVal = scope.getProgramWithPrefix(libName, 1, 3);
		}
		if (retVal != null) {
			RfField parameter = retVal.getParameterWithPrefix(text, 128, 1, 2);
			if (parameter == null) {
				parameter = retVal.getParameterWithPrefix(text, 256, 1, 2);
			}
			return new RfNamedElement[] { parameter };
		}
		// Otherwise a mixed-language design's parameter answers, or null when either the design or
		// the parameter is missing.
		IRfDesignElement design = project.getMixedLangProjectParent()
				.getDesignWithPrefix(project, libName, 1);
		if (design == null) {
			return null;
		}
		IRfNamedElement parameter = design.getParameterWithPrefix(text, 1);
		if (parameter == null) {
			return null;
		}
		return new IRfNamedElement[] { parameter };
	}

	public RfNamedElement[] getClassProposals(Set<String> resolvedIds,
			String text) {
		IRfNamedElement retVal = null;
		// A class answers, or a type alias whose associated type is a named element; any result
		// that is not finally an RfClass gives null, so a typedef of a class resolves to that
		// class.
		retVal = scope.getClassWithPrefix(text, 1, 3);
		if (retVal == null) {
			retVal = scope.getTypeAliasWithPrefix(text, 1,
					3, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
		}
		if (retVal == null) {
			return null;
		}
		if (retVal instanceof RfTypeAlias) {
			IRfNamedElement associatedType = ((RfTypeAlias) retVal)
					.getAssociatedType();
			if (associatedType instanceof RfNamedElement) {
				retVal = (RfNamedElement) associatedType;
			}
		}
		if (!(retVal instanceof RfClass)) {
			return null;
		}
		return new RfNamedElement[] { (RfNamedElement) retVal };
	}

	public RfNamedElement[] getClassInPackageProposals(String packName,
			R2LScopeContainer staticScope, String text) {
		RfNamedElement retVal = null;
		// With a typed container, a package searches its classes then public type aliases, and a
		// class or alias searches its nested classes then public aliases.
		if (staticScope != null && staticScope.type != null) {
			if (staticScope.type instanceof RfPackage) {
				retVal = ((RfPackage) staticScope.type)
						.getClassWithPrefix(text, 1, 3);
				if (retVal == null) {
					retVal = ((RfPackage) staticScope.type)
							.getTypeAliasWithPrefix(text, 1, 3,
									IRfNamedElement.AccessModifier.SHOW_PUBLIC);
				}
			}
			if (staticScope.type instanceof RfClass || staticScope.type instanceof RfTypeAlias) {
				if (retVal == null) {
					retVal = staticScope.type.getClassWithPrefix(text, 1, 3);
				}
				if (retVal == null) {
					retVal = staticScope.type.getTypeAliasWithPrefix(text, 1,
							3, IRfNamedElement.AccessModifier.SHOW_PUBLIC);
				}
			}
		} else {
			// Without a type, the enclosing scope of the cursor definition's named element is
			// searched for classes, private type aliases, then packages.
			RfNamedElement retEl = ((RfDefElement) scope).getNamedElement().getEnclosingScope();
			if (retEl != null && retEl instanceof RfNamedElement) {
				retVal = retEl.getClassWithPrefix(text,
						1, 3);
				if (retVal == null) {
					retVal = retEl.getTypeAliasWithPrefix(
							text, 1, 3, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
				}
				if (retVal == null) {
					retVal = retEl.getPackageWithPrefix(
							text, 1);
				}
			}
		}
		if (retVal == null) {
			return null;
		}
		return new RfNamedElement[] { retVal };
	}

	@Override
	public IRfNamedElement[] findNamedElements(String packSym, String text) {
		IRfNamedElement retVal = null;
		// A null packSym looks up a package, first in this language and then among other-language
		// packages.
		if (packSym == null) {
			retVal = scope.getPackageWithPrefix(text, 1);
			if (retVal == null) {
				retVal = project.getOtherLangPackageWithPrefix(text,
						1);
			}
		} else {
			RfPackage packObj = scope
					.getPackageWithPrefix(packSym, 1);
			// Within the named package the order is class, public type alias, field, function,
			// task, checker.
			if (packObj != null) {
				retVal = packObj.getClassWithPrefix(text, 1, 1);
				if (retVal == null) {
					retVal = packObj.getTypeAliasWithPrefix(text, 1,
							1, IRfNamedElement.AccessModifier.SHOW_PUBLIC);
				}
				if (retVal == null) {
					retVal = packObj.getFieldWithPrefix(text, 1,
							1, IRfNamedElement.AccessModifier.SHOW_PUBLIC);
				}
				if (retVal == null) {
					retVal = packObj.getFunctionWithPrefix(text,
							1, 1, IRfNamedElement.AccessModifier.SHOW_PUBLIC);
				}
				if (retVal == null) {
					retVal = packObj.getTaskWithPrefix(text, 1,
							1, IRfNamedElement.AccessModifier.SHOW_PUBLIC);
				}
				if (retVal == null) {
					retVal = packObj.getCheckerWithPrefix(text, 1, 1);
				}
			} else {
				// if we don't have an RfPackage look in the other language
				// packages
				IRfPackageElement foreignLang = project
						.getOtherLangPackageWithPrefix(packSym, 1);
				if (foreignLang == null) {
					return null;
				}
				// For a package known only in another language, the first entry of the filled
				// HashMap is taken, so which one wins is not fixed when several members match.
				HashMap map = new HashMap<>();
				foreignLang.getMembersWithPrefix(map, text,
						true, 1);
				retVal = (map.isEmpty()) ? null : (IRfNamedElement) map.values().iterator()
						.next();
			}
		}
		if (retVal == null) {
			return null;
		}
		return new IRfNamedElement[] { retVal };
	}

	public RfNamedElement[] getTaskOrFunctionProposals(
			R2LScopeContainer staticScope, String className,
			String variableName, String taskOrFunc, boolean privateScope,
			boolean ignoreMembers) {
		RfNamedElement retVal = null;
		if (!(staticScope.scopeElement instanceof IRfScope)) {
			return null;
		}
		IRfScope staticScopeAsScope = (IRfScope) staticScope.scopeElement;
		// privateScope selects a task search; otherwise a function and then a constructor are
		// tried.
		if (privateScope) {
			retVal = staticScopeAsScope.getTaskWithPrefix(taskOrFunc, 1,
					3, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
		} else {
			retVal = staticScopeAsScope.getFunctionWithPrefix(
					taskOrFunc, 1, 3, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			if (retVal == null) {
				retVal = staticScopeAsScope.getConstructorWithPrefix(
						taskOrFunc, 1, 3,
						IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			}
		}
		// With no hit and a variable name, that name is taken as a package or class, and
		// taskOrFunc is searched there as class, type alias or parameter of kind 256; an unknown
		// qualifier gives null.
		if (retVal == null && variableName != null) {
			IRfScope tmpScopeElement = staticScopeAsScope
					.getPackageWithPrefix(variableName, 1);
			if (tmpScopeElement == null) {
				tmpScopeElement = staticScopeAsScope
						.getClassWithPrefix(variableName, 1, 3);
			}
			if (tmpScopeElement == null) {
				return null;
			}
			staticScopeAsScope = tmpScopeElement;
			retVal = staticScopeAsScope.getClassWithPrefix(taskOrFunc, 1, 3);
			if (retVal == null) {
				retVal = staticScopeAsScope.getTypeAliasWithPrefix(
						taskOrFunc, 1,
						3, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			}
			if (retVal == null) {
				retVal = staticScopeAsScope.getParameterWithPrefix(
						taskOrFunc, 256, 1, 3);
			}
		}
		if (retVal == null) {
			return null;
		}
		return new RfNamedElement[] { retVal };
	}

	@Override
	public IRfNamedElement[] findMemberElements(R2LScopeContainer staticScope,
			String packName, String programName, boolean searchAllDesigns,
			boolean searchConstraint) {
		RfMembersHolder retVal = null;
		if (!(staticScope.scopeElement instanceof IRfScope)) {
			return null;
		}
		IRfScope staticScopeAsScope = (IRfScope) staticScope.scopeElement;
		// programName is tried as a constraint first, then packName as a package or class.
		retVal = staticScopeAsScope.getConstraintWithPrefix(programName,
				1, 3);
		if (retVal == null && packName != null) {
			retVal = staticScopeAsScope.getPackageWithPrefix(packName, 1);
			if (retVal == null) {
				retVal = staticScopeAsScope.getClassWithPrefix(
						packName, 1, 3);
			}
		}
		if (retVal == null) {
			return null;
		}
		return new RfNamedElement[] { retVal };
	}

	public RfNamedElement[] findMacroProposal(String text) {
		VlogMacroInfo retVal = null;
		// A macro defined before the current line in this file wins; otherwise the first project
		// macro with that prefix.
		retVal = project.getMacroBeforeLineInFile(text,
				file, lineNumber);
		if (retVal != null) {
			return new RfNamedElement[] { retVal };
		}

		List projectResults = project.getMacrosWithPrefix(
				text, 1);
		if (projectResults == null || projectResults.isEmpty()) {
			return null;
		}
		return new RfNamedElement[] { (RfNamedElement) projectResults.get(0) };
	}

	@Override
	public IRfNamedElement[] findElementsAtLevel(R2LScopeContainer staticScope,
			int typeOfDecl, String text, boolean onlyPrivateScope) {
		if (staticScope == null || staticScope.scopeElement == null
				|| !(staticScope.scopeElement instanceof IRfScope)) {
			return null;
		}

		// Uses the same exhaustion rule as findMemberProposals, marking the container so later
		// lookups on it stop.
		if (staticScope.exhausted || isIdentifier(text)) {
			staticScope.exhausted = true;
			return null;
		}
		
		IRfScope scopeElement = (IRfScope) staticScope.scopeElement;
		// Handle class scope
		boolean privateScope = (staticScope.names == null
				|| staticScope.names.isEmpty() || staticScope.names.size() == 1
				&& staticScope.names.get(0).equals("this")) || isEnclosedBy(scopeElement, scope); //$NON-NLS-1$
		
		IRfNamedElement retVal = null;
		if (instance != null) {
			retVal = instance.getSpecializedDesign(null);
			if (retVal != null && retVal.getName().equals(text)) {
				return new IRfNamedElement[] { retVal };
			}
			retVal = null;
		}
		RfNamedElement assignmentScope = scopeElement instanceof RfDefElement ? ((RfDefElement) scopeElement)
				.getNamedElement() : (RfNamedElement) scopeElement;
		// The closest type container matches by exact name, as when a class is named inside its
		// own body; then types are searched among members, other-language members and the
		// project's mixed-language designs.
		retVal = assignmentScope.getClosestTypeContainer();
		if (text.equals(retVal.getName())) {
			return new IRfNamedElement[] { retVal };
		}
		retVal = null;
		retVal = assignmentScope.getMember(text, DVTRfUtils.MEMBERS_TYPES,
				null, privateScope, false, false, true, false);
		if (retVal == null) {
			retVal = scopeElement.getOtherLangMemberWithPrefix(text,
					9);
		}
		if (retVal == null) {
			retVal = project.getMixedLangProjectParent()
					.getDesignWithPrefix(project, text, 1);
		}
		if (retVal == null) {
			return null;
		}
		return new IRfNamedElement[] { retVal };
	}

	public IRfNamedElement[] getWithClauseProposals(R2LScopeContainer scopeObj,
			R2LScopeContainer prevScope, int typeOfDecl, String text,
			boolean insideClass, boolean afterThis, boolean afterThisScope,
			boolean afterExtends, boolean noScopeObj) {
		if (!(scopeObj.scopeElement instanceof IRfScope)) {
			return null;
		}
		// Works on a call with a with clause, reached directly or through its definition; anything
		// else gives null.
		IRfScope tmpScope = (IRfScope) scopeObj.scopeElement;
		if (tmpScope instanceof RfFunctionCallDef) {
			tmpScope = ((RfFunctionCallDef) tmpScope).getNamedElement();
		}
		if (tmpScope instanceof RfFunctionCall
				&& ((RfFunctionCall) tmpScope).hasWith()) {
			IRfNamedElement[] returnValues = null;
			// complete in "with" clause
			RfNamedElement pointedScope = ((RfFunctionCall) tmpScope)
					.getCalledFromScope();
			R2LScopeContainer transformedContainer = getWithScopeContainer(scopeObj);
			// When the call has a called-from scope and the container is not local, names are
			// first searched in the container from getWithScopeContainer, and a non-null first
			// entry is returned.
			if (pointedScope != null && scopeObj.isLocal == false) {
				returnValues = resolveElements(transformedContainer,
						prevScope, typeOfDecl, text, insideClass,
						afterThis, afterThisScope, afterExtends, noScopeObj,
						false);
				if (returnValues != null && returnValues.length > 0
						&& returnValues[0] != null) {
					return returnValues;
				}
			}
			// Otherwise the search falls back to the scope enclosing the call.
			pointedScope = ((RfFunctionCall) tmpScope).getEnclosingScope();
			return resolveElements(new R2LScopeContainer(pointedScope),
					prevScope, typeOfDecl, text, insideClass, afterThis,
					afterThisScope, afterExtends, noScopeObj, false);
		}
		return null;
	}

	public RfNamedElement[] getEndLabelProposals(R2LScopeContainer staticScopeWithThis,
			String structName, String text) {
		RfDefElement retElement = null;
		try {
			// getLineOffset counts lines from 0, so lineNumber is taken as 1-based; a failure is
			// logged and leads to null below.
			retElement = file.getScope(
					document.getLineOffset(lineNumber - 1), false);
		} catch (Exception e1) {
			DVTLogger.INSTANCE.logError(e1);
		}
		if (retElement == null) {
			return null;
		}
		RfNamedElement retNamedElement = (RfNamedElement) (retElement instanceof RfDefElement ? retElement
				.getNamedElement() : retElement);
		RfNamedElement realContainer = null;
		// The end keyword picks the container kind; for example "endfunction" finds the enclosing
		// RfFunction and "endmodule" the closest type container.
		if (structName.equals("endmodule") || structName.equals("endclass") //$NON-NLS-1$ //$NON-NLS-2$
				|| structName.equals("endinterface") //$NON-NLS-1$
				|| structName.equals("endprogram") || structName.equals("endpackage") //$NON-NLS-1$ //$NON-NLS-2$
		) {
			realContainer = retNamedElement.getClosestTypeContainer();
		} else if (structName.equals("endfunction") || structName.equals("endtask")) { //$NON-NLS-1$ //$NON-NLS-2$
			realContainer = retNamedElement
					.getEnclosingScope(RfFunction.class);
		} else if (structName.equals("endgroup")) { //$NON-NLS-1$
			realContainer = retNamedElement
					.getEnclosingScope(RfCovergroup.class);
		} else if (structName.equals("endchecker")) { //$NON-NLS-1$
			realContainer = retNamedElement
					.getEnclosingScope(RfChecker.class);
		} else if (structName.equals("endclocking")) { //$NON-NLS-1$
			realContainer = retNamedElement
					.getEnclosingScope(RfClockingBlock.class);
		} else if (structName.equals("endprimitive")) { //$NON-NLS-1$
			realContainer = retNamedElement
					.getEnclosingScope(RfPrimitive.class);
		} else if (structName.equals("endproperty") || //$NON-NLS-1$
				structName.equals("endsequence")) { //$NON-NLS-1$
			realContainer = retNamedElement
					.getEnclosingScope(RfPropertySequence.class);
		}
		// An unknown keyword or no matching container gives a no-proposal marker, while a
		// container whose name does not match text gives null.
		if (realContainer == null) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		RfNamedElement[] finalProposal = null;
		if (DVTStringUtil.matchesWithFlags(realContainer.getName(), text,
				1) == true) {
			finalProposal = new RfNamedElement[] { realContainer };
		}
		return finalProposal;
	}

	public RfNamedElement[] getFieldProposals(R2LScopeContainer scopeObj,
			Set<String> invocationsDone, String text) {
		RfNamedElement retVal = null;
		if (scopeObj == null || scopeObj.scopeElement == null
				|| !(scopeObj.scopeElement instanceof IRfScope)) {
			return null;
		}
		IRfScope scopeObjAsScope = (IRfScope) scopeObj.scopeElement;
		// Handle class scope
		boolean privateScope = scopeObj.names != null
				&& !scopeObj.names.isEmpty()
				&& (scopeObj.names.size() != 1 || !scopeObj.names.get(0).equals("this")) //$NON-NLS-1$
				&& !isEnclosedBy(scopeObjAsScope, scope) ? false
				: true;
		int searchScope = privateScope ? 3 : 2;
		retVal = scopeObjAsScope.getFieldWithPrefix(text, 1, searchScope,
				IRfNamedElement.AccessModifier.SHOW_PRIVATE);
		if (retVal == null) {
			return null;
		}
		return new RfNamedElement[] { retVal };
	}

	@Override
	public IRfNamedElement[] findIndexedElements(R2LScopeContainer staticScope,
			String categoryName, String[] fieldName, int startPos, String text) {
		// When no struct is resolved for the indexed path, exhausted is cleared on the container
		// and a general search runs instead; otherwise only public fields of the struct match.
		RfStruct structScope = resolveStruct(staticScope, categoryName, fieldName,
				startPos);
		if (structScope == null) {
			staticScope.exhausted = false;
			return resolveElements(staticScope, null, -1, text, false, false,
					false, false, false, false);
		}
		RfField retVal = structScope.getFieldWithPrefix(text, 1, 1, IRfNamedElement.AccessModifier.SHOW_PUBLIC);
		if (retVal == null) {
			return null;
		}
		return new RfNamedElement[] { (RfNamedElement) retVal };
	}

	@Override
	public IRfNamedElement[] resolveHierarchicalElements(R2LScopeContainer staticScope,
			R2LScopeContainer accumScope, R2LScopeContainer parameterAccumScope,
			int usageContext, List<String> categoryName, String fieldName,
			String text, boolean onlyLocalScope) {
		RfNamedElement retElement = staticScope.type;
		// With an accumulated container, or no type on staticScope, a general search runs on that
		// container or on a fresh one for the cursor scope, with usageContext as typeOfDecl.
		if (accumScope != null || retElement == null) {
			return resolveElements(accumScope == null ? new R2LScopeContainer(
					scope) : accumScope,
					null, usageContext, text, false, false, false,
					false, false, false);
		} else {
			RfField retVal = null;
			// When only the local scope counts and the type is a function, its arguments are
			// matched first.
			if (onlyLocalScope && retElement instanceof RfFunction) {
				retVal = retElement.getArgumentWithPrefix(text, 1);
			}
			if (retVal != null) {
				return new RfNamedElement[] { (RfNamedElement) retVal };
			}
			// The fallback search sets afterExtends and runs on staticScope only if it prefers its
			// own container, otherwise on the cursor scope.
			return resolveElements(staticScope.preferContainer ? staticScope
					: new R2LScopeContainer(scope), null,
					-1, text, false, false, false, true, false, false);
		}
	}

	@Override
	public IRfNamedElement[] findPrefixedElements(R2LScopeContainer staticScope,
			int declarationType, String text, boolean recursiveCall) {
		if (staticScope == null || staticScope.scopeElement == null
				|| !(staticScope.scopeElement instanceof IRfScope)) {
			return null;
		}
		IRfScope tmpScopeElement = (IRfScope) staticScope.scopeElement;
		IRfDesignElement rfElement = null;
		// With no qualifier names a library is matched, otherwise a design inside the container.
		if (staticScope.names == null || staticScope.names.isEmpty()) {
			rfElement = project.getLibraryWithPrefix(text, 1);
		} else {
			rfElement = tmpScopeElement.getDesignWithPrefix(text, 1);
		}
		if (rfElement == null) {
			return null;
		}
		return new IRfNamedElement[] { rfElement };
	}
	
	private IRfNamedElement resolveHidElement(Hid topLevelHid, IRfNamedElement scope, ParserPath path) {
		// A system task that could not be resolved yields null.
		if (topLevelHid instanceof RfHid) {
			if (topLevelHid.getElement() == RfHid.SYSTEM_TASK_UNRESOLVED_HID) {
				return null;
			}
		}
		IRfNamedElement retElement = topLevelHid.getElement();
		Hid proxyHid = topLevelHid.getAncestorHid();
		// A hid without an element but with an ancestor hid is recovered through
		// resolveInheritedHid, which pushes its own parent hids as well.
		if (retElement == null && proxyHid != null) {
			retElement = resolveInheritedHid(topLevelHid, scope);
		}
		if (retElement != null) {
			// A user element with no definitions is dropped; auto-defined and predefined elements
			// are kept even without them.
			if (! retElement.isAutoDefined() && ! retElement.isPredefined() ) {
				if (retElement.hasNoDefs(false)) {
					return null;
				}
			}
		}
		// Parent hids are pushed only when the element survived the checks above.
		resolveParentHids(topLevelHid);
		return retElement;
	}
	
	/**
	 * Same checks as resolveHidElement but without the inherited lookup and without pushing parent
	 * hids.
	 */
	private IRfNamedElement resolveHidSimple(Hid topLevelHid) {
		if (topLevelHid instanceof RfHid) {
			if (topLevelHid.getElement() == RfHid.SYSTEM_TASK_UNRESOLVED_HID) {
				return null;
			}
		}
		IRfNamedElement retElement = topLevelHid.getElement();
		if (retElement != null) {
			if (! retElement.isAutoDefined() && ! retElement.isPredefined() ) {
				if (retElement.hasNoDefs(false)) {
					return null;
				}
			}
		}
		return retElement;
	}
	
	private NamedElementHidPair[] findPairAtOffset(Hid topLevelHid, IRfNamedElement retElement, ParserPath path, 
			boolean isSimpleFormal, HidOperator operator, Hid obj) {
		
		// Only hids with a real occurrence (virtual offset -1) that is not hidden are considered.
		HidOccurrence occurrence = topLevelHid.getOccurrence();
		if (occurrence == null) {
			return null;
		}
		if (occurrence.getVirtualOffset() != -1) {
			return null;
		}
		if (topLevelHid.hasOccurrence(HidQualifierCache.HIDDEN)) {
			return null;
		}
		int startOffset = occurrence.getOffset();
		// The name range includes both ends. Example: a hid "data" at offset 100 matches offsets
		// 100 through 104.
		if (startOffset <= offset  
				&& 
				startOffset + topLevelHid.getName().length() >= offset) {
			// A pattern-key hid that is not resolved never answers.
			if (topLevelHid.hasOccurrence(HidQualifierCache.PATTERN_KEY_QUALIFIER) && ! HidUtils.isResolved(topLevelHid)) {
				return null;
			}
			NamedElementHidPair[] retVal = new NamedElementHidPair[1];
			IRfNamedElement resolvedElem = resolveHidElement(topLevelHid, retElement, path);
			// For a simple formal of an argument-value operator with call info, the pair carries
			// an upwardsCopy of the call's hid instead of the formal.
			if (isSimpleFormal && operator.hasOccurrence(HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER) && obj != null) {
				Hid copy = obj.upwardsCopy(true);
				retVal[0] = new NamedElementHidPair(resolvedElem, copy, operator);
			} else {
				retVal[0] = new NamedElementHidPair(resolvedElem, topLevelHid, operator);
			}
			return retVal;
		}
		return null;
	}

	/**
	 * The hid's name must equal text exactly, it must have a virtual offset, must not be hidden,
	 * and its recorded offset must equal startOffset; the pair has no operator.
	 */
	private NamedElementHidPair[] findPairInMacro(Hid topLevelHid, int startOffset, String text) {
		HidOccurrence occurrence = topLevelHid.getOccurrence();
		if (occurrence == null) {
			return null;
		}
		if (! text.equals(topLevelHid.getName())) {
			return null;
		}
		if (occurrence.getVirtualOffset() == -1) {
			return null;
		}
		if (topLevelHid.hasOccurrence(HidQualifierCache.HIDDEN)) {
			return null;
		}
		if (occurrence.getOffset() != startOffset) {
			return null;
		} else {
			if (topLevelHid.hasOccurrence(HidQualifierCache.PATTERN_KEY_QUALIFIER) && ! HidUtils.isResolved(topLevelHid)) {
				return null;
			}
			NamedElementHidPair[] retVal = new NamedElementHidPair[1];
			IRfNamedElement resolvedElem = resolveHidSimple(topLevelHid);
			resolveParentHids(topLevelHid);
			retVal[0] = new NamedElementHidPair(resolvedElem, topLevelHid, null);
			return retVal;
		}
	}
	
	private void resolveParentHids(Hid topLevelHid) {
		// Walks from the hid through each parent access, handing every parent hid's element and
		// the access's associated type to pushScopeWithHid; for a.b.c starting at c, b is pushed
		// before a. The walk ends at a hid with no parent access.
		HidAccess tmp = topLevelHid.getParentAccess();
		while (tmp != null) {
			IRfNamedElement accessType = tmp.getAssociatedType();
			Hid parentHid = tmp.getParentHid();
			IRfNamedElement currAssociation = parentHid.getElement(); 
					
			pushScopeWithHid(scope, currAssociation, accessType, parentHid);
			tmp = parentHid.getParentAccess();
		}
	}
	
	private IRfNamedElement resolveInheritedHid(Hid topLevelHid, IRfNamedElement element) {
		// A copy of the hid is resolved, in the class's default specialization when inside a
		// class; LocalHidVisitor then finds in the copy the hid at the original occurrence's
		// offset, whose parents are pushed and whose element is returned.
		Hid copy = topLevelHid.upwardsCopy(false);
		IRfNamedElement context = element;
		RfClass enclosingClass = element.getEnclosingScope(RfClass.class);
		if (enclosingClass != null) {
			context = enclosingClass.getDefaultSpecialization(null);
		}
		
		RfTypesResolver resolver = RfTypesResolver.forProject(context, project, 6);
		resolver.resolveHidInContext(copy, ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, context, null, true, project.getELManager()), null, false);
		HidOccurrence occurrence = topLevelHid.getOccurrence();
			
		LocalHidVisitor localHidVisitor = new LocalHidVisitor(occurrence);
			
		try {
			copy.visitHidObject(project, localHidVisitor);
		} catch (ElementFromCursorDetectionException e) {
		}
	
		RfHid foundHid = localHidVisitor.getFoundHid();
		resolveParentHids(foundHid);
		return foundHid.getElement();
	}
	
	/**
	 * Stops the visit by throwing ElementFromCursorDetectionException at the first hid whose
	 * occurrence offset equals the given one; the caller catches it and reads foundHid. Hids
	 * without an occurrence are passed over.
	 */
	static class LocalHidVisitor extends RfHidVisitor {

		private HidOccurrence occurrence;
		private RfHid foundHid;
		
		public LocalHidVisitor(HidOccurrence occurrence) {
			this.occurrence = occurrence;
		}

		public boolean checkHid(RfHid rfHid) {
			if (rfHid == null) {
				return true;
			}
			HidOccurrence hidOccurrence = rfHid.getOccurrence();
			if (hidOccurrence == null) {
				return true;
			}
			if (hidOccurrence.getOffset() == occurrence.getOffset()) {
				foundHid = rfHid;
				throw new ElementFromCursorDetectionException();					
			}
			return true;
		}

		public RfHid getFoundHid() {
			return foundHid;
		}

		@Override
		public boolean visit(IHidObject obj) {
			return checkHid((RfHid) obj);
		}
	}
	
	private NamedElementHidPair[] findHidPairs() {
		RfNamedElement top = scope.getNamedElement();
		// A container whose semantics are disabled has no hids to search.
		if (top == null) {
			return null;
		}
		if (top instanceof RfInstanceHolder) {
			if (! ((RfInstanceHolder) top).getSemanticEnable()) {
				return null;
			}
		}
		TooltipHidOperatorVisitor operatorVisitor = new TooltipHidOperatorVisitor();
		// A cross is searched from its enclosing scope.
		if (top instanceof RfCovercross) {
			if (top.getEnclosingScope() != null) {
				top = top.getEnclosingScope();
			}
		}
		try {
			// Association operators are visited first; only if none matched does a plain hid visit
			// run. The visitors throw to stop early and the exception is ignored here.
			top.visitHidObject(project, operatorVisitor);
		} catch (ElementFromCursorDetectionException e) {
		}
		NamedElementHidPair[] pairs = operatorVisitor.getPairs();
		if (pairs != null && pairs.length != 0) {
			return pairs;
		} else {
			TooltipHidVisitor visitor = new TooltipHidVisitor();
			try {
				top.visitHidObject(project, visitor);
			} catch (ElementFromCursorDetectionException e) {
			}
			pairs = visitor.getPairs();
		}
		return pairs;
	}
	
	/**
	 * Macro counterpart of findHidPairs, matching by macro text and offset instead of by cursor
	 * range.
	 */
	private NamedElementHidPair[] findMacroHidPairs(String macroText, int macroPos) {
		RfNamedElement top = scope.getNamedElement();
		if (top == null) {
			return null;
		}
		if (top instanceof RfInstanceHolder) {
			if (! ((RfInstanceHolder) top).getSemanticEnable()) {
				return null;
			}
		}
		TooltipHidOperatorVisitorInMacro operatorVisitor = new TooltipHidOperatorVisitorInMacro(macroText, macroPos);
		if (top instanceof RfCovercross) {
			if (top.getEnclosingScope() != null) {
				top = top.getEnclosingScope();
			}
		}
		try {
			top.visitHidObject(project, operatorVisitor);
		} catch (ElementFromCursorDetectionException e) {
		}
		NamedElementHidPair[] pairs = operatorVisitor.getPairs();
		if (pairs != null && pairs.length != 0) {
			return pairs;
		} else {
			TooltipHidVisitorInMacro visitor = new TooltipHidVisitorInMacro(macroText, macroPos);
			try {
				top.visitHidObject(project, visitor);
			} catch (ElementFromCursorDetectionException e) {
			}
			pairs = visitor.getPairs();
		}
		return pairs;
	}
	
	/**
	 * Searches operators for a formal or actual hid covering the cursor; only associations and
	 * operators whose text is coverpoint are examined.
	 */
	public class TooltipHidOperatorVisitor extends HidOperatorVisitor {
	
		private NamedElementHidPair[] pairs;
		private SMethodCallInfo obj;

		public TooltipHidOperatorVisitor() {
			super(null, false);
		}
		
		@Override
		public boolean enterDataTypes() {
			return true;
		}
		
		@Override
		public boolean visitParserPath(ParserPath path) {
			// Only hids from this file's parser path are visited, unless the manager has no file.
			if (R2LTooltipManager.this.file == null) {
				return true;
			}
			if (path != null && path.equals(R2LTooltipManager.this.file.getParserPath())) {
				return true;
			} else {
				return false;
			}
		}
			
		/**
		 * The call info's hid replaces the formal in the pair for simple formals of argument
		 * values.
		 */
		public void setCallInfo(SMethodCallInfo newObj) {
			this.obj = newObj;
			
		}

		@Override
		public boolean visit(HidOperator operator) {
			// After a match every later operator is skipped.
			if (pairs != null) {
				return false;
			}
			// Non-association operators are skipped, except those whose text is coverpoint.
			if (! operator.isAssociation()) {
				if ("coverpoint".equals(operator.getOperatorText())) { //$NON-NLS-1$
				} else {
					return true;
				}
			}
			// The cursor scope is not searched when its definition carries reparse info.
			if (scope != null) {
				if (scope.getDeclaration() instanceof RfDefElement) {
					if (((RfDefElement) scope.getDeclaration()).getReparseInfo() != null) {
						return false;
					}
				}
			}
			// Operators whose formal is an argument of a built-in array reduction or with-clause
			// method are passed over as a whole.
			IHidObject formalPart = AssociationUtils.getFormalPartRaw(operator, HidQualifierCache.IS_ASSOCIATION_QUALIFIER);
			if (HidUtils.isHid(formalPart)) {
				IRfNamedElement element = ((Hid) formalPart).getElement();
				boolean isBuiltinProc = (element instanceof IRfFieldElement && element.getEnclosingScope() instanceof RfPredefinedFunction);
				if (isBuiltinProc) {
					String builtinName = element.getEnclosingScope().getName();
					boolean isRelationalProcessor = (isBuiltinProc && (RfListType.ARRAY_REDUCTION_METHODS.contains(builtinName) 
						|| RfListType.MANDATORY_WITH_CLAUSE_METHODS.contains(builtinName) || RfListType.OPTIONAL_WITH_CLAUSE_METHODS.contains(builtinName)));
					if (isRelationalProcessor) {
						return true;
					}
				}
			} 
			
			// The formal is tried first, then each actual hid with implicits excluded; the first
			// hid covering the offset is stored and the visit stops by throwing.
			formalPart = AssociationUtils.getNiceFormalPart(operator, HidQualifierCache.IS_ASSOCIATION_QUALIFIER);
			if (HidUtils.isHid(formalPart)) {
				Hid formalHid = (Hid) formalPart;
				NamedElementHidPair[] resultPairsLocal = R2LTooltipManager.this.findPairAtOffset(formalHid, scope, parserPath, true, operator, obj != null ? obj.hid : null);
				if (resultPairsLocal != null) {
					pairs = resultPairsLocal;
					throw new ElementFromCursorDetectionException();
				}
			}
			Set actualList = AssociationUtils.getActualPartHids(operator, HidQualifierCache.IS_ASSOCIATION_QUALIFIER, HidFlatteningOption.IMPLICITS_EXCLUDED);
			if (actualList == null || actualList.isEmpty()) {
				return true;
			}
			for (IHid value : (Set<IHid>) actualList) {
				if (! HidUtils.isHid(value)) {
					continue;
				}
				Hid actualHid = (Hid) value;
				NamedElementHidPair[] resultPairs = R2LTooltipManager.this.findPairAtOffset(actualHid, scope, parserPath, false, operator, obj != null ? obj.hid : null);
				if (resultPairs != null) {
					pairs = resultPairs;
					throw new ElementFromCursorDetectionException();
				}
			}
			return true;
		}
			
		public NamedElementHidPair[] getPairs() {
			return pairs;
		}
	}
	
	/**
	 * Same search as TooltipHidOperatorVisitor but matched by name and macro offset, with only
	 * association operators and no reparse check.
	 */
	private class TooltipHidOperatorVisitorInMacro extends HidOperatorVisitor {

		private NamedElementHidPair[] pairs;
		private String macroText;
		private int macroOffset;

		public TooltipHidOperatorVisitorInMacro(String macroText, int macroOffset) {
			super(null, false);
			this.macroText = macroText;
			this.macroOffset = macroOffset;
		}

		@Override
		public boolean enterDataTypes() {
			return true;
		}
		
		@Override
		public boolean visitParserPath(ParserPath path) {
			if (R2LTooltipManager.this.file == null) {
				return true;
			}
			if (path != null && path.equals(R2LTooltipManager.this.file.getParserPath())) {
				return true;
			} else {
				return false;
			}
		}
			
		@Override
		public boolean visit(HidOperator operator) {
			if (pairs != null) {
				return false;
			}
			if (! operator.isAssociation()) {
				return true;
			}
			IHidObject formalPart = AssociationUtils.getFormalPartRaw(operator, HidQualifierCache.IS_ASSOCIATION_QUALIFIER);
			if (HidUtils.isHid(formalPart)) {
				IRfNamedElement element = ((Hid) formalPart).getElement();
				boolean isBuiltinProc = (element instanceof IRfFieldElement && element.getEnclosingScope() instanceof RfPredefinedFunction);
				if (isBuiltinProc) {
					String builtinName = element.getEnclosingScope().getName();
					boolean isRelationalProcessor = (isBuiltinProc && (RfListType.ARRAY_REDUCTION_METHODS.contains(builtinName) 
						|| RfListType.MANDATORY_WITH_CLAUSE_METHODS.contains(builtinName) || RfListType.OPTIONAL_WITH_CLAUSE_METHODS.contains(builtinName)));
					if (isRelationalProcessor) {
						return true;
					}
				}
			}
						
			formalPart = AssociationUtils.getNiceFormalPart(operator, HidQualifierCache.IS_ASSOCIATION_QUALIFIER);
			if (HidUtils.isHid(formalPart)) {
				Hid formalHid = (Hid) formalPart;
				NamedElementHidPair[] resultPairsLocal = R2LTooltipManager.this.findPairInMacro(formalHid, macroOffset, macroText);
				if (resultPairsLocal != null) {
					pairs = resultPairsLocal;
					throw new ElementFromCursorDetectionException();
				}
			}
			Set actualList = AssociationUtils.getActualPartHids(operator, HidQualifierCache.IS_ASSOCIATION_QUALIFIER, HidFlatteningOption.IMPLICITS_EXCLUDED);
			if (actualList == null || actualList.isEmpty()) {
				return true;
			}
			for (IHid value : (Set<IHid>) actualList) {
				if (! HidUtils.isHid(value)) {
					continue;
				}
				Hid actualHid = (Hid) value;

				NamedElementHidPair[] resultPairs = R2LTooltipManager.this.findPairInMacro(actualHid, this.macroOffset, this.macroText);
				if (resultPairs != null) {
					pairs = resultPairs;
					throw new ElementFromCursorDetectionException();
				}
			}
			return true;
		}
			
		public NamedElementHidPair[] getPairs() {
			return pairs;
		}
	}

	/**
	 * Visits every hid; setHolder records the holder's scope, which shadows the manager's scope,
	 * skips reparsed definitions and is passed to findPairAtOffset as context.
	 */
	private class TooltipHidVisitor extends RfHidVisitor {
		private NamedElementHidPair[] pairs;
		private IRfNamedElement scope;
		
		@Override
		public boolean enterDataTypes() {
			return true;
		}
		
		@Override
		public boolean visitParserPath(ParserPath path) {
			if (R2LTooltipManager.this.file == null) {
				return true;
			}
			if (path != null && path.equals(R2LTooltipManager.this.file.getParserPath())) {
				return true;
			} else {
				return false;
			}
		}
		
		@Override
		public void setHolder(IHidHolder holder) {
			super.setHolder(holder);		
			scope = ((RfHidHolder) holder).getScope();
		}
			
		public boolean checkHid(RfHid hid) {
			if (pairs != null) {
				return false;
			}
			if (scope != null) {
				if (scope.getDeclaration() instanceof RfDefElement) {
					if (((RfDefElement) scope.getDeclaration()).getReparseInfo() != null) {
						return false;
					}
				}
			}
			NamedElementHidPair[] result = R2LTooltipManager.this.findPairAtOffset(hid, scope, parserPath, false, null, null);
			if (result != null) {
				pairs = result;
				throw new ElementFromCursorDetectionException();					
			}
			if (pairs != null) {
				return false;
			}
			return true;
		}
		
		public NamedElementHidPair[] getPairs() {
			return pairs;
		}
		
		@Override
		public boolean visit(IHidObject obj) {
			return this.checkHid((RfHid) obj);
		}	
	}
	
	
	/**
	 * Visits every hid and keeps the first one findPairInMacro accepts, stopping the visit by
	 * throwing.
	 */
	private class TooltipHidVisitorInMacro extends RfHidVisitor {
		private NamedElementHidPair[] pairs;
		private String macroText;
		private int macroOffset;
				
		public TooltipHidVisitorInMacro(String macroText, int macroOffset) {
			this.macroText = macroText;
			this.macroOffset = macroOffset;
		}
		
		@Override
		public boolean enterDataTypes() {
			return true;
		}
		
		@Override
		public boolean visitParserPath(ParserPath path) {
			if (R2LTooltipManager.this.file == null) {
				return true;
			}
			if (path != null && path.equals(R2LTooltipManager.this.file.getParserPath())) {
				return true;
			} else {
				return false;
			}
		}
		
		@Override
		public void setHolder(IHidHolder holder) {
			super.setHolder(holder);
		}
			
		public boolean checkHid(RfHid hid) {
			if (pairs != null) {
				return false;
			}
			NamedElementHidPair[] result = R2LTooltipManager.this.findPairInMacro(hid, this.macroOffset, this.macroText);
			if (result != null) {
				pairs = result;
				throw new ElementFromCursorDetectionException();					
			}
			if (pairs != null) {
				return false;
			}
			return true;
		}
		
		public NamedElementHidPair[] getPairs() {
			return pairs;
		}
		
		@Override
		public boolean visit(IHidObject obj) {
			return this.checkHid((RfHid) obj);
		}
	}
	
	/**
	 * Holds the element, an upwardsCopy of the hid and the operator, which may be null; the hid
	 * itself must not be null.
	 */
	private static class NamedElementHidPair {
		private IRfNamedElement element;
		private Hid hid;
		private HidOperator operator;
		
		public NamedElementHidPair(IRfNamedElement element, Hid hid, HidOperator operator) {
			super();
			this.element = element;
			this.hid = hid.upwardsCopy(true);
			this.operator = operator;
		}
		
		public IRfNamedElement getElement2() {
			return element;
		}
		
		public Hid getHid() {
			return hid;
		}

		public HidOperator getOperator() {
			return operator;
		}
	}

	/**
	 * Reports the flag set while checking whether the cursor is on a declaration's type reference.
	 */
	public boolean isTypeResolved() {
		return typeAliasResolved;
	}

	@Override
	public IRfNamedElement[] findDesignElements(String text) {
		// Performs a macro lookup.
		return findMacroProposal(text);
	}

	@Override
	public IRfNamedElement[] findTypeElements(R2LScopeContainer staticScope,
			String structName, String text) {
		// Performs the end-label lookup for the given end keyword.
		return getEndLabelProposals(staticScope, structName, text);
	}

	@Override
	public IRfNamedElement[] lookupTypeElements(R2LScopeContainer staticScope,
			Set resolvedIds, String text) {
		// Performs the coverpoint, argument and field lookup.
		return getCoverpointProposals(staticScope, resolvedIds, text);
	}

	@Override
	public IRfNamedElement[] findScopedElements(String packName,
			R2LScopeContainer staticScope, String text) {
		// Performs the class or type alias lookup inside a package or class.
		return getClassInPackageProposals(packName, staticScope, text);
	}

	@Override
	public IRfNamedElement[] findFieldElements(R2LScopeContainer staticScope,
			String className, String variableName, String taskOrFunc,
			boolean privateScope, boolean ignoreMembers) {
		// Performs the task, function or constructor lookup.
		return getTaskOrFunctionProposals(staticScope, className, variableName,
				taskOrFunc, privateScope, ignoreMembers);
	}

	@Override
	public IRfNamedElementAndScope getScopeElement() {
		// Runs the full tooltip resolution.
		return resolveTooltip();
	}

	@Override
	public IRfNamedElement[] findPackageElements(String text) {
		// Performs a macro lookup, including the default_nettype case.
		return getMacroProposal(text);
	}

	@Override
	public IRfNamedElement[] findElementsByNames(Set resolvedIds, String text) {
		// Performs the class lookup, resolving type aliases to classes.
		return getClassProposals(resolvedIds, text);
	}

	@Override
	public IRfNamedElement[] lookupMemberElements(R2LScopeContainer scopeObj,
			Set invocationsDone, String text) {
		// Performs the field lookup with visibility from the qualifier.
		return getFieldProposals(scopeObj, invocationsDone, text);
	}

	/** Flag that denotes if the tokenizer reported a method token context */
	private boolean inTokenContext;

	/** Flag that denotes if the tokenizer reported a type context */
	private boolean inTypeContext;

	/** Flag that denotes if we are in completion mode */
	private boolean completionMode;

	/**
	 * When true, resolveAtCursor skips the semantic hid lookup.
	 */
	private boolean fromEditor;

	private boolean forceScope;
	
	private boolean macroContext;

	/**
	 * Set by isTypeReferenced while isInDeclarationRange runs: true when the cursor is on a type
	 * reference of a declaration that is not a type alias. It makes resolveAtCursor skip the
	 * build-config step and is passed to the member search.
	 */
	private boolean typeAliasResolved;

	/**
	 * Tells whether the offset is on a declaration's name, label or type reference. For a scope
	 * that is not a definition, the container's enclosing scope (unless a library) supplies the
	 * declarations; each is checked for a name hit, and the first one containing the offset
	 * decides by searching its children. A container with semantics disabled counts as in range.
	 */
	private boolean isInDeclarationRange() {
		if (! (scope instanceof RfDefElement)) {
			RfNamedElement container = scope.getNamedElement();
			if (container instanceof RfInstanceHolder) {
				if (! ((RfInstanceHolder) container).getSemanticEnable()) {
					return true;
				}
			}
			if (container.getEnclosingScope() instanceof RfLibrary) {
				;
			} else if (container.getEnclosingScope() != null) {
				container = container.getEnclosingScope();
			}
			Collection declarations = container.getDeclarations();
			if (declarations == null || declarations.isEmpty()) {
				return false;
			}
			for (Object declaration : declarations) {
				RfDefElement definition = (RfDefElement) declaration;
				if (isNameOrLabelAtOffset(definition)) {
					return true;
				}
				if (! definition.containsOffset(offset)) {
					continue;
				}
				return searchChildren(definition);
			}
		} else {
			if (isNameOrLabelAtOffset((RfDefElement) scope)) {
				return true;
			}
			if (! ((RfDefElement) scope).containsOffset(offset)) {
				return false;
			}
			return searchChildren((RfDefElement) scope);
		}
		return false;
	}

	/**
	 * Children other than function-call definitions are sorted by start offset and
	 * binary-searched; a child containing the offset recurses into its own children.
	 */
	private boolean searchChildren(RfDefElement definition2) {
		Collection children = definition2.getChildren();
		if (children == null || children.isEmpty()) {
			return false;
		}
		List<RfDefElement> list = new ArrayList<>();
		for (RfDefElement element : (Collection<RfDefElement>) children) {
			if (element instanceof RfFunctionCallDef) {
				continue;
			}
			list.add(element);
		}
		List<RfDefElement> childrenList = new ArrayList<>(list);
		// children are searched by start offset
		childrenList.sort((first, second)  -> {
			if (first == null || second == null) {
				return 0;
			}
			return first.getStartOffset() - second.getStartOffset();
		});
		return binarySearchElements(childrenList, 0, childrenList.size() - 1);
	}

	/**
	 * A child whose name or label covers the offset answers true and one containing it recurses.
	 * Example: starts 10, 50, 90, ends 20, 70, 95 and offset 80: the middle child ends at 70 so
	 * low becomes 2; the last starts at 90, so high becomes 1 and the result is false.
	 */
	private boolean binarySearchElements(List<RfDefElement> childrenList,
			int low, int high) {
		while (low <= high) {
			int mid = (low + high) / 2;
			RfDefElement definition = childrenList.get(mid);
			if (isNameOrLabelAtOffset(definition)) {
				return true;
			}
			if (definition.containsOffset(offset)) {
				return searchChildren(definition);
			} else if (offset < definition.getStartOffset()) {
				high = mid - 1;
			} else if (offset <= definition.getEndOffset()) {
				return false;
			} else {
				low = mid + 1;
			}
		}
		return false;
	}
	
	private boolean isOffsetInType(DataType type) {
		if (type == null) {
			return false;
		}
		if (type.getType() == null) {
			return false;
		}
		// Both ends are included; for example type text "pkt_t" at 200 covers offsets 200 through
		// 205.
		if (offset >= type.getOffset() && offset <= type.getOffset() + type.getType().length()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Checks the package scope part, the type with its parameters, then the inner class parts; on
	 * any hit typeAliasResolved is set true unless the declared object is a type alias.
	 */
	private boolean isTypeReferenced(DataType type, RfNamedElement object) {
		if (type == null) {
			return false;
		}
		DataType packageT = type.getPackageScope();
		if (packageT != null) {
			if (isOffsetInType(packageT)) {
				this.typeAliasResolved = isNotTypeAlias(object);
				return true;
			}
			if (isParamReferenced(packageT, object)) {
				this.typeAliasResolved = isNotTypeAlias(object);
				return true;
			}
		}
		if (isParamReferenced(type, object)) {
			this.typeAliasResolved = isNotTypeAlias(object);
			return true;
		}
		List innerClassesInfo = type.getInnerClassesInfo();
		if (innerClassesInfo == null || innerClassesInfo.isEmpty()) {
			return false;
		}
		for (Object innerType : innerClassesInfo) {
			if (isParamReferenced((DataType) innerType, object)) {
				this.typeAliasResolved = isNotTypeAlias(object);
				return true;
			}
		}
		return false;
	}

	private boolean isNotTypeAlias(RfNamedElement obj) {
		if (obj instanceof RfTypeAlias ) {
			return false;
		} 
		return true;
	}

	/**
	 * Checks the type's own text, then recursively through isTypeReferenced its ordered and named
	 * parameter assignments, so a cursor on a type given as a parameter also matches.
	 */
	private boolean isParamReferenced(DataType type, RfNamedElement object) {
		if (type == null) {
			return false;
		}
		if (isOffsetInType(type)) {
			return true;
		}
		List innerClassesPos = type.getOrderedParamAssignments();
		if (innerClassesPos != null) {
			for (Object innerType : innerClassesPos) {
				if (isTypeReferenced((DataType) innerType, object)) {
					return true;
				}
			}
		}
		Map innerClassesName = type.getNamedParamAssignments();
		if (innerClassesName != null) {
			Collection values = innerClassesName.values();
			for (Object argInfo : values) {
				if (isTypeReferenced(((ArgInfo) argInfo).getDataType(), object)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	private boolean isNameOrLabelAtOffset(RfDefElement definition) {
		String name = definition.getName();
		int labelStartOffset = definition.getLabelStartOffset();
		int endLabelOffset = definition.getEndLabelOffset();
		RfNamedElement nameElement = definition.getNamedElement();
		// Predefined fields never match.
		if (nameElement instanceof RfPredefinedField) {
			return false;
		}
		// Named, non-struct, non-anonymous elements match on the name at the label offset or at
		// the end label, both ranges inclusive.
		if (nameElement != null && !(nameElement instanceof RfStruct) && !nameElement.isAnonymous()) {
			if (offset >= labelStartOffset
					&& offset <= labelStartOffset + name.length()) {
				return true;
			} else if (definition.hasEndLabel()
					&& offset >= endLabelOffset
					&& offset <= endLabelOffset + name.length()) {
				return true;
			}
		}
		// Classes also match on their extends and implements types.
		if (nameElement instanceof RfClass) {
			RfClass clazz = (RfClass) nameElement;
			DataType extendedType = clazz.getExtendedType();	
			if (isTypeReferenced(extendedType, nameElement)) {
				return true;
			}
			List implementedTypes = clazz.getImplementedTypes();
			if (implementedTypes != null && !implementedTypes.isEmpty()) {
				for (Object dataType : implementedTypes) {
					if (isTypeReferenced((DataType) dataType, nameElement)) {
						return true;
					}
				}
			}
		}
		if (nameElement instanceof RfAssociatedType) {
			// An out-of-class function definition also matches on its type info and on the class
			// qualifier before '::'. Example: "cls::f" with the label at 100 gives length 5 and
			// matches offsets 95 through 98.
			if (definition instanceof RfFunctionDef && ((RfFunctionDef) definition).isOutOfClassDefinition()) {
				if (isTypeReferenced(((RfFunctionDef) definition).getTypeInfo(nameElement), nameElement)) {
					return true;
				}
				RfNamedElement enclosingScope = nameElement.getEnclosingScope();
				if (enclosingScope != null && enclosingScope.getName() != null) {
					int length2 = "::".length(); //$NON-NLS-1$
					int length = length2 + enclosingScope.getName().length();
					if (offset >= labelStartOffset - length
							&& offset <= labelStartOffset - length2) {
						return true;
					}
				}
			}
			// Any element with an associated type finally matches on its data type.
			DataType dataType = ((RfAssociatedType) nameElement).getDataType();
			if (dataType == null) {
				return false;
			}
			return isTypeReferenced(dataType, nameElement);
		}
		return false;
	}

}
