/*
 * Couples an HidOccurrence with a message; both fields are public and can be reassigned.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;

class Pair {
  public HidOccurrence hOcc;
  public String message;

  public Pair(HidOccurrence h, String msg) {
    hOcc = h;
    message = msg;
  }
};
