package ro.evvono.vlogdt.r2lparser;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

/**
 * Holds the two named elements, parser path and types resolver handed along together; every field
 * starts null and is set only through the setters, so getters may return null. setElements always
 * replaces both elements together.
 */
public class R2LBundle {

	private IRfNamedElement firstElement;
	private IRfNamedElement secondElement;
	private ParserPath parserPath;
	private RfTypesResolver typesResolver;
	
	
	public void setParserPath(ParserPath path) {
		parserPath = path;
	}
	
	public ParserPath getParserPath() {
		return parserPath;		
	}
	
	/**
	 * Both elements are replaced together; passing null for either clears it.
	 */
	public void setElements(IRfNamedElement first, IRfNamedElement second) {
		firstElement = first;
		secondElement = second;		
	}
	
	public IRfNamedElement getFirstOrNull() {
		return firstElement;
	}
	
	public IRfNamedElement getSecondOrNull() {
		return secondElement;
	}

	/**
	 * @return the resolver
	 */
	public RfTypesResolver getTypesResolverOrNull() {
		return typesResolver;
	}
	
	public void setTypesResolver(RfTypesResolver tr) {
		typesResolver = tr;
	}

}
