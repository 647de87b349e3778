// Stand-in for the ad SDK's ContentLoader: the ad server is a file, <files dir>/<mediaId>.xml.
package net.belvevo.belvevoAdnet.loader;

import android.content.Context;
import android.view.ViewGroup;

import java.io.File;

public final class ContentLoader
{
	/** Nothing to prepare: there is no server connection. */
	public static void prepare(Context context, ViewGroup container) {}

	/** The settings URL for the media id. */
	public static String fetch(Context context, String mediaId)
	{
		return new File(context.getFilesDir(), mediaId + ".xml").toURI().toString();
	}
}
