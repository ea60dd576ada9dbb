/*
 * Momentary button: a press inside its rectangle sets toggled and pressed, a release clears them,
 * and the texture offset's u is 0.5 while held and 0 otherwise.
 */
package net.garvilia.tyche.ui.elements;

import com.badlogic.gdx.math.Vector2;

public class TCUIPressButton extends TCUIButton
{
	public TCUIPressButton (String name)
	{
		super(name);
	}
	
	@Override
	public void onKey (int action, int x, int y)
	{
		Vector2 pos 		= this.position;
		float left 			= pos.x;
		float right 		= pos.x + this.size.x;
		float top 			= pos.y;
		float bottom 		= pos.y + this.size.y;
		float fx 			= ((float) x);
		float fy 			= ((float) y);
		
		// Action 0 outside the bounds leaves the state unchanged; any action still refreshes the
		// texture offset.
		if (action == 0)
		{
			if ((fx >= left) && (fx < right))
			{
				if ((fy >= top) && (fy <= bottom))
				{
					this.toggled = true;
					this.pressed = true;
				}
			}
		}
		else if (action == 1)
		{
			this.pressed = false;
			this.toggled = false;
		}
		
		if (this.toggled)
		{
			this.mesh.textureOffset[0] = 0.5f;
		}
		else
		{
			this.mesh.textureOffset[0] = 0.0f;
		}
	}
}
