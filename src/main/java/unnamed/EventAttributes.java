package unnamed;

import java.util.HashMap;

/**
 * The attributes of one analytics event.
 */
public class EventAttributes extends HashMap<String, Object> {
}
