package ro.evvono.vlogdt.linter.guidelines;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.trace.connections.model.TCConnSignal;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDate;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.model.reflection.ImportInfo;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunctionCall;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;
import ro.evvono.vlogdt.parser.SVTBIssues;

@CheckDate("2013-05-30")
@CheckID("XVM.1.2.7")
@CheckName("XVM.1.2.7")
@CheckTitle("Declaration / Implementation Order")
@CheckDescription(
"The TB top module declaration order shall be as follows:\n" +
"1. includes - include required files for the testbench module\n" +
"2. timescale - set the timescale with global (file) scope (outside the module)\n" +
"3. module declaration and implementation\n" +
"Within the module the order shall be as follows:\n" +
"1. import required packages\n" +
"2. declare any local variables / wires\n" +
"3. instantiate the clock driver (or interface if applicable)\n" +
"4. instantiate required interfaces and connect to the clock\n" +
"5. instantiate DUT and connect to interfaces / interface signals\n" +
"6. initial block begin\n" +
"Within the initial block the order shall be as follows:\n" +
"1. start the clock (if applicable)\n" +
"2. set the timeformat\n" +
"3. For each interface, in a block do:\n" +
" a. typedef container type\n" +
" b. declare virtual interface container configuration objects\n" +
" c. construct the virtual interface container configuration objects with the factory create method\n" +
" d. connect the virtual interface container members to the corresponding interfaces\n" +
" e. set the virtual interface containers into the configuration space with set_config_object method\n" +
"4. call run_test() to run the test"
)
public class Check_1_2_7 extends AbstractDeclarationOrderCheck {
	private static final String TB_TOP = "tb_top";
	private static final String RUN_TEST = "run_test";
	private static final String TIMEFORMAT = "$timeformat";
	private static final String SET_CONFIG_OBJECT = "set_config_object";
	/**
	 * Built from the project's first library prefix, so the project must be set before this
	 * initializer runs.
	 */
	private final String QOVM_VIF_CONTAINER = 
			new StringBuilder("q")
			.append(project.getLibraryKindPrefixes()[0])
			.append("_vif_container")
			.toString();
	private Map<ParserPath, List<SVTBIssues>> fAllIncludeIssues;
	private Map<ParserPath, List<SVTBIssues>> fAllTimescaleIssues;
	/**
	 * Cache of clocking event identifiers, cleared at the start of every check run.
	 */
	private Map<RfClockingBlock, List<String>> fClockingEventIds = new HashMap<RfClockingBlock, List<String>>();

	public Check_1_2_7(OVMProject project, OVMComplianceCategory category){
		super(project,category);
	}
	
	/**
	 * Asks the project to record these issue kinds during the build so getSVTBIssuesWithKind can
	 * return them at check time.
	 */
	@Override
	public void onProjectLoaded(RfProject rfProject) {
		// Track `timescale (37) and `include (75) issues
		rfProject.lintTrackP2LInfo(37);
		rfProject.lintTrackP2LInfo(75);
	}
	
	/**
	 * Only modules whose name starts with "tb_top" are checked. When there are none, the issue
	 * maps are left as they were.
	 */
	@Override
	public void runCheck() {
		fClockingEventIds.clear();
		// Get all the tb_top-prefixed modules
		NullProtectedList<RfNamedElement> tbTopModules = new NullProtectedList<RfNamedElement>();
		for (RfNamedElement module : project.getAllModules()) {
			if (module.getName().startsWith(TB_TOP)) {
				tbTopModules.add(module);
			}
		}
		if (tbTopModules.isEmpty()) {
			return;
		}
		// Get all `timescale and `include SVTB issues
		fAllIncludeIssues = project.getSVTBIssuesWithKind(75);
		fAllTimescaleIssues = project.getSVTBIssuesWithKind(37);
		// Perform the check for each tb_top module
		for (RfNamedElement tbTopModule : tbTopModules) {
			// Modules without a declaration or definition file are skipped, because line positions
			// come from that file.
			if (tbTopModule.getDeclaration() != null && tbTopModule.getDeclaration().getDefFile() != null) {
				performChecksForFile(tbTopModule.getDeclaration().getDefFile(), tbTopModule);
			}
		}
	}
	
	private void performChecksForFile(RfFileDef defFile, RfNamedElement tbTopModule) {
		checkTimeout();
		// Declare tbTopModule's contained elements
		ArrayList<DummyElement> includes = new ArrayList<DummyElement>();
		ArrayList<DummyElement> timescales = new ArrayList<DummyElement>();
		List<RfField> clocks = new ArrayList<RfField>();
		List<RfField> localVars = new ArrayList<RfField>();
		ArrayList<RfInstance> clkDrivers = new ArrayList<RfInstance>();
		ArrayList<RfInstance> clkInterfaces = new ArrayList<RfInstance>();
		ArrayList<RfInstance> requiredInterfaces = new ArrayList<RfInstance>();
		ArrayList<RfInstance> dutInstances = new ArrayList<RfInstance>();
		ArrayList<InitialBeginWrapper> initialBeginWrappers = new ArrayList<InitialBeginWrapper>();
		// Get tb_top's ParserPath
		ParserPath parserPath = defFile.getParserPath();
		// Populate includes list
		if (fAllIncludeIssues.get(parserPath) != null) {
			for (SVTBIssues issue : fAllIncludeIssues.get(parserPath)) {
				includes.add(new DummyElement("`include", issue.getLine(), parserPath, null));
			}
		}
		// Populate timescales list
		if (fAllTimescaleIssues.get(parserPath) != null) {
			for (SVTBIssues issue : fAllTimescaleIssues.get(parserPath)) {
				timescales.add(new DummyElement("`timescale", issue.getLine(), parserPath, null));
			}
		}
		// Get tb_top's import declarations
		List<ImportInfo> imports = tbTopModule.getAllImportDeclarations();
		if (imports == null) {
			imports = new ArrayList<ImportInfo>();
		}
		// Get tb_top's local fields
		List<RfField> allFields = tbTopModule.getLocalFields();
		if (allFields == null) {
			allFields = new ArrayList<RfField>();
		}
		// Get all tb_top's `initial begin...end` action blocks
		Collection<RfActionBlock> allActionBlocks = tbTopModule.getLocalMembers(RfActionBlock.class);
		if (allActionBlocks != null) {
			for (RfActionBlock actionBlock : allActionBlocks) {
				if (actionBlock.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.INITIAL)) {
					initialBeginWrappers.add(new InitialBeginWrapper(actionBlock));
				}
			}
		}
		// Get tb_top's instances
		List<RfInstance> allInstances = tbTopModule.getInstancesWithPrefix("", 2, 1);
		if (allInstances == null) {
			allInstances = new ArrayList<RfInstance>();
		}
		// Determine clocks and local vars
		for (RfField field : allFields) {
			if (isClock(field, allInstances)) {
				clocks.add(field);
			}
			localVars.add(field);
		}
		// Determine clock drivers / interfaces and required interfaces / dut instances
		for (RfInstance instance : allInstances) {
			// Interfaces that drive a clock go to clkInterfaces and the rest to
			// requiredInterfaces. Modules that drive a clock become clock drivers and all other
			// modules are treated as DUT instances. Instances that are neither are ignored.
			if (isInterface(instance)) {
				if (isClockInterface(instance, clocks)) {
					clkInterfaces.add(instance);
				}
				else {
					requiredInterfaces.add(instance);
				}
			}
			else if (isModule(instance)) {
				if (isClockDriver(instance, clocks)) {
					/* NOTE: the contained clock variable should have a clocking block declaration attached to it as well */
					clkDrivers.add(instance);
				}
				else {
					dutInstances.add(instance);
				}
			}
		}
		
		// Dissect the initial begin...end blocks
		for (InitialBeginWrapper initialBeginWrapper : initialBeginWrappers) {
			// Get all types referenced in the initial begin...end block
			initialBeginWrapper.allTypes.addAll(Arrays.asList(initialBeginWrapper.initialBegin.getAllTypes(false, true)));
			// Get all function calls in the initial begin...end block
			List<RfFunctionCall> functionCallsWithPrefix = initialBeginWrapper.initialBegin.getFunctionCallsWithPrefix("", 2);
			initialBeginWrapper.allFunctionCalls.addAll(functionCallsWithPrefix);
			// Get all variables in the initial begin...end block
			initialBeginWrapper.allVariables.addAll(getVariablesRecursively(initialBeginWrapper.initialBegin));
			// Find virtual interface container type aliases
			for (RfNamedElement type : initialBeginWrapper.allTypes) {
				if (type instanceof RfTypeAlias
						&& isVifContainerTypeAlias((RfTypeAlias) type)) {
					initialBeginWrapper.vifContainerWrappers.add(new VifContainerWrapper((RfTypeAlias) type));
				}
			}
			// Find virtual interface container instances
			for (RfField variable : initialBeginWrapper.allVariables) {
				for (VifContainerWrapper vifContainerWrapper : initialBeginWrapper.vifContainerWrappers) {
					if (isVifContainerInstance(variable, vifContainerWrapper.typeAlias)) {
						vifContainerWrapper.instances.add(variable);
					}
				}
			}
			// Find relevant function calls
			for (RfFunctionCall functionCall : initialBeginWrapper.allFunctionCalls) {
				// Determine clock "run" calls
				if (isClkRunCall(functionCall, clkDrivers)) {
					initialBeginWrapper.clkRunCalls.add(functionCall);
				}
				// Determine run_test call
				else if (isRunTestCall(functionCall)) {
					initialBeginWrapper.runTestCalls.add(functionCall);
				}
				// Determine $timeformat call
				else if (isTimeformatCall(functionCall)) {
					initialBeginWrapper.timeFormatCalls.add(functionCall);
				}
				// Determine virtual interface container set_config_object calls
				else {
					for (VifContainerWrapper vifContainerWrapper : initialBeginWrapper.vifContainerWrappers) {
						if (isVifContainerSetConfigCall(functionCall, vifContainerWrapper.instances)) {
							vifContainerWrapper.setConfigCalls.add(functionCall);
						}
					}
				}
			}
			// Get the lines where the virtual interface container instances are referenced
			for (VifContainerWrapper vifContainerWrapper : initialBeginWrapper.vifContainerWrappers) {
				vifContainerWrapper.otherReferences.addAll(getVifContainerReferences(initialBeginWrapper, vifContainerWrapper));
			}
		}
		
		// Declare data structure to be used for the actual check
		LinkedHashSet<Object> declarations = new LinkedHashSet<Object>();
		// Populate the data structure with tb_top's include issues
		addDeclarations(declarations, includes);
		// Populate the data structure with tb_top's timescale issues
		addDeclarations(declarations, timescales);
		// Add a declaration for the start of the module delcaration
		declarations.add(new DummyElement(
				new StringBuilder(String.valueOf(tbTopModule.getName())).append(" module start").toString(),
				tbTopModule.getLine(),
				tbTopModule.getFile().getParserPath(),
				tbTopModule.getDeclaration().getReparseInfo()
				));
		// Populate the data structure with tb_top's lists
		addDeclarations(declarations, imports);
		addDeclarations(declarations, localVars);
		addDeclarations(declarations, clkDrivers);
		addDeclarations(declarations, clkInterfaces);
		addDeclarations(declarations, requiredInterfaces);
		addDeclarations(declarations, dutInstances);
		// Populate the data structure with the initial begin...end wrapper list
		for (InitialBeginWrapper initialBeginWrapper : initialBeginWrappers) {
			// Get the initial begin...end block's declaration
			RfDefElement initialBeginDecl = initialBeginWrapper.initialBegin.getDeclaration();
			// Get 'begin' and 'end' line numbers
			int startLine = initialBeginDecl.getStartLine();
			int endLine = initialBeginDecl.getEndLine();
			// Add 'initial begin...end' declaration start
			declarations.add(new DummyElement("'initial begin...end' block start", startLine, parserPath, initialBeginDecl.getReparseInfo()));
			// Add clock "run" calls, if any
			addDeclarations(declarations, initialBeginWrapper.clkRunCalls);
			// Add the $timeformat call, if any
			addDeclarations(declarations, initialBeginWrapper.timeFormatCalls);
			// Add vif container declaration, instance, and creation, as well as set_config_object call
			for (VifContainerWrapper vifContainerWrapper : initialBeginWrapper.vifContainerWrappers) {
				declarations.add(vifContainerWrapper.typeAlias);
				addDeclarations(declarations, vifContainerWrapper.instances);
				addDeclarations(declarations, vifContainerWrapper.createCalls);
				addDeclarations(declarations, vifContainerWrapper.otherReferences);
				addDeclarations(declarations, vifContainerWrapper.setConfigCalls);
			}
			// Add run_test call, if any
			addDeclarations(declarations, initialBeginWrapper.runTestCalls);
			// Add 'initial begin...end' declaration end
			declarations.add(new DummyElement("'initial begin...end' block end", endLine, parserPath, initialBeginDecl.getReparseInfo()));
		}
		// Add a declaration for the end of the module delcaration
		declarations.add(new DummyElement(
				new StringBuilder(String.valueOf(tbTopModule.getName())).append(" module end").toString(),
				tbTopModule.getDeclaration().getEndLine(),
				parserPath,
				tbTopModule.getDeclaration().getReparseInfo()
				));
		// Perform actual check
		HitElement hitElement = findOrderViolation(declarations);
		if (hitElement != null) {
			Object current = hitElement.getFirst();
			Object previous = hitElement.getSecond();
			addHit(getElementPath(current),
					getElementLine(current),
					new StringBuilder(String.valueOf(getElementName(current))).append(" must be after ").append(getElementName(previous)).append("!").toString(),
					getElementReparseInfo(current));
		}
	}
	
	/**
	 * Collects variables of the block and of every nested action block, depth first.
	 */
	private List<RfField> getVariablesRecursively(RfActionBlock actionBlock) {
		// Get the action block's variables 
		ArrayList<RfField> result = new ArrayList<RfField>();
		result.addAll(actionBlock.getVarsWithPrefix(Integer.MAX_VALUE, "", 2));
		// Iterate over nested the action blocks, if any
		Collection<RfActionBlock> actionBlocks = actionBlock.getLocalMembers(RfActionBlock.class);
		if (actionBlocks != null) {
			for (RfActionBlock nested : actionBlocks) {
				result.addAll(getVariablesRecursively(nested));
			}
			return result;
		}
		// No nested action blocks, return current result
		return result;
	}

	/**
	 * A field counts as a clock when it is connected to a port of an interface instance, and that
	 * port's name appears in the event of one of the interface's clocking blocks. Instances whose
	 * type does not resolve to an interface are skipped.
	 */
	private boolean isClock(RfField field, List<RfInstance> allInstances) {
		// For each instance (class/module/interface), check each port
		for (RfInstance instance : allInstances) {
			IRfNamedElement associatedType = instance.getAssociatedType();
			if (associatedType == null) {
				continue;
			}
			if (associatedType instanceof RfAssociatedType) {
				associatedType = ((RfAssociatedType) associatedType).getAssociatedType();
			}
			if (associatedType == null || false == associatedType instanceof RfInterface) {
				continue;
			}
			List<String> candidateSignals = new ArrayList<String>();
			Map<IRfPortElement, Set<TCConnSignal>> connMap = 
					DesignUtils.mapInstancePortConnections(
							DesignUtils.DesignRequest.of(instance),
							null,
							CLOCK_HID_FLATTENING);
			for (Map.Entry<IRfPortElement, Set<TCConnSignal>> entry : connMap.entrySet()) {
				IRfPortElement port = entry.getKey();
				for (TCConnSignal sig : entry.getValue()) {
					// Determine whether or not the TCConnSignal's signal is the field we're looking for
					if (field.equals(
							DesignUtils.resolveSignal(
									sig.subject, 
									DesignUtils.DesignRequest.of(instance.getEnclosingScope()), 
									null, 
									null))) {
						candidateSignals.add(port.getName());
					}
				}
			}
			// Determine whether or not the candidate signals are part of a clocking block
			if (candidateSignals.isEmpty() == false) {
				RfInterface aInterface = (RfInterface) associatedType;
				List<RfClockingBlock> clockingBlocks = aInterface.getClockingBlocksWithPrefix("", 2, 1);
				if (clockingBlocks == null || clockingBlocks.isEmpty()) {
					continue;
				}
				for (String candidateSignal : candidateSignals) {
					for (RfClockingBlock clockingBlock : clockingBlocks) {
						if (getClockingEvents(clockingBlock).contains(candidateSignal)) {
							return true;
						}
					}
				}
				// Only the first interface connected to the field with clocking blocks is considered
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Returns the identifiers named in the event control of a clocking block. For "clocking cb
	 * @(posedge clk);" this gives [posedge, clk]. Results are cached per block until the next
	 * runCheck clears the cache.
	 */
	private List<String> getClockingEvents(RfClockingBlock clockingBlock) {
		// Check if we already have the clocking event ids
		List<String> ids = fClockingEventIds.get(clockingBlock);
		if (ids != null) {
			return ids;
		}
		// Calculate the clocking event ids
		ids = new ArrayList<String>();
		// The empty list is cached before parsing, so a block whose file cannot be read stays
		// cached with no events and is not read again in this run.
		fClockingEventIds.put(clockingBlock, ids);
		try {
			final File file = new File(clockingBlock.getFile().getParserPath().path);
			StringBuilder clockingLines = new StringBuilder();
			try (final BufferedReader reader = new BufferedReader(new FileReader(file))) {
				int lineNo = 0;
				String line = null;
				while((line = reader.readLine()) != null) {
					lineNo++;
					// Copy the clocking block declaration to a StringBuilder
					if (lineNo >= clockingBlock.getDeclaration().getStartLine() 
							&& lineNo <= clockingBlock.getDeclaration().getEndLine()) {
						clockingLines.append(line).append('\n');
					}
				}
			}
			final StreamTokenizer tokenizer =
					new StreamTokenizer(new StringReader(clockingLines.toString()));
			// After resetSyntax every character is ordinary. Only the control characters 0 to 31
			// become whitespace, so a space is returned as a single-character token, which still
			// ends a word. Words are letters, digits, '_' and '$', so "$timeformat"-style names
			// stay whole.
			tokenizer.resetSyntax();
			tokenizer.whitespaceChars(0, 31);
			tokenizer.wordChars('a', 'z');
			tokenizer.wordChars('A', 'Z');
			tokenizer.wordChars('_', '_');
			tokenizer.wordChars('0', '9');
			tokenizer.wordChars('$', '$');
			tokenizer.slashSlashComments(true);
			tokenizer.slashStarComments(true);
			int token = StreamTokenizer.TT_EOF;
			boolean clocking = false;
			boolean isRecord = false;
			// Words are recorded only after an '@' that follows the "clocking" keyword, and
			// recording stops at the next ';'. Words before the '@', such as the block name, are
			// not recorded.
			while((token = tokenizer.nextToken()) != StreamTokenizer.TT_EOF) {
				if (token == StreamTokenizer.TT_WORD) {
					if (tokenizer.sval.equals("clocking")) {
						clocking = true;
					}
					else {
						if (isRecord) {
							ids.add(tokenizer.sval);
						}
					}
				}
				if (token == '@' && clocking) {
					isRecord = true;
				}
				if (token == ';') {
					isRecord = false;
					clocking =false;
				}
			}
		} catch (Exception ex) {
			project.notifyCheckException(this, ex);
			DVTLogger.INSTANCE.logError(ex);
		}
		return ids;
	}
	
	private boolean isClockDriver(RfInstance instance, List<RfField> clocks) {
		IRfNamedElement associatedType = instance.getAssociatedType();
		if (associatedType == null) {
			return false;
		}
		if (associatedType instanceof RfAssociatedType) {
			associatedType = ((RfAssociatedType) associatedType).getAssociatedType();
		}
		if (associatedType == null) {
			return false;
		}
		if (false == associatedType instanceof RfModule) {
			return false;
		}
		return internalIsClockDriverOrInterface(instance, clocks);
	}
	
	private boolean isClockInterface(RfInstance instance, List<RfField> clocks) {
		IRfNamedElement associatedType = instance.getAssociatedType();
		if (associatedType == null) {
			return false;
		}
		if (associatedType instanceof RfAssociatedType) {
			associatedType = ((RfAssociatedType) associatedType).getAssociatedType();
		}
		if (associatedType == null) {
			return false;
		}
		if (false == associatedType instanceof RfInterface) {
			return false;
		}
		return internalIsClockDriverOrInterface(instance, clocks);
	}
	
	/**
	 * Connection mapping for clock detection ignores implicit connections and method calls, so
	 * only explicit signal connections decide whether a field is a clock.
	 */
	private static final Set<HidFlatteningOption> CLOCK_HID_FLATTENING =
			EnumSet.of(
					HidFlatteningOption.IGNORE_IMPLICITS,
					HidFlatteningOption.IGNORE_METHOD_CALLS);
	/**
	 * True when any output or inout port of the instance drives one of the given clock fields.
	 * With no clocks it is always false, so without clocks there are no clock drivers or clock
	 * interfaces.
	 */
	private boolean internalIsClockDriverOrInterface(RfInstance instance, List<RfField> clocks) {
		if (instance == null ||  clocks == null ||  clocks.isEmpty()) {
			return false;
		}
		Map<IRfPortElement, Set<TCConnSignal>> connMap = 
				DesignUtils.mapInstancePortConnections(
						DesignUtils.DesignRequest.of(instance),
						null,
						CLOCK_HID_FLATTENING);
		for (Map.Entry<IRfPortElement, Set<TCConnSignal>> entry : connMap.entrySet()) {
			IRfPortElement port = entry.getKey();
			// Input-only ports are skipped because an instance that only receives the clock is not
			// its driver.
			if (false == port.isOutput() && false == port.isInout()) {
				continue;
			}
			for (TCConnSignal sig : entry.getValue()) {
				for (RfField clock : clocks) {
					if (clock.equals(
							DesignUtils.resolveSignal(
									sig.subject, 
									DesignUtils.DesignRequest.of(instance.getEnclosingScope()), 
									null, 
									null))) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	private boolean isInterface(RfInstance instance) {
		IRfNamedElement associatedType = instance.getAssociatedType();
		if (associatedType == null) {
			return false;
		}
		if (associatedType instanceof RfAssociatedType) {
			associatedType = ((RfAssociatedType) associatedType).getAssociatedType();
		}
		if (associatedType == null) {
			return false;
		}
		if (false == associatedType instanceof RfInterface) {
			return false;
		}
		return true;
	}
	
	private boolean isModule(RfField instance) {
		IRfNamedElement associatedType = instance.getAssociatedType();
		if (associatedType == null) {
			return false;
		}
		if (associatedType instanceof RfAssociatedType) {
			associatedType = ((RfAssociatedType) associatedType).getAssociatedType();
		}
		if (associatedType == null) {
			return false;
		}
		if (false == associatedType instanceof RfModule) {
			return false;
		}
		return true;
	}
	
	/**
	 * An alias is a container when the type it translates to is named "q" + the first library
	 * prefix + "_vif_container".
	 */
	private boolean isVifContainerTypeAlias(RfTypeAlias typeAlias) {
		if (typeAlias.getTranslatedType() != null &&
				QOVM_VIF_CONTAINER.equals(typeAlias.getTranslatedType().getName())){
			return true;
		}
		return false;
	}
	
	/**
	 * Matches by identity with the given alias object, so a field of another alias with the same
	 * translated type does not match.
	 */
	private boolean isVifContainerInstance(RfField field, RfTypeAlias vifContainerTypeAlias) {
		IRfNamedElement associatedType = field.getAssociatedType();
		if (associatedType == null) {
			return false;
		}
		if (false == associatedType instanceof RfTypeAlias) {
			return false;
		}
		// Associated type should be the same vifContainerTypeAlias
		if (associatedType == vifContainerTypeAlias) {
			return true;
		}
		return false;
	}
	
	/**
	 * Lists references to the container instances from the line after each instance's declaration
	 * to the end of the initial block. This skips the declaration itself.
	 */
	private ArrayList<DummyElement> getVifContainerReferences(
			InitialBeginWrapper initialBeginWrapper,
			VifContainerWrapper vifContainerWrapper) {
		ArrayList<DummyElement> result = new ArrayList<DummyElement>();
		if (vifContainerWrapper.instances.isEmpty()) {
			return result;
		}
		// Get the lines where the vif containers are referenced
		// -> everywhere between 'declaration end + 1' and 'begin end'
		for (RfField instance : vifContainerWrapper.instances) {
			result.addAll(getReferences(
					instance.getName(),
					initialBeginWrapper.initialBegin.getDeclaration().getParserPath(),
					instance.getDeclaration().getEndLine() + 1,
					initialBeginWrapper.initialBegin.getDeclaration().getEndLine()
					));
		}
		// Remove "set_config_object" calls from the vif container references
		ArrayList<DummyElement> toRemove = new ArrayList<DummyElement>();
		for (DummyElement dummyElement : result) {
			for (RfFunctionCall setConfig : vifContainerWrapper.setConfigCalls) {
				if (dummyElement.line <= setConfig.getDeclaration().getEndLine() &&
						dummyElement.line >= setConfig.getDeclaration().getStartLine()) {
					toRemove.add(dummyElement);
				}
			}
		}
		result.removeAll(toRemove);
		return result;
	}

	/**
	 * Returns one element for every whole-word occurrence of "what" in the file lines
	 * scanStartLine..scanEndLine, inclusive. Comments are skipped. The file is read from disk, so
	 * the lines are those currently saved. A read failure is reported to the project and yields
	 * the results gathered so far.
	 */
	private ArrayList<DummyElement> getReferences(String what, ParserPath fullPath, int scanStartLine, int scanEndLine) {
		ArrayList<DummyElement> result = new ArrayList<DummyElement>();
		try {
			final File file = new File(fullPath.path);
			StringBuilder sb = new StringBuilder();
			try (final BufferedReader reader = new BufferedReader(new FileReader(file))) {
				int lineNo = 0;
				String line = null;
				while((line = reader.readLine()) != null) {
					lineNo++;
					// Copy the lines between scanStartLine and scanEndLine to a StringBuilder
					if (lineNo >= scanStartLine && lineNo <= scanEndLine) {
						sb.append(line).append('\n');
					}
				}
			}
			final StreamTokenizer tokenizer =
					new StreamTokenizer(new StringReader(sb.toString()));
			tokenizer.resetSyntax();
			tokenizer.whitespaceChars(0, 31);
			tokenizer.wordChars('a', 'z');
			tokenizer.wordChars('A', 'Z');
			tokenizer.wordChars('_', '_');
			tokenizer.wordChars('0', '9');
			tokenizer.wordChars('$', '$');
			tokenizer.slashSlashComments(true);
			tokenizer.slashStarComments(true);
			int token = StreamTokenizer.TT_EOF;
			while((token = tokenizer.nextToken()) != StreamTokenizer.TT_EOF) {
				if (token == StreamTokenizer.TT_WORD && tokenizer.sval.equals(what)) {
					result.add(new DummyElement(
							new StringBuilder(String.valueOf(what)).append(" reference").toString(),
							scanStartLine + tokenizer.lineno() - 1, 
							fullPath,
							null
							));
				}
			}
		} catch (Exception ex) {
			project.notifyCheckException(this, ex);
			DVTLogger.INSTANCE.logError(ex);
		}
		return result;
	}
	
	/**
	 * A call belongs to a clock driver when its name starts with "<driverInstanceName>.". A bare
	 * driver name without the dot does not match.
	 */
	private boolean isClkRunCall(
			RfFunctionCall functionCall,
			ArrayList<RfInstance> clkDriverInstances) {
		for (RfInstance clkDriverInstance : clkDriverInstances) {
			if (functionCall.getName().startsWith(new StringBuilder(String.valueOf(clkDriverInstance.getName())).append(".").toString())) {
				return true;
			}
		}
		return false;
	}
	
	private boolean isRunTestCall(RfFunctionCall functionCall) {
		return functionCall.getName().equals(RUN_TEST);
	}
	
	private boolean isTimeformatCall(RfFunctionCall functionCall) {
		return functionCall.getName().equals(TIMEFORMAT);
	}

	/**
	 * A call matches only when it is named set_config_object, has exactly three arguments, and its
	 * third argument text equals the name of one of the container instances.
	 */
	private boolean isVifContainerSetConfigCall(
			RfFunctionCall functionCall,
			ArrayList<RfField> vifContainerInstances) {
		// Function name should be set_config_object
		if (false == SET_CONFIG_OBJECT.equals(functionCall.getName())) {
			return false;
		}
		// Should have exactly 3 arguments
		List<String> functionCallArguments = functionCall.getArguments();
		if (functionCallArguments.size() != 3) {
			return false;
		}
		// Third argument should be the vifContainerInstance
		String argument3Name = functionCallArguments.get(2);
		for (RfField vifContainerInstance : vifContainerInstances) {
			if (argument3Name.equals(vifContainerInstance.getName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Adds only the first and last element of a group, after sorting it with LINE_COMPARATOR. The
	 * insertion order of the LinkedHashSet then states the expected order, so each group is
	 * checked by its two ends rather than by every member. An empty list adds nothing, and a
	 * one-element list adds the same object twice, which the set keeps once. The sort reorders the
	 * caller's list in place.
	 */
	private void addDeclarations(LinkedHashSet<Object> declarations, List<?> toAdd) {
		Assert.isNotNull(toAdd);
		Assert.isNotNull(declarations);
		if (toAdd.isEmpty()) {
			return;
		}
		Collections.sort(toAdd, LINE_COMPARATOR);
		declarations.add(toAdd.get(0));
		declarations.add(toAdd.get(toAdd.size() - 1));
	}

	/**
	 * Classified contents of one initial block, collected before ordering.
	 */
	private static class InitialBeginWrapper {
		RfActionBlock initialBegin;
		// The list of all referenced types
		NullProtectedList<RfNamedElement> allTypes = new NullProtectedList<RfNamedElement>();
		// The list of all currently executing function calls inside the initial block
		NullProtectedList<RfFunctionCall> allFunctionCalls = new NullProtectedList<RfFunctionCall>();
		// The list of all initial block variables
		NullProtectedList<RfField> allVariables = new NullProtectedList<RfField>();
		// The list of vifContainerWrappers
		List<VifContainerWrapper> vifContainerWrappers = new ArrayList<VifContainerWrapper>();
		// The list of clock "run" calls
		ArrayList<RfFunctionCall> clkRunCalls = new ArrayList<RfFunctionCall>();
		// The list of $timeformat calls
		ArrayList<RfFunctionCall> timeFormatCalls = new ArrayList<RfFunctionCall>();
		// The list of run_test calls
		ArrayList<RfFunctionCall> runTestCalls = new ArrayList<RfFunctionCall>();

		public InitialBeginWrapper(RfActionBlock initialBegin) {
			this.initialBegin = initialBegin;
		}
	}

	/**
	 * Typedef of one container type and the elements that use it inside one initial block.
	 */
	private static class VifContainerWrapper {
		RfTypeAlias typeAlias;
		public VifContainerWrapper(RfTypeAlias typeAlias) {
			this.typeAlias = typeAlias;
		}
		// The list of vif container instances
		// NOTE: should always be one for legal vif container declarations
		ArrayList<RfField> instances = new ArrayList<RfField>();
		// The list of vif container create calls
		ArrayList<RfFunctionCall> createCalls = new ArrayList<RfFunctionCall>();
		// The list of all other vif container references not in the above lists
		ArrayList<DummyElement> otherReferences = new ArrayList<DummyElement>();
		// The list of vif container set_config_object calls
		ArrayList<RfFunctionCall> setConfigCalls = new ArrayList<RfFunctionCall>();
	}

}
