package unnamed;

/**
 * The prize for a rank.
 */
public class PrizeInfo {

    public String rank;
    public long prizeAmount;
}
