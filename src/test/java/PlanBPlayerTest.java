/*
 * Tests the player against a local station server started once per class as a child process, whose
 * address goes into the planb.server property that the stream reads. A temp file supplies the song
 * title on the station's status page, so a test changes the shown song by rewriting it. Playback
 * is detected on the Java Sound source lines, not in the UI. One test relaunches this class
 * through main to check that closing the window ends the JVM.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the player against the station stand-in of stubs/; the pom sets the sound device stand-in.
 */
public class PlanBPlayerTest 
{
	private static final String JAVA = System.getProperty("java.home")+"/bin/java";
	private static Path titleFile;
	private static Process station;
	private static String server;

	@BeforeClass
	public static void startStation() throws Exception 
	{
		titleFile = Files.createTempFile("title", ".txt");
		int port = freePort();
		station = new ProcessBuilder(JAVA, "stubs/RadioServer.java", ""+port, "stubs/tone.mp3", titleFile.toString()).inheritIO().start();
		server = "http://localhost:"+port;
		System.setProperty("planb.server", server);
		// The station starts asynchronously, so connecting in a loop waits until it accepts;
		// otherwise the first test could connect before it listens.
		await(() -> { try (Socket s = new Socket("localhost", port)) { return true; } catch (Exception e) { return false; } }, "station up");
	}

	@AfterClass
	public static void stopStation() 
	{
		station.destroy();
	}

	@Test
	public void startOpensWindowAndPlays() throws Exception 
	{
		// the ticker replaces the welcome line only after a quarter-minute fetch
		while (LocalTime.now().getSecond() % 15 > 12 || LocalTime.now().getSecond() % 15 == 0) Thread.sleep(200);
		PlanBPlayerUI ui = new PlanBPlayerUI();
		Component[] c = ui.getContentPane().getComponents();
		assertTrue(((JLabel) c[0]).getIcon().getIconWidth() > 0);
		assertTrue(ui.getIconImage().getWidth(null) > 0);
		assertEquals("Welcome to Radio Plan B !!!", ((JLabel) c[1]).getText());
		assertEquals("Stop", ((JButton) c[2]).getText());
		await(PlanBPlayerTest::playing, "stream plays");
		close(ui);
	}

	@Test
	public void stopAndStartButton() throws Exception 
	{
		PlanBPlayerUI ui = new PlanBPlayerUI();
		JButton but = (JButton) ui.getContentPane().getComponent(2);
		await(PlanBPlayerTest::playing, "stream plays");
		// invokeAndWait runs the click on the event thread and returns after it, so the assertions
		// see its effect.
		SwingUtilities.invokeAndWait(but::doClick);
		assertEquals("Start", but.getText());
		assertFalse(playing());
		SwingUtilities.invokeAndWait(but::doClick);
		assertEquals("Stop", but.getText());
		await(PlanBPlayerTest::playing, "fresh stream plays");
		close(ui);
	}

	@Test
	public void tickerShowsCurrentSong() throws Exception 
	{
		Files.writeString(titleFile, "Radio Plan B test tone");
		PlanBPlayerUI ui = new PlanBPlayerUI();
		JLabel line = (JLabel) ui.getContentPane().getComponent(1);
		await(() -> line.getText().equals("Radio Plan B test tone"), "title shown");
		close(ui);
	}

	@Test
	public void longTitleAlternatesInHalves() throws Exception 
	{
		PlanBLaufschrift ticker = new PlanBLaufschrift(null);
		Files.writeString(titleFile, "Some Band With A Long Name - A Rather Long Song Title Here");
		ticker.getCurrentSong();
		// The 58-character title cycles between a first part of 42 characters, ending before a
		// space, and the remaining words.
		assertEquals("Some Band With A Long Name - A Rather Long", ticker.cycleText());
		assertEquals("Song Title Here", ticker.cycleText());
		assertEquals("Some Band With A Long Name - A Rather Long", ticker.cycleText());
	}

	@Test(timeout = 20000)
	public void unreachableStationAndEarlyStop() throws Exception 
	{
		// A port just freed has no listener, so both connections fail; the 20 s timeout bounds the
		// run otherwise.
		System.setProperty("planb.server", "http://localhost:"+freePort());
		try 
		{
			PlanBLaufschrift ticker = new PlanBLaufschrift(null);
			ticker.getCurrentSong();
			assertEquals("error in get current Song", ticker.cycleText());
			new PlanBStreamAudio().run();
		} 
		finally 
		{
			System.setProperty("planb.server", server);
		}
		// stop before run sets stopped, so run closes the connected stream without playing and no
		// line reaches a second.
		PlanBStreamAudio early = new PlanBStreamAudio();
		early.stop();
		early.run();
		assertFalse(playing());
	}

	@Test
	public void closingWindowEndsProcess() throws Exception 
	{
		Process p = new ProcessBuilder(JAVA, "-cp", System.getProperty("java.class.path"), "-Dplanb.server="+server, "PlanBPlayerTest")
				.inheritIO().start();
		// The wait is bounded at 30 s; exit value 0 shows the window close ended the process
		// normally.
		boolean ended = p.waitFor(30, TimeUnit.SECONDS);
		p.destroyForcibly();
		assertTrue("process ended", ended);
		assertEquals(0, p.exitValue());
	}

	/** Runs the program in a process of its own and closes its window once the stream plays. */
	public static void main(String[] args) throws Exception 
	{
		PlanBPlayer.main(args);
		await(PlanBPlayerTest::playing, "stream plays");
		// In this fresh process the player's window is taken as the first frame; WINDOW_CLOSING
		// acts like the user closing it.
		Frame f = Frame.getFrames()[0];
		f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
	}

	private static void close(PlanBPlayerUI ui) 
	{
		// Stopping the stream first keeps this test's sound line from counting as playing in later
		// tests.
		ui.stopThreadStream();
		ui.dispose();
	}

	private static int freePort() throws Exception 
	{
		try (ServerSocket s = new ServerSocket(0)) 
		{
			return s.getLocalPort();
		}
	}

	/** A sound line is open that has played over a second; jlayer's own device test plays 0.1 s. */
	private static boolean playing() 
	{
		// Every source line is cast to DataLine; over 1,000,000 microseconds means more than one
		// second played.
		for (Mixer.Info m : AudioSystem.getMixerInfo()) 
			for (Line l : AudioSystem.getMixer(m).getSourceLines()) 
				if (((DataLine) l).getMicrosecondPosition() > 1000000) return true;
		return false;
	}

	private static void await(BooleanSupplier done, String what) throws InterruptedException 
	{
		for (int i = 0; !done.getAsBoolean(); i++) 
		{
			// 250 checks 100 ms apart allow about 25 s before failing with the given message.
			assertTrue(what, i < 250);
			Thread.sleep(100);
		}
	}
}
