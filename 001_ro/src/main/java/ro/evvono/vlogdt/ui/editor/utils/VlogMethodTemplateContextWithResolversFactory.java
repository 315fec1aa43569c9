/*
 * Extends the shared template context factory so that method templates can resolve "param" and
 * "return" variables into documentation tags. When a model element is available, the tags come
 * from the RfFunction's arguments and data type. When the element is null, they come from the
 * return type string and parameter names passed to the constructor. Each context type created here
 * registers one resolver of each kind, using the context id as the line prefix for continuation
 * lines.
 */
package ro.evvono.vlogdt.ui.editor.utils;

import java.util.List;

import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateVariableResolver;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * contexts factory
 */
public class VlogMethodTemplateContextWithResolversFactory extends VlogTemplateContextWithResolversFactory {

	/**
	 * Used only when the inherited element is null; it is trimmed before use.
	 */
	private String returnType;
	private String[] paramNames;


	public VlogMethodTemplateContextWithResolversFactory( RfNamedElement element,
			RfNamedElement context, IEditorPart editorPart, String returnType,
			String[] paramNames, String overridden ) {
		// Passes overridden as the method name and includes parameters.
		this(element, context, editorPart, returnType, paramNames, overridden, true);
	}

	public VlogMethodTemplateContextWithResolversFactory(
			RfNamedElement element, RfNamedElement context,
			IEditorPart editorPart, String retLtr, String[] paramNames,
			String methodName, boolean includeParams) {
		super(element, context, editorPart, methodName, includeParams, RfFunction.class);

		returnType = retLtr;
		this.paramNames = paramNames;

	}
	
	class AtParamResolver extends TemplateVariableResolver {
		String linePrefix = "";

		public AtParamResolver(String linePrefix) {
			super("param", "JavaDoc @param");
			this.linePrefix = linePrefix;
		}
		@Override
		protected String resolve(TemplateContext context) {

			StringBuilder paramBuilder = new StringBuilder();


			String lineHeader = DVTDocumentCommon.getLineSeparator(editorPart);

			if (element instanceof RfFunction ) {
				List<RfField> vlogVars = ((RfFunction)element).getArgumentsWithPrefix("", 2);
				if (vlogVars != null && !vlogVars.isEmpty()) {
					for (int i = 0; i < vlogVars.size(); i++) {
						if (i > 0) {

							paramBuilder.append(lineHeader+ linePrefix + "* @param " + vlogVars.get(i).getName() + " - " + text );
						} else {
							paramBuilder.append("@param " + vlogVars.get(i).getName() + " - " + text);
						}
					}
				}

			} else if (element == null && VlogMethodTemplateContextWithResolversFactory.this.paramNames != null &&  VlogMethodTemplateContextWithResolversFactory.this.paramNames.length > 0) {
				for (int i = 0; i < VlogMethodTemplateContextWithResolversFactory.this.paramNames.length; i++) {
					if (VlogMethodTemplateContextWithResolversFactory.this.paramNames[i].trim().isEmpty()) continue;
					paramBuilder.append( (i > 0? lineHeader + linePrefix + "* ": "") + "@param " + VlogMethodTemplateContextWithResolversFactory.this.paramNames[i].trim() + " - " + text );
				}
			}

			// An empty result becomes the "javadoc_dvt_no_param" marker when the inherited
			// noParamDoc flag is set, otherwise "".
			if (paramBuilder.length() == 0) {
				return noParamDoc? "javadoc_dvt_no_param" : "";
			}
			return paramBuilder.toString();

		}

	}


	class AtReturnResolver extends TemplateVariableResolver {

		public AtReturnResolver() {
			super("return", "JavaDoc @return");

		}

		@Override
		protected String resolve(TemplateContext context) {

			String value = "";

			String returnType = "";
			if (element instanceof RfFunction) {
				DataType rdt =  ((RfFunction)element).getDataType();
				if (rdt == null) {
					return noParamDoc? "javadoc_dvt_no_param" : "";
				}
				// A function whose type name cannot be printed otherwise gets "logic" as the
				// default name.
				returnType = rdt.getTypeName("logic", null).trim();
			} else if (element == null) {
				returnType = VlogMethodTemplateContextWithResolversFactory.this.returnType.trim();
			}

			if (!returnType.equals("void") && !returnType.isEmpty()) value += "@return ";

			if (value.isEmpty()) return noParamDoc? "javadoc_dvt_no_param" : "";

			return value;

		}

	}


	@Override
	public TemplateContextType createContextType(String id) {

		TemplateContextType ctxType = super.createContextType(id);

		// The context id doubles as the line prefix of continued @param lines.
		ctxType.addResolver(new AtParamResolver(id));
		ctxType.addResolver(new AtReturnResolver());

		return ctxType;
	}





}
