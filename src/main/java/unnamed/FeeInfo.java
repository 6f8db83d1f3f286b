package unnamed;

/**
 * A fee taken from one account type.
 */
public class FeeInfo {

    public String accountType;
    public Money money;

    public static class Money {
        public long amount;
    }
}
