/*
 * Polls the station's web page for the current song title and shows it in the player window, split
 * into two halves that alternate when the title is long. A Timer calls run once per second. At
 * seconds 00, 15, 30 and 45, getCurrentSong fetches and parses the page into songtext1 and
 * songtext2, and at every fifth second cycleText returns whichever half is due.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimerTask;

public class PlanBLaufschrift extends TimerTask 
{	
	private PlanBPlayerUI ui;
	private SimpleDateFormat df_sec;
	private boolean debug;
	/**
	 * Halves shown in turn; both hold the same text when no split was made.
	 */
	private String songtext1,songtext2;
	/**
	 * 0 means songtext1 is next, 1 means songtext2.
	 */
	private int cycle;
	
	public PlanBLaufschrift(PlanBPlayerUI callback) 
	{
		df_sec = new SimpleDateFormat("ss");
		debug = false;
		cycle = 0;
		ui = callback;
		songtext1= "Welcome to Radio Plan B !!!";
		songtext2= "Welcome to Radio Plan B !!!";
	}

	public void run() 
	{
		Date myDate = new Date();
		
		// The pattern always gives two digits, so each contains check matches just that second;
		// fetching before displaying lets a fresh title show on the same tick.
		if (df_sec.format(myDate).contains("00") || df_sec.format(myDate).contains("15") || df_sec.format(myDate).contains("30") || df_sec.format(myDate).contains("45")) 
		{
			getCurrentSong();
		}
		
		if (df_sec.format(myDate).contains("00") || df_sec.format(myDate).contains("05") || df_sec.format(myDate).contains("10")|| df_sec.format(myDate).contains("15") 
		|| df_sec.format(myDate).contains("20") || df_sec.format(myDate).contains("25") || df_sec.format(myDate).contains("30") || df_sec.format(myDate).contains("35") 
		|| df_sec.format(myDate).contains("40")|| df_sec.format(myDate).contains("45") || df_sec.format(myDate).contains("50") || df_sec.format(myDate).contains("55")) 
		{	
			ui.setSongTitle(cycleText());
		}
	}

	public void getCurrentSong() 
	{
		if(debug)System.out.println("Debug: Checking Song start");
		String url = System.getProperty("planb.server", "http://203.0.113.10:8400")+"/";
		String myret="";
		HttpURLConnection con = null;
		try 
		{
			con = (HttpURLConnection) new URL(url).openConnection();
			// without timeouts a station that stops answering would block the timer thread for good
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			con.setRequestMethod("GET");
			con.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 11_2_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/89.0.4389.114 Safari/537.36");
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String inputLine;
			StringBuffer response = new StringBuffer();
			while ((inputLine = in.readLine()) != null) 
			{
				response.append(inputLine);
			}
			if(debug)System.out.println("Debug: ResponseCode:"+con.getResponseCode());
			myret = response.toString();
			in.close();
			if(debug)System.out.println("Debug: ResponseContent:"+myret);
		} 
		catch (Exception e) 
		{
			// The message then goes through parsing and is shown, since it holds no song marker.
			myret = "error in get current Song";
		}	
		finally 
		{
			// also after a failed read, which skips in.close()
			if(con != null) con.disconnect();
		}
		if(debug)System.out.println("Debug: Parse Response");
		// the title sits between the end of the song link's opening tag and "</a>"
		int posbegin = myret.lastIndexOf("currentsong?sid=1")+19;
		int posend = posbegin-1;
		if(posbegin >= 19 && posbegin <= myret.length())
			posend = posbegin+myret.substring(posbegin, myret.length()).indexOf("</a>");	
		// Without "</a>" posend is posbegin-1, so myret stays whole.
		if(posend >= posbegin) myret = myret.substring(posbegin, posend);
		if(debug)System.out.println("Debug: Return: "+myret);
		// A 60-character title whose last space within the first 47 characters is at index 40
		// splits into characters 0 to 39 and 41 onward.
		if(myret.length()>48 && myret.substring(0, 47).lastIndexOf(" ")>=0) 
		{
			if(debug)System.out.println("Debug: Last space index:"+myret.substring(0, 47).lastIndexOf(" "));
			songtext1=myret.substring(0, myret.substring(0, 47).lastIndexOf(" "));
			songtext2=myret.substring(myret.substring(0, 47).lastIndexOf(" ")+1);
		}
		else 
		{
			songtext1=myret;
			songtext2=myret;
		}
		if(debug)System.out.println("Debug: Checking Song end");
	}		
	
	public String cycleText() 
	{
		if(cycle==0) 
		{
			cycle=1;
			return songtext1;
		}
		else 
		{
			cycle=0;
			return songtext2;
		}
	}
}
