/*
 * Maps a rule id to a compliance check by trying three loaders in turn, falling back to an error
 * check when none knows the id. The single instance builds all loaders once and also hands out the
 * custom loader's categories.
 */
package ro.evvono.vlogdt.linter.ruleset;

import java.util.ArrayList;
import java.util.Collection;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.api.impl.CustomRulesLoader;
import ro.evvono.vlogdt.linter.api.impl.InternalCustomRulesLoader;

public enum RuleFactory {
	INSTANCE;

	private final InternalRulesLoader fInternalRulesLoader;
	private final InternalCustomRulesLoader fInternalCustomRulesLoader;
	private final CustomRulesLoader fCustomRulesLoader;

	RuleFactory() {
		fInternalRulesLoader = new InternalRulesLoader();
		fInternalCustomRulesLoader = new InternalCustomRulesLoader();
		
		// Ids of both internal loaders are gathered before the custom loader exists, since its
		// constructor takes them.
		Collection<String> existingIDs = new ArrayList<>();
		existingIDs.addAll(fInternalRulesLoader.getCheckIds());
		existingIDs.addAll(fInternalCustomRulesLoader.getRuleIds());
		
		fCustomRulesLoader = new CustomRulesLoader(existingIDs);
	}
	
	/**
	 * The first non-null result wins, so an earlier loader shadows the same id in a later one;
	 * never returns null.
	 */
	public OVMComplianceCheck createRule(String id,OVMProject ovmProject,OVMComplianceCategory category){
		OVMComplianceCheck rule = null;
		
		rule = fInternalRulesLoader.createCheck(id,ovmProject,category);
		
		if(rule==null){
			rule = fInternalCustomRulesLoader.createCheck(id,ovmProject,category);
		}
		
		if(rule==null){
			rule = fCustomRulesLoader.createCheck(id,ovmProject,category);
		}
		
		if(rule==null){
			// cannot find rule with this id, e.g.
			// ...<rule id="THIS_ID_DOESNT_EXIST"/>
			rule = new NonExistentIdErrorCheck(ovmProject, category, id);
		}
		
		return rule;
	}

	public ArrayList<OVMComplianceCategory> getCustomRulesCategory(OVMProject ovmProject){
		return fCustomRulesLoader.createCategories(ovmProject);
	}
}
