/*
 * Copies the draw files into a temporary folder so that tests can add lines without touching
 * stubs/draws. It then starts the server on a free port, waits for its first line of output and
 * routes the JVM's plain HTTP through it as a proxy; stop ends the process and clears those
 * settings.
 */
package com.nornenex.lottery;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Runs stubs/LotterySites.java as a child process over a copy of stubs/draws and points the JVM's
 * HTTP proxy at it.
 */
public class SitesStandIn {
	public final File draws;
	private final Process process;

	public SitesStandIn() throws IOException {
		draws = Files.createTempDirectory("draws").toFile();
		for (File f : new File("stubs/draws").listFiles()) {
			Files.copy(f.toPath(), new File(draws, f.getName()).toPath());
		}
		int port;
		// Port 0 lets the system pick a free port; the socket is closed again so that the child
		// can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// Runs the source file directly with the same Java installation that runs the tests.
		String java = System.getProperty("java.home") + "/bin/java";
		process = new ProcessBuilder(java, "stubs/LotterySites.java", "" + port, draws.getPath())
				.redirectErrorStream(true).start();
		// Blocks until the child prints its first line, on stdout or stderr since the two are
		// merged; null means the output closed first.
		String started = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		if (started == null) {
			throw new IOException("stand-in did not start");
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	/** The draws of a lottery, newest first, each split into date, term and codes. */
	public String[] newest(String lottery) throws IOException {
		return lines(lottery).get(0).split(" ");
	}

	public List<String> lines(String lottery) throws IOException {
		return Files.readAllLines(new File(draws, lottery + ".txt").toPath(), StandardCharsets.UTF_8);
	}

	public void addNewest(String lottery, String line) throws IOException {
		List<String> lines = lines(lottery);
		lines.add(0, line);
		Files.write(new File(draws, lottery + ".txt").toPath(), lines, StandardCharsets.UTF_8);
	}

	public void stop() {
		process.destroy();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}
}
