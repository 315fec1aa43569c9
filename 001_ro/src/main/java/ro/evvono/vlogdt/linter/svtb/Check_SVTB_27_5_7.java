/*
 * Reports typedefs whose resolved type is an enum, grouped by file, to the reserved-phrase check
 * it inherits. reportTimeouts builds the path-to-elements map, and onElement sets the affix,
 * prefix flag and description word that the inherited logic reads.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfStruct;

@CheckVersion("17.1.43")
@CheckID("SVTB.27.5.7")
@CheckName("SVTB.27.5.7")
@CheckLabel(labels = { RuleLabel.NAME, RuleLabel.STYLING, RuleLabel.ENUM })
@CheckTitle("_e suffix is reserved for enums")
@CheckDescription("If non-enums use _e then it loses its unique meaning.\nNon-enum variables cannot use _e suffix.\n\nExamples:\ninterface intf_e; // not allowed\n	logic [7:0] data_e; // not allowed\nendinterface\n\ntypedef enum {red, green, blue} colors_e; // allowed")
public class Check_SVTB_27_5_7 extends AbstractReservedPhraseCheck {

	public Check_SVTB_27_5_7(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Walks every typedef in the project and returns a map from each declaring file's parser path
	// to the set of enum typedefs declared there. An empty project yields an empty map, never
	// null. Typedefs that are not RfAssociatedType are skipped entirely.
	@Override
	protected Map<ParserPath, Set<RfNamedElement>> reportTimeouts() {
		Map<ParserPath, Set<RfNamedElement>> pathsToElements = new HashMap<ParserPath, Set<RfNamedElement>>();
		Collection<RfNamedElement> enumTypeDefs = project.getAllTypedefs();

		for (RfNamedElement def : enumTypeDefs) {
			if (def instanceof RfAssociatedType) {
				RfNamedElement resolvedType = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) def);
				// A null resolution fails the instanceof test and is skipped. So is any RfStruct
				// whose isEnum() is false, such as a plain struct typedef.
				if (!(resolvedType instanceof RfStruct) || !((RfStruct) resolvedType).isEnum()) {
					continue;
				}

				// Typedefs are keyed by the file of their declaration, so two enum typedefs in one
				// file share one set. Because the set is a HashSet, the same element added twice
				// is kept once.
				ParserPath path = def.getDeclaration().getParserPath();
				Set<RfNamedElement> resolvedElements = pathsToElements.get(path);
				if (resolvedElements == null) {
					resolvedElements = new HashSet<RfNamedElement>();
					resolvedElements.add(def);
					pathsToElements.put(path, resolvedElements);
				} else {
					resolvedElements.add(def);
				}
			}
		}

		return pathsToElements;
	}

	// Sets the state the inherited check works from: the affix "_e", usePrefix false and the word
	// "enum" for description3.
	@Override
	protected void onElement() {
		description3 = "enum";
		affix = "_e";
		usePrefix = false;
	}

}
