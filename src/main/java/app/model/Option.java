/*
 * Plain holder pairing a display label with a value and an enabled flag, with no logic.
 */
package app.model;

public class Option {
    public String label;
    public String value;
    public boolean enabled;

    public Option(String label, String value, boolean enabled) {
        this.label = label;
        this.value = value;
        this.enabled = enabled;
    }
}
