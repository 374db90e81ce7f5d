/*
 * Holds an id, the display text and a bind id for one selectable entry, all of which can be
 * changed through setters.
 */
package com.Renvenix.MuApp.utils;

public class SpinnerItem {
    private int itemId;
    private String displayText;
    private int bindId;

    public SpinnerItem(int item_id, String display_text, int bindId){
        this.itemId = item_id;
        this.displayText = display_text;
        this.bindId = bindId;
}


    public int getItemId() {
        return itemId;
    }
    public void  setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getDisplayText() {
        return this.displayText;
    }
    public void  setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public int getBindId() {
        return this.bindId;
    }
    public void  setBindId(int bindId) {
        this.bindId = bindId;
    }

    /**
     * Returns only the display text, which is what a default ArrayAdapter shows for each item.
     */
    @Override
    public String toString() {
        return displayText;
    }

}
