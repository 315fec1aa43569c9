package ro.evvono.vlogdt.linter.svtb;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.model.reflection.IRfDefElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlockDef;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * Base for checks on begin-end labels of generate and action blocks. It collects the tracked
 * blocks per file, sorts them by end position and hands each file's list to checkBlocks with a
 * reader over that file.
 */
public abstract class AbstractBeginEndLabelCheck extends OVMComplianceCheck {

	/**
	 * Controls which block kinds are tracked; names other than action_block and generate_block
	 * have no effect.
	 */
	@CheckParameter(
			name = "blockTypes",
			defaultValue = "generate_block, action_block",
			description = "Comma separated list of block types on which the check will be applied: action_block, generate_block.",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.CSL_STRING)
	public HashSet<String> blockTypes;

	protected AbstractBeginEndLabelCheck(OVMProject project, OVMComplianceCategory categoryCheck) {
		super(project, categoryCheck);
	}
	
	/**
	 * Orders defs by end line, then by end offset within the line, so checkBlocks can read the
	 * file forward in one pass.
	 */
	private final static class DefComparator implements Comparator {
		public int compareEndPositions(RfDefElement def1, RfDefElement def2){
			int lineDiff = Integer.compare(def1.getEndLine(), def2.getEndLine());
			if(lineDiff != 0){
				return lineDiff;
			}
			
			return Integer.compare(def1.getEndOffset(), def2.getEndOffset());
		}

		@Override
		public int compare(Object o1, Object o2) {
			return compareEndPositions((RfDefElement)o1, (RfDefElement)o2);
		}
	}

	private class LocalBeginEndLabelDefVisitor implements IRfDefElementVisitor{
		private Map<ParserPath, List<RfDefElement>> defsByPath = new HashMap<>();

		@Override
		public boolean preVisit(RfDefElement def) throws Exception {
			return true;
		}

		@Override
		public void visit(RfDefElement def) throws Exception {
			// skip file defs
			if (def instanceof RfFileDef) {
				return;
			}
			// skip implicit defs
			if ((def instanceof RfFieldDef) && ((RfFieldDef) def).isImplicit()){
				return;
			}
			// skip prototypes
			if ((def instanceof RfFunctionDef) && (((RfFunctionDef) def).isPrototype())){
				return;
			}
			// skip defs that carry reparse info
			if (def.getReparseInfo() != null) {
				return;
			}
			checkTimeout();			
			ParserPath path = def.getParserPath();
			if (isPathSkipped(path)) {
				return;
			}
			if (!isTrackedBlock(def)) {
				return;
			}
			List<RfDefElement> defsForThisPath = defsByPath.get(path);
			if (defsForThisPath == null){
				defsForThisPath = new ArrayList<RfDefElement>();
				defsByPath.put(path, defsForThisPath);
			}

			defsForThisPath.add(def);
		}

		public Map<ParserPath, List<RfDefElement>> getDefsByPath() {
			return defsByPath;
		}

		@Override
		public void postVisit(RfDefElement object) throws Exception {
			//do nothing
		}
		
		private boolean isTrackedBlock(RfDefElement def) {
			// Generate blocks with an implicit name have no label to compare, so only explicitly
			// named ones are tracked when generate_block is enabled.
			if ((def instanceof RfGenerateBlockDef) 
				&& (def.getNamedElement() instanceof RfGenerateBlock)) {
				if ((((RfGenerateBlock)def.getNamedElement()).hasImplicitName())
					|| !isGenerateBlockEnabled()) {
					return false;
				}
				return true;
			}
			
			if (def instanceof RfActionBlockDef) {
				// Anonymous action blocks have no label and are not tracked.
				if ((def.getNamedElement().isAnonymous())
					|| !isActionBlockEnabled()) {
					return false;
				}

				return true;
			}
			
			return false;
		}
	}
		
	/**
	 * Check if the defs in the path should be skipped or not.
	 * @param path the path of the defs
	 * @return true if the defs in the path should be skipped
	 */
	protected abstract boolean isPathSkipped(ParserPath path);
	
	/**
	 * Returns true if the check should run over blocks in general.
	 * 
	 * @return true if the check should run
	 */
	protected abstract boolean onElement();

	/* (non-Javadoc)
	 * @see ro.evvono.vlogdt.linter.OVMComplianceCheck#runCheck()
	 */
	@Override
	public void runCheck() {
		RfProject rfProject = project.getRfProject();
		if (rfProject == null) {
			return;
		}
		
		// Subclasses can switch the whole check off here, before the project is walked.
		if (!onElement()) {
			return;
		}
		
		// start computing
		LocalBeginEndLabelDefVisitor defVisitor = new LocalBeginEndLabelDefVisitor();
		try {
			// If the walk fails partway, the error is recorded and the defs collected so far are
			// still checked.
			rfProject.accept(defVisitor);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			project.notifyCheckException(this, e);
		}
		Map<ParserPath, List<RfDefElement>> defsByPath = defVisitor.getDefsByPath();
		// fast return
		if (defsByPath.isEmpty()){
			return ;
		}
		try {
			DefComparator defComparator = new DefComparator();
			Iterator<Entry<ParserPath, List<RfDefElement>>> iterator = defsByPath.entrySet().iterator();
			while (iterator.hasNext()){
				Entry<ParserPath, List<RfDefElement>> entry = iterator.next();
				ParserPath path = entry.getKey();
				List<RfDefElement> defs = entry.getValue();
				// Sorting must come before checkBlocks, which reads the file forward and relies on
				// end-position order.
				Collections.sort(defs, defComparator);
				if ((defs == null) || (defs.isEmpty())){
					continue;
				}
				
				// The reader is opened on the raw file path for each file. If checkBlocks throws,
				// close is skipped and the remaining files are not checked, because the outer
				// catch ends the loop.
				BufferedReader inputReader = new BufferedReader(new FileReader(path.path));
				
				checkBlocks(defs, inputReader, path);

				inputReader.close();
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			project.notifyCheckException(this, e);
		}
	}
	
	/**
	 * Returns whether or not the generate blocks should be checked.
	 * 
	 * @return True if the generate blocks should be checked
	 */
	private boolean isGenerateBlockEnabled() {
		// blockTypes must be set before runCheck; a null set would throw inside the visitor.
		return blockTypes.contains("generate_block");
	}

	/**
	 * Returns whether or not the action blocks should be checked.
	 * 
	 * @return True if the action blocks should be checked
	 */
	private boolean isActionBlockEnabled() {
		return blockTypes.contains("action_block");
	}
	
	/**
	 * Checks the list of RfDefElements against the begin-end label. Logs problems in case.
	 * 
	 * @param defs The list of RfDefElements
	 * @param  inputReader BufferedReader for adjacent lines of source code
	 * @param  path the path related to the list
	 * @throws IOException
	 */
	protected abstract void checkBlocks(List<RfDefElement> defs, BufferedReader inputReader, ParserPath path) throws IOException;
}
