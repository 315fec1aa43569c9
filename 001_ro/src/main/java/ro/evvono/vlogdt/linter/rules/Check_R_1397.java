/*
 * Reports each variable of a module or interface that is written from more than one place. For
 * every holder, runCheck fills hidWrites, a map from a written variable (CustomHid) to the set of
 * its write sites. Those sites are Location values for continuous assignments, the enclosing
 * generate or procedural block for assignments and calls, and the instance for output or inout
 * port connections. Writes made inside local functions and tasks are first summarized per
 * function, then charged to each calling block through collectWrites, which follows nested calls.
 * A variable with two or more distinct sites gets one hit whose message, built by describeWrites,
 * lists the sites in line order.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInstanceHolder;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * The description's example is flagged because foo is written in two different procedural blocks,
 * giving foo a set of two write sites.
 */
@CheckVersion("25.1.11")
@CheckID("R.1397")
@CheckName("R.1397")
@CheckLabel(labels = {RuleLabel.ASSIGNMENT, RuleLabel.DESIGN})
@CheckTitle("Do not write a variable multiple times in design elements")
@CheckDescription("This rule flags any instance where a single variable is assigned more than once " +
        "within the same procedural or continuous assignment context in a module or interface.\n" +
        "Parallel or conflicting assignments to the same variable can lead to unpredictable " +
        "behavior and race conditions.\n\n" +
        "Example:\n\n" +
        "module mod1;\n" +
        "  reg foo;\n" +
        "  always_ff @(posedge clk) begin\n" +
        "    foo = 0;\n" +
        "  end\n\n" +
        "  always_comb begin\n" +
        "    foo = 1;\n" +
        "  end\n" +
        "endmodule\n\n" +
        "Check supports pre-waiving.")
public class Check_R_1397 extends OVMComplianceCheck {

    public Check_R_1397(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    // Per holder the passes run in a fixed order: continuous assignments, function and task
    // summaries, blocks, then instance port connections. The block pass needs the summaries built
    // just before it, and the last step compares everything collected.
    @Override
    public void runCheck() {

        RfProject rfProject = project.getRfProject();

        // Modules and interfaces are handled alike through their common RfInstanceHolder type.
        List<RfInstanceHolder> allModulesAndInterfaces = new ArrayList<>();
        allModulesAndInterfaces.addAll(Arrays.asList(rfProject.getAllModules()));
        allModulesAndInterfaces.addAll(Arrays.asList(rfProject.getAllInterfaces()));

        for (RfInstanceHolder instanceHolder : allModulesAndInterfaces) {
            // Both maps are created afresh for each holder, so writes are never combined across
            // modules or interfaces. This one maps each local function or task to the variables it
            // writes and the functions it references, all as CustomHid entries.
            Map<RfFunction, Set<CustomHid>> variablesToWriteMap = new HashMap<>();

            // Values mix Location, block and instance objects; because each value is a set, one
            // site that writes a variable several times counts only once.
            Map<CustomHid, Set<Object>> hidWrites = new HashMap<>();
            RfFileDef enclosingFile = instanceHolder.getFile();

            // A holder without a file has no parser path for the waiver test, so it is skipped.
            if (enclosingFile == null) {
                continue;
            }

            ParserPath parserPath = enclosingFile.getParserPath();
            if (isWaived(parserPath)) continue;
            // This first visitor records only operators with the continuous-assign qualifier;
            // procedural writes are picked up later through their enclosing blocks.
            instanceHolder.visitHidObject(rfProject, new HidOperatorVisitor(null, false) {
                @Override
                public boolean visit(HidOperator rfHidOperator) {
                    checkTimeout();
                    if (rfHidOperator.hasOccurrence(HidOperatorQualifier.IS_CONTINUOUS_ASSIGN)) {
                        IHidObject lhValue = rfHidOperator.getLHValue();
                        if (lhValue instanceof RfHid) {
                            CustomHid lHid = new CustomHid((RfHid) lhValue);

                            hidWrites.putIfAbsent(lHid, new HashSet<>());
                            // A continuous assignment has no block object, so its site is a
                            // Location of line and the visitor's own parserPath. Location compares
                            // by value, so two continuous assignments to one variable on the same
                            // line of the same file count as one site.
                            Location loc = new Location(rfHidOperator.getLine(), this.parserPath.path);
                            hidWrites.get(lHid).add(loc);
                        }
                        // For an RfHidAccess left side the write is charged to its parent hid
                        // rather than to the access; an access without a parent hid is not
                        // recorded.
                        if (lhValue instanceof RfHidAccess) {
                            if (((RfHidAccess) lhValue).getParentHid() != null) {
                                CustomHid lHid = new CustomHid((RfHid) ((RfHidAccess) lhValue).getParentHid());
                                hidWrites.putIfAbsent(lHid, new HashSet<>());
                                Location loc = new Location(rfHidOperator.getLine(), this.parserPath.path);
                                hidWrites.get(lHid).add(loc);
                            }
                        }
                    }
                    return true;
                }
            });

            //collecting the variables written by each function and task
            List<RfFunction> allFunctions = new ArrayList<>();
            // Functions and tasks share one list because both are RfFunction; either getter may
            // return null, which is simply skipped.
            List<RfFunction> localFunctions = instanceHolder.getLocalFunctions();
            List<? extends RfFunction> tasks = instanceHolder.getLocalTasks();

            if (localFunctions != null)
                allFunctions.addAll(localFunctions);
            if (tasks != null)
                allFunctions.addAll(tasks);

            for (RfFunction function : allFunctions) {
                // Every local function gets an entry, possibly empty; functions declared outside
                // this holder have none, so calls to them add no writes in collectWrites.
                variablesToWriteMap.put(function, new HashSet<>());
                Set<CustomHid> hids = variablesToWriteMap.get(function);
                function.visitHidObject(rfProject, new IHidVisitor<IHidObject>() {
                    @Override
                    public boolean visit(IHidObject rfHidOp) {
                        checkTimeout();
                        if (rfHidOp instanceof RfHid) {
                            RfHid rfHid = (RfHid) rfHidOp;
                            IRfNamedElement referenced = rfHid.getElement();
                            // Any reference to an RfFunction, including a call or the function's
                            // own name, is stored so collectWrites can expand it later.
                            if (referenced != null && referenced instanceof RfFunction) {
                                hids.add(new CustomHid(rfHid));
                            }
                        }
                        // An operator counts as a write if it is an increment or decrement, or if
                        // hasOccurrence matches assignQualifiers; its left side, or the parent of
                        // an access, is stored as a written variable.
                        if ((rfHidOp instanceof RfHidOperator && (((RfHidOperator) rfHidOp).isIncrementOrDecrement()) ||
                                (rfHidOp instanceof RfHidOperator && ((RfHidOperator) rfHidOp).hasOccurrence(assignQualifiers)))) {
                            IHidObject lhValue = ((RfHidOperator) rfHidOp).getLHValue();
                            if (lhValue instanceof RfHid) {
                                hids.add(new CustomHid((RfHid) lhValue));
                            }
                            if (lhValue instanceof RfHidAccess) {
                                if (((RfHidAccess) lhValue).getParentHid() != null) {
                                    hids.add(new CustomHid((RfHid) ((RfHidAccess) lhValue).getParentHid()));
                                }
                            }
                        }
                        return true;
                    }
                    @Override
                    public Class<IHidObject> getType() {
                        return IHidObject.class;
                    }
                });
            }

            Collection<? extends IRfBlockElement> blocks = instanceHolder.getLocalGenerateBlocks();
            Collection<? extends IRfActionBlockElement> rfActionBlocks = instanceHolder.getLocalActionBlocks();

            // Generate blocks and procedural blocks are visited in one loop; each block becomes
            // the write site for everything written inside it, including through the functions it
            // calls.
            List<IRfNamedElement> allBlocks = new ArrayList<>();
            if (blocks != null)
                allBlocks.addAll(blocks);

            if (rfActionBlocks != null)
                allBlocks.addAll(rfActionBlocks);

            Collection<IRfInstanceElement> instances = new ArrayList<>();
            if (allBlocks != null)
                for (IRfNamedElement argBlock : allBlocks) {
                    // Instances declared inside generate blocks are kept for the port-connection
                    // pass below, alongside the holder's own instances.
                    if (argBlock instanceof RfGenerateBlock) {
                        Collection<? extends IRfInstanceElement> instancesInBlock = ((IRfBlockElement) argBlock).getLocalInstances();
                        if (instancesInBlock != null)
                            instances.addAll(instancesInBlock);
                    }
                    // The block visitor handles two cases: calls to functions, whose output or
                    // inout arguments and summarized writes are charged to this block, and direct
                    // assignments in the block.
                    argBlock.visitHidObject(rfProject, new IHidVisitor<IHidObject>() {
                        @Override
                        public boolean visit(IHidObject rfHidOp) {
                            checkTimeout();
                            if (rfHidOp instanceof RfHid) {
                                RfHid rfHid = (RfHid) rfHidOp;
                                IRfNamedElement referenced = rfHid.getElement();
                                if (referenced != null && referenced instanceof RfFunction) {

                                    if (rfHid.getAccesses() != null) {
                                        // Only the first access of the hid is examined, and only
                                        // when it is an argument list.
                                        HidAccess hidAccess = rfHid.getAccesses().get(0);

                                        if (hidAccess instanceof RfHidAccessArgs) {
                                            // Each argument is taken as an operator whose left
                                            // side is the formal and whose first right-hand value
                                            // is the actual. The actual is recorded as written
                                            // only when the formal is an RfField declared output
                                            // or inout and the actual is a plain RfHid. For
                                            // example, a task whose output formal is bound to x
                                            // records x as written by this block.
                                            for (IHidObject arg : ((RfHidAccessArgs) hidAccess).getArgumentValues()) {
                                                if (arg instanceof RfHidOperator) {
                                                    IHidObject lhsdValue = ((RfHidOperator) arg).getLHValue();
                                                    IHidObject rhsValue = null;
                                                    if (((RfHidOperator) arg).getRHValues() != null) {
                                                        rhsValue = ((RfHidOperator) arg).getRHValues().get(0);
                                                    }
                                                    if (rhsValue != null && rhsValue instanceof RfHid
                                                            && lhsdValue instanceof RfHid) {
                                                        IRfNamedElement lhsHids = ((RfHid) lhsdValue).getElement();

                                                        if (lhsHids instanceof RfField &&
                                                                (((RfField) lhsHids).isInout() || ((RfField) lhsHids).isOutput())) {


                                                            CustomHid lHid = new CustomHid((RfHid) rhsValue);
                                                            hidWrites.putIfAbsent(lHid, new HashSet<>());
                                                            hidWrites.get(lHid).add(argBlock);
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }

                                    // After the arguments, the function's summarized writes,
                                    // including those of nested local calls, are charged to this
                                    // block.
                                    collectWrites(variablesToWriteMap, (RfFunction) referenced, hidWrites, argBlock);
                                }
                            }

                            // Same write test as in the function visitor, but sites go straight
                            // into hidWrites with this block. For example, foo = 0 inside an
                            // always_ff adds that block to foo's set, and a second assignment in
                            // the same block adds nothing new.
                            if ((rfHidOp instanceof RfHidOperator && (((RfHidOperator) rfHidOp).isIncrementOrDecrement()) ||
                                    (rfHidOp instanceof RfHidOperator && ((RfHidOperator) rfHidOp).hasOccurrence(assignQualifiers)))) {
                                IHidObject lhValue = ((RfHidOperator) rfHidOp).getLHValue();
                                if (lhValue instanceof RfHid) {
                                    CustomHid lHid = new CustomHid((RfHid) lhValue);
                                    hidWrites.putIfAbsent(lHid, new HashSet<>());
                                    hidWrites.get(lHid).add(argBlock);
                                }
                                if (lhValue instanceof RfHidAccess && ((RfHidAccess) lhValue).getParentHid() != null) {
                                    CustomHid lHid = new CustomHid((RfHid) ((RfHidAccess) lhValue).getParentHid());
                                    hidWrites.putIfAbsent(lHid, new HashSet<>());
                                    hidWrites.get(lHid).add(argBlock);
                                }
                            }
                            return true;
                        }

                        @Override
                        public Class<IHidObject> getType() {
                            return IHidObject.class;
                        }
                    });
                }

            // The holder's own instances join those gathered from generate blocks.
            instances.addAll(instanceHolder.getLocalInstances());

            for (IRfInstanceElement instance : instances) {
                checkTimeout();
                // Only an RfInstance provides the hid holder and file needed below; other instance
                // elements are skipped.
                if (!(instance instanceof RfInstance)) {
                    continue;
                }

                RfHidHolder hidHolder = ((RfInstance) instance).getHidHolder();

                RfFileDef instanceDecl = ((RfInstance) instance).getFile();
                if (hidHolder == null || instanceDecl == null) {
                    continue;
                }
                ParserPath instanceDeclPath = instanceDecl.getParserPath();
                // Port connections are looked up under the instance's own file path.
                ListContainer<IHidObject> portConnections = hidHolder.getHidObjectsMap().get(instanceDeclPath);

                for (IHidObject hidObject : portConnections) {
                    if (!(hidObject instanceof RfHidOperator)) {
                        continue;
                    }
                    IHidObject lhsdValue = ((RfHidOperator) hidObject).getLHValue();
                    IHidObject rhsValue = null;
                    if (((RfHidOperator) hidObject).getRHValues() != null) {
                        rhsValue = ((RfHidOperator) hidObject).getRHValues().get(0);
                    }
                    // Only connections whose left side and first right-hand value are both RfHid
                    // are considered; any other form is skipped.
                    if (rhsValue == null || !(lhsdValue instanceof RfHid) || !(rhsValue instanceof RfHid)) {
                        continue;
                    }
                    IRfNamedElement refElem = ((RfHid) lhsdValue).getElement();
                    // The connected signal counts as written by the instance only when the port is
                    // output or inout; input ports add nothing.
                    if (refElem instanceof RfPort && (((RfPort) refElem).isInout() || ((RfPort) refElem).isOutput())) {
                        CustomHid lHid = new CustomHid((RfHid) rhsValue);
                        hidWrites.putIfAbsent(lHid, new HashSet<>());
                        hidWrites.get(lHid).add(instance);
                    }
                }

            }

            for (Map.Entry<CustomHid, Set<Object>> entry : hidWrites.entrySet()) {
                Set<Object> existingWrites = entry.getValue();
                CustomHid lhsdHid = entry.getKey();

                IRfNamedElement hidElement = lhsdHid.element;
                // Two or more distinct sites trigger a hit. For example, a wire driven by one
                // continuous assignment and one output port connection has a set of size 2.
                if (existingWrites.size() > 1) {
                    String description = describeWrites(lhsdHid, existingWrites);
                    // describeWrites returns null when the element or its declaration file is
                    // missing, and then no hit is added.
                    if (description != null) {
                        addHit((RfNamedElement) hidElement, description);
                    }
                }
            }

        }
    }

    // Builds the hit message: a header naming the field, then one line per write site with a link
    // to that line and file.
    private String describeWrites(CustomHid titleHid, Set<Object> existingWrites) {
        StringBuilder description = new StringBuilder();
        RfNamedElement refElement = (RfNamedElement) titleHid.element;

        if (refElement == null) {
            return null;
        }
        description.append("Field '" + refElement.getName() + "' is written in the following places:\n");

        // path starts as the declaration file's path and is reassigned by most branches. A site
        // whose branch does not set it, such as an instance element that is not an RfInstance,
        // reuses the path left by the previous site.
        RfFileDef declarationFile = refElement.getFile();
        if (declarationFile == null) {
            return null;
        }
        String path = declarationFile.getParserPath().path;
        List<Object> objMasForSort = new ArrayList<>(existingWrites);
        // Sites are listed in ascending line order across files, with sites lacking a line placed
        // last.
        objMasForSort.sort(new SafeLineComparator());

        for (Object hidWriteDetector : objMasForSort) {

            // The instanceof order decides the label: an object matching several types takes the
            // first matching branch, and one matching none is left out of the message.
            if (hidWriteDetector instanceof Location) {
                int line = ((Location) hidWriteDetector).line;
                path = ((Location) hidWriteDetector).path;
                description.append("Continuous assignment").append(createLink(" at line " + line + " of " + LintUtils.getFileName(path), path, line)).append("\n");
            } else if (hidWriteDetector instanceof IRfInstanceElement) {
                int line = ((IRfInstanceElement) hidWriteDetector).getLine();
                if (hidWriteDetector instanceof RfInstance)
                    path = ((RfInstance) hidWriteDetector).getFile().getParserPath().path;

                description.append("Port connection").append(createLink(" at line " + line + " of " + LintUtils.getFileName(path), path, line)).append("\n");
            } else if (hidWriteDetector instanceof IRfActionBlockElement) {
                int line = ((IRfActionBlockElement) hidWriteDetector).getLine();

                IRfActionBlockElement iRfActionBlockElement = (IRfActionBlockElement) hidWriteDetector;
                if (iRfActionBlockElement instanceof RfActionBlock)
                    path = ((RfActionBlock) iRfActionBlockElement).getFile().getParserPath().path;

                description.append("Inside procedural block").append(createLink(" at line " + line + " of " + LintUtils.getFileName(path), path, line)).append("\n");
            } else if (hidWriteDetector instanceof RfGenerateBlock) {
                int line = ((RfGenerateBlock) hidWriteDetector).getLine();
                path = ((RfGenerateBlock) hidWriteDetector).getFile().getParserPath().path;

                description.append("Inside generate block"). append(createLink(" at line " + line + " of " + LintUtils.getFileName(path), path, line)).append("\n");
            }
        }
        return description.toString();
    }

    // Charges every variable that function writes, directly or through nested local calls, to
    // hidParent as its write site in hidWrites.
    private void collectWrites(Map<RfFunction, Set<CustomHid>> variablesToWriteMap,
                               RfFunction function, Map<CustomHid, Set<Object>> hidWrites, IRfNamedElement hidParent) {

        // The function is taken out of the map while its entries are expanded, so a call back to
        // it from within (including its own name) is not expanded again.
        Set<CustomHid> writes = variablesToWriteMap.remove(function);

        // Null means the function is not local to this holder or is already being expanded higher
        // in the chain. For example, f calling g calling f stops at the second f.
        if (writes == null) {
            return;
        }

        for (CustomHid cHid : writes) {
            IRfNamedElement hidElement = cHid.element;
            // Function references in the summary are expanded recursively with the same hidParent,
            // so the calling block is the site for writes made at any call depth.
            if (hidElement instanceof RfFunction) {
                collectWrites(variablesToWriteMap, (RfFunction) hidElement, hidWrites, hidParent);
            } else {
                hidWrites.putIfAbsent(cHid, new HashSet<>());
                hidWrites.get(cHid).add(hidParent);
            }
        }
        // Putting the set back lets later blocks that call the same function expand it again.
        variablesToWriteMap.put(function, writes);
    }

    public static class SafeLineComparator implements Comparator<Object> {
        @Override
        public int compare(Object o1, Object o2) {
            Integer line1 = lineOf(o1);
            Integer line2 = lineOf(o2);

            if (line1 == null && line2 == null) return 0;
            if (line1 == null) return 1;
            if (line2 == null) return -1;
            return Integer.compare(line1, line2);
        }

        /**
         * Yields null for an object of none of the known site types, and for a Location without a
         * line, so such sites sort last.
         */
        private Integer lineOf(Object o) {
            if (o instanceof Location) return ((Location) o).getLine7();
            if (o instanceof IRfInstanceElement) return ((IRfInstanceElement) o).getLine();
            if (o instanceof IRfActionBlockElement) return ((IRfActionBlockElement) o).getLine();
            if (o instanceof RfGenerateBlock) return ((RfGenerateBlock) o).getLine();
            return null;
        }
    }

    // Qualifier set passed to hasOccurrence to decide whether an operator is an assignment;
    // HidUtils.toQualifiersSet combines the qualifiers into a single long.
    private static final long assignQualifiers = HidUtils.toQualifiersSet(
            HidOperatorQualifier.IS_DECLARATION_ASSIGN,
            HidOperatorQualifier.IS_CONTINUOUS_ASSIGN,
            HidOperatorQualifier.IS_PROCEDURAL_CONTINUOUS_ASSIGN,
            HidOperatorQualifier.IS_ALIAS,
            HidOperatorQualifier.IS_NONBLOCKING_ASSIGN,
            HidOperatorQualifier.IS_BLOCKING_ASSIGN
    );

    // Map key for a written variable, pairing the referenced element with the RfHid it came from.
    // equals and hashCode use both fields, so two keys match only when both are equal by their own
    // equals; a null element is handled on both sides.
    private static class CustomHid {
        public IRfNamedElement element;
        public RfHid hid;

        public CustomHid(RfHid hid) {
            this.element = hid.getElement();
            this.hid = hid;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((element == null) ? 0 : element.hashCode());
            result = prime * result + ((hid == null) ? 0 : hid.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            CustomHid other = (CustomHid) obj;
            if (element == null) {
                if (other.element != null)
                    return false;
            } else if (!element.equals(other.element))
                return false;
            if (hid == null) {
                if (other.hid != null)
                    return false;
            } else if (!hid.equals(other.hid))
                return false;
            return true;
        }


    }

    // Write site for a continuous assignment, identified by line and file path; value-based equals
    // and hashCode let a set hold one entry per line and file.
    private static class Location {
        public Integer line;
        public String path;

        public Location(Integer parseInt, String path) {
            line = parseInt;
            this.path = path;
        }

        /**
         * Read by SafeLineComparator; the line may be null.
         */
        public Integer getLine7() {
            return line;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Location that = (Location) o;
            return (line == null ? that.line == null : line.equals(that.line)) &&
                    (path == null ? that.path == null : path.equals(that.path));
        }

        @Override
        public int hashCode() {
            int result = 17;
            result = 31 * result + (line != null ? line.hashCode() : 0);
            result = 31 * result + (path != null ? path.hashCode() : 0);
            return result;
        }
    }

    // The waiver test takes the holder's file path and this check, so a waived file excludes every
    // module and interface whose file it is.
    private boolean isWaived(ParserPath parserPath) {
        return project.getProjectWaivers().isPathWaived(parserPath, this);

    }

}
