/*
 * Supplies a pager with one RoundInfoFragment per tournament round, taken from a list that the
 * owning code fills. Each fragment receives its round, the final round, career data and an
 * is-final flag through its arguments. It picks one of two layouts from that flag and fills fee,
 * prize and prize-table text in updateViews. updateViews runs once the view exists and again
 * whenever a payment price is set, so the two may arrive in either order. Play button taps go to
 * the hosting activity, which must implement PlayListener.
 */
package com.renlano.client.android.app.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlano.client.android.app.base.R;
import com.renlano.client.android.services.payment.IPaymentSystemPrice;
import com.renlano.client.android.services.tournaments.ICompositeTournamentRoundInfo;
import com.renlano.client.android.services.usercareer.ICareerTournamentData;

import java.util.ArrayList;
import java.util.List;

import unnamed.CollectionUtils;
import unnamed.FeeInfo;
import unnamed.PrizeInfo;
import unnamed.StringUtils;
import unnamed.TournamentRoundInfo;
import unnamed.ViewHelper;

final class RoundsViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Pages in display order; the adapter returns these exact instances and never creates
     * fragments itself.
     */
    List<RoundInfoFragment> fragments = new ArrayList<RoundInfoFragment>();
    IPaymentSystemPrice paymentSystemPrice;

    public RoundsViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    // position of the given fragment, or POSITION_NONE if it is no longer in the list
    @Override
    public final int getItemPosition(Object object) {
        // Matching is by identity, so a fragment taken out of the list reports POSITION_NONE and
        // the pager drops its page on the next data-set change instead of keeping it in place.
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) == object) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    // number of pages
    @Override
    public final int getCount() {
        return fragments.size();
    }

    // fragment shown at the given position
    @Override
    public final Fragment getItem(int position) {
        return fragments.get(position);
    }

    public static class RoundInfoFragment extends Fragment implements View.OnClickListener {

        ICompositeTournamentRoundInfo roundInfo;
        ICompositeTournamentRoundInfo finalRoundInfo;
        ICareerTournamentData careerTournamentData;
        private boolean finalRound;
        private IPaymentSystemPrice paymentSystemPrice;

        /**
         * Values go into the argument bundle rather than fields so they survive the fragment being
         * recreated by the system; the keys must match those read in onCreate.
         */
        public static RoundInfoFragment newInstance(ICompositeTournamentRoundInfo round, boolean isFinalRound,
                ICareerTournamentData careerTournamentData, ICompositeTournamentRoundInfo finalRoundInfo) {
            Bundle args = new Bundle();
            args.putParcelable("roundInfo", round);
            args.putParcelable("finalRoundInfo", finalRoundInfo);
            args.putBoolean("isFinalRound", isFinalRound);
            args.putParcelable("careerTournamentData", careerTournamentData);
            RoundInfoFragment f = new RoundInfoFragment();
            f.setArguments(args);
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.roundInfo = getArguments().getParcelable("roundInfo");
            this.finalRoundInfo = getArguments().getParcelable("finalRoundInfo");
            this.finalRound = getArguments().getBoolean("isFinalRound");
            this.careerTournamentData = getArguments().getParcelable("careerTournamentData");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // The final round uses career_tournament_round_2 and earlier rounds use
            // career_tournament_round_1; both play buttons are wired to this fragment's onClick.
            View v = inflater.inflate(finalRound ? R.layout.career_tournament_round_2 : R.layout.career_tournament_round_1, container, false);
            ViewHelper.setOnClickListener(v, R.id.btn_play, this);
            ViewHelper.setOnClickListener(v, R.id.btn_play_paid, this);
            return v;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            updateViews();
        }

        final void updateViews() {
            View v = getView();
            // Returns early when the view is not yet created or data is missing, which happens
            // when setPaymentSystemPrice comes before onViewCreated; the later call then fills the
            // views.
            if (v == null || roundInfo == null || careerTournamentData == null) {
                return;
            }
            Context context = v.getContext();
            TournamentRoundInfo buyinRoundInfo = roundInfo.getRoundInfo();
            // Only the "feecash" account counts; with no such fee, fee is 0 and the fee label is
            // hidden by passing null. A fee of 250 would instead show formatAmount(context, 250,
            // 1) in the fee string.
            FeeInfo feeAccountInfo = CollectionUtils.findByAccountType(buyinRoundInfo.fees, "feecash");
            long fee = (feeAccountInfo != null) ? feeAccountInfo.money.amount : 0;
            ViewHelper.setOptionalText(v, R.id.tournamentFee,
                    (fee <= 0) ? null : context.getString(R.string.career_tournament_round_1_fee_label, StringUtils.formatAmount(context, fee, 1)));
            List<PrizeInfo> prizes = buyinRoundInfo.prizes;
            // The final round shows its first prize; earlier rounds show the second-place prize
            // only when there are at least two prizes, plus the payment price text if one is set.
            if (finalRound) {
                if (!CollectionUtils.isEmpty(prizes)) {
                    ViewHelper.setText(v, R.id.prizeInfo,
                            context.getString(R.string.career_tournament_round_2_msg2, StringUtils.formatAmount(context, prizes.get(0).prizeAmount, 1)));
                }
            } else {
                if ((prizes != null) && (prizes.size() > 1)) {
                    ViewHelper.setText(v, R.id.secondPlacePrize, context.getString(R.string.career_tournament_round_1_msg_second_place_prize2,
                            StringUtils.formatAmount(context, prizes.get(1).prizeAmount, 1)));
                }
                ViewHelper.setOptionalText(v, R.id.tournamentFeeMoney,
                        (paymentSystemPrice != null) ? paymentSystemPrice.getPriceText(context) : null);
            }
            // Only layouts with finalRoundPrizeTable take this path, and then finalRoundInfo must
            // be present. Row i gets prize i until rows or prizes run out: with 5 prizes and 3
            // rows, rows 0 to 2 are filled and the loop returns.
            ViewGroup prizeTableViewGroup = v.findViewById(R.id.finalRoundPrizeTable);
            if (prizeTableViewGroup != null) {
                List<PrizeInfo> finalPrizes = finalRoundInfo.getRoundInfo().prizes;
                for (int i = 0; i < finalPrizes.size(); i++) {
                    if (i >= prizeTableViewGroup.getChildCount()) {
                        return;
                    }
                    PrizeInfo prize = finalPrizes.get(i);
                    View prizeRowView = prizeTableViewGroup.getChildAt(i);
                    ViewHelper.setText(prizeRowView, R.id.rank, prize.rank);
                    ViewHelper.setText(prizeRowView, R.id.prizeInfo,
                            context.getString(R.string.career_tournament_final_round_prize_table_prize_info,
                                    StringUtils.formatAmount(context, prize.prizeAmount, 1)));
                }
            }
        }

        @Override
        public void onClick(View view) {
            // The activity is cast to PlayListener, so a host that does not implement it fails
            // here; btn_play passes this page's round and btn_play_paid passes nothing.
            int id = view.getId();
            if (id == R.id.btn_play) {
                ((PlayListener)getActivity()).onPlayClicked(roundInfo.getRoundInfo());
                return;
            }
            if (id == R.id.btn_play_paid) {
                ((PlayListener)getActivity()).onPlayPaidClicked();
            }
        }

        /**
         * Implemented by the hosting activity to receive this fragment's play actions.
         */
        public static interface PlayListener {
            void onPlayClicked(TournamentRoundInfo round);
            void onPlayPaidClicked();
        }

        /**
         * @param paymentSystemPrice the paymentSystemPrice to set
         */
        public final void setPaymentSystemPrice(IPaymentSystemPrice paymentSystemPrice) {
            // Stored first so the refresh right after it can read the price; without a view the
            // refresh is a no-op until onViewCreated.
            this.paymentSystemPrice = paymentSystemPrice;
            updateViews();
        }
    }
}
