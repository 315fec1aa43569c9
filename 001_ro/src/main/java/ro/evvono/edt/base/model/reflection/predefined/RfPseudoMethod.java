package ro.evvono.edt.base.model.reflection.predefined;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.edt.base.model.reflection.FullName;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;

/**
 * 
 * <br>
 * This class represents a pseudo 'method' element used internally by editor
 * (almost like a fake/null method).<br>
 * It is used in case if RfMethod.parse() is unable to provide a compatible
 * method instance.
 * 
 */
public class RfPseudoMethod extends RfMethod {

	/**
	 * <br>
	 * Constructor.
	 * 
	 * @param project
	 *            the associated project
	 * @param parentStruct
	 *            the parent struct that contains current method
	 * @param methodName
	 *            the name of the method
	 */
	public RfPseudoMethod(RfProject project, RfStruct parentStruct, FullName methodName) {
		// Stands in when no real method instance can be produced.
		super(project, parentStruct, methodName);
	}

	/**
	 * Deliberately empty: a pseudo method has no source to check, so the inherited checks are
	 * skipped.
	 */
	@Override
	public void performAdditionalSemanticChecks(RfProject project, RfDefElement rawElement, LineInfo location,
			ParserPath source) {
	}

}
