/*
 * Stand-in for the board's GPIO system service. On the board the firmware ships the real
 * android.os.GpioManager and hands it in through Context.getSystemService("gpio"); this class
 * only keeps each pin's mode and level in memory so that Lib can run off the board.
 */
package android.os;

import java.util.HashMap;
import java.util.Map;

public class GpioManager {

	/** What a pin that was never configured reads, for its mode and its level. */
	private static final int UNCONFIGURED = -1;

	private final Map<Integer, Integer> mModes = new HashMap<>();
	private final Map<Integer, Integer> mLevels = new HashMap<>();

	/**
	 * Record the pin's mode (1 input, 0 output); a newly configured pin starts at level 0.
	 */
	public synchronized boolean GpioSetMode(int pin, int mode) {
		mModes.put(pin, mode);
		mLevels.putIfAbsent(pin, 0);
		return true;
	}

	public synchronized int GpioGetMode(int pin) {
		return mModes.getOrDefault(pin, UNCONFIGURED);
	}

	/**
	 * Store the pin's level; a pin never configured refuses the write.
	 */
	public synchronized boolean GpioSetValue(int pin, int value) {
		if (!mModes.containsKey(pin)) {
			return false;
		}
		mLevels.put(pin, value);
		return true;
	}

	public synchronized int GpioGetValue(int pin) {
		return mLevels.getOrDefault(pin, UNCONFIGURED);
	}
}
