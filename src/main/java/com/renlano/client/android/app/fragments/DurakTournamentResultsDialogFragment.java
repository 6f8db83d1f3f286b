/*
 * Subclass of TournamentResultDialog that adds nothing, so it behaves as its parent.
 */
package com.renlano.client.android.app.fragments;

import com.renlano.client.android.app.activities.TournamentResultDialog;

public class DurakTournamentResultsDialogFragment extends TournamentResultDialog {
}
