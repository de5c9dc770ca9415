/*
 * Runs each public Lib job once and prints every result, so the output shows what a host sees. An
 * in-memory GpioManager is registered as the "gpio" system service before Lib is built. The serial
 * mode is then set by name and read back as a number and a name. Each of the two serial devices is
 * queried, and DIO_2 is switched to output, driven high and read back.
 */
package com.cyvator.io;

import android.app.Application;
import android.os.GpioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The library's example: the host hands in the "gpio" service, then each public job runs once.
 * Run it with `mvn -B -q test -Dtest=LibExample -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
public class LibExample {

	@Test
	public void run() {
		Application application = RuntimeEnvironment.getApplication();
		ShadowContextImpl baseContext = Shadow.extract(application.getBaseContext());
		// The registration must come before Lib is constructed; in LibTest a Lib built after the
		// service is cleared fails every job.
		baseContext.setSystemService("gpio", new GpioManager());

		Lib lib = new Lib(application);

		System.out.println("setSerialMode(\"" + Lib.MODE_RS485_NAME + "\"): "
				+ lib.setSerialMode(Lib.MODE_RS485_NAME));
		int mode = lib.getSerialMode();
		System.out.println("getSerialMode(): " + mode);
		System.out.println("getSerialModeName(" + mode + "): " + lib.getSerialModeName(mode));

		for (String device : new String[] {Lib.SERIALPORT_DEVICE1, Lib.SERIALPORT_DEVICE2}) {
			System.out.println("getSerialSupportMode(" + device + "): "
					+ lib.getSerialSupportMode(device));
			System.out.println("serialModeSupported(" + device + ", MODE_RS422): "
					+ lib.serialModeSupported(device, Lib.MODE_RS422));
		}

		// Passing false selects output; LibTest expects direction 0 after it.
		System.out.println("configureDIO_Direction(DIO_2, output): "
				+ lib.configureDIO_Direction(Lib.DIO_2, false));
		System.out.println("setDigitalOutput(DIO_2, 1): " + lib.setDigitalOutput(Lib.DIO_2, 1));
		System.out.println("getDigitalInput(DIO_2): " + lib.getDigitalInput(Lib.DIO_2));
		System.out.println("getDIO_Direction(DIO_2): " + lib.getDIO_Direction(Lib.DIO_2));
	}
}
