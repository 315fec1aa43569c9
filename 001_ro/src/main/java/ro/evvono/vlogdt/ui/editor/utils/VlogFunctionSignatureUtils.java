package ro.evvono.vlogdt.ui.editor.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.MethodSignatureUseCase;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfKind;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedClass;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.ui.views.templates.VlogMethodTemplateConfig;
import ro.evvono.vlogdt.ui.views.templates.VlogMethodTemplateInserter;

public class VlogFunctionSignatureUtils {

	public static final String SCOPE_SEPARATOR = "::";
	public static final String LINE_SEPARATOR = System.lineSeparator();

	/**
	 * The list containing the list of names that denote verilog types.
	 */
	public static final List<String> VERILOG_TYPE_NAMES = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
			add("null"); //$NON-NLS-1$
			add("void"); //$NON-NLS-1$
			add("chandle"); //$NON-NLS-1$
			add("logic"); //$NON-NLS-1$
			add("bit"); //$NON-NLS-1$
			add("reg"); //$NON-NLS-1$
			add("byte"); //$NON-NLS-1$
			add("byte"); //$NON-NLS-1$
			add("shortint"); //$NON-NLS-1$
			add("shortint"); //$NON-NLS-1$
			add("integer"); //$NON-NLS-1$
			add("integer"); //$NON-NLS-1$
			add("int"); //$NON-NLS-1$
			add("int"); //$NON-NLS-1$
			add("time"); //$NON-NLS-1$
			add("longint"); //$NON-NLS-1$
			add("longint"); //$NON-NLS-1$
			add("shortreal"); //$NON-NLS-1$
			add("shortreal"); //$NON-NLS-1$
			add("real"); //$NON-NLS-1$
			add("real"); //$NON-NLS-1$
			add("string"); //$NON-NLS-1$
		}
	};

	//############################################################################################//
	public static String createMethodPrototype(DVTEditor editor, 
			RfFunction function, int offset, boolean addUnwantedNewLines) {
		// Passes a null document so the editor's document is used; onelineOnly is always false on
		// this path.
		return createMethodPrototypeWithDocument(editor, null, function, offset, addUnwantedNewLines, false);
	}

	//############################################################################################//
	/**
	 * Creates the prototype text of the given function.
	 * @return The text containing the constructed method prototype, or the empty string if {@code function} is null
	 * 			or no document is available.
	 * */
	public static String createMethodPrototypeWithDocument(DVTEditor editor, IDocument document,
															RfFunction function, int offset,
															boolean addUnwantedNewLines, boolean onelineOnly) 
	{
		if (function == null) 
			return "";
		
		if (document == null) {
			document = editor.getDocument();
		}
		if (document == null) {
			return "";
		}		
		
		// Types are resolved from the function's own enclosing scope, not from the insertion
		// point.
		RfTypesResolver resolver =  RfTypesResolver.forProject(function.getEnclosingScope(), function.getRfProject(), 14);

		
		VlogMethodTemplateConfig config = new VlogMethodTemplateConfig()
				.setPrefix("method_prototype")
				.setEditor(editor)
				.setDocument(document)
				.setOffset(offset)
				.setContainer(((RfNamedElement) function.getEnclosingScope(RfClass.class)))
				.configureFunction(resolver, function)
				.setKeepEmptyLines(false)
				.setTrailingBlankLines(addUnwantedNewLines ? -1 : 0)
				.setTrimTrailing(onelineOnly);
	
		VlogMethodTemplateInserter inserter = new VlogMethodTemplateInserter(config);
		return inserter.expand();	
	}

	//############################################################################################//
	/**
	 * Creates the override body of the given method and expands it into the method implementation.
	 * @return The implementation text, or the empty string if {@code editor} is not a {@link DVTEditor} or has no document.
	 */
	public static String createOverrideBody(RfTypesResolver resolver, RfNamedElement cls, RfFunction method, int fromLine, IEditorPart editor, 
														boolean topMostConstructor, boolean noBodyRequest, boolean useArguments)
	{
		if (editor == null || !(editor instanceof DVTEditor)) {
			return "";
		}
		IDocument document = ((DVTEditor) editor).getDocument();
		if (document == null) {
			return "";
		}
		
		VlogMethodTemplateConfig config = new VlogMethodTemplateConfig()
				.setPrefix("method_override_body")
				.setEditor(editor)
				.setDocument(document)
				.setOffset(fromLine)
				.setContainer(cls)
				.setGenerated(topMostConstructor)
				.setScoped(useArguments)
				.setOverride(noBodyRequest)
				.configureFunction(resolver, method)
				.setLineText("");
		// First pass expands the override body alone; its text then becomes the template for the
		// implementation pass, so this order must be kept.
		String prototype = new VlogMethodTemplateInserter(config).expand();
		
		// set the proper configuration
		config.setPrefix("method_implementation");
		config.applyTemplate(prototype);

		VlogMethodTemplateInserter inserter = new VlogMethodTemplateInserter(config);
		return inserter.expand();
	}

	/**
	 * Wrapper method for {@link #createOverrideBody} 
	 */
	public static String createOverrideImplementation(RfTypesResolver resolver, RfNamedElement cls, RfFunction function, int fromPoint, IEditorPart editor, boolean generated, boolean scoped)
	{
		// Always asks for a body, since noBodyRequest is fixed to false.
		return createOverrideBody(resolver, cls, function, fromPoint, editor, generated, false, scoped);
	}

	/**
	 * @param isConstructor If true, the method is called to generate a constructor call
	 * @return If the method is overridden, creates the appropriate super.xxx() call for the
	 * statement in the generated code; otherwise, generates nothing.
	 */
	public static String buildSuperCall(RfNamedElement tc, RfFunction method, boolean isConstructor, boolean useVerifAnnot, int indent, String tab) {

		RfClass compileCls = tc instanceof RfClass ? (RfClass) tc : null;
		RfClass methodCls = null;

		// The enclosing scope may be a plain, specialized or predefined class; all three are
		// accepted as the method's class.
		Set<Class<? extends IRfScope>> scopes = new HashSet<>();
		scopes.add(RfClass.class);
		scopes.add(RfSpecializedClass.class);
		scopes.add(RfPredefinedClass.class);
		
		methodCls = (RfClass) method.getEnclosingScope(scopes);
		// A method outside any class gets no super call.
		if (methodCls == null) return  "";
		
		IRfScope seq = compileCls;
		boolean overriden = true;
		RfFunction targetMethod;
		// Operator precedence: reads as (!isConstructor && useVerifAnnot) || same class. Here the
		// target is looked up from the method itself instead of using it directly.
		if (!isConstructor && useVerifAnnot || methodCls == compileCls) {
			// Constructors and ordinary methods are marked not overridden and their arguments
			// print against the method's declaration; predefined methods keep the compile-class
			// scope.
			if (method.isConstructor()) {
				overriden = false;
				targetMethod = RfBatchUtils.findPredefinedBaseFunction(method, false);
				seq = method.getDeclaration();
			} else if (method.isPredefined()) {
				targetMethod = RfBatchUtils.findPredefinedBaseFunction(method, false);
			} else {
				overriden = false;
				targetMethod = RfBatchUtils.findOverriddenFunction(method, false);
				seq = method.getDeclaration();
			}
		} else {
			targetMethod = method;
		}		
		// No super method found means nothing to call.
		if (targetMethod == null) return  "";
		
		// plain methods need a non-pure virtual implementation to call
		if (!targetMethod.isConstructor() && !targetMethod.isPredefined() ) {
			if (targetMethod.isPure() || !targetMethod.isVirtual()) {
				return  "";
			}
		}
		// Static methods cannot be reached through super, so no call is produced.
		if (targetMethod.isObjectStatic() || targetMethod.hasStorageStaticQualifier()) 
			return  "";
		
		// build super call arguments
		RfTypesResolver resolver = RfTypesResolver.forProject(targetMethod, targetMethod.getRfProject(), 14);
		String superCall = targetMethod.printArguments(resolver, indent, false, seq, true, false, MethodSignatureUseCase.METHOD_CALL, true, true);
		superCall = "super."+targetMethod.getName()+"("+ superCall+");";
		
		if (overriden) {
			// Strips template placeholder markers so overridden calls print literal argument
			// names; e.g. "${a}" becomes "a".
			superCall = superCall.replace("${", "").replace("}", "");
		}
		
		String ret = "";
		// A "return " prefix is added only for non-constructor, non-task methods when tab is not
		// "void".
		if (!method.isConstructor() && !method.isTask() && !tab.equals("void")) {
			ret = "return ";
		}
		return ret+superCall;
	}

	//############################################################################################//
	/**
	 * @return The name of the return type of the parameter method, or the empty string if the method is a constructor.
	 */
	public static String getReturnTypeName(RfTypesResolver resolver, RfFunction function, IRfScopeElement element,
			boolean generated) {
		// Constructors have no return type, so the empty string is returned.
		if (function.isConstructor()) {
			return "";
		}
		// A copy is used so that changing the mode does not affect the caller's resolver.
		RfTypesResolver newResolver = RfTypesResolver.copyOf(resolver);
		newResolver.setResolveOptions(8);
		// Get the type's name
		String type = null;
		RfFileDef fileDef = function.getFile();
		// Without a file the type name comes from the associated type; otherwise from the declared
		// data type with parameter assignments.
		if(fileDef == null) {
			type = function.getAssociatedTypeName(element, resolver, false, true);
		} else {
			type = function.getDataType().getTypeNameWithParamAssignments(fileDef.getParserPath(), true, true);
		}
		// If the type is null or empty then assume it is "logic"
		if (type == null || type.trim().length() == 0) {
			type = "logic";
		} else {
			// drop any scope prefix from the type name
			if (type.contains(SCOPE_SEPARATOR)) {
				// Keeps only the last segment; for example "pkg::cls::t" becomes "t".
				int newIx = type.lastIndexOf(SCOPE_SEPARATOR);
				if (newIx >= 0) {
					type = type.substring(newIx + SCOPE_SEPARATOR.length());
				}
			}
			IRfNamedElement assocTypeNoLastLevel = function.getAssociatedTypeNoLastLevelParams(newResolver);
			boolean packageScope = false;
			// A type-parameter return used outside its declaring scope is re-qualified with that
			// scope name, and no further prefix is added afterwards.
			if (assocTypeNoLastLevel instanceof RfField && ((RfField) assocTypeNoLastLevel).isTypeParameter()
					&& !element.equals(function.getEnclosingScope())) {
				packageScope = true;
				type = function.getEnclosingScope().getName() + SCOPE_SEPARATOR + type;
			}
			IRfNamedElement retType = function.getAssociatedType(newResolver);
			String scope = "";
			// Scalar types never get a scope prefix; specialized classes are prefixed through
			// their generic class.
			if (retType != null && !isScalarType(retType) && !packageScope) {
				// element may be a named element or a definition element; a null element gives a
				// null enclosing class.
				RfNamedElement enclosingClass = (element instanceof RfNamedElement) ? (RfNamedElement) element
						: element != null ? ((RfDefElement) element).getNamedElement() : null;
						scope = RfBatchUtils.buildQualifiedPath(enclosingClass,
												retType instanceof RfSpecializedClass
												? ((RfSpecializedClass) retType).getGenericClass() : retType,
												generated);
			}
			if(scope != null && !scope.isEmpty()) {
				type = scope + SCOPE_SEPARATOR + type;
			}
		}
		return type;
	}

	//############################################################################################//
	public static boolean isScalarType(IRfNamedElement elem) {
		IRfNamedElement rootElem = elem;
		// Nested list types are unwrapped to their innermost element type, so an array of ints
		// counts as scalar.
		if (elem instanceof RfListType) {
			// root the elem as the last nested list type
			rootElem = ((RfListType)elem).getAssociatedType();
			while (rootElem instanceof RfListType) {
				rootElem = ((RfListType)rootElem).getAssociatedType();
			}
		}
		// check the kind of the root element against the scalar type kind marker
		return RfKind.SCALAR_TYPE.getName().equals(rootElem.getKindName());
	}

	//############################################################################################//
	/**
	 * @return The white spaces leading until the character preceding the given <code>offset</code>, on the same line.
	 * */
	public static String getLineIndentation(IDocument document, int offset) {
		StringBuilder ret = new StringBuilder();
		try {
			// get the line offset, so we'll pick up a coordinate that points
			// to the opening of this line
			int startLine = document.getLineOffset(document.getLineOfOffset(offset));
			// the length of the difference from current position in the document
			int length = offset - startLine;

			// At the line start there is nothing before the offset, so the result is empty.
			if (offset > startLine) {
				// for each of those characters, check to see if it was
				// in indent char
				for (int i = 0; i < length; ++i) {
					// get the char
					char c = document.getChar(offset - length + i);
					// Stops at the first non-whitespace character; for "  x = 1" with offset after
					// "x" the result is two spaces.
					if (Character.isWhitespace(c)) {
						ret.append(c);
					} else {
						break;
					}
				}
			}
		} catch (Exception e) {
		}
		return ret.toString();
	}

}
