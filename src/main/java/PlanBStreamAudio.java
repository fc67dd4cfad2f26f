import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javazoom.jl.player.Player;

/**
 * Plays the station's MP3 stream on its own thread until stop is called.
 */
public class PlanBStreamAudio implements Runnable 
{	
	private Player player;
	private volatile boolean stopped;
	
	public void run() 
	{
		try 
		{
			URLConnection con = new URL(System.getProperty("planb.server", "http://203.0.113.10:8400")+"/stream").openConnection();
			// without timeouts a station that stops answering would hold this thread for good
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			InputStream in = con.getInputStream();
			synchronized(this) 
			{
				// stop may have come while the stream was connecting
				if(stopped) 
				{
					in.close();
					return;
				}
				player = new Player(in);
			}
			player.play();
		} 
		catch (Exception e) 
		{
			if(!stopped) System.err.println("error in play stream: "+e);
		}
	}
	
	public synchronized void stop() 
	{
		stopped = true;
		if(player != null) player.close();
	}
}
