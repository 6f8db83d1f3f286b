/*
 * Subclass of WelcomeDialog that adds nothing, so it behaves as its parent.
 */
package com.renlano.client.android.app.fragments;

public class DurakWelcomeDialog extends WelcomeDialog {
}
