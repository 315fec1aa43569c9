package ro.evvono.vlogdt.r2lparser;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.FEConstants;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.FERegistration;

public class R2LFEFieldProposal extends R2LFEBaseProposal
{
	private static final long serialVersionUID = 1L;
	
	private static final String DESCRIPTION_FORMAT = "Registers field '%s' with the UVM factory.";
	
	private RfField field;
	private FERegistration reg;
	
	public R2LFEFieldProposal(RfProject project, RfField field, FERegistration fr, boolean emitClassNameArg)
	{
		super(project);
		
		this.field = field;
		this.reg = fr;
		
		// Mutates the given registration by appending a default flag template variable, so reusing
		// it adds the argument again.
		fr.addArgument("${" + FEConstants.forMethodology(1).defaultFlag + "}");
		
		// The argument is inverted: emitClassNameArg true passes false to toMacroString.
		replacementString = fr.toMacroString(! emitClassNameArg);
	}
	
	public RfField getField()
	{
		return field;
	}

	@Override
	public String getSignature(RfTypesResolver resolver)
	{
		return field.getSignature();
	}

	@Override
	public Image getImage()
	{
		return DVTImages.imageCache.get(DVTImages.XVM_FIELD_REGISTERED);
	}

	@Override
	public String getDisplayString()
	{
		return field.getName();
	}

	@Override
	public String getDescription()
	{
		return String.format(DESCRIPTION_FORMAT, field.getName());
	}

	@Override
	public String getReplacementPreview()
	{
		// Preview always passes true, so it can differ from the inserted text when
		// emitClassNameArg is true.
		return reg.toMacroString(true);
	}
}
