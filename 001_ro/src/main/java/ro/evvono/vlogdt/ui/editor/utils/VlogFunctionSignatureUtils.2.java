/*
 * Builds the source text that editor actions insert for SystemVerilog-style methods and computes
 * helper values for that text. Prototypes and override bodies are produced by filling a
 * VlogMethodTemplateConfig and running a VlogMethodTemplateInserter; the override body is
 * generated in two passes that share a single config. The other methods derive pieces the
 * templates can use: a super call line, a return type name qualified for the target class, a
 * scalar check and the whitespace indent of a line. All members are static, and the only shared
 * state is the constant fields.
 */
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
import ro.evvono.vlogdt.model.reflection.DataType;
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

/**
 * Utility methods for functions related strings
 */
public class VlogFunctionSignatureUtils {

    /**
     * Scope qualifier between a scope name and a member, as in "C::T"; resolveReturnType both
     * strips and adds it.
     */
    public static final String SCOPE_SEPARATOR = "::";

    /**
     * Platform line separator, read once when the class loads.
     */
    public static final String LINE_SEPARATOR = System.lineSeparator();

    /**
     * Mutable list built by an instance initializer on an anonymous ArrayList subclass, which is
     * why it declares a serialVersionUID.
     */
    public static final List<String> BUILTIN_TYPE_NAMES = new ArrayList<String>() {
        private static final long serialVersionUID = 1L;

        {
            add("null");
            add("void");
            add("chandle");
            add("logic");
            add("bit");
            add("reg");
            add("byte");
            add("byte");
            add("shortint");
            add("shortint");
            add("integer");
            add("integer");
            add("int");
            add("int");
            add("time");
            add("longint");
            add("longint");
            add("shortreal");
            add("shortreal");
            add("real");
            add("real");
            add("string");
        }
    };

    /**
     * See {@link #buildPrototype(DVTEditor, IDocument, RfFunction, int, boolean, boolean)}
     */
    public static String buildPrototype(DVTEditor vlogEditor, RfFunction rfFunction,
                                        int extraIndentLength, boolean multiline) {
        // Passes a null document, so the editor's own document is used, and false for
        // elementVisible.
        return buildPrototype(vlogEditor, null, rfFunction, extraIndentLength,
                multiline, false);
    }


    /**
     * Compute string for method for putting method name, arguments & return type
     * on the same line.
     */
    public static String buildPrototype(DVTEditor vlogEditor, IDocument doc,
                                        RfFunction rfFunction, int extraIndentLength,
                                        boolean multiline, boolean elementVisible) {

        // Checked before the document lookup, so a null function returns "" even when the editor
        // is null.
        if (rfFunction == null)
            return "";

        if (doc == null) {
            doc = vlogEditor.getDocument();
        }

        if (doc == null) {
            return "";
        }

        // Resolver scoped to the function's enclosing scope and project; its mode value is passed
        // as given.
        RfTypesResolver resolver = RfTypesResolver.forProject(rfFunction.getEnclosingScope(), rfFunction.getRfProject(),
                14);

        // The parent element is the nearest enclosing RfClass. The multiline flag only selects the
        // cursor offset, -1 when set and 0 otherwise, and elementVisible is what sets the
        // no-parameter-doc option.
        VlogMethodTemplateConfig cfg = new VlogMethodTemplateConfig()
                .setTemplateName("method_prototype").setEditorPart(vlogEditor).setDocument(doc).setIndentLength(extraIndentLength)
                .setParentElement((RfNamedElement) rfFunction.getEnclosingScope(RfClass.class))
                .configureFromFunction(resolver, rfFunction).setLinkedMode(false)
                .setCursorOffset(multiline ? -1 : 0).setNoParamDoc(elementVisible);

        VlogMethodTemplateInserter engine = new VlogMethodTemplateInserter(cfg);
        String out = engine.generate();
        return out;
    }

    /**
     * Builds overriding method body
     *
     * @param resolver
     *            The type resolver that should be used to for the in/out/inout
     *            arguments and return type
     * @param element
     *            The Rf element where the prototype will be inserted.
     * @param rfFunction
     *            The function to compute the string from
     * @param indent
     *            The extra indent to add on each new line
     * @param part
     *            The editor part where the method was found
     * @param addSuper
     *            Add call to the super implementation
     * @param scoped
     *            The parameter indicates if the generated code is a block of
     *            code or not.
     * @return string that presents the method's override body
     */
    public static String buildOverrideBody(RfTypesResolver resolver,
                                           RfNamedElement element, RfFunction rfFunction, int indent,
                                           IEditorPart part, boolean addSuper, boolean implementing, boolean scoped) {

        // Needs a DVTEditor to reach the document; any other editor part, or none, yields "".
        if (part == null || !(part instanceof DVTEditor)) {
            return "";
        }

        DVTEditor vlogEditor = (DVTEditor) part;
        IDocument doc = vlogEditor.getDocument();

        if (doc == null) {
            return "";
        }

        // addSuper sets the stub generation flag and implementing sets the inherited-override
        // flag, and both are fixed before configureFromFunction runs.
        VlogMethodTemplateConfig cfg = new VlogMethodTemplateConfig()
                .setTemplateName("method_override_body").setEditorPart(part).setDocument(doc).setIndentLength(indent).setParentElement(element).setGenerateStub(addSuper).
                        setScoped(scoped).setInheritedOverride(implementing).configureFromFunction(resolver, rfFunction).setLinePrefix("");

        // First pass renders only the body. The same config object is then switched to the
        // implementation template with that body attached and rendered again, so the order
        // matters: the second pass needs the first pass's output.
        VlogMethodTemplateInserter engine = new VlogMethodTemplateInserter(cfg);
        String out = engine.generate();
        ((VlogMethodTemplateConfig) cfg.setTemplateName("method_implementation")).setOverrideBody(out);
        out = new VlogMethodTemplateInserter(cfg).generate();
        return out;
    }

    /**
     * Builds overriding method body
     */
    public static String buildOverrideBody(RfTypesResolver resolver, RfNamedElement element, RfFunction rfFunction, int indent,
                                           IEditorPart part, boolean addImplementationComment, boolean scoped) {
        // Passes implementing as false and addImplementationComment in the addSuper position.
        return buildOverrideBody(resolver, element, rfFunction, indent, part, addImplementationComment, false, scoped);
    }

    /**
     * Returns a call such as "return super.f(...);" for the function, or "" when no suitable super
     * method exists. It is "" when the function has no enclosing class, when no super method is
     * found, when a non-constructor, non-predefined super method is pure or not virtual, and when
     * it is static.
     */
    public static String buildSuperCall(RfNamedElement cls, RfFunction function, boolean classStatic, boolean classVirtual, int indentNo, String returnTypeName) {
		RfClass curentCls = cls instanceof RfClass? (RfClass) cls : null;
		RfClass cl = null;
		Set allowedTypes = new HashSet<>();
		allowedTypes.add(RfClass.class);
		allowedTypes.add(RfSpecializedClass.class);
		allowedTypes.add(RfPredefinedClass.class);
		// Looks for the enclosing scope among ordinary, specialized and predefined classes only.
		cl = (RfClass) function.getEnclosingScope(allowedTypes);
		if (cl == null) return "";
		boolean createBraces = true;
		IRfScope context = curentCls;
		// Compares references: true only when the function is declared in the class the call is
		// being built for.
		boolean insideClass = cl == curentCls;
		
		RfFunction superFunction;
		// A virtual instance method, or any function of the current class itself, is resolved to
		// the method it overrides. Otherwise the function itself is called through super.
		if ((!classStatic && classVirtual) || insideClass) {
			// Constructors and the non-predefined branch turn brace stripping off and print
			// arguments in the context of the function's declaration rather than the current
			// class.
			if (function.isConstructor()) {
				superFunction = RfBatchUtils.findSuperFunction(function, false);
				createBraces = false;
				context = function.getDeclaration();
			} else if (function.isPredefined()) {
				superFunction = RfBatchUtils.findSuperFunction(function, false);
			} else {
				superFunction = RfBatchUtils.findOverriddenFunction(function,
						false);
				createBraces = false;
				context = function.getDeclaration();
			}
		} else {
			superFunction = function;
		}

		if (superFunction == null) return "";

		if (!superFunction.isConstructor() && !superFunction.isPredefined()) {
			if (superFunction.isPure()) {
				return "";
			}

			if (!superFunction.isVirtual()) {
				return "";
			}
		}

		if (superFunction.isObjectStatic()
				|| superFunction.hasStorageStaticQualifier()) {
			return "";
		}
				
		RfTypesResolver resolver = RfTypesResolver.forProject(superFunction, superFunction.getRfProject(),
				14);
		String parameterList = superFunction.printArguments(resolver, indentNo, false,
				context, true, false, MethodSignatureUseCase.METHOD_CALL, true, true);
		
		String callImplementation = "super" + "." + superFunction.getName() + "("
		+ parameterList + ");";
		
		// When stripping applies, every "${" and every "}" is removed, so "super.f(${a});" becomes
		// "super.f(a);".
		if (createBraces) {
			callImplementation = callImplementation.replace("${", "").replace("}", "");
		}
		
		String returnToken = "";
		// A return is added only for non-constructor, non-task functions whose given return type
		// name is not "void"; for example, returnTypeName "int" gives "return super.f(a);".
		if (!function.isConstructor() && !function.isTask() && !returnTypeName.equals("void")) returnToken = "return ";
		return returnToken + callImplementation;
    }
    
	/**
	 * Works out the return type name of a method as it should be written from class cls.
	 * Constructors give "", and a missing or blank name falls back to "logic".
	 */
	public static String resolveReturnType(RfTypesResolver resol, RfFunction modMthd, IRfScopeElement cls, boolean self) {
		if (modMthd.isConstructor()) return "";

		// Works on a copy, so the caller's resolver keeps its own mode.
		RfTypesResolver resolverClone = RfTypesResolver.copyOf(resol);
		resolverClone.setResolvingMode(8);

		String ADCompletitionString = null;
		// Without a file, the name is resolved against cls. With one, it is printed from the
		// method's data type using the file's parser path.
		RfFileDef file =  modMthd.getFile();
		if (file == null) {
			ADCompletitionString = modMthd.getAssociatedTypeName(cls, resol, false, true);
		}else {
			DataType returnDataType =  modMthd.getDataType();
			ADCompletitionString = returnDataType.getTypeNameWithParamAssignments(file.getParserPath(),true, true);
		}

		if (ADCompletitionString == null || ADCompletitionString.trim().length() == 0) {
			return "logic"; //by default -> the dummy type
		}

		// Keeps only the text after the last separator, so "p::C::T" becomes "T" before any prefix
		// is added back.
		if (ADCompletitionString.contains(SCOPE_SEPARATOR)) {
			int separatorIndex = ADCompletitionString.lastIndexOf(SCOPE_SEPARATOR);
			if (separatorIndex >= 0) {
				ADCompletitionString = ADCompletitionString.substring(separatorIndex + SCOPE_SEPARATOR.length());
			}
		}

		IRfNamedElement returnTypeModel = (IRfNamedElement) modMthd.getAssociatedType(resolverClone);
		IRfNamedElement lastTypeLevelLevelCtx = (IRfNamedElement) modMthd.getAssociatedTypeNoLastLevelParams(resolverClone);

		String scopePrefix = "";
		boolean lastTypeLevelRelatedToTypeParam = false;

		// Checks whether the outermost level of the return type is a type parameter field.
		boolean isTypeParamRelated = lastTypeLevelLevelCtx instanceof RfField && ((RfField) lastTypeLevelLevelCtx).isTypeParameter();
		
		// A type-parameter return type seen from a class other than the method's own is qualified
		// with the declaring scope's name, for example "C::T". Scope prefixing below is then
		// skipped.
		if (isTypeParamRelated ) {
			if (!cls.equals(modMthd.getEnclosingScope())) {
				lastTypeLevelRelatedToTypeParam = true;
				ADCompletitionString = modMthd.getEnclosingScope().getName() + VlogFunctionSignatureUtils.SCOPE_SEPARATOR + ADCompletitionString;
			}
		}

		// Only non-scalar resolved types get a scope prefix. For a specialized class, the prefix
		// is looked up for its generic class, and cls is turned into a named element if it is a
		// def element.
		if (returnTypeModel != null && !isScalarType(returnTypeModel) && ! lastTypeLevelRelatedToTypeParam) {
			scopePrefix = RfBatchUtils.getScopePrefix(
					cls instanceof RfNamedElement? (RfNamedElement)cls : cls != null? ((RfDefElement)cls).getNamedElement() : null,
					returnTypeModel instanceof RfSpecializedClass? ((RfSpecializedClass)returnTypeModel).getGenericClass() : returnTypeModel,
					self);
		}

		// return type template adjustment
		if (scopePrefix != null && !scopePrefix.isEmpty()) {
			ADCompletitionString = scopePrefix + VlogFunctionSignatureUtils.SCOPE_SEPARATOR + ADCompletitionString;
		}

		return ADCompletitionString;
	}
    
    /**
     * Unwraps any depth of list types to the element type, then compares its kind name with the
     * scalar kind.
     */
    public static boolean isScalarType(IRfNamedElement elem) {
        IRfNamedElement associatedType = elem;
        if (associatedType instanceof RfListType) {
            associatedType = ((RfListType) elem).getAssociatedType();
            while (associatedType instanceof RfListType) {
                associatedType = ((RfListType) associatedType).getAssociatedType();
            }
        }

        return RfKind.SCALAR_TYPE.getName().equals(associatedType.getKindName());
    }
    
    
    
    /**
     * Returns the run of whitespace from the start of the offset's line up to the offset, stopping
     * at the first non-whitespace character. For a line "\t  foo" and an offset at 'f', it returns
     * "\t  ". An offset at the line start gives "".
     */
    public static String getLineIndent(IDocument d, int offset) {
		StringBuilder indent = new StringBuilder();

		try {

			int lineNo = d.getLineOfOffset(offset);
			int startLineOffset = d.getLineOffset(lineNo);
			int lineIndent = offset - startLineOffset;

			// Start position is offset minus lineIndent, which is the line start, so the loop
			// reads the line from its first character.
			if (offset > startLineOffset) {
				for (int i = 0; i < lineIndent; i++) {
					char c = d.getChar(offset - lineIndent + i);
					if (!Character.isWhitespace(c)) break;

					indent.append(c);
				}
			}
		} catch (Exception err) {
			// invalid offset: return the indent collected so far
		}

		return indent.toString();
	}
}
