/*
 * Adapts a SystemVerilog assertion element for the documentation templates: its kind, qualified
 * name and expression text, its output folder and a link to its enclosing design unit. Names and
 * folders depend on whether the enclosing scope is a module, interface, class or package.
 */
package ro.evvono.vlogdt.specador;

import java.io.File;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.specador.templates.IAssertWrapper;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfPackage;

/**
 * Wraps the methods used to get data about Assertions to be passed to freemarker templates
 */
public class AssertWrapper extends Wrapper implements IAssertWrapper {

	RfAssertExpect assertion;

	AssertWrapper(SpecadorModel specadorProject, RfAssertExpect elem) {
		super(specadorProject, elem);
		assertion = elem;
	}

	public String getLinkToRef() {
		
		Set<Class<? extends IRfNamedElement>> reconizedParents = Stream.of(RfModule.class, RfClass.class, RfInterface.class)
				.collect(Collectors.toSet());
		
		// The link targets the nearest enclosing scope of one of the three listed kinds.
		return getLinkToElement(assertion.getEnclosingScope(reconizedParents));
	}

	@Override
	public boolean isConcurrentAssertion() {
		return assertion.isConcurrentAssertionStatement();
	}

	@Override
	public String getAssertionKind(boolean shortForm) {
		StringBuilder assertionKind = new StringBuilder();
		// The long form adds at most one prefix, checked in the order immediate, deferred,
		// concurrent. In both forms, the text before the first space of the signature is appended.
		if (!shortForm) {
			if (assertion.isImmediate()) {
				assertionKind.append("immediate ");
			} else if (assertion.isDeferred()) {
				assertionKind.append("deferred immediate ");
			} else if (assertion.isConcurrentAssertionStatement()) {
				assertionKind.append("concurent ");
			}
		}
		String signature = assertion.getSignature();
		assertionKind.append(signature.substring(0, signature.indexOf(" ")));
		return assertionKind.toString();
	}

	@Override
	public String getCompleteAssertionName() {
		StringBuilder name = new StringBuilder();
		String packageName = assertion.getEnclosingScopeName(RfPackage.class);

		String moduleName = assertion.getEnclosingScopeName(RfModule.class, RfInterface.class, RfClass.class);

		// An empty package name means there is no enclosing package. For example, module "m" and
		// assertion "a1" give "m.a1", and with package "p" the result is "p::m.a1".
		if (packageName.equals("")) // no package
		{
			name.append(moduleName).append(".");
		} else {
			name.append(packageName).append("::").append(moduleName).append(".");
		}
		name.append(getAssertionName());
		return name.toString();
	}

	@Override
	public String getAssertionName() {
		if (assertion.isAnonymous()) {
			return "[anonymous]";
		} else {
			return assertion.getName();
		}
	}
	
	/**
	 * Appends the proper directory from the path of the exported Markdown file
	 */
	@Override
	public String getFullPath() {
		// Assertions in a module go to "modules" and those in an interface go to "interfaces". Any
		// other scope uses the base path unchanged.
		if (assertion.getEnclosingScope() instanceof RfModule) {
			return super.getFullPath() + "modules" + File.separator;
		} else {
			if (assertion.getEnclosingScope() instanceof RfInterface) {
				return super.getFullPath() + "interfaces" + File.separator;
			}
		}
		return super.getFullPath();
	}

	@Override
	public String getAssertionExpression() {
		return assertion.getExpressionText();
	}

}
