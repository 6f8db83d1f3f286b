/*
 * Subclass of CareerNewTournamentUnlockedDialog that adds nothing, so it behaves as its parent.
 */
package com.renlano.client.android.app.fragments;

import com.renlano.client.android.app.activities.CareerNewTournamentUnlockedDialog;

public class DurakCareerNewTournamentUnlockedDialog extends CareerNewTournamentUnlockedDialog {
}
