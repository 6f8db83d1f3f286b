/*
 * Subclass of CareerTournamentCupReceivedDialog that adds nothing, so it behaves as its parent.
 */
package com.renlano.client.android.app.fragments;

import com.renlano.client.android.app.activities.CareerTournamentCupReceivedDialog;

public class DurakCareerTournamentCupReceivedDialog extends CareerTournamentCupReceivedDialog {
}
