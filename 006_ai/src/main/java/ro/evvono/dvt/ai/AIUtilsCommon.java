package ro.evvono.dvt.ai;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.contributor.AILangContributorManager;
import ro.evvono.dvt.ai.contributor.IAILangContributor;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.ai.model.EditorRange;
import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.TreeElement;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIProtectException;
import ro.evvono.dvt.ai.model.exceptions.AIProtectExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIUnexpectedBinaryFileException;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IMacroInfo;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfEnumElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

/**
 * Common utility methods for the AI functionalities.
 */
public abstract class AIUtilsCommon {
	
	// UI Constants used for computing signatures
	private static final String RAND_MODIFIER = "rand "; //$NON-NLS-1$
	private static final String RANDC_MODIFIER = "randc "; //$NON-NLS-1$
	private static final String FIELD = "field "; //$NON-NLS-1$
	private static final String ENUM_KEYWORD = "enum"; //$NON-NLS-1$
	private static final String STRUCT_KEYWORD = "struct"; //$NON-NLS-1$
	private static final String UNION_KEYWORD = "union"; //$NON-NLS-1$
	private static final String PACKED_KEYWORD = "packed"; //$NON-NLS-1$
	private static final String TYPE_KEYWORD = "type"; //$NON-NLS-1$
	/**
	 * Only this many leading bytes are sampled when deciding whether a file is binary.
	 */
	private static final int BINARY_FILE_CHECK_SAMPLING_SIZE_BYTES = 10000;
	private static final double BINARY_FILE_NON_TEXT_FILE_CHARACTERS_PERCENTAGE_THRESHOLD = 1.0; // 1%
	private static final Pattern MODIFIERS_PATTERN = 
			Pattern.compile("\\[\\D+\\]"); //$NON-NLS-1$
	/**
	 * Matches ":start-end" only at the very end of a query, e.g. "file.sv:10-20".
	 */
	private static final Pattern FILE_LINE_RANGE_PATTERN = Pattern.compile(":\\d+-\\d+$"); //$NON-NLS-1$
	
	
	protected static final int DEFAULT_TAB_SIZE = 4;
	public static final String AI_PROTECT_FILE_PATH =
			Paths.get(".dvt", "ai", "protect").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String EDIT_PROTECT_FILE_BUTTON_TEXT = "Edit"; //$NON-NLS-1$
	protected static final String CURSOR_POSITION_INDICATOR = "[[CURSOR IS HERE]]"; //$NON-NLS-1$
	
	/**
	 * Loops up the containment hierarchy, beginning with the supplied 
	 * {@link IRfNamedElement}, starting with the {@link IRfScopeElement} 
	 * in the supplied {@link IRfNamedElementAndScope} until the next accepted container 
	 * is reached.
	 * 
	 * @param namedElementAndScope an input {@link IRfNamedElementAndScope} to find its container
	 * @param acceptedContainers the accepted container types (types of {@link IRfDefElement})
	 * @return the container of type (class) supplied (i.e. acceptedContainers) 
	 * in the containment hierarchy if such an element is found, null otherwise
	 */
	public IRfDefElement getNamedElementContainer(IRfNamedElementAndScope namedElementAndScope,
			Set<Class<?>> acceptedContainers) {
		IRfDefElement container = getNamedElementContainer(namedElementAndScope, acceptedContainers, false);
		if(container == null) return null;
		
		IRfNamedElement namedElement = container.getNamedElement();
		// Non-alias containers are returned unchanged; an alias is replaced by the declaration of
		// its translated type when one exists, otherwise the alias container itself is kept.
		if (!(namedElement instanceof IRfTypeAliasElement)) return container;
		
		// return the implementation of the current type element
		namedElement = ((IRfTypeAliasElement) namedElement).getTranslatedType();
		if(namedElement == null || namedElement.getDeclaration() == null) return container;
		
	    return namedElement.getDeclaration();
	}
	
	/**
	 * Loops up the containment hierarchy, beginning with the supplied 
	 * {@link IRfNamedElement}, starting with the {@link IRfScopeElement} 
	 * in the supplied {@link IRfNamedElementAndScope} until the next accepted container 
	 * is reached.
	 * 
	 * @param namedElementAndScope an input {@link IRfNamedElementAndScope} to find its container
	 * @param acceptedContainers the accepted container types (types of {@link IRfDefElement})
	 * @param considerElementUnderCursor - if true the given {@link IRfNamedElement} will be
	 *                           returned if it belongs to the list of accepted containers
	 * @return the container of type (class) supplied (i.e. acceptedContainers) 
	 * in the containment hierarchy if such an element is found, null otherwise
	 */
	public IRfDefElement getNamedElementContainer(IRfNamedElementAndScope namedElementAndScope,
			Set<Class<?>> acceptedContainers, boolean considerElementUnderCursor) {
		// A null or empty set of container types means nothing can match, so the walk is skipped.
		if(namedElementAndScope == null || acceptedContainers == null || acceptedContainers.isEmpty()) {
			return null;
		}
		IRfDefElement potentialResult = null;
		
		IRfNamedElement namedElement = namedElementAndScope.getIRfNamedElement();
		// return the implementation of the current type element
		if (namedElement instanceof IRfTypeAliasElement) { 
			namedElement = ((IRfTypeAliasElement) namedElement).getTranslatedType();
		}

		if (considerElementUnderCursor) {
			potentialResult = getImplementationOrDeclaration(namedElement);
			// With considerElementUnderCursor the element's own implementation or declaration is
			// kept in potentialResult and returned at the end if no accepted container is found
			// while walking up.
			if (isAcceptedContainerType(namedElement, acceptedContainers, true)) {
				return potentialResult;
			}
		} 
		
		// some prefixes to not store the multi-prefixes, but the last segment
		// therefore we must check here if the last prefix is an enclosing element
		// and we are interested in this type of element
		if (isAcceptedContainerType(namedElement, acceptedContainers, false)  
				&& acceptedContainers.contains(IRfEnumElement.class)
				&& acceptedContainers.size() == 1) {
			return getImplementationOrDeclaration(namedElement);
		}

		// loop up the containment hierarchy
		IRfScopeElement scope = namedElementAndScope.getScope();
		// Walks outward scope by scope; the first accepted match wins, so the innermost accepted
		// container is returned.
		while (scope != null) {
			// is scope an accepted container
			if (scope instanceof IRfNamedElement) {
				if (isAcceptedContainerType(scope, acceptedContainers, false)) {
					return getImplementationOrDeclaration((IRfNamedElement) scope);	
				}
			}	
			// For a def element, the scope itself is returned as is when accepted, otherwise its
			// named element is tested and resolved to implementation or declaration.
			if (scope instanceof IRfDefElement) {
				// is the IRfDefElement an accepted container
				if (isAcceptedContainerType(scope, acceptedContainers, false)) {
					return (IRfDefElement)scope;	
				}
				// is the NamedElement of the IRfDefElement an accepted container
				else if (isAcceptedContainerType(((IRfDefElement) scope).getNamedElement(), 
						acceptedContainers, false)) {
					return getImplementationOrDeclaration(((IRfDefElement) scope).getNamedElement());
				}
			}

			// move up a level in the hierarchy
			scope = scope.getEnclosingScope();
		}
		return potentialResult;
	}
	
	/**
     * Get the node kind of a {@link IRfDefElement}
     *
     * @param defElement
     *          A valid {@link IRfDefElement} for which the node kind should be returned
     * @return the node kind of the given {@link IRfDefElement}
     */
	public String getDefElementKind(IRfDefElement defElement) {
		if(defElement == null) return null;
		// determine the language kind
		LanguageKind languageKind = defElement.getLanguageKind();
		// retrieve the active manager for the type 
		IAILangContributor aiContributor = 
				AILangContributorManager.INSTANCE.getContributor(languageKind);
		if(aiContributor == null) return null;
    	IRfKind defElementKind = aiContributor.getDefElementKind(defElement);
    	if(defElementKind == null) return null;
    	return defElementKind.getName();
    }
	
	/**
	 * Returns the implementation or the declaration
	 * of the supplied element.
	 */
	public IRfDefElement getImplementationOrDeclaration(IRfNamedElement namedElement) {
		if(namedElement == null) return null;
		Object implementation = namedElement.getImplementation();
		if(implementation instanceof IRfDefElement) return (IRfDefElement) implementation;
		return namedElement.getDeclaration();
	}
	
	/**
	 * Checks if an element is of acceptedContainerTypes  
	 * @param element
	 * @param acceptedContainerTypes
	 * @param acceptRfInstances
	 * @return true/false if object is/not of type of the acceptedContainerTypes
	 */
	private boolean isAcceptedContainerType(Object element,
			Set<Class<?>> acceptedContainerTypes,
			boolean acceptRfInstances) {
		// Instance elements are accepted only when acceptRfInstances is true, i.e. only for the
		// element under the cursor, never for enclosing scopes.
		for (Class<?> clazz : acceptedContainerTypes) { 
			if (clazz.isInstance(element) && 
					(!(element instanceof IRfInstanceElement) || acceptRfInstances)) { 
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the file path associated with a {@link IRfNamedElement} 
	 * @param namedElement the {@link IRfNamedElement} for which to find the file path
	 * @param makeRelativeToProject if true the path will be relative to the current project
	 * else full path
	 * @return a string representing the file path of the {@link IRfNamedElement} if 
	 * found null else 
	 */
	public String getFilePathFromNamedElement(IRfNamedElement namedElement,
			boolean makeRelativeToProject) {
		if(namedElement == null) return null;

		return getFilePathFromDefElement(namedElement.getDeclaration(), 
				makeRelativeToProject);
	}
	
	/**
	 * Returns the file path associated with a {@link IRfDefElement} 
	 * @param defElement the {@link IRfDefElement} for which to find the file path
	 * @param makeRelativeToProject if true the path will be relative to the current project
	 * else full path
	 * @return a string representing the file path of the {@link IRfDefElement} if 
	 * found null else 
	 */
	public String getFilePathFromDefElement(IRfDefElement defElement,
			boolean makeRelativeToProject) {
		if(defElement == null) return null;
		
		ParserPath parserPath = defElement.getParserPath();
		if(parserPath == null) return null;
		// translate the relative to project location
		return makeRelativeToProject ? 
				AIPathUtils.INSTANCE.makePathRelativeToProject(parserPath.path) : 
				parserPath.path; 
	}

	/**
	 * Returns the signature of a RfDefElement
	 * 
	 * @param defElement RfDefElement for which the signature should be created
	 * 
	 */
	public String getDefElementSignature(IRfDefElement defElement) {
		if(defElement == null) return ""; //$NON-NLS-1$
		IRfNamedElement namedElement = defElement.getNamedElement();
		// Action blocks have no signature and yield null, while a null def element yields an empty
		// string; callers must handle both.
		if(namedElement instanceof IRfActionBlockElement) return null;
		
		// get the implementation for TypeAlias elements
		if(namedElement instanceof IRfTypeAliasElement) {
			namedElement = ((IRfTypeAliasElement) namedElement).getTranslatedType();
		}
		
		// the signatures of the composite elements do not display the struct/enum/union
		// keywords and without this some elements may be neglected in cases where we have
		// the same name for a union and one of its elements e.g.
	    /*
	     * union packed{
    	 *     enum bit [4:0] {OP0 = 5'b0, OP1 = 5'b1001, OP2 = 5'b10101, OP3 = 5'b10001, OP4 = 5'b00110, OP5 = 5'b01111} logic_type;
    	 *      reg [31:0]    framed;
         *      struct packed  {
         *      	logic     i_tile0_data_avail_ctl;
         *      	reg [1:0] i_ctrl_5;
         *      	bit       i_ctrl_6,i_ctrl_7;
         *      	reg       framed;
         *      }ctrl;
         * }combined_reg;
	     * 
	     * thus we need this special processing in order to make sure the get the correct
	     * signature for the elements
         */
		if(namedElement instanceof IRfCompositeTypeElement) {
			return getCompositeTypeElementSignature(namedElement);
		}
		
		if(namedElement != null) {
			String signature = namedElement.getSignature();
			// metrics-core does not add the RAND/RANDC modifiers on the signatures of the 
			// randomizable object - we handle this here
			if(namedElement instanceof IRfFieldElement && 
					signature != null && 
					signature.startsWith(FIELD) &&
					(namedElement.isRand() || namedElement.isRandc())) {
				String extraModifier = namedElement.isRand() ? RAND_MODIFIER : RANDC_MODIFIER;
				signature = new StringBuilder()
							.append(FIELD)
							.append(extraModifier)
							.append(signature.substring(FIELD.length()))
							.toString();
			}
			
			// Remove the line which contain the PathInfo details
           if (signature != null) {
                // Lines consisting entirely of bracketed non-digit text are dropped; the remaining
                // lines are concatenated with no separator between them.
                String[] parts = signature.split("\n"); //$NON-NLS-1$
                StringBuilder result = new StringBuilder();
                for (String part : parts) {
                    // \D excludes digits, so packed ranges such as "[31:0]" are kept while
                    // bracketed words are removed.
                    if (!MODIFIERS_PATTERN.matcher(part).matches()) {
                        result.append(part);
                    }
                }
                return result.toString();
            }
        }
        // Reached only when the translated type is null, in which case getElementName also returns
        // null.
        return getElementName(namedElement);
    }

	/**
	 * Handler for extracting the composite elements signatures which metrics
	 * does not return currently and it is needed (to differentiate between
	 * the enclosing element and its translated t type (like enum,struct etc.)
	 * 
	 * @param element
	 *            - element for which the signature is needed
	 * @return its correct signature
	 */
	private String getCompositeTypeElementSignature(Object element) {
		if(element == null) return ""; //$NON-NLS-1$
		
		StringBuilder result = new StringBuilder();
		IRfCompositeTypeElement compositeType = (IRfCompositeTypeElement) element;
		// VHDL record types are not prefixed with "struct" and fall through to the later checks,
		// so they may get "type" instead. Example result: "struct packed my_s".
		if (compositeType.isStruct() && !(compositeType instanceof IRfVhdlTypeElement))
			result.append(STRUCT_KEYWORD).append(' ');
		else if (compositeType.isUnion())
			result.append(UNION_KEYWORD).append(' ');
		else if (compositeType.isEnum())
			result.append(ENUM_KEYWORD).append(' ');
		else if (element instanceof IRfTypeElement)
			result.append(TYPE_KEYWORD).append(' ');
		// TODO: other cases
		if (compositeType.isPacked())
			result.append(PACKED_KEYWORD).append(' ');
		String elementName = ((IRfNamedElement) element).getName();
		// get the composite element alias name 
		String aliasName = ((IRfCompositeTypeElement) element).getAliasName();
		// The alias name, when set, replaces the element name so a typedef'd composite is shown
		// under its alias.
		if(aliasName != null) elementName = aliasName;
		result.append(elementName);
		return result.toString();
	}

	/**
	 * Returns the segments of a {@link ElementPath}
	 * @param elementPath the source {@link ElementPath}
	 * @return a list with the segments from the {@link ElementPath}
	 * null if any failure occurs
	 */
	public List<String> getSegmentsFromElementPath(ElementPath elementPath) {
		if(elementPath == null) return null;
		String[] segments = elementPath.getSegments();
		// An empty segment array yields null rather than an empty list. The returned list is a
		// fixed-size view over the array.
		if(segments == null || segments.length == 0) return null;
		return Arrays.asList(segments);
	}
	
	
	/**
	 * Utility method which creates a message for the missing environment
	 * variables found in a given string.
	 * 
	 * @param envVars - the environment variables which could not be resolved
	 * @param inProtectFile - true/false depending if the resolution is done 
	 * on the AI Protect File or not
	 * @return the warning message
	 */
	public String computeInvalidEnvVarsWarningMessage(List<String> envVars, 
			boolean inProtectFile) {
		StringBuilder result = new StringBuilder();
		List<String> envVarsInQuotes = envVars.stream()
				.map(envVar -> new StringBuilder()
						.append("'") //$NON-NLS-1$
						.append(envVar)
						.append("'").toString()) //$NON-NLS-1$
				.collect(Collectors.toList());
		result.append("Can not resolve environment "); //$NON-NLS-1$
		// the usual problem with the plural must be resolved
		result.append(envVars.size() == 1 ? 
				"variable " :  //$NON-NLS-1$
					"variables "); //$NON-NLS-1$
		// Every variable except the last is followed by ", "; the last is appended alone. An empty
		// list makes get(-1) throw, so at least one name is required, and a null list throws
		// immediately.
		for(int i = 0; i < envVars.size() - 1;i++) {
			result.append(new StringBuilder()
					.append(envVarsInQuotes.get(i))
					.append(", ").toString()); //$NON-NLS-1$
		}
		result.append(envVarsInQuotes.get(envVars.size() - 1));
		
		if(inProtectFile) {
			result.append(" in AI Assistant protect file!"); //$NON-NLS-1$
		}
		else result.append("!"); //$NON-NLS-1$
		return result.toString();
	}
	
	/**
	 * Returns the active {@link DVTEditor}
	 * @return the active editor or null if one is not found
	 */
	public abstract DVTEditor getActiveDVTEditor();
	
	/**
	 * Extract line range information from <tt>filePath</tt> in the form <i>file:startLine-endLine</i>.
	 * If such substring is not part of the provided filePath provided, the 
	 * default {@link LineRange}, defined by {@link LineRange#LINE_RANGE_ZERO}
	 * will be assumed.
	 * 
	 * @param query the query (usually code) potentially including the line substring filter 
	 * @return a {@link LineRange} extracted from the provided filePath if that parameter 
	 * contains the substring filter {@code file:startLine-endLine} or the default range
	 */
	protected LineRange extractLineRangeFromFileQuery(StringBuilder query) {
		try {
			// Matches against the StringBuilder directly; the builder is mutated below, so callers
			// see the trimmed query only on success.
			Matcher matcher = FILE_LINE_RANGE_PATTERN.matcher(query);
			if(!matcher.find()) return LineRange.LINE_RANGE_ZERO;
			// The pattern is anchored with $ so only a trailing ":start-end" matches; substring(1)
			// drops the leading colon, leaving e.g. "10-20".
			String fileRangeString = matcher.group().substring(1);
			String[] lineNumbers = fileRangeString.split("-"); //$NON-NLS-1$
		
			// invalid line range
			if(lineNumbers == null || lineNumbers.length != 2) return LineRange.LINE_RANGE_ZERO;
			// invalid start line number
			int startLine = Integer.parseInt(lineNumbers[0]);
			// Line numbers are one-based; 0 or a negative start is treated as no range. A value
			// too large for int makes parseInt throw, which the catch turns into LINE_RANGE_ZERO.
			if(startLine <= 0) return LineRange.LINE_RANGE_ZERO;
			int endLine = Integer.parseInt(lineNumbers[1]);
			// invalid end line number
			if(endLine < startLine) return LineRange.LINE_RANGE_ZERO;
			// Only runs after both numbers parsed and validated, so the query is trimmed only when
			// a valid range is returned. lastIndexOf(":") finds the colon the pattern anchored at
			// the end, e.g. "a/b.sv:10-20" becomes "a/b.sv" and yields LineRange(10, 20).
			query.replace(query.lastIndexOf(":"), query.length(), ""); //$NON-NLS-1$
			return new LineRange(startLine, endLine);
		}
		catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return LineRange.LINE_RANGE_ZERO;
		}
	}
	
	/**
	 * Throws an {@link AIProtectException} informing the user he/she has accessed a 
	 * protect file
	 * 
	 * @param fullPath the path of the accessed protected file
	 * @param protectFileLine the line in the protect file to be indicated as erroneous
	 * to the user (protect file->accessed protect file error) 
	 */
	public void onDidAccessProtectedFile(String fullPath, int protectFileLine) {
		// get the exception info from the framework - use the IDE values
		String fileName = Paths.get(fullPath).getFileName().toString();
		// Only the file name, not the full path, appears in the message; this method never returns
		// normally.
		String errorMessage = String.format(AIExceptionKind.PROTECTED_FILE_ACCESS.MESSAGE, 
				fileName);
		throw new AIProtectException(
				new AIProtectExceptionData(AIExceptionKind.PROTECTED_FILE_ACCESS.KIND, 
										   errorMessage, 0, 
										   protectFileLine));
	}
	
	/**
	 * Throws an {@link AIUnexpectedBinaryFileException} informing the user that he/she 
	 * has tried to expand a binary file
	 * 
	 * @param fullPath the path of the binary file
	 */
	public void onDidExpandBinaryFile(String fullPath) {
		// get the exception info from the framework - use the IDE values
		String fileName = Paths.get(fullPath).getFileName().toString();
		// Always throws; the code passed along is 0 and the message names just the file.
		String errorMessage = String.format(AIExceptionKind.UNEXPECTED_BINARY_FILE.MESSAGE, 
				fileName);
		throw new AIUnexpectedBinaryFileException(
				new AIExceptionData(AIExceptionKind.UNEXPECTED_BINARY_FILE.KIND, 
										   errorMessage, 0));
	}
	
	
	/**
	 * Computes the distance between a given {@link IRfNamedElement} and the 
	 * current cursor position in the active {@link DVTEditor}
	 * @param namedElement the {@link IRfNamedElement} for which the distance should be computed
	 * @param cursorPosition the position of the cursor in the active {@link DVTEditor}
	 * @return {@code Integer.MAX_VALUE} if such a distance cannot be computed or a 
	 *         valid distance if the computation was successful
	 */
	public int getNamedElementDistanceToCursor(IRfNamedElement namedElement, EditorPosition cursorPosition) {
		if(namedElement == null || cursorPosition == null) return Integer.MAX_VALUE;
		
		IRfDefElement defElement = namedElement.getDeclaration();
		if(defElement == null) return Integer.MAX_VALUE;
		
		ParserPath parserPath =  defElement.getParserPath();
		if(parserPath == null || parserPath.path == null) return Integer.MAX_VALUE;
		
		// files do not match
		String cursorPositionPath = cursorPosition.getFullPath();
		// Offsets are only comparable within the same file; different paths give MAX_VALUE so such
		// elements sort last.
		if(!parserPath.path.equals(cursorPositionPath)) return Integer.MAX_VALUE;
		
		int cursorOffset = cursorPosition.getOffset();
		int elementOffset = defElement.getStartOffset();
		// Absolute difference, so elements before and after the cursor are ranked the same way.
		// Example: cursor 120, element 100 gives 20.
		return Math.abs(cursorOffset - elementOffset);
	}
	
	/**
	 * Breaks all the nested hierarchies of an associated type and adds all its 
	 * {@link IRfTypeElement}s to the pool which should also be taken into account
	 * in the selection of the most relevant dependencies.
	 * 
	 * This should not affect the other dependency results at all.
	 *  
	 * @param associatedTypeElement a valid {@link IRfAssociatedTypeElement} from
	 * which the associated type should be retrieved
	 * @param initialRfNamedElement the referenced {@link IRfNamedElement} which is
	 * described by this associated type element
	 * @param dependencyToDistance {@link Map} which contains all the currently found
	 * dependency elements and their smallest distance from the referenced element 
	 * @param distance the distance at which the given {@link IRfAssociatedTypeElement} is
	 * present
	 */
	public void addAssociatedTypeAsDependency(IRfAssociatedTypeElement associatedTypeElement, 
			IRfNamedElement initialRfNamedElement,
			Map<IRfDefElement, Integer> dependencyToDistance,
			int distance) {
		IRfNamedElement associatedType = associatedTypeElement.getAssociatedType();
		
		if(associatedType instanceof IRfTypeAliasElement) {
			associatedType = ((IRfTypeAliasElement) associatedType).getTranslatedType();
		}
		// discard these
		if(associatedType == null || 
		   associatedType.checkEquals(initialRfNamedElement) ||
		   associatedType.isPredefined()) {
			return;
		}
		
		// For list types the overload taking an IRfAssociatedTypeElement is called again with the
		// list itself, so its element type is added rather than the list.
		if(associatedType instanceof IRfListType) {
			// we do not add the list type itself but rather the elements of the list
			addAssociatedTypeAsDependency((IRfListType) associatedType, 
					initialRfNamedElement, 
					dependencyToDistance, 
					distance);
			return;
		}
		IRfDefElement associatedTypeDeclaration = associatedType.getDeclaration();
		// no declaration found
		if(associatedTypeDeclaration == null) return;
  
		// Keeps the smallest distance seen for each declaration, e.g. previous 3 and new 5 keeps
		// 3; an absent entry counts as MAX_VALUE.
		int prevDistance = dependencyToDistance.getOrDefault(associatedTypeDeclaration, 
				Integer.MAX_VALUE);
		int newDistance = Integer.min(distance, prevDistance);
		dependencyToDistance.put(associatedTypeDeclaration, newDistance);
	}
	
	/**
	 * Compute the number of characters for the given {@link TreeElement} 
	 * @param root the root {@link TreeElement} to be used for computing
	 * @return the number of characters in the given {@link TreeElement}
	 */
	public int getCharCountOfTree(TreeElement root) {
		// do not take into account the last line terminator
		return Math.max(0, getCharCountOfTree(root, 0) - 1);
	}
	
	/**
	 * Compute the number of characters for the given {@link TreeElement} 
	 * @param root the root {@link TreeElement} to be used for computing
	 * @param level the current level inside the tree
	 * @return the number of characters in the given {@link TreeElement}
	 */
	private int getCharCountOfTree(TreeElement root, int level) {
		// A null node contributes nothing; a node with a null element still counts its children.
		if(root == null) return 0;
		int charCount = 0;
		List<TreeElement> children = root.getChildren();
		if(children != null) {
			for(TreeElement child : children) {
				charCount += getCharCountOfTree(child, level + 1);
			}
		}
		String element = root.getElement();
		// the element could be empty
		if(element != null) {
			// take into account the indent tabs as well
			charCount += element.length() + level + 1;
		}
		return charCount;
	}
	
	/**
	 * Checks whether the given file is binary by sampling its first bytes
	 * and computing the percentage of non-text characters
	 * 
	 * @param file {@link File} representing the file which should be checked
	 * @return true if the given file is binary, false otherwise or if the 
	 * file cannot be read
	 */
	public boolean isFileBinary(File file) {
		try (InputStream inputStream = new BufferedInputStream(new FileInputStream(file))){
			byte[] buf = new byte[BINARY_FILE_CHECK_SAMPLING_SIZE_BYTES];
			// A single read may return fewer bytes than available; only that first chunk of at
			// most 10000 bytes is sampled.
			int numBytesRead = inputStream.read(buf);
			// An empty file, or end of stream on the first read, is reported as text so totalChars
			// below is never zero.
			if(numBytesRead <= 0) return false;
			// Trims the buffer so unused trailing zero bytes are not counted as non-text
			// characters in a short file.
			if(numBytesRead < buf.length) {
				buf = Arrays.copyOf(buf, numBytesRead);
			}
			// Decodes with the platform default charset; malformed bytes become replacement
			// characters, which are then classified by isNotTextFileCharacter.
			String s = new String(buf);
			
			int totalChars = s.length();
			int nonTextFileChars = 0;
			
			for(char ch : s.toCharArray()) {
				if(DVTStringUtil.isNotTextFileCharacter(ch)) nonTextFileChars++;
			}
			// Ratio over decoded chars, not bytes, so multi-byte text counts each character once.
			// Example: 150 non-text chars among 10000 gives 1.5%, above the 1% threshold, so the
			// file is binary; exactly 1% is still text.
			double nonTextFileCharactesPercentage = (double)nonTextFileChars / (double) totalChars * 100;
			return (nonTextFileCharactesPercentage) > BINARY_FILE_NON_TEXT_FILE_CHARACTERS_PERCENTAGE_THRESHOLD; 
		}
		catch (Exception e) {
			// Any I/O failure, including a missing file, reports non-binary rather than
			// propagating.
			return false;
		}
	}
	
	/**
	 * Extract the name of the named element or the declaration element 
	 * by asking their enclosing IRfNamedElement
	 * @param element - the object for whom the name should be retrieved 
	 * (a IRfNamedElement or a IRfDefElement)
	 * @return the name of the element
	 */
	public String getElementName(Object element) {
		if(!(element instanceof IRfNamedElement) && 
				!(element instanceof IRfDefElement)) {
			return null;
		}
		IRfNamedElement namedElement = null;
		if(element instanceof IRfNamedElement) {
			namedElement = (IRfNamedElement) element;
		}
		if(element instanceof IRfDefElement) {
			namedElement = ((IRfDefElement) element).getNamedElement();
		}
		if(namedElement == null) return null;
		String elementName = namedElement.getName();

		// for composite we need to get the alias name 
		if(namedElement instanceof IRfCompositeTypeElement) {
			String aliasName = ((IRfCompositeTypeElement) namedElement).getAliasName();
			if(aliasName != null) elementName = aliasName;
		}
		return elementName;
	}


	/**
	 * Get the IRfDefElements defined at the top level of hierarchy in the given
	 * file e.g. task, function, class, interface, program etc. 
	 * based on the file path and its nature
	 * 
	 * @param fullPath the file path for which the top level {@link IRfDefElement} will be returned
	 * @return a list of {@link IRfDefElement} with the containers defined in the file
	 */
	public List<IRfDefElement> getContainersInFile(String fullPath) {
		// determine the file nature from its extension
		String fileNature = getNatureForFilePath(fullPath);
		// determine the language kind
		IAILangContributor aiContributor = 
				AILangContributorManager.INSTANCE.getContributor(LanguageKind.from(fileNature));
		// No contributor for the file's language gives null, not an empty list.
		if(aiContributor == null) return null;
		
		List<IRfDefElement> containers = aiContributor.getContainersInFile(fullPath);
		if(containers == null) return null;
		// return a sorted list
		return containers.stream()
			.sorted((ch1, ch2) -> ch1.getStartOffset() - ch2.getStartOffset())
			.collect(Collectors.toList());
	}
	
	/**
	 * Retrieves the {@link IProject} associated with this DVT plugin
	 * @return the {@link IProject} or null if one canot be found
	 */
	public abstract IProject getIProject();
	
	 /**
     * Extract the location of an {@link IRfDefElement} as an  
     *  {@link EditorPosition}
     *  
     * @param defElement
     *          A valid {@link IRfDefElement}
     * @return the {@link EditorPosition} of the element 
     */
	public EditorPosition getEditorPositionFromDefElement(IRfDefElement defElement) {
		if(defElement == null) return null;
		ParserPath parserPath = defElement.getParserPath();
		if(parserPath == null || parserPath.path == null) return null;
		// find the IFile associated with the current DVT project
		IFile iFile = DVTFileUtils.getInstance().getFile(getIProject(), parserPath.path);
		if(iFile == null) return null;
		return new EditorPosition(iFile, defElement.getStartOffset());
	}
	
	 /**
     * Extract the location of an {@link IRfDefElement} as an  
     *  {@link EditorRange}
     *  
     * @param defElement
     *          A valid {@link IRfDefElement}
     * @return the {@link EditorRange} of the element 
     */
	public EditorRange getEditorRangeFromDefElement(IRfDefElement defElement) {
		if(defElement == null) return null;
		ParserPath parserPath = defElement.getParserPath();
		if(parserPath == null || parserPath.path == null) return null;
		// find the IFile associated with the current DVT project
		IFile iFile = DVTFileUtils.getInstance().getFile(getIProject(), parserPath.path);
		if(iFile == null) return null;
		return new EditorRange(iFile, defElement.getStartOffset(), defElement.getEndOffset());
	}
	
	/**
	 * Utility method for returning the full path of an {@link ISymbolCollectorPrerequisite}.
	 * 
	 * This method depends on the type of the resource: either a {@link IDVTFileInstance} 
	 * or a {@link IDVTElementWrapper} wrapping a {@link IDVTFileInstance} class 
	 * @param symbolPrerequisite a valid {@link ISymbolCollectorPrerequisite}
	 * for which the filepath will be computed
	 * @return a string representing the full file path (including the file name) 
	 * or null if the file path if not available
	 */
	protected String getFilePathForSymbol(ISymbolCollectorPrerequisite symbolPrerequisite) {
		if(symbolPrerequisite == null) return null;
		// macros have an usual flow since they are marked with macro info, but having their concrete
		// type, they must be handled before anything else
		if(symbolPrerequisite instanceof IRfNamedElement && 
				symbolPrerequisite instanceof IMacroInfo) {
			ParserPath parserPath = ((IRfNamedElement) symbolPrerequisite).getMacroParserPath();
			if(parserPath == null) return null;
			return parserPath.toString();
		}
		
		// Only element wrappers are resolved beyond this point; any other prerequisite has no
		// path.
		if(!(symbolPrerequisite instanceof IDVTElementWrapper)) return null;
		Object rfElement = ((IDVTElementWrapper) symbolPrerequisite).getRfElement();
		// File-level elements report their own parser path; other named elements use the full path
		// of their declaration.
		if(rfElement instanceof IDVTFileInstance || rfElement instanceof IRfFileDef) {
			ParserPath parserPath = rfElement instanceof IDVTFileInstance ? 
					((IDVTFileInstance)rfElement).getParserPath() : 
						((IRfFileDef)rfElement).getParserPath();
			if(parserPath == null) return null;
			return parserPath.toString();
		}
		if(rfElement instanceof IRfNamedElement) {
			// find the parserpath in which it was defined
			return getFilePathFromNamedElement((IRfNamedElement) rfElement, false);
		}
		return null;
	}
	
	/**
	 * Returns the comment symbol to be uses for single lines comments in various files
	 * based on the file nature
	 * @param kind {@link LanguageKind} for which the single line comment symbol is 
	 * searched
	 * @return a string representing the single line comment 
	 */
	public String getSingleLineCommentForLanguageKind(LanguageKind kind) {
		// Languages without a specific mapping, and null, default to "//".
		if(kind == null) return "//"; //$NON-NLS-1$
		switch(kind) {
			case E :
			case PSS :
			case VLOG :
			case CPP : 
			case CPP_EXT:
			case BC:
				return "//"; //$NON-NLS-1$
			case VHDL: return "--"; //$NON-NLS-1$
			case TCL: 
			case PF: return "#"; //$NON-NLS-1$
			default: return "//"; //$NON-NLS-1$
		}
	}


	/**
	 * Utility method for adding a human-readable indicator inside the selected
	 * {@link CodeSnippet}. This helps the AI model to know the cursor position
	 * from which the requests starts. 
	 * 
	 * The indicator is appended as a single line comment at the end of the
	 * snippet line containing the cursor.
	 * 
	 * @param codeSnippet a valid CodeSnippet in which the cursor indicator
	 * will be added
	 * @param editor a valid DVTEditor whose document and language kind
	 * will be used
	 * @param cursorPosition the current cursor position in the {@link DVTEditor}
	 *        editor
	 */
	public void addCursorPositionIndicatorToCodeSnippet(CodeSnippet codeSnippet, 
			DVTEditor editor, EditorPosition cursorPosition) {
		if(codeSnippet == null || editor == null || cursorPosition == null) return ;
		String code = codeSnippet.getCode();
		// nothing to be added
		if(code == null || code.isEmpty() || codeSnippet.getFilePath() == null || 
				codeSnippet.getStartLine() < 0) return;
		final IDocument document = editor.getDocument();
		if(document == null) return ;

		int cursorLineInFile = -1;
		
		// IDocument lines are zero-based while snippet lines are one-based, hence the +1.
		try {
			// lines in IDocument are zero-based
			cursorLineInFile =  document.getLineOfOffset(cursorPosition.getOffset()) + 1;
		} catch (BadLocationException e) {
			// nothing to indicate here
			return;
		}
		// theoretically, this would not happen, but we do this for safety 
		if(cursorLineInFile < codeSnippet.getStartLine() || 
				cursorLineInFile > codeSnippet.getEndLine()) return;
		// the line relative to the first code snippet line
		int cursorLineInCodeSnippet = cursorLineInFile - codeSnippet.getStartLine();
		// Splitting on "\n" drops trailing empty lines, so a cursor on a final empty line is
		// beyond lines.length and is skipped.
		String[] lines = code.split("\n"); //$NON-NLS-1$
		if(cursorLineInCodeSnippet >= lines.length) return ;

		// so far so good, we must now add the position indicator
		String comment = new StringBuilder()
				.append(getSingleLineCommentForLanguageKind(editor.getLanguageKind()))
				.append(" ")  //$NON-NLS-1$
				.append(CURSOR_POSITION_INDICATOR)
				.toString();
		
		StringBuilder result = new StringBuilder();
		// Every line, including the last, is rebuilt with a trailing "\n", so the result always
		// ends with a newline.
		for(int i = 0;i < lines.length; i++) {
			// only append the indicator to the corresponding line
			result.append(i != cursorLineInCodeSnippet ? 
					lines[i] : 
						new StringBuilder()
						       .append(lines[i])
						       .append(" ") //$NON-NLS-1$
						       .append(comment)
						       .toString())
					.append('\n'); //$NON-NLS-1$
		}
		// Uses the setter that keeps carriage returns, so existing line endings are not altered
		// again.
		codeSnippet.setCodeNoCRRemoval(result.toString());
	}


	/**
	 * Removed duplicate IRfDefElements taking into account the enclosing
	 * elements as well. If a IRfDefElement is contained within another from the
	 * list of defSearchResults the containing element will be returned.
	 *
	 * @param defSearchResults - The DefElements list from which duplicates must be removed
	 * @param uniqueNamedElements - false if the duplicates will be searched using
	 * all the elements in the defSearchResults list
	 * @return the list defSearchResults without any duplicates
	 */
	public List<IRfDefElement> removeDuplicateDefElements(List<IRfDefElement> defSearchResults,
	        boolean uniqueNamedElements) {
		if(defSearchResults == null || defSearchResults.isEmpty()) return defSearchResults;
		
		// remove DefElements for which both the declaration and the implementation was added
		// as results
		final Map<IRfDefElement, IRfNamedElement> defElementToNamedElement = new LinkedHashMap<>();
		
		for(IRfDefElement defElement  : defSearchResults) {
			IRfNamedElement namedElement = defElement.getNamedElement();
			
			// declarations are not resolved - keep them without a named element
			if(namedElement == null) {
				defElementToNamedElement.put(defElement, null);
				continue;
			}
			
			// verify if we have duplicates between the remaining search results
			if(uniqueNamedElements && defElementToNamedElement.containsValue(namedElement)) {
				continue;
			}
			defElementToNamedElement.put(defElement, namedElement);
		}
		
		// filter out elements which are defined inside other elements in the list
		Set<IRfNamedElement> namedElements = new HashSet<>(defElementToNamedElement.values());
		// Elements whose named element sits inside another result's named element are removed,
		// keeping the outermost one.
		return defElementToNamedElement.keySet().stream()
				.filter(uniqueDefElement -> !isDefElementInsideAnotherElement(
						uniqueDefElement, namedElements))
				.collect(Collectors.toList());
	}
	
	private boolean isDefElementInsideAnotherElement(IRfDefElement defElement, 
			Set<IRfNamedElement> namedElements) {
		IRfNamedElement namedElement = defElement.getNamedElement();
		// declarations are not resolved
		if (namedElement == null) {
			return false;
		}
		IRfScopeElement enclosingScope = namedElement.getEnclosingScope();
		// Compares each enclosing scope against the named elements, so a result is dropped when
		// any ancestor is also a result.
		while(enclosingScope != null) {
			if(namedElements.contains(enclosingScope)) {
				return true;
			}
			enclosingScope = enclosingScope.getEnclosingScope();
		}
		return false;
	}
	
	/**
	 * @param fullPath the path for which to get the document
	 * @return the {@link IDocument} from the given path if a valid mapping can
	 * be found, null if any error occurs or the mapping cannot be found (e.g. 
	 * the path is not a valid file)
	 */
	public abstract IDocument getDocumentFromPath(String fullPath);
	
	protected abstract IRfNamedElementAndScope getNamedElementAndScopeAtEditorPosition(EditorPosition cursorPosition);
    
    /**
     * Display a log message either in the AI Chat IDE console
     * or as a simple message.
     * 
     * @param logTarget the {@link LogTarget} naming visible to user name as part of
     *                  his/her settings 
     * @param message
     *             the message to be log
     * @param severity see {@link LogSeverity}
     * @param logSource
     *             the source where the message has came from e.g. AICNSole, 
     *             AICompletion, AIContextViewer 
     */
	public abstract void writeToAiConsole(LogTarget logTarget, String message, 
            LogSeverity severity, String logSource);
	
	/**
	 * Returns the preferred tab indentation
	 * @return the tab indentation
	 */
	protected abstract int getTabSizeFromPreferences() ;

	/**
	 * Returns the tab indentation from the preferences 
	 * of a given path which is bound to an {@link DVTEditor}
	 * 
	 * @param filePath full path for which the indent level will be computed
	 * @return the indent level if the file path is assigned to an {@link DVTEditor}
	 * otherwise the default {@link #DEFAULT_TAB_SIZE} will be returned
	 */
	protected abstract int getTabSizeForFilePath(String filePath);
	
	/**
	 * Compute the nature of a file from its extension
	 * @param fullPath the file path for which the nature must be determined
	 * @return the file nature, from which a {@link LanguageKind} can be determined
	 */
	protected abstract String getNatureForFilePath(String fullPath);
	
	public abstract void checkSnippetSolvingCancellation(BooleanSupplier cancellationCheck,
			String filePath);
	
	/**
	 * Check if a given {@link BooleanSupplier} has been canceled.
	 * 
	 * @param cancellationCheck - {@link BooleanSupplier} representing the 
	 * current cancellation status
	 * @param path
	 *            the filepath which is currently being processed used for
	 *            debugging reasons in case of cancellation
	 */
	public abstract void checkSymbolSolvingCancellation(BooleanSupplier cancellationCheck,
			String path) ;
	
	/**
	 * Shows a warning message when unresolved environment variables are found
	 * when expanding an AIComment ot when generating AI code
	 * 
	 * @param code the code for which the invalid variables should be displayed
	 * @param line the line starting from which the code is searched
	 */
	public abstract void showInvalidEnvironmentVariablesWarning(String code, int line);
	
	/**
	 * Inclusive range of one-based line numbers; LINE_RANGE_ZERO stands for no range requested.
	 */
	private static class LineRange {
		private static final LineRange LINE_RANGE_ZERO = new LineRange(0, 0);
		private final int startLine;
		private final int endLine;
		
		private LineRange(int startLine, int endLine) {
			this.startLine = startLine;
			this.endLine = endLine;
		}
		
		public int getStartLine() {
			return startLine;
		}
	}
	
	
}
