/*
 * Subclass of CareerNewLevelReceivedDialog that adds nothing, so it behaves as its parent.
 */
package com.renlano.client.android.app.fragments;

import com.renlano.client.android.app.activities.CareerNewLevelReceivedDialog;

public class DurakCareerNewLevelReceivedDialog extends CareerNewLevelReceivedDialog {
}
