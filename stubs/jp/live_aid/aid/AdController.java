// Stand-in for the ad SDK's AdController: no ads are served; its exit dialog is a plain question.
package jp.live_aid.aid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AdController
{
	public enum DialogType { ON_EXIT }

	private final Activity activity;

	public AdController(String appId, Activity activity)
	{
		this.activity = activity;
	}

	/** Called on resume; nothing to start here. */
	public void a() {}

	/** Called on pause; nothing to stop here. */
	public void b() {}

	/** Asks before quitting: yes finishes the activity, no dismisses the question. */
	public void a(DialogType type)
	{
		new AlertDialog.Builder(activity)
			.setMessage("Quit?")
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) { activity.finish(); }
			})
			.setNegativeButton(android.R.string.no, null)
			.show();
	}
}
