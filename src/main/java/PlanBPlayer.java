/**
 * Starts the player by creating and showing the window.
 */
public class PlanBPlayer 
{ 
	public static void main(String[] args) 
	{
		PlanBPlayerUI myUi = new PlanBPlayerUI();
		myUi.setVisible(true);
	}
}
