/*
 * Definition layer for one template instantiation. It remembers the definition file of the
 * template struct layer it was built from and collects the AST nodes of instantiation sites.
 */
package ro.evvono.pssdt.model.reflection;

import antlr.collections.AST;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.model.reflection.LineInfo;

public class RfTemplateInstanceDef extends RfScopeDefElement {

	
	private RfFileDef structLayerDefFile;
	private List<AST> nodesAST;

	public RfTemplateInstanceDef(RfFileDef fileDef, String packageName, LineInfo lineInfo, RfDefElement templateStructLayer) {
		// The same line info serves as both position arguments.
		super(fileDef, packageName, null, lineInfo, lineInfo, true, null);
		structLayerDefFile=templateStructLayer.getDefFile();
	}

	@Override
	public void setParentDef(RfDefElement parentDef) {
		super.setParentDef(parentDef);
	}
	

	public RfFileDef getStructLayerDefFile() {
		return structLayerDefFile;
	}
	
	
	
	@Override
	public boolean isNonScopeLayer() {
		return true;
	}

	/**
	 * The list is created on the first add. Until then getNodesAST returns an empty list.
	 */
	public void addNodeAST(AST instanceAST) {
		if(nodesAST==null){
			nodesAST=new ArrayList<AST>();
		}
		nodesAST.add(instanceAST);
	}
	
	public List<AST> getNodesAST(){
		if(nodesAST==null){
			// Collections.emptyList is immutable, so callers must add nodes through addNodeAST
			// rather than through the returned list.
			return Collections.emptyList();
		}
		return nodesAST;
	}
}
