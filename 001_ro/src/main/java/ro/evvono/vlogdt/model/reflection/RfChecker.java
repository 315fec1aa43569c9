/*
 * Describes a checker element, which is always ANSI and offers no arguments or this variable to
 * prefix lookups. Duplicates are reported with a checker-specific message. Its signature is
 * "checker " followed by the printed scope, the name and the default nettype text.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.List;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.DVTImages;

public class RfChecker extends RfInstanceHolder {
	private static final long serialVersionUID = 1L;

	public RfChecker(String name, boolean isEscapedIdentifier, 
			String pParametersAsSignature) {
		super(name, isEscapedIdentifier, pParametersAsSignature, null);
	}

	@Override
	public String getSignature(RfTypesResolver pTypesResolver) {
		StringBuilder moduleBuffer = new StringBuilder();
		moduleBuffer.append("checker").append(' ') //$NON-NLS-1$
				.append(printScope()).append(getName())
				.append(printUsingDefaultNettype());
		return moduleBuffer.toString();
	}

	@Override
	public String getContextType() {
		return "ro.evvono.vlogdt.templates.contextType.member"; //$NON-NLS-1$
	}
	
	@Override
	public RfThisImplicitVariable getThisImplicitVariable(String prefix,
			int offset) {
		return null;
	}
	
	@Override
	public List<RfField> getArgumentsWithPrefix(String prefix, int offset) {
		return null;
	}

	@Override
	public RfField getArgumentWithPrefix(String prefix, int offset) {
		return null;
	}
	
	@Override
	public String getSemanticErrorCodeForDuplicate() {
		// A MessageFormat-style pattern in which {0} is the name, {1} a line number printed
		// without grouping and {2} the place shown after "in"; the doubled quotes print as single
		// quotes.
		return "DUPLICATE_CHECKER: Duplicate checker ''{0}'', already declared\n    at line {1,number,#######} in {2}"; //$NON-NLS-1$
	}

	@Override
	public int getSemanticErrorSeverityForDuplicate() {
		return 2;
	}
	
	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CHECKER);
	}

	@Override
	public boolean isNonAnsi() {
		return false;
	}

	/**
	 * Ignores the argument, so isNonAnsi stays false.
	 */
	@Override
	public void setNonAnsi(boolean isNonAnsi) {
		//it will always be ANSI
	}

	@Override
	public IRfNamedElement.ElementKind getKind() {
		return IRfNamedElement.ElementKind.VLOG_CHECKER;
	}

	@Override
	protected void checkUnused(RfProject pRfProject, boolean pCheckUnused)
			throws BuildCancelException {
		pRfProject.checkBuildCanceled();
	}

	@Override
	public boolean isObjectStatic() {
		return hasObjectStaticQualifier();
	}
}
