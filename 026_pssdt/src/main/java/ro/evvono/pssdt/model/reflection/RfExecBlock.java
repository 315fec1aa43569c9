/*
 * Models an exec block or activity block inside a struct-like definition and checks, per
 * declaration layer, where such a block may appear. A block named "activity" is treated as an
 * activity, which changes its duplicate message and its image. performAdditionalSemanticChecks
 * first resolves the enclosing struct and this layer's block. It then checks, in order, for a
 * clashing body/activity partner, a kind not allowed for the struct kind, a repeated activity in
 * one struct, and a struct with qualifier 1. Reporting either of the first two errors ends the
 * checks.
 */
package ro.evvono.pssdt.model.reflection;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.DVTImages;

public class RfExecBlock extends RfMembersContainer {

	public static final String ACTIVITY_BLOCK_NAME = "activity"; //$NON-NLS-1$
	public static final String BODY_BLOCK_NAME = "body"; //$NON-NLS-1$
	
	/**
	 * Defaults to BODY; the activity checks below also require the BODY kind.
	 */
	private ExecBlockKind execBlockKind = ExecBlockKind.BODY;
	
	public RfExecBlock(String name) {
		super(name);
	}

	@Override
	public String getKindName() {
		return null;
	}

	public boolean isActivity() {
		return ACTIVITY_BLOCK_NAME.equals(getName());
	}
	
	@Override
	public void performAdditionalSemanticChecks(RfProject project, RfDefElement currentLayer) {
		// Each missing link in the chain (struct definition, struct, struct kind, this layer's
		// exec block, its kind) ends the checks silently.
		RfDefElement enclosingStructDef = currentLayer.getEnclosingStructDef();
		if (enclosingStructDef == null)
			return;
		RfNamedElement enclosingStruct = enclosingStructDef.getNamedElement_2();
		if (enclosingStruct == null)
			return;
		if (!(enclosingStruct instanceof RfStruct))
			return;
		StructKind structKind = ((RfStruct)enclosingStruct).getStructKind();
		if (structKind == null)
			return;
		RfNamedElement namedElement_2 = currentLayer.getNamedElement_2();
		if (namedElement_2 == null)
			return;
		if (!(namedElement_2 instanceof RfExecBlock))
			return;
		ExecBlockKind execKind = ((RfExecBlock)namedElement_2).getExecBlockKind();
		if (execKind == null)
			return;
				
		// report a body/activity block declared earlier in the same struct as the other one of the pair
		if (execKind == ExecBlockKind.BODY) {
  		// Looks among the struct's exec block members for the other name of the pair: activity for
  		// a block named body, body for any other name.
  		RfNamedElement namedMember = enclosingStruct.getLocalMember(null, Collections.singleton(RfExecBlock.class), 
  		    BODY_BLOCK_NAME.equals(namedElement_2.getName()) ? ACTIVITY_BLOCK_NAME : BODY_BLOCK_NAME, false, null);
  		if (namedMember != null) {
  			List<RfDefElement> layers = namedMember.getLayers();
  			if (layers != null) {
  				for(RfDefElement layer : layers) {
  					// Only partner layers inside the same struct definition count.
  					if (layer.getEnclosingStructDef() != currentLayer.getEnclosingStructDef()) {
  						continue;
  					}
     				int startOffset = currentLayer.getStartOffset();
  			    // The error span covers the block name's length, starting at the layer's start
  			    // offset.
  			    int endOffset = startOffset + getName().length();
  			    int startLine = currentLayer.getStartLine();
  			    ParserPath parserPath = currentLayer.getParserPath();
  			    int prevStartLine = layer.getStartLine();
  			    // The first same-struct partner layer that starts on a later line ends the scan
  			    // without an error, so the report goes to the later of the two declarations.
  			    if (prevStartLine > startLine) {
  			    	break;
  			    }
  			    ParserPath prevParserPath = layer.getParserPath();
  			    // Uses the duplicate template with this block's name and the earlier declaration's
  			    // line and parser path, then ends the checks.
  			    project.addSemanticError(1, getSemanticErrorCodeForDuplicate(), null, startOffset, endOffset, null, startLine, parserPath, getName(), prevStartLine, prevParserPath);
  			    return;
  			    	
  				}
  			}
  		}
		}
		
		// error if "pre_solve" and component
		// error if "post_solve" and component 
		// error if "run_start" and component 
		// error if "run_end" and component
		// error if "init_up" and not component
		// error if "body" and not action
		if (
	    (execKind == ExecBlockKind.PRE_SOLVE && structKind == StructKind.COMPONENT) ||
	    (execKind == ExecBlockKind.POST_SOLVE && structKind == StructKind.COMPONENT) ||
	    (execKind == ExecBlockKind.RUN_START && structKind == StructKind.COMPONENT) ||
	    (execKind == ExecBlockKind.RUN_END && structKind == StructKind.COMPONENT) ||
	    (execKind == ExecBlockKind.INIT_UP && structKind != StructKind.COMPONENT) ||
	    (execKind == ExecBlockKind.BODY && (structKind != StructKind.ACTION && structKind != StructKind.ACTION_ABSTRACT)) ) {
			// Reached when the kind conflicts with the struct kind under the rules listed above.
			// For example, a BODY block in a COMPONENT struct, which is neither ACTION nor
			// ACTION_ABSTRACT, is reported and ends the checks.
			int startOffset = currentLayer.getStartOffset();
	    int endOffset = startOffset + getName().length();
	    int startLine = currentLayer.getStartLine();
	    ParserPath parserPath = currentLayer.getParserPath();
	    project.addSemanticError(1, "ILLEGAL_DECLARATION: ''{0}'' {1} is not allowed under ''{2}'' {3} type", null, startOffset, endOffset, null,  //$NON-NLS-1$
	      startLine, parserPath, execKind.toString(), "exec block", enclosingStruct.getName(), structKind.toString()); //$NON-NLS-1$
	    return;
		}
		
		// check the second activity body
		if (execKind == ExecBlockKind.BODY && ACTIVITY_BLOCK_NAME.equals(namedElement_2.getName())) {
			// For a repeated activity, every earlier same-struct layer before the current one
			// yields its own duplicate error, so a third activity gets two errors. The checks then
			// continue.
			List<RfDefElement> layers = getLayers();
			// A single layer cannot be a repeat.
			if (layers.size() > 1) {
				for(RfDefElement layer : layers) {
					if (layer == currentLayer)
						break;
					if (layer.getEnclosingStructDef() != currentLayer.getEnclosingStructDef()) {
						continue;
					}
					// error here
				  int startOffset = currentLayer.getStartOffset();
				  int endOffset = startOffset + getName().length();
				  int startLine = currentLayer.getStartLine();
				  ParserPath parserPath = currentLayer.getParserPath();
				  int prevStartLine = layer.getStartLine();
				  ParserPath prevParserPath = layer.getParserPath();
			    project.addSemanticError(1, getSemanticErrorCodeForDuplicate(), null, startOffset, endOffset, null, startLine, parserPath, getName(), 
			      prevStartLine, prevParserPath);
				}
			}
		}

		// Any exec block in a struct with qualifier 1 gets the same illegal-declaration message;
		// this is the last check.
		if (((RfStruct)enclosingStruct).hasQualifier(1)) {
	    int startOffset = currentLayer.getStartOffset();
	    int endOffset = startOffset + getName().length();
	    int startLine = currentLayer.getStartLine();
	    ParserPath parserPath = currentLayer.getParserPath();
	    project.addSemanticError(1, "ILLEGAL_DECLARATION: ''{0}'' {1} is not allowed under ''{2}'' {3} type", null, startOffset, endOffset, null,  //$NON-NLS-1$
	      startLine, parserPath, execKind.toString(), "exec block", enclosingStruct.getName(), structKind.toString()); //$NON-NLS-1$
	    return;
		}
		
		
	}
	
	@Override
	public String getSemanticErrorCodeForDuplicate() {
		// The activity message omits the name placeholder {0}, although callers still pass the
		// name.
		if (isActivity()) {
			return "DUPLICATE_ACTIVITY_BLOCK: Duplicate activity block already declared\n    at line {1,number,#######} in {2}"; //$NON-NLS-1$
		}
		else {
			return "DUPLICATE_EXEC_BLOCK: Duplicate exec block ''{0}'' already declared\n    at line {1,number,#######} in {2}"; //$NON-NLS-1$
		}
	}

	public void setExecBlockKind(ExecBlockKind execBlockKind) {
		this.execBlockKind = execBlockKind;
	}
	
	public ExecBlockKind getExecBlockKind() {
		return this.execBlockKind;
	}

	@Override
	public Image getImage() {
		// BODY falls through to default when the name is not activity, so every non-activity
		// block, whatever its kind, gets the exec block image.
		switch (this.execBlockKind) {
		case BODY: {
			if (isActivity())
				return DVTImages.imageCache.getImage(DVTImages.PSS_ACTIVITY);
		}
		default:
			break;
		}
		return DVTImages.imageCache.getImage(DVTImages.PSS_EXEC_BLOCK);
	}
	
	@Override
	public String getSignature() {
		return "exec block " + getName(); //$NON-NLS-1$
	}
		
	@Override
	public String getContextType() {
		return null;			
	}

	
	
}
