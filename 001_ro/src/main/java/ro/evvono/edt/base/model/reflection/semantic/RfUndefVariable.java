/*
 * Describes a variable or field that could not be resolved. It is built through create and then
 * set up with the chaining setters parent and type. A parent that is an IRfAssociatedType makes it
 * read as an undeclared field of that type, and scope queries then go to that type. With no parent
 * it is a plain undeclared variable in the current scope.
 */
package ro.evvono.edt.base.model.reflection.semantic;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.IRfAssociatedType;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;

public class RfUndefVariable extends RfDummyField {

	private RfUndefVariable(RfProject project, String name) {
		super(project, null);
		setName(name);
	}
	
	/**
	 * The owner the name was looked up on; null means the name stood alone, which is what
	 * isInCurrentScope reports.
	 */
	private IRfNamedElement parent;
	
	@Override
	public String getSignature() {
		
		// Fallback text when no associated type name is known, giving e.g. "undeclared variable x
		// : [UNKNOWN]".
		String type = "[UNKNOWN]";
		if (associatedType instanceof IRfAssociatedType){
			IRfAssociatedType associatedReType = (IRfAssociatedType) associatedType;
			type = associatedReType.getAssociatedTypeName();
		}
		
		if (parent instanceof IRfAssociatedType){
			IRfAssociatedType parent = (IRfAssociatedType)this.parent;
			return "undeclared field " + parent.getAssociatedFullTypeName() + "." + getName() + " : " + type;
		}
		
		
		return "undeclared variable " + getName() + " : " + type;
	}
	
	
	public RfUndefVariable parent(IRfNamedElement parent){
		this.parent = parent;
		return this;
	}
	
	
	public RfUndefVariable type (IRfNamedElement type){
		
		// Another unresolved variable is not a usable type, so the earlier associatedType is kept
		// and the call only returns this.
		if (type instanceof RfUndefVariable)
			return this;
		
		this.associatedType = type;
		return this;
	}

	public static RfUndefVariable create(RfProject fProject, String name) {
		return new RfUndefVariable(fProject, name);
	}

	
	public Determinant getParentScopeDeterminant() {
		
		if (parent instanceof IRfAssociatedType){
			IRfAssociatedType parentAsType = (IRfAssociatedType)parent;
			return parentAsType.getAssociatedTypeDeterminant();
		} else {
			return this.getAssociatedTypeDeterminant();
		}
	}
	
	@SuppressWarnings("unchecked")
	public List<RfDefElement> getParentScopeLayers() {
		// Layers come from the parent's associated type when the parent has one, else from the
		// parent itself; null when the needed element is not an RfNamedElement.
		if (parent!=null && parent instanceof RfNamedElement) {
			if (parent instanceof IRfAssociatedType) {
				IRfAssociatedType associatedType = (IRfAssociatedType)parent;
				
				IRfNamedElement associatedElement = associatedType.getAssociatedType();
				if (!(associatedElement instanceof RfNamedElement))
					return null;
				
				return ((RfNamedElement)associatedElement).getLayers();
			} 
			
			return ((RfNamedElement)parent).getLayers();
		}
		
		return null;
	}

	@Override
	public boolean checkEquals(Object element) {
		// Matches any named element with the same name, whatever its kind, parent or type.
		if (element instanceof IRfNamedElement){
			return this.getName().equals(((IRfNamedElement)element).getName());
		} else {
			return false;
		}
	}

	
	public boolean isInCurrentScope() {
		if (parent ==null)
			return true;
		return false;
	}


}
