/*
 * Builds the JFace template context used to insert a method or task into a document. It registers
 * one fixed-value resolver per piece of `VlogMethodTemplateConfig`, using the variable names the
 * templates expect. It then copies in every resolver from a context built by
 * `VlogMethodTemplateContextWithResolversFactory`. Finally it returns a `DocumentTemplateContext`
 * at the config's offset.
 */
package ro.evvono.vlogdt.ui.views.templates;

import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateVariableResolver;

import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.templates.TemplateEditorUI;
import ro.evvono.vlogdt.ui.editor.utils.VlogMethodTemplateContextWithResolversFactory;

public class VlogMethodTemplateInserter extends VlogBaseTemplateInserter {
	/**
	 * Keeps the method-specific config type so its getters can be called without casting.
	 */
	private VlogMethodTemplateConfig config3;

	/**
	 * Resolver that always returns the string fixed at construction, whatever the context.
	 */
	private static class MethodVariableResolver extends TemplateVariableResolver {
		private String value;

		public MethodVariableResolver(String name, String value) {
			super(name, "");
			this.value = value;
		}

		@Override
		protected String resolve(TemplateContext context) {
			return value;
		}

	}

	public VlogMethodTemplateInserter(VlogMethodTemplateConfig config) {
		super(config);
		this.config3 = config;
	}

	@Override
	protected DocumentTemplateContext createContext() {
		// prepare the variables
		TemplateContextType cType = TemplateEditorUI.getDefault().getContextTypeRegistry()
				.getContextType("ro.evvono.vlogdt.templates.contextType.unknown");
		// The qualifiers and kind are worked out here from the config's `generated` and `scoped`
		// flags, so those must be final before `createContext` runs.
		cType.addResolver(new MethodVariableResolver("qualifiers", config3.getQualifiers()));
		cType.addResolver(new MethodVariableResolver("kind", config3.getKind()));
		cType.addResolver(new MethodVariableResolver("lifetime", config3.getLifetime()));
		cType.addResolver(new MethodVariableResolver("return_type", config3.getReturnType()));
		cType.addResolver(new MethodVariableResolver("unqualified_identifier", config3.getUnqualifiedIdentifier()));
		cType.addResolver(new MethodVariableResolver("identifier", config3.getIdentifier()));
		cType.addResolver(new MethodVariableResolver("arguments", config3.getArguments()));
		cType.addResolver(new MethodVariableResolver("argument_names", config3.getArgumentNames()));
		cType.addResolver(new MethodVariableResolver("todo_comment", config3.getTodoComment()));
		cType.addResolver(new MethodVariableResolver("super_call", config3.getSuperCall()));
		cType.addResolver(new MethodVariableResolver("end_keyword", config3.getEndKeyword()));
		// The body variable takes the config's `getResult()` value.
		cType.addResolver(new MethodVariableResolver("body", config3.getResult()));


		// add the resolvers created by the factory
		VlogMethodTemplateContextWithResolversFactory resolverFactory = new VlogMethodTemplateContextWithResolversFactory(
				config3.getContainer(), config3.getFunction(), config3.getEditor(), config3.getReturnType(),
				DVTStringUtil.commaSpacePattern.split(config3.getArgumentNames()), config3.getIdentifier(), false);

		// The factory receives the function, which is null unless `configureFunction` ran, and the
		// argument names split on comma-space, so "a, b" becomes ["a", "b"]. Its resolvers are
		// added last, so because resolvers are keyed by variable type, one with the same name
		// replaces a fixed resolver above.
		resolverFactory.createContext(" ", config3.getDocument(), config3.getOffset()).getContextType().resolvers()
				.forEachRemaining(cType::addResolver);

		// The returned context shares the modified registry context type, so it sees every
		// resolver added above.
		return new DocumentTemplateContext(cType, config3.getDocument(), new DVTPosition(config3.getOffset()));
	}
}
