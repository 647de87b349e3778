package jp.co.jalvedex.android;

/**
 * Integer values addressed by index, and a load that refreshes them.
 */
public interface Timeline
{
	boolean load();
	int getValue(int index);
	void setValue(int index, int value);
}
