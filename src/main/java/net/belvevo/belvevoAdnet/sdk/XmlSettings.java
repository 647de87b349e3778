/*
 * Keeps the last parsed AdData in one static field shared by all banners: the banner thread writes
 * it through fetchXmlSettings and DeleteBannerRunnable clears it.
 */
package net.belvevo.belvevoAdnet.sdk;

import net.belvevo.belvevoAdnet.parser.SettingsParser;
import net.belvevo.belvevoAdnet.sdk.model.AdData;

public abstract class XmlSettings
{
	private static AdData xmlSettings = null;

	/** 広告情報を返す */
	public static AdData getXmlSettings()
	{
		return xmlSettings;
	}

	/** URLから広告情報をパースする */
	public static AdData fetchXmlSettings(String url)
	{
		return xmlSettings = SettingsParser.parse(url);
	}

	/** 広告情報を削除する */
	public static void clearXmlSettings()
	{
		xmlSettings = null;
	}
}
