/*
 * JUnit checks against an attached GSR device. One test asserts the connection after a lookup with
 * argument 2. The other starts receiving in AD mode, sends 'w' twice and polls every 10 ms for
 * data. The setup and teardown hooks are empty.
 */
package com.zalvadex.gsr;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestGsr {
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
	}

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testIsConnected() throws Exception {
		GsrManager.findGsrDevice(2);
		Assert.assertTrue(GsrManager.isPCMMConnected());
	}

	@Test
	public void testMeasure() throws Exception {
		Gsr gsrControl = GsrManager.findGsrDevice(2);
		Assert.assertTrue(gsrControl != null);
		GsrManager.start();
		gsrControl.startReceive(Gsr.GSRReceiveMode.AD);
		gsrControl.sendChar('w');
		gsrControl.sendChar('w');
		int sleepMS=10;
		int MSTimeout=2000;
		// 2000 / 10 gives 200 polls. The loop exits at -1 when data never arrives, so the
		// assertion needs data before the budget runs out.
		int maxIter=MSTimeout/sleepMS;
		while (gsrControl.isWaitForData())
		{
			if (maxIter-- <= 0) {break;}
			Thread.sleep(sleepMS);
		}
		System.out.println("maxIter = " +maxIter);
		// Leaving through the while condition keeps maxIter at 0 or more, so data first seen after
		// the final sleep (maxIter 0) still fails the assertion.
		Assert.assertTrue(maxIter > 0);
	}

}
