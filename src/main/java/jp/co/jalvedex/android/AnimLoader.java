/*
 * Loads a range of animations on a background thread. run creates one AnimDrawer per index from
 * start up to end and feeds it the paired animation and data asset streams, plus that index's
 * frame indices when given. It then drops its references. Slots of the shared animations array are
 * written from this thread, so the caller should wait for it to finish before using them.
 */
package jp.co.jalvedex.android;

import android.content.res.AssetManager;

import java.io.IOException;

public final class AnimLoader extends Thread
{
	AssetManager	assets;
	String[] dataPaths;
	String[] animPaths;
	AnimDrawer[] animations;
	int start, end;
	int[][] frameIndices;
	
	public AnimLoader(AssetManager assets, AnimDrawer[] animations, String[] animPaths, String[] dataPaths, int start, int count)
	{
		this(assets, animations, animPaths, dataPaths, start, count, null);
	}
	
	public AnimLoader(AssetManager assets, AnimDrawer[] animations, String[] animPaths, String[] dataPaths, int start, int count, int[][] frameIndices)
	{
		this.assets = assets;
		this.animations = animations;
		this.animPaths = animPaths;
		this.dataPaths = dataPaths;
		this.start = start;
		// end is exclusive: start 2 with count 3 loads slots 2, 3 and 4.
		this.end = start + count;
		this.frameIndices = frameIndices;
	}

	public AnimLoader(AssetManager assets, AnimDrawer[] animations, String[] animPaths, String[] dataPaths)
	{
		// Loads every slot of the animations array, so each path array must be at least that long.
		this(assets, animations, animPaths, dataPaths, 0, animations.length);
	}
	
	@Override
	public final void run()
	{
		// If assets, animations or animPaths is missing, nothing loads and the references are
		// kept.
		if(assets == null || animations == null || animPaths == null) return;
		
		for(int i = start; i < end; i++)
		{
			// The slot gets its drawer before any asset opens, so a failed load still leaves a
			// drawer there, one that load did not finish.
			animations[i] = new AnimDrawer();
			// Both streams are closed whether the load ends or fails.
			try (LittleEndianInputStream animIn = new LittleEndianInputStream(assets.open(animPaths[i]));
					LittleEndianInputStream dataIn = new LittleEndianInputStream(assets.open(dataPaths[i])))
			{
				if(frameIndices != null)
					animations[i].load(animIn, dataIn, frameIndices[i]);
				else
					animations[i].load(animIn, dataIn, null);
			}
			catch (IOException e)
			{
				// An IOException is only logged, and the loop goes on to the next index.
				DebugLog.log("AnimLoader", "run :" + e.toString());
				DebugLog.logStackTrace("AnimLoader", e.getStackTrace());
			}
		}
		
		// After clearing, a second call to run returns at the null guard.
		assets = null;
		animations = null;
		animPaths = null;
		dataPaths = null;
		frameIndices = null;
	}

}
