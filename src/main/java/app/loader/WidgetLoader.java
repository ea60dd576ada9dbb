/*
 * Builds view widgets from an XML layout raw resource and fits them to a target size. While a pull
 * parser walks the document, the root-class widget only feeds its geometry property into bounds,
 * the design size; every other widget entry is resolved by class name through reflection,
 * labelled, left to parse its own XML and kept if that succeeds. Each kept widget is then scaled
 * by target size over design size, built, and attached to the given GroupNode or Scene.
 */
package app.loader;

import android.content.Context;
import android.graphics.Rect;

import app.core.Engine;
import app.scene2.Scene;
import app.scene.node.GroupNode;
import app.res.shader.ShaderProgram;
import app.ui2.BaseView;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class WidgetLoader extends AssetLoader
{
	// Variables
	public Rect bounds = null;
	/**
	 * Supplies both the raw resource stream and the class loader for widget lookup; release sets
	 * it to null, after which loadWidgets can no longer run.
	 */
	public Context context;
	public Engine owner;
	
	
	// Constructor
	public WidgetLoader(Context context, Engine owner)
	{
		super();
		
		this.context = context;
		this.owner = owner;
		
		// Default design size for layouts with no geometry property; right and bottom hold a width
		// and height rather than edge coordinates, because readGeometry stores the width and
		// height values there.
		bounds = new Rect();
		bounds.left = 0;
		bounds.top = 0;
		bounds.right = 800;
		bounds.bottom = 480;
	}
	
	// Methods
	private BaseView createWidget(String widgetName)
	{
		Class widgetClass = loadWidgetClass(widgetName);
	    if (widgetClass == null) return null;
	    return instantiateWidget(widgetClass);
	}
	
	public ArrayList<BaseView> loadWidgets(int resource, ShaderProgram source, GroupNode container, int width, int height)
	{
		InputStream stream = context.getResources().openRawResource(resource);
		
		ArrayList<BaseView> elements = new ArrayList<BaseView>();
		
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		    factory.setNamespaceAware(false);
		    XmlPullParser parser = factory.newPullParser();
		    
		    parser.setInput(new InputStreamReader(stream));
		    
		    int event;
		    boolean skip = false;
		    
		    event = parser.getEventType();
		    
		    while(event != XmlPullParser.END_DOCUMENT)
		    {
		    	skip = false;
		    	
		    	switch(event)
		    	{
					case XmlPullParser.START_DOCUMENT:
						
						break;
					
		    		case XmlPullParser.START_TAG:
		    			
		    			if(parser.getName().equals("widget"))
		    			{
		    				String type = parser.getAttributeValue(null, "class");
		    				String label = parser.getAttributeValue(null, "name");
		    				
		    				// A widget tag lacking a class attribute gives null here and throws;
		    				// the outer catch then ends parsing, but widgets already collected are
		    				// still built and returned.
		    				if(type.compareTo("QWidget") == 0)
		    				{
		    					// The root QWidget supplies the reference geometry
		    					parser.next();
		    					// readWidget stops on the next widget start tag without consuming
		    					// it, so the event is re-read and skip stops the loop end from
		    					// stepping past that tag.
		    					readWidget(parser);
		    					
		    					event = parser.getEventType();
		    					skip = true;
		    				}
		    				else
		    				{
		    					BaseView element = createWidget(type);
		    					
		    					if(element != null)
		    					{
		    						element.setLabel(label);
		    						
		    						// The widget reads its own properties from the parser
		    						// positioned on its start tag; only widgets reporting true are
		    						// kept.
		    						if(element.parseXml(parser) == true) elements.add(element);
			    				}
		    				}
		    			}
		    			
		    			break;
		    	}
		    	
		    	if(skip == false) event = parser.next();
		    }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try { stream.close(); } catch(Exception ignore) {}
		}
		
		// Create Elements
		float ratioH = (float)width / (float)bounds.right;
		// A 1600x960 target over the default 800x480 gives ratioH 2.0 and ratioV 2.0; a 1280x720
		// target gives 1.6 and 1.5.
		float ratioV = (float)height / (float)bounds.bottom;
		
		// Each widget is scaled before its sprites are built and built before it is attached, so
		// the attached view already carries scaled positions.
		for(int i = 0; i < elements.size(); i++)
		{
			BaseView element = elements.get(i);
			
			// Scale Position
			element.onInput(width, height, ratioH, ratioV);
			
			// Create Sprites
			element.buildView(context, owner, source);
			
			// Attach Elements to Container
			element.attachModel(owner, container);
		}
		
		return elements;
	}
	
	/**
	 * Same as the GroupNode overload except widgets are attached with attachSprite to a Scene.
	 */
	public ArrayList<BaseView> loadWidgets(int resource, ShaderProgram source, Scene container, int width, int height)
	{
		InputStream stream = context.getResources().openRawResource(resource);
		
		ArrayList<BaseView> elements = new ArrayList<BaseView>();
		
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		    factory.setNamespaceAware(false);
		    XmlPullParser parser = factory.newPullParser();
		    
		    parser.setInput(new InputStreamReader(stream));
		    
		    int event;
		    boolean skip = false;
		    
		    event = parser.getEventType();
		    
		    while(event != XmlPullParser.END_DOCUMENT)
		    {
		    	skip = false;
		    	
		    	switch(event)
		    	{
					case XmlPullParser.START_DOCUMENT:
						
						break;
					
		    		case XmlPullParser.START_TAG:
		    			
		    			if(parser.getName().equals("widget"))
		    			{
		    				String type = parser.getAttributeValue(null, "class");
		    				String label = parser.getAttributeValue(null, "name");
		    				
		    				if(type.compareTo("QWidget") == 0)
		    				{
		    					// The root QWidget supplies the reference geometry
		    					parser.next();
		    					readWidget(parser);
		    					
		    					event = parser.getEventType();
		    					skip = true;
		    				}
		    				else
		    				{
		    					BaseView element = createWidget(type);
		    					
		    					if(element != null)
		    					{
		    						element.setLabel(label);
		    						
		    						if(element.parseXml(parser) == true) elements.add(element);
			    				}
		    				}
		    			}
		    			
		    			break;
		    	}
		    	
		    	if(skip == false) event = parser.next();
		    }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try { stream.close(); } catch(Exception ignore) {}
		}
		
		// Create Elements
		float ratioH = (float)width / (float)bounds.right;
		float ratioV = (float)height / (float)bounds.bottom;
		
		// Same scale, build, attach order as the GroupNode overload; only the attachSprite call
		// differs.
		for(int i = 0; i < elements.size(); i++)
		{
			BaseView element = elements.get(i);
			
			// Scale Position
			element.onInput(width, height, ratioH, ratioV);
			
			// Create Sprites
			element.buildView(context, owner, source);
			
			// Attach Elements to Container
			element.attachSprite(owner, container);
		}
		
		return elements;
	}
	
	private Class loadWidgetClass(String name)
	{
		ClassLoader thisClassLoader = context.getClassLoader();
	    
		Class loadedClass = null;
		
	    // Widget names resolve inside the net.garvilia.tyche.ui.elements package; a missing class
	    // returns null.
	    try { loadedClass = thisClassLoader.loadClass("net.garvilia.tyche.ui.elements." + name); } catch(ClassNotFoundException ignore) {}
	    
	    return loadedClass;
	}
	
	/**
	 * Requires a public constructor taking one String, which always receives the same fixed value;
	 * a missing constructor, any exception during construction, or a result that is not a BaseView
	 * all yield null.
	 */
	private BaseView instantiateWidget(Class classType)
	{
		BaseView element = null;
		
		try
		{
			Class ctorArgument[] = new Class[1];
		    ctorArgument[0] = String.class;
		    Constructor ctor = classType.getConstructor(ctorArgument);
		    Object ctorArgList[] = new Object[1];
		    ctorArgList[0] = new String("reflected");
		    Object created = ctor.newInstance(ctorArgList);
		    
		    if(created instanceof BaseView)
		    {
		    	element = (BaseView)created;
		    }
		}
		catch(Exception ignore) {}
		
		return element;
	}
	
	/**
	 * Reads the x, y, width and height child elements into left, top, right and bottom, returning
	 * true at the first closing property tag; it returns false if the document ends first or an
	 * exception occurs, such as non-numeric text in parseInt, leaving values already written in
	 * place.
	 */
	private boolean readGeometry(XmlPullParser parser, Rect bounds)
	{
		try
		{
		    int event;
		    int param = -1;
		    int value = 0;
		    
		    event = parser.getEventType();
		    
		    while(event != XmlPullParser.END_DOCUMENT)
		    {
		    	switch(event)
		    	{
					case XmlPullParser.START_DOCUMENT:
						
						break;
						
		    		case XmlPullParser.START_TAG:
		    			
		    			param = -1;
		    			
		    			if(parser.getName().equals("x")) param = 0;
		    			else if(parser.getName().equals("y")) param = 1;
		    			else if(parser.getName().equals("width")) param = 2;
		    			else if(parser.getName().equals("height")) param = 3;
		    			
		    			if(param != -1)
		    			{
		    				value = Integer.parseInt(parser.nextText());
		    				
		    				switch(param)
		    				{
		    					case 0: bounds.left = value; break;
		    					case 1: bounds.top = value; break;
		    					case 2: bounds.right = value; break;
		    					case 3: bounds.bottom = value; break;
		    				}
		    			}
		    			
		    			break;
		    			
		    		case XmlPullParser.END_TAG:
		    			
		    			if(parser.getName().equals("property")) return true;
		    			
		    			break;
		    	}
		    	
		    	event = parser.next();
		    }
		}
		catch(Exception e) {}
		
		return false;
	}
	
	/**
	 * Scans forward from just after the root widget tag, passing each property named geometry to
	 * readGeometry, and returns true on reaching the next widget start tag, leaving the parser
	 * there; false at document end or on an exception.
	 */
	private boolean readWidget(XmlPullParser parser)
	{
		try
		{
		    int event;
		    
		    event = parser.getEventType();
		    
		    while(event != XmlPullParser.END_DOCUMENT)
		    {
		    	switch(event)
		    	{
					case XmlPullParser.START_DOCUMENT:
						
						break;
						
		    		case XmlPullParser.START_TAG:
		    			
		    			if(parser.getName().equals("widget")) return true;
		    			else if(parser.getName().equals("property"))
		    			{
		    				// A property tag without a name attribute yields null and throws here,
		    				// which is caught and ends the scan with false.
		    				if(parser.getAttributeValue(null, "name").equals("geometry"))
		    				{
		    					readGeometry(parser, bounds);
		    				}
		    			}
		    			
		    			break;
		    	}
		    	
		    	event = parser.next();
		    }
		}
		catch(Exception e) {}
		
		return false;
	}

	/**
	 * After release, loadWidgets would dereference the null context, so this must be the last call
	 * on the loader.
	 */
	public void release()
	{
		context = null;
		owner = null;
	}
}
