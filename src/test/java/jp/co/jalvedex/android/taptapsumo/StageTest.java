/*
 * Builds Stage objects by index and checks each getter against the table row the index selects,
 * plus the background name for index 4.
 */
package jp.co.jalvedex.android.taptapsumo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Stage's reads of its table, which pick each bout's files, speeds and sizes. */
public class StageTest
{
	@Test
	public void readsTheRowOfItsIndex()
	{
		Stage stage = new Stage(50);
		assertEquals(50, stage.getId());
		assertEquals("row 8 of the second group", "c151", stage.getFileName());
		// The expected stage number is written as the par read on the next line, 15, plus 3.
		assertEquals(15 + 3, stage.getStageNumber());
		assertEquals(15, stage.getPar());
		assertEquals(2, stage.getTimeLimit());
		assertEquals(3, stage.getBodyWidth());
		assertEquals(1, stage.getSpawnRate());
		assertEquals(0, stage.getStarThreshold());
		assertEquals("upper-case hex", "c1B1", new Stage(2).getFileName());
		assertEquals("bg4", Stage.getBackground(4));
	}
}
