/*
 * Process-wide holder of the user's age and gender, loaded once through SettingsStore and written
 * back by each setter. getInstance replaces the static context on every call, and save uses the
 * latest one. If load yields null, getInstance returns null and the next call tries again.
 */
package net.belvevo.belvevoAdnet.sdk;

import android.content.Context;

import net.belvevo.belvevoAdnet.storage.SettingsStore;

public final class UserInfo
{
	private static Context context;
	private static UserInfo instance;

	public static synchronized UserInfo getInstance(Context context)
	{
		UserInfo.context = context;
		if (instance == null) {
			SettingsStore settingsStore = SettingsStore.getInstance(UserInfo.context);
			try {
				instance = settingsStore.load();
			}
			finally {
				settingsStore.close();
			}
		}
		return instance;
	}

	private synchronized void save()
	{
		SettingsStore settingsStore = SettingsStore.getInstance(context);
		try {
			settingsStore.store(this);
		}
		finally {
			settingsStore.close();
		}
	}

	/**
	 * -1 marks an unset value; getAgeString then gives an empty string, so the ad HTML placeholder
	 * is removed.
	 */
	private int age = -1;
	
	public final int getAge() {
		return age;
	}
	public final void setAge(int age) {
		this.age = age;
		save();
	}
	public final String getAgeString() {
		return (age >= 0 ? String.valueOf(age) : "");
	}

	private int gender = -1;
	
	public final void setGender(int gender) {
		this.gender = gender;
		save();
	}
	public final int getGender() {
		return gender;
	}
	public final String getGenderString() {
		return (gender >= 0 ? String.valueOf(gender) : "");
	}
	
	public final String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("[");
		sb.append("gender:").append(gender).append(";");
		sb.append("age:").append(age);
		sb.append("]");

		return sb.toString();
	}
}
