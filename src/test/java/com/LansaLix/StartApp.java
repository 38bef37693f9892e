package com.LansaLix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (not a test: `mvn -q test -Dtest=StartApp`): runs the app from LoadActivity
 * until nothing is pending and prints what Lua printed, the page stack and each page's views.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		FoxitReaderApp.install();
		AppHost host = new AppHost();
		host.launch();
		System.out.println("== Lua printed");
		for (String line : AppHost.luaPrints()) {
			System.out.print(line);
		}
		System.out.println("== Pages and views");
		System.out.print(host.describe());
	}
}
