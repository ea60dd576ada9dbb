/*
 * Holds a piano key's note number and name, with a hit test.
 */
package net.garvilia.tyche.ui.elements;

import com.badlogic.gdx.math.Vector2;

public class TCUIPianoKey {

	public int noteNumber;
	public String keyName;
	
	public TCUIPianoKey()
	{
		super();
		
		// noteNumber stays -1 until setNoteNumber sets it.
		noteNumber = -1;
	}
	
	public void setKeyName(String name)
	{
		keyName = name;
	}
	
	public int getNoteNumber()
	{
		return noteNumber;
	}
	
	public String getKeyName()
	{
		return keyName;
	}
	
	/**
	 * Ignores both arguments and reports every test as a hit.
	 */
	public boolean hitTest(Vector2 position, Vector2 size)
	{
		return true;
	}
	
	public void setNoteNumber(int number)
	{
		noteNumber = number;
	}
}
