/*
 * Builds an always-on-top window with a banner, a song-title label and a Start/Stop button, and
 * controls the audio stream thread. The constructor starts streaming and schedules the title
 * ticker once per second. The button and the window-close handler both consult isRunning, which
 * startThreadStream and stopThreadStream keep in step with whether a stream thread exists.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Timer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class PlanBPlayerUI extends JFrame 
{	
	private PlanBStreamAudio mp;
	private JButton but1;
	private ImageIcon image,icon;
	private Thread mpt;
	private JLabel songinfo ;
	/**
	 * True while mp and mpt hold a stream; stopThreadStream dereferences both, so it must only run
	 * while this is true.
	 */
	private boolean isRunning ;
	
	public PlanBPlayerUI() 
	{
		but1 = new JButton("Stop");
		image = new ImageIcon(getClass().getResource("res/banner.png"));
		icon = new ImageIcon(getClass().getResource("res/icon64.png"));
		songinfo = new JLabel("Welcome to Radio Plan B !!!");
		isRunning=true;
		
		setTitle("Radio PlanB - JavaPlayer");
		setAlwaysOnTop(true);
		setIconImage(icon.getImage());
		setBounds(0, 0, 300, 220);
		setResizable(false);
		getContentPane().setBackground(new Color(254, 90, 31));
		
		addWindowListener(new WindowAdapter() 
		{
		   public void windowClosing(WindowEvent windowEvent) 
			{
				// Stops the stream only when one is running, then exits the JVM.
				if(isRunning) stopThreadStream();	  
			   	System.exit(0);
			}
		});	

		but1.setBackground(new Color(249, 218, 42));
		but1.setOpaque(true);
		but1.setBorderPainted(false);

		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		JLabel imageLabel = new JLabel(image);	
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.2;
		c.insets = new Insets(5, 5, 5, 5);
		
		but1.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				// The button shows the next action, so it reads Stop while playing.
				if(isRunning) 
				{
					stopThreadStream(); 
					but1.setText("Start");
				}
				else 
				{
					startThreadStream(); 
					but1.setText("Stop");
				}
			}
		});
	
		c.gridx = 0;
		c.gridy = 0;
		add(imageLabel,c);

		c.gridx = 0;
		c.gridy = 1;
		songinfo.setBackground(new Color(249, 218, 42));
		songinfo.setOpaque(true);
		songinfo.setFont(new Font("Monospaced", Font.PLAIN, 10));
		add(songinfo,c);
		
		c.gridx = 0;
		c.gridy = 2;
		add(but1,c);
		startThreadStream();
		Timer myTimer = new Timer();
		myTimer.schedule(new PlanBLaufschrift(this),0,1*1000);
	}
		
	public void startThreadStream() 
	{
		// Each start creates a fresh stream object and thread, because stopThreadStream drops the
		// old ones.
		mp = new PlanBStreamAudio();
		mpt = new Thread(mp);
		mpt.start();
		isRunning=true;
	}
	
	public void stopThreadStream() 
	{
		mpt.interrupt();
		mp.stop();
		mp=null;
		mpt=null;
		isRunning=false;
	}
		
	public void setSongTitle(String s) 
	{
		songinfo.setText(s);
	}
}
