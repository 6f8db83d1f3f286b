/*
 * Robolectric tests of RoundInfoFragment, the page for one tournament round, and of
 * RoundsViewPagerAdapter, which serves pages from its fragments list. Each fragment comes from
 * newInstance with a round, a final-round flag, career data and the final round. It is attached to
 * the Host activity's content view and checked through its TextViews. Rounds are built from fee
 * and prize helpers, and play clicks are recorded by the host in order.
 */
package com.renlano.client.android.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlano.client.android.app.activities.RoundsViewPagerAdapter.RoundInfoFragment;
import com.renlano.client.android.app.base.R;
import com.renlano.client.android.services.tournaments.ICompositeTournamentRoundInfo;
import com.renlano.client.android.services.usercareer.ICareerTournamentData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.FeeInfo;
import unnamed.PrizeInfo;
import unnamed.StringUtils;
import unnamed.TournamentRoundInfo;

@RunWith(RobolectricTestRunner.class)
public class RoundsViewPagerAdapterTest {

    /**
     * Host is public and static so Robolectric can create it. It implements PlayListener because
     * the fragment sends play clicks to its activity, and it records the round for a plain play
     * and the string paid for a paid one.
     */
    public static class Host extends Activity implements RoundInfoFragment.PlayListener {
        final List<Object> calls = new ArrayList<>();
        @Override public void onPlayClicked(TournamentRoundInfo round) { calls.add(round); }
        @Override public void onPlayPaidClicked() { calls.add("paid"); }
    }

    /**
     * Only getRoundInfo carries data; parceling writes nothing.
     */
    static class Round implements ICompositeTournamentRoundInfo {
        final TournamentRoundInfo info;
        Round(TournamentRoundInfo info) { this.info = info; }
        @Override public TournamentRoundInfo getRoundInfo() { return info; }
        @Override public int describeContents() { return 0; }
        @Override public void writeToParcel(Parcel dest, int flags) { }
    }

    static class Career implements ICareerTournamentData {
        @Override public int describeContents() { return 0; }
        @Override public void writeToParcel(Parcel dest, int flags) { }
    }

    private Host host;

    @Before
    public void setUp() {
        // setup drives the activity to resumed, so fragments added later create their views at
        // once.
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    private static FeeInfo fee(String accountType, long amount) {
        FeeInfo f = new FeeInfo();
        f.accountType = accountType;
        f.money = new FeeInfo.Money();
        f.money.amount = amount;
        return f;
    }

    /**
     * Example: round(null, 9000, 2500) gives prizes #1 9000 and #2 2500; fees may be null.
     */
    private static Round round(List<FeeInfo> fees, long... prizes) {
        TournamentRoundInfo r = new TournamentRoundInfo();
        r.fees = fees;
        r.prizes = new ArrayList<>();
        for (int i = 0; i < prizes.length; i++) {
            PrizeInfo p = new PrizeInfo();
            p.rank = "#" + (i + 1);
            p.prizeAmount = prizes[i];
            r.prizes.add(p);
        }
        return new Round(r);
    }

    private static RoundInfoFragment fragment(Round round, boolean isFinal, Round finalRound) {
        return RoundInfoFragment.newInstance(round, isFinal, new Career(), finalRound);
    }

    private View show(RoundInfoFragment f) {
        // commitNow attaches the fragment synchronously, and idling the looper runs anything it
        // posted before the view is read.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return f.getView();
    }

    private static TextView text(View v, int id) {
        return (TextView) v.findViewById(id);
    }

    private String amount(long value) {
        // Formats through the same StringUtils call that the expected texts rely on, so expected
        // and shown amounts match.
        return StringUtils.formatAmount(host, value, 1);
    }

    @Test
    public void roundShowsFeeAndSecondPlacePrize() {
        // Only the feecash fee fills the fee label: 1500000, not the gold 700. The second-place
        // line uses the second prize, 2500, and the money label stays gone while no price is set.
        View v = show(fragment(round(Arrays.asList(fee("gold", 700), fee("feecash", 1500000)), 9000, 2500),
                false, round(null)));

        assertEquals(View.VISIBLE, text(v, R.id.tournamentFee).getVisibility());
        assertEquals(host.getString(R.string.career_tournament_round_1_fee_label, amount(1500000)),
                text(v, R.id.tournamentFee).getText().toString());
        assertEquals(host.getString(R.string.career_tournament_round_1_msg_second_place_prize2, amount(2500)),
                text(v, R.id.secondPlacePrize).getText().toString());
        assertEquals(View.GONE, text(v, R.id.tournamentFeeMoney).getVisibility());
    }

    @Test
    public void feeLabelIsGoneWithoutPositiveFeecashAndSecondPrizeNeedsTwoPrizes() {
        // The fee label needs a feecash fee above 0, so a gold fee alone or a zero feecash fee
        // hides it. A single prize leaves the second-place text empty.
        View otherAccount = show(fragment(round(Arrays.asList(fee("gold", 700)), 9000), false, round(null)));
        View zeroFee = show(fragment(round(Arrays.asList(fee("feecash", 0))), false, round(null)));

        assertEquals(View.GONE, text(otherAccount, R.id.tournamentFee).getVisibility());
        assertEquals(View.GONE, text(zeroFee, R.id.tournamentFee).getVisibility());
        assertEquals("", text(otherAccount, R.id.secondPlacePrize).getText().toString());
    }

    @Test
    public void priceTextAppearsWhetherSetBeforeOrAfterTheView() {
        RoundInfoFragment before = fragment(round(null), false, round(null));
        // The price is a function of a context. Set before the view exists, it is applied when the
        // view is made; set afterwards, it updates the shown label at once.
        before.setPaymentSystemPrice(context -> "4.99 EUR");
        View beforeView = show(before);
        RoundInfoFragment after = fragment(round(null), false, round(null));
        View afterView = show(after);
        after.setPaymentSystemPrice(context -> "5.99 USD");

        assertEquals(View.VISIBLE, text(beforeView, R.id.tournamentFeeMoney).getVisibility());
        assertEquals("4.99 EUR", text(beforeView, R.id.tournamentFeeMoney).getText().toString());
        assertEquals(View.VISIBLE, text(afterView, R.id.tournamentFeeMoney).getVisibility());
        assertEquals("5.99 USD", text(afterView, R.id.tournamentFeeMoney).getText().toString());
    }

    @Test
    public void finalRoundShowsItsFirstPrize() {
        // A final round shows its first prize, 50000, in the round-2 message and needs no separate
        // final round.
        View v = show(fragment(round(null, 50000, 20000), true, null));

        assertEquals(host.getString(R.string.career_tournament_round_2_msg2, amount(50000)),
                text(v, R.id.prizeInfo).getText().toString());
    }

    @Test
    public void finalPrizeTableFillsAtMostItsRows() {
        // Five prizes fill the first three rows with the first three amounts. Two prizes fill two
        // rows and leave the third row's texts empty. The partial table's second row shows the
        // bare amount 300, not the formatted label used in the full table.
        ViewGroup full = show(fragment(round(null), false, round(null, 5000, 4000, 3000, 2000, 1000)))
                .findViewById(R.id.finalRoundPrizeTable);
        ViewGroup partial = show(fragment(round(null), false, round(null, 800, 300)))
                .findViewById(R.id.finalRoundPrizeTable);

        long[] amounts = {5000, 4000, 3000};
        for (int i = 0; i < 3; i++) {
            View row = full.getChildAt(i);
            assertEquals("#" + (i + 1), text(row, R.id.rank).getText().toString());
            assertEquals(host.getString(R.string.career_tournament_final_round_prize_table_prize_info,
                    amount(amounts[i])), text(row, R.id.prizeInfo).getText().toString());
        }
        assertEquals("#2", text(partial.getChildAt(1), R.id.rank).getText().toString());
        assertEquals(amount(300), text(partial.getChildAt(1), R.id.prizeInfo).getText().toString());
        assertEquals("", text(partial.getChildAt(2), R.id.rank).getText().toString());
        assertEquals("", text(partial.getChildAt(2), R.id.prizeInfo).getText().toString());
    }

    @Test
    public void playButtonsCallTheHost() {
        Round r = round(null, 100);
        View v = show(fragment(r, false, round(null)));
        View finalView = show(fragment(round(null), true, null));

        // Plain play passes the very TournamentRoundInfo the round holds. The paid button calls
        // onPlayPaidClicked on both an ordinary page and a final page.
        v.findViewById(R.id.btn_play).performClick();
        v.findViewById(R.id.btn_play_paid).performClick();
        finalView.findViewById(R.id.btn_play_paid).performClick();

        assertEquals(Arrays.asList(r.info, "paid", "paid"), host.calls);
        assertSame(r.info, host.calls.get(0));
    }

    @Test
    public void adapterPagesFollowTheFragmentsList() {
        // The fragments list is read and changed directly, and count, item and position all follow
        // it.
        RoundsViewPagerAdapter adapter = new RoundsViewPagerAdapter(host.getFragmentManager());
        RoundInfoFragment first = fragment(round(null), false, round(null));
        RoundInfoFragment second = fragment(round(null), false, round(null));
        adapter.fragments.add(first);
        adapter.fragments.add(second);

        assertEquals(2, adapter.getCount());
        assertSame(second, adapter.getItem(1));
        // getItemPosition gives the fragment's index, which shifts to 0 once an earlier fragment
        // is removed. A fragment no longer in the list gets POSITION_NONE, -2, so a view pager
        // treats it as removed.
        assertEquals(0, adapter.getItemPosition(first));
        assertEquals(1, adapter.getItemPosition(second));

        adapter.fragments.remove(first);
        assertEquals(1, adapter.getCount());
        assertEquals(0, adapter.getItemPosition(second));
        assertEquals(-2, adapter.getItemPosition(first));
    }
}
