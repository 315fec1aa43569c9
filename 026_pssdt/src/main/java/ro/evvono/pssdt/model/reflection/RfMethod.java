/*
 * Models a declared function or symbol: its return data type, its resolved return type and its
 * parameters, which are held as field members. It builds signature strings, the names and types
 * used to call foreign methods, and type queries such as array, container and sizeof.
 * getAssociatedType turns a lazily recorded list or set return type into a real collection type on
 * first access and keeps the result. performAdditionalSemanticChecks compares each RfMethodDef
 * layer against the layers declared before it and reports signature errors to the project.
 */
package ro.evvono.pssdt.model.reflection;

import antlr.collections.AST;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;
import ro.evvono.pssdt.parser.ArgInfo;
import ro.evvono.pssdt.parser.SemanticWalker;

public class RfMethod extends RfMembersContainer implements IRfAssociatedType {

	/**
	 * Bit flags combined into the qualifiers field, so several can be set at once, for example
	 * PURE | SOLVE gives 5.
	 */
	public static final int PURE = 1;
	public static final int TARGET = 1 << 1;
	public static final int SOLVE = 1 << 2;

	/**
	 * Kind of the method (method or symbol).
	 */
	private MethodKind methodKind;

	/**
	 * Associated data type containing associated type name (foundry.package.RfStructType) and direction, container, etc.
	 */
	private DataType associatedDataType;

	/**
	 * Associated type e.g. RfStructType .
	 */
	protected RfNamedElement associatedType;

	/**
	 * Bit set of the PURE, TARGET and SOLVE flags; it stays 0 until setQualifiers is called.
	 */
	private int qualifiers;

	/**
	 * Constructor for the class.
	 * 
	 * @param name name of the method
	 */
	public RfMethod(String name, DataType associatedDataType) {
		super(name);
		this.associatedDataType = associatedDataType;
		methodKind = MethodKind.METHOD;
	}

	public void setQualifiers(int qualifiers) {
		this.qualifiers = qualifiers;
	}

	public boolean hasQualifier(int qualifier) {
		// A match needs every bit of the argument to be set: with qualifiers 5, PURE (1) gives
		// true, TARGET (2) gives false, and PURE | SOLVE (5) gives true; an argument of 0 always
		// gives true.
		if ((qualifiers & qualifier) == qualifier) {
			return true;
		}
		return false;
	}

	public void setDataType(DataType dataType) {
		associatedDataType = dataType;
	}

	@Override
	public DataType getDataType() {
		return associatedDataType;
	}

	public String getInitialValue() {
		return null;
	}

	public boolean isArgumentsCheck() {
		return true;
	}

	@Override
	public String getSemanticErrorCodeForDuplicate() {
		// MessageFormat pattern: doubled quotes print as single quotes, and {1,number,#######}
		// prints the line number with no grouping separators; the arguments are the name, the
		// earlier line and the earlier parser path.
		return "DUPLICATE_FUNCTION: Duplicate function ''{0}'' already declared\n    at line {1,number,#######} in {2}";
	}

	public void setMethodKind(MethodKind kind) {
		this.methodKind = kind;
	}

	public MethodKind getMethodKind() {
		return methodKind;
	}

	@Override
	public boolean getAssociatedTypeArray() {
		// An array dimension string on the data type marks the return type as an array; without a
		// data type the answer is false.
		if (associatedDataType == null) {
			return false;
		}
		if (associatedDataType.getArrayDim() != null) {
			return true;
		}
		return false;
	}

	@Override
	public String getAssociatedTypeArrayDim() {
		if (associatedDataType == null || associatedDataType.getArrayDim() == null) {
			return "";
		}
		return associatedDataType.getArrayDim();
	}

	@Override
	public String getAssociatedTypeName() {
		// The data type's name wins over the resolved type; the resolved type's name is used only
		// when there is no data type, and an empty string when neither exists.
		if (associatedDataType == null) {
			return associatedType == null ? "" : associatedType.getName();
		}
		return associatedDataType.getTypeName();
	}

	@Override
	public RfNamedElement getAssociatedBaseType() {
		// Reads the field directly, so a lazy collection that getAssociatedType has not yet
		// resolved is returned as it is.
		if (associatedType instanceof RfCollectionType) {
			return ((RfCollectionType) associatedType).getAssociatedBaseType();
		}
		return associatedType;
	}

	@Override
	public RfNamedElement getAssociatedType() {

		// The lazy placeholder is replaced on the first call and the field is overwritten, so
		// later calls return the cached collection or the unresolved marker without redoing this
		// work.
		if (associatedType instanceof RfAssociatedType.RfLazyCollectionType) {
			DataType dataType = getDataType();
			if (dataType == null) {
				// Without a data type the collection kind cannot be known, so the unresolved
				// marker is stored and returned.
				return (associatedType = SemanticWalker.UNRESOLVED_ELEMENT);
			}

			DataType.CollectionKind containerKind = dataType.getContainerKind();
			// Only list and set containers are built here; any other container kind, or none, also
			// ends as the unresolved marker.
			if (containerKind != DataType.CollectionKind.LIST && containerKind != DataType.CollectionKind.SET) {
				return (associatedType = SemanticWalker.UNRESOLVED_ELEMENT);
			}

			RfProject rfProject = this.getRfProject();
			// Represents the associated key type if the collection is a set
			RfNamedElement keyElementType = null;
			// Represents the associated value type if the collection is a list
			RfNamedElement valueElementType = null;
			// The placeholder's base type becomes the key type for a set or the value type for a
			// list; the other slot stays null.
			if (containerKind == DataType.CollectionKind.SET) {
				keyElementType = ((RfAssociatedType.RfLazyCollectionType) associatedType).getBaseType();
			}
			if (containerKind == DataType.CollectionKind.LIST) {
				valueElementType = ((RfAssociatedType.RfLazyCollectionType) associatedType).getBaseType();
			}
			// The new collection must be assigned before setAssociatedType is called on it,
			// because the cast on the next line reads the field.
			associatedType = RfCollectionType.createInitCollection(rfProject, dataType, containerKind);
			((RfCollectionType) associatedType).setAssociatedType(rfProject, keyElementType, valueElementType);
		}
		return associatedType;
	}

	public void setAssociatedType(RfNamedElement associatedType) {
		// An instance type parameter is unwrapped: its data type also replaces associatedDataType,
		// so the return type name and array queries follow the parameter.
		if (associatedType instanceof RfTemplateParam.RfInstanceTypeParam) {
			this.associatedDataType = ((RfTemplateParam.RfInstanceTypeParam) associatedType).getDataType();
			this.associatedType = ((RfTemplateParam.RfInstanceTypeParam) associatedType).getAssociatedType();
		} else {
			this.associatedType = associatedType;
		}
	}

	@Override
	public Image getImage() {
		switch (methodKind) {
		case METHOD:
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_METHOD);
		case SYMBOL:
			return DVTImages.imageCache.getImage(DVTImages.PSS_SYMBOL);
		default:
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_METHOD);
		}
	}

	@Override
	public String getSignature() {
		// The static prefix is used only by the function form; a symbol signature has no return
		// type and no static marker.
		String accessStatic = SemanticUtils.hasStaticAccess(this) ? "static " : "";
		switch (methodKind) {
		// With arguments a : int and b : string, a static function f returning bit gives "function
		// static f(a : int, b : string) : bit", and symbol s gives "symbol s(a : int, b :
		// string)".
		case SYMBOL:
			return new StringBuilder("symbol ").append(getName()).append("(").append(getArgs(true, true, false))
					.append(")").toString();
		default:
			return new StringBuilder("function ").append(accessStatic).append(getName()).append("(")
					.append(getArgs(true, true, false)).append(")").append(" : ").append(getAssociatedTypeName())
					.toString();
		}
	}

	@Override
	public String getContextType() {
		return null;
	}

	/**
	 * Gets list of arguments (symbol, method and variadic parameters).
	 * 
	 * @return list of arguments
	 */
	public List<RfField> getArguments() {
		List<RfField> result = new ArrayList<RfField>();
		if (members == null || members.isEmpty()) {
			return result;
		}
		for (RfNamedElement member : members) {
			if (!(member instanceof RfField)) {
				continue;
			}
			// Only members marked as symbol, method or variadic parameters count as arguments;
			// other fields and non-field members are skipped, and the members' order is kept.
			FieldModifier fieldModifier = ((RfField) member).getFieldModifier();
			if (fieldModifier != FieldModifier.SYMBOL_PARAM && fieldModifier != FieldModifier.METHOD_PARAM
					&& fieldModifier != FieldModifier.VARIADIC_PARAM) {
				continue;
			}
			result.add((RfField) member);
		}
		return result;
	}

	/**
	 * Gets arguments as string.
	 * 
	 * @return string containing the arguments
	 */
	public String getArgs(boolean addName, boolean hasType, boolean asTemplateVariables) {
		StringBuilder result = new StringBuilder();
		Collection<RfField> arguments = getArguments();
		if (arguments == null || arguments.isEmpty()) {
			return result.toString();
		}
		Iterator<RfField> argIt = arguments.iterator();
		while (argIt.hasNext()) {
			RfNamedElement arg = argIt.next();
			// With addName true and asTemplateVariables true, argument a of type int gives "${a} :
			// int"; with addName false and hasType true, only the type names are joined, as "int,
			// string".
			if (addName && asTemplateVariables) {
				result.append("${").append(arg.getName()).append("}");
			} else if (addName) {
				result.append(arg.getName());
			}

			if (addName && hasType) {
				result.append(" : ");
			}
			if (hasType) {
				result.append(((RfField) arg).getAssociatedTypeName());
			}
			// The separator is written only between arguments, so no trailing comma is left.
			if (argIt.hasNext()) {
				result.append(", ");
			}
		}
		return result.toString();
	}

	public boolean isSymbol() {
		// The null test means a method whose kind was cleared is not treated as a symbol.
		if (methodKind != null && methodKind == MethodKind.SYMBOL) {
			return true;
		}
		return false;
	}

	public String getForeignMethodName() {
		// enclosing elements up to the nearest package or component
		List<RfNamedElement> hids = new ArrayList<RfNamedElement>();

		// The method itself is the first entry; the walk stops after adding a package or a
		// component struct, or at the outermost scope when there is neither.
		RfNamedElement enclosing = this;
		do {
			hids.add(enclosing);
			if (enclosing instanceof RfPackage || (enclosing instanceof RfStruct && ((RfStruct) enclosing).isComponent()))
				break;
		} while ((enclosing = enclosing.getEnclosingScope()) != null);
		/* Put the enclosing elements in outer to inner order in the list */
		Collections.reverse(hids);

		StringBuilder result = new StringBuilder();
		// For method m in struct s in package p the list is p, s, m and the result is
		// "p____s____m"; a method with no enclosing scope yields just its own name.
		for (RfNamedElement rfNamedElement : hids) {
			if (result.length() > 0) {
				result.append("____");
			}
			result.append(rfNamedElement.getName());
		}

		return result.toString();
	}

	/**
	 * Gets the parameter types.
	 * 
	 * @return list of parameter java types
	 */
	public Class<?>[] getForeignMethodParameterTypes() {
		List<RfField> arguments = getArguments();
		List<Class<?>> result = new ArrayList<Class<?>>();
		// No arguments yields null, not an empty array, so callers must handle null.
		if (arguments == null || arguments.isEmpty()) {
			return null;
		}
		for (RfField argument : arguments) {
			RfNamedElement assocType = argument.getAssociatedType();
			// Only one level of alias is removed before the type name is read.
			if (assocType instanceof RfTypeAlias) {
				assocType = ((RfTypeAlias) assocType).getAssociatedType();
			}
			// The names string, int and bit each add one Java type, with bit mapped to int; any
			// other named type adds nothing, so the array can be shorter than the argument list,
			// while an unresolved type adds Object.
			if (assocType != null) {
				if (assocType.getName().equals("string")) {
					result.add(String.class);
				}
				if (assocType.getName().equals("int")) {
					result.add(int.class);
				}
				if (assocType.getName().equals("bit")) {
					result.add(int.class);
				}
			} else {
				result.add(Object.class);
			}
		}
		return result.toArray(new Class<?>[result.size()]);
	}

	/**
	 * Returns if the associated type is a structural one(struct, action, component).
	 */
	@Override
	public boolean isStructType() {
		// Uses the field as it stands, so a lazy collection not yet resolved by getAssociatedType
		// counts as neither a struct nor a component.
		if (associatedType instanceof RfStruct
				|| (associatedType instanceof RfCollectionType && ((RfCollectionType) associatedType).isStructType())) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isComponentType() {
		if ((associatedType instanceof RfStruct && ((RfStruct) associatedType).isComponent())
				|| (associatedType instanceof RfCollectionType && ((RfCollectionType) associatedType).isComponentType())) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isContainerType() {
		// Without a DataType only the resolved type is checked.
		if ((associatedDataType != null && associatedDataType.getContainerKind() != null)
				|| associatedType instanceof RfCollectionType) {
			return true;
		}
		return false;
	}

	public AST getNodeAST() {

		// The first declaration that has a syntax tree is used; null means no declaration has one.
		List<RfDefElement> declarations = getDeclarations();
		if (declarations == null || declarations.isEmpty()) {
			return null;
		}
		for (RfDefElement declaration : declarations) {
			if (declaration.getNodeAST() != null) {
				return declaration.getNodeAST();
			}
		}
		return null;
	}

	/**
	 * currentLayer is one prototype or definition of this method, and the first entry of
	 * getDeclarations is taken as the prototype. Checks run in order: per-argument rules, a void
	 * return on a pure function, duplicate layers, then agreement with each earlier layer. Each
	 * stage reports at most one error and stops, except the duplicate stage, which reports against
	 * every earlier layer before returning.
	 */
	@Override
	public void performAdditionalSemanticChecks(RfProject project, RfDefElement currentLayer) {
		if (!(currentLayer instanceof RfMethodDef)) {
			return;
		}
		List<RfDefElement> declarations = getDeclarations();
		if (declarations == null) {
			return;
		}

		DataType currDataType = ((RfMethodDef) currentLayer).getDataType();
		boolean isPure = hasQualifier(RfMethod.PURE);
		ParserPath parserPath = currentLayer.getParserPath();
		List<ArgInfo> currArgInfos = ((RfMethodDef) currentLayer).getArgInfos(); // not null

		int startOffset;
		int endOffset;
		int startLine;

		boolean hasDefault = false;
		RfDefElement declaration = declarations.get(0);
		boolean isDeclarationLayer = currentLayer == declaration;
		// Arguments are checked in declaration order, because hasDefault records whether any
		// earlier argument had a default.
		for (int i = 0; i < currArgInfos.size(); i++) {
			ArgInfo currArgInfo = currArgInfos.get(i);
			startOffset = currArgInfo.getStartOffset();
			endOffset = startOffset + currArgInfo.getName().length();
			startLine = currArgInfo.getStartLine();
			DataType currArgDataType = currArgInfo.getDataType();
			int currDirection = currArgDataType.getRawDirection();
			// On the prototype of a pure function, arguments with raw direction 2 or 3 are
			// rejected as not input.
			if (isDeclarationLayer && isPure && (currDirection == 2 || currDirection == 3)) {
				project.addSemanticError(1,
						"ILLEGAL_DECLARATION: Pure-function ''{1}'' illegal argument ''{0}'' direction (only input arguments are allowed)",
						null, startOffset, endOffset, null, startLine, parserPath, currArgInfo.getName(), getName());
				return; // first error for function definition
			}

			// For a(x = 1), b, argument b is reported because a default appeared before it.
			if (isDeclarationLayer && hasDefault && !currArgInfo.hasDefault()) {
				project.addSemanticError(1,
						"FUNCTION_SIGNATURE: Argument ''{0}'' following an argument with default value must also have default value",
						null, startOffset, endOffset, null, startLine, parserPath, currArgInfo.getName());
				return; // first error for function definition
			}

			// Later layers may not give defaults; the error points back to the prototype's line
			// and path.
			if (!isDeclarationLayer && currArgInfo.hasDefault()) {
				int declStartLine = declaration.getStartLine();
				ParserPath declParserPath = declaration.getParserPath();
				project.addSemanticError(1,
						"FUNCTION_SIGNATURE: Argument ''{0}'' default value should be provided in prototype"
								+ "\n    at line {1,number,#######} in {2}", null, startOffset, endOffset, null, startLine,
						parserPath, currArgInfo.getName(), declStartLine, declParserPath);
				return; // first error for function definition
			}

			hasDefault |= currArgInfo.hasDefault();

		}

		// Errors below highlight the method name in this layer, from its start offset for the
		// length of the name.
		startOffset = currentLayer.getStartOffset();
		endOffset = startOffset + getName().length();
		startLine = currentLayer.getStartLine();
		ParserPath layerParserPath = currentLayer.getParserPath();

		if (isPure && currDataType != null && "void".equals(currDataType.getTypeName())) {
			project.addSemanticError(1,
					"ILLEGAL_DECLARATION: Pure-function ''{0}'' illegal ''void'' return type", null, startOffset,
					endOffset, null, startLine, layerParserPath, getName());
			return; // first error for function definition
		}

		boolean hasErrors = false;
		// Only layers declared before currentLayer are compared; two layers with the same isIs
		// flag count as a duplicate, while one of each kind passes to the signature checks.
		for (RfDefElement earlier : declarations) {
			if (earlier == currentLayer) {
				break;
			}

			int prevStartLine = earlier.getStartLine();
			ParserPath prevParserPath = earlier.getParserPath();
			if (earlier.isIs() && currentLayer.isIs()) {
				project.addSemanticError(1, getSemanticErrorCodeForDuplicate(), null, startOffset,
						endOffset, null, startLine, layerParserPath, getName(), prevStartLine, prevParserPath);
				hasErrors = true;
				continue;
			}
			if (!earlier.isIs() && !currentLayer.isIs()) {
				project.addSemanticError(1, getSemanticErrorCodeForDuplicate(), null, startOffset,
						endOffset, null, startLine, layerParserPath, getName(), prevStartLine, prevParserPath);
				hasErrors = true;
				continue;
			}
		}
		if (hasErrors) {
			return;
		}

		List<ArgInfo> layerArgInfos = ((RfMethodDef) currentLayer).getArgInfos(); // not null
		for (RfDefElement earlier : declarations) {
			if (earlier == currentLayer) {
				break;
			}

			int prevStartLine = earlier.getStartLine();
			ParserPath prevParserPath = earlier.getParserPath();
			DataType prevDataType = ((RfMethodDef) earlier).getDataType();
			List<ArgInfo> prevArgInfos = ((RfMethodDef) earlier).getArgInfos(); // not null

			// A null return type on this layer skips the return type check.
			if (currDataType != null && !currDataType.equals(prevDataType)) {
				project.addSemanticError(1,
						"FUNCTION_SIGNATURE: Return type of function definition ''{0}'' does not match prototype"
								+ "\n    at line {1,number,#######} in {2}", null, startOffset, endOffset, null, startLine,
						layerParserPath, getName(), prevStartLine, prevParserPath);
				return; // first error for function definition
			}

			if (layerArgInfos.size() != prevArgInfos.size()) {
				project.addSemanticError(1,
						"FUNCTION_SIGNATURE: Number of arguments of function definition ''{0}'' does not match prototype"
								+ "\n    at line {1,number,#######} in {2}", null, startOffset, endOffset, null, startLine,
						layerParserPath, getName(), prevStartLine, prevParserPath);
				return; // first error for function definition
			}

			// Arguments are matched by position, which the size check above makes valid; name,
			// type, direction and default are compared in that order.
			for (int i = 0; i < layerArgInfos.size(); i++) {
				ArgInfo currArgInfo = layerArgInfos.get(i);
				ArgInfo prevArgInfo = prevArgInfos.get(i);

				startOffset = currArgInfo.getStartOffset();
				endOffset = startOffset + currArgInfo.getName().length();
				startLine = currArgInfo.getStartLine();

				if (!currArgInfo.getName().equals(prevArgInfo.getName())) {
					project.addSemanticError(1,
							"FUNCTION_SIGNATURE: Argument ''{0}'' of function definition ''{1}'' does not match prototype"
									+ "\n    at line {2,number,#######} in {3}", null, startOffset, endOffset, null,
							startLine, layerParserPath, currArgInfo.getName(), getName(), prevStartLine, prevParserPath);
					return; // first error for function definition
				}

				DataType currArgDataType = currArgInfo.getDataType();
				DataType prevArgDataType = prevArgInfo.getDataType();
				// The argument's data type is updated from the prototype's data type before the
				// equality test, so the comparison sees that update.
				currArgDataType.setInitialValue(prevArgDataType);
				if (!currArgDataType.equals(prevArgDataType)) {
					project.addSemanticError(1,
							"FUNCTION_SIGNATURE: Argument ''{0}'' type of function definition ''{1}'' does not match prototype"
									+ "\n    at line {2,number,#######} in {3}", null, startOffset, endOffset, null,
							startLine, layerParserPath, currArgInfo.getName(), getName(), prevStartLine, prevParserPath);
					return; // first error for function definition
				}
				int currDirection = currArgDataType.getRawDirection();
				int prevDirection = prevArgDataType.getRawDirection();
				// direction 0 in the prototype is not compared
				if (prevDirection != 0 && currDirection != prevDirection) {
					project.addSemanticError(1,
							"FUNCTION_SIGNATURE: Argument ''{0}'' direction of function definition ''{1}'' does not match prototype"
									+ "\n    at line {2,number,#######} in {3}", null, startOffset, endOffset, null,
							startLine, layerParserPath, currArgInfo.getName(), getName(), prevStartLine, prevParserPath);
					return; // first error for function definition
				}
				// Any default on this layer is an error, as in the first argument loop.
				if (currArgInfo.hasDefault()) {
					project.addSemanticError(1,
							"FUNCTION_SIGNATURE: Argument ''{0}'' default value should be provided in prototype"
									+ "\n    at line {1,number,#######} in {2}", null, startOffset, endOffset, null, startLine,
							layerParserPath, currArgInfo.getName(), prevStartLine, prevParserPath);
					return; // first error for function definition
				}
			}
		}
	}

	public boolean isVariadic() {
		List<RfField> arguments = getArguments();
		if (arguments == null || arguments.isEmpty()) {
			return false;
		}
		// Only the last argument is looked at, so a variadic argument placed earlier does not make
		// the method variadic.
		RfField lastArg = Utils.last(arguments);
		if (lastArg.isVariadic()) {
			return true;
		}
		return false;
	}

	public int getAssociatedTypeArrayDimAsInteger() {
		// -1 means there is no array dimension.
		if (associatedDataType != null && associatedDataType.getArrayDim() != null) {
			return associatedDataType.getArrayDimAsInteger();
		}
		return -1;
	}

	@Override
	public int sizeof() {
		// Calling getAssociatedType resolves a lazy collection first, so the collection branch can
		// apply.
		RfNamedElement assocType = this.getAssociatedType();
		if (assocType instanceof RfPredefinedEnumType) {
			// Predefined enums always count as Integer.SIZE, which is 32 bits.
			return Integer.SIZE;
		}
		if (assocType instanceof RfCollectionType) {
			return assocType.sizeof();
		}
		if (assocType instanceof RfTypeAlias) {
			return assocType.sizeof();
		}
		if (assocType instanceof RfStruct) {
			return assocType.sizeof();
		}

		// Any other type is measured by its data type's bit count; with no data type there is no
		// size, and the call throws.
		DataType dataType = this.getDataType();
		if (dataType != null) {
			return dataType.nofBits();
		}
		throw new UnsupportedOperationException();
	}

}
