/*
 * Describes one level as a row of a static 42-row table of seven ints. A stage index splits into a
 * group (index / 42) and a row (index % 42), and each getter reads one column of that row. The
 * group only raises the stage number by 15 per group; every other value comes from the row alone.
 */
package jp.co.jalvedex.android.taptapsumo;

final class Stage
{
    // 42 stages, seven values each; the first value is the file id
    static int[] table =
    {
        0x11,  10,  1, 1, 2, 3, 1,
        0x101, 11,  1, 1, 2, 2, 0,
        0x1B1, 11,  1, 1, 4, 4, 2,
        0x21,  12,  2, 1, 2, 4, 0,
        0x31,  14,  2, 1, 3, 2, 2,
        0x141, 13,  2, 1, 2, 2, 0,
        0x121, 12,  2, 1, 4, 4, 1,
        0x41,  16,  3, 2, 3, 3, 1,
        0x151, 15,  3, 2, 3, 1, 0,
        0x131, 10,  3, 1, 4, 3, 2,
        0x171, 12,  3, 2, 3, 5, 1,
        0x51,  20,  4, 2, 2, 5, 1,
        0x161, 18,  4, 2, 2, 3, 0,
        0x61,  20,  5, 2, 2, 2, 0,
        0x181, 23,  5, 3, 2, 3, 2,
        0x191, 30,  5, 3, 2, 5, 1,
        0x71,  25,  6, 3, 4, 2, 1,
        0x81,  25,  6, 3, 4, 5, 0,
        0x12,  10,  6, 1, 2, 3, 1,
        0x91,  30,  7, 3, 2, 3, 0,
        0xA1,  32,  7, 3, 3, 5, 2,
        0x22,  12,  7, 1, 2, 4, 0,
        0x32,  14,  7, 1, 2, 2, 2,
        0xB1,  33,  8, 4, 2, 2, 0,
        0xC1,  35,  8, 4, 3, 4, 2,
        0x42,  16,  8, 2, 3, 3, 1,
        0xD1,  45,  9, 4, 3, 3, 0,
        0xE1,  50,  9, 4, 3, 3, 1,
        0x52,  20,  9, 2, 2, 5, 1,
        0xF1,  100, 10, 4, 4, 1, 0,
        0x62,  20,  10, 2, 2, 2, 0,
        0x1A1, 35,  10, 4, 2, 3, 1,
        0x72,  25,  11, 3, 4, 2, 1,
        0x82,  25,  11, 3, 4, 5, 0,
        0x92,  30,  12, 3, 2, 3, 0,
        0xA2,  32,  12, 3, 3, 5, 2,
        0xB2,  33,  13, 4, 2, 2, 0,
        0xC2,  35,  13, 4, 3, 4, 2,
        0xD2,  45,  14, 4, 3, 3, 0,
        0xE2,  50,  14, 4, 3, 3, 1,
        0x111, 75,  15, 4, 3, 2, 1,
        0xF2,  100, 15, 4, 4, 1, 0
    };

    static String backgrounds[] = { "bg1", "bg2", "bg3", "bg4" };

    int group, index;

    Stage(int stageIndex)
    {
        // Example: stageIndex 45 gives group 1 and row 3, so getStageNumber is 15 + 2 = 17 and
        // getFileName is "c21"; getId rebuilds 45.
        group = stageIndex / 42;
        index = stageIndex % 42;
    }

    static String getBackground(int stageNumber)
    {
        // stageNumber is 1-based, and the array holds four names, so only 1 to 4 are in range.
        return backgrounds[stageNumber - 1];
    }

    final int getId() { return group * 42 + index; }

    final String getFileName()
    {
        // Hex with capital digits after the prefix; for example, 0x1B1 becomes "c1B1".
        return "c" + Integer.toHexString(table[index * 7 + 0]).toUpperCase();
    }

    final int getStageNumber()
    {
        // Column 2 gives the number within a group, and each group adds 15.
        return group * 15 + table[index * 7 + 2];
    }

    final int getPar()
    {
        return table[index * 7 + 1];
    }

    final int getTimeLimit()
    {
        return table[index * 7 + 3];
    }

    final int getBodyWidth()
    {
        return table[index * 7 + 4];
    }

    final int getSpawnRate()
    {
        return table[index * 7 + 5];
    }

    final int getStarThreshold()
    {
        return table[index * 7 + 6];
    }
}
