/*
 * Holds one post-parse waiver's criteria and decides whether a compliance check hit is waived. A
 * loader fills it through the setters and add methods: rule names, paths and file entries compiled
 * into PathEntry objects, line ranges, message patterns and attributes, with pathSyntax and
 * pathState set first because each PathEntry is built when it is added. matchesHit then applies
 * its filters in order; the rule list and the file, line and message criteria each need at least
 * one match when non-empty (line ranges are ignored in hierarchical mode), and an empty one
 * imposes no constraint. copy rebuilds the waiver from its settings and keys, and equals and
 * hashCode cover nearly every field, including recorded hits.
 */
package ro.evvono.vlogdt.linter.waivers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;

/**
 * Post-parsing waiver. It matches compliance check hits by rule name,
 * file path, line range and message pattern.
 */
public class PostWaiver implements IWaiver {
	private String id = null;
	private String name = "Waiver Name";
	private String description = "" ;
	/**
	 * New waivers start disabled and of FILE type until these are set.
	 */
	private WaiverStatus status = WaiverStatus.DISABLE;
	private WaiverType type = WaiverType.FILE;
	/**
	 * Keyed by the raw path text in insertion order, so adding the same path twice replaces its
	 * PathEntry rather than duplicating it.
	 */
	private final LinkedHashMap<String, PathEntry> paths = new LinkedHashMap<String, PathEntry>();
	private final List<String> files = new ArrayList<String>();
	private final List<String> ruleNames = new LinkedList<String>();
	private final List<String> ruleExclusions = new LinkedList<String>();
	
	private final LinkedList<LineRange> lineRanges = new LinkedList<LineRange>();
	private final LinkedList<MessagePattern> messagePatterns =  new LinkedList<MessagePattern>();
	/**
	 * Hits recorded against this waiver through addHit; they take part in equals and hashCode and
	 * are carried into copies.
	 */
	private final LinkedList<OVMComplianceCheckHit> hits = new LinkedList<OVMComplianceCheckHit>();
	private String language = IWaiver.PERL; // Default language

	private final LinkedHashMap<String, PathEntry> fileEntries = new LinkedHashMap<String, PathEntry>();
	private String sourceLanguage  = IWaiver.PERL;
	private String messageState = IWaiver.MATCHED;
	private String pathState = IWaiver.MATCHED;
	private String ruleLanguage  = IWaiver.PERL;
	private String pathSyntax = IWaiver.PERL;
	
	private HashMap<String,String> attributes = new HashMap<String,String>();
	/**
	 * Stays null until setLineMode is called.
	 */
	private String lineMode ; // MULTI LINE or SINGLE LINE
	private boolean hierarchical = false;
	/**
	 * -1 until setLimit is called; this class only stores it.
	 */
	private int limit = -1; // Default
	private List<String> notes = new LinkedList<String>();
	/** The waivers file this waiver was loaded from. */
	private String filePath = null;
	/** The line in the waivers file at which this waiver is defined; -1 when unknown. */
	private int lineNoInXMLFile = -1;
	/** Names of rules the waiver names that do not exist. */
	private final List<String> inexistentRuleNames = new LinkedList<String>();
	
	@Override
	public String getFilePath() {
		return filePath;
	}

	@Override
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getLineNoInXMLFile() {
		return lineNoInXMLFile;
	}

	public void setLineNoInXMLFile(int lineNoInXMLFile) {
		this.lineNoInXMLFile = lineNoInXMLFile;
	}

	@Override
	public List<String> getInexistentRuleNames() {
		return inexistentRuleNames;
	}

	@Override
	public void addInexistentRuleName(String ruleName) {
		inexistentRuleNames.add(ruleName);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the name of the waiver
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	@Override
	public void setName(String name) {
		// A null name is ignored rather than clearing the default; other values are stored
		// trimmed.
		if (name != null)
			this.name = name.trim();
	}

	@Override
	public void setDescription(String description) {
		if (description != null)
			this.description = description.trim();
	}
	
	@Override
	public String getDescription() {
		return this.description;
	}	

	/**
	 * @return the status
	 */
	public WaiverStatus getStatus() {
		return status;
	}

	public void setStatus(WaiverStatus status) {
		this.status = status;
	}

	public void addHit(OVMComplianceCheckHit hit) {
		// Appends without a duplicate check, so a hit added twice appears twice.
		this.hits.add(hit);
	}
	
	public LinkedList<OVMComplianceCheckHit> getHits() {
		return hits;
	}

	/**
	 * Add a file entry that must be matched
	 * @param path
	 */
	public void addFileEntry(String path) {
			if (path == null) {
				return ;
			} else {			
					// This variant fixes the entry's mode to matched whatever pathState is; only
					// the syntax is read from the current settings.
					this.fileEntries.put(path, new PathEntry(path, pathSyntax.equals(IWaiver.SIMPLE), IWaiver.MATCHED));
			}
	}
	
	/**
	 * Add a file entry using the current path state
	 * @param path
	 */
	public void addFileEntryWithMode(String path) {
			if (path == null) {
				return ;
			} else {			
					// Takes pathState at call time, so a not-matched state makes this entry reject
					// the paths it would otherwise accept in matchesHit.
					this.fileEntries.put(path, new PathEntry(path, pathSyntax.equals(IWaiver.SIMPLE), pathState));
			}
	}
			
	public LinkedHashMap<String, PathEntry> getFileEntries() {
		return fileEntries;
	}
	

	/**
	 * @return the type
	 */
	@Override
	public WaiverType getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	@Override
	public WaiverType setType(WaiverType type) {
		this.type = type;
		return type ;
	}	
	
	/**
	 * Add a named attribute
	 * @param name
	 * @param value
	 */
	public void addAttribute(String name, String value) {
		// A repeated name overwrites the earlier value. Any attribute makes matchesHit require at
		// least one file entry.
		attributes.put(name, value);
	}	
	
	public HashMap<String,String> getAttributes() {
		return attributes;
	}
	
	
	public void clearAttributes() {
		this.attributes.clear();
	}	
	
	public void setRuleLanguage(String ruleLanguage) {
		// Null or empty falls back to perl; anything else is stored lowercased, e.g. "Simple"
		// becomes "simple".
		this.ruleLanguage = ((ruleLanguage== null) || ruleLanguage.isEmpty() ) ? IWaiver.PERL :  ruleLanguage.toLowerCase();
	}	
	
	
	public String getRuleLanguage() {
		return ruleLanguage;
	}

	/**
	 * @return the paths
	 */
	@Override
	public List<String> getPaths() {

		// Builds a fresh list of the path keys in insertion order, so editing the result does not
		// change the waiver, unlike getFiles and getRuleNames, which return the stored lists.
		List<String> entries = new LinkedList<String>() ;
		for(String path: this.paths.keySet()) {
			entries.add(path);
		}
		return  entries;
	}

	/**
	 * @return the files
	 */
	@Override
	public List<String> getFiles() {
		return files;
	}	
	
	/**
	 * @return the ruleNames
	 */
	@Override
	public List<String> getRuleNames() {
		return ruleNames;
	}

	public List<String> getRuleExclusions() {
		return ruleExclusions;
	}

	/**
	 * @return the lineRanges
	 */
	public LinkedList<LineRange> getLineRanges() {
		return lineRanges;
	}

	/**
	 * @return the messagePatterns
	 */
	public LinkedList<MessagePattern> getMessagePatterns() {
		return messagePatterns;
	}

	/**
	 * @param path
	 *            the path to add
	 */
	@Override
	public void addPath(String path) {
		if (path == null) {
			return ;
		}
		// Built from pathSyntax and pathState as they are now; changing them afterwards does not
		// rebuild existing entries.
		paths.put(path, new PathEntry(path, pathSyntax.equals(IWaiver.SIMPLE), pathState));
	}
	
	/**
	 * @param file
	 *            the file to add
	 */
	@Override
	public void addFile(String file) {
		if (file == null) {
			return;
		}
		// Unlike paths, files keeps duplicates and order; matchesHit does not read it.
		files.add(file);
	}	

	/**
	 * @param ruleName
	 *            the rule name to add
	 */
	@Override
	public void addRuleName(String ruleName) {
		// Trimmed on the way in, so " R1 " and "R1" are stored alike; null is ignored.
		if (ruleName != null)
			ruleNames.add(ruleName.trim());
	}
	
	/**
	 * @param ruleName the rule to exclude
	 */
	public void addRuleExclusion(String ruleName) {
		// Exclusions are stored, copied and compared, but matchesHit does not consult them.
		if (ruleName != null)
			ruleExclusions.add(ruleName.trim());
	}

	/**
	 * @param lineRange
	 *            the line range to add
	 */
	public void addLineRange(LineRange lineRange) {
		if (lineRange != null)
			lineRanges.add(lineRange);
	}

	/**
	 * @param messagePattern
	 *            the messagePattern to add
	 */
	public void addMessagePattern(MessagePattern messagePattern) {
		if (messagePattern != null)
			messagePatterns.add(messagePattern);
	}

	@Override
	public void setLanguage(String language) {
		// Null or empty falls back to perl; otherwise the value is lowercased.
		this.language = ((language == null) || language.isEmpty()) ? IWaiver.PERL : language.toLowerCase();
	}
	
	@Override
	public void setMessageState(String value) {	
		// Null or empty means matched; other values are lowercased, so "NOT-MATCHED" becomes
		// "not-matched".
		this.messageState = ((value == null) || value.isEmpty()) ? IWaiver.MATCHED : value.toLowerCase();		
	}
	
	@Override
	public void setLineMode(String value) {	
		// Null or empty gives MULTI LINE as written; any other value is lowercased, so "SINGLE
		// LINE" is stored as "single line".
		this.lineMode = ((value == null) || value.isEmpty()) ? IWaiver.MULTI_LINE : value.toLowerCase();
	}
	
	@Override
	public String getLineMode() {
		return this.lineMode ;
	}

	/* (non-Javadoc)
	 * @see ro.evvono.vlogdt.linter.waivers.IWaiver#getLanguage()
	 */
	@Override
	public String getLanguage() {
		return language;
	}

	/* (non-Javadoc)
	 * @see ro.evvono.vlogdt.linter.waivers.IWaiver#setPathSyntax(java.lang.String)
	 */
	@Override
	public void setPathSyntax(String pathSyntax) {
		// Lowercasing lets "SIMPLE" equal IWaiver.SIMPLE in the pathSyntax.equals checks made when
		// entries are added.
		this.pathSyntax = ((pathSyntax == null) || pathSyntax.isEmpty()) ? IWaiver.PERL : pathSyntax.toLowerCase();
	}

	/* (non-Javadoc)
	 * @see ro.evvono.vlogdt.linter.waivers.IWaiver#getPathSyntax()
	 */
	@Override
	public String getPathSyntax() {
		return pathSyntax;
	}

	public void setSourceLanguage(String sourceLanguage) {
		this.sourceLanguage = (sourceLanguage == null) || sourceLanguage.isEmpty()? IWaiver.PERL : sourceLanguage.toLowerCase();
		
	}

	public String getSourceLanguage() {
		return sourceLanguage;
	}

	/**
	 * @return the message state
	 */
	@Override
	public String getMessageState() {
		return messageState;
	}
	
	@Override
	public void setPathState(String value) {	
		// Affects only paths and file entries added after this call.
		this.pathState = ((value == null) || value.isEmpty()) ? IWaiver.MATCHED : value.toLowerCase();		
	}
	
	@Override
	public String getPathState() {
		return pathState;
	}	
	
	public void setHierarchical(boolean hierarchical) {
		this.hierarchical = hierarchical;
	}
	
	public boolean isHierarchical() {
		return this.hierarchical;
	}

	@Override
	public int getLimit() {
		return limit;
	}

	@Override
	public void setLimit(int limit) {
		this.limit = limit ;		
	}

	@Override
	public List<String> getNotes() {
		return notes;
	}
	
	@Override
	public void addNote(String note) {
		this.notes.add(note);		
	}	

	@Override
	public void clearPaths() {
		this.paths.clear();
	}
	
	@Override
	public void clearFiles() {
		this.files.clear();
	}
	
	public void clearRuleNames() {
		this.ruleNames.clear();
	}
	
	public void clearRuleExclusions() {
		this.ruleExclusions.clear();
	}	
    
	public void clearLineRanges() {
		this.lineRanges.clear();
	}
    
	public void clearMessagePatterns() {
		this.messagePatterns.clear();
	}
	

	/**
	 * @return true if the waiver has rule names but no paths, line ranges
	 *         or message patterns
	 */
	public boolean hasOnlyRuleNames() {
		
		// fileEntries and attributes are not considered here, only paths, line ranges, message
		// patterns and rule names.
		if (paths.isEmpty() && lineRanges.isEmpty() && messagePatterns.isEmpty() && (!ruleNames.isEmpty()))
			return true;
		else
		    return false;
	}


	/**
	 * Check if this waiver matches a hit path
	 * 
	 * @param path
	 * @return true if the hit path satisfies at least one of waiver's paths
	 */
	public boolean matchesParserPath(ParserPath path) {
		// True as soon as any entry matches; with no paths it returns false.
		for (PathEntry p : paths.values()) {
			if (p.matchesParserPath(path)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Check if this waiver matches a hit path
	 * 
	 * @param path
	 * @return true if the hit path satisfies at least one of waiver's paths
	 */
	public boolean matchesPath(String path) {
		for (PathEntry p : paths.values()) {
			if (p.matchesPath(path)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check if this waiver matches a given rule name
	 * 
	 * @param brief
	 * @return true if the given rule name is one of the waiver's rule names
	 */
	public boolean hasRuleName(String brief) {
		// Exact, case-sensitive list lookup with no trimming of the argument.
		return ruleNames.contains(brief);
	}

	/**
	 * Check if hit has the expected rule, file, line and matches the expected
	 * message pattern
	 * 
	 * @param hit
	 * @return
	 */
	public boolean matchesHit(OVMComplianceCheckHit hit) {

		// Attributes without file entries never match
		
		if ((fileEntries.isEmpty()) && (!attributes.isEmpty())) {
			// This runs before the rule test, so such a waiver rejects every hit.
			return false;
		}
		
		// Not same rule
		if (! ruleNames.isEmpty()) {
		    // The rule name is compared with the check's name, exactly and with case.
		    String brief = hit.getCheck().getName();
		    // An empty ruleNames list skips this filter, so the waiver then applies to all rules.
		    if (! ruleNames.contains(brief)) {
			  return false;
		    }
		}
		
		// In flat mode only the hit's own path is tested against the file entries; any one
		// matching entry is enough.
		if (! hierarchical) {
			if (! fileEntries.isEmpty()) {
				boolean fileOK = false;
				for (PathEntry p : fileEntries.values()) {
					if (p.matchesParserPath(hit.getPath())) {
						fileOK = true;
						break;
					}
				}
				
				if (fileOK == false) {
					return false;
				}
			}
		} else {
			if (! fileEntries.isEmpty()) {
				// Hierarchical mode tests every path in hit.getPaths(); a hit with no path list
				// cannot match while file entries exist.
				if (hit.getPaths() == null) {
					return false;
				}
				
				boolean fileOK = false;
				for (PathEntry p : fileEntries.values()) {
					for(ParserPath pp: hit.getPaths()) {
						if (p.matchesParserPath(pp)) {
							fileOK = true;
							break;
						}
					}
					// Stops the outer loop once an inner match is found, since one entry and path
					// pair suffices.
					if (fileOK == true) {
						break;
					}
				}
				
				if (fileOK == false) {
					return false;
				}
			}
		}
		
		if (!hierarchical && (!lineRanges.isEmpty())) {
			boolean lineOK = false;
			for (LineRange line : lineRanges) {
				if (line.contains(hit.getLine())) {
					lineOK = true;
					break;
				}
			}
			if (lineOK == false) {
				return false;
			}
		}
		
		if (!messagePatterns.isEmpty()) {
			boolean patternOK = false;
			for (MessagePattern pe : messagePatterns) {
				// Patterns are tested against the hit's plain text; any single match passes this
				// filter.
				if (pe.matches(hit.getPlainText())) {
					patternOK = true;
					break;
				}
			}
			if (patternOK == false) {
				return false;
			}
		}

		// Every filter with entries has passed; a waiver with no rules, entries, ranges, patterns
		// or attributes matches any hit.
		return true;
	}

	public PostWaiver copy() {
		// Scalar settings are copied first so that pathSyntax and pathState are in place before
		// addPath and the file entry methods rebuild each PathEntry from its key.
		PostWaiver copy = new PostWaiver();
		copy.setId(this.id);
		copy.setFilePath(this.filePath);
		copy.setName(this.name);
		copy.setDescription(this.description);
		copy.setStatus(this.status);
		copy.setType(this.type);
		copy.setLanguage(this.language);
		copy.setPathSyntax(pathSyntax);
		copy.setMessageState(this.messageState);
		copy.setPathState(pathState);
		copy.setHierarchical(hierarchical);
		copy.setLimit(limit);
		copy.setSourceLanguage(sourceLanguage);
		copy.setRuleLanguage(ruleLanguage);
		copy.setLineMode(this.lineMode);
		
		copy.setHierarchical(this.hierarchical);
		copy.setLimit(this.limit);
		 
		// Paths are rebuilt from their keys with the copy's pathState, which equals this waiver's
		// current pathState.
		for(String p: this.paths.keySet()) {
			copy.addPath(p);	
		}
		for(String f: this.files) {
			copy.addFile(f);	
		}		
		for(String p: this.ruleNames) {
			copy.addRuleName(p);	
		}
		// LineRange, MessagePattern and hit objects are shared with the source, not duplicated;
		// only the lists are new.
		for(LineRange p: this.lineRanges) {
			copy.addLineRange(p);	
		}
		for(MessagePattern p: this.messagePatterns) {
			copy.addMessagePattern(p);	
		}
		for(String p: this.ruleExclusions) {
			copy.addRuleExclusion(p);	
		}
		for (OVMComplianceCheckHit hit : this.hits) {
			copy.addHit(hit);
		}
		
		for(Map.Entry<String,PathEntry> p: this.fileEntries.entrySet()) {
			String path = p.getKey();
			String mode = p.getValue().getMode();
			// Entries whose mode is not matched go through addFileEntryWithMode, which takes the
			// copy's pathState as their mode.
			if ((mode != null) && ! mode.equals(IWaiver.MATCHED)) {
				copy.addFileEntryWithMode(path);
			} else {   // is null or is matched 
			    copy.addFileEntry(path);
			}
		}
		
		for(Map.Entry<String,String> p: this.attributes.entrySet()) {
			copy.addAttribute(p.getKey(), p.getValue());	
		}
			
		// notes, inexistentRuleNames and lineNoInXMLFile are not carried over and keep their
		// defaults in the copy.
		return copy;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		// Mirrors equals field for field, including hits and notes but not filePath,
		// lineNoInXMLFile or inexistentRuleNames.
		int result = 1;
		result = prime * result
				+ ((ruleNames == null) ? 0 : ruleNames.hashCode());
		result = prime * result + ((lineMode == null) ? 0 : lineMode.hashCode());
		result = prime * result
				+ ((description == null) ? 0 : description.hashCode());
		result = prime * result
				+ ((attributes == null) ? 0 : attributes.hashCode());
		result = prime * result
				+ ((ruleLanguage == null) ? 0 : ruleLanguage.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((notes == null) ? 0 : notes.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (hierarchical ? 1231 : 1237);
		result = prime * result + limit;
		result = prime * result
				+ ((lineRanges == null) ? 0 : lineRanges.hashCode());
		result = prime * result
				+ ((messagePatterns == null) ? 0 : messagePatterns.hashCode());
		result = prime * result
				+ ((sourceLanguage == null) ? 0 : sourceLanguage.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result
				+ ((pathSyntax == null) ? 0 : pathSyntax.hashCode());
		// PathEntry defines no hashCode or equals, so paths and fileEntries hash and compare their
		// entries by identity.
		result = prime * result + ((paths == null) ? 0 : paths.hashCode());
		result = prime * result
				+ ((pathState == null) ? 0 : pathState.hashCode());
		result = prime * result
				+ ((fileEntries == null) ? 0 : fileEntries.hashCode());
		result = prime * result + ((files == null) ? 0 : files.hashCode());
		result = prime * result
				+ ((language == null) ? 0 : language.hashCode());
		result = prime * result + ((status == null) ? 0 : status.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result
				+ ((ruleExclusions == null) ? 0 : ruleExclusions.hashCode());
		result = prime * result + ((hits == null) ? 0 : hits.hashCode());
		result = prime * result
				+ ((messageState == null) ? 0 : messageState.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Waivers read from different files or lines can still be equal, since filePath and
		// lineNoInXMLFile are not compared.
		if (this == obj)
			return true;
		// instanceof also rejects null.
		if (!(obj instanceof PostWaiver))
			return false;
		PostWaiver other = (PostWaiver) obj;
		if (ruleNames == null) {
			if (other.ruleNames != null)
				return false;
		} else if (!ruleNames.equals(other.ruleNames))
			return false;
		if (lineMode == null) {
			if (other.lineMode != null)
				return false;
		} else if (!lineMode.equals(other.lineMode))
			return false;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (attributes == null) {
			if (other.attributes != null)
				return false;
		} else if (!attributes.equals(other.attributes))
			return false;
		if (ruleLanguage == null) {
			if (other.ruleLanguage != null)
				return false;
		} else if (!ruleLanguage.equals(other.ruleLanguage))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (notes == null) {
			if (other.notes != null)
				return false;
		} else if (!notes.equals(other.notes))
			return false;
		if (hierarchical != other.hierarchical)
			return false;
		if (limit != other.limit)
			return false;
		if (lineRanges == null) {
			if (other.lineRanges != null)
				return false;
		} else if (!lineRanges.equals(other.lineRanges))
			return false;
		if (messagePatterns == null) {
			if (other.messagePatterns != null)
				return false;
		} else if (!messagePatterns.equals(other.messagePatterns))
			return false;
		if (sourceLanguage == null) {
			if (other.sourceLanguage != null)
				return false;
		} else if (!sourceLanguage.equals(other.sourceLanguage))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (pathSyntax == null) {
			if (other.pathSyntax != null)
				return false;
		} else if (!pathSyntax.equals(other.pathSyntax))
			return false;
		if (paths == null) {
			if (other.paths != null)
				return false;
		} else if (!paths.equals(other.paths))
			return false;
		if (pathState == null) {
			if (other.pathState != null)
				return false;
		} else if (!pathState.equals(other.pathState))
			return false;
		if (fileEntries == null) {
			if (other.fileEntries != null)
				return false;
		} else if (!fileEntries.equals(other.fileEntries))
			return false;
		if (files == null) {
			if (other.files != null)
				return false;
		} else if (!files.equals(other.files))
			return false;
		if (language == null) {
			if (other.language != null)
				return false;
		} else if (!language.equals(other.language))
			return false;
		if (status != other.status)
			return false;
		if (type != other.type)
			return false;
		if (ruleExclusions == null) {
			if (other.ruleExclusions != null)
				return false;
		} else if (!ruleExclusions.equals(other.ruleExclusions))
			return false;
		if (hits == null) {
			if (other.hits != null)
				return false;
		} else if (!hits.equals(other.hits))
			return false;
		if (messageState == null) {
			if (other.messageState != null)
				return false;
		} else if (!messageState.equals(other.messageState))
			return false;
		return true;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Returns copy() instead of calling Object.clone, so it never throws despite the declared
		// exception.
		return copy();
	}
}
