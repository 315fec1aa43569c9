/*
 * Offers a preprocessor directive as a named element. The directive name serves as both display
 * name and signature, the comment comes from the optional preference entry for the directive, and
 * the replacement text is the name with its leading backticks removed.
 */
package ro.evvono.vlogdt.r2lparser;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.ui.preferences.PrefConst;

public class R2LPreprocDirectiveElement extends RfNamedElement {
	private static final long serialVersionUID = 1L;
	private String fPreprocDirectiveName;
	private PrefConst.PreprocDirective fPreprocDirective = null;
	
	public R2LPreprocDirectiveElement(PrefConst.PreprocDirective preprocDirective, String fPreprocDirectiveName) {
		super(fPreprocDirectiveName, false);
		fPreprocDirective = preprocDirective;
		this.fPreprocDirectiveName = fPreprocDirectiveName;
	}
	
	@Override
	public String getSignature(RfTypesResolver optionalResolver) {
		return fPreprocDirectiveName;
	}
	
	@Override
	public String getComment() {
		// Without a preference entry the comment is an empty string rather than null.
		if (fPreprocDirective != null) return fPreprocDirective.description;
		return "";
	}
	
	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.PREPROC_DIRECTVIE);
	}
	
	//strips all leading backticks from the directive name
	public String getReplacement() {
		int startsAt = 0;
		String fullName = fPreprocDirectiveName;
		// Example: for "``define", startsAt becomes 1 and then 2, the loop stops at 'd', and
		// "define" is returned. A name with no leading backtick comes back unchanged, and a name
		// made only of backticks gives an empty string.
		for (int i = 0; i < fullName.length(); i++) {
			if (fullName.charAt(i) == '`') {
				startsAt = i+1;
			} else {
				break;
			}
		}
		return fullName.substring(startsAt);
	}
}
