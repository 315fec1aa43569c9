package ro.evvono.vlogdt.r2lparser;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

/**
 * Mutable holder of two named elements with their path and types resolver; every field is null
 * until its setter runs, and setElements always replaces both elements together.
 */
public class R2LBundle {
	
	private IRfNamedElement first;
	private IRfNamedElement second;
	private ParserPath path;
	private RfTypesResolver resolver;
	
	public void setPath(ParserPath path) {
		this.path = path;
	}
	
	public ParserPath getPath() {
		return path;
	}
	
	public void setElements(IRfNamedElement first, IRfNamedElement second) {
		this.first = first;
		this.second = second;
	}
	
	public IRfNamedElement getFirst() {
		return first;
	}
	
	public IRfNamedElement getSecond() {
		return second;
	}

	/**
	 * @return the resolver
	 */
	public RfTypesResolver getResolver() {
		return resolver;
	}

	/**
	 * @param resolver the resolver to set
	 */
	public void setResolver(RfTypesResolver resolver) {
		this.resolver = resolver;
	}
}
