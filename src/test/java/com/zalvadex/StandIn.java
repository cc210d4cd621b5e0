package com.zalvadex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ProcessBuilder.Redirect;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Assert;

/**
 * The device stand-in from stubs/ on a pseudo-terminal of its own, serving the readings given;
 * serial.ports points at it. It keeps the command bytes that the stand-in prints.
 */
public class StandIn {

	public final String path;
	private final List<Integer> received = new CopyOnWriteArrayList<Integer>();

	public StandIn(int... readings) throws Exception {
		Path dir = Files.createTempDirectory("gsr-stand-in");
		List<String> lines = new ArrayList<String>();
		for (int reading : readings) {
			lines.add(String.valueOf(reading));
		}
		Path file = Files.write(dir.resolve("readings"), lines);
		path = dir.resolve("tty").toString();
		Process process = new ProcessBuilder("bash", "stubs/gsr-device.sh", path, file.toString())
				.redirectOutput(Redirect.DISCARD).start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			process.descendants().forEach(ProcessHandle::destroy);
			process.destroy();
		}));
		Thread reader = new Thread(() -> {
			try (BufferedReader err = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
				for (String line; (line = err.readLine()) != null;) {
					if (line.matches("\\d+ .*")) {
						received.add(Integer.valueOf(line.substring(0, line.indexOf(' '))));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		reader.setDaemon(true);
		reader.start();
		waitFor(() -> Files.exists(Path.of(path)), 30000);
		System.setProperty("serial.ports", path);
	}

	public void clear() {
		received.clear();
	}

	/**
	 * The command bytes since the last clear, once at least n have come.
	 */
	public List<Integer> received(int n) {
		waitFor(() -> received.size() >= n, 5000);
		return new ArrayList<Integer>(received);
	}

	public static void waitFor(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			Assert.assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static <T> List<T> find(Component root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Container) {
			for (Component child : ((Container) root).getComponents()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/**
	 * Closes the next message dialog that opens and gives its text.
	 */
	public static CompletableFuture<String> closeNextMessage() {
		return closeNext(JOptionPane.class, pane -> pane.setValue(JOptionPane.OK_OPTION))
				.thenApply(pane -> String.valueOf(pane.getMessage()));
	}

	/**
	 * Closes, through close, the next dialog that opens holding a component of the given type and
	 * that the calling thread waits on.
	 */
	public static <T> CompletableFuture<T> closeNext(Class<T> type, Consumer<T> close) {
		Thread caller = Thread.currentThread();
		return CompletableFuture.supplyAsync(() -> {
			List<T> found = new ArrayList<T>();
			waitFor(() -> {
				for (Window window : Window.getWindows()) {
					if (found.isEmpty() && window instanceof Dialog && window.isShowing()) {
						found.addAll(find(window, type));
					}
				}
				// the caller must be in the dialog's modal loop before it is closed, or that loop waits on
				return !found.isEmpty() && Arrays.stream(caller.getStackTrace())
						.anyMatch(frame -> frame.getClassName().equals("java.awt.WaitDispatchSupport"));
			}, 20000);
			try {
				SwingUtilities.invokeAndWait(() -> close.accept(found.get(0)));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return found.get(0);
		});
	}
}
