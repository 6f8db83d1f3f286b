package unnamed;

import java.util.List;

/**
 * The fees and prizes of one tournament round.
 */
public class TournamentRoundInfo {

    public List<FeeInfo> fees;
    public List<PrizeInfo> prizes;
}
