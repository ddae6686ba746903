package unnamed;

import javax.microedition.lcdui.Displayable;

/********************************************************************************

  interface  ScreenHolder
  -----------------------

  details:
  interface holding a screen on demand

  usage:
    caller can get the screen and hide it

  input: Screen = getScreen();
  output: hide();
*********************************************************************************/

public interface ScreenHolder
{
	/**
	 * Hides the held screen.
	 */
	public void hide();

	/**
	 * Returns the held screen, which the caller can then show.
	 */
	public Displayable getScreen ();
}
