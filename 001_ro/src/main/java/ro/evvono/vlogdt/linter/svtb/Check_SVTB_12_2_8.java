/*
 * Flags non-void functions that can finish without producing a result, by building a tree of Node
 * objects for each function that mirrors its nested if, else, case, case-item, loop and begin-end
 * blocks. Each node is classified by the earliest relevant statement found directly in its block:
 * a bare return, a return with a value, a write to the function's name, or a call or macro listed
 * as an alternative return. resolveReturns then walks the tree bottom-up to decide whether every
 * path returns or assigns, and it marks nodes that sit inside loops that never end. runCheck
 * combines the root classification with that result to report hits, and describePath renders one
 * sample path for the message. Macro occurrences are gathered once per function by MacroVisitor
 * and then shared by every markMacroReturns call for that function.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.parser.ReparseInfo;

@CheckVersion("16.1.30")
@CheckID("SVTB.12.2.8")
@CheckName("SVTB.12.2.8")
@CheckLabel(labels = { RuleLabel.METHOD, RuleLabel.RETURN })
@CheckTitle("Missing return in non-void functions")
@CheckDescription("A non-void function must always have a return statement.\n" +
		"The rule also checks if the implicit result value has been set before reaching a return without a value.\n" +
		"It checks that no matter how the code of a function is executed it will always reach a return statement.\n" +
		"It will flag functions that contain only if statements without else return statements, or case statements without default return statements even if the else or default statements are never reached.\n" +
		"\n" +
		"Examples:\n" +
		"\n" +
		"function int f1(); // allowed\n" +
		"\tint a = 3;\n" +
		"\treturn a;\n" +
		"endfunction\n" +
		"\n" +
		"function int f2(); // not allowed\n" +
		"endfunction\n" +
		"\n" +
		"function int f3(); // not allowed\n" +
		"\tif (1)\n" +
		"\t\treturn 0;\n" +
		"endfunction\n" +
		"\n" +
		"Check supports pre-waiving.")
public class Check_SVTB_12_2_8 extends OVMComplianceCheck {
	
	// Entries that begin with a backtick are taken as macro names and all others as method names;
	// initParameters splits them into macroNames and methodNames.
	@CheckParameter(name = "alternativeReturns", type = CheckParameterType.CSL_STRING, description = "Comma separated list of method full names or macros used as an alternative to return statements (for example $finish).", required = CheckParameterRequired.OPTIONAL, defaultValue = "")
	public HashSet<String> alternativeReturns;

	// When true, runCheck skips every function reported as virtual before any analysis is done.
	@CheckParameter(name = "skipVirtualMethods", type = CheckParameterType.BOOLEAN, description = "When true, virtual methods will be ignored.", required = CheckParameterRequired.OPTIONAL, defaultValue = "true")
	public Boolean skipVirtualMethods;
	
	// Classification of a Node: IS_EMPTY means no return-related statement has been found yet,
	// HAS_VOID_RETURN marks a bare return, HAS_NON_VOID_RETURN marks a return with a value or an
	// alternative return, and HAS_ASSIGN_RETURN marks a write to the function's result.
	static enum BlockType { HAS_VOID_RETURN, HAS_NON_VOID_RETURN, HAS_ASSIGN_RETURN, IS_EMPTY }
	
	public Check_SVTB_12_2_8(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Alternative-return macro names with the leading backtick removed. When this set is empty,
	// markMacroReturns returns at once and MacroVisitor records nothing.
	private final HashSet<String> macroNames = new HashSet<String>();
	// Alternative-return method names, matched against the plain name of predefined functions and
	// against the scoped name of all other functions.
	final HashSet<String> methodNames = new HashSet<String>();
	
	// Must run before runCheck, because both name sets are filled here. For example, the value
	// "`my_stop,$finish" gives macroNames {my_stop} and methodNames {$finish}.
	@Override
	public void initParameters() {
		super.initParameters();
		// substring(1, length) drops only the first character, so a leading backtick is removed
		// and the rest of the name is kept exactly as written.
		for (String alternativeReturn : alternativeReturns) {
			if (alternativeReturn.startsWith("`")) {
				macroNames.add(alternativeReturn.substring(1, alternativeReturn.length()));
			} else {
				methodNames.add(alternativeReturn);
			}
		}
	}

	// Analyses each function in turn. The function's own body fills the root node, nested blocks
	// become child nodes, and the final root state decides which hit, if any, is reported.
	@Override
	public void runCheck() {
		// Elements that are not RfFunction, constructors, optionally virtual methods, void or let
		// functions, and prototypes are all skipped before any tree is built.
		for (RfNamedElement elem : project.getAllFunctions()) {
			if (!(elem instanceof RfFunction))
				continue;
			RfFunction function = (RfFunction) elem;

			if (function.isConstructor())
				continue;

			if (skipVirtualMethods == true && function.isVirtual()) {
				continue;
			}

			if (function.isVoid() || function.isLet()) {
				continue;
			}

			RfDefElement funDef = function.getDeclaration();

			// The declaration is cast to RfFunctionDef, so a function's declaration is expected to
			// be of that type whenever it is present.
			if (funDef != null && ((RfFunctionDef) funDef).isPrototype())
				continue;

			// Gives the timeout a chance to stop the check before the more costly traversals of
			// each function.
			this.checkTimeout();

			if (function.getFile() != null && isSkippedPath(function.getFile().getParserPath()))
				continue;

			// A function with no implementation body has nothing to analyse, so it produces no
			// hit.
			RfDefElement funcImpl = function.getImplementation();
			if (funcImpl == null)
				continue;

			RfFileDef fileDef = funcImpl.getDefFile();

			// A single visit over the whole function collects every alternative-return macro
			// occurrence, keyed by offset, so that each later markMacroReturns call only scans a
			// range of this map.
			MacroVisitor visitor = new MacroVisitor();
			function.visitHidObject(null, visitor);

			TreeMap<Integer, DVTPair<Integer, ReparseInfo>> macroOccurrences = visitor.getOccurrences();

			// The root has no block and starts as IS_EMPTY. Macro returns and statements found
			// directly in the function body classify it before any nested block is visited.
			Node root = new Node(null, null, null, BlockType.IS_EMPTY, false);
			markMacroReturns(function, root, macroOccurrences, fileDef);

			RfHidHolder holder = function.getHidHolder();
			if (holder != null) {
				visitHolder(root, function, holder);
			}

			List<RfActionBlock> blocks = function.getLocalMembers(RfActionBlock.class);
			if (blocks != null && !blocks.isEmpty()) {
				for (RfActionBlock block : blocks) {
					// A top-level block is visited when it spans at least one character, or when
					// its declaration's reparse info differs from the function declaration's. A
					// zero-length block that comes from a different expansion is therefore still
					// analysed.
					if (block.getStartOffset() != block.getEndOffset() || (funDef != null && block.getDeclaration() != null && block.getDeclaration().getReparseInfo() != null && !block
							.getDeclaration().getReparseInfo().equals(funDef.getReparseInfo())))
						visitBlock(root, block, function, macroOccurrences, fileDef);
				}
			}

			// A root that already returns or assigns skips straight to the final else, where
			// resolveReturns still runs so that bare returns in nested blocks can raise their own
			// hits.
			if (root.getType() != BlockType.HAS_ASSIGN_RETURN && root.getType() != BlockType.HAS_NON_VOID_RETURN) {
				// Reaching the else of this test means there are no blocks and the root is still
				// IS_EMPTY: the function body holds no return at all.
				if ((blocks != null && !blocks.isEmpty()) || root.getType() != BlockType.IS_EMPTY) {
					// Reaching the else of this test means there are no blocks and the root holds
					// a bare return, so the result is never set and two hits are raised.
					if ((blocks != null && !blocks.isEmpty()) || root.getType() != BlockType.HAS_VOID_RETURN) {
						if (blocks != null && !blocks.isEmpty()) {
							boolean create = resolveReturns(root, function);

							// childElse becomes true when a top-level child is an else, a
							// begin-end, or a while with an implicit write. A case child counts
							// only if one of its items is a default.
							List<Node> children = root.getChildren();
							boolean childElse = false;
							for (Node node : children) {
								if (node.getBlock().isElse() || node.getBlock().isSimpleBeginEnd() || hasImplicitWrite(node.getBlock())) {
									childElse = true;
									break;
								} else if (node.getBlock().isCase()) {
									List<Node> caseChildren = node.getChildren();
									for (Node caseNode : caseChildren) {
										if (isDefaultCaseItem(caseNode.getBlock())) {
											childElse = true;
											break;
										}
									}
									continue;
								}
							}

							// A root that is flagged as a jump (a return inside a loop that never
							// ends) or that resolveReturns proved to return on every path is never
							// reported.
							if (!root.isJump() && !create) {
								// resolveReturns may have changed the root's type, so only roots
								// still classed as a bare return or as empty reach one of the hits
								// below.
								if (root.getType() == BlockType.HAS_VOID_RETURN) {
									addHit(function, "Function can exit without returning an explicit result!");
								} else if (!childElse && root.getType() == BlockType.IS_EMPTY) {
									addHit(function, "Function can exit without returning an explicit result!");
								} else if (root.getType() == BlockType.IS_EMPTY) {
									String description = describePath(root, root, 0);
									// describePath ends its text with the marker "return"; the
									// last six characters, the marker's length, are cut before the
									// path is shown.
									if (description.contains("return"))
										description = description.substring(0, description.length() - 6);
									if (description != null && description.length() > 0)
										addHit(function, "Function can exit without returning an explicit result! Possible path:\n" + description);
									else
										addHit(function, "Function can exit without returning an explicit result!");
								}
							}
						}
					} else {
						// The function body has no nested blocks and reaches a bare return, so the
						// second hit points at that return's occurrence.
						addHit(function, "Function can exit without returning an explicit result!");
						addHit(function.getDeclaration().getParserPath(), root.getOccurrence(), "No function value set before reaching return statement!");
					}
				} else {
					addHit(function, "Function can exit without returning an explicit result!");
				}
			} else {
				// The return value is ignored here, because the root is already known to produce a
				// result; only the hits raised for nested bare returns matter.
				resolveReturns(root, function);
			}
		}
	}
	
	// Records every macro call whose expansion stack names any configured alternative-return
	// macro, mapping the call's offset to its line and reparse info.
	private class MacroVisitor extends LintUtils.MacroCallHidVisitor {
		
		/**
		 * A TreeMap sorted by offset, so markMacroReturns can range-scan it with ceilingEntry. Two
		 * calls at the same offset keep only the last one.
		 */
		private TreeMap<Integer, DVTPair<Integer, ReparseInfo>> occurrences = new TreeMap<Integer, DVTPair<Integer, ReparseInfo>>();

		public MacroVisitor() {}

		/**
		 * Called on each traversal step, so a long macro walk still honours the check's timeout.
		 */
		@Override
		protected void onStep() {
			checkTimeout();
		}

		/**
		 * Always returns true so the visit continues past every macro call, whether or not it
		 * matched.
		 */
		@Override
		protected boolean visitMacroCall(ReparseInfo reparseInfo, HidOccurrence occurrence) {
			// The whole reparse stack is searched, so a configured macro that is nested inside
			// another macro's expansion still counts; the first match ends the search.
			for (ReparseInfo.ReparseElement el : reparseInfo.getReparseStack()) {
				if (macroNames.contains(el.getReparseMacroName())) {
					occurrences.put(occurrence.getOffset(), new DVTPair<Integer, ReparseInfo>(occurrence.getLine(), reparseInfo));
					break;
				}
			}
			return true;
		}
		
		public TreeMap<Integer, DVTPair<Integer, ReparseInfo>> getOccurrences() {
			return occurrences;
		}

		/**
		 * Uses the same waiver test as the enclosing check, so waived paths are left out of the
		 * macro scan as well.
		 */
		@Override
		protected boolean isSkippedPath(ParserPath path) {
			return Check_SVTB_12_2_8.this.isSkippedPath(path);
		}
		
	}
	
	// Tree node for one action block, or for the function body when block is null. Its type and
	// occurrence track the earliest return-related statement found directly inside it.
	static class Node {
		private Node parent;
		private List<Node> children;
		private RfActionBlock block;
		private BlockType type;
		private HidOccurrence occurrence;
		/**
		 * True when the node lies inside a loop that never ends. New nodes inherit the parent's
		 * flag, classifyReturn sets it, and resolveReturns copies it upward from the children.
		 */
		private boolean jump;

		/**
		 * The child list always starts empty and is filled in visiting order by visitBlock.
		 */
		public Node(Node parent, RfActionBlock block, HidOccurrence occurrence, BlockType type, boolean jump) {
			this.parent = parent;
			children = new ArrayList<Node>();
			this.block = block;
			this.occurrence = occurrence;
			this.type = type;
			this.jump = jump;
		}

		public Node getParent() {
			return parent;
		}

		public List<Node> getChildren() {
			return children;
		}

		public void addChild(Node child) {
			children.add(child);
		}

		public RfActionBlock getBlock() {
			return block;
		}

		public HidOccurrence getOccurrence() {
			return occurrence;
		}

		public void setOccurrence(HidOccurrence occurrence) {
			this.occurrence = occurrence;
		}

		public BlockType getType() {
			return type;
		}

		public void setType(BlockType type) {
			this.type = type;
		}

		public void setJump(boolean jump) {
			this.jump = jump;
		}

		public boolean isJump() {
			return jump;
		}

	}

	// Builds the node for one block and then recurses into its nested blocks. Only conditional,
	// loop, begin-end, case and case-item blocks are attached to the parent.
	public void visitBlock(Node parent, RfActionBlock block, RfNamedElement function, TreeMap<Integer, DVTPair<Integer, ReparseInfo>> macroOccurrences, RfFileDef fileDef) {
		// The child starts as IS_EMPTY and copies the parent's jump flag.
		Node child = new Node(parent, block, null, BlockType.IS_EMPTY, parent.isJump());
		markMacroReturns(block, child, macroOccurrences, fileDef);
		RfHidHolder holder = child.getBlock().getHidHolder();
		// Statements are scanned for conditional, loop, begin-end and case-item blocks. A case
		// block is attached without a scan, and its items supply its classification.
		if (block.isConditional() || block.isLoop() || block.isSimpleBeginEnd()) {
			if (holder != null) {
				visitHolder(child, function, holder);
			}
			parent.addChild(child);
		} else if (block.isCaseItem()) {
			if (holder != null) {
				visitHolder(child, function, holder);
			}
			parent.addChild(child);
		} else if (block.isCase()) {
			parent.addChild(child);
		}

		// Unlike the top level in runCheck, nested blocks are visited only when they span at least
		// one character.
		List<RfActionBlock> blocks = block.getLocalMembers(RfActionBlock.class);
		if (blocks != null && !blocks.isEmpty()) {
			for (RfActionBlock b : blocks) {
				if (b.getStartOffset() != b.getEndOffset()) {
					visitBlock(child, b, function, macroOccurrences, fileDef);
				}
			}
		}
	}

	// marks the node as returning when an alternative-return macro expands directly inside the given element
	private void markMacroReturns(RfNamedElement blockElement, Node node, TreeMap<Integer, DVTPair<Integer, ReparseInfo>> macroOccurrences, RfFileDef fileDef) {
		// With no macro names configured, no occurrence can match, so the scan is skipped.
		if (macroNames.isEmpty())
			return;

		// Only occurrences whose offset falls in [start, end] of the element are examined,
		// starting from the first key at or after start.
		int start = blockElement.getStartOffset();
		int end = blockElement.getEndOffset();
		Map.Entry<Integer, DVTPair<Integer, ReparseInfo>> occurrence = macroOccurrences.ceilingEntry(start);
		while (occurrence != null && occurrence.getKey().intValue() <= end) {
			// Finds the innermost definition that holds the occurrence, so the match can be tied
			// to the block that directly contains the macro.
			RfDefElement defElement = fileDef.getScope(occurrence.getKey().intValue(), true);
			for (ReparseInfo.ReparseElement el : occurrence.getValue().getValue().getReparseStack()) {
				if (macroNames.contains(el.getReparseMacroName())) {
					RfNamedElement elem = defElement.getNamedElement();
					if (elem != null) {
						// Climbs past elements of zero length, which are produced inside
						// expansions, to reach the first enclosing element that has a real span in
						// the source.
						while (elem.getStartOffset() == elem.getEndOffset()) {
							elem = elem.getEnclosingScope();
						}
					
						// Only a macro whose nearest real scope is this very element marks it; a
						// macro inside a nested block is left to that block's own call.
						if (elem.equals(blockElement)) {
							node.setType(BlockType.HAS_NON_VOID_RETURN);
							// The occurrence is rebuilt from the map entry's offset and line, with
							// a virtual offset of -1. The scan stops at the first match, which is
							// the earliest in offset order.
							node.setOccurrence(new HidOccurrence(occurrence.getKey().intValue(), -1, occurrence.getValue().getKey().intValue(), 0L, null));
							return;
						}
					}
				}
			}

			// Moves to the next recorded offset strictly greater than the current one.
			occurrence = macroOccurrences.ceilingEntry(occurrence.getKey() + 1);
		}
	}

	// Visits every hid object in the holder and updates currentNode. An IS_EMPTY node takes the
	// first finding, and after that a finding replaces the current one only when its occurrence is
	// strictly earlier. For example, a bare return at offset 120 followed by a write to the
	// function name at offset 80 leaves the node as HAS_ASSIGN_RETURN at offset 80.
	public void visitHolder(final Node currentNode, RfNamedElement function, RfHidHolder holder) {

		holder.visitHidObject(null, new IHidVisitor<IHidObject>() {
			
			@Override
			public boolean visit(IHidObject obj) {

				switch (obj.getHidKind()) {

				case HID: {
					Node node = currentNode;
					BlockType type = node.getType();
					RfHid hid = (RfHid) obj;
					// check if the call is to any alternativeReturns
					if (hid.getElement() instanceof RfFunction) {
						int methodStartOffset = ((RfFunction) hid.getElement()).getStartOffset();
						int line = ((RfFunction) hid.getElement()).getLine();
						HidOccurrence occur = new HidOccurrence(methodStartOffset, -1, line, 0L, null);

						// Predefined functions are matched by plain name, for example $finish,
						// while all other functions are matched by their scoped name.
						if (hid.getElement() instanceof RfPredefinedFunction) {
							if (methodNames.contains(hid.getElement().getName())) {
								if (type != BlockType.IS_EMPTY) {
									if (isOccurrenceBefore(occur, node.getOccurrence())) {
										node.setType(BlockType.HAS_NON_VOID_RETURN);
										node.setOccurrence(occur);
									}
								} else {
									node.setType(BlockType.HAS_NON_VOID_RETURN);
									node.setOccurrence(occur);
								}
								return true;
							}
						} else {
							if (methodNames.contains(LintUtils.getScopedName((RfNamedElement) hid.getElement()))) {
								if (type != BlockType.IS_EMPTY) {
									if (isOccurrenceBefore(occur, node.getOccurrence())) {
										node.setType(BlockType.HAS_NON_VOID_RETURN);
										node.setOccurrence(occur);
									}
								} else {
									node.setType(BlockType.HAS_NON_VOID_RETURN);
									node.setOccurrence(occur);
								}
								return true;
							}
						}
					}

					// Only method calls can write the result through their arguments, so any other
					// hid ends here.
					if (!hid.isMethodCall(false))
						return true;

					List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);

					if (methodCalls.isEmpty())
						return true;

					// if the call is to any $cast check if it has an output
					// value assigned to the current function
					if (hid.getName().equals("$cast")) {
						for (MethodCall call : methodCalls) {
							if (call.argumentValuesMap == null)
								continue;
							for (Map.Entry<?, ?> argValuePair : call.argumentValuesMap.entrySet()) {
								// For $cast, the result counts as assigned when the dest_var
								// argument is bound to a hid carrying the current function's name.
								if (argValuePair.getKey() instanceof RfPredefinedField && ((RfPredefinedField) argValuePair.getKey()).getName().equals("dest_var")) {
									Set<IHid> valuesHids = (Set<IHid>) argValuePair.getValue();
									if (valuesHids == null || valuesHids.isEmpty())
										continue;
									for (IHid value : valuesHids) {
										if (value instanceof RfHid && ((RfHid) value).getElement().getName().equals(function.getName())) {
											if (type != BlockType.IS_EMPTY) {
												if (isOccurrenceBefore(call.occurrence, node.getOccurrence())) {
													node.setType(BlockType.HAS_ASSIGN_RETURN);
													node.setOccurrence(call.occurrence);
												}
											} else {
												node.setType(BlockType.HAS_ASSIGN_RETURN);
												node.setOccurrence(call.occurrence);
											}
											return true;
										}
									}
								}
							}
						}
					}

					// if the call is to any function check if it has an output
					// value assigned to the current function
					for (MethodCall call : methodCalls) {
						if (call.argumentValuesMap == null)
							continue;
						for (Map.Entry<?, ?> argValuePair : call.argumentValuesMap.entrySet()) {
							// Arguments declared input or const ref cannot write the result. An
							// output, inout or ref argument bound to the function's name counts as
							// an assignment.
							if (argValuePair.getKey() instanceof RfField) {
								RfField arg = (RfField) argValuePair.getKey();
								Set<IHid> valuesHids = (Set<IHid>) argValuePair.getValue();
								if (valuesHids == null || valuesHids.isEmpty())
									continue;
								// Only the first hid in the argument's value set is checked
								// against the function's name.
								IRfNamedElement value = valuesHids.iterator().next().getElement();
								if (value == null)
									continue;
								if ((arg.isInput() || arg.isConstRef())) {
									continue;
								} else if (arg.isOutput() || arg.isInout() || arg.isRef()) {
									if (value.getName().equals(function.getName())) {
										if (type != BlockType.IS_EMPTY) {
											if (isOccurrenceBefore(call.occurrence, node.getOccurrence())) {
												node.setType(BlockType.HAS_ASSIGN_RETURN);
												node.setOccurrence(call.occurrence);
											}
										} else {
											node.setType(BlockType.HAS_ASSIGN_RETURN);
											node.setOccurrence(call.occurrence);
										}
										return true;
									}
								}
							}
						}
					}
					break;
				}

				case OPERATOR: {
					RfHidOperator op = (RfHidOperator) obj;
					// For a return statement, the first right-hand value is its returned
					// expression.
					if (op.isReturnStatement()) {
						IHidObject returnValue = op.getRHValues().get(0);
						Node node = currentNode;
						BlockType type = node.getType();

						// An explicit value gives HAS_NON_VOID_RETURN, under the same
						// earliest-occurrence rule as the other findings.
						if (!(returnValue instanceof RfHidImplicit)) {
							if (type != BlockType.IS_EMPTY) {
								if (isOccurrenceBefore(op.getOccurrence(), node.getOccurrence())) {
									node.setType(BlockType.HAS_NON_VOID_RETURN);
									node.setOccurrence(op.getOccurrence());
								}
							} else {
								node.setType(BlockType.HAS_NON_VOID_RETURN);
								node.setOccurrence(op.getOccurrence());
							}
							return true;
						} else {
							// An implicit empty jump is a bare return and gives HAS_VOID_RETURN,
							// which later needs an earlier write to the result to be accepted.
							if (((RfHidImplicit) returnValue).isEmptyJump()) {
								if (type != BlockType.IS_EMPTY) {
									if (isOccurrenceBefore(op.getOccurrence(), node.getOccurrence())) {
										node.setType(BlockType.HAS_VOID_RETURN);
										node.setOccurrence(op.getOccurrence());
									}
								} else {
									node.setType(BlockType.HAS_VOID_RETURN);
									node.setOccurrence(op.getOccurrence());
								}
								return true;
							} else {
								// Any other implicit return value sets HAS_NON_VOID_RETURN without
								// the earliest-occurrence test, replacing any earlier finding.
								node.setType(BlockType.HAS_NON_VOID_RETURN);
								node.setOccurrence(op.getOccurrence());
								return true;
							}
						}
					} else if (op.isAssignment()) {
						IHidObject assignTo = op.getLHValue();
						Node node = currentNode;
						BlockType type = node.getType();

						// The target is an access whose parent hid carries the function's name,
						// which counts as a write to the result.
						if (assignTo instanceof RfHidAccess && ((RfHidAccess) assignTo).getParentHid() != null && ((RfHidAccess) assignTo).getParentHid().getName().equals(function.getName())) {
							if (type != BlockType.IS_EMPTY) {
								if (isOccurrenceBefore(op.getOccurrence(), node.getOccurrence())) {
									node.setType(BlockType.HAS_ASSIGN_RETURN);
									node.setOccurrence(op.getOccurrence());
								}
							} else {
								node.setType(BlockType.HAS_ASSIGN_RETURN);
								node.setOccurrence(op.getOccurrence());
							}
							return true;
						}

						// Otherwise the target's chain of parent hids is walked. Any RfHid in the
						// chain named like the function counts as a write, and the walk stops at
						// the first object that is not an RfHid.
						while (assignTo != null) {
							if (assignTo instanceof RfHid) {
								RfHid hid = (RfHid) assignTo;
								if (hid.getName().equals(function.getName())) {
									if (type != BlockType.IS_EMPTY) {
										if (isOccurrenceBefore(op.getOccurrence(), node.getOccurrence())) {
											node.setType(BlockType.HAS_ASSIGN_RETURN);
											node.setOccurrence(op.getOccurrence());
										}
									} else {
										node.setType(BlockType.HAS_ASSIGN_RETURN);
										node.setOccurrence(op.getOccurrence());
									}
									return true;
								} else {
									assignTo = hid.getParentHid();
								}
							} else
								return true;
						}
					}
					return true;
				}

				default:
					return true;
				}

				return true;
			}

			@Override
			public void setHolder(IHidHolder holder) {
			}

			@Override
			public void setParserPath(ParserPath path) {
			}

			@Override
			public Class<IHidObject> getType() {
				return IHidObject.class;
			}

		});
	}

	// Bottom-up pass that returns true when the node is known to return or assign on every path.
	// It may upgrade a node's type, copy jump flags upward, and add "No function value set" hits
	// for bare returns.
	public boolean resolveReturns(Node parent, RfNamedElement function) {
		boolean elseBlock = false;
		boolean allChildrenReturn = true;
		boolean allAssignReturn = true;
		List<Node> children = parent.getChildren();

		// A leaf is decided entirely by classifyReturn, which only ever returns 0 or 1.
		if (children.isEmpty()) {
			int type = classifyReturn(parent, function);
			if (type == 0) {
				return false;
			} else if (type == 1) {
				return true;
			}
		}

		// Every child is resolved, even after one fails, so that each nested bare return is
		// checked and reported.
		for (Node node : children) {
			if (!resolveReturns(node, function)) {
				allChildrenReturn = false;
			}
			if (node.isJump()) {
				parent.setJump(true);
			}
		}

		// For a case node, a default item or the randcase form counts as the branch that closes
		// all paths. Each child is also tested for whether it assigns the result.
		if (parent.getBlock() != null && parent.getBlock().isCase()) {
			for (Node node : children) {
				if (isDefaultCaseItem(node.getBlock())) {
					elseBlock = true;
				}
				if (node.getType() != BlockType.HAS_ASSIGN_RETURN) {
					allAssignReturn = false;
				}
			}
			// a randcase is treated as always executing one of its items
			if (parent.getBlock().isRandCase()) {
				elseBlock = true;
			}
		} else {
			// For any other node, an else, begin-end, case, or while with an implicit write counts
			// as a branch that closes all paths.
			for (Node node : children) {
				if (node.getBlock().isElse() || node.getBlock().isSimpleBeginEnd() || node.getBlock().isCase() || hasImplicitWrite(node.getBlock())) {
					elseBlock = true;
				}
				if (node.getType() != BlockType.HAS_ASSIGN_RETURN) {
					allAssignReturn = false;
				}
			}
		}

		// corner case: a function with sequential if statements with all branches being either non void return or assigned return plus branch for default
		if (elseBlock && allChildrenReturn && parent.getType() == BlockType.IS_EMPTY) {
			if (allAssignReturn) {
				parent.setType(BlockType.HAS_ASSIGN_RETURN);
			} else {
				parent.setType(BlockType.HAS_NON_VOID_RETURN);
			}
			return true;
		}

		if (parent.getType() == BlockType.HAS_VOID_RETURN || parent.getType() == BlockType.IS_EMPTY) {
			List<Node> previousChildren = new ArrayList<Node>();
			// For a bare return, the children whose declaration starts before that return are
			// collected, comparing offsets first and virtual offsets on a tie.
			if (parent.getType() == BlockType.HAS_VOID_RETURN) {
				Node tmp = new Node(null, null, null, null, false);
				for (Node node : children) {
					RfActionBlockDef elem = (RfActionBlockDef) node.getBlock().getDeclaration();
					if (elem == null)
						continue;
					if (elem.getStartOffset() < parent.getOccurrence().getOffset()) {
						tmp.addChild(node);
						previousChildren.add(node);
					} else if (elem.getStartOffset() == parent.getOccurrence().getOffset() && elem.getStartVirtualOffset() < parent.getOccurrence().getVirtualOffset()) {
						tmp.addChild(node);
						previousChildren.add(node);
					}
				}

				// An assigned branch before the bare return means the result is already set when
				// it runs, so the node is promoted to HAS_ASSIGN_RETURN.
				if (hasAssignedReturnBranch(previousChildren)) {
					parent.setType(BlockType.HAS_ASSIGN_RETURN);
					return true;
				} else {
					// An assigned branch anywhere among the children promotes the type, but the
					// search through the ancestors below still decides the return value.
					if (hasAssignedReturnBranch(parent.getChildren())) {
						parent.setType(BlockType.HAS_ASSIGN_RETURN);
					}

					// Each ancestor is checked for an earlier assignment of its own, or for
					// earlier children that form an assigned branch.
					Node tmpNode = parent.getParent();
					while (tmpNode != null) {
						if (tmpNode.getType() == BlockType.HAS_ASSIGN_RETURN && isNodeBefore(tmpNode, parent))
							return true;

						List<Node> tmpPrevious = new ArrayList<Node>();
						for (Node node : tmpNode.getChildren()) {
							if (isNodeBefore(node, parent))
								tmpPrevious.add(node);
						}

						if (hasAssignedReturnBranch(tmpPrevious)) {
							return true;
						}

						tmpNode = tmpNode.getParent();
					}

					// No earlier write was found on the way to the root, so the bare return leaves
					// the result unset.
					addHit(function.getDeclaration().getParserPath(), parent.getOccurrence(), "No function value set before reaching return statement!");
					return false;
				}
			} else if (parent.getType() == BlockType.IS_EMPTY) {
				// An empty node returns on all paths only with an else-like child and a branch
				// structure that hasReturnBranch accepts.
				List<Node> childNodes = parent.getChildren();
				if (!elseBlock) {
					return false;
				} else {
					if (hasReturnBranch(parent.getChildren())) {
						parent.setType(BlockType.HAS_NON_VOID_RETURN);
						return true;
					} else {
						return false;
					}
				}

			}
		} else if (parent.getType() == BlockType.HAS_NON_VOID_RETURN) {
			// A node that already returns is promoted to HAS_ASSIGN_RETURN when its children hold
			// an assigned branch.
			if (hasAssignedReturnBranch(parent.getChildren()))
				parent.setType(BlockType.HAS_ASSIGN_RETURN);
			return true;
		} else if (parent.getType() == BlockType.HAS_ASSIGN_RETURN) {
			return true;
		}

		return false;
	}

	// Strict order of the two nodes' occurrences: offset first, then virtual offset. It gives
	// false when either occurrence is null, which is the case for any node still IS_EMPTY.
	public boolean isNodeBefore(Node node1, Node node2) {
		HidOccurrence occ1 = node1.getOccurrence();
		HidOccurrence occ2 = node2.getOccurrence();

		if (occ1 == null || occ2 == null)
			return false;

		if (occ1.getOffset() < occ2.getOffset())
			return true;
		else if (occ1.getOffset() > occ2.getOffset())
			return false;
		else {
			if (occ1.getVirtualOffset() < occ2.getVirtualOffset())
				return true;
			else
				return false;
		}
	}

	// Returns 1 when the leaf produces a result and 0 when it does not, adding a hit for an unset
	// bare return. It also marks jump when an enclosing loop never ends.
	public int classifyReturn(Node parent, RfNamedElement function) {
		BlockType type = parent.getType();

		if (type == BlockType.HAS_ASSIGN_RETURN) {
			return 1;

		} else if (type == BlockType.HAS_NON_VOID_RETURN) {
			// Any ancestor loop that never ends makes this return a jump, which runCheck treats as
			// leaving no path without a result.
			Node tmpNode = parent.getParent();
			while (tmpNode != null) {
				if (isInfiniteLoop(tmpNode)) {
					parent.setJump(true);
				}
				tmpNode = tmpNode.getParent();
			}
			return 1;

		} else if (type == BlockType.HAS_VOID_RETURN) {
			// A bare return is accepted when an ancestor assigned the result earlier, or when
			// earlier children at any ancestor level form an assigned branch; it is then promoted
			// to HAS_NON_VOID_RETURN.
			Node tmpNode = parent.getParent();
			while (tmpNode != null) {
				if (tmpNode.getType() == BlockType.HAS_ASSIGN_RETURN && isNodeBefore(tmpNode, parent)) {
					parent.setType(BlockType.HAS_NON_VOID_RETURN);
					return 1;
				} else {
					// Only nodes with an occurrence strictly before this return are gathered, so
					// empty nodes and later nodes are left out.
					List<Node> tmpPrevious = new ArrayList<Node>();
					for (Node node : tmpNode.getChildren()) {
						if (isNodeBefore(node, parent))
							tmpPrevious.add(node);
					}

					if (hasAssignedReturnBranch(tmpPrevious)) {
						parent.setType(BlockType.HAS_NON_VOID_RETURN);
						return 1;
					}
				}

				// This is reached only when the current ancestor gave no earlier assignment; the
				// jump flag is then set if that ancestor loops forever.
				if (isInfiniteLoop(tmpNode)) {
					parent.setJump(true);
				}
				tmpNode = tmpNode.getParent();
			}
			addHit(function.getDeclaration().getParserPath(), parent.getOccurrence(), "No function value set before reaching return statement!");
			return 0;

		} else if (type == BlockType.IS_EMPTY) {
			return 0;

		}
		return 0;
	}

	// Recognises loops that never exit: do-while or while whose condition is a non-zero number,
	// forever, and a for whose expression contains ";;". The root node has no block and gives
	// false.
	public boolean isInfiniteLoop(Node entry) {
		RfActionBlock block = entry.getBlock();
		if (block == null)
			return false;

		if (block.isDoWhile()) {
			String expression = block.getExpression();
			if (isNonZeroLiteral(expression)) {
				return true;
			} else {
				return false;
			}
		} else if (block.isWhile()) {
			// For while, the first loop-expression operator's left-hand value supplies the
			// condition text.
			List<IHidOperator> ops = block.getHidOperators(new HidOperatorQualifier[] { HidOperatorQualifier.IS_LOOP_EXPRESSION }, true, false);
			if (ops == null || ops.isEmpty())
				return false;
			IHidObject conditional = ops.get(0).getLHValue();
			if (conditional != null && isNonZeroLiteral(conditional.toString()))
				return true;
			else
				return false;
		} else if (block.isForever()) {
			return true;
		} else if (block.isFor() && block.getExpression().indexOf(";;") != -1) {
			return true;
		}
		return false;
	}

	// True when the text parses to a number whose int value is non-zero; for example "1" gives
	// true and "0" gives false. Text that yields null from parseNumber gives false.
	private boolean isNonZeroLiteral(String conditional) {
		Number parsedNumber = DVTStringUtil.parseNumber(conditional, (Number) null, false);
		if (parsedNumber == null || parsedNumber.intValue() == 0)
			return false;
		return true;
	}

	// True when the children, read in order, hold an if that assigns followed by an else that
	// assigns, or a case, begin-end, or while with an implicit write that assigns. For example
	// [if:ASSIGN, else:ASSIGN] gives true and [if:ASSIGN, else:NON_VOID] gives false. An empty
	// list gives false.
	public boolean hasAssignedReturnBranch(List<Node> children) {
		if (children.isEmpty())
			return false;

		boolean possibleIfElse = false;
		boolean isElse = false;
		boolean assignedReturn = false;
		for (int i = 0; i < children.size(); i++) {
			if (assignedReturn && children.get(i).getBlock().isIf()) {
				possibleIfElse = true;
				break;
			}

			// An if that assigns opens a possible pair, and a matching else later in the list
			// closes it.
			if (children.get(i).getBlock().isIf() && children.get(i).getType() == BlockType.HAS_ASSIGN_RETURN) {
				isElse = true;
			} else if (isElse && children.get(i).getBlock().isElse() && children.get(i).getType() == BlockType.HAS_ASSIGN_RETURN) {
				possibleIfElse = true;
				break;
			} else if (isElse && children.get(i).getBlock().isElse() && children.get(i).getType() != BlockType.HAS_ASSIGN_RETURN) {
				assignedReturn = false;
			} else if (children.get(i).getBlock().isCase() && children.get(i).getType() == BlockType.HAS_ASSIGN_RETURN) {
				possibleIfElse = true;
				break;
			} else if (children.get(i).getBlock().isSimpleBeginEnd() && children.get(i).getType() == BlockType.HAS_ASSIGN_RETURN) {
				possibleIfElse = true;
				break;
			} else if (hasImplicitWrite(children.get(i).getBlock()) && children.get(i).getType() == BlockType.HAS_ASSIGN_RETURN) {
				possibleIfElse = true;
				break;
			}
		}

		return possibleIfElse;
	}

	// Same scan as hasAssignedReturnBranch, except that either a returned value or an assignment
	// satisfies each branch.
	public boolean hasReturnBranch(List<Node> children) {
		if (children.isEmpty())
			return false;

		boolean possibleIfElse = false;
		boolean isElse = false;
		boolean assignedReturn = false;
		for (int i = 0; i < children.size(); i++) {
			if (assignedReturn && children.get(i).getBlock().isIf()) {
				possibleIfElse = true;
				break;
			}

			if (children.get(i).getBlock().isIf() && (children.get(i).getType() == BlockType.HAS_NON_VOID_RETURN || children.get(i).getType() == BlockType.HAS_ASSIGN_RETURN)) {
				isElse = true;
			} else if (isElse && children.get(i).getBlock().isElse() && (children.get(i).getType() == BlockType.HAS_NON_VOID_RETURN || children.get(i).getType() == BlockType.HAS_ASSIGN_RETURN)) {
				possibleIfElse = true;
				break;
			} else if (children.get(i).getBlock().isCase() && (children.get(i).getType() == BlockType.HAS_NON_VOID_RETURN || children.get(i).getType() == BlockType.HAS_ASSIGN_RETURN)) {
				possibleIfElse = true;
				break;
			} else if (children.get(i).getBlock().isSimpleBeginEnd() && (children.get(i).getType() == BlockType.HAS_NON_VOID_RETURN || children.get(i).getType() == BlockType.HAS_ASSIGN_RETURN)) {
				possibleIfElse = true;
				break;
			} else if (hasImplicitWrite(children.get(i).getBlock()) && (children.get(i).getType() == BlockType.HAS_NON_VOID_RETURN || children.get(i).getType() == BlockType.HAS_ASSIGN_RETURN)) {
				possibleIfElse = true;
				break;
			}
		}

		return possibleIfElse;
	}

	// true for a while block holding an operator whose left-hand value is implicit
	public boolean hasImplicitWrite(RfActionBlock block) {
		// Only while blocks that have a hid holder are inspected; every other block gives false.
		if (!block.isWhile())
			return false;

		if (block.getHidHolder() == null)
			return false;

		// The one-element array lets the anonymous visitor set the result that this method
		// returns.
		final boolean[] implicitWrite = new boolean[1];
		implicitWrite[0] = false;
		block.getHidHolder().visitHidObject(null, new HidOperatorVisitor(null, false) {
			@Override
			public boolean visit(HidOperator obj) {
				IHidObject assignTo = ((RfHidOperator) obj).getLHValue();
				if (assignTo == null)
					return false;

				if (assignTo instanceof RfHidImplicit) {
					implicitWrite[0] = true;
					return false;
				}

				return false;
			}
		});

		return implicitWrite[0];
	}

	// Shared qualifier array that selects case-item expression operators in isDefaultCaseItem.
	private static final HidOperatorQualifier[] caseItemQualifiers = new HidOperatorQualifier[] { HidOperatorQualifier.IS_CASE_ITEM_EXPRESSION };

	// we suppose if we have a case item exp, there must be only one
	// and if that exp is implicit constant default, return true
	public boolean isDefaultCaseItem(RfActionBlock block) {
		// Only the first case-item expression operator is examined, and its right-hand side must
		// hold exactly one value.
		List<IHidOperator> ops = block.getHidOperators(caseItemQualifiers, true, false);
		if (ops == null || ops.isEmpty())
			return false;

		IHidOperator op = ops.get(0);
		if (!(op instanceof RfHidOperator))
			return false;

		ListContainer rhs = ((RfHidOperator) op).getRHValues();
		if (rhs == null || rhs.size() != 1)
			return false;

		IHidObject constant = (IHidObject) rhs.get(0);

		if (constant instanceof RfHidImplicit && ((RfHidImplicit) constant).isLiteralDefault())
			return true;

		return false;
	}

	// Strict order on offset, then on virtual offset; equal positions or a null argument give
	// false. For example, offsets 40 and 40 with virtual offsets 2 and 5 give true.
	public boolean isOccurrenceBefore(HidOccurrence occ1, HidOccurrence occ2) {
		if (occ1 == null || occ2 == null)
			return false;

		if (occ1.getOffset() < occ2.getOffset())
			return true;
		else if (occ1.getOffset() > occ2.getOffset())
			return false;
		else {
			if (occ1.getVirtualOffset() < occ2.getVirtualOffset())
				return true;
			else
				return false;
		}
	}

	// Builds the text of one path that leaves the function without a result. Each block adds its
	// line, two spaces per nesting level, and a link, and the text ends in "return" when a bare
	// return is reached. previous is the root, which stays fixed through the recursion.
	private String describePath(Node parent, Node previous, int intend) {
		StringBuilder result = new StringBuilder("");
		List<Node> children = parent.getChildren();
		boolean inIf = false;
		// The root has no block, so it adds no header line and only its children are described.
		if (parent.getBlock() != null) {
			result.append(parent.getBlock().getLine());
			result.append(":");
			for (int i = intend; i > 0; i--)
				result.append("  ");
			// A block that comes from a macro expansion is labelled with a backtick and the
			// outermost macro's name; any other block is labelled by its kind.
			String text = null;
			RfActionBlockDef blockDef = (ro.evvono.vlogdt.model.reflection.RfActionBlockDef) parent.getBlock().getDeclaration();
			if (blockDef.getReparseInfo() != null) {
				ReparseInfo.ReparseElement[] macroStack = blockDef.getReparseInfo().getReparseStack();
				if (macroStack != null && blockDef.getReparseInfo().getReparseStackSize() > 0)
					text = "`" + macroStack[0].getReparseMacroName();
			}
			if (text == null) {
				if (parent.getBlock().isIf())
					text = "if" + " (" + parent.getBlock().getExpression() + ")";
				else if (parent.getBlock().isElse())
					text = "else";
				else if (parent.getBlock().isSimpleBeginEnd())
					text = "begin";
				else if (parent.getBlock().isCase())
					text = "case" + " (" + parent.getBlock().getExpression() + ")";
				else if (parent.getBlock().isCaseItem())
					text = parent.getBlock().getExpression() + ":";
				else if (hasImplicitWrite(parent.getBlock()))
					text = "while (1)";
				else
					text = "";
			}
			// The line number and indentation are appended even when the parser path is null, but
			// the link and the newline are added only when it is present.
			if (parent.getBlock().getDeclaration().getParserPath() != null)
				result.append(createLink(text, parent.getBlock().getDeclaration().getParserPath().path, parent.getBlock().getLine()) + '\n');
		}
		if (children == null || children.isEmpty())
			return result.toString();

		boolean needReturn = false;
		for (Node child : children) {
			RfActionBlock block = child.getBlock();
			BlockType type = child.getType();

			// At the top level, once the text contains "return", the last six characters are
			// dropped and the text is returned.
			if (parent.equals(previous) && result.toString().contains("return"))
				return result.substring(0, result.length() - 6);

			// An empty if is followed into; inIf then stays true, so a following else is not
			// described. An if that returns or assigns resets inIf, so its else can be followed.
			if (block.isIf() && type == BlockType.IS_EMPTY) {
				inIf = true;
				result.append(describePath(child, previous, intend + 1));
				needReturn = true;
			} else if (block.isIf() && type == BlockType.HAS_VOID_RETURN) {
				needReturn = true;
				result.append(describePath(child, previous, intend + 1));
				result.append("return");
				return result.toString();
			} else if (block.isIf() && (type == BlockType.HAS_ASSIGN_RETURN || type == BlockType.HAS_NON_VOID_RETURN)) {
				inIf = false;
			}

			// Example: if (a) return 1; else begin end describes the empty else, because the
			// returning if reset inIf.
			if (block.isElse() && inIf == false && type == BlockType.IS_EMPTY) {
				result.append(describePath(child, previous, intend + 1));
				needReturn = true;
			} else if (block.isElse() && inIf == false && type == BlockType.HAS_VOID_RETURN) {
				result.append(describePath(child, previous, intend + 1));
				result.append("return");
				return result.toString();
			}

			// A case description is appended only when its text contains a colon.
			if (block.isCase() && type == BlockType.IS_EMPTY) {
				String sub = describePath(child, previous, intend + 1);
				if (sub.contains(":"))
					result.append(sub);
				needReturn = true;
			} else if (block.isCase() && type == BlockType.HAS_VOID_RETURN) {
				String sub = describePath(child, previous, intend + 1);
				if (sub.contains(":"))
					result.append(sub);
				result.append("return");
				return result.toString();
			}

			if (block.isCaseItem() && type == BlockType.IS_EMPTY) {
				result.append(describePath(child, previous, intend + 1));
				needReturn = true;
			} else if (block.isCaseItem() && type == BlockType.HAS_VOID_RETURN) {
				result.append(describePath(child, previous, intend + 1));
				result.append("return");
				return result.toString();
			}

			if (block.isSimpleBeginEnd() && type == BlockType.IS_EMPTY) {
				result.append(describePath(child, previous, intend + 1));
				needReturn = true;
			} else if (block.isSimpleBeginEnd() && type == BlockType.HAS_VOID_RETURN) {
				result.append(describePath(child, previous, intend + 1));
				result.append("return");
				return result.toString();
			}

			if (hasImplicitWrite(block) && type == BlockType.IS_EMPTY) {
				result.append(describePath(child, previous, intend + 1));
				needReturn = true;
			} else if (hasImplicitWrite(block) && type == BlockType.HAS_VOID_RETURN) {
				result.append(describePath(child, previous, intend + 1));
				result.append("return");
				return result.toString();
			}

			// At the top level every child is scanned; in nested calls the scan stops after the
			// first child that was followed.
			if (parent.equals(previous) || !needReturn)
				continue;

			return result.toString();
		}

		return result.toString();
	}

	// Asks the project waivers whether the path is waived for this check; both runCheck and
	// MacroVisitor use this test.
	private boolean isSkippedPath(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}

}
