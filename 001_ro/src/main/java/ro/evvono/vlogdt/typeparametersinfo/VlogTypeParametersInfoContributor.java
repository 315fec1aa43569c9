/*
 * Finds the typedef that a type parameter refers to in an elaborated design. It reads the
 * parameter's value at an instance path from elaboration memory and takes the type element that
 * value names. It then walks from that instance up toward the root, scanning each enclosing
 * scope's typedefs for a matching name. resolveMemory supplies the memory, preferring the one
 * passed in, and every missing link along the way yields null rather than an exception.
 */
package ro.evvono.vlogdt.typeparametersinfo;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.typeparametersinfo.ITypeParametersInfoContributor;
import ro.evvono.dvt.typeparametersinfo.ITypeParametersInfoWrapper;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManagerCommon;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPrimitiveDef;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.ui.editor.pathmanager.VlogDesignPathProvider;

@SuppressWarnings("restriction")
public class VlogTypeParametersInfoContributor implements ITypeParametersInfoContributor {

	@Override
	public ITypeParametersInfoWrapper findTypeParametersInfo(IELMemory elMemory, ElementPath instancePath,
															 IRfNamedElement lastSegment, IRfSingleLangProject project) {
		if( lastSegment == null || project == null )
			return null;
		
		if( instancePath == null || instancePath == DesignPathManagerCommon.emptyPath )
			return null;
		
		IELMemory memory = resolveMemory( elMemory, project );
		if( memory == null )
			return null;
		
		ELParamValues values = memory.getParamValues( instancePath );
		if(values == null)
			return null;
		
		IELParamValue value = values.get( lastSegment.getName() );
		if( ! (value instanceof ELParamValues.ParamValueType) )
			return null;	

		IRfNamedElement elem = ((ELParamValues.ParamValueType)value).getNamedElement();
		if( elem == null || elem.getName() == null)
			return null;
		
		// A struct that has an alias name is searched for by its alias; any other element is
		// searched for by its own name.
		String lookfor = elem instanceof RfStruct && ((RfStruct)elem).getAliasName() != null ?
						 ((RfStruct)elem).getAliasName() :
						 elem.getName();
		// Each pass drops the last path segment, so for a.b.c the scopes tried are a.b.c, then
		// a.b, then a, and the loop ends once the path is empty.
		for( ElementPath closestScope = instancePath; ! closestScope.isEmpty(); closestScope = closestScope.removeLastSegment() ) {
			
			ELInstance inst = memory.getInstance( closestScope.toElaborationForm() );
			
			// A missing instance or element at any level ends the whole search rather than
			// skipping to the next level up.
			if(inst == null)
				return null;
			
			IRfInstanceElement inract = inst.getElement();
			if(inract == null)
				return null;
				
			if( inract.getEnclosingScope() instanceof RfNamedElement scopeContainer ) {
			
				RfDefElement declaration = scopeContainer.getDeclaration();
				// Primitive definitions, and definitions the design path provider does not
				// support, stop the search instead of being passed over.
				if( declaration instanceof RfPrimitiveDef || ! VlogDesignPathProvider.getInstance().isSupported( (Object) declaration ) ) {
					return null;
				}
				
				for( IRfNamedElement typedef: scopeContainer.getAllTypedefs( false ) ) {
					if( ! (typedef instanceof RfNamedElement) )
						continue;
					if( lookfor.equals( typedef.getName() ) ) {
						// The wrapper pairs the matching typedef with the parent of the scope
						// where it was found, not with that scope itself.
						return new TypeParametersInfoWrapper( closestScope.removeLastSegment(), typedef ); 
					}
				}
			}
			else
				return null;
		}
		
		return null;
	}

	/**
	 * Returns the given memory when present; otherwise asks the project's elaboration manager,
	 * giving null when there is none. project is non-null here because the caller checks it first.
	 */
	private IELMemory resolveMemory( IELMemory elMemory, IRfSingleLangProject project ) {
		if( elMemory != null ) {
			return elMemory;
		}
		
		ELManager lelManager = project.getELManager();
		if(lelManager == null)
			return null;
		
		return lelManager.getMemory();
		 
	}

	public LanguageKind getLanguageKind() {
		return LanguageKind.VLOG;
	}
}
