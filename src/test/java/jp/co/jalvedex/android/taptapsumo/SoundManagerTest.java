/*
 * Drives one SoundManager through init, two music slots, a failed open, muting and a sound effect.
 * It reads the private players array and soundPool by reflection so that their Robolectric shadows
 * can be inspected. The order matters: wasResourcePlayed stays true once a resource has played, so
 * the effect is played muted first and unmuted second against the same pool.
 */
package jp.co.jalvedex.android.taptapsumo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import jp.co.jalvedex.android.SoundManager;

/** SoundManager's music slots and muting, with the game's sound resources. */
@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest
{
	@Test
	public void keepsOneTrackASlotAndMutes()
	{
		// Gives bgm01's resource URI a 100 ms duration and no preparation delay. ShadowMediaPlayer
		// cannot open a data source it has no media info for, so any other track this manager
		// tries to open fails.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://jp.co.jalvedex.android.taptapsumo/" + R.raw.bgm01),
				new ShadowMediaPlayer.MediaInfo(100, 0));
		SoundManager sound = new SoundManager(RuntimeEnvironment.getApplication());
		assertEquals("no slots before init", -1, sound.getBgmIndex(0));
		sound.init(new SoundResources());
		// The field is found by name at run time, so renaming it in SoundManager breaks this test
		// only when it runs.
		MediaPlayer[] players = ReflectionHelpers.getField(sound, "players");

		assertTrue(sound.playBgm(0, 0));
		MediaPlayer first = players[0];
		// Asking again for the track already playing in slot 0 returns true and keeps the same
		// player object.
		assertTrue(sound.playBgm(0, 0));
		assertSame("the same track keeps playing", first, players[0]);
		assertFalse("a track that cannot be opened", sound.playBgm(0, 1));
		assertEquals("leaves the slot empty", -1, sound.getBgmIndex(0));
		// The failed switch has still released slot 0's old player, so its shadow has reached END.
		assertEquals(ShadowMediaPlayer.State.END, shadow(first).getState());

		sound.setEnabled(false);
		assertTrue(sound.playBgm(1, 0));
		assertNotSame(first, players[1]);
		// A track started while muted is checked on its player's left volume only.
		assertEquals("a track started while muted is silent", 0f, shadow(players[1]).getLeftVolume(), 0f);
		SoundPool pool = ReflectionHelpers.getField(sound, "soundPool");
		assertTrue(sound.playSound(3));
		// Although playSound returned true while muted, the pool never received the effect.
		assertFalse(((ShadowSoundPool) Shadow.extract(pool)).wasResourcePlayed(R.raw.se06));
		sound.setEnabled(true);
		// Unmuting raises the volume of the player that is already running.
		assertEquals(1f, shadow(players[1]).getLeftVolume(), 0f);
		sound.playSound(3);
		assertTrue(((ShadowSoundPool) Shadow.extract(pool)).wasResourcePlayed(R.raw.se06));
		assertTrue(sound.stopBgm(1));
		assertEquals(-1, sound.getBgmIndex(1));
	}

	private static ShadowMediaPlayer shadow(MediaPlayer player) { return Shadow.extract(player); }
}
