package ro.evvono.pssdt.parser;

import antlr.TreeParser;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.pssdt.model.reflection.Determinant;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfDummyElement;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPackage;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfTemplateInstance;

/**
 * Tree walker that resolves the references of a parsed file and reports semantic errors.
 * Only its state is written so far: the walk rules (model, expression, reparse_template_instance)
 * are still to be written from the token types.
 */
public class SemanticWalker extends TreeParser implements SemanticWalkerTokenTypes {

	/**
	 * Marks a reference that was looked up and not found, so it is not looked up again; the other
	 * walkers share it and compare by identity.
	 */
	public static final RfNamedElement UNRESOLVED_ELEMENT = new RfDummyElement("<unresolved>");

	RfProject rfp;
	IDVTFileInstance fileInstance;
	ParserPath parserPath;
	int fileIndex;
	RfFileDef fileDef;
	RfDefElement currentScopeLayer;
	Determinant determinant;
	RfTemplateInstance templateInstance; // for template re-parse

	/**
	 * The walk starts with the file definition as its scope layer and with the main determinant.
	 */
	public SemanticWalker(RfProject rfp, IDVTFileInstance fileInstance, RfFileDef fileDef) {
		this.rfp = rfp;
		this.fileInstance = fileInstance;
		this.fileDef = fileDef;
		parserPath = fileDef.getParserPath();
		fileIndex = fileInstance.getIndex();
		tokenNames = TypesWalker._tokenNames;
		determinant = RfPackage.MAIN_DETERMINANT;
		currentScopeLayer = fileDef;
	}

	public void setTemplateReparse(RfTemplateInstance templateInstance, RfDefElement layer) {
		this.templateInstance = templateInstance;
		this.currentScopeLayer = layer;
	}
}
