/*
 * Turns a method template config into a JFace template context: each config value becomes a
 * variable resolver on a registry context type, so template variables such as kind, identifier,
 * arguments and body expand to the configured strings. Resolvers from a factory-built method
 * context are then added to the same context type. A new document context over the config's
 * document and position is returned.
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

/**
 * Class to handle insertion of vlog-specific methods: tasks, functions
 *
 */
public class VlogMethodTemplateInserter extends VlogBaseTemplateInserter {
	/**
	 * Kept with its concrete type so the method-specific getters are available; the same object is
	 * also handed to the base class.
	 */
	private VlogMethodTemplateConfig config;

	public VlogMethodTemplateInserter(VlogMethodTemplateConfig config) {
		super(config);
		this.config = config;
	}

	/**
	 * Resolves its variable type to one fixed string whatever the context is; the empty string
	 * passed to super is the description.
	 */
	private static class MethodVariableResolver extends TemplateVariableResolver {
		private String value;

		public MethodVariableResolver(String type, String value) {
			super(type, "");
			this.value = value;
		}

		@Override
		protected String resolve(TemplateContext context) {
			return value;
		}
	}

	@Override
	protected DocumentTemplateContext createContext() {

		// The context type comes from the shared registry, so the resolvers added below stay
		// registered on it after this call.
		TemplateContextType contextType = TemplateEditorUI.getDefault().getContextTypeRegistry()
				.getContextType("ro.evvono.vlogdt.templates.contextType.unknown");

		contextType.addResolver(new MethodVariableResolver("qualifiers", config.getQualifiers()));
		contextType.addResolver(new MethodVariableResolver("kind", config.getKind()));
		contextType.addResolver(new MethodVariableResolver("lifetime", config.getLifetime()));

		contextType.addResolver(new MethodVariableResolver("return_type", config.getReturnType()));
		contextType.addResolver(new MethodVariableResolver("unqualified_identifier", config.getUnqualifiedIdentifier()));
		contextType.addResolver(new MethodVariableResolver("identifier", config.getIdentifier()));
		contextType.addResolver(new MethodVariableResolver("arguments", config.getArguments()));
		contextType.addResolver(new MethodVariableResolver("argument_names", config.getArgumentNames()));
		contextType.addResolver(new MethodVariableResolver("todo_comment", config.getTodoComment()));
		contextType.addResolver(new MethodVariableResolver("super_call", config.getSuperCall()));
		contextType.addResolver(new MethodVariableResolver("end_keyword", config.getEndKeyword()));
		contextType.addResolver(new MethodVariableResolver("body", config.getBody()));

		// Also add the resolvers of the factory-built method context
		VlogMethodTemplateContextWithResolversFactory cf = new VlogMethodTemplateContextWithResolversFactory(
				config.getParentElement(), config.getFunction(), config.getTypesResolver(),
				config.getReturnType(), DVTStringUtil.LIST_SEPARATOR.split(config.getArgumentNames()), config.getIndentation(), false);
		// This context is used only to reach its resolvers; the context actually returned is built
		// separately below.
		DocumentTemplateContext context = cf.createContext(" ", config.getDocument(), config.getPosition());
		// Added after the config resolvers; since addResolver keys resolvers by type, a factory
		// resolver with the same name replaces the config one.
		context.getContextType().resolvers().forEachRemaining(contextType::addResolver);

		context = new DocumentTemplateContext(contextType, config.getDocument(),
				new DVTPosition(config.getPosition()));
		return context;
	}

}
