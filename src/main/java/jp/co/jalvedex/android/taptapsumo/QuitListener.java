/*
 * Dialog button handler that ends the game by calling finish on the activity it was built with
 * whenever its button is clicked.
 */
package jp.co.jalvedex.android.taptapsumo;

import android.content.DialogInterface;

final class QuitListener implements DialogInterface.OnClickListener
{
    final TapTapSumo activity;

    QuitListener(TapTapSumo activity) { this.activity = activity; }

    @Override
    public final void onClick(DialogInterface dialog, int which) { activity.finish(); }
}
