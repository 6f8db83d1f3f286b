package com.renlano.client.android.services.usercareer;

import android.os.Parcelable;

/**
 * The player's career data for a tournament.
 */
public interface ICareerTournamentData extends Parcelable {
}
