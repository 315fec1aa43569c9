package ro.evvono.dvt.diagrams.klay.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The tester's diagram export names each file after the output kind of the option and logs one
 * line per exported diagram.
 */
class KLayDiagramBatchUtilsTest {

	@Test
	void namesAndDescribesExportedDiagram() {
		assertEquals("klay_model", KLayDiagramBatchUtils.getOutputKind(KLayDiagramBatchConstants.genDiagramKlayModel));
		// The kind is lowercased and the diagram name is quoted in the log line.
		assertEquals("Generated schematic svg for \"top_u1\"",
				KLayDiagramBatchUtils.describeOutput(KLayDiagramBatchConstants.genDiagramSvg, "Schematic", "top_u1"));
	}
}
