// Stand-in for the ad SDK's SettingsParser: reads the ad settings XML at a URL into AdData.
package net.belvevo.belvevoAdnet.parser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URL;

import net.belvevo.belvevoAdnet.sdk.model.AdData;

public final class SettingsParser
{
	/** Elements width, height, duration, url, title and token; null when it cannot be read. */
	public static AdData parse(String url)
	{
		try (InputStream in = new URL(url).openStream()) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			AdData data = new AdData();
			String name = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					name = parser.getName();
				} else if (event == XmlPullParser.END_TAG) {
					name = null;
				} else if (event == XmlPullParser.TEXT && name != null) {
					String text = parser.getText().trim();
					switch (name) {
					case "width": data.setWidth(Integer.parseInt(text)); break;
					case "height": data.setHeight(Integer.parseInt(text)); break;
					case "duration": data.setDuration(Integer.parseInt(text)); break;
					case "url": data.setUrl(text); break;
					case "title": data.setTitle(text); break;
					case "token": data.setToken(text); break;
					}
				}
			}
			return data;
		} catch (Exception e) {
			return null;
		}
	}
}
