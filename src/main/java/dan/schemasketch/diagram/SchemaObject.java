/*
 * Base type for drawn diagram items; it holds a path and a save ID and requires methods for
 * drawing, type and save string.
 */
package dan.schemasketch.diagram;

import android.graphics.Canvas;

import dan.schemasketch.enums.ObjectType;
import dan.schemasketch.main.MyPath;

public abstract class SchemaObject
{
	protected String saveID = "";
	protected MyPath path;
	
	protected SchemaObject(MyPath path)
	{
		this.path = path;
	}
	
	public String getID()
	{
		// super.hashCode() calls Object.hashCode directly, so a subclass's hashCode override does
		// not change the ID.
		return super.hashCode()+"";
	}
	
	public String getSaveID()
	{
		return saveID;
	}
	
	public MyPath getPath()
	{
		return path;
	}
	
		// ABSTRACT METHODS
	public abstract void draw(Canvas c);
	public abstract ObjectType getType();
	public abstract String toSaveString();
}
