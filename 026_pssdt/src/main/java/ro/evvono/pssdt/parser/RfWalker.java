package ro.evvono.pssdt.parser;

import antlr.TreeParser;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.pssdt.model.reflection.Determinant;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPackage;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfTemplateInstance;

/**
 * Tree walker that builds the reflection elements of a parsed file and evaluates constant
 * expressions. Only its state is written so far: the walk rules (model, c2_expression,
 * reparse_template_instance, staticConstOverrideEval) are still to be written from the token types.
 */
public class RfWalker extends TreeParser implements PSSWalkerTokenTypes {

	/**
	 * Shares the sentinel with SemanticWalker, so a lookup that failed there compares equal by
	 * identity here as well.
	 */
	public static final RfNamedElement UNRESOLVED_ELEMENT = SemanticWalker.UNRESOLVED_ELEMENT;

	RfProject rfp;
	IDVTFileInstance fileInstance;
	ParserPath parserPath;
	int fileIndex;
	RfFileDef fileDef;
	RfDefElement currentScopeLayer;
	Determinant determinant;
	boolean isCompile;
	boolean isCompileForceTrue;
	RfTemplateInstance templateInstance; // for template re-parse

	/**
	 * The walk starts with the file definition as its scope layer and with the main determinant.
	 */
	public RfWalker(RfProject rfp, IDVTFileInstance fileInstance, boolean isCompileForceTrue, RfFileDef fileDef) {
		this.rfp = rfp;
		this.fileInstance = fileInstance;
		this.fileDef = fileDef;
		parserPath = fileDef.getParserPath();
		fileIndex = fileInstance.getIndex();
		tokenNames = TypesWalker._tokenNames;
		isCompile = true;
		this.isCompileForceTrue = isCompileForceTrue;
		determinant = RfPackage.MAIN_DETERMINANT;
		currentScopeLayer = fileDef;
	}

	public void setTemplateReparse(RfTemplateInstance templateInstance, RfDefElement layer) {
		this.templateInstance = templateInstance;
		this.currentScopeLayer = layer;
	}
}
