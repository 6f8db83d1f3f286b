// Stand-in for the collection library's array map.
package unnamed;

public class ArrayMapImpl extends ArrayMapBase {

    public ArrayMapImpl(int capacity) {
        super(capacity);
    }
}
