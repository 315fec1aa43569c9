package ro.evvono.vlogdt.ui.editor.utils;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateVariableResolver;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.templates.TemplateEditorUI;

/**
 * A factory that can create {@link TemplateContext} objects that store user defined variable
 * resolvers and is specially customized to return resolvers for {@link RfNamedElement} comment
 * templates.
 * 
 * This factory passes useful functioning information along.
 */
public class VlogTemplateContextWithResolversFactory {

	protected RfNamedElement scopeElement;
	protected RfNamedElement element;
	protected IEditorPart editorPart;
	protected String text = "";
	protected boolean noParamDoc;
	protected Class<? extends RfNamedElement> elementClass;

	/**
	 * Constructor.
	 * 
	 * @param element
	 * @param editorPart
	 */
	public VlogTemplateContextWithResolversFactory(RfNamedElement scopeElement,
			RfNamedElement element, IEditorPart editorPart, String text,
			Class<? extends RfNamedElement> elementClass) {
		this(scopeElement, element, editorPart, text, true, elementClass);
	}

	/**
	 * Constructor.
	 * 
	 * @param element
	 * @param editorPart
	 */
	public VlogTemplateContextWithResolversFactory(RfNamedElement scopeElement,
			RfNamedElement element, IEditorPart editorPart, String text,
			boolean doesFunctionNeedParamInfo,
			Class<? extends RfNamedElement> elementClass) {
		super();
		this.scopeElement = scopeElement;
		this.element = element;
		this.editorPart = editorPart;
		this.text = text;
		// The field is named noParamDoc but it stores the "needs param info" flag. The first
		// constructor passes true.
		noParamDoc = doesFunctionNeedParamInfo;
		this.elementClass = elementClass;
	}

	/**
	 * A resolver for template variable @author.
	 * 
	 */
	static class AtAuthorResolver extends TemplateVariableResolver {
		public AtAuthorResolver() {
			super("author", "JavaDoc @author");
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.jface.text.templates.TemplateVariableResolver#resolve
		 * (org.eclipse.jface.text.templates.TemplateContext)
		 */
		@Override
		protected String resolve(TemplateContext context) {
			// Falls back to "" if the property cannot be read, for example because a security
			// manager denies access.
			String userName;
			try {
				userName = System.getProperty("user.name");
			} catch (Exception e) {
				userName = "";
			}
			return "@author " + userName;
		}
	}

	/**
	 * A resolver for template variable @version.
	 * 
	 */
	static class AtVersionResolver extends TemplateVariableResolver {
		public AtVersionResolver() {
			super("version", "JavaDoc @version");
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.text.templates.TemplateVariableResolver#
		 * resolve(org.eclipse.jface.text.templates.TemplateContext)
		 */
		@Override
		protected String resolve(TemplateContext context) {
			return "@version";
		}
	}

	/**
	 * A resolver for template variable @since.
	 * 
	 */
	static class AtSinceResolver extends TemplateVariableResolver {
		public AtSinceResolver() {
			super("since", "JavaDoc @since");
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.text.templates.TemplateVariableResolver#
		 * resolve(org.eclipse.jface.text.templates.TemplateContext)
		 */
		@Override
		protected String resolve(TemplateContext context) {
			return "@since";
		}
	}

	/**
	 * A resolver for template variable @see.
	 * 
	 */
	class AtSeeResolver extends TemplateVariableResolver {
		public AtSeeResolver() {
			super("see_overridden", "JavaDoc @see");
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.text.templates.TemplateVariableResolver#
		 * resolve(org.eclipse.jface.text.templates.TemplateContext)
		 */
		@Override
		protected String resolve(TemplateContext context) {
			StringBuilder builder = new StringBuilder();
			// Walks up the ancestor classes of the scope class and references the first one that
			// declares a member of elementClass with the same name. Without such an ancestor, the
			// result is the no-param token when noParamDoc is set, or else "".
			if (scopeElement instanceof RfClass) {
				RfClass overridenClass = findOverriddenOwner(
						(RfClass) scopeElement, element);
				if (overridenClass == null) {
					return noParamDoc ? 
							"javadoc_dvt_no_param" : "";
				}
				String elementName = element.getName();
				String fullName = overridenClass.getFullName();
				builder.append("@see ").append(fullName).append(".")
						.append(elementName);
				return builder.toString();
			}
			return noParamDoc ? 
					"javadoc_dvt_no_param" : "";
		}

		private RfClass findOverriddenOwner(RfClass owner,
				RfNamedElement overrider) {
			if (owner == null) {
				return null;
			}

			// The search starts at the parent, so the scope class itself is never reported as the
			// overridden owner.
			for (RfClass ext = owner.getParent(); ext != null; ext = ext
					.getParent()) {
				if (hasMember(ext, overrider)) {
					return ext;
				}
			}

			return null;
		}

		private boolean hasMember(RfClass rc, RfNamedElement member) {
			if (rc == null) {
				return false;
			}
			if (member == null) {
				return false;
			}
			String name = member.getName();
			if (name == null) {
				return false;
			}
			if (rc.getLocalMember(elementClass, name, false) == null) {
				return false;
			}
			return true;
		}
	}

	/**
	 * A resolver for template variable element_name.
	 * 
	 */
	class ElementNameResolver extends TemplateVariableResolver {
		public ElementNameResolver() {
			super("element_name", "");
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.text.templates.TemplateVariableResolver#
		 * resolve(org.eclipse.jface.text.templates.TemplateContext)
		 */
		@Override
		protected String resolve(TemplateContext context) {
			if (element != null) {
				return element.getName();
			} else {
				// Used when there is no element, such as for templates tied only to a type.
				return getType();
			}
		}
	}

	/**
	 * Creates a new {@link TemplateContext} for the given document and offset, using the
	 * context type returned by {@link #createContextType(String)}.
	 * 
	 * @return the created template context {@link DocumentTemplateContext}
	 */
	public DocumentTemplateContext createContext(String contextName,
			IDocument doc, int offset) {
		TemplateContextType contextType = createContextType(contextName);
		return new DocumentTemplateContext(contextType, doc,
				new DVTPosition(offset));
	}

	/**
	 * Returns the context type used to get a {@link TemplateContext}.<br/>
	 * It adds to the registered context type the custom resolvers:
	 * <ul>
	 * <li>{@link AtAuthorResolver}</li>
	 * <li>{@link AtVersionResolver}</li>
	 * <li>{@link AtSinceResolver}</li>
	 * <li>{@link AtSeeResolver}</li>
	 * <li>{@link ElementNameResolver}</li>
	 * </ul>
	 * 
	 * @return the context type {@link TemplateContextType}
	 */
	public TemplateContextType createContextType(String contextTypeName) {
		// The context name argument is ignored and the "unknown" context type is always used. The
		// resolvers are added to that shared registry instance on every call.
		TemplateContextType contextType = TemplateEditorUI.getDefault()
				.getContextTypeRegistry()
				.getContextType(
						"ro.evvono.vlogdt.templates.contextType.unknown");

		contextType.addResolver(new AtAuthorResolver());
		contextType.addResolver(new AtSinceResolver());
		contextType.addResolver(new AtSeeResolver());
		contextType.addResolver(new AtVersionResolver());
		contextType.addResolver(new ElementNameResolver());

		return contextType;
	}

}
