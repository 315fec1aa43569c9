package ro.evvono.vlogdt.r2lparser;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.FEConstants;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.FERegistration;

/**
 * Proposal that registers a single field, built from an FERegistration whose text uses a template
 * placeholder.
 */
public class R2LFEFieldProposal extends R2LFEBaseProposal {

	private static final long serialVersionUID = 1L;

	private static final String DESCRIPTION_FORMAT = "Registers field '%s' with the UVM factory.";

	private RfField field;
	private FERegistration reg;

	/**
	 * Creates the proposal.
	 * 
	 * @param rfProject
	 * @param field
	 *            from which the proposal is created
	 * @param toAdd
	 *            what to add in order to create the registration
	 * @param emitClassNameArg
	 *            whether the registration text is generated inline
	 */
	public R2LFEFieldProposal(RfProject rfProject, RfField field, FERegistration toAdd, boolean emitClassNameArg) {
		super(rfProject);
		this.field = field;
		this.reg = toAdd;
		// Mutates the given registration by appending a default flag template variable, so reusing
		// it adds the argument again.
		toAdd.addArgument("${" + FEConstants.forMethodology(1).defaultFlag + "}");
		// The argument is inverted: emitClassNameArg true passes false to toMacroString, while the
		// preview always passes true, so the two texts can differ.
		this.replacementString = toAdd.toMacroString(!emitClassNameArg);
	}

	public RfField getField() {
		return field;
	}

	@Override
	public String getSignature(RfTypesResolver tr) {
		return field.getSignature();
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.XVM_FIELD_REGISTERED);
	}

	@Override
	public String getDisplayString() {
		return field.getName();
	}

	@Override
	public String getDescription() {
		return String.format(DESCRIPTION_FORMAT, field.getName());
	}

	@Override
	public String getReplacementPreview() {
		return reg.toMacroString(true);
	}
}
