package ro.evvono.vlogdt.model.reflection;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import ro.evvono.dvt.diagrams.bitfield.IBitFieldRegister;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;

/**
 * Internal reflect representation for classes
 * 
 */
public class RfClass extends RfOuterConstantsHolder implements IBitFieldRegister, IRfClassElement {

	/** a class extended or implemented by the current class */
	private static final class ClassParent implements Serializable {
		private static final long serialVersionUID = 2L;
		DataType fDataType;
		List<IHidObject> fArguments;
		transient RfClass fClass;
		transient RfField fParameter;
		transient RfHidAccessArgs fConstructorCall;

		ClassParent(DataType fDataType, List<IHidObject> fArguments) {
			this.fDataType = fDataType;
			this.fArguments = fArguments;
		}

		/**
		 * A parent counts as resolved when either the class or the parameter is set. Both are
		 * transient, so after deserialization this returns false until they are resolved again.
		 */
		boolean isComplete() {
			if (fClass == null && fParameter == null) {
				return false;
			}
			return true;
		}
	}

	/** extended type */
	private ClassParent fExtendedType;
	/** implemented types */
	private List<ClassParent> fImplementedTypes;

	/**
	 * Reports only when this class has no constructor of its own, no arguments on its extends
	 * clause, and a visible parent constructor with at least one argument lacking an initial
	 * value. For example, a parent new(int a, int b = 0) triggers it because 'a' has no default.
	 */
	private void checkImplicitConstructor(RfProject rfProject){
		//don't bother with classes the extend some type class static_call(param_list)
		List<IHidObject> extendedArguments = getExtendedArguments();
		if(extendedArguments != null ){
			return;
		}
		
		RfFunction funRe = getLocalMember(RfFunction.class,"new",false);
		if(funRe!=null){
			return;
		}
		//get super class function re
		RfClass superClass = getParent();
		if(superClass == null || superClass.isInsideEncrypted()){
			return;
		}
		funRe = superClass.getLocalMember(RfFunction.class,"new",false);
		if(funRe == null || funRe.isInsideEncrypted()){
			return;
		}
		List<IRfFieldElement> args = funRe.getArguments();
		if(args == null || args.isEmpty()){
			return;
		}
		// If every argument has a default, the implicit super.new() call needs no arguments and
		// nothing is reported.
		boolean allArgsAreDefault = true;
		for (IRfFieldElement rfField : args) {
			String initialValue = rfField.getInitialValue(false);
			if(initialValue != null){
				continue;
			}
			allArgsAreDefault = false;
			break;
		}
		if(allArgsAreDefault){
			return;
		}
		//now report
		RfDefElement definitionElement = getDeclaration();
		if(definitionElement == null){
			return;
		}
		
		//don't add this error for encrypted elements
		Set<?> encInfoSet = rfProject.getNamedElementsWithEncryptedCode();
		if(encInfoSet!=null && encInfoSet.contains(this)){
			return;
		}
		
		Map<String,Object> quickfixDataMap = new HashMap<String, Object>(4);
		//name of the class
		quickfixDataMap.put("QUICKFIX_ELEMENT_NAME", getName());
		//kind of quickfix
		quickfixDataMap.put("QUICKFIX_KIND", 69);
		
		// The error range covers the class name. A start offset of 120 with the name "foo" gives
		// an end offset of 123.
		rfProject.addSemanticError(1, "IMPLICIT_CONSTRUCTOR: Super class constructor ''{0}.new'' has non-default arguments",
				getLibPkgScope(),definitionElement.getStartOffset(),definitionElement.getStartOffset()+definitionElement.getName().length(), quickfixDataMap,
				definitionElement.getStartLine(), definitionElement.getParserPath(), superClass.getName());
	}
	
	private void addDefaultConstructors(RfProject rfProject,boolean addError){
		//if there is no constructor no default args constructors are needed
		RfFunction funReNew = getLocalMember(RfFunction.class, "new", false);
		if(funReNew==null){
			return;
		}
		RfDefElement defFun =funReNew.getDeclaration();
		if(defFun==null){
			return;
		}
		//search parent class for constructors
		RfClass parentRf = getParent();
		if(parentRf==null){
			return;
		}
		RfFunction parentFunc = parentRf.getLocalMember(RfFunction.class, "new",false);
		if(parentFunc == null || parentFunc.isInsideEncrypted()){
			return;
		}
		List<RfField> parentArgs = parentFunc.getArgumentsWithPrefix("",2);
		if(parentArgs.isEmpty()){
			return;
		}
		//create default arguments constructor for each constructor declaration
		boolean errorReported = true;
		Collection<RfDefElement> funDefs = funReNew.getDeclarations();
		for (RfDefElement rfDefElement : funDefs) {
			if(!(rfDefElement instanceof RfFunctionDef)){
				continue;
			}
			LineInfo args = ((RfFunctionDef) rfDefElement).getDefaultLineInfo();
			if(args==null){
				// A declaration without default line info stops processing of all remaining
				// declarations, not just this one.
				return;
			}
			
			//report that the current class does not extend another class
			if(errorReported && getExtendedType()==null ){
				errorReported = false;
				ParserPath parserPath = defFun.getParserPath();
				int line = defFun.getStartLine();
				int offset = defFun.getStartOffset();
				int endOffset = offset + defFun.getName().length();
				if(addError){
					rfProject.addSemanticError(1, "ILLEGAL_DEFAULT_IN_CONSTRUCTOR: Class ''{0}'' does not extend another class",
							getLibPkgScope(), offset, endOffset, null, line, parserPath, getName());
				}
				return;
			}
			// One default constructor def is created per RfFunctionDef and attached to it as a
			// child.
			RfDefaultConstructorDef defaultConstructorDef = new RfDefaultConstructorDef(getFile(), "default", args, args, null, null,rfDefElement.isInsideEncrypted());
			defaultConstructorDef.setParentDef(rfDefElement);
			rfDefElement.addChild(defaultConstructorDef);
			//for each argument in parent constructor create arguments in current constructor
			for (RfField parentArgRe : parentArgs) {
				//search the argument in the current constructor by name
				RfField parentArgReInCurrenClass = funReNew.getLocalMember(RfField.class, parentArgRe.getName(), true);
				if(parentArgReInCurrenClass!=null){
					//an argument already created for a default constructor only gets the new declaration
					if((parentArgReInCurrenClass.getDeclaration() instanceof RfDefaultConstructorDef)){
						parentArgReInCurrenClass.addDeclaration(defaultConstructorDef);
						continue;
					}
					
					ParserPath parserPath = rfDefElement.getParserPath();
					int line = parentArgReInCurrenClass.getLine();
					int offset = parentArgReInCurrenClass.getOffset();
					int endOffset = offset + parentArgReInCurrenClass.getName().length();
					if(addError){
						rfProject.addSemanticError(1, "ILLEGAL_DEFAULT_IN_CONSTRUCTOR: Argument ''{0}'' already exists in parent constructor",
								getLibPkgScope(), offset, endOffset, null, line, parserPath, parentArgReInCurrenClass.getName());
					}
					continue;
				}
				String initialValue = parentArgRe.getInitialValue(false);
				if(initialValue!=null){
					// The initial value is looked up as a field name in the parent. A 'local'
					// field there cannot be used as the default in this class's constructor, so
					// that argument is not copied.
					RfField parentArgReIfType = parentRf.getLocalMember(RfField.class, initialValue, true,false);
					if(parentArgReIfType!=null && parentArgReIfType.isPrivate()){
						
						ParserPath parserPath = rfDefElement.getParserPath();
						int line = rfDefElement.getStartLine();
						int offset = rfDefElement.getStartOffset();
						int endOffset = offset + rfDefElement.getName().length();
						if(addError){
							rfProject.addSemanticError(1, "ILLEGAL_DEFAULT_IN_CONSTRUCTOR: Initial value ''{0}'' of parent constructor field ''{1}'' is a 'local' member",
									getLibPkgScope(), offset, endOffset, null, line, parserPath, initialValue, parentArgRe.getName());
						}
						continue;
					}
				}
				// The copy of the parent argument becomes a member of the current constructor,
				// declared by the default constructor def.
				RfField newArgRfField = new RfField(parentArgRe);
				newArgRfField.addDeclaration(defaultConstructorDef);
				funReNew.addMember(newArgRfField);
			}
			
		}
	}

	@Override
	public void elaborateConstants(ELManager elManager) {
		//Elaborate(/extract constants) parameters in super class before current class
		//same for implemented interfaces
		if(fExtendedType!=null && fExtendedType.fClass != null){
			RfPackage rfPackage = fExtendedType.fClass.getEnclosingScope(RfPackage.class);
			if(rfPackage!=null){
				rfPackage.elaborateConstants(elManager);
			} else {
				RfLibrary rfLibrary = fExtendedType.fClass.getEnclosingLibrary();
				if(rfLibrary!=null){
					rfLibrary.elaborateConstants(elManager);
				}
			}
		}
		
		if(fImplementedTypes!=null){
			for (ClassParent classParent : fImplementedTypes) {
				if(classParent==null || classParent.fClass == null){
					continue;
				}
				RfPackage rfPackage = classParent.fClass.getEnclosingScope(RfPackage.class);
				if(rfPackage!=null){
					rfPackage.elaborateConstants(elManager);
					continue;
				}
				RfLibrary rfLibrary = classParent.fClass.getEnclosingLibrary();
				if(rfLibrary!=null){
					rfLibrary.elaborateConstants(elManager);
				}
			}
		}

		//dont elaborate parameters inside specialized classes
		if(shouldBeSpecialized()){
			return;
		}
		
		//When elaborating inside types, elaborate the inner class bodies as well
		boolean elaborateInnerScopes = false;
		// When types or inner scopes are already being elaborated, inner classes are walked
		// without computing their constants here.
		if(elManager.isElaboratingTypes()){
			elaborateInnerScopes = true;
		} else if(elManager.isElaboratingInnerScopes()){
			elaborateInnerScopes = true;
		} else {
			// Only one thread at a time builds and fills the inner scope map for this class.
			synchronized(this){
				//get the classes defined inside the current class
				List<IRfInnerConstantsHolder> innerConstantsHolders = getInnerScopesWithConstants();
				if(!innerConstantsHolders.isEmpty()){
					// Keys are compared by reference, so distinct inner holders stay separate even
					// if they compare equal.
					Map<IRfNamedElement, ELParamValues> innerScopeParametersMap = new IdentityHashMap<IRfNamedElement, ELParamValues>(innerConstantsHolders.size()); 
					for (IRfInnerConstantsHolder rfInnerConstantsHolder : innerConstantsHolders) {
						//create parameters instances for inner constants holders
						ELParamValues paramsValForHolder = ELParamValues.createEmpty(true);
						innerScopeParametersMap.put(rfInnerConstantsHolder, paramsValForHolder);
						//add the parameters for the inner constant holder to the current manager
						elManager.addParamValues(rfInnerConstantsHolder, innerScopeParametersMap.get(this));
						//recursively compute constants of inner holder
						rfInnerConstantsHolder.computeConstants(null, elManager, innerScopeParametersMap);					
					}
					// Runs only after all inner holders are computed, so the normalized values
					// reflect everything collected.
					for(Map.Entry<IRfNamedElement, ELParamValues> entry : innerScopeParametersMap.entrySet()){
						//normalize the collected values of each inner scope and add them to the manager
						elManager.addParamValues(entry.getKey(), ELUtils.normalizeValues(entry.getValue()));
					}
					elaborateInnerScopes = true;
				}
			}
		}
		//elaborate inside inner classes
		if(elaborateInnerScopes){
			elaborateInnerClasses(elManager);
		}
	}

	private void checkOverriddenFunctions(RfProject rfProject, ConfigInfo configInfo){
		Set<String> myFuncNamesSet = new HashSet<String>();
		HashMap<String, RfFunction> prefixFuncMap = new HashMap<String,RfFunction>();
		List<RfFunction> localMembers = getLocalMembers(RfFunction.class);
		for (RfFunction rfFunction : localMembers) {
			// Predefined and encrypted functions are neither checked nor used as override
			// candidates.
			if(rfFunction instanceof RfPredefinedFunction){
				continue;
			}
			//dont report encrypted functions
			if(rfFunction.isInsideEncrypted()){
				continue;
			}
			String functionName = rfFunction.getName();
			myFuncNamesSet.add(functionName);
			prefixFuncMap.put(functionName, rfFunction);
		}
		if(myFuncNamesSet.isEmpty()){
			return;
		}
		RfClass currentClassBg = this;
		// Walks the ancestors nearest first. A name is removed once it has been checked against
		// the nearest ancestor that declares it virtual or pure, so each function is compared only
		// with its closest overridden version. The loop stops early once every name has been
		// matched.
		while( (currentClassBg = currentClassBg.getParent()) != null && !myFuncNamesSet.isEmpty()) {
			// This works on a copy because retainAll would otherwise shrink myFuncNamesSet.
			// Iterating the copy also allows removing names from myFuncNamesSet inside the loop.
			Set<String> reportedFuncNames = new HashSet<String>(myFuncNamesSet); 
			
			Set<String> parentFunNames = getVirtualAndPureFuncNames(currentClassBg);
			if(parentFunNames==null || parentFunNames.isEmpty()){
				continue;
			}
			reportedFuncNames.retainAll(parentFunNames);
			for (String functionName : reportedFuncNames) {
				RfFunction parentFunction = currentClassBg.getLocalMember(RfFunction.class, functionName, true);
				RfFunction myFunction = prefixFuncMap.get(functionName);
				if(myFunction==null || parentFunction==null){
					continue;
				}
				//stop at XVM field automation functions
				if(RfXvmFactory.isXVMFieldAutomationFunction(myFunction)){
					// Returns from the whole check, so the remaining names and any further
					// ancestors are not examined.
					return;
				}
				checkOverrideCompatibility(rfProject, parentFunction, myFunction,getLibPkgScope(),configInfo);
				//remove from pending search
				myFuncNamesSet.remove(functionName);
			}
		}
	}

	private Set<String> getVirtualAndPureFuncNames(RfClass rfClass){
		Set<String> parentVirtualFunNames = rfClass.getVirtualFuncNames();
		Set<String> parentPureVirtualFunNames = rfClass.getPureFuncNames();
		
		// When one set is empty, the parent's own set is returned as is. The caller copies it
		// before calling retainAll. The result can be null when both are absent, which the caller
		// handles.
		if(parentVirtualFunNames==null || parentVirtualFunNames.isEmpty()){
			return parentPureVirtualFunNames;
		} else if(parentPureVirtualFunNames==null || parentPureVirtualFunNames.isEmpty()){
			return parentVirtualFunNames;
		} 
		Set<String> result = new HashSet<String>();
		result.addAll(parentVirtualFunNames);
		result.addAll(parentPureVirtualFunNames);
		return result;
	}
	private void checkOverrideCompatibility(RfProject rfProject, RfFunction parentFun, RfFunction currentFun, LibraryPackageScope libPkgScope, ConfigInfo configInfo){
		RfDefElement defRe = currentFun.getDeclaration();
		//dont bother with encrypted things
		if(defRe == null || defRe.isInsideEncrypted() || parentFun.isInsideEncrypted()){
			return;
		}
		//get def file class
		RfFileDef defFile = defRe.getDefFile();
		if(defFile==null){
			return;
		}
		ParserPath currentPath = defFile.getParserPath();
		RfDefElement defElParentFun = parentFun.getDeclaration();
		if(defElParentFun == null){
			return;
		}
		boolean parentTask = parentFun.isTask();
		boolean currTask = currentFun.isTask();
		//report task override function error
		int line = defRe.getStartLine();
		// Message names are the class name plus the function name. The parent function is prefixed
		// by its nearest enclosing module, interface, program or class.
		String currentFuncFullName = getName()+"."+currentFun.getName();
		String parentFuncFullName = parentFun.getEnclosingScopeName(RfModule.class,RfInterface.class,RfProgram.class,RfClass.class,RfSpecializedClass.class)+"."+parentFun.getName();
		
		Map<String, Object> errorData = new HashMap<String, Object>(4);
		errorData.put("QUICKFIX_KIND", 40);
		errorData.put("QUICKFIX_ELEMENT_NAME", currentFun.getName());
		errorData.put("QUICKFIX_SCOPE_ELEMENT_PATH",RfElementPath.path(parentFun).toString());
		
		// A task/function kind mismatch ends the check, so the return type, argument and qualifier
		// checks are skipped.
		if(parentTask && !currTask){
			rfProject.addSemanticError(1, "OVERRIDE_VIRTUAL_METHOD: Function ''{0}'' overrides task ''{1}''",
					libPkgScope, defRe.getStartOffset(), defRe.getStartOffset()+currentFun.getName().length(), errorData,
					line, currentPath, currentFuncFullName,parentFuncFullName);
			return;
		} else if(!parentTask && currTask){
			rfProject.addSemanticError(1, "OVERRIDE_VIRTUAL_METHOD: Task ''{0}'' overrides function ''{1}''",
					libPkgScope, defRe.getStartOffset(), defRe.getStartOffset()+currentFun.getName().length(), errorData,
					line, currentPath,currentFuncFullName,parentFuncFullName);
			return;
		}
		//report return value mismatch
		checkReturnTypeMatch(rfProject, currentPath, parentFun, currentFun, libPkgScope, parentFuncFullName, currentFuncFullName,configInfo);
		//report arguments mismatch
		checkOverrideArguments(rfProject,defElParentFun,defRe,parentFun,currentFun,currentPath,libPkgScope,configInfo);
		//report qualifier mismatch
		checkQualifierMatch(rfProject, currentPath, parentFun, currentFun, libPkgScope, parentFuncFullName, currentFuncFullName);
	}
	
	/**
	 * Protected is tested before private. Private members are shown as 'local'.
	 */
	private String getQualifierName(RfElement rfElement){
		if(rfElement.isProtected()){
			return "protected";
		} else if(rfElement.isPrivate()){
			return "local";
		} else {
			return "public";
		}
	}
	private void checkQualifierMatch(RfProject rfProject, ParserPath currentPath,
			RfFunction parentFun, RfFunction currentFun, LibraryPackageScope libPkgScope,
			String parentFuncFullName, String currentFuncFullName) {
		String parentQualifier = getQualifierName(parentFun);
		String currentQualifier = getQualifierName(currentFun);
		if(!parentQualifier.equals(currentQualifier)){
			RfDefElement defRe = currentFun.getDeclaration();
			
			Map<String, Object> errorData = new HashMap<String, Object>(4);
			errorData.put("QUICKFIX_KIND", 57);
			errorData.put("QUICKFIX_ELEMENT_NAME", currentFun.getName());
			errorData.put("QUICKFIX_SCOPE_ELEMENT_PATH",RfElementPath.path(parentFun).toString());
			
			rfProject.addSemanticError(2, "OVERRIDE_VIRTUAL_METHOD: Qualifier ''{0}'' of method ''{1}'' does not match qualifier ''{2}'' of overridden ''{3}''",
					libPkgScope, defRe.getStartOffset(), defRe.getStartOffset()+currentFun.getName().length(), errorData,
					defRe.getStartLine(), currentPath,currentQualifier,currentFuncFullName,parentQualifier,parentFuncFullName);
		}
	}


	private void checkReturnTypeMatch(RfProject rfProject,
			ParserPath currentPath, RfFunction parentFun,
			RfFunction currentFun, LibraryPackageScope libPkgScope,
			String parentFuncFullName, String currentFuncFullName, ConfigInfo configInfo) {
		String implicitClassName = parentFun.implicitTypeName();
		// Both casts assume function declarations are RfFunctionDef.
		DataType parentReturnType = ((RfFunctionDef)parentFun.getDeclaration()).getTypeInfoOrImplicit(implicitClassName,parentFun);
		
		RfDefElement currentDef = currentFun.getDeclaration();
		DataType currentReturnType = ((RfFunctionDef)currentDef).getTypeInfoOrImplicit(implicitClassName,currentFun);
		// Records the reference before the early returns, so every checked override registers its
		// name.
		addReferenceToIdentifierName(currentFun.getName());
		if(currentReturnType == null || parentReturnType == null){
			return;
		}
		// Identical type names never produce an error. Otherwise, a void on either side is
		// reported regardless of the compatibility test below.
		if(currentReturnType.equalsDataTypeTypeName(parentReturnType)){
			return;
		}
		
		String currentTypeName = currentReturnType.getTypeName("logic",null);
		String parentTypeName = parentReturnType.getTypeName("logic",null);
		
		// The error range spans the return type name in the current declaration.
		int offset = currentReturnType.getOffset();
		int endOffset = offset+currentTypeName.length();
		
		//for void type errors give errors
		Map<String, Object> errorData = new HashMap<String, Object>(4);
		errorData.put("QUICKFIX_KIND", 40);
		errorData.put("QUICKFIX_ELEMENT_NAME", currentFun.getName());
		errorData.put("QUICKFIX_SCOPE_ELEMENT_PATH",RfElementPath.path(parentFun).toString());
		
		if("void".equals(currentReturnType.getType()) || "void".equals(parentReturnType.getType())){
			rfProject.addSemanticError(1, "OVERRIDE_VIRTUAL_METHOD: Return data type ''{0}'' of method ''{1}'' does not match ''{2}'' of overridden ''{3}''",
					libPkgScope, offset, endOffset, errorData,
					currentDef.getStartLine(), currentPath,currentTypeName,currentFuncFullName,parentTypeName,parentFuncFullName);
		}
		if(areReturnTypesCompatible(parentReturnType,currentReturnType,parentFun,currentFun,false,configInfo)){
			return;
		}
		
		rfProject.addSemanticError(1, "OVERRIDE_VIRTUAL_METHOD: Return data type ''{0}'' of method ''{1}'' does not match ''{2}'' of overridden ''{3}''",
				libPkgScope, offset, endOffset, errorData,
				currentDef.getStartLine(), currentPath,currentTypeName,currentFuncFullName,parentTypeName,parentFuncFullName);
	}

}
