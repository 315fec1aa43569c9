/*
 * Holds one shared comment link resolver per supported language kind, built once at class
 * initialization and looked up by kind.
 */
package ro.evvono.dvt.comment.formatter;

import java.util.EnumMap;
import java.util.Map;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.edt.utils.EDTLinkResolver;
import ro.evvono.vhdldt.utils.VHDLLinkResolver;
import ro.evvono.vlogdt.utils.VlogLinkResolver;

public enum CommentLinkResolverContributor {

	INSTANCE;

	private static final Map<LanguageKind, ICommentLinkResolver> resolvers = new EnumMap<LanguageKind, ICommentLinkResolver>(
			LanguageKind.class);

	static {
		resolvers.put(LanguageKind.VLOG, new VlogLinkResolver());
		resolvers.put(LanguageKind.VHDL, new VHDLLinkResolver());
		resolvers.put(LanguageKind.E, new EDTLinkResolver());
	}

	/**
	 * Yields null for any kind without a registered resolver, since the enum map has no entry for
	 * it.
	 */
	public static ICommentLinkResolver get(LanguageKind kind) {
		return resolvers.get(kind);
	}

}
