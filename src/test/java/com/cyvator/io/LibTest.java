/*
 * Checks Lib against an in-memory GpioManager registered as the "gpio" service, with a fresh
 * manager and Lib built before each test so no pin state carries over. Some tests write levels
 * straight into the manager, which needs the raw pin numbers kept here. The manager refuses a
 * level write for a pin that has no mode, so those writes depend on Lib having configured the pin
 * first.
 */
package com.cyvator.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.GpioManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

@RunWith(RobolectricTestRunner.class)
public class LibTest {

	/**
	 * These two pins carry the levels that the test expects Lib to read as the serial mode.
	 */
	private static final int[] MODE_PINS = {60, 61};
	private static final int DIO_1_PIN = 49;

	private Application application;
	private GpioManager gpio;
	private Lib lib;

	@Before
	public void setUp() {
		application = RuntimeEnvironment.getApplication();
		gpio = new GpioManager();
		ShadowContextImpl baseContext = Shadow.extract(application.getBaseContext());
		baseContext.setSystemService("gpio", gpio);
		lib = new Lib(application);
	}

	@Test
	public void startMakesEveryDioPinAnInput() {
		// Straight after construction, every pin from 0 to NUM_OF_DIO_PINS - 1 must read direction
		// 1, which means input.
		for (int pin = 0; pin < Lib.NUM_OF_DIO_PINS; pin++) {
			assertEquals(1, lib.getDIO_Direction(pin));
		}
	}

	@Test
	public void serialModeIsSetByNameAndNumberAndReadBack() {
		assertTrue(lib.setSerialMode(Lib.MODE_RS422_NAME));
		assertEquals(Lib.MODE_RS422, lib.getSerialMode());
		assertTrue(lib.setSerialMode(Lib.MODE_RS232));
		assertEquals("RS-232", lib.getSerialModeName(lib.getSerialMode()));
	}

	@Test
	public void portCapabilities() {
		assertEquals(7, lib.getSerialSupportMode(Lib.SERIALPORT_DEVICE1));
		assertTrue(lib.serialModeSupported(Lib.SERIALPORT_DEVICE2, Lib.MODE_RS232));
		assertFalse(lib.serialModeSupported(Lib.SERIALPORT_DEVICE2, Lib.MODE_RS485));
	}

	@Test
	public void digitalInputReadsTheLevelHeldOnThePin() {
		// The manager accepts this write only because constructing Lib already gave the pin a
		// mode.
		gpio.GpioSetValue(DIO_1_PIN, 1);
		assertEquals(1, lib.getDigitalInput(Lib.DIO_1));
	}

	@Test
	public void digitalOutputDrivesThePin() {
		assertTrue(lib.configureDIO_Direction(Lib.DIO_3, false));
		assertTrue(lib.setDigitalOutput(Lib.DIO_3, 1));
		assertEquals(1, lib.getDigitalInput(Lib.DIO_3));
		// A level of 5 is expected to leave the pin reading 0, not 5.
		assertTrue(lib.setDigitalOutput(Lib.DIO_3, 5));
		assertEquals(0, lib.getDigitalInput(Lib.DIO_3));
	}

	@Test
	public void directionSwitchesBetweenOutputAndInput() {
		assertTrue(lib.configureDIO_Direction(Lib.DIO_2, false));
		assertEquals(0, lib.getDIO_Direction(Lib.DIO_2));
		assertTrue(lib.configureDIO_Direction(Lib.DIO_2, true));
		assertEquals(1, lib.getDIO_Direction(Lib.DIO_2));
	}

	@Test
	public void badModesAreRefused() {
		assertTrue(lib.setSerialMode(Lib.MODE_RS422));
		// Names must match exactly, so the lower-case name is refused and the earlier RS-422 mode
		// stays.
		assertFalse(lib.setSerialMode("rs-485"));
		assertEquals(Lib.MODE_RS422, lib.getSerialMode());
		// A mode of -1 is refused with false, while a number above MODE_RS485 is expected to
		// throw.
		assertFalse(lib.setSerialMode(-1));
		try {
			lib.setSerialMode(Lib.MODE_RS485 + 1);
			throw new AssertionError("a mode above MODE_RS485 was accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void unknownModePairAndUnknownDevice() {
		// Setting RS-485 first gives both mode pins a mode, so the writes below are accepted. The
		// levels 1 and 0 are expected to match no mode, so the read gives -1.
		assertTrue(lib.setSerialMode(Lib.MODE_RS485));
		gpio.GpioSetValue(MODE_PINS[0], 1);
		gpio.GpioSetValue(MODE_PINS[1], 0);
		assertEquals(-1, lib.getSerialMode());
		assertFalse(lib.serialModeSupported("/dev/ttyS9", Lib.MODE_RS232));
		assertEquals(0, lib.getSerialSupportMode("/dev/ttyS9"));
	}

	@Test
	public void outOfRangeDioPinsAndFailedReads() {
		for (int pin : new int[] {Lib.NUM_OF_DIO_PINS, -1}) {
			assertEquals(0, lib.getDigitalInput(pin));
			assertFalse(lib.setDigitalOutput(pin, 1));
			assertFalse(lib.configureDIO_Direction(pin, false));
			assertEquals(-1, lib.getDIO_Direction(pin));
		}
		// Level -1 is also what the manager returns for an unconfigured pin, and Lib is expected
		// to report that failed read as 0.
		gpio.GpioSetValue(DIO_1_PIN, -1);
		assertEquals(0, lib.getDigitalInput(Lib.DIO_1));
	}

	@Test
	public void withoutTheGpioServiceJobsFail() {
		ShadowContextImpl baseContext = Shadow.extract(application.getBaseContext());
		// The service is cleared before a new Lib is built, because the setUp Lib was built while
		// the manager was present.
		baseContext.setSystemService("gpio", null);
		Lib without = new Lib(application);
		assertFalse(without.setSerialMode(Lib.MODE_RS232));
		assertFalse(without.setDigitalOutput(Lib.DIO_0, 1));
		assertEquals(0, without.getDigitalInput(Lib.DIO_0));
		assertFalse(without.configureDIO_Direction(Lib.DIO_0, false));
		assertEquals(-1, without.getDIO_Direction(Lib.DIO_0));
	}
}
