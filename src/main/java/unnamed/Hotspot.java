/*
 * Holds an x, y position with a text label; all fields are public and mutable.
 */
package unnamed;

public class Hotspot {
    public int x;
    public int y;
    public String label;

    public Hotspot(int x, int y, String label) {
        this.x = x;
        this.y = y;
        this.label = label;
    }
}
