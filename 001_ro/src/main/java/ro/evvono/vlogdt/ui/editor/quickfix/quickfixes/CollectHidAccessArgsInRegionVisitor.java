package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * A visitor that collects the argument values of the first call with arguments of the
 * matching HID within a selected region.
 *
 */
public class CollectHidAccessArgsInRegionVisitor extends RfHidVisitor {

	private List<IHidObject> args;

	// The location in file of the queried HID.
	private int startOffset;
	private int endOffset;

	private String hidName;; 

	@Override public void setHolder(IHidHolder holder) {
		this.holder = holder;
	}

	@Override public void setParserPath(ParserPath parserPath) {
		this.parserPath = parserPath;
	};

	/**
	 * Constructor.
	 *
	 * @param hidName
	 *            - the HID name to match, or null to match any HID
	 * @param region
	 *            - the region in which to search
	 */
	public CollectHidAccessArgsInRegionVisitor(String hidName, IRegion region) {
		super();
		args = new ArrayList<IHidObject>();
		this.hidName = hidName;
		this.startOffset = region.getOffset();
		this.endOffset = this.startOffset + region.getLength();
	}

	@Override
	public boolean visit(IHidObject hidObject) {
		RfHid hid = (RfHid) hidObject;
		return collectArguments(hid);
	}

	/**
	 * Actual visit operation.
	 *
	 * @param hid
	 * @return false once arguments were collected, true otherwise
	 */
	public boolean collectArguments(RfHid hid) {
		// Returning true keeps the visitor searching other HIDs.
		if (!hid.hasAccesses()) {
			return true;
		}

		// match HID HierarchicalId
		if (hidName != null && !hidName.equals(hid.getName())) {
			return true;
		}

		// Iterate through all accesses of the HID
		for (HidAccess access : hid.getAccesses()) {
			
			// Skip accesses that do not have arguments.
			if ((!(access instanceof IHidAccessArgs))) {
				continue;
			}

			int accessStart = access.getOccurrence().getOffset();
			// if access starts inside the selected region, collect its arguments
			if (accessStart >= this.startOffset && accessStart <= this.endOffset) {
				IHidAccessArgs refferedInside = (IHidAccessArgs) access;
				List<? extends IHidObject> actuals = refferedInside.getArgumentValues();

				// If the method call has any arguments, collect them
				if (actuals == null || actuals.isEmpty()) {
					continue;
				}

				for (IHidObject actual : actuals) {
					// The resolved value is stored when MethodCallUtils finds one; otherwise the
					// actual argument is kept as it is.
					IHidObject resolved = MethodCallUtils.getValue(actual);
					if (resolved != null) {
						args.add(resolved);
					} else {
						args.add(actual);
					}
				}

				// Returning false stops the visit after the first access with arguments, so at
				// most one call's arguments are collected.
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns the collected arguments.
	 */
	public List<? extends IHidObject> getCollected() {
		return args;
	}

	public IHidHolder getHolder() {
		return holder;
	}

	public ParserPath getParserPath() {
		return parserPath;
	}
}
