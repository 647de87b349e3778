package jp.co.jalvedex.android;

/**
 * Integer values addressed by index, plus a running flag.
 */
public interface Timeline
{
	boolean isRunning();
	int getValue(int index);
	void setValue(int index, int value);
}
