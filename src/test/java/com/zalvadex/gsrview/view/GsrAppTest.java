/*
 * Checks the full application start and the Config home-folder set-up. Both run in a temporary
 * folder that serves as the user's home and also as the start folder. setUp lays out seed.txt and
 * lib.jar in that folder and a.txt under sub, and setHomePath is expected to copy them into
 * .gsrstudio.
 */
package com.zalvadex.gsrview.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvadex.StandIn;
import com.zalvadex.gsrview.Config;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class GsrAppTest {

	private static Path home;

	@BeforeClass
	public static void setUp() throws Exception {
		new StandIn(150);
		// started from the home folder itself
		home = Files.createTempDirectory("home");
		Path start = Files.createDirectories(home.resolve("sub"));
		// resolveSibling of home/sub puts seed.txt and lib.jar directly in home, beside sub.
		Files.writeString(start.resolveSibling("seed.txt"), "seed");
		Files.writeString(start.resolveSibling("lib.jar"), "jar");
		Files.writeString(start.resolve("a.txt"), "a");
		System.setProperty("user.home", home.toString());
		System.setProperty("user.dir", home.toString());
	}

	@Test
	public void testStartFindsTheDevice() throws Exception {
		GsrApp.main(new String[0]);
		// runs after main's own task on the event thread
		SwingUtilities.invokeAndWait(() -> {
		});
		// The main window is found among all frames, because main does not return it.
		GsrAppView view = (GsrAppView) Arrays.stream(Frame.getFrames()).filter(GsrAppView.class::isInstance).findFirst().get();
		assertTrue(view.isShowing());
		JLabel status = StandIn.find(view.getContentPane(), JLabel.class).stream()
				.filter(label -> label.getText().startsWith("Gsr device")).findFirst().get();
		// The status is polled for up to 15 seconds, since it changes to connected only after the
		// window is already showing.
		StandIn.waitFor(() -> status.getText().equals("Gsr device is connected"), 15000);
		// Once connected, the first item of the first menu and the first toolbar button are
		// enabled.
		assertTrue(view.getJMenuBar().getMenu(0).getItem(0).isEnabled());
		assertTrue(StandIn.find(view.getContentPane(), JToolBar.class).get(0).getComponent(0).isEnabled());
	}

	@Test
	public void testHomeFolderAndCurrentPath() throws Exception {
		Config.setHomePath("gsrstudio");
		File appDir = home.resolve(".gsrstudio").toFile();
		// Ordinary files and sub-folders are copied, a .jar is not, and the app folder is not
		// copied into itself.
		assertTrue(new File(appDir, "seed.txt").exists());
		assertTrue(new File(appDir, "sub/a.txt").exists());
		assertFalse(new File(appDir, "lib.jar").exists());
		assertFalse(new File(appDir, ".gsrstudio").exists());

		Config.setCurrentPath("/data/run.dat");
		// With the field cleared, the path read back must come from what setHomePath loads again.
		Config.currentPath = null;
		Config.setHomePath("gsrstudio");
		assertEquals("/data/run.dat", Config.getCurrentPath());
	}
}
