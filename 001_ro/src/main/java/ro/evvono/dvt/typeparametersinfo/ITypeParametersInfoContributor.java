package ro.evvono.dvt.typeparametersinfo;

import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;

/**
 * Resolves the actual type given to a type parameter at one instance path, for one language.
 */
public interface ITypeParametersInfoContributor {

	ITypeParametersInfoWrapper findTypeParametersInfo(IELMemory elMemory, ElementPath instancePath,
			IRfNamedElement lastSegment, IRfSingleLangProject project);
}
