package ro.evvono.vlogdt.linter.waivers;

/**
 * The available prewaiver types.
 */
public enum WaiverType {
    
    // @formatter:off
    
    /** The prewaiver matches the lines from external files. */
    FILE,
    
    /** The prewaiver matches lines identified by dvtcheck pragmas. */    
    PRAGMA,
    
    /** The prewaiver matches lines identified by uvmf pragmas. */    
    UVMF_CUSTOM_PRAGMA,
    
    /** The prewaiver adds a READ_ONLY pragma around matching lines. */
    READ_ONLY,
    
    /** The prewaiver adds a dvtcheck RULESET pragma around matching lines. */
    RULESET;
    
    // @formatter:on

}
