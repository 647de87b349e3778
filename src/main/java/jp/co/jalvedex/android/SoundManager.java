/*
 * Plays short sounds through one SoundPool and looping background tracks through two MediaPlayer
 * channels, using ids from a SoundSource. init must run before setEnabled or playSound, because it
 * creates the pool, the sound ids and both channels. setEnabled mutes or restores the channels,
 * and playSound plays nothing while disabled.
 */
package jp.co.jalvedex.android;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.SoundPool;

public final class SoundManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener
{
	/**
	 * Each slot holds the channel's playing track plus one, or 0 for none, so track 0 is stored as
	 * 1.
	 */
	int	bgmIndex[];
	int	soundCount;
	int	soundIds[];
	MediaPlayer		players[];
	private SoundSource		source;
	private SoundPool		soundPool;
	private Context		context;
	private Resources	resources;
	boolean enabled;

	public SoundManager(Context context)
	{
		this.context = context;
		resources = context.getResources();
		enabled = true;
	}

	public final void setEnabled(boolean enabled)
	{
		this.enabled = enabled;

		if(this.enabled)
		{
			for(int i = 0; i < players.length; i++)
			{
				if(players[i] != null)
					players[i].setVolume(1f, 1f);
			}
		}
		else
		{
			for(int i = 0; i < players.length; i++)
			{
				if(players[i] != null)
					players[i].setVolume(0f, 0f);
			}
		}
	}

	public final boolean init(SoundSource source)
	{
		this.source = source;
		
		// The pool can play as many streams at once as there are sounds.
		soundPool = new SoundPool(source.getSoundCount(), android.media.AudioManager.STREAM_MUSIC, 0);
		
		soundCount = source.getSoundCount();
		soundIds = new int[soundCount];
		for(int i = 0; i < soundCount; i++)
		{
			if(source.getResourceId(i) < 0)
			{
				AssetFileDescriptor file = null;
				soundIds[i] = soundPool.load(file, 1);
			}
			else
			{
				soundIds[i] = soundPool.load(context, source.getResourceId(i), 1);
			}
		}
		
		// Two channels, indexed 0 and 1 by playBgm, stopBgm and getBgmIndex.
		players = new MediaPlayer[2];
		bgmIndex = new int[2];
		
		return true;
	}
	
	public final boolean playSound(int index)
	{
		// False only when enabled and SoundPool.play returns stream id 0, meaning it did not play;
		// while disabled the result is true.
		if(enabled && soundPool.play(soundIds[index], 1f, 1f, 1, 0, 1f) == 0) return false;
		return true;
	}

	public final int getBgmIndex(int index)
	{
		// The playing track, or -1 for none or before init.
		return bgmIndex == null ? -1 : bgmIndex[index] - 1;
	}

	public final boolean stopBgm(int index)
	{
		// Track -1 is stored as 0, so stopping an idle channel returns true at once.
		return playBgm(index, -1);
	}

	public final boolean playBgm(int index, int track)
	{
		// Asking for the track already on the channel does nothing, and before init every call
		// returns true.
		if(bgmIndex == null || bgmIndex[index] == track + 1) return true;
		try
		{
			// The old player is stopped and released before a new one is created, so each channel
			// holds at most one player.
			if(bgmIndex[index] > 0)
			{
				players[index].stop();
				players[index].release();
				bgmIndex[index] = 0;
			}

			if(track >= 0)
			{
				players[index] = MediaPlayer.create(context, source.getBgmResourceId(track));
				players[index].setLooping(true);
				players[index].setOnCompletionListener(this);
				// A channel started while disabled begins muted, matching setEnabled.
				if(!enabled) players[index].setVolume(0f, 0f);
				players[index].start();
				// Set only after start succeeds; any exception resets the channel to 0, meaning no
				// track.
				bgmIndex[index] = track + 1;
			}
			
			return true;
		}
		catch(Exception e)
		{
			bgmIndex[index] = 0;
			DebugLog.log("SoundMan", "playBGM :" + e.toString());
			DebugLog.logStackTrace("SoundMan", e.getStackTrace());
		}
		return false;
	}

	@Override
	public final void onCompletion(MediaPlayer mp)
	{
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra)
	{
		return false;
	}

	@Override
	public final void onPrepared(MediaPlayer mp)
	{
	}
}
