/*
 * Collects call texts grouped first by owner and then by method name, keeping each distinct text
 * once per method. Entries come in directly through addMethod or from a hierarchical name split by
 * a pattern. The instance also holds a source object that isOwner compares by identity.
 */
package ro.evvono.dvt.buildconfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

public class AsComputedMethodsToTranslate {
	private Map< String, Map< String, Set< String >>> callsByOwner = new HashMap<>();

	private Object								owner;

	public AsComputedMethodsToTranslate( final Object owner ) {
		this.owner = owner;
	}

	public void addMethod( final String owner, final String methodName, final String callText ) {
		Map< String, Set< String >> owns = this.callsByOwner.get( owner );
		if ( owns == null ) {
			owns = new HashMap<>();
			this.callsByOwner.put( owner, owns );
		}
		Set< String > methods = owns.get( methodName );
		if ( methods == null ) {
			methods = new HashSet<>();
			owns.put( methodName, methods );
		}
		methods.add( callText );
	}

	public boolean isOwner( final Object source ) {
		return this.owner == source;
	}

	public void addParsedEntry( final String entry ) {
		final Matcher m = IBuildConfigParserConstants.hierarchicalNamePattern.matcher( entry );
		m.find();
		// Group 1 names the method and falls back to "main" when that group took no part in the
		// match; groups 2 and 3 give the owner and the call text.
		final String method = m.group( 1 ) == null ? "main" : m.group( 1 );
		final String owner = m.group( 2 );
		final String callText = m.group( 3 );
		addMethod( owner, method, callText );
	}

	public Set< String > getMethods( final String methodName, final String owner ) {
		final Map< String, Set< String >> owns = this.callsByOwner.get( owner );
		// Returns null when either the owner or the method under it is unknown.
		return owns == null ? null : owns.get( methodName );
	}

	public boolean hasOwner( final String owner ) {
		return this.callsByOwner.containsKey( owner );
	}
}
