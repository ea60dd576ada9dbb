/*
 * Collects named views and bitmap font styles for one screen and builds UI elements sized for it.
 * dispatch sorts incoming items by runtime type into the view list and name map or into the style
 * map. setScreenSize must run first: it stores the design and reference sizes, computes the scale
 * factors and sets ready, and every create method returns null until then or while the engine is
 * null. Each create method gives a new element its label, anchor and offset and passes it the
 * screen size and scale through onInput, then attaches it to a Scene as a sprite or to a GroupNode
 * as a model. Fonts are looked up in the engine's font manager, and the load methods read a font
 * resource through a BitmapFontLoader unless that name is already there.
 */
package app.ui2;

import android.content.Context;

import com.badlogic.gdx.math.Vector2;

import app.core.Engine;
import app.core.EngineModule;
import app.core.Label;
import app.loader.BitmapFontLoader;
import app.scene2.Scene;
import app.scene.node.GroupNode;
import app.res.shader.ShaderProgram;
import app.scene.SceneElement;
import app.ui2.font.BitmapFont;

import net.garvilia.tyche.ui.elements.TCUIBaseText;
import net.garvilia.tyche.ui.elements.TCUIImageRel;
import net.garvilia.tyche.ui.elements.TCUIStick;

import java.util.ArrayList;
import java.util.HashMap;

public class UiScreen extends EngineModule {
    /**
     * The design pair is the first size given to setScreenSize and the target pair is the
     * reference size; each scale is design divided by target.
     */
    public float designWidth;
    public float designHeight;
    public float targetWidth;
    public float targetHeight;
    public float scaleX;
    public float scaleY;
    public ArrayList<BaseView> views=null;
    public HashMap<String,BaseView> namedViews=null;
    public HashMap<String, BitmapFont> styles=null;
    public boolean ready;
    public UiScreen(Context context,Engine engine) {
        super(context,engine);
        namedViews=new HashMap<String,BaseView>();
        views=new ArrayList<BaseView>();
        styles=new HashMap<String, BitmapFont>();
        ready=false;
    }
    public void addView(String name,BaseView view) {
        // A second view under a name already used replaces the first in the map, but both stay in
        // the list.
        namedViews.put(name,view);
        views.add(view);
    }
    public void clearViews() {
        namedViews.clear();
        views.clear();
    }
    /**
     * Calls onDetach on every view in list order but keeps them registered; clearViews removes
     * them without detaching.
     */
    public void detachViews() {
        for(int view=0;view<views.size();view+=1) {
            views.get(view).onDetach(engine);
        }
    }

    public void addStyle(String name, BitmapFont font) {
        styles.put(name,font);
    }
    @Override
    public void dispatch(Label item) {
        BaseView bv=null;
        BitmapFont font=null;
        // isAssignableFrom also accepts subclasses, so any BaseView subtype is registered under
        // its label; an item of neither type is ignored.
        if(BaseView.class.isAssignableFrom(item.getClass())) {
            bv=(BaseView)item;
            addView(item.getLabel(),bv);
        }
        else if(BitmapFont.class.isAssignableFrom(item.getClass())) {
            font=(BitmapFont)item;
            addStyle(item.getLabel(),font);
        }
    }
    @Override
    public void clear() {
        // Unlike clearViews, this sets both view collections to null, so addView, detachViews and
        // dispatching a view must not follow it; the styles map is left untouched.
        views.clear();
        views=null;
        namedViews.clear();
        namedViews=null;
    }
    /**
     * Returns true at once if the font manager already holds fontName, without reading resId;
     * otherwise a fresh loader reads resId, is released whether or not loading worked, and its
     * result is returned.
     */
    public boolean loadRawResource(int resId,String fontName) {
        BitmapFont font=engine.getFontManager().getFont(fontName);
        if(font!= null) {
            return true;
        }
        BitmapFontLoader bfl=new BitmapFontLoader(engine.getContext(),engine);
        boolean loaded=bfl.loadFont(resId);
        bfl.release();
        return loaded;
    }
    public boolean loadRawByName(String resName,String fontName) {
        BitmapFont font=engine.getFontManager().getFont(fontName);
        if(font != null) {
            return true;
        }

        // getIdentifier returns 0 when no raw resource has that name, which is reported as false
        // before any loader is created.
        int resId=context.getResources().getIdentifier(resName, "raw", context.getPackageName());
        if(resId == 0) return false;
        BitmapFontLoader bfl = new BitmapFontLoader(engine.getContext(),engine);
        boolean loaded = bfl.loadFont(resId);
        bfl.release();
        return loaded;
    }
    public void setScreenSize(float width,float height,float referenceWidth,float referenceHeight) {
        designWidth=width;
        designHeight=height;
        targetWidth=referenceWidth;
        targetHeight=referenceHeight;
        // With a design size of 1920 by 1080 and a reference of 1280 by 720, both scales are 1.5;
        // a zero reference gives an infinite or NaN scale, since float division does not throw.
        scaleX=designWidth/targetWidth;
        scaleY=designHeight/targetHeight;
        ready=true;
    }
    public BaseView getView(String name) {
        return null;
    }
    public BitmapFont getStyle(String name) {
        return null;
    }
    /**
     * Anchor and offset are passed as their float components, not as the vectors. onInput receives
     * the design size truncated to ints before the textures are set and the stick is attached to
     * the scene.
     */
    public TCUIStick createStick(String name, SceneElement bgTex, SceneElement stickTex, Scene scene, Vector2 anchor, Vector2 offset) {
        if(!ready) {
            return null;
        }
        if(engine==null) {
            return null;
        }
        TCUIStick stick=new TCUIStick("briskcreated");
        stick.setLabel(name);
        stick.setAnchor(anchor.x,anchor.y);
        stick.setOffset(offset.x,offset.y);
        stick.onInput((int)designWidth,(int)designHeight,scaleX,scaleY);
        stick.setTextureMaterial(bgTex);
        stick.setTexture2Material(stickTex);
        stick.attachSprite(engine,scene);
        return stick;
    }

    /**
     * Returns null if the font name is unknown, or if the font is not ready and the manager cannot
     * prepare it; prepareFont runs only for a font that is not ready. Text, alignment and font are
     * set before buildView, and onInput runs after building and before the sprite is attached.
     */
    public TCUIBaseText createText(String name, ShaderProgram shader, Scene scene, Vector2 anchor, Vector2 offset, String alignment, String fontName, String text) {
        if(!ready) {
            return null;
        }
        if(engine==null) {
            return null;
        }
        BitmapFont font=engine.getFontManager().getFont(fontName);
        if(font==null) {
            return null;
        }
        if(!font.isReady()&&!engine.getFontManager().prepareFont(fontName)) {
            return null;
        }
        TCUIBaseText view=new TCUIBaseText("briskcreated");
        view.setLabel(name);
        view.setAnchor(anchor.x,anchor.y);
        view.setOffset(offset.x,offset.y);
        view.setText(text);
        view.setAlignment(alignment);
        view.setFont(font);
        view.setFontName(fontName);
        view.buildView(this.context,engine,shader);
        view.onInput((int)designWidth,(int)designHeight,scaleX,scaleY);
        view.attachSprite(engine,scene);
        return view;
    }
    /**
     * Same steps as the Scene overload, except the built text is attached under the group node
     * through attachModel.
     */
    public TCUIBaseText createText(String name, ShaderProgram shader, GroupNode group, Vector2 anchor, Vector2 offset, String alignment, String fontName, String text) {
        if(!ready) {
            return null;
        }
        if(engine==null) {
            return null;
        }
        BitmapFont font=engine.getFontManager().getFont(fontName);
        if(font==null) {
            return null;
        }
        if(!font.isReady()&&!engine.getFontManager().prepareFont(fontName)) {
            return null;
        }
        TCUIBaseText view=new TCUIBaseText("briskcreated");
        view.setLabel(name);
        view.setAnchor(anchor.x,anchor.y);
        view.setOffset(offset.x,offset.y);
        view.setText(text);
        view.setAlignment(alignment);
        view.setFontName(fontName);
        view.setFont(font);
        view.buildView(this.context,engine,shader);
        view.onInput((int)designWidth,(int)designHeight,scaleX,scaleY);
        view.attachModel(engine,group);
        return view;
    }
    /**
     * Needs no font; the material is set after onInput and before the image is attached to the
     * scene.
     */
    public TCUIImageRel createImage(String name, SceneElement material, Scene scene, Vector2 anchor, Vector2 offset) {
        if(!ready) {
            return null;
        }
        if(engine==null) {
            return null;
        }
        TCUIImageRel image=new TCUIImageRel("briskcreated");
        image.setLabel(name);
        image.setAnchor(anchor.x,anchor.y);
        image.setOffset(offset.x,offset.y);
        image.onInput((int)designWidth,(int)designHeight,scaleX,scaleY);
        image.setMaterial(material);
        image.attachSprite(engine,scene);
        return image;
    }
    /**
     * Same setup as the Scene overload, attached with attachModel instead of attachSprite.
     */
    public TCUIImageRel createImage(String name, SceneElement material, GroupNode group, Vector2 anchor, Vector2 offset) {
        if(!ready) {
            return null;
        }
        if(engine==null) {
            return null;
        }
        TCUIImageRel image=new TCUIImageRel("briskcreated");
        image.setLabel(name);
        image.setAnchor(anchor.x,anchor.y);
        image.setOffset(offset.x,offset.y);
        image.onInput((int)designWidth,(int)designHeight,scaleX,scaleY);
        image.setMaterial(material);
        image.attachModel(engine,group);
        return image;
    }
    /**
     * The per-image width and height factors are set before onInput is called with the screen size
     * and scales.
     */
    public TCUIImageRel createScaledImage(String name, SceneElement material, Scene scene, Vector2 anchor,Vector2 offset, float widthScale, float heightScale) {
        if(!ready) {
            return null;
        }
        if(engine==null) {
            return null;
        }
        TCUIImageRel image=new TCUIImageRel("briskcreated");
        image.setLabel(name);
        image.setAnchor(anchor.x,anchor.y);
        image.setOffset(offset.x,offset.y);
        image.setScale(widthScale,heightScale);
        image.onInput((int)designWidth,(int)designHeight,scaleX,scaleY);
        image.setMaterial(material);
        image.attachSprite(engine,scene);
        return image;
    }
    /**
     * Group node form of the scaled image, attached with attachModel.
     */
    public TCUIImageRel createScaledImage(String name, SceneElement material, GroupNode group, Vector2 anchor,Vector2 offset, float widthScale, float heightScale) {
        if(!ready) {
            return null;
        }
        if(engine==null) {
            return null;
        }
        TCUIImageRel image=new TCUIImageRel ("briskcreated");
        image.setLabel(name);
        image.setAnchor(anchor.x,anchor.y);
        image.setOffset(offset.x,offset.y);
        image.setScale(widthScale,heightScale);
        image.onInput((int)designWidth,(int)designHeight,scaleX,scaleY);
        image.setMaterial(material);
        image.attachModel(engine,group);
        return image;
    }
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
    }
}
