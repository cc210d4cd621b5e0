/*
 * Stand-in for the GSR device, which is hardware: it answers the device's commands on its
 * standard input and output, which stubs/gsr-device.sh joins to a pseudo-terminal. Each command
 * byte it gets is printed to standard error, as "<byte> <char>".
 *
 * Usage: java GsrDevice.java [READINGS]  (READINGS: one integer a line, served in a cycle;
 * without it, a slow sine between 100 and 200)
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class GsrDevice {

	private static final double TICKS_PER_SECOND = 9765.625;
	private static final InputStream in = System.in;
	private static final OutputStream out = System.out;

	public static void main(String[] args) throws Exception {
		List<Integer> readings = new ArrayList<Integer>();
		if (args.length > 0) {
			for (String line : Files.readAllLines(Path.of(args[0]))) {
				if (!line.isBlank()) {
					readings.add(Integer.parseInt(line.trim()));
				}
			}
		}
		long start = System.nanoTime();
		int next = 0;
		int c;
		while ((c = read()) >= 0) {
			double seconds = (System.nanoTime() - start) / 1e9;
			switch (c) {
			case 'i':
				reply("1".getBytes());
				break;
			case 'l':
				skip(4);
				reply("1".getBytes());
				break;
			case 'w':
			case 'W':
				int reading = readings.isEmpty() ? (int) Math.round(150 + 50 * Math.sin(seconds * Math.PI / 30))
						: readings.get(next++ % readings.size());
				reply((reading + "\r\n").getBytes());
				break;
			case 'g':
				long ticks = (long) (seconds * TICKS_PER_SECOND);
				reply(new byte[] {(byte) (ticks >> 24), (byte) (ticks >> 16), (byte) (ticks >> 8), (byte) ticks});
				break;
			case 'c':
				skip(3);
				break;
			case 'p':
				skip(2);
				break;
			case 'n':
			case 'm':
				skip(4);
				break;
			default:
				// 'x', 'X' and the rest are taken in without an answer
			}
		}
	}

	private static int read() throws IOException {
		int c = in.read();
		if (c >= 0) {
			System.err.println(c + " " + (c > 32 && c < 127 ? (char) c : ""));
		}
		return c;
	}

	private static void skip(int n) throws IOException {
		for (int i = 0; i < n; i++) {
			read();
		}
	}

	/**
	 * At the pace of a 9600-baud line, about a millisecond a byte.
	 */
	private static void reply(byte[] bytes) throws IOException, InterruptedException {
		for (byte b : bytes) {
			Thread.sleep(1);
			out.write(b);
			out.flush();
		}
	}
}
