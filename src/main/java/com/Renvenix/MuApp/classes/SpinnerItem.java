/*
 * Pairs an item id and a bindId with the text shown for a selectable item.
 */
package com.Renvenix.MuApp.classes;

public class SpinnerItem {
    private int itemId;
    private String displayText;
    private int bindId;

    public SpinnerItem(int itemId, String displayText, int bindId) {
        this.itemId = itemId;
        this.displayText = displayText;
        this.bindId = bindId;
    }

    public int getItemId() { return itemId; }
    public void setItemId(int itemId) { this.itemId = itemId; }

    public String getDisplayText() { return displayText; }
    public void setDisplayText(String displayText) { this.displayText = displayText; }

    public int getBindId() { return bindId; }
    public void setBindId(int bindId) { this.bindId = bindId; }

    /**
     * Returning only displayText means any list or adapter that renders items through toString
     * shows the label, not the ids; a null displayText yields null here.
     */
    @Override
    public String toString() {
        return displayText;
    }
}
