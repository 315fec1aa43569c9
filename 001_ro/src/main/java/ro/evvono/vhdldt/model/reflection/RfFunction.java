/*
 * Models a subprogram (function or procedure) in the reflection model: its kind, its arguments
 * held as RfVariable members, and a return type held through the associated-type base class.
 * Identity rests on signature strings from getKey and getQualifiedName, which carry "@a:", "@r:"
 * and "@b:" markers. The text from "@b:" onward tells a prototype from a body, so equals and
 * hashCode drop it while isPrototype reads it. getPrototype and getImplementation pair a
 * declaration in a package or protected type with its body by searching the owner for an equal
 * function; the implementation is cached until deepClean or removeDef. During type resolution, a
 * prototype whose implementation is itself is reported as lacking a body.
 */
package ro.evvono.vhdldt.model.reflection;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidUtils;

public class RfFunction extends RfAssociatedType implements IRfMethodElement {
	private static final long serialVersionUID = 1L;
	private boolean isProcedure;
	/**
	 * Holds one of the SIMPLE/UNINSTANTIATED/GENERIC_MAPPED/GENERIC/UNIVERSAL constants below. It
	 * takes part in equals and hashCode, so two otherwise identical signatures of different kinds
	 * never compare equal.
	 */
	private int subprogramKind;
	public static final int SIMPLE_SUBPROGRAM = 0;
	public static final int UNINSTANTIATED_SUBPROGRAM = 1;
	public static final int GENERIC_MAPPED_SUBPROGRAM = 2;
	public static final int GENERIC_SUBPROGRAM = 3;
	public static final int UNIVERSAL_SUBPROGRAM = 4;
	public static final String ARRAY_MINIMUM_FUNCTION_NAME = "minimum";
	public static final String ARRAY_MAXIMUM_FUNCTION_NAME = "maximum";
	/**
	 * Lazily filled by getImplementation, and also set when the answer is this function itself. It
	 * is transient, so it is not serialized, and it is reset by deepClean and removeDef so a stale
	 * body is not returned after the model changes.
	 */
	private transient RfFunction cachedImplementation;
	
	public RfFunction(String name, boolean isProcedure, int subprogramKind, DataType returnDataType) {
		super(name, returnDataType, AssocTypeKind.ASSOC_TYPE);
		
		this.isProcedure=isProcedure;
		this.subprogramKind = subprogramKind;
	}

	public RfFunction(String name, boolean isProcedure, int subprogramKind, List<? extends IRfNamedElement> argList, IRfNamedElement returnType, RfNamedElement enclosingScope) {
		// The return DataType is built from the return element's name only; the element itself is
		// kept separately on the next step.
		this(name, isProcedure, subprogramKind, returnType == null ? null : new DataType(returnType.getName()));
		
		this.transientType = returnType; // to correctly resolve return type in type resolving time
		
		if (argList != null) {
			int count = 0;
			for (IRfNamedElement arg: argList) {
				// These defaults apply when an argument is not an RfVariable; otherwise both
				// values are copied from that variable.
				int kind = 8;
				int interfaceKind = 8192;
				if (arg instanceof RfVariable) {
					kind = ((RfVariable) arg).getInterfaceKind();
					interfaceKind = ((RfVariable) arg).getFieldKind();
				}
				
				// Argument names are synthetic: the first is "anonymous" and later ones are
				// numbered by position, so names stay distinct when they are looked up by name.
				addMember(new RfVariable(count == 0 ? "anonymous" : DVTStringUtil.concat(new Object[] {"anonymous", Integer.valueOf(count)}), 
						kind, interfaceKind, arg));
				count++;
			}
		}
		
		setEnclosingScope(enclosingScope, false);
	}

	/**
	 * Adds this function in the context of its enclosing package/type
	 */
	public void addInEnclosingScopeOf(RfNamedElement _return, RfFunctionsHolder functions) {
		// Returns silently without a return element or its scope. enclosingScope.getDeclaration()
		// and _return.getDeclaration() are then dereferenced without checks, so both must already
		// exist.
		if(_return == null || _return.getEnclosingScope() == null)
			return;
		
		RfNamedElement enclosingScope = _return.getEnclosingScope();
		
		// A holder created here is used only for this call; a caller that wants to keep the
		// grouping must pass its own holder.
		if(functions == null)
			functions = new RfFunctionsHolder(getName());
		
		functions.addMember(this);
		
		RfDefElement declaration = enclosingScope.getDeclaration();
		
		RfDefElement returnDef = _return.getDeclaration();
		// The new declaration reuses the file and start/end positions of the return element's
		// declaration, so navigation lands on that span.
		declaration.addChild(addDeclaration(new RfDefElement(returnDef.getDefFile(), getName(), returnDef.getStartInfo(), returnDef.getEndInfo(), null)));
	}
	
	@Override
	protected void resolveTypes(ConfigInfo parserConf, RfProject project, boolean fullParsing, boolean parseBody, boolean resolveReferencesForSyntaxHighalighting, Set<Class<? extends IRfScopeElement>> typesToResolve) {
		super.resolveTypes(parserConf, project, fullParsing, parseBody, resolveReferencesForSyntaxHighalighting, typesToResolve);
		
		// This runs after the base resolution, so the enclosing scope's bodies are already known
		// when the check asks for the implementation.
		reportMissingBodies(project, fullParsing);
	}

	/**
	 * Check the enclosing package/type for not finding corresponding subprogram bodies.
	 */
	private void reportMissingBodies(RfProject project, boolean fullParsing) {
		RfNamedElement enclosingScope = getEnclosingScope();
		
		//report missing body
		if (fullParsing && !isPredefined()) {
			// Only prototypes are checked; bodies, predefined subprograms and partial parses are
			// never reported.
			if (isPrototype()) {
				//an implementation was found, nothing to report
				if (getImplementation() != this)
					return;
				
				RfDefElement declaration = getDeclaration();
				ParserPath parserPath = declaration.getParserPath();
				
				int startOffset = declaration.getStartOffset();
				// The error range covers just the declared name, starting at the declaration's
				// start offset.
				int endOffset = declaration.getStartOffset()+ declaration.getName().length();
					
				// A package prototype is reported only if the package has a body; without one, no
				// body is expected yet.
				if (enclosingScope instanceof RfPackage && ((RfPackage)enclosingScope).hasPackageBody()) {
					RfPackage packageScope= (RfPackage) getEnclosingScope();
					project.addSemanticError(2, "MISSING_PACKAGE_BODY_DEFINITION: Subprogram ''{0}'' is not implemented in package body ''{1}''"
							, getLibPkgScope(), startOffset, endOffset, null, declaration.getStartLine(), parserPath, getNiceSignatureText(), packageScope.getName());
				}
				
				if (enclosingScope instanceof RfType) {
					RfTypeBody protectedTypeBody = ((RfType)enclosingScope).getTypeBody();
					if(protectedTypeBody != null) {
						project.addSemanticError(2, "MISSING_SUBPROGRAM_BODY: Subprogram ''{0}'' is not implemented in protected type body ''{1}''"
								, getLibPkgScope(), startOffset, endOffset, null, declaration.getStartLine(), parserPath, getNiceSignatureText(), protectedTypeBody.getName());
					}
				}
			}
		}
	}
	
	@Override
	public String getName() {
		// getName and getLowerCaseName return the simple form from
		// RfFunctionsHolder.getSimpleName, while elementPathName keeps the unreduced name.
		return RfFunctionsHolder.getSimpleName(super.getName());
	}
	
	@Override
	public String getLowerCaseName() {
		return RfFunctionsHolder.getSimpleName(super.getLowerCaseName());
	}
	
	/**
	 * Re-initializes a reused instance the same way the first constructor does.
	 * cachedImplementation is not touched here.
	 */
	public void init(String name, boolean isProcedure, int subprogramKind, DataType returnType) {
		super.init(name, returnType, AssocTypeKind.ASSOC_TYPE);
		
		this.isProcedure=isProcedure;
		this.subprogramKind = subprogramKind;
	}
	
	public String getFunctionSignatureWithReturnType(boolean includeReturnType){
		String returnType = getAssociatedTypeName();
		// For a function f with argument x of type integer returning boolean this gives "function
		// " + printScope() + "f(x : integer) : boolean"; procedures, or an empty return type, end
		// after ")".
		return (isProcedure ? "procedure " : "function ") +printScope()+getName()+"("+(hasArguments() ? getArgs(true,true,false) : "")+")"+((includeReturnType == true && returnType != null && !returnType.isEmpty()) ? " : " + returnType : "");
	}
	
	public String getSignatureWithoutType(boolean includeReturnType){
		//this method doesn't append anything before function name
		String returnType = getAssociatedTypeName();
		return getName()+"("+ (hasArguments() ? getArgs(true,true,false) : "") +")" + ((includeReturnType == true && returnType != null && !returnType.isEmpty()) ? " : " + returnType : "");
	}
	
	@Override
	public String getSignature() {
		return getFunctionSignatureWithReturnType(true);
	}
	

	public String getNiceSignatureText(){
		String fulName = getQualifiedName();
		// The qualified name must contain all three markers in the order "@a:", "@r:", "@b:"; if
		// any one is missing the method returns null.
		int argPos = fulName.indexOf("@a:");
		int returnPos = fulName.indexOf("@r:");
		int revisionPos = fulName.indexOf("@b:");
		
		if(argPos == -1 || returnPos == -1 || revisionPos == -1){
			return null;
		}
		
		StringBuilder builder = new StringBuilder();
		
		// Example: "p.f@a:integer,bit@r:boolean@b:true" yields "p.f[integer,bit return boolean]".
		// With no arguments it yields "p.f[return boolean]", and with neither part, "p.f[]".
		builder.append(fulName.substring(0, argPos)).append('[');
		String arguments = fulName.substring(argPos + "@a:".length(),returnPos);
		if(!arguments.isEmpty()){
			builder.append(arguments);
		}
		
		String retunrType = fulName.substring(returnPos  +  "@r:".length(),revisionPos);
		if(!retunrType.isEmpty()){
			if(!arguments.isEmpty()){
				builder.append(' ');
			}
			builder.append("return").append(' ').append(retunrType);
		}
		builder.append(']');
		return builder.toString();
	}

	@Override
	public String getFullName(boolean excludePrototypeFlag) {
		String key = getKey();
		
		// The "@b:" section is cut only when it appears after the first character; otherwise the
		// whole key is returned.
		if(excludePrototypeFlag){
			int retPos =  key.indexOf("@b:");
			if(retPos>0){
				return key.substring(0,retPos);
			}
		}
		return key;
	}

	//one signature for each prefix of the arguments that ends before an optional argument, plus the full one
	public Set<String> getFullTranslatedName() {
		String signature = getFullName(false);
		int argPos = signature.indexOf("@a:");
		int virgPos = signature.indexOf("@b:");
		
		// The prefix keeps everything up to and including "@a:", and the suffix keeps "@b:"
		// onward. Only the argument list and the return part are rebuilt, using base types from
		// RfHidUtils.
		StringBuilder prefixPart = new StringBuilder().append(signature.substring(0, argPos + "@a:".length()));
		StringBuilder argPart = new StringBuilder();
		String sufixPart = signature.substring(virgPos , signature.length());
		
		String returnType = RfHidUtils.getAssocBaseType(this);
		String returnPart = "@r:" + returnType ;
		
		List<RfVariable> args = getArguments();
		if(args == null || args.isEmpty()){
			return Collections.singleton(new StringBuilder().append(prefixPart).append(argPart).append(returnPart).append(sufixPart).toString());
		}
		
		Set<String> signatures = new LinkedHashSet<String>();
		for (RfVariable arg : args) {
			String argType = RfHidUtils.getAssocBaseType(arg);
			// Arguments without a resolvable base type are dropped completely and do not appear in
			// any generated signature.
			if(argType == null || argType.isEmpty()){
				continue;
			}
			boolean isOptional = arg.getInitialValue(false) != null && !arg.getInitialValue(false).isEmpty();
			// Example: args (integer, bit := default, bit := default) give the argument lists
			// "integer", "integer,bit" and "integer,bit,bit". The first comes from this branch,
			// and the others from the optional adds; the final add repeats the last one, which the
			// set ignores.
			if(isOptional && signatures.isEmpty()){
				signatures.add(new StringBuilder().append(prefixPart).append(argPart).append(returnPart).append(sufixPart).toString());
			}
			if(argPart.length() != 0)
				argPart.append(',');
			// Argument types are lowercased, but the return type is not.
			argPart.append(argType.toLowerCase());
			if(isOptional)
				signatures.add(new StringBuilder().append(prefixPart).append(argPart).append(returnPart).append(sufixPart).toString());
		}
		signatures.add(new StringBuilder().append(prefixPart).append(argPart).append(returnPart).append(sufixPart).toString());
		return signatures;
	}
	
	public Object[] getAllArgsByName(){
		// Returns a pair: index 0 maps argument name to variable in declaration order, and index 1
		// is the Integer count of arguments with a non-empty initial value.
		Object[] result = new Object[2];
		List<RfVariable> argsList = getArguments();
		if(argsList == null || argsList.isEmpty()){
			result[0] = Collections.<String,RfVariable>emptyMap();
			result[1] =  0;
			return result;
		}
			
		int optionalArgs = 0;
		Map<String,RfVariable> args = new LinkedHashMap<String, RfVariable>();
		for (RfVariable arg : argsList) {
			boolean isOptional = arg.getInitialValue(false) != null && !arg.getInitialValue(false).isEmpty();
			if(isOptional)
				optionalArgs ++;
			
			// If two arguments share a name, the later one replaces the earlier in the map, but
			// both are still counted as optional.
			args.put(arg.getName(), arg);
		}
		
		result[0] =  args;
		result[1] =  optionalArgs;
		return result;
	}

	public boolean hasArguments() {
		// Only local members flagged isArgument count; other local variables declared in the
		// subprogram do not.
		Collection<RfVariable> localVars = getLocalMembers(RfVariable.class);
			if (localVars == null || localVars.isEmpty())
				return false;
			else
				for (RfVariable var: localVars) {
					if (var.isArgument())
						return true;
				}
		return false;
	}

	@Override
	public boolean isTask() {
		// A procedure is reported as a task, so generic code that checks isTask treats procedures
		// this way.
		return isProcedure;
	}
	
	public boolean isFunction() {
		return !isProcedure;
	}

	public boolean isPredefinedOperator() {
		String name = getName();
		return PREDEFINED_OPERATORS.contains(name);
	}
	
	@Override
	public boolean isGeneric() {
		if (subprogramKind == GENERIC_SUBPROGRAM)
			return true;
		else
			return false;
	}
	
	public boolean isGenericMapped() {
		if (subprogramKind == GENERIC_MAPPED_SUBPROGRAM)
			return true;
		else
			return false;
	}

	public int getNofArgs() {
		Collection<RfVariable> fArgs = getArguments();
		int nof = 0;
		
		if (fArgs != null && !fArgs.isEmpty())
			nof = fArgs.size();
		return nof;
	}
	
	public String getArgs(boolean insertName, boolean insertType, boolean forTemplate) {
		String args = null;
		Collection<RfVariable> fArgs = getArguments();
		
		if (fArgs == null || fArgs.isEmpty())
			args="";
		else {
			StringBuilder builder = new StringBuilder();
			for (Iterator<RfVariable> i=fArgs.iterator(); i.hasNext();) {
				RfVariable var = i.next();
				// Example with names and types: "x : integer, y : bit". With forTemplate each name
				// becomes a placeholder such as "${x}", and with only types it gives "integer,
				// bit".
				builder.append(insertName ? (forTemplate ? "${" : "") +var.getName()+ (forTemplate ? "}" : "") : "")
				.append(insertName && insertType ? " : " : "").append(insertType ? var.getAssociatedTypeName() : "");
				
				if (i.hasNext())
					builder.append(", ");
			}
			args=builder.toString();
		}
		return args;
	}
	
	public RfVariable getLocalArgument(String name) {
		RfVariable argument = getLocalMember(RfVariable.class, name);
		// A local member of the same name that is not an argument is treated as absent.
		if (argument == null || !argument.isArgument())
			return null;
		else
			return argument;
	}

	/**
	 * Each entry keeps its surrounding double quotes, so isPredefinedOperator matches only names
	 * written in that quoted form.
	 */
	public static final Set<String> PREDEFINED_OPERATORS = new HashSet<String> (Arrays.asList(
			"\"??\"","\"and\"","\"or\"", "\"nand\"", "\"nor\"", "\"xor\"", "\"xnor\"", //logic operator
			"\"=\"","\"/=\"","\"<\"","\"<=\"","\">\"","\">=\"", //relation operator
			"\"?=\"", "\"?/=\"", "\"?<\"", "\"?<=\"", "\"?>\"", "\"?>=\"", //matching relational operator
			"\"sll\"", "\"srl\"","\"sla\"", "\"sra\"", "\"rol\"", "\"ror\"", //shift operator
			"\"+\"","\"-\"","\"&\"","\"*\"","\"/\"","\"mod\"", "\"rem\"", "\"**\"", "\"abs\"","\"not\"" //arithmetic
	));

	@Override
	public String getContextType() {
		return "ro.evvono.vhdldt.templates.contextType.unknown";
	}
	
	@Override
	public Image getImage() {
		if(isTask())
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PROCEDURE);
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FUNCTION);
	}

	public boolean isUninstantiated() {
		if (subprogramKind == UNINSTANTIATED_SUBPROGRAM)
			return true;
		else
			return false;
	}

	public boolean isPrototype() {
		// Anything after "@b:" other than "true" (case-insensitive), or a key with no "@b:" at
		// all, counts as a prototype.
		String fullNameSignature = getFullName(false);
		int revision = fullNameSignature.indexOf("@b:");
		if(revision < 0)
			return true;
		String revisionString = fullNameSignature.substring(revision + "@b:".length() );
		return !("true".equalsIgnoreCase(revisionString)); 
	}
	
	public RfFunction getPrototype(){
		if(isPrototype()){
			return this;
		}
		RfNamedElement enclosingScope = getEnclosingScope();
		RfNamedElement owner = null;
		// A body in a package body or protected type body looks up the package or type that
		// declares it. If there is no owner or no equal function, the body acts as its own
		// prototype.
		if(enclosingScope instanceof RfPackageBody){
			owner = ((RfPackageBody)enclosingScope).getPackage();
		}else if (enclosingScope instanceof RfTypeBody){
				owner = ((RfTypeBody)enclosingScope).getType();
		}
		if(owner == null){
			return this;
		}
		// The match relies on equals, which ignores the "@b:" section, so a declaration and a body
		// with the same signature, kind and procedure flag can compare equal.
		List<RfFunction> functionsForName = owner.getFunctionsWithPrefix(getName(), 9, true);
		if(functionsForName == null){
			return this;
		}
		for (RfFunction rfFunction : functionsForName) {
			if(this.equals(rfFunction)){
				return rfFunction;
			}
		}
		return this;
	}
	
	@Override
	public RfFunction getImplementation(){
		if(cachedImplementation != null){
			return cachedImplementation;
		}
		// A body is its own implementation. A prototype searches the package body, or the body of
		// a protected type only, for an equal function that is not itself a prototype.
		if(!isPrototype()){
			cachedImplementation = this;
			return cachedImplementation;
		}
		RfNamedElement enclosingScope = getEnclosingScope();
		RfNamedElement owner = null;
		if(enclosingScope instanceof RfPackage){
			owner = ((RfPackage)enclosingScope).getPackageBody();
		}else if (enclosingScope instanceof RfType && ((RfType)enclosingScope).isProtected()){
				owner = ((RfType)enclosingScope).getTypeBody();
		}
		if(owner == null){
			cachedImplementation = this;
			return cachedImplementation;
		}
		// Unlike getPrototype, this loop does not check the list for null before iterating.
		List<RfFunction> functionsForName = owner.getFunctionsWithPrefix(getName(), 9, true);
		for (RfFunction rfFunction : functionsForName) {
			if(this.equals(rfFunction)){
				if(!rfFunction.isPrototype()){
					cachedImplementation = rfFunction;
					return rfFunction;
				}
			}
		}
		// Caching this function when no body is found means a body added later is not seen until
		// the cache is cleared.
		cachedImplementation = this;
		return cachedImplementation;
	}

	public void setSubprogramKind(int subprogramKind) {
		this.subprogramKind = subprogramKind;
	}
	
	public int getSubprogramKind() {
		return subprogramKind;
	}
	
	@Override
	public String elementPathName() {
		return super.getName();
	}
	
	@Override
	public String toString(){
		return getFunctionSignatureWithReturnType(true);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the same constants Boolean.hashCode uses. The fields hashed here are a
		// subset of those equals compares, so equal functions always get equal hashes.
		result = prime * result
				+ ((isProcedure) ? 1231 : 1237);
		result = prime * result
				+ this.subprogramKind;
		result = prime * result
				+ getFullName(true).hashCode();
		
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof RfFunction))
			return false;
		final RfFunction other = (RfFunction) obj;
		if (isProcedure != other.isProcedure)
			return false;
		if (subprogramKind != other.subprogramKind)
			return false;
		
		// The enclosing scopes are compared only after the signatures match, and
		// getEnclosingScope() must be non-null at that point.
		if (!getFullName(true).equals(other.getFullName(true)))
			return false;
		else
			if (!getEnclosingScope().checkEquals(other.getEnclosingScope()))
				return false;
		return true;
	}

	/**
	 * Compares argument lists position by position, then return types, by equality when
	 * typesAreImportant and by checkTypeCompatibility otherwise. The result is decided at the
	 * first position where one list runs out, so return types are reached only for lists of equal
	 * length or when either list is null.
	 */
	public boolean equals(Object obj, boolean typesAreImportant) {
		if (!(obj instanceof RfFunction))
			return false;
		
		RfFunction that = (RfFunction) obj;
		List<RfVariable> thatVars = that.getArguments();
		List<RfVariable> thisVars = this.getArguments();
		
		// The default-value allowance applies if either side is a UNIVERSAL_SUBPROGRAM.
		boolean handleUniversal = populateCachedLists() || that.populateCachedLists();
		
		// check arguments
		if (thatVars != null && thisVars != null) {
			int size1 = thisVars.size();
			int size2 = thatVars.size();
			int maxSize = Math.max(size1, size2);
			
			for (int i = 0; i < maxSize; i++) {
				RfVariable arg2 = (i >= thatVars.size()) ? null : thatVars.get(i);
				RfVariable arg1 = (i >= thisVars.size()) ? null : thisVars.get(i);
				if (arg1 == null) {
					// the current one has fewer arguments; for a universal subprogram the other's next argument needs an initial value
					if ((arg2 != null) && (!handleUniversal || arg2.getInitialValue(false) ==  null)) {
						return false;
					}
					return true;
				} else if (arg2 == null) {
					// the current one has more arguments; for a universal subprogram its next argument needs an initial value
					if (handleUniversal && arg1.getInitialValue(false) !=  null) {
						return true;
					}
					return false;
				} else {
					IRfNamedElement arg2Type = arg2.getAssociatedType();
					IRfNamedElement arg1Type = arg1.getAssociatedType();
					// A missing type on the other side fails against a typed argument here. A
					// missing type on this side is left to equals or checkTypeCompatibility on the
					// other's type.
					if (arg2Type == null && arg1Type != null) {
						return false;
					} else if (typesAreImportant && ((arg2Type != null) && (!arg2Type.equals(arg1Type)) ) ) {
							return false;
					} else if (!typesAreImportant && ( (arg2Type!= null) && (!arg2Type.checkTypeCompatibility(arg1Type)) ) ) {
						return false;
					}
				}
			}
		}
		
		// check return types
		IRfNamedElement returnType2 = that.getAssociatedType();
		IRfNamedElement returnType1 = this.getAssociatedType();
		// If the other side has no return type, the two match only when this one has none either.
		if (returnType2 == null) {
			return returnType1 == null;
		} else if (typesAreImportant && !returnType2.equals(returnType1)) {
				return false;
		} else if (!typesAreImportant && !returnType2.checkTypeCompatibility(returnType1)) {
			return false;
		}

		return true;
	}

	/**
	 * Returns true only for UNIVERSAL_SUBPROGRAM; the result controls whether argument-count
	 * differences may be covered by initial values.
	 */
	private boolean populateCachedLists() {
		if (subprogramKind == UNIVERSAL_SUBPROGRAM)
			return true;
		else
			return false;
	}

	@Override
	public String getFullNameLabel() {
		// Appends "()" so labels show the element as a subprogram.
		return super.getFullNameLabel()+"()";
	}
	@Override
	public boolean checkEquals(Object other) {
		return equals(other);
	}

	@Override
	public String getCustomName() {
		// The custom name is the full key including the "@b:" section, so a prototype and its body
		// keep different custom names.
		return getFullName(false);
	}

	@Override
	public boolean isDeclaredBefore(int line, int col, int offset) {
		// A body with a distinct prototype uses the prototype's position, so calls placed between
		// the declaration and the body still resolve.
		if(!isPrototype()){
			RfFunction prototype = getPrototype();
			if(prototype != this){
				//a body is visible where its prototype is
				return prototype.isDeclaredBefore(line, col, offset);
			}
		}
		return super.isDeclaredBefore(line, col, offset);
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	public void deepClean() {
		super.deepClean();
		cachedImplementation=null;
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	public void removeDef(RfDefElement def) {
		super.removeDef(def);
		cachedImplementation=null;
	}
}
