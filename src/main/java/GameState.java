class GameState 
{	
	/**
	 * All fields start at zero and inUse at false.
	 */
	int        x, y, stepY, type, stepX; //position, type and the step of each move
	boolean    inUse = false;		//in use or free?

	public GameState()
	{		
	}
}
