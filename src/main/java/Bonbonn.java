import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class Bonbonn extends MIDlet implements CommandListener
{
	Display      display;
	Command      resumeCommand, pauseCommand, mainMenuCommand, returnCommand, exitCommand;
	Form         introForm; //help information
	boolean      started = false;
	GameCanvas   game;			
	
	public void startApp() 
	{
		// startApp runs again after each pause, so the guard builds the canvas, commands and form
		// only once and later calls just show the game.
		if ( !started ) {
/*
			Create the game canvas
*/
			display = Display.getDisplay(this); //construct the display object 
			game    = new GameCanvas(this);    
/*
Create game commands 
*/
			returnCommand   = new Command("Return",    Command.BACK, 1);
			mainMenuCommand	= new Command("Main Menu", Command.SCREEN, 1);
			exitCommand		= new Command("Exit",      Command.SCREEN, 1);	
			resumeCommand   = new Command("Resume",    Command.BACK, 1); //the resume state
			pauseCommand	= new Command("Pause",     Command.BACK, 1); //pause command shown while the game runs
			game.addCommand(mainMenuCommand);
			game.addCommand(exitCommand);
			game.addCommand(pauseCommand);
			game.setCommandListener(this);
/*
* Build the introduction form
 */
			introForm = new Form("Bon Bonn's Introduction");
			introForm.append("Press '1' to jump to left front");
			introForm.append("\nPress '2' to jump to front");
			introForm.append("\nPress '3' to jump to right front");
			introForm.append("\n\nBon Bonn is a lovely little white monkey living in beautiful countryside. For the sake of delicious strawberries, he starts his adventure. ");
			introForm.append("\n\nThe trip begins from a river full of ice floes! For refreshing his energy, Bon Bonn must jump quickly to ice floes with strawberries or cakes. Please help poor little Bon Bonn to escape from dangers and guide him to join his best friend, Dum Dumm, the little turtle.");
			introForm.append("\n\nTo make friend with Bon Bonn, please visit www.jungle-fun.example");
			introForm.addCommand(returnCommand);		
			introForm.setCommandListener(this);

			started = true;
		}
		display.setCurrent(game);
	} 

	/**
	 * Commands are matched by identity, so only the objects created in startApp trigger these
	 * branches.
	 */
	public void commandAction(Command c, Displayable s) 
	{		
	//This method handles all the command menu events.
		if (c == pauseCommand) //check if pause button have been pressed and change button meaning
		{		
			game.stopLoop();
			// Pause and Resume swap places, so the canvas carries only one of the two at a time.
			game.removeCommand(pauseCommand);
			game.addCommand(resumeCommand);
		}
		else if (c == resumeCommand) 
		{
			game.startLoop();
			game.removeCommand(resumeCommand);
			game.addCommand(pauseCommand);
		}

		if (c == exitCommand) //check if exit button have been pressed and exit
		{
			// destroyApp clears the display and calls notifyDestroyed itself.
			destroyApp(true);
		}
		
		if (c == mainMenuCommand) //check if mainMenu button have been pressed
		{		
			// Main Menu and Return both lead to the same reset game with state 2.
			display.setCurrent(game);
			game.resetGame(); //reset the game
			game.state = 2;    //set the game state
		}

		if (c == returnCommand) //check if return button have been pressed and return to game
		{		
			display.setCurrent(game);  //set the game canvas back to current
			game.resetGame(); //reset the game
			game.state = 2;     //set the game state
		}
	}

	public void showIntroduction()
	{
		// display and introForm are only set by the first startApp, so this must not be called
		// before it.
		display.setCurrent(introForm); //show a form to introduce the application (help)
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional) 
	{
		display.setCurrent(null);
		notifyDestroyed();
	}
}
