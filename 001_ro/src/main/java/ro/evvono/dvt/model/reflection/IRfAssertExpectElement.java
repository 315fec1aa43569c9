package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

public interface IRfAssertExpectElement extends IRfActionBlockElement {

	/**
	 * The DEFFERED spelling is part of the constant names, so renaming them breaks every
	 * reference.
	 */
	public static enum AssertKind {
				/**
		 * Label is a final <p>The  final  form is automatically equivalent   to  enclosing a  deferred   assertion  within  an
		 * always_comb  procedure	  as a
		 * concurrent assertion of the form"always @* ( deferred_assertion ) ;"</p>
		 */
		DEFFERED_FINAL,
		/**
		 * Deferred assertion
		 */
		DEFFERED_POUND_0,
		IMMEDIATE,
		PROPERTY,
		SEQUENCE

	}
	/**
	 * The kind and the boolean queries below describe one assertion and should stay consistent.
	 */
	public AssertKind getAssertKind();

	public boolean isImmediateAssert();

	public boolean isImmediateAssume();

	public boolean isImmediateCover();
	public boolean isConcurrentCover();

	
	public boolean isConcurrentAssertionStatement();

	public IHidObject getExpression();
	
	public String getAssertionKindName();
} //IRfAssertExpectElement
