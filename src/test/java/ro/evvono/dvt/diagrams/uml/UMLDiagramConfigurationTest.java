package ro.evvono.dvt.diagrams.uml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import de.cau.cs.kieler.kiml.options.Direction;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration.MembersOption;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration.RelationOption;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration.UMLConfigKey;

/**
 * UML diagram configuration strings as the diagram requests carry them.
 */
class UMLDiagramConfigurationTest {

	@Test
	void parsesRelationsDirectionMembersAndFlags() {
		// The fields, in order, are parents, children, associations, direction, members, methods
		// and fields, then flags. A number for parents means a custom depth.
		UMLDiagramConfiguration config = UMLDiagramConfiguration.parseConfigString("2; selected; none; left; public; methods; fields; orthogonal");

		assertEquals(RelationOption.CUSTOM_DEPTH, config.getOption(UMLConfigKey.parents));
		assertEquals(2, config.getOption(UMLConfigKey.parentsDepth));
		assertEquals(RelationOption.SELECTED, config.getOption(UMLConfigKey.children));
		assertEquals(RelationOption.NONE, config.getOption(UMLConfigKey.associations));
		assertEquals(Direction.LEFT, config.getOption(UMLConfigKey.direction));
		assertEquals(MembersOption.PUBLIC, config.getOption(UMLConfigKey.members));
		assertEquals(true, config.getOption(UMLConfigKey.showMethods));
		// Events are not named in the string, so they stay off.
		assertEquals(false, config.getOption(UMLConfigKey.showEvents));
		assertEquals(true, config.getOption(UMLConfigKey.orthogonalEdgeRouting));
		// settings the string does not name keep the defaults
		assertEquals(false, config.getOption(UMLConfigKey.showFullMethodSignature));
	}

	@Test
	void allAssociationsAlsoShowAllParentsAndShortStringsAreRejected() {
		// Associations set to all force parents to ALL, even though the string says none.
		UMLDiagramConfiguration config = UMLDiagramConfiguration.parseConfigString("none; none; all");
		assertEquals(RelationOption.ALL, config.getOption(UMLConfigKey.parents));

		// With only two fields, the string parses to null rather than a partial configuration.
		assertNull(UMLDiagramConfiguration.parseConfigString("all; none"));
	}
}
