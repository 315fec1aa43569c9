package ro.evvono.dvt.diagrams.ch.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The head of an elaboration model file is read without the rest of the model.
 */
class XVMBuildPhaseXMLParserTest {

	/** A failed run's reduced model, laid out as XVlogUVMElaborationStarterCommon.appendModelXml writes it. */
	@Test
	void readsTheHeadOfAFailedElaborationModel(@TempDir Path dir) throws Exception {
		File model = dir.resolve("model.xml").toFile();
		// The bytes are written as UTF-8, matching the encoding the XML declaration names.
		Files.write(model.toPath(), ("<?xml version='1.0' encoding='UTF-8'?>\n"
				+ "<uvm-elaboration-model version='3' project-name='p' test-name='my_test' timestamp='2026-12-12 10:00'>\n"
				+ "<runtime-settings verbosity='UVM_MEDIUM' seed='1' builtin-dpic='false' additional-args=''/>\n"
				+ "<uvm-elaboration-status status='FAILED'>\n"
				+ "\t<xvm-last-executed-statement path='/w/tb.sv' line='42'/>\n</uvm-elaboration-status>\n"
				+ "\t<component-hierarchy>\n\t\t<xvm-component name='uvm_test_top' full-name='uvm_test_top' type='my_test'"
				+ " sv-type='my_test' declaration-class='' named-element-class='pkg::my_test'/>\n\t</component-hierarchy>\n"
				+ "<config-db-hierarchy><xvm-config-db-type/></config-db-hierarchy>\n</uvm-elaboration-model>\n")
				.getBytes(StandardCharsets.UTF_8));

		Document doc = XVMBuildPhaseXMLParser.getRuntimeElabDocumentMetadata(model);

		assertEquals("my_test", XVMBuildPhaseXMLParser.INSTANCE.getTestName(doc));
		assertEquals("2026-12-12 10:00", XVMBuildPhaseXMLParser.INSTANCE.getTimestamp(doc));
		assertEquals("FAILED", XVMBuildPhaseXMLParser.INSTANCE.getElabModelStatus(doc));
		// The root element path comes from named-element-class, not from the component's type
		// attribute.
		assertEquals("pkg::my_test", XVMBuildPhaseXMLParser.INSTANCE.getRootElementPath(doc));
		Element statement = XVMBuildPhaseXMLParser.getRoot(doc, "xvm-last-executed-statement");
		assertEquals("42", statement.getAttribute("line"));
		// The config-db hierarchy is present in the file but is not part of the metadata document.
		assertNull(XVMBuildPhaseXMLParser.getRoot(doc, "config-db-hierarchy"));
	}
}
