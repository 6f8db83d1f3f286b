package unnamed;

import java.util.HashMap;

/**
 * Resource ids registered under a group and a key, e.g. the sound "snd"/"push_message".
 */
public class ResourceRegistry {

    public HashMap<String, HashMap<String, Integer>> resourceGroups;
    public HashMap<String, Object> resourceLists;

    public ResourceRegistry(int capacity) {
        resourceGroups = new HashMap<>(capacity);
        resourceLists = new HashMap<>();
    }

    public void register(int id, String group, String key) {
        resourceGroups.computeIfAbsent(group, g -> new HashMap<>()).put(key, id);
    }

    /**
     * The id registered under group and key, or 0 when none is.
     */
    public int getResourceId(String group, String key) {
        HashMap<String, Integer> ids = resourceGroups.get(group);
        Integer id = ids == null ? null : ids.get(key);
        return id == null ? 0 : id;
    }
}
