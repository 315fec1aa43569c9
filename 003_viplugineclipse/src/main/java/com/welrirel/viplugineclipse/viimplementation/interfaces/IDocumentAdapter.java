/*
 * Declares text access by offset and length, text replacement, document length and unregistering
 * for a document.
 */
package com.welrirel.viplugineclipse.viimplementation.interfaces;

public interface IDocumentAdapter {
    String getText(int offset, int length);
    void replace(int offset, int length, String text);
    int getLength();
    void unregister();
}
