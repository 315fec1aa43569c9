package ro.evvono.dvt.diagrams.uml;

import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration.RelationOption;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration.UMLConfigKey;
import ro.evvono.dvt.ui.preferences.PrefConst;

/**
 * The default UML diagram configuration, built from the UML diagram preference defaults.
 */
public class UMLConfigDefault {

	/**
	 * Builds a new configuration on every call, so callers may change the result. Each relation is
	 * set to CUSTOM_DEPTH and paired with its default depth.
	 */
	public static UMLDiagramConfiguration createDefault() {
		UMLDiagramConfiguration umlConfig = new UMLDiagramConfiguration();
		umlConfig.setOption(UMLConfigKey.parents, RelationOption.CUSTOM_DEPTH);
		umlConfig.setOption(UMLConfigKey.parentsDepth, PrefConst.umlParentsDefault);
		umlConfig.setOption(UMLConfigKey.children, RelationOption.CUSTOM_DEPTH);
		umlConfig.setOption(UMLConfigKey.childrenDepth, PrefConst.umlChildrenDefault);
		umlConfig.setOption(UMLConfigKey.associations, RelationOption.CUSTOM_DEPTH);
		umlConfig.setOption(UMLConfigKey.associationsDepth, PrefConst.umlAssociationsDefault);
		// The direction and members defaults are stored as text, so they go through the
		// configuration's own parsers before being set.
		umlConfig.setOption(UMLConfigKey.direction, umlConfig.parseDirection(PrefConst.umlDirectionDefault));
		umlConfig.setOption(UMLConfigKey.members, umlConfig.parseMembersOption(PrefConst.umlMembersDefault));
		umlConfig.setOption(UMLConfigKey.showFields, PrefConst.umlShowFieldsDefault);
		umlConfig.setOption(UMLConfigKey.showEvents, PrefConst.umlShowEventsDefault);
		umlConfig.setOption(UMLConfigKey.showMethods, PrefConst.umlShowMethodsDefault);
		umlConfig.setOption(UMLConfigKey.showPackageInformation, PrefConst.umlPackageInformationDefault);
		umlConfig.setOption(UMLConfigKey.showFullMethodSignature, PrefConst.umlFullSignatureDefault);
		umlConfig.setOption(UMLConfigKey.showAssociationLabels, PrefConst.umlAssociationLabelsDefault);
		umlConfig.setOption(UMLConfigKey.groupByPackage, PrefConst.umlGroupByPackageDefault);
		umlConfig.setOption(UMLConfigKey.orthogonalEdgeRouting, PrefConst.umlOrthogonalRoutingDefault);
		return umlConfig;
	}
}
