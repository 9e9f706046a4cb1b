class GameState 
{	
	/**
	 * All fields start at zero and jumping at false.
	 */
	int        x, y, dx, dy, frame; //position and movement details
	boolean    jumping = false;		//is jumping or not?

	public GameState()
	{		
	}
}
