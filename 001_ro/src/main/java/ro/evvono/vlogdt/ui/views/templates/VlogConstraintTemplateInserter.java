/*
 * Builds the JFace template context used to insert constraint code into a document. It takes the
 * shared context type registered as "ro.evvono.vlogdt.templates.contextType.unknown" and adds
 * fixed-value resolvers filled from the constraint config. It then copies in every resolver from a
 * context built by `VlogTemplateContextWithResolversFactory`. Finally it returns a
 * `DocumentTemplateContext` at the config's document offset.
 */
package ro.evvono.vlogdt.ui.views.templates;

import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateVariableResolver;

import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.templates.TemplateEditorUI;
import ro.evvono.vlogdt.ui.editor.utils.VlogTemplateContextWithResolversFactory;

public class VlogConstraintTemplateInserter extends VlogBaseTemplateInserter {
	/**
	 * Keeps the config as its constraint-specific type so that `getModifiers`, `getStub`,
	 * `getConstraint` and `getScope` can be called without casting.
	 */
	private VlogConstraintTemplateConfig config2;

	/**
	 * Template variable resolver that always yields the string given at construction, whatever the
	 * context. Its description is empty.
	 */
	private static class ConstraintVariableResolver extends TemplateVariableResolver {
		private String value;

		public ConstraintVariableResolver(String name, String value) {
			super(name, "");
			this.value = value;
		}

		@Override
		protected String resolve(TemplateContext context) {
			return value;
		}

	}

	public VlogConstraintTemplateInserter(VlogConstraintTemplateConfig config) {
		super(config);
		this.config2 = config;
	}

	@Override
	protected DocumentTemplateContext createContext() {
		// prepare the variables
		TemplateContextType cType = TemplateEditorUI.getDefault().getContextTypeRegistry()
				.getContextType("ro.evvono.vlogdt.templates.contextType.unknown");
		// Each value is read from the config now, so later changes to the config do not reach this
		// context.
		cType.addResolver(new ConstraintVariableResolver("qualifiers", config2.getModifiers()));
		cType.addResolver(new ConstraintVariableResolver("identifier", config2.getFullName()));
		cType.addResolver(new ConstraintVariableResolver("todo_comment", config2.getStub()));
		cType.addResolver(new ConstraintVariableResolver("body", config2.getResult()));

		// add the resolvers created by the factory
		VlogTemplateContextWithResolversFactory resolverFactory = new VlogTemplateContextWithResolversFactory(
		      config2.getScope(), config2.getConstraint(), config2.getEditor(), config2.getFullName(), false, RfConstraint.class);

		// The factory context is built only to collect its resolvers. `TemplateContextType` keeps
		// resolvers keyed by variable type, and these are added after the four above, so a factory
		// resolver with the same name replaces the fixed one.
		resolverFactory.createContext(" ", config2.getDocument(), config2.getOffset()).getContextType().resolvers()
		      .forEachRemaining(cType::addResolver);

		return new DocumentTemplateContext(cType, config2.getDocument(), new DVTPosition(config2.getOffset()));
	}
}
