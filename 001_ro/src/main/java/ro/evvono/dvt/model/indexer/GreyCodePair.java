/*
 * Holds one recorded position as a file index plus line and column. Equality and hashing use all
 * three values, so a set keeps one entry per position.
 */
package ro.evvono.dvt.model.indexer;

import java.io.Serializable;

public class GreyCodePair implements Serializable {
    private static final long serialVersionUID = 1L;

    private int               fFileIndex;
    private int               fLine;
    private int               fColumn;

    /**
     * Parameter order is file index, column, line.
     */
    public GreyCodePair(int fileIndex, int column, int line) {
        fFileIndex = fileIndex;
        fColumn = column;
        fLine = line;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + fColumn;
        result = prime * result + fFileIndex;
        result = prime * result + fLine;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof GreyCodePair)) {
            return false;
        }

        GreyCodePair toCompare = (GreyCodePair) obj;

        return toCompare.fFileIndex == fFileIndex && toCompare.fLine == fLine && toCompare.fColumn == fColumn;
    }

    /**
     * Changing the file index changes hashCode, so a pair should not be changed while it sits in a
     * hash set that will be searched. readIndex renumbers a pair before adding it to the merged
     * set.
     */
    public void setFileIndex(int fileIndex) {
        fFileIndex = fileIndex;
    }

    public int getFileIndex() {
        return fFileIndex;
    }

    public int getLine() {
        return fLine;
    }

    public int getColumn() {
        return fColumn;
    }
}
