// Stand-in for the ad SDK's SettingsStore: keeps the user's age and gender in the app's
// SharedPreferences.
package net.belvevo.belvevoAdnet.storage;

import android.content.Context;
import android.content.SharedPreferences;

import net.belvevo.belvevoAdnet.sdk.UserInfo;

public final class SettingsStore
{
	private final SharedPreferences preferences;

	private SettingsStore(Context context)
	{
		preferences = context.getSharedPreferences("belvevoAdnet", Context.MODE_PRIVATE);
	}

	public static SettingsStore getInstance(Context context)
	{
		return new SettingsStore(context);
	}

	/** A value never stored stays unset (-1) in the returned UserInfo. */
	public UserInfo load()
	{
		UserInfo info = new UserInfo();
		if (preferences.contains("age")) {
			info.setAge(preferences.getInt("age", -1));
		}
		if (preferences.contains("gender")) {
			info.setGender(preferences.getInt("gender", -1));
		}
		return info;
	}

	public void store(UserInfo info)
	{
		preferences.edit().putInt("age", info.getAge()).putInt("gender", info.getGender()).commit();
	}

	public void close() {}
}
