/*
 * Models a class constraint and makes the builtin constraint_mode method visible in three ways: a
 * predefined member added at construction, an extra entry appended when local functions are
 * listed, and an entry in prefix-based member lookup. addDeclaration keeps up to six declarations
 * and places prototypes ahead of out-of-class definitions. For extern or implicitly extern
 * constraints, checkAssociatedType records a library reference under each enclosing class name.
 * Equality also covers same-named constraints anywhere in the class family rooted at the topmost
 * ancestor that declares that name.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfConstraintElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;

/**
 * Class that implements a SystemVerilog constraint.
 */
public class RfConstraint extends RfMembersHolder implements IRfConstraintElement {

	private static final long serialVersionUID = 1L;

	public RfConstraint(String name, boolean isStatic, int qualifiers) {
		super(name, isStatic);
		
		// a constraint has a builtin "constraint_mode" method
		addMember(	new RfPredefinedFunction(
							"constraint_mode", // name
							new DataType(""), // type
							Arrays.asList(new ArgInfo[] { // arguments 
												new ArgInfo("on_off", RfProject.getSimpleDataType("bit"), null)
										}), 
							1, 
							"Control whether a constraint is active or inactive." // comment
						)
					);
		
		setQualifiers(qualifiers);
	}

	@Override
	public RfDefElement addDeclaration(RfDefElement elementDef) {
		if (!(elementDef instanceof RfConstraintDef)) {
			return super.addDeclaration(elementDef);
		}

		// the standard method is overridden, because prototypes must be kept
		// before out-of-class definitions
		if (fDefs != null && fDefs.size() >= internalMaxDefSizePerElement()) {
			// Once the limit from internalMaxDefSizePerElement (six) is reached, the new
			// declaration is dropped, the first kept one is returned, and the new one is never
			// linked to this element.
			return fDefs.get(0);
		}

		elementDef.addNamedElement( this );

		if (fDefs == null) {
			fDefs = elementDef;
		}
		else {
			// Only the first kept declaration is checked: a prototype goes to index 0 when that
			// entry is an out-of-class definition, so [outOfClass] becomes [prototype,
			// outOfClass]; any other declaration is appended.
			if (((RfConstraintDef)elementDef).isPrototype() && ((RfConstraintDef)fDefs.get(0)).isOutOfClassDefinition()) {
				// add the prototype before the out-of-class-definition in the list of local definitions of this element
				fDefs = OptimizedUtils.listHolderAddAt(fDefs, 0, elementDef);
			}
			else {
				// add the constraint implementation at the end
				fDefs = OptimizedUtils.listHolderAdd(fDefs, elementDef);
				
			}
		}
		
		return elementDef;
	}

	@Override
	public <T extends IRfNamedElement> List<T> getLocalMembers(Class<T> clazz) {
		List<T> result = super.getLocalMembers(clazz);
		
		// This is an exact class match, so asking for any other class, including a supertype,
		// returns the inherited list without constraint_mode.
		if (clazz != RfFunction.class) {
			return result;
		}
		
		 // add the "constraint_mode" method to the list
		RfPredefinedFunction constraint_mode = new RfPredefinedFunction("constraint_mode", 
									RfProject.getSimpleDataType("int"), null, 0, 
									"Controls whether a constraint is active or inactive. When a constraint is inactive, it is not " +
									"considered by the randomize() method. All constraints are initially active."
								);
	 	// set the enclosing scope
		constraint_mode.setEnclosingScope(this);
		// A fresh instance is built on each call, typed int with no arguments, unlike the
		// bit-argument one added in the constructor; the cast is unchecked and relies on clazz
		// being RfFunction.
		result.add((T) constraint_mode);
		
		return result;
	}	
	
	@Override
	public boolean isStaticLikeAccessible() {
		return true;
	}

	@Override
	protected int internalMaxDefSizePerElement() {
		// maximum number of definitions kept for a constraint (prototype, out-of-class
		// definition and implementations)
		return 6;
	}
	
	@Override
	protected void checkAssociatedType(ConfigInfo configInfo, RfAssociatedType resolvedType, boolean checkFirstScope, boolean withBody, boolean fullResolve) throws BuildCancelException {		
		// Only extern or implicitly extern constraints need these references; any other constraint
		// returns without doing anything.
		if (isExtern() || isImplicitExternConstraint()) {		
			RfLibrary library = getEnclosingLibrary();
			if (library == null) {
				return;
			}
			
			RfNamedElement scope = this;	
			// Walks outward through nested enclosing classes and adds a reference under each class
			// name; the walk stops at the first scope that is not a class, and a nameless class
			// ends the whole check.
			while ((scope = scope.getEnclosingScope()) instanceof RfClass) {
				String className = scope.getName();
				if (className == null) {
					return;
				}
				library.addReference(className, this);				
				addReferenceToIdentifierName(className);			
			}
		}
	}
	
	@Override
	protected <T extends IRfNamedElement, Z extends IRfNamedElement> void internalGetMembersWithPrefix(Set<IRfNamedElement> parList, Map<String, Z> result,
			Class<T> clazz, int type, IElementValidator validator, boolean unique, int qualifiers, String prefix, int maxScope, int partialMatchDepth,
			IRfNamedElement.AccessModifier accessModifier, boolean ignoreAliases) {	

		super.internalGetMembersWithPrefix(parList, result, clazz, type, validator, unique, qualifiers, prefix, maxScope, partialMatchDepth, accessModifier, ignoreAliases);
		
		// add the "constraint_mode" method to the list
		if (	clazz == RfFunction.class && type == 3 && 
					DVTStringUtil.matchesWithFlags("constraint_mode", prefix, qualifiers)
				) {
			// Added only when searching functions with type 3 and when the name matches the prefix
			// under the given flags; it is stored under the key constraint_mode() once the
			// validator, if there is one, accepts both its scope and its access.
			RfPredefinedFunction constraint_mode = new RfPredefinedFunction("constraint_mode", RfProject.getSimpleDataType("int"), null, 0, 
					"Controls whether a constraint is active or inactive. When a constraint is inactive, it is not " +
					"considered by the randomize() method. All constraints are initially active."
				);

			// Now check if the element can be added to the list, based on the
			// scope and access modifier
			if ((validator == null) || validator.validateProperty(constraint_mode, maxScope)) {
				if ((validator == null) || validator.validateAccess(constraint_mode, accessModifier)) {
					result.put("constraint_mode()", (Z) constraint_mode);					
				}
			}
		}
			
	}
	
	/**
	 * Replaces the qualifiers of an existing instance, as the constructor does at creation.
	 */
	public void init(int qualifiers) {
		setQualifiers(qualifiers);
	}
	
	@Override
	public String getSignature(RfTypesResolver context) {
		return ((hasObjectStaticQualifier() ? "static " : "") + "constraint " + getName());
	}

	@Override
	public String getSemanticErrorCodeForDuplicate() {
		return "DUPLICATE_CONSTRAINT: Duplicate constraint ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	}

	@Override
	public int getSemanticErrorSeverityForDuplicate() {
		return 1;
	}

	public String getSemanticErrorCodeForUnimplemented() {
		return isExtern() ?  
					"UNIMPLEMENTED_EXPLICIT_EXTERNAL_CONSTRAINT: Explicit external constraint ''{0}'' is not implemented"
					: "EMPTY_IMPLICIT_CONSTRAINT_IMPLEMENTATION: Implicit external constraint ''{0}'' is not implemented";
	}

	public int getSemanticErrorSeverityForUnimplemented() {
		return isExtern() ? 1 : 2;
	}
	
	public String getSemanticErrorCodeForImplementationScope() {
		return RfSemanticError.NON_STANDARD_CONSTRAINT_IMPLEMENTATION_SCOPE;
	}

	public String getSemanticErrorCodeForDuplicateImpl() {
		return "DUPLICATE_CONSTRAINT_IMPL: Duplicate constraint implementation for ''{0}'', already implemented at line {1,number,#######} file {2}";
	}

	@Override
	public boolean checkEquals(Object object) {
		// A match from the inherited comparison wins; otherwise same-named constraints count as
		// equal when the other's enclosing class is in this constraint's class family.
		if (super.checkEquals(object)) {
			return true;
		}

		if (!(object instanceof RfConstraint)) {
			return false;
		}
		
		RfConstraint refObject = (RfConstraint) object;
		if (!getName().equals(refObject.getName())) {
			return false;
		}
		
		// For example, if A declares c, B extends A and also declares c, and C extends B, the
		// family of B's c is rooted at A, so it equals a c declared in A or C.
		if (computeClassFamily().contains(refObject.getEnclosingScope())) {
			return true;
		}
		
		return false;
	}
	
	public List<RfClass> computeClassFamily() {
		// 1. find the top parent class, which declares this constraint	
		List<RfClass> result = new ArrayList<RfClass>();
		
		// determine the enclosing class in which the constraint is defined
		if (!(getEnclosingScope() instanceof RfClass)) {
			return result;
		}  
		
		RfClass currentClass = (RfClass) getEnclosingScope();
		RfClass parentClass = currentClass;
		
		// Keeps climbing to the root instead of stopping at the first match, so the topmost
		// ancestor declaring a constraint of this name becomes the family root.
		while ((currentClass = currentClass.getParent()) != null) {
			if (currentClass.getLocalMember(RfConstraint.class, getName(), false) != null) {
				 parentClass = currentClass;				
			}
		}
				
		// 2. collect the top parent class and all its descendants
		result.add(parentClass);
		collectClassFamily(result, parentClass);

		return result;
	}

	private void collectClassFamily(List<RfClass> classList, RfClass parent) {
		Collection<?> children = parent.getChildren();
		
		if (children == null || children.isEmpty()) {
			return;
		}
		
		for (RfClass child : (Collection<RfClass>) children) {		
			// Skipping classes already in the list prevents duplicates and stops the recursion if
			// the child links lead back to a visited class.
			if (classList.contains(child)) {
				continue;
			}

			classList.add(child);	
			collectClassFamily(classList, child);
		}
		
	}	
	
	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONSTRAINT);
	}
	
	@Override
	public boolean isObjectStatic() {
		return hasObjectStaticQualifier();
	}
}
