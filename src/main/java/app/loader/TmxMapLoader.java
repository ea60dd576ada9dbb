/*
 * Parses a tile map in XML form into a Book kept in the map field, then wraps it in a renderable
 * node. loadMap reads either an asset directory plus a file name or a raw resource id. It builds
 * the Book from the map, tileset, image, layer and tile tags in document order. The loadEntity
 * overloads call loadMap, build a SpriteGridActor from map with the engine and a shader, and
 * attach it through a new ModelNode to a GroupNode or a Scene.
 */
package app.loader;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import app.core.Engine;
import app.document.Book;
import app.document.IntBuffer2;
import app.document.TextItem;
import app.render.SpriteGridActor;
import app.scene.node.GroupNode;
import app.scene.node.ModelNode;
import app.scene2.Scene;
import app.res.shader.ShaderProgram;

import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TmxMapLoader extends AssetLoader {
	
	public Context context = null;
	public Engine resources = null;
	public Rect bounds = null;
	/**
	 * Result of the latest loadMap; loadEntity reads it right after a successful load.
	 */
	public Book map = null;
	
	public TmxMapLoader (Context c, Engine r) {
		
		context = c;
		resources = r;
		bounds = new Rect();
		bounds.left = 0;
		bounds.top = 0;
		bounds.right = 800;
		bounds.bottom = 480;
	
	}

	public void 	release () {
		context = null;
		resources = null;
		map = null;
	}

	/**
	 * Extension-free file name, split like getFileName and logged at error level under the tag
	 * FILE; "tiles/terrain.png" gives "terrain".
	 */
	public String getMapName (String arg0) {
		String [] tokens = null;
		tokens = arg0.split("\\\\");
		if (tokens.length == 1) {
			tokens = arg0.split("/");
		}
		String [] file = tokens[tokens.length-1].split("\\.");
		Log.e("FILE", file[0]);
		return file[0];
	}

	/**
	 * Slashes are split only when no backslash occurs; "img/a.png" gives "a.png".
	 */
	public String getFileName(String arg0) {
		String [] tokens = null;
		tokens = arg0.split("\\\\");
		if (tokens.length == 1) {
			tokens = arg0.split("/");
		}
		return tokens[tokens.length-1];
	}

	/**
	 * Returns false when the asset a + "/" + b cannot be opened or any parse error occurs, and
	 * true once END_DOCUMENT is reached.
	 */
	public boolean loadMap (String a , String b) {

		InputStream stream;
		try {
			stream = context.getAssets().open(a+"/"+b);
		} catch (Exception ex) {
			return false;
		}

		try {
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
			pullParserFactory.setNamespaceAware(false);
			XmlPullParser parser = pullParserFactory.newPullParser();

			parser.setInput(new InputStreamReader(stream));
			final String emptyNS = "";

			int eventType = parser.getEventType();
			
			TextItem set = null;
			IntBuffer2 grid = null;

			// Tags must come in order: map, then a tileset before its image and a layer before its
			// tiles. Otherwise set or grid is null and the caught NullPointerException returns
			// false; a tileset or layer before any map tag throws, or joins the Book left by an
			// earlier load.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();

					if (name.equalsIgnoreCase("map")) {
						map = new Book();
						map.setPageSize(
								Integer.parseInt(parser.getAttributeValue(emptyNS,"width")),
								Integer.parseInt(parser.getAttributeValue(emptyNS,"height"))
						);					
						map.setCursor(
								Integer.parseInt(parser.getAttributeValue(emptyNS,"tilewidth")),
								Integer.parseInt(parser.getAttributeValue(emptyNS,"tileheight"))
						);		
						
					} else if (name.equalsIgnoreCase("tileset")) {
						set = new TextItem();
						// The tileset joins the Book before its attributes are parsed, so a bad
						// attribute still leaves it attached.
						map.addEntry(set);

						set.setIndex(
								Integer.parseInt(parser.getAttributeValue(emptyNS,"firstgid" ))
						);

						set.setLabel(
								parser.getAttributeValue(emptyNS,"name")
						);

						set.setOrigin(
								Integer.parseInt(parser.getAttributeValue(emptyNS,"tilewidth")),
								Integer.parseInt(parser.getAttributeValue(emptyNS,"tileheight"))
						);

					} else if (name.equalsIgnoreCase("image")) {
						// Only the file name of source is kept and joined to the directory a, so a
						// = "maps" with source "../gfx/tiles.png" gives "maps/tiles.png".
						set.setTextBox (	
								(a+"/"+getFileName(parser.getAttributeValue(emptyNS,"source"))),
								Integer.parseInt(parser.getAttributeValue(emptyNS,"width" )),
								Integer.parseInt(parser.getAttributeValue(emptyNS,"height")),
								true
						); 
					} else if (name.equalsIgnoreCase("layer")) {
						grid = new IntBuffer2();
						map.addPage(grid);
						grid.setLabel(parser.getAttributeValue(emptyNS,"name"));
						grid.allocate(
								Integer.parseInt(parser.getAttributeValue(emptyNS,"width" )),
								Integer.parseInt(parser.getAttributeValue(emptyNS,"height"))
						);
					
					} else if (name.equalsIgnoreCase("tile" )) {
						// Each tile adds one gid to the most recent layer, in document order.
						grid.append(
								Integer.parseInt(parser.getAttributeValue(emptyNS,"gid"))
						);
					}
				}
				eventType = parser.next();
			}
	}
	catch (Exception e) {
		e.printStackTrace();
		return false;
	}
	finally {
		try { stream.close(); } catch (Exception ignored) {}
	}
	return true;

}

/**
 * Same parse from a raw resource, except that the image goes to setTextSize with its
 * extension-free base name rather than a directory-joined path.
 */
public boolean loadMap (int idResource) {

	InputStream stream = context.getResources().openRawResource(idResource);

	try {
		XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
		pullParserFactory.setNamespaceAware(false);
		XmlPullParser parser = pullParserFactory.newPullParser();

		parser.setInput(new InputStreamReader(stream));
		final String emptyNS = "";

		int eventType = parser.getEventType();

		TextItem set = null;
		IntBuffer2 grid = null;

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.END_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String name = parser.getName();

				if (name.equalsIgnoreCase("map")) {
					map = new Book();
					map.setPageSize(
							Integer.parseInt(parser.getAttributeValue(emptyNS,"width")),
							Integer.parseInt(parser.getAttributeValue(emptyNS,"height"))
					);					
					map.setCursor(
							Integer.parseInt(parser.getAttributeValue(emptyNS,"tilewidth")),
							Integer.parseInt(parser.getAttributeValue(emptyNS,"tileheight"))
					);		
					
				
				} else if (name.equalsIgnoreCase("tileset")) {
					set = new TextItem();
					map.addEntry(set);

					set.setIndex(
							Integer.parseInt(parser.getAttributeValue(emptyNS,"firstgid" ))
					);

					set.setLabel(
							parser.getAttributeValue(emptyNS,"name")
					);

					set.setOrigin(
							Integer.parseInt(parser.getAttributeValue(emptyNS,"tilewidth")),
							Integer.parseInt(parser.getAttributeValue(emptyNS,"tileheight"))
					);

				} else if (name.equalsIgnoreCase("image")) {
					set.setTextSize (	
							getMapName(parser.getAttributeValue(emptyNS,"source")),
							Integer.parseInt(parser.getAttributeValue(emptyNS,"width" )),
							Integer.parseInt(parser.getAttributeValue(emptyNS,"height"))
					); 
				} else if (name.equalsIgnoreCase("layer")) {
					grid = new IntBuffer2();
					map.addPage(grid);
					grid.setLabel(parser.getAttributeValue(emptyNS,"name"));
					grid.allocate(
							Integer.parseInt(parser.getAttributeValue(emptyNS,"width" )),
							Integer.parseInt(parser.getAttributeValue(emptyNS,"height"))
					);

				} else if (name.equalsIgnoreCase("tile" )) {
					grid.append(
							Integer.parseInt(parser.getAttributeValue(emptyNS,"gid"))
					);
				}
			}
			eventType = parser.next();
		}
	}
	catch (Exception e) {
		e.printStackTrace();
		return false;
	}
	finally {
		try { stream.close(); } catch (Exception ignored) {}
	}
	return true;
}


/**
 * Returns null without changing scene when loadMap fails; otherwise it builds the actor from the
 * map just loaded and adds the node as a child of scene.
 */
public ModelNode loadEntity(String a, String b, ShaderProgram metrix, GroupNode scene, int northern, int eastern) {
	if(!loadMap(a,b)) return null;
	ModelNode me = new ModelNode();
	
	SpriteGridActor m = new SpriteGridActor();
	
	m.loadTileSet(map,resources,metrix);
	
	me.setModel(m);
	scene.addChild(me);
	return me;
}

/**
 * Raw-resource counterpart of the GroupNode overload above.
 */
public ModelNode loadEntity(int identifier, ShaderProgram metrix, GroupNode scene, int northern, int eastern) {
	 if(!loadMap(identifier)) return null;
	 ModelNode me = new ModelNode();
	
	 SpriteGridActor m = new SpriteGridActor();
	
	 m.loadTileSet(map,resources,metrix);
	
	 me.setModel(m);
	 scene.addChild(me);
	 return me;
}

/**
 * Same as the GroupNode form, but adds the node through Scene.addNode.
 */
public ModelNode loadEntity(String a, String b, ShaderProgram metrix, Scene scene, int northern, int eastern) {
if(!loadMap(a,b)) return null;
ModelNode me = new ModelNode();

SpriteGridActor m = new SpriteGridActor();

m.loadTileSet(map,resources,metrix);

me.setModel(m);
scene.addNode(me);
return me;
}

/**
 * Raw-resource form that adds the node to a Scene.
 */
public ModelNode loadEntity(int identifier, ShaderProgram metrix, Scene scene, int northern, int eastern) {
 if(!loadMap(identifier)) return null;
 ModelNode me = new ModelNode();

 SpriteGridActor m = new SpriteGridActor();

 m.loadTileSet(map,resources,metrix);

 me.setModel(m);
 scene.addNode(me);
 return me;
}
	
}
