package com.ixravex.app.model;

/**
 * Holds one flag. mDetailWebView reports through onEdgeChanged whether it is at its top or bottom
 * edge; FilterMenuActivity uses setChanged/isChanged to remember whether a choice changed.
 */
public class ScrollEdgeListener {
    private boolean changed = false;

    public void onEdgeChanged(boolean atEdge) {
        this.changed = atEdge;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
