// Stand-in for the collection library's array map: a String map in insertion order.
package unnamed;

import java.util.LinkedHashMap;

public class ArrayMapBase extends LinkedHashMap<String, String> {

    public ArrayMapBase(int capacity) {
        super(capacity);
    }
}
