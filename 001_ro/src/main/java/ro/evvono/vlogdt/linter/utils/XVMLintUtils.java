/*
 * Decides whether code is guarded by an "active" condition and finds such guarded blocks. An IF
 * block counts when its condition is a get_is_active function, an is_active field, or an equality
 * or inequality against an enum value whose enclosing type's alias is in a given set. That set is
 * built from ENUM_ALIAS resolved for the project's library kind. isInActiveScope climbs outward
 * through enclosing action blocks and findActiveBlock searches a function's blocks inward, both
 * through isActiveBlock, isActiveExpression, isActiveOperator and isActiveHid. Other helpers test
 * whether an element came through a macro from an OVM file and pick a class's virtual interface
 * fields.
 */
package ro.evvono.vlogdt.linter.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

public class XVMLintUtils {

	private static final String ENUM_ALIAS = "_active_passive_enum";
	
	/**
	 * True when any macro on the declaration's reparse stack comes from a file the project reports
	 * as an OVM file; a missing element, declaration or reparse info gives false, and a stack
	 * entry without macro info, file instance or path is skipped.
	 */
	public static boolean isFromExcludedFile(OVMProject ovmProject, RfNamedElement element) {
		if (element == null) {
			return false;
		}
		if (element.getDeclaration() == null) {
			return false;
		}
		ReparseInfo reparseInfo = element.getDeclaration().getReparseInfo();
		if (reparseInfo == null) {
			return false;
		}
		if (reparseInfo.getReparseStackSize() == 0) {
			return false;
		}
		for (ReparseInfo.ReparseElement elem : reparseInfo.getReparseStack()) {
			VlogMacroInfo info = elem.getTransientReparseMacroInfo();
			if (info == null) {
				continue;
			}
			if (info.getFileInstance() == null) {
				continue;
			}
			if (info.getFileInstance().getParserPath() == null) {
				continue;
			}
			String path = info.getFileInstance().getParserPath().path;
			path = LintUtils.normalizePath(path);
			if (path != null) {
				if (ovmProject.isOVMFile(path)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static boolean isInActiveScope(OVMProject ovmProject, RfNamedElement statement) {
		return isInActiveScope(ovmProject, statement, false);
	}
	
	/**
	 * Climbs only through consecutive enclosing action blocks and stops at the first scope of
	 * another kind; it succeeds at the first conditional block whose condition is active.
	 */
	public static boolean isInActiveScope(OVMProject ovmProject, RfNamedElement statement, boolean considerEnumValue) {
		
		RfNamedElement enclosingScope = statement.getEnclosingScope();
		
		while(enclosingScope != null && enclosingScope instanceof RfActionBlock){
			
			if(((RfActionBlock)enclosingScope).isConditional() 
					&& isActiveBlock((RfActionBlock)enclosingScope, considerEnumValue, new HashSet<String>(Arrays.asList(
							OVMUtils.resolveAlias(ovmProject.getLibraryKind(), ENUM_ALIAS))))
					) {
				return true;
			}
			
			enclosingScope = enclosingScope.getEnclosingScope();
		}
		
		return false;
	}
	
	
	
	public static boolean isActiveBlock(OVMProject ovmProject, RfActionBlock actionBlock) {
		return isActiveBlock(actionBlock, false, new HashSet<String>(Arrays.asList(
				OVMUtils.resolveAlias(ovmProject.getLibraryKind(), ENUM_ALIAS))));
	}
	
	public static boolean isActiveBlock(OVMProject ovmProject, RfActionBlock actionBlock, boolean considerEnumValue) {
		return isActiveBlock(actionBlock, considerEnumValue, new HashSet<String>(Arrays.asList(
				OVMUtils.resolveAlias(ovmProject.getLibraryKind(), ENUM_ALIAS))));
	}
	
	
	public static boolean isActiveBlock(RfActionBlock actionBlock, boolean considerPassiveValues, Set<String> enumAliases) {
		
		// Any block without the IF qualifier is rejected, as is an IF with no condition
		// expression.
		if(!actionBlock.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.IF))
			return false;
		
		IHidObject exp = actionBlock.getConditionalBlockExpression();
		
		if(exp == null) {
			return false;
		}
		
		return isActiveExpression(exp, considerPassiveValues, enumAliases);
	}
	
	public static boolean isActiveExpression(OVMProject ovmProject, IHidObject exp) {
		return isActiveExpression(exp, false, new HashSet<String>(Arrays.asList(
				OVMUtils.resolveAlias(ovmProject.getLibraryKind(), ENUM_ALIAS))));
	}
	
	
	public static boolean isActiveExpression(IHidObject exp, boolean considerPassiveValues, Set<String> enumAliases) {

		IHidObject exp_ = exp;

		// An argument access is unwrapped to its parent hid so the element underneath is checked.
		if(exp instanceof RfHidAccessArgs) {
			exp_ = ((RfHidAccessArgs)exp).getParentHid();
		}

		if(exp_ instanceof RfHid) {

			IRfNamedElement element = ((RfHid)exp_).getElement();
			if(element instanceof RfFunction) {
				if(((RfFunction)element).getName().equals("get_is_active")) {
					return true;
				}
			}

			if(element instanceof RfField) {
				if(((RfField)element).getName().equals("is_active")) {
					return true;
				}
			}

			// A bare field whose resolved type is a struct with one of the aliases counts only
			// when considerPassiveValues is set.
			if(considerPassiveValues && element instanceof RfField) {
				RfNamedElement assocType = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement)(RfField)element);
				if(assocType instanceof RfStruct) {
					if(enumAliases.contains(((RfStruct)assocType).getAliasName())) {
						return true;
					}
				}
			}

		} else if (exp_ instanceof RfHidOperator){

			// The caller's considerPassiveValues is not passed on: '==' checks with it set and
			// '!=' with it clear. So, given the enum alias is in the set, "x == X_ACTIVE" and "x
			// != X_PASSIVE" qualify while "x != X_ACTIVE" and "x == X_PASSIVE" do not.
			if(((RfHidOperator)exp_).isEquality()) {
				return isActiveOperator((RfHidOperator)exp_, true, enumAliases);
			} else if (((RfHidOperator)exp_).isInequality()) {
				return isActiveOperator((RfHidOperator)exp_, false, enumAliases);
			}

		}
		
		return false;
	}
	
	
	/**
	 * The left operand is tried first, then each right operand in order; operands that are not
	 * plain hids are ignored.
	 */
	public static boolean isActiveOperator(RfHidOperator operator, boolean considerPassiveValues, Set<String> enumAliases) {
		
		IHidObject lhValue = operator.getLHValue();
		
		if (lhValue instanceof RfHid) {
			
			if(isActiveHid((RfHid) lhValue, considerPassiveValues, enumAliases)) {
				return true;
			}
			
		}
		
		ListContainer<IHidObject> rhValues = operator.getRHValues();
		
		if(rhValues != null && !rhValues.isEmpty()) {
			
			for(IHidObject rhValue : rhValues) {
				if(rhValue instanceof RfHid) {
					
					if(isActiveHid((RfHid) rhValue, considerPassiveValues, enumAliases)) {
						return true;
					}
					
				}
			}
			
		}
		
		return false;
	}
	
	
	public static boolean isActiveHid(RfHid elementHid, boolean considerPassiveValues, Set<String> currentEnumAliases) {
		
		IRfNamedElement element = elementHid.getElement();
		
		if(!(element instanceof RfField)) {
			return false;
		}
		
		
		RfField field = (RfField)element;
		
		if(!field.isEnumElement()) {
			return false;
		}
		
		// In the '==' case names containing PASSIVE are rejected, and in the '!=' case names
		// containing ACTIVE are; "PASSIVE" itself does not contain "ACTIVE".
		if(considerPassiveValues && field.getName().contains("PASSIVE")) {
			return false;
		}
		
		if(!considerPassiveValues && field.getName().contains("ACTIVE")) {
			return false;
		}
		
		// the enum element is enclosed by its enum type
		RfStruct assocType = (RfStruct)field.getEnclosingScope();
		
		// Enum values of a type whose alias is not in the set never match.
		return currentEnumAliases.contains(assocType.getAliasName());
	}

	
	public static RfActionBlock findActiveBlock(OVMProject ovmProject, RfFunction function, RfClass agent) {
		// Widens the function to RfNamedElement so the private overloads can also recurse into
		// action blocks.
		return findActiveBlock(ovmProject, (RfNamedElement)function, agent);
	}

	public static RfActionBlock findActiveBlock(OVMProject ovmProject, RfFunction function, RfClass agent, 
			boolean considerPassiveValues, Set<String> enumAliases) {
		return findActiveBlock(ovmProject, (RfNamedElement)function, agent, considerPassiveValues, enumAliases);
	}
	
	private static RfActionBlock findActiveBlock(OVMProject ovmProject, RfNamedElement function, RfClass agent) {
		return findActiveBlock(ovmProject, function, agent, false, new HashSet<String>(Arrays.asList(OVMUtils.resolveAlias(ovmProject.getLibraryKind(), ENUM_ALIAS))));
	}
	
	/**
	 * Direct child blocks are tested first and the first active one wins. Only then does the
	 * search descend depth-first into each child in order, returning the first hit, with
	 * considerPassiveValues forced to false below the top level.
	 */
	@SuppressWarnings("unchecked")
	private static RfActionBlock findActiveBlock(OVMProject ovmProject, RfNamedElement function, RfClass agent,
			boolean considerPassiveValues, Set<String> enumAliases) {
		
		RfActionBlock result = null;
		
		@SuppressWarnings("rawtypes")
		Collection actionBlocks = function.getLocalMembers(RfActionBlock.class);
		
		if(actionBlocks != null && !actionBlocks.isEmpty()) {
			for (RfActionBlock block : (Collection<RfActionBlock>)actionBlocks) {
				if(XVMLintUtils.isActiveBlock(block, considerPassiveValues, enumAliases)) {
					result = block;
					break;
				}
			}
		} else {
			// A function or block with no action blocks ends that branch with null.
			return null;
		}
		
		if(result != null) {
			return result;
		}
		
		// search the nested blocks
		for (RfActionBlock block : (Collection<RfActionBlock>)actionBlocks) {
			RfActionBlock activeBlock = XVMLintUtils.findActiveBlock(ovmProject, block, agent, false, enumAliases);
			if (activeBlock != null) {
				return activeBlock;
			}
		}
		
		return null;
		
	}
	

	
	/**
	 * Scope 2 shows protected members and any other scope shows private ones. Only the virtual
	 * interface fields are kept.
	 */
	public static List<RfField> collectFields(RfClass agent, int scope) {
		
		List<RfField> allFields = agent.getFieldsWithPrefix("", 2, scope,
				(scope == 2 ? IRfNamedElement.AccessModifier.SHOW_PROTECTED : IRfNamedElement.AccessModifier.SHOW_PRIVATE));
		
		
		List<RfField>      result = new ArrayList<RfField>();
		
		// Never returns null: missing or empty input gives an immutable empty list, otherwise a
		// new list keeps the original order.
		if(allFields == null || allFields.isEmpty()) {
			return Collections.emptyList();
		}
		
		for(RfField f : allFields) {
			if(LintUtils.isVirtualInterfaceField(f)) {
				result.add(f);
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the first virtual interface field with scope 1, or null when there is none.
	 */
	public static RfField getFirstField(RfClass agent) {
		
		// Scope 1 is not 2, so collectFields uses SHOW_PRIVATE.
		List<RfField> allRelevantFields = collectFields(agent, 1);
		
		if(allRelevantFields != null && !allRelevantFields.isEmpty()) {
			return allRelevantFields.get(0);
		}
		
		return null;
	}

}
