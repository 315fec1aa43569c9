package ro.evvono.vlogdt.specador;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.templates.SpecadorCommentWrapper;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfPort;

/**
 * Class wrapper over {@link ro.evvono.vlogdt.model.reflection.RfField} used
 * to expose the variable to the documentation templates
 */
public class VariableWrapper extends FieldWrapper {

	/**
	 * alias to the wrappedElement as {@link ro.evvono.vlogdt.model.reflection.RfField}
	 */
	RfField variable;

	/**
	 * class constructor from a {@link RfField}
	 * 
	 * @param model the {@link SpecadorModel} instance used to generate the specification
	 * @param variable the {@link ro.evvono.vlogdt.model.reflection.RfField} instance
	 */
	VariableWrapper(SpecadorModel model, RfField variable) {
		super(model, variable);

		this.variable = variable;
	}

	/**
	 * Returns the initial value of the port or field, never null
	 */
	@Override
	public String getInitialValue() {
		
		//Ensure the initial value is never null
		String initialValue = "";
		
		// RfPort is tested first because a port may also be an RfField and should use the port's
		// own initial value.
		if ( wrappedElement instanceof RfPort ) {
			initialValue = ((RfPort) wrappedElement).getInitialValue(false);
		} else if ( wrappedElement instanceof RfField ) {
			initialValue = ((RfField) wrappedElement).getInitialValue(false);
		}
		
		// The empty string stays in place when the element is neither type or the getter returns
		// null.
		return initialValue == null ? "" : initialValue;
	}

	/**
	 * Returns the link to the associated type, or an empty string when all
	 * unpacked dimensions have an empty type
	 */
	public String getLinkToRefType() {
		
		DataType dataType = variable.getDataType();
		if(dataType != null && dataType.hasUnpackedDimension()){
			// When every unpacked dimension has an empty type, for example a plain array of a
			// built-in type, there is nothing to link to.
			if(dataType.getUnpackedDimension().stream().allMatch(ud-> ud.getType().isEmpty())){
				return "";
			}
		}
		return getLinkToElement(variable.getAssociatedType());

	}

	/**
	 * For class member variables return the class name link
	 * @see ro.evvono.vlogdt.specador.FieldWrapper#getSimpleTypeLink()
	 */
	@Override
	public String getSimpleTypeLink() {
		
		// For variables whose type is a class, the class link replaces the simple type link.
		if(variable.getAssociatedType() instanceof RfClass) {
			return getLinkToRefType();
		}
		
		return super.getSimpleTypeLink();
		
	}
	
	/**
	 * Pattern for "wire" search
	 */
	private final static Pattern WIRE_PATTERN = Pattern.compile("wire");
	
	/**
	 * Returns the name of the associated type, completed with "wire"/"logic" where needed
	 */
	public String getAssociatedTypeName() {

		DVTStringBuilder assocTypeName = new DVTStringBuilder(field.getAssociatedTypeName(true));

		// A type string ending in a space, such as one that ends with a signing keyword, gets
		// "logic" appended after that space.
		if (assocTypeName.toString().isEmpty() || assocTypeName.toString().endsWith(" ")) {
			// if the type for the variable is empty, or the value ends with one blank space, append "logic" to it
			assocTypeName.append("logic");
		} else if (assocTypeName.toString().equals("logic")) { 
			// if associated name has the value "logic" prepend "wire " to it
			assocTypeName.prepend("wire ");
		} else if (assocTypeName.toString().startsWith("[")) {
			// if associated name starts with a range, prepend logic to it
			assocTypeName.prepend("logic");
		} else if (assocTypeName.toString().contains("wire [")) {
			// Only the first "wire" is replaced, so "wire [7:0]" becomes "wire logic [7:0]".
			String str = assocTypeName.toString();
			assocTypeName.clear();
			assocTypeName.append(WIRE_PATTERN.matcher(str).replaceFirst("wire logic"));
		}
		
		// special case for parametrized types
		DataType dataType = field.getDataType();
		if (dataType == null) {
			return assocTypeName.toString();
		}

		// If parameter assignments are present, this result replaces every adjustment made above.
		if (dataType.getOrderedParamAssignments() != null
				|| dataType.getNamedParamAssignments() != null) {
			// generate the type name with parameterized list
			return dataType.getTypeNameWithParamAssignments(null, null, false, true);
		}

		return assocTypeName.toString();

	}

	/**
	 * Returns the name of the enclosing class
	 * 
	 * @return the name of the enclosing class
	 */
	public String getEnclosingClassName() {
		return variable.getEnclosingScope() == null ? "" : variable.getEnclosingScope().getName();
	}

	/**
	 * Returns the name of the enclosing element
	 * 
	 * @return the name of enclosing element
	 */
	public String getParentName() {
		return variable.getEnclosingScope() == null ? "" : variable.getEnclosingScope().getName();
	}

	/**
	 * Return a link to the enclosing element
	 * 
	 * @return a link to the enclosing element
	 */
	public String getLinkToParent() {
		String link = getLinkToElement(variable);
		// An empty link is returned as an empty string; any other link is returned unchanged.
		return link.equals("")? "" : link; 
	}

	/**
	 * @see ro.evvono.vlogdt.specador.Wrapper#getFullPath()
	 */
	@Override
	public String getFullPath() {
		if (wrappedElement.getEnclosingScope() instanceof RfModule) {
			return super.getFullPath() + 
					"modules" + File.separator;
		} else if (wrappedElement.getEnclosingScope() instanceof RfInterface) {
			return super.getFullPath() + 
					"interfaces" + File.separator;
		} else if (wrappedElement.getEnclosingScope() instanceof RfPackage) {
			return super.getFullPath() + 
					"packages" + File.separator +
					getPackageName() + File.separator;
		} else if (wrappedElement.getEnclosingScope() instanceof RfClass) {
			// Class members get the class path from the language contributor, then go under
			// modules, packages or classes depending on where the class sits.
			RfClass clazz = (RfClass)wrappedElement.getEnclosingScope();
			
			String classPath = LanguageContributor.get(LanguageKind.VLOG).getClassPath(clazz, false);
			// The separator is added only when the path is non-empty so no doubled separator
			// appears.
			if (!classPath.isEmpty()) {
				classPath += File.separator;
			}
			 
			if (clazz.getEnclosingScope(RfModule.class) != null) {
				return super.getFullPath() + 
						"modules" + File.separator +
						classPath;
			} else if (clazz.getEnclosingPackage() != null) {
				return super.getFullPath() + 
						"packages" + File.separator +
						getPackageName() + File.separator + 
						classPath;
				
			} else {
				return super.getFullPath() + 
						"classes" + File.separator +
						classPath;
			}
		}
		
		return super.getFullPath();
	}
	
	/**
	 * Returns a list of all wrappers for {@link SpecadorCommentWrapper}
	 * 
	 * @param commentBlock for which to return the wrappers
	 * @return the list of all wrappers for {@link SpecadorCommentWrapper}
	 */
	@Override
	public List<SpecadorCommentWrapper> getComment(CommentBlock commentBlock) {
		
		// The given block wins when it has content; otherwise the variable's own comment text is
		// wrapped in a new block.
		if (commentBlock != null && !commentBlock.isEmpty()) {
			return super.getComment(commentBlock);
		}
		
		String rawComment = variable.getComment();
		if (rawComment != null && !rawComment.isEmpty()) {
			return super.getComment(new CommentBlock(rawComment, "", false));
		}
		
		return Collections.emptyList();
	}
	
	/**
	 * @see ro.evvono.vlogdt.specador.FieldWrapper#getType()
	 */
	@Override
	public String getType() {
		DataType dataType = field.getDataType();
		// Parameterized types show their assignments; this matches the override in
		// getAssociatedTypeName.
		if (dataType != null && (dataType.getOrderedParamAssignments() != null || dataType.getNamedParamAssignments() != null)) {
			return dataType.getTypeNameWithParamAssignments(null, null, false, true);
		}
		
		return super.getType();
	}
}
