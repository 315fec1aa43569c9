package ro.evvono.vlogdt.linter.ui;

import java.util.List;
import java.util.Map;

import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.waivers.LineRange;
import ro.evvono.vlogdt.linter.waivers.MessagePattern;

/**
 * Model for a waiver, each instance represent a different type of waiver item:
 * element and paths are mutual exclusive in the same time
 */
public final class WaiverItem {
    /**
     * Two display columns: property name and value; items with a list or map show them as child
     * rows instead.
     */
    public String columnText0;
    public String columnText1;
    
    public List<String> paths;
    public String pathsApplyOn;
    
    public Map<String, String> elements;
    public List <String> checkNames;
    public List<LineRange> lineRanges;
    public List<MessagePattern> messagePatterns;
    public List<OVMComplianceCheckHit> waivedFailures;
    
    /**
     * Subset of checkNames that name no known rule; child rows for these get isInexistentCheck
     * set.
     */
    public List<String> inexistentCheckNames;
    public boolean isInexistentCheck;
}
