/*
 * Dialog button handler whose click does nothing, so the button press has no effect of its own
 * beyond the dialog's own handling.
 */
package jp.co.jalvedex.android.taptapsumo;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener
{
    final TapTapSumo activity;

    DismissListener(TapTapSumo activity) { this.activity = activity; }

    @Override
    public final void onClick(DialogInterface dialog, int which) {}
}
