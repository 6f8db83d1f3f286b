/*
 * Subclass of PendingInvitationDialogFragment that adds nothing, so it behaves as its parent.
 */
package com.renlano.client.android.app.fragments;

import com.renlano.client.android.app.activities.PendingInvitationDialogFragment;

public class DurakPendingInvitationDialogFragment extends PendingInvitationDialogFragment {
}
