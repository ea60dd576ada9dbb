/*
 * Reads an XML bitmap-font description from a raw resource and builds a BitmapFont through the
 * Engine's font manager. loadFont pulls parser events one at a time. The info tag names the font
 * and creates it, and the later common, page, char and kerning tags fill in its metrics, texture
 * pages, glyphs and kerning pairs. The path helpers strip directories and extensions, and
 * getBaseName supplies the page file names. loadFont needs context and resources, so it cannot run
 * after release.
 */
package app.loader;

import android.content.Context;

import app.core.Engine;
import app.ui2.font.BitmapFont;
import app.ui2.font.FontChar;
import app.ui2.font.FontKerning;
import app.ui2.font.FontPage;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class BitmapFontLoader extends AssetLoader {
	
	public Context context;
	public Engine resources;
	
	public BitmapFontLoader (Context c, Engine r) {
		super();
		context = c;
		resources = r;
	}
	public void 	release () {
		context = null;
		resources = null;
	}
	
	/**
	 * Splits on backslashes and, only when none occur, on slashes, then cuts the last segment at
	 * its first dot. Example: "fonts/arial_0.png" gives "arial_0", and "a\b/c.png" gives "b/c".
	 */
	public String getBaseName (String arg0) {
		String [] tokens = null;
		tokens = arg0.split("\\\\");
		if (tokens.length == 1) {
			tokens = arg0.split("/");
		}
		return tokens[tokens.length-1].split("\\.")[0];
	}
	
	/**
	 * Strips the name like getBaseName, then removes hyphens and underscores, turns zeros into the
	 * letter o and lowercases. Example: "fonts/Arial-Bold_0.fnt" goes to "Arial-Bold_0", then
	 * "ArialBold0", then "ArialBoldo", then "arialboldo".
	 */
	public String toFontKey(String arg0) {
		String [] tokens = null;
		tokens = arg0.split("\\\\");
		if (tokens.length == 1) {
			tokens = arg0.split("/");
		}
		return tokens[tokens.length-1].split("\\.")[0]
				.replace("-", "")
				.replace("_", "")
				.replace("0", "o")
				.toLowerCase();
	}
	
	/**
	 * Last path segment with its extension kept, split the same way as getBaseName.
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
	 * Returns true when a font already exists under the info face name. Returns false only when
	 * the font manager's create gives null. A parse or number-format error is caught and still
	 * ends in true.
	 */
	public boolean loadFont(int arg0) { 
	    
	    InputStream inputStream = context.getResources().openRawResource(arg0); 
		
        XmlPullParserFactory pullParserFactory;
        // Stays empty until an info tag is read; the catch block uses it to tell whether a font
        // was begun.
        String registerKey = "";
        try {
            pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(false);
            XmlPullParser parser = pullParserFactory.newPullParser();

            parser.setInput(new InputStreamReader(inputStream));

            int eventType = parser.getEventType();
            BitmapFont currentFont = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.END_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("info")) {
                    	registerKey = parser.getAttributeValue(null,"face");
                    	// This early return still closes the stream, because the finally block
                    	// runs.
                    	if(resources.getFontManager().getFont(registerKey) != null) { return true; } //already loaded
                    	currentFont =  resources.getFontManager().create(registerKey);
                    	if (currentFont == null) { return false; }
                    	// getAttributeValue gives null for a missing attribute, and
                    	// Integer.parseInt then throws NumberFormatException, which the catch
                    	// below handles.
                    	currentFont.setSize(Integer.parseInt(parser.getAttributeValue(null,"size")));
                    	
                    } else if(parser.getName().equals("common")) {
                    	// currentFont is set only by an info tag, so a common, page, char or
                    	// kerning tag before it throws NullPointerException and stops the parse.
                    	int h = Integer.parseInt(parser.getAttributeValue(null,"lineHeight"));
                    	int b = Integer.parseInt(parser.getAttributeValue(null,"base"));
                    	int x = Integer.parseInt(parser.getAttributeValue(null,"scaleW"));
                    	int y = Integer.parseInt(parser.getAttributeValue(null,"scaleH"));
                    	currentFont.setLineHeight(h);
                    	currentFont.setBase(b);
                    	currentFont.setScale(x,y);    
                    	
                    	
                    } else if(parser.getName().equals("page")) {
                    	FontPage page = new FontPage();
                    	
                    	page.id = Integer.parseInt(parser.getAttributeValue(null, "id"));
                    	// Only the base name is stored, so "pages/font_0.png" becomes "font_0".
                    	page.file = getBaseName(parser.getAttributeValue(null, "file"));
                    		
                    	currentFont.addPage(page);
                    	
                    } else if(parser.getName().equals("char")) {
                    	
                    	FontChar charData = new FontChar();
                    	
                    	// All nine char attributes must be present; a missing one stops the whole
                    	// parse.
                    	charData.id = Integer.parseInt(parser.getAttributeValue(null,"id"));
                    	charData.x = Integer.parseInt(parser.getAttributeValue(null,"x"));
                    	charData.y = Integer.parseInt(parser.getAttributeValue(null,"y"));
                    	charData.width = Integer.parseInt(parser.getAttributeValue(null,"width"));
                    	charData.height = Integer.parseInt(parser.getAttributeValue(null,"height"));
                    	charData.xoffset = Integer.parseInt(parser.getAttributeValue(null,"xoffset"));
                    	charData.yoffset = Integer.parseInt(parser.getAttributeValue(null,"yoffset"));
                    	charData.xadvance = Integer.parseInt(parser.getAttributeValue(null,"xadvance"));
                    	charData.page = Integer.parseInt(parser.getAttributeValue(null,"page"));
                    	
                    	currentFont.addChar(charData);
                    	
                    } else if(parser.getName().equals("kerning")) {
                    	
                    	FontKerning kerningData = new FontKerning();
                    	kerningData.first = Integer.parseInt(parser.getAttributeValue(null,"first"));
                    	kerningData.second = Integer.parseInt(parser.getAttributeValue(null,"second"));
                    	kerningData.amount = Integer.parseInt(parser.getAttributeValue(null,"amount"));
                    	
                    	currentFont.addKerning(kerningData);
                    }

                    break;
                case XmlPullParser.END_TAG:
                	
                	break;
                }
                // END_TAG and other events do nothing; next() advances until END_DOCUMENT ends the
                // loop.
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();

            // only reached when parsing stopped part-way through a font
            if(!registerKey.equalsIgnoreCase("")) {
            	// The face name goes to the font manager's register only when the failure came
            	// after an info tag.
            	resources.getFontManager().register(registerKey);
            }
        } finally {
            try {
                // A failure to close is ignored, so it cannot change the method's result.
                inputStream.close();
            } catch (IOException e) {
            }
        }	    
	    
	    return true;
	}
}
