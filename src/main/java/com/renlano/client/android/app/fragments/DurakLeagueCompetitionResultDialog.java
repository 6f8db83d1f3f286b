/*
 * Subclass of LeagueCompetitionResultDialog that adds nothing, so it behaves as its parent.
 */
package com.renlano.client.android.app.fragments;

import com.renlano.client.android.app.activities.LeagueCompetitionResultDialog;

public class DurakLeagueCompetitionResultDialog extends LeagueCompetitionResultDialog {
}
