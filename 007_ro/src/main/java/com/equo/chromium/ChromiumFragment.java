/*
 * Declares an empty public class with no fields or methods.
 */
package com.equo.chromium;

public class ChromiumFragment {
}
