package com.belrofen.sysmanrcclient;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * A real VNC server for the tests: TigerVNC's Xvnc on a free loopback port, with a password file
 * and its screen painted one colour.
 */
class VncServer implements AutoCloseable {
	final int port;
	final String display;
	private final File dir;
	private final Process xvnc;
	private Process xev;

	VncServer(String password, String colour) throws Exception {
		dir = Files.createTempDirectory("xvnc").toFile();
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		int number = 50;
		while (new File("/tmp/.X11-unix/X" + number).exists() || new File("/tmp/.X" + number + "-lock").exists())
			number++;
		display = ":" + number;
		File pw = new File(dir, "pw");
		Process vncpasswd = new ProcessBuilder("vncpasswd", "-f").redirectOutput(pw).start();
		vncpasswd.getOutputStream().write((password + "\n").getBytes(StandardCharsets.UTF_8));
		vncpasswd.getOutputStream().close();
		vncpasswd.waitFor();
		xvnc = new ProcessBuilder("Xvnc", display, "-rfbport", Integer.toString(port), "-localhost",
				"-SecurityTypes", "VncAuth", "-PasswordFile", pw.getPath(), "-geometry", "640x480", "-depth", "24")
				.redirectErrorStream(true).redirectOutput(new File(dir, "log")).start();
		for (int i = 0; i < 100 && !x("xsetroot", "-solid", colour).isEmpty(); i++)
			Thread.sleep(100);
	}

	/**
	 * Runs an X client on the server's display; returns what it printed when it failed, else "".
	 */
	String x(String... command) throws IOException, InterruptedException {
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		builder.environment().put("DISPLAY", display);
		Process p = builder.start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return p.waitFor() == 0 ? "" : out + " ";
	}

	String pointer() throws IOException, InterruptedException {
		ProcessBuilder builder = new ProcessBuilder("xdotool", "getmouselocation");
		builder.environment().put("DISPLAY", display);
		return new String(builder.start().getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * Starts xev on the root window; what it prints goes to the returned file.
	 */
	File watchKeys() throws IOException {
		File out = new File(dir, "keys");
		ProcessBuilder builder = new ProcessBuilder("xev", "-root", "-event", "keyboard").redirectOutput(out);
		builder.environment().put("DISPLAY", display);
		xev = builder.start();
		return out;
	}

	@Override
	public void close() throws Exception {
		if (xev != null)
			xev.destroy();
		xvnc.destroy();
		xvnc.waitFor(5, TimeUnit.SECONDS);
	}
}
