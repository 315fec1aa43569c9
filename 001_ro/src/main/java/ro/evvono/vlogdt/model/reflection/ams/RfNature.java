package ro.evvono.vlogdt.model.reflection.ams;

import java.util.Set;

import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolderConstants;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.RfMembersHolder;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

/**
 * Used for Verilog_AMS
 * Nature (nature nature_name; endnature)
 */
public class RfNature extends RfMembersHolder implements IRfTypeElement {

	private static final long serialVersionUID = 1L;

	public RfNature(String name, boolean isAnonymousScopeElement) {
    super(name, isAnonymousScopeElement);
	}
	
  @Override
  public String getSignature(RfTypesResolver typesResolver) {
		return "nature " + printScope() + getName();
	}

  @Override
  public IHidHolder addIdentifier(IHidHolderConstants.HidRequest request, HidAccess access) {
    // Natures resolve no hierarchical identifiers, so every request gets null.
    return null;
  }

  @Override
  protected void resolveHids(ConfigInfo configuration, Set<Class<? extends IRfScopeElement>> untouchableClazzes,
      byte updateMode, boolean isIncrementalBuild, boolean inlinePackagesAndIncludes, boolean doInVoteMode)
      throws BuildCancelException {
  }
  
  /*
    nature Some_nature
      units = "V";
      access = V;
      idt_nature = Phi;
      abstol = 1u;
      ddt_nature = I;
  */
	
	private NatureParent natureParent;
	
	/**
	 * Sets the parent nature. If this nature has a parent attribute, then this is the corresponding parent
	 * @param parent the parent nature reference
	 */
	public void setParent(NatureParent parent) {
		this.natureParent = parent;
	}
	
	/**
	 * 
	 * @return a reference to this parent nature or null if there is no parent nature 
	 */
	public NatureParent getParent() {
		return natureParent;
	}
}
