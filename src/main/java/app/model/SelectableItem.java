/*
 * Text label plus a selection flag that starts false.
 */
package app.model;

public class SelectableItem {
    public String label;

    public boolean selected = false;

    public SelectableItem(String text) {
        this.label = text;
    }
}
