package ro.evvono.vlogdt.ui.refactor.scripts;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.eclipse.core.resources.IProject;

import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * Collects the project's own (not predefined) named elements whose declaration comment matches
 * the comment pattern (or, when not positive, does not match it), limited to the files whose path
 * matches the path pattern when one is given.
 */
public class CommentMatchNECollector {

	private final IProject fProject;
	private final Matcher fPathMatcher;
	private final Matcher fCommentMatcher;
	private final boolean fPositive;

	public CommentMatchNECollector(IProject project, Matcher pathMatcher, Matcher commentMatcher, boolean positive) {
		fProject = project;
		fPathMatcher = pathMatcher;
		fCommentMatcher = commentMatcher;
		fPositive = positive;
	}

	public List<RfNamedElement> collect() {
		final List<RfNamedElement> result = new ArrayList<>();
		// A project without a model yields an empty list.
		RfProject rfProject = RfManager.getInstance().getRfProject(fProject);
		if (rfProject == null) {
			return result;
		}
		rfProject.accept(new IRfNamedElementVisitor() {
			@Override
			public boolean visit(RfNamedElement element) {
				if (!element.isPredefined() && pathMatches(element)
						&& fCommentMatcher.reset(element.getComment()).find() == fPositive) {
					result.add(element);
				}
				// true is returned for every element, matched or not.
				return true;
			}
		});
		return result;
	}

	private boolean pathMatches(RfNamedElement element) {
		if (fPathMatcher == null) {
			return true;
		}
		RfFileDef file = element.getFile();
		if (file == null || file.getParserPath() == null) {
			// When a path pattern is given, elements without a file or parser path are left out.
			return false;
		}
		return fPathMatcher.reset(file.getParserPath().path).find();
	}
}
