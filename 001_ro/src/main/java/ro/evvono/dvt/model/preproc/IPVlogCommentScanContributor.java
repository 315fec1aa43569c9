package ro.evvono.dvt.model.preproc;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.Svp2SvCommentMap;

/**
 * Extension point that rewrites comments for one language kind.
 */
public interface IPVlogCommentScanContributor {

	/**
	 * Method to implement by extensions that want to transform
	 * <b><code>comment</code></b> according to <b><code>svp2SvCommentMap</code></b>
	 *
	 * @param comment
	 *          {@link String} to scan
	 * @param svp2SvCommentMap
	 *          {@link Svp2SvCommentMap} mapping used for the scanning
	 * @return the new transformed {@link String}
	 */
	String scanComment(String comment, Svp2SvCommentMap svp2SvCommentMap);

	/**
	 * The {@link LanguageKind} handled by the contributor instance.
	 *
	 * @return {@link LanguageKind} of the contributor
	 */
	LanguageKind getLanguageKind();
}
