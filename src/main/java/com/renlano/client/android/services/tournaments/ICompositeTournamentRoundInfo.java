package com.renlano.client.android.services.tournaments;

import android.os.Parcelable;

import unnamed.TournamentRoundInfo;

/**
 * One round of a tournament, as the tournament service hands it on.
 */
public interface ICompositeTournamentRoundInfo extends Parcelable {

    TournamentRoundInfo getRoundInfo();
}
