package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GameResources {

    /** Table background drawables by city key. */
    public static final Map<String, Integer> tableBackgrounds = new HashMap<>();
    /** The card drawables of the blackjack mini game. */
    public static final List<Integer> CARDS_MINI_GAMES = new ArrayList<>();

    private GameResources() {
    }
}
