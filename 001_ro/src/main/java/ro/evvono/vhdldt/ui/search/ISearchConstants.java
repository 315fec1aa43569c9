/*
 * Defines the integer codes, numbered 0 through 9, for what a VHDL search looks for.
 * SearchQueryProvider, NewTextSearchEngine and RfSearchQueryElement compare their stored
 * search-for value against these codes to choose labels, visitors and query kinds.
 */
package ro.evvono.vhdldt.ui.search;

import ro.evvono.dvt.ui.search.ISearchConstantsBase;

/**
 * 
 * Search-for constants for VHDL search
 *
 */
public interface ISearchConstants extends ISearchConstantsBase {

    public static final int           TYPE                = 0;
    public static final int           FUNCTION            = 1;
    public static final int           SIGNAL              = 2;
    public static final int           COMPONENT           = 3;
    public static final int           PORT                = 4;
    public static final int           PROCEDURE           = 5;
    public static final int           ENTITY              = 6;
    public static final int           CONSTANT            = 7;
    /**
     * NewTextSearchEngine sends only this code to the plain text visitor.
     */
    public static final int           WORD                = 8;
    public static final int           SUBTYPE             = 9;

}
