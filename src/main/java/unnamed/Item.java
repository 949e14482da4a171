/*
 * Holds a name and count. large is set once in the constructor: count 11 gives true, 10 gives
 * false.
 */
package unnamed;

public class Item {
    public boolean enabled;
    public boolean large;
    public String name;
    public int count;

    public Item(String name, int count) {
        this.name = name;
        this.count = count;
        this.large = count > 10;
    }
}
