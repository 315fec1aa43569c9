package ro.evvono.vhdldt.r2lparser;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vhdldt.model.reflection.RfEnum;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;

/**
 * Represent a case statement for enum type.
 *
 */
public class R2LCaseForEnumElement extends RfNamedElement {

	private static final long serialVersionUID = 1L;
	
	private static final String caseHeaderFormat = "Insert complete CASE statement for \"{0}\" of type \"{1}\"\n";
	private static final String caseStartFormat = "case {0} is\n";
	private static final String whenClauseFormat = "{0}{1}when {2} => {3}{0}{1}{1}";
	private static final String todoFormat = "-- TODO: Handle {0} state{1}{1}";
	private static final String endCaseFormat = "{0}end case;{1}";

	private List<RfEnum> enums;
	private String variableName;
	private String enumType;
	
	private int cursorPosition = 0;

	/**
	 * Construct a case element for the specified enums.
	 * 
	 * @param enums for which the case statement is created.
	 * @param variableName the name of the case variable.
	 * @param enumType the type of the enums. 
	 */
	public R2LCaseForEnumElement(List<RfEnum> enums, String variableName, String enumType) {
		super(variableName);
		this.variableName = variableName;
		this.enums = enums;
		this.enumType = enumType;
	}

	/**
	 * 
	 * @return all enums used by this case element.
	 */
	public List<RfEnum> getEnums() {
		return enums;
	}

	/**
	 * 
	 * @return the case variable name.
	 */
	public String getVariableName() {
		return variableName;
	}

	@Override
	public String getContextType() {
		// no context for this r2l element 
		return null;
	}
	
	/**
	 * 
	 * @return the position where the cursor should be after this element is inserted in the document.
	 */
	public int getCursorPosition() {
		return cursorPosition;
	}
	
	/**
	 * Compute the content of the case element. Since the case content will be inserted
	 * in the same document, some pieces of information are needed from the document.
	 * 
	 * @param lineOffset - the offset to the proposal which represent this case statement. It will be used for indent of all the nested lines.
	 * @param lineDelimitator - the line delimiter which represent the line separator used by the current document.
	 * @param indent - the indentation needed for every new indentation level.
	 * @return the case content as a string.
	 */
	public String getReplacementString(String lineOffset, String lineDelimitator, String indent) {
		// The leading "case " is not produced here, so the text is meant to follow a "case"
		// keyword that is already in the document.
		String content = variableName + " is" + lineDelimitator;
		
		for (int i = 0; i < enums.size(); ++i) {
			content += MessageFormat.format(whenClauseFormat, lineOffset, indent, 
					enums.get(i).getName(), lineDelimitator);
			if (i == 0) {
				// each time is reset, keep the offset of the first inserted element
				cursorPosition = content.length();
			}
			content += MessageFormat.format(todoFormat, enums.get(i).getName(), lineDelimitator);
		}
		// add the default case clause for "others"
		content += MessageFormat.format(whenClauseFormat, lineOffset, indent, 
				"others", lineDelimitator);
		content += MessageFormat.format(todoFormat, "others", lineDelimitator);
		
		content += MessageFormat.format(endCaseFormat, lineOffset, lineDelimitator);
		return content;
	}
	
	@Override
	public String getSignature() {
		String content = "";

		content += MessageFormat.format(caseHeaderFormat, variableName, enumType);
		content += MessageFormat.format(caseStartFormat, variableName);
		
		for (RfEnum genum : enums)  {
			
			// Preview text uses no line offset, a tab as indent and "\n", whatever the document's
			// delimiter is.
			content += MessageFormat.format(whenClauseFormat, "", 
					"\t", genum.getName(), "\n");
			content += MessageFormat.format(todoFormat, genum.getName(), "\n");
		}
		// add the default case clause for "others"
		content += MessageFormat.format(whenClauseFormat, "", 
				"\t", "others", "\n");
		content += MessageFormat.format(todoFormat, "others", "\n");
		content += MessageFormat.format(endCaseFormat, "", "\n");
		
		return content;		
	}
	
	@Override
	public String getName() {
		return "CASE " + variableName + " : " + enumType;
	}
	
	@Override
	public Image getImage()  {
		// If the decoration is not registered, the overlay descriptor is null and only the base
		// type image is shown.
		FieldDecoration decoration = FieldDecorationRegistry.getDefault().getFieldDecoration("DEC_CONTENT_PROPOSAL");
		ImageDescriptor assistantImage = (decoration != null ? ImageDescriptor.createFromImage(decoration.getImage()) : null); 

		Image i = DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);
		// Quadrant 1 places the overlay at the top-right corner of the type icon.
		return DVTImages.imageCache.getImage(new DecorationOverlayIcon(i, assistantImage, 1));
	}	
}
