/*
 * Resolves the one model element named at a cursor offset in an editor document, for use in
 * tooltips. resolveAt reads text back from the offset with a tokenizer, parses it either as an
 * expression or with the SLN grammar, and walks the tree with a walker that calls back into the
 * lookup hooks overridden here. The hooks return either null or a one-element array, and several
 * always return null. The offset and tokenizer fields are replaced during resolveAt, and lastText
 * and lookupOnly are set after parsing and before the walk, so the hooks the walker calls see
 * those values. typeLookupEnabled decides whether struct and enum results are wrapped together
 * with the subtype or field they came from.
 */
package ro.evvono.edt.base.r2lparser;

import antlr.collections.AST;

import java.io.File;
import java.util.List;

import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.FullName;
import ro.evvono.edt.base.model.reflection.IRfScope;
import ro.evvono.edt.base.model.reflection.RfArg;
import ro.evvono.edt.base.model.reflection.RfCoverLayer;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfEnum;
import ro.evvono.edt.base.model.reflection.RfEvent;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfListType;
import ro.evvono.edt.base.model.reflection.RfMacro;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfScalarType;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.RfVar;
import ro.evvono.edt.base.model.reflection.util.RfWNamedElementAndScope;

/**
 * Resolves the element under the cursor for tooltips
 */
public class R2LTooltipManager extends R2LManager{

	/** if true, results are wrapped together with their enclosing field or subtypes */
	private boolean typeLookupEnabled;

	/** the name under the cursor is followed by a call: it is looked up as a method */
	private boolean lastText;

	/** the name under the cursor is followed by a qualifier: events are not looked up */
	private boolean lookupOnly;

	/** set by callers that resolve while no compilation runs */
	private boolean noCompilationPhase;
	
	/**
	 * All flags start false: typeLookupEnabled and noCompilationPhase change only through their
	 * setters, while lastText and lookupOnly are overwritten by each resolveAt call.
	 */
	public R2LTooltipManager(RfProject project, IRfScope scope, String cpkg, ParserPath editorParser, IDocument doc, int offset, int variableModifiers) {
		super(project, scope, cpkg, editorParser, doc, offset, variableModifiers);
	}
	
	/**
	 * Set this before resolveAt, because resolveType, findFieldType and findMemberEnum read it
	 * while the walker runs.
	 */
	public void setTypeLookupEnabled(boolean enabled) {
		this.typeLookupEnabled = enabled;
	}

	public void setNoCompilationPhase(boolean noCompilationPhase) {
		this.noCompilationPhase = noCompilationPhase;
	}

	/**
	 * Uses the whitespace adjustment of resolveAt, so a cursor placed right before a word still
	 * resolves that word.
	 */
	@Override
	public RfWNamedElementAndScope computeElement() {
		return resolveAt(false);
	}
	
	/**
	 * @param ignoreSpace should use the same offset, despite the whitespace
	 */
	public RfWNamedElementAndScope resolveAt(boolean ignoreSpace) {
		// Any exception thrown while tokenizing, parsing or walking is logged, and the method then
		// returns null.
		try {
		// Both offset-1 and offset are read below, so the offset must lie strictly inside the
		// document; for a 10-character document only offsets 1 to 9 pass.
		if (scope == null || offset <= 0 || offset >= document.getLength())
			return null;
		// if the cursor is inside whitespace, only the scope is returned
		if (!ignoreSpace && Character.isWhitespace(document.getChar(offset-1))) {
			// Whitespace on both sides of the cursor means no word is under it, so only the
			// enclosing scope is returned.
			if (Character.isWhitespace(document.getChar(offset)))
				return new RfWNamedElementAndScope(null, scope);
			// The cursor sits just before a word, so it moves one step into it; in "x foo" with
			// the cursor at 2, the offset becomes 3 and the backward read covers the 'f'.
			offset ++;
		}
		
		R2LResultContainer rc = null;
		// Wraps the stored scope as the starting context that the walker narrows as it resolves
		// qualifiers.
		R2LScopeContainer scopeContainer = new R2LScopeContainer(scope);
		
		// The tokenizer is built at the possibly advanced offset, and the offset it reads back
		// from (the end of the word under the cursor) then replaces the field, so every later
		// lookup in this resolution works from there rather than from the cursor.
		tokenizer = new R2LTokenizer(project, module, document, offset, true);
		offset = tokenizer.getEnd();
		R2LParser parser = new R2LParser(tokenizer, true);
		// Tree nodes are built as R2LTreeNode, the node type that hooks such as
		// getStructOrSubtypeProposals receive as lists.
		parser.setASTNodeClass(R2LTreeNode.class);
		// The walker is given this manager, so every lookup it makes during the walk lands in the
		// overrides below.
		R2LWalker walker = new R2LWalker(this);
		
		// The grammar is chosen by the project's mode; both paths leave their tree in
		// parser.getAST().
		if (project.isInSLNMode())
			parser.parseSln();
		else
			parser.parseExpression(null);
		
		// These are read from the tokenizer only after parsing and before the walk: lastText makes
		// getTypeMemberProposals and getBitListProposals look for methods, and lookupOnly makes
		// getMemberProposals skip events.
		lastText = tokenizer.isCallStyle();
		lookupOnly = tokenizer.isQualified();
		
		AST startAST = parser.getAST();
		
		if (startAST != null) {
			// The walker gets the same token list the parser consumed, so it can relate tree nodes
			// back to the text.
			walker.tokens = tokenizer.tokens;
			rc = walker.walk(startAST, scopeContainer);
		}
		
		// Only the first candidate is kept; its enum-context flag is derived from both the
		// candidate and the rule the walker ended in.
		if (rc != null && rc.candidates != null && rc.candidates.length > 0) {
			RfWNamedElementAndScope retval = new RfWNamedElementAndScope(rc.candidates[0], rc.scope, isEnumContext(rc.candidates[0], rc.rule));
			retval.setScopeDeterminant(rc.scopeDeterminant);
			return retval;
		}
		// When nothing named matched but the walker still reached a scope, that scope is returned
		// without an element.
		if (rc!=null && rc.scope!=null) {
			RfWNamedElementAndScope retval = new RfWNamedElementAndScope(null, rc.scope, isEnumContext(null, rc.rule));
			retval.setScopeDeterminant(rc.scopeDeterminant);
			return retval;
		}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		// Reached when the offset is out of range, the parser built no tree, the walker found
		// neither candidate nor scope, or an exception was logged.
		return null;
	}
	
	/**
	 * True when the result is already an R2LEnumAndScope wrapper, or when the walker's rule number
	 * is one of the fixed values listed below.
	 */
	private boolean isEnumContext(RfNamedElement result, int AEType) {
		if (result instanceof R2LEnumAndScope) return true;
		switch (AEType) {
		case 156:
		case 157:
		case 158:
		case 160:
		case 163:
		case 165:
		case 166:
		case 170:
		case 179:
		case 181:
		case 183:
			return true;
		}
		return false;
	}

	@Override
	public R2LResultContainer computeProposals() {
		return null;
	}
	
	@Override
	public RfNamedElement[] getStructProposals(String text, String prefix, String name, String typeName, String suffix) {
		boolean explicitPackage = true;
		if (name == null) {
			name = currentPackage;
			explicitPackage = false;
		}

		RfType result = project.getType(name, explicitPackage, 1, typeName, -1);
		if (result == null)
			return null;
		return new RfNamedElement[] {result};
	}

	@Override
	public RfNamedElement[] getPreprocessingProposals(String name) {
		RfMacro result = project.getPreproc(name);
		return new RfNamedElement[] {result};
	}

	@Override
	public RfNamedElement[] getEmptyProposalsWithFlag(String pkg, String aPrefix, boolean flag) {
		boolean explicitPackage = true;
		if (pkg == null) {
			pkg = currentPackage;
			explicitPackage = false;
		}
		RfType result = project.getType(pkg, explicitPackage, 1, aPrefix, -1);
		if (result == null)
			return null;
		return new RfNamedElement[] {result};
	}

	@Override
	public RfNamedElement[] getEnumProposals(R2LScopeContainer scopeContainer, List<String> fieldsPrefixes, String name) {
		if (scopeContainer == null || scopeContainer.scope == null)
			return null;
		RfEnum result = scopeContainer.scope.getEnumWithPrefix(1, name);
		if (result == null)
			return null;
		return new RfNamedElement[] {result};
	}

	@Override
	public RfNamedElement[] getCoverItemOptionProposals(String name) {
		return getTypeMemberProposals(new R2LScopeContainer(scope), currentPackage, null, name, false);
	}

	@Override
	public RfNamedElement[] getPackageOrFieldProposals(R2LScopeContainer scopeContainer, String code, String name) {
		if (scopeContainer == null || scopeContainer.scope == null)
			return null;
		IRfScope parentScope = scopeContainer.scope;
		int visibilityFlag = 31;
		
		if (name.endsWith("$"))
			name = name.substring(0, name.length()-1);

		RfField result= parentScope.getFieldWithPrefix(currentPackage, getEnclosingStruct(scope), 1, name, visibilityFlag);
		if (result == null)
			return null;
		return new RfNamedElement[] {result};
	}

	@Override
	/**
	 * for sln grammar
	 */
	public RfNamedElement[] getNoProposals(R2LScopeContainer scopeContainer, String name) {
		if (scopeContainer == null || scopeContainer.scope == null)
			return null;
		
		if (scopeContainer.scope instanceof RfStructLayer == false)
			return null;
		RfStructLayer acLayer = (RfStructLayer) scopeContainer.scope;
		
		RfStruct struct;
		RfNamedElement se = acLayer.getNamedElement();
		//se should be the struct containing the action
		if ((se instanceof RfStruct) && ((RfStruct)se).isSLNAction()) {
			struct = (RfStruct)acLayer.getNamedElement();
		} else return null;
		
		RfField result= struct.getEnclosingScope().getFieldWithPrefix(currentPackage, struct.getSLNEnclosingComponent(), 1, name, 31);
		if (result == null)
			return null;
		return new RfNamedElement[] {result};
	}

	
	@Override
	public RfNamedElement[] getMemberProposals(R2LScopeContainer scopeContainer, String qualifier, String packageName, String name, boolean first, boolean second) {
		if (scopeContainer == null || scopeContainer.scope == null)
			return null;
		IRfScope parentScope = scopeContainer.scope;
		RfStruct currentStruct = getEnclosingStruct(scope);
		if (qualifier == null)
			qualifier = currentPackage;
		else if (packageName == null) {
			if (project.getPackage(qualifier) == null) {
				parentScope = project.getType(currentPackage, false, 1, qualifier, Integer.MAX_VALUE);
				qualifier = currentPackage;
			}
		} else {
			parentScope = project.getType(qualifier, false, 1, packageName, Integer.MAX_VALUE);
		}
		// A qualifier or package that names no type leaves the scope null, and the lookup stops
		// here.
		if (parentScope == null)
			return null;
		
		RfEvent result;
		if (lookupOnly) result = null;
		else result = parentScope.getEventWithPrefix(qualifier, currentStruct, 1, name, 31);
		
		if (result == null) {
			return getTypeMemberProposals(scopeContainer, qualifier, packageName, name, false);
		}
		return new RfNamedElement[] {result};
	}

	@Override
	public RfNamedElement[] getCoverVariableProposals(R2LScopeContainer scopeContainer, List<String> coverVarPrefixes, String variableName) {
		if (scopeContainer == null || scopeContainer.scope == null)
			return null;
		IRfScope scope = scopeContainer.scope;

		//find the cover section enclosing the current scope
		while (scope != null) {
			if (scope instanceof RfCoverLayer)
				break;
			scope = scope.getEnclosingScope();
		}
		if (scope == null || scope instanceof RfCoverLayer == false)
			return null;

		RfVar variable = scope.getVariableWithPrefix(Integer.MAX_VALUE, 1, variableName);
		if (variable == null)
			return null;
		return new RfNamedElement[] {variable};
	}

	
		
	@Override
	public RfNamedElement[] getTypeMemberProposals(R2LScopeContainer scopeContainer, String qualifier, String packageName, String name, boolean first) {
		if (scopeContainer == null || scopeContainer.scope == null)
			return null;

		IRfScope parentScope = scopeContainer.scope;
		//get the current struct context
		RfStruct currentStruct = getEnclosingStruct(scope);

		// explicitPackage ends up true only when the qualifier names an existing package or a
		// packageName is given.
		boolean explicitPackage = false;
		if (qualifier == null)
			qualifier = currentPackage;
		else if (packageName == null) {
			if (project.getPackage(qualifier) != null)
				explicitPackage = true;
			else {
				parentScope = project.getType(currentPackage, false, 1, qualifier, Integer.MAX_VALUE);
				qualifier = currentPackage;
			}
		} else {
			parentScope = project.getType(qualifier, false, 1, packageName, Integer.MAX_VALUE);
			explicitPackage = true;
		}
		if (parentScope == null)
			return null;
		

		RfNamedElement result = null;
		
		// The base name without the "$" is searched as a variable, then an argument, then a field.
		if (name.endsWith("$")) {
			String baseName = name.substring(0, name.length()-1);
			
			result = parentScope.getVariableWithPrefix(variableFlags, 1, baseName);
			if (result == null)
				result = parentScope.getArgumentWithPrefix(1, baseName);
			if (result == null)
				result = parentScope.getFieldWithPrefix(qualifier, currentStruct, 1, baseName, 31);
			
			if (lastText && result!=null && 
					((RfField)result).getDirection()!=1) {
				result.getName();
				result.getDeclaration(false);
			}
		} else if (lastText) {
			result = parentScope.getMethodWithPrefix(qualifier, currentStruct, 1, name, 31);
			if (result == null)
				result = project.getGlobalMethodWithPrefix(currentPackage, 1, name);
			if (result == null) 
				result = project.getType(qualifier, explicitPackage, 5, name, -1);
		} else {
			
			result = parentScope.getEnumWithPrefix(1, name);
			if (result == null)
				result = parentScope.getVariableWithPrefix(variableFlags, 1, name);
			if (result == null)
				result = parentScope.getArgumentWithPrefix(1, name);
			if (result == null)
				result = parentScope.getFieldWithPrefix(qualifier, currentStruct, 1, name, 31);
			
			// Methods are searched in this non-call branch only when the scope is a list type.
			if (result == null && parentScope instanceof RfListType) {
				result = parentScope.getMethodWithPrefix(qualifier, currentStruct, 1, name, 31);
			}
			if (result == null)
				result = parentScope.getEventWithPrefix(qualifier, currentStruct, 1, name, 31);
			if (result == null)
				result = parentScope.getExpectWithPrefix(qualifier, currentStruct, 1, name, 31);
			if (result == null)
				result = parentScope.getMeImplicitVariable(1, name);
			if (result == null)
				result = parentScope.getCompImplicitVariable(project, 1, name);
			if (result == null)
				result = project.getGlobalFieldWithPrefix(currentPackage, 1, name);
			
			// resolveType gets a null scope and start position 0, so when no type matches, its
			// struct-layer branch is not taken.
			if (result == null)
				result = resolveType(null, qualifier, explicitPackage, false, name, -1, false, 0);
			if (result == null)
				result = project.getType(qualifier, explicitPackage, -1, name, -1);
			
			if (result == null)
				result = project.getPreproc(name);
			//pre-defined macros
			if (result == null && currentStruct==null)
				result = project.getMacro(name+"'type");
			if (result == null && currentStruct==null)
				result = project.getMacro(name+"'exp");
			if (result == null && currentStruct==null)
				result = project.getMacro(name+"'action");
			if (result == null && currentStruct==null)
				result = project.getMacro(name+"'statement");
			if (result == null && currentStruct==null)
				result = project.getMacro(name+"'struct_member");
			if (result == null && currentStruct==null)
				result = project.getMacro(name+"'cover_item");
			if (result == null && currentStruct==null)
				result = project.getMacro(name+"'command");
		}
		// As a last resort in a struct scope, the name is matched against the struct's members and
		// the enum values of their scalar types.
		if (result == null && parentScope instanceof RfStruct)
			result = findMemberEnum((RfStruct)parentScope, parentScope.getDeterminant(), false, name);
		if (result == null)
			return null;
		return new RfNamedElement[] {result};
	}
	
	/**
	 * @param enumName this is the name we look for
	 */
	private RfNamedElement findMemberEnum(RfStruct struct, Determinant determinant, boolean onlyPublic, String enumName) {
		// Scans the struct's members as fields, in list order; a field whose name equals the
		// searched name is returned as it is, and otherwise the first scalar-typed field with a
		// matching enum supplies the result.
		List fields = struct.getMembersWithPrefix(false, 2, determinant, currentPackage, getEnclosingStruct(scope), 2, "", 31);
		if (fields == null) 
			return null;
		String findsStartsWith = enumName;
		String find = enumName;
		for (RfField field : (List<RfField>) fields) {
			// a field with exactly this name matches as well
			if (field.getName().equals(find)) return field;
			RfType type = field.getAssociatedType();
			if (type==null || type instanceof RfScalarType==false) continue;
			RfEnum result = ((RfScalarType)type).getEnumWithPrefix(1, findsStartsWith);
			if (result == null) continue;
			// The enum is wrapped with the field that owns it only when type lookup is enabled and
			// onlyPublic is false.
			if (onlyPublic || typeLookupEnabled==false)
				return result;
			else
				return new R2LEnumAndScope(project, result, field);
		}
		return null;
	}
	
	/**
	 * Resolves a type name; when type lookup is enabled, the subtype
	 * determinant written before the type is kept with the result
	 */
	private RfNamedElement resolveType(IRfScope scope, String qualifier, boolean explicitPackage, boolean onlyPublic, String name, int visibleFlags, boolean skipWithMembers, int from) {
		// Without a tokenizer, only the plain type lookup is done.
		RfType result = project.getType(qualifier, explicitPackage, -1, name, -1);
		if (tokenizer == null)
			return result; //just get the type
		if (result != null) {
			// Only a struct found while type lookup is enabled goes on to subtype handling.
			if (!typeLookupEnabled || (result instanceof RfStruct == false) )
				return result;
			RfStruct type = (RfStruct)result; 
			// The text read back before the type is treated as its subtype prefix.
			R2LToken tok = tokenizer.readUntilDelimiter(skipWithMembers, from);
			if (tok == null)
				return type; //something has to be returned
			
			String subType = tok.getText();
				
			// Text after the type name is cut off: for "small packet x" and type "packet", indexOf
			// gives 6, so the text becomes "small packet"; text that begins with the type name is
			// left as it is.
			if (subType.indexOf(type.getName())>0)  //strip the trailing words, if any
				subType = subType.substring(0, subType.indexOf(type.getName())+type.getName().length());
			Determinant typeDeterminant = new Determinant(subType);
			
			// The type is wrapped with its determinant only when that determinant names this same
			// type.
			if (typeDeterminant.getName().equals(type.getName()))
				return new R2LTypeAndSubtypes(project, type, type, typeDeterminant);
			else return type;
		} 
		
		RfNamedElement overAllResult = null;
		// it can be any of the enums in the specified type
		R2LToken tok = tokenizer.readUntilDelimiter(skipWithMembers, from);
		if (tok != null) {
			String structName = tok.getText();
			// A trailing "is" or "is instance" is removed, so "packet is instance" becomes
			// "packet".
			structName = structName.replaceAll("\\s+is(\\s+instance)?$", "");
			//if not in a struct member context, then this type is OK
			if (skipWithMembers || (scope instanceof RfStructLayer == false)) {
				boolean usePackage = structName.contains("::");
				String packageName = usePackage ? extractPrefix(structName) : qualifier;
				Determinant originalTypeDeterminant = new Determinant(structName);
				RfStruct referencedType = (RfStruct) project.getType(packageName, usePackage, 1, originalTypeDeterminant.getName(), -1);
				// The struct's enums are searched only when the determinant names exactly the
				// struct that was found.
				if (referencedType != null) {
					//check if subtype, if really exists
					if (originalTypeDeterminant.getName().equals(referencedType.getName()))
						overAllResult = findMemberEnum(referencedType, originalTypeDeterminant, onlyPublic, name);
				} else if (project.isInSLNMode()) {
					// In SLN mode the read-back name is tried as a component in "main", and the
					// searched name as one of its actions.
					RfType com = project.getType("main", false, -1, packageName, -1);
					if( com instanceof RfStruct && ((RfStruct)com).isSLNComponent() )
						overAllResult = ((RfStruct)com).getSLNAction(name);
				} else if (project.isInSDLMode()) {
						// In SDL mode the read-back name is tried as an agent in "sdl", and the
						// searched name as one of its scenarios.
						RfType agentType = project.getType("sdl", false, -1, packageName, -1);
						if( agentType instanceof RfStruct && ((RfStruct)agentType).isSDLAgent() )
							overAllResult = ((RfStruct)agentType).getSDLScenario(name);
					}
				if (overAllResult != null) 
					return overAllResult;
				
				//no package lookup for an explicit package
				if (explicitPackage)
					return null;
				
				//check packages
				RfStruct pckg = project.getPackage(name);
				if (pckg == null)
					return null;
				return pckg;
			}
			//check the type within the struct member
			overAllResult = findMemberEnum(((RfStructLayer)scope).getStruct(), scope.getDeterminant(), onlyPublic, name);
		}
		return overAllResult;
	}

	/**
	 * Finds the field in the stored scope; with type lookup enabled and a struct-typed field, the
	 * text read back decides whether the field is returned wrapped with its subtype determinant.
	 */
	private RfNamedElement findFieldType(RfStruct scopeStruct, String structPackage, String fieldName, int from) {
		
		RfField field = scope.getFieldWithPrefix(structPackage, scopeStruct, 1, fieldName, 31);

		if (tokenizer == null)
			return field; //just get the type
		
		if (typeLookupEnabled && field != null) {
			RfType type = field.getAssociatedType();
			if (type == null || type instanceof RfStruct == false)
				return field;
			RfStruct structType = (RfStruct)type;
			
			R2LToken tok = tokenizer.readUntilDelimiter(false, from);
			// Here the field's type, not the field, is returned when no text can be read back.
			if (tok == null)
				return type; //something has to be returned
			
			String subType = tok.getText();
			
			if (subType.indexOf(type.getName())>0)  //strip the trailing words, if any
				subType = subType.substring(0, subType.indexOf(type.getName())+type.getName().length());
			Determinant typeDeterminant = new Determinant(subType);
			
			// When the determinant ends with the field's name, that name is dropped and replaced
			// by the struct type's name, so the wrapper carries the subtype written for the
			// field's type.
			if (typeDeterminant.getName().equals(field.getName())) {
				typeDeterminant.removeLastName();
				typeDeterminant = new Determinant(typeDeterminant.toArray(), new String[] {structType.getName()});
				return new R2LTypeAndSubtypes(project, field, structType, typeDeterminant);
			} else return field;
		} 
		
		return field;
	}

	@Override
	public RfNamedElement[] getPreprocessingOnly(String name) {
		RfMacro result = project.getPreproc(name);
		if (result == null)
			return null;
		return new RfNamedElement[] {result};
	}

	@Override
	public RfNamedElement[] getMethodArgumentProposals(R2LScopeContainer scopeContainer, String qualifier, String typeName, String suffix, int from, int from2) {
		boolean explicitPackage = true;
		if (qualifier == null) {
			explicitPackage = false;
			qualifier = currentPackage;
		}
		
		RfNamedElement result = resolveType(null, qualifier, explicitPackage, suffix != null && suffix.indexOf('\'') > -1, typeName, -1, false, from);
		if (result != null)
			return new RfNamedElement[] {result};
		
		RfNamedElement[] lookup = getTypeMemberProposals(scopeContainer, currentPackage, null, typeName, false);
		if (lookup == null)
			return null;
		return new RfNamedElement[] {lookup[0]};
	}

	@Override
	public RfNamedElement[] getStructOrSubtypeProposals(List<R2LTreeNode> text, String qualifier,
			String name, String suffix, int from) {
		// && binds tighter than ||, so the lookup runs when the tree text is non-empty, the name
		// is non-empty, or the suffix is non-null and non-empty.
		if (text!=null && !text.isEmpty()
				|| name.length()!=0
				|| suffix!=null
		  && suffix.length()!=0	) {
			boolean explicitPackage = true;
			if (qualifier == null) {
				explicitPackage = false;
				qualifier = currentPackage;
			}
			// Passes the stored scope and skips members, so resolveType takes its
			// struct-or-package path.
			RfNamedElement result = resolveType(scope, qualifier, explicitPackage, suffix!=null && suffix.indexOf('\'') > -1, name, 3, true, from);
			if (result != null)
				return new RfNamedElement[] {result};
		}
		return null;
	}

	@Override
	public RfNamedElement[] getSubtypeProposalsForStruct(String qualifier, String typeName, String suffix, int from) {
		boolean explicitPackage = true;
		if (qualifier == null) {
			explicitPackage = false;
			qualifier = currentPackage;
		}
		// Passes the stored scope without skipping members, so inside a struct layer the name is
		// searched among the layer's member enums.
		RfNamedElement result = resolveType(scope, qualifier, explicitPackage, suffix!=null && suffix.indexOf('\'')>-1, typeName, 1, false, from);
		if (result != null)
			return new RfNamedElement[] {result};
		return null;
	}

	@Override
	public RfNamedElement[] getStructOrSubtypeProposals(List<R2LTreeNode> text,
			R2LScopeContainer scopeContainer, String qualifier, String name, String suffix, int from) {

		boolean explicitPackage = true;
		if (qualifier == null) {
			explicitPackage = false;
			qualifier = currentPackage;
		}
		// A null scope means resolveType's untyped branch never takes the struct-layer path here.
		RfNamedElement result = resolveType(null, qualifier, explicitPackage, suffix!=null && suffix.indexOf('\'')>-1, name, 3, true, from);
		if (result != null)
			return new RfNamedElement[] {result};
		return null;
	}

	@Override
	public RfNamedElement[] getSubtypeProposalsInContext(R2LScopeContainer container, String qualifier, String name, String suffix, int from) {
		// When the context element is a variable, the package counts as explicit only if its type
		// name contains "::"; the container must not be null.
		boolean explicitPackage = container.element instanceof RfVar ? ((RfVar)(container.element)).getTypeName().contains("::") : true;
		
		if (qualifier == null) {
			explicitPackage = false;
			qualifier = currentPackage;
		}
		RfNamedElement result = resolveType(null, qualifier, explicitPackage, suffix != null && suffix.indexOf('\'') > -1, name, 1, true, from);
		if (result != null)
			return new RfNamedElement[] {result};
		return null;
	}

	@Override
	public RfNamedElement[] getBitListProposals(String name) {
		RfType type = project.getType("main", true, 2, "bit", -1);
		RfListType bits = new RfListType(project, type, null, 1);
		RfStructMember member = null;
		if (!lastText) 
			member = bits.getFieldWithPrefix(null, null, 1, name.endsWith("$") ? name.substring(0, name.length()-1) : name, 31);
		else 
			member = bits.getMethodWithPrefix(null, null, 1, name, 31);
		if (member == null)
			return null;
		return new RfNamedElement[] {member};
	}

	@Override
	public RfNamedElement[] getEnumProposalsForType(R2LScopeContainer scopeContainer, String qualifier, String typeName, String name) {
		boolean explicitPackage = true;
		if (qualifier == null) {
			explicitPackage = false;
			qualifier = currentPackage;
		}
		
		// When no type has this name, the name is tried as a local member of the struct layer's
		// struct, and that member's type becomes the enum owner.
		RfType enumOwner = project.getType(qualifier, explicitPackage, 2, typeName, -1);
		if (enumOwner == null) {
			if (scopeContainer!=null && scopeContainer.scope instanceof RfStructLayer) {
				RfStructLayer layer = (RfStructLayer) scopeContainer.scope;
				RfStruct thisStruct = (RfStruct) layer.getNamedElement();
				RfField thisMember = (RfField) thisStruct.getLocalMember(new FullName(typeName, layer.getDeterminant()), 2);
				if (thisMember!=null) {
					enumOwner = thisMember.getAssociatedType();
				}
			}
			if (enumOwner==null) return null;
		}
		RfEnum result = enumOwner.getEnumWithPrefix(1, name);
		if (result == null)
			return null;
		return new RfNamedElement[] {result};
	}

	@Override
	public File[] getFileProposals(String name) {
		return null;
	}

	@Override
	public RfNamedElement[] getFieldAndMethodProposals(R2LScopeContainer scopeContainer, String name, R2LScopeContainer otherContainer, String otherName) {
		return null;
	}

	@Override
	public RfNamedElement[] getSubtypeProposals(R2LScopeContainer scopeContainer,
			String qualifier, String name, int from, int index) {
		if (scope == null)
			return null;
		if (qualifier!=null && qualifier.length()>0 || name.equals("it"))
			return getTypeMemberProposals(scopeContainer, qualifier, null, name, true);
		//get the method called on the point here
		
		//if we find the method, then look further into the args
		R2LTooltipManager lookupManager = new R2LTooltipManager(project, scope, currentPackage, module.getParserPath(), document, from, variableFlags);
		RfWNamedElementAndScope elem = lookupManager.resolveAt(true);
		
		if (elem==null || elem.getNamedElement()==null || (elem.getNamedElement() instanceof RfMethod == false) )
			return getTypeMemberProposals(scopeContainer, qualifier, null, name, true);
		RfMethod method = (RfMethod) elem.getNamedElement();
		
		RfDefElement impl = method.getDeclaration(false);
		if (impl instanceof IRfScope == false) return getTypeMemberProposals(scopeContainer, qualifier, null, name, true);
		IRfScope implScope = (IRfScope) impl;
		
		List args = implScope.getArgumentsWithPrefix(2, "");
		if (args==null || args.size()<=index)
			return getTypeMemberProposals(scopeContainer, qualifier, null, name, true);
		RfArg arg = (RfArg) args.get(index);
		RfType effArgType = arg.getAssociatedType();
		
		if (effArgType instanceof RfScalarType) {
			RfEnum result = ((RfScalarType)effArgType).getEnumWithPrefix(1, name);
			if (result != null)
				return new RfNamedElement[] {result};
		}
		return getTypeMemberProposals(scopeContainer, qualifier, null, name, true);
	}

	@Override
	public RfNamedElement[] getChainProposals(R2LScopeContainer container,
			String variableName, String suffix, boolean flag, int from) {
		// Tries a variable, then an argument, then a field of the stored scope, before the
		// read-back text is used.
		if (scope == null)
			return null;
		//check if variable or field
		RfStruct thisStruct = getEnclosingStruct(scope);
		RfVar var = scope.getVariableWithPrefix(variableFlags, 1, variableName);
		if (var != null)
			return new RfNamedElement[] {var};
		RfArg arg = scope.getArgumentWithPrefix(1, variableName);
		if (arg != null)
			return new RfNamedElement[] {arg};
		
		RfNamedElement result = findFieldType(thisStruct, currentPackage, variableName, from);
		if (result != null)
			return new RfNamedElement[] {result};
		
		if (tokenizer != null) {
			R2LToken tok = tokenizer.readUntilDelimiter(true, from);
			if (tok != null) {
				// A trailing "keeping" is removed, and names are dropped from the end until a
				// field is found or one name is left; for "a b c", "c", then "b", then "a" are
				// looked up, reading getName as the last name.
				String subStructExtr = tok.getText().replaceAll("\\s+keeping$", "");
				Determinant subStructDeterminant = new Determinant(subStructExtr);
				RfField field = scope.getFieldWithPrefix(currentPackage, thisStruct, 1, subStructDeterminant.getName(), 31);
				while (field == null && subStructDeterminant.toArray().length > 1) {
					subStructDeterminant.removeLastName();
					field = scope.getFieldWithPrefix(currentPackage, thisStruct, 1, subStructDeterminant.getName(), 31);
				}
				RfStruct fieldType = null;
				if (field != null && field.getAssociatedType() instanceof RfStruct) {
					fieldType = (RfStruct) field.getAssociatedType();
				}
				if (field != null && fieldType != null) {
					//we found a field of the struct
					subStructDeterminant.removeLastName();
					// The field's name is replaced by its struct type's name, and enums are
					// searched under that determinant.
					result = findMemberEnum(fieldType, new Determinant(subStructDeterminant.toString() + " " + fieldType.getName()), suffix != null && suffix.indexOf('\'') > -1, variableName);
				}
				
			}
		}
		
		if (result != null)
			return new RfNamedElement[] {result};
		
		// The final fallback passes a null qualifier, so the member lookup runs in the current
		// package.
		return getTypeMemberProposals(container, null, null, variableName, true);
	}

	@Override
	public RfNamedElement[] combineProposals(R2LScopeContainer packageElement,
			R2LScopeContainer localVarContainer, R2LScopeContainer contextContainer, String qualifier, String name) {
		RfNamedElement[] result = null;
		if (localVarContainer!=null && localVarContainer.scope!=null)
			result = getEnumProposals(localVarContainer, null, name);
		if (result==null && contextContainer!=null && contextContainer.scope!=null)
			result = getEnumProposals(contextContainer, null, name);
		if (result==null && packageElement!=null && packageElement.scope!=null)
			result = getEnumProposals(packageElement, null, name);
		if (result==null && packageElement!=null && packageElement.scope!=null)
			result = getTypeMemberProposals(packageElement, qualifier, null, name, false);
		return result;
	}

	@Override
	public RfNamedElement[] getSequenceTypeProposals(R2LScopeContainer scopeContainer, String qualifier, String name, String typeName) {
		boolean explicitPackage = true;
		if (name == null) {
			explicitPackage = false;
			name = currentPackage;
		}
		RfType type = project.getType(name, explicitPackage, -1, typeName, -1);
		return new RfNamedElement[] {type};
	}

	@Override
	public RfNamedElement[] getSequenceFieldProposals(R2LScopeContainer scopeContainer, String listName, String name) {
		RfStruct structType = getEnclosingStruct(scope);
		RfField field = scope.getFieldWithPrefix(currentPackage, structType, 1, listName, 31);
		
		if (field == null || field.getAssociatedTypeList() == 0)
			return null;
		RfType type = field.getAssociatedType();
		if (type == null || type instanceof RfListType == false)
			return null;
		
		RfType memberType = ((RfListType)type).getAssociatedType();
		if (memberType == null || memberType instanceof RfStruct == false)
			return null;
		
		RfField member = memberType.getFieldWithPrefix(memberType.getPackageName(), structType, 1, name, 31);
		return new RfNamedElement[] {member};
	}

	@Override
	public RfNamedElement[] getPackageProposals(String name) {
		return new RfNamedElement[] {project.getType("main", true, -1, name, -1)};
	}

	@Override
	public RfNamedElement[] getFieldProposals(R2LScopeContainer scopeContainer, String qualifier, String name) {
		if (scopeContainer == null || scopeContainer.scope == null)
			return null;
			
		IRfScope parentScope = scopeContainer.scope;
		RfStruct currentStruct = getEnclosingStruct(scope);
		if (name.endsWith("$"))
			name = name.substring(0, name.length()-1);
		RfField result= parentScope.getFieldWithPrefix(currentPackage, currentStruct, 1, name, 31);
		if (result == null)
			return null;
		
		//continue to get the variable
		parentScope = scopeContainer.scope;
		//find the cover section enclosing the current scope
		while (parentScope != null) {
			if (parentScope instanceof RfCoverLayer)
				break;
			parentScope = parentScope.getEnclosingScope();
		}
		if (parentScope == null || parentScope instanceof RfCoverLayer == false)
			return null;

		RfVar variable = parentScope.getVariableWithPrefix(Integer.MAX_VALUE, 1, name);
		if (variable == null)
			return null;
		return new RfNamedElement[] {variable};
	}

	@Override
	public RfNamedElement[] getSdlScenarioProposals(R2LScopeContainer scopeContainer, boolean flag, int modifiers, String name) {
		return null;
	}

	@Override
	public RfNamedElement[] getSdlParamProposals(R2LScopeContainer scopeContainer, boolean flag, String qualifier, R2LScopeContainer otherContainer, boolean otherFlag, String name, String suffix, boolean last, List<String> prefixes) {
		return null;
	}

	@Override
	public RfNamedElement[] getEmptyProposals(String name) {
		return null;
	}

	@Override
	public RfNamedElement[] getMacroArgumentProposals(String first, String second) {
		return null;
	}


}
