package com.cyvator.io;

import android.content.Context;
import android.os.GpioManager;
import android.util.Log;

import java.io.IOException;

/**
 * Serial Port mode functions<br>
 * RS-232, RS-422 and RS-485<br><br>
 * Digital - IO (DIO)<br><br>
 */
public class Lib {

	public Lib(final Context context) {
		mContext = context;
		mGpio = (GpioManager) mContext.getSystemService(GPIO_SERVICE);
		// Without the service mGpio stays null and every later pin call throws; the public serial
		// and DIO methods catch that and return their failure values.
		if (mGpio == null) {
			Log.d(TAG, "GPIO Service not found.");
			return;
		}

		// set io pins mode
		for (int i = 0; i < mGroup1_RS232ModePins.length; i++) {
			mGpio.GpioSetMode(mGroup1_RS232ModePins[i], GPIO_OUTPUT);
		}
		// All DIO pins start as inputs; configureDIO_Direction switches a pin to output.
		for (int i = 0; i < mDioPins.length; i++) {
			mGpio.GpioSetMode(mDioPins[i], GPIO_INPUT);
		}
	}

	/**
	 * Set serial port mode for Serial Device 1.
	 */
	synchronized public boolean setSerialMode(final int mode) {
		return setSerialMode(Lib.SERIALPORT_DEVICE1, mode);
	}

	/**
	 * Overload function
	 * Set serial port mode by name.
	 * @param modeName - `Lib.MODE_RS232_NAME`, `Lib.MODE_RS485_NAME`,
	 *         `Lib.MODE_RS422_NAME`
	 */
	synchronized public boolean setSerialMode(final String modeName) {
		// -1 marks a name that matched none of the three; unknown names return false without
		// touching the pins.
		int mode = -1;
		// Matching is exact and case-sensitive, and a null name throws NullPointerException.
		if (modeName.equals(Lib.MODE_RS232_NAME)) {
			mode = Lib.MODE_RS232;
		} else if (modeName.equals(Lib.MODE_RS422_NAME)) {
			mode = Lib.MODE_RS422;
		} else if (modeName.equals(Lib.MODE_RS485_NAME)) {
			mode = Lib.MODE_RS485;
		}
		if (mode != -1) {
			return setSerialMode(mode);
		}
		return false;
	}

	/**
	 * Internal function
	 * Set serial port mode to `Lib.MODE_RS232`, `Lib.MODE_RS485`, `Lib.MODE_RS422`
	 *         for the specified serial device.
	 * @param serialDevice - `Lib.SERIALPORT_DEVICE1`
	 * @return If success, return `true`, otherwise return `false`.
	 * @throw IllegalArgumentException
	 */
	synchronized private boolean setSerialMode(final String serialDevice, final int mode) {
		boolean ret = false;
		int[] modePins = null;
		// Only the upper bound is checked; a negative mode passes here and is rejected later when
		// getSerialModeSettings returns null.
		if (mode > Lib.MODE_RS485) {
			throw new IllegalArgumentException();
		}

		// Only device 1 has mode pins; device 2 is rejected here even though it supports RS-232.
		if (serialDevice.equals(SERIALPORT_DEVICE1)) {
			modePins = mGroup1_RS232ModePins;
		} else {
			throw new IllegalArgumentException();
		}

		try {
			if (modePins == null) {
				return false;
			}
			// Each returned array holds one value per entry in mGroup1_RS232ModePins, in the same
			// order.
			int[] modeValues = getSerialModeSettings(mode);
			if (modeValues == null) {
				return false;
			}
			ret = setSerialWorkMode(modePins, modeValues);
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
			ret = false;
		}

		return ret;
	}

	/**
	 * Get serial mode settings
	 * @param `mode` - `Lib.MODE_RS232`, `Lib.MODE_RS485` or `Lib.MODE_RS422`
	 * @return If success, return `int[]`, otherwise return `null`.
	 */
	private int[] getSerialModeSettings(int mode) {
		int[] modeValues = new int[2];
		switch (mode) {
			case MODE_RS232:
				modeValues[0] = 1;
				modeValues[1] = 1;
				break;
			case MODE_RS422:
				modeValues[0] = 0;
				modeValues[1] = 1;
				break;
			case MODE_RS485:
				modeValues[0] = 0;
				modeValues[1] = 0;
				break;
			default:
				return null;
		}
		return modeValues;
	}

	/**
	 * Get serial mode by mode settings.
	 * @return  If success, return `Lib.MODE_RS232`,
	 *         `Lib.MODE_RS485`, or `Lib.MODE_RS422`,
	 * @throw IllegalArgumentException
	 */
	private int getSerialMode(int[] modeValues) {
		int mode = 0;
		if (modeValues == null) {
			throw new IllegalArgumentException();
		}
		// Pin pairs map to modes as in getSerialModeSettings: {0,0} is RS-485, {0,1} is RS-422 and
		// {1,1} is RS-232; {1,0} matches no mode and throws.
		if (modeValues[0] == 0 && modeValues[1] == 0) {
			mode = MODE_RS485;
		} else if (modeValues[0] == 0 && modeValues[1] == 1) {
			mode = MODE_RS422;
		} else if (modeValues[0] == 1 && modeValues[1] == 1) {
			mode = MODE_RS232;
		} else {
			throw new IllegalArgumentException();
		}
		return mode;
	}

	/**
	 * Get serial mode for Serial Device 1.
	 * @return If success, return `Lib.MODE_RS232`,
	 *         `Lib.MODE_RS485`, or `Lib.MODE_RS422`, otherwise return `-1`.
	 */
	synchronized public int getSerialMode() {
		return getSerialMode(SERIALPORT_DEVICE1);
	}

    /**
     * Helper function for `Lib.getSerialMode()`
     * Get serial mode name
     * @param mode - `Lib.MODE_RS232`, `Lib.MODE_RS485` or `Lib.MODE_RS422`
     * @return If success, return `String`, otherwise return `null`.
     */
	public String getSerialModeName(final int mode) {
		String modeName = null;
		switch (mode) {
			case Lib.MODE_RS232:
				modeName = Lib.MODE_RS232_NAME;
				break;
			case Lib.MODE_RS485:
				modeName = Lib.MODE_RS485_NAME;
				break;
			case Lib.MODE_RS422:
				modeName = Lib.MODE_RS422_NAME;
				break;
			// An unknown mode gives null, not an empty string.
			default:
				break;
		}
		return modeName;
	}

	/**
	 * Internal function
	 * Get serial mode for the specified serial device.<br>
	 * @param serialDevice - `Lib.SERIALPORT_DEVICE1` or `Lib.SERIALPORT_DEVICE2`
	 * @return If success, return `Lib.MODE_RS232`,
	 *         `Lib.MODE_RS485`, or `Lib.MODE_RS422`, otherwise return `-1`.
	 * @throw IllegalArgumentException
	 */
	synchronized private  int getSerialMode(final String serialDevice) {
		int mode = -1;
		final int numPins = mGroup1_RS232ModePins.length;
		int[] modeValues = new int[numPins];
		int[] modePins = null;
		if (serialDevice.equals(SERIALPORT_DEVICE1)) {
			modePins = mGroup1_RS232ModePins;
		} else if (serialDevice.equals(SERIALPORT_DEVICE2)) {
			// This port only supports RS-232, so its mode is reported without reading any pins.
			return Lib.MODE_RS232;
		} else {
			throw new IllegalArgumentException();
		}
		try {
			for (int i = 0; i < modePins.length; i++) {
				modeValues[i] = mGpio.GpioGetValue(modePins[i]);
			}
			// If a pin read fails or returns a pair with no mode, the exception is logged and -1
			// is returned, which matches no mode.
			mode = getSerialMode(modeValues);
		} catch (Exception e) {
			Log.d(TAG, String.valueOf(e.getMessage()));
		}

		return mode;
	}

	/**
	 * Internal function
	 * Write the mode values to the mode pins.
	 * @return `true` if every pin write succeeds, or `false` if one fails or the array lengths
	 *         differ.
	 */
	private boolean setSerialWorkMode(int[] modePins, int[] modeValues) {
		boolean ret = false;
		try {
			// The settings array has two entries, so this guard holds only while the mode pin
			// table also has two pins.
			if (modePins.length != modeValues.length) {
				return ret;
			}
			boolean allWritten = true;
			for (int i = 0; i < modePins.length; i++) {
				// Every pin is written even if an earlier write fails; any failed write makes the
				// result false.
				allWritten = mGpio.GpioSetValue(modePins[i], modeValues[i]) && allWritten;
			}
			ret = allWritten;

		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
		return ret;
	}

	/**
	 * @param `mode` - `Lib.MODE_RS232`, `Lib.MODE_RS485`
	 *          or `Lib.MODE_RS422`.
	 * @return If port does support the operation mode `mode`, return `true`,
	 *         otherwise return `false`.
	 */
	public boolean serialModeSupported(final String devName, int mode) {
		// The upper bound keeps the shift within the three defined mask bits; a negative mode is
		// not rejected here.
		if (mode > MODE_RS485) {
			return false;
		}
		if (devName.equals(Lib.SERIALPORT_DEVICE1)) {
			// Mode numbers double as bit positions, so MODE_RS422 (1) gives mask 2, matching
			// MASK_RS422_MODE.
			int mask = 1 << mode;
			if ((getSerialSupportMode(devName) & mask) != 0) {
				return true;
			}
			return false;
		} else if (devName.equals(Lib.SERIALPORT_DEVICE2)) {
			// this port only support RS-232 mode, nothing else
			if (mode == Lib.MODE_RS232) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Get the support mode for the serial port.
	 * @param devName - `Lib.SERIALPORT_DEVICE1` or
	 *         `Lib.SERIALPORT_DEVICE2`;
	 * @return An integer value, consisted with (MASKs).<br/>
	 *         `Lib.MASK_RS232_MODE` means the serial port
	 *           supports RS-232.<br/>
	 *         `Lib.MASK_RS485_MODE` means the serial port
	 *           supports RS-485.<br/>
	 *         `Lib.MASK_RS422_MODE` means the serial port
	 *           supports RS-422.<br/>
	 *         These values can be used with "and (&)" mask operator.
	 */
    public int getSerialSupportMode(final String devName) {		
		if ( devName.equals(Lib.SERIALPORT_DEVICE1)) {
			// The result here is 7, with all three mask bits set.
			return (MASK_RS232_MODE | MASK_RS485_MODE | MASK_RS422_MODE);
		}
		if ( devName.equals(Lib.SERIALPORT_DEVICE2)) {
			return (MASK_RS232_MODE);
		}
		// Any new serial port should be added here.
		return 0;

	}

	/**
	 * Get Digital Input value
	 * @param pin - 0,1,2,3
	 * @return `0` Input Low Level, `1` Input High Level
	 */
	synchronized public int getDigitalInput(final int pin) {
		try {
			// Only the upper bound is checked here; a negative pin reaches getDI, which returns 0
			// for it.
			if (pin >= NUM_OF_DIO_PINS) {
				throw new IllegalArgumentException();
			}
			return getDI(pin);
		} catch (Exception e) {
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
		// A bad pin or a failed read also returns 0, which looks the same as a low input level.
		return 0;
	}

	/**
	 * Set Digital Output value
	 * @param pin -  0,1,2,3
	 * @param value - `0`,`1`
	 *          Any value other than 1 will be set to 0.
	 * @return If success, return `true`, otherwise return `false`.
	 */
	synchronized public boolean setDigitalOutput(final int pin, final int value) {
		boolean ret = false;
		try {
			if (pin >= NUM_OF_DIO_PINS) {
				throw new IllegalArgumentException();
			}
			// Any value other than 1, including negative values, drives the pin low.
			int val = (value == 1 ? 1 : 0);
			ret = setDO(pin, val);
		} catch (Exception e) {
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
		return ret;
	}

	/**
	 * Internal function
	 * Set Digital Output value
	 * @param pin - 0, 1, 2, 3
	 * @param value - `0`,`1`
	 * @return If success, return `true`, otherwise return `false`.
	 */
	private boolean setDO(final int pin, final int value) {
		if ((pin < 0) || (pin >= NUM_OF_DIO_PINS)) {
			return false;
		}
		return mGpio.GpioSetValue(mDioPins[pin], value);
	}

	/**
	 * Internal function
	 * Read Digital Input value
	 * @param pin - 0, 1, 2, 3
	 * @return The pin value, or `0` for an out-of-range pin.
	 * @throws IOException if the pin cannot be read
	 */
	private int getDI(final int pin) throws IOException {
		if ((pin < 0) || (pin >= NUM_OF_DIO_PINS)) {
			return 0;
		}
		int input = mGpio.GpioGetValue(mDioPins[pin]);
		// GpioGetValue signals a failed read with -1; that value is turned into an exception so it
		// is never returned as a level.
		if (input != DIO_READ_ERROR) {
			return input;
		}
		throw new IOException("cannot get value");
	}

	/**
	 * Set digital pin direction.
	 * @param pin - 0, 1, 2, 3
	 * @param input - `true` for input or `false` for output
	 * @return If success, return `true`, otherwise return `false`.
	 */
	public boolean configureDIO_Direction(final int pin, boolean input) {
		if ((pin < 0) || (pin >= NUM_OF_DIO_PINS)) {
			return false;
		}
		try {
			return mGpio.GpioSetMode(mDioPins[pin], input ? GPIO_INPUT
					: GPIO_OUTPUT);
		} catch (Exception e) {
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
		return false;
	}

	/**
	 * Get digital pin direction.
	 * @param pin - 0, 1, 2, 3
	 * @return If success, return `0` or `1`, otherwise return `-1`.
	 */
	public int getDIO_Direction(final int pin) {
		if ((pin < 0) || (pin >= NUM_OF_DIO_PINS)) {
			return -1;
		}
		// The result follows GPIO_INPUT (1) and GPIO_OUTPUT (0), so 1 means input.
		try {
			return mGpio.GpioGetMode(mDioPins[pin]);
		} catch (Exception e) {
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
		return -1;
	}

	//
	// serial devices
	//

	public static final String SERIALPORT_DEVICE1 = "/dev/ttymxc1";
	public static final String SERIALPORT_DEVICE2 = "/dev/ttymxc0";

	//
	// private
	//

	private final Context mContext;
	private final GpioManager mGpio;
	static private String GPIO_SERVICE = "gpio";
	private static final int GPIO_INPUT = 1;
	private static final int GPIO_OUTPUT = 0;
	private static final String TAG = "IOVU-07F_Lib";

	/**
	 * These two pins select the mode of SERIALPORT_DEVICE1; their order must match the value pairs
	 * in getSerialModeSettings.
	 */
	private final static int[] mGroup1_RS232ModePins = {60, 61};

	/**
	 * Index in this array is the public DIO pin number, so DIO_0 drives pin 25.
	 */
	private final static int[] mDioPins = {25, 49, 54, 27};

	/** RS232 operation mode */
	final static public int MODE_RS232 = 0;
	final static public String MODE_RS232_NAME = "RS-232";
	/** RS422 operation mode */
	final static public int MODE_RS422 = 1;
	final static public String MODE_RS422_NAME = "RS-422";
	/** RS485 operation mode */
	final static public int MODE_RS485 = 2;
	final static public String MODE_RS485_NAME = "RS-485";

	/**
	 * mask value for support mode: RS-232
	 * Use "&" operator.
	 */
	final static public int MASK_RS232_MODE = 1 << MODE_RS232;
	/**
	 * mask value for support mode: RS-422
	 * Use "&" operator.
	 */
	final static public int MASK_RS422_MODE = 1 << MODE_RS422;
	/**
	 * mask value for support mode: RS-485
	 * Use "&" operator.
	 */
	final static public int MASK_RS485_MODE = 1 << MODE_RS485;

	// DIO 0-3

	public static final int DIO_0 = 0;
	public static final int DIO_1 = 1;
	public static final int DIO_2 = 2;
	public static final int DIO_3 = 3;

	/**
	 * This equals 4, the count of entries in mDioPins; it bounds every DIO pin check.
	 */
	public final static int NUM_OF_DIO_PINS = mDioPins.length;
	private static final int DIO_READ_ERROR = -1;

}
