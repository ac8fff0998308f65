/*
 * Pairs a name with a Vector of items, both public and changeable.
 */
package unnamed;

import java.util.Vector;

public final class NamedItems {
    public String name;
    public Vector items;

    public NamedItems(String name, Vector items) {
        this.name = name;
        this.items = items;
    }
}
