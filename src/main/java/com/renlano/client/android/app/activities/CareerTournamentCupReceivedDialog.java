/*
 * An empty subclass of the platform DialogFragment that adds no members of its own.
 */
package com.renlano.client.android.app.activities;

import android.app.DialogFragment;

public class CareerTournamentCupReceivedDialog extends DialogFragment {
}
