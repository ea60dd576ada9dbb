/*
 * Builds scene content from an XML description in the APK assets or in raw resources, handing
 * textures, materials and buffers to the engine's managers and placing actors in a Scene. Each
 * load walks the document once with a pull parser. Later tags look up what earlier tags stored in
 * per-call maps keyed mostly by "name_id", so textures must precede texture groups, buffers must
 * precede meshes, and mesh objects must precede the objects that place them. Depth counters for
 * scene-graph and octree nodes decide whether a tag defines data or refers to it. Helper methods
 * read the binary vertex and index files that the XML names.
 */
package app.loader;

import android.content.Context;
import android.util.Log;

import app.core.Engine;
import graphics.mesh.Buffer2;
import graphics.mesh.VertexWriter;
import app.res.stub.BinaryReader;
import app.model.ElementGroup;
import app.model.ElementRange;
import app.render.node.ModelNode;
import app.render.node.ParticleNode;
import app.render.Actor;
import app.scene.SceneElement;
import app.scene.SceneGroup;
import app.scene2.Scene;
import app.res.shader.ShaderProgram;
import app.sprite.FrameList;
import app.sprite.Texture;
import app.sprite.TextureBinding;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * No parsing state is kept in fields. Each load call keeps its maps and counters in locals, so
 * only context and engine carry over between calls.
 */
public class SceneLoader extends AssetLoader
   {
   /** The current file context used for loading. */
   public Context context;

   /** The engine whose managers receive the loaded resources. */
   public Engine engine;

   /**
    *
    * Initialize a new SceneLoader object.
    *
    * @param context The context used to open assets and raw resources.
    * @param engine The engine whose managers receive the loaded resources.
    */
   public SceneLoader(Context context,Engine engine)
      {
      // Both references are stored as given. Every load and read method opens files through
      // context, and the two load methods register their results through engine.
      this.context=context;
      this.engine=engine;
      }

   /** Returns the last component of a path separated by '\' or '/'. */
   public String fileName(String s)
      {
      // The backslash split comes first, and '/' is tried only when that split gives one piece. So
      // a path that mixes both separators returns everything after the last backslash: "a\b/c.vb"
      // gives "b/c.vb", while "a/b/c.vb" gives "c.vb". A null argument, which getAttributeValue
      // returns for a missing attribute, throws NullPointerException.
      String n[]=s.split("\\\\");
      if (n.length==1) n=s.split("/");
      return n[n.length-1];
      }

   /** Returns the last path component up to its first '.'. */
   public String fileStem(String s)
      {
      String n[]=s.split("\\\\");
      if (n.length==1) n=s.split("/");
      // Only the text before the first '.' of the leaf is kept, so "meshes/hull.lod1.vb" gives
      // "hull", and a leaf without a dot comes back whole.
      String nn[]=n[n.length-1].split("\\.");
      return nn[0];
      }

   /** Returns the last path component without '-' and '_', with '0' replaced by 'o', in lower case. */
   public String normalizeName(String s)
      {
      String n[]=s.split("\\\\");
      if (n.length==1) n=s.split("/");
      // The extension stays. "Tex_01-A.PNG" loses '_' and '-' to give "Tex01A.PNG", then '0'
      // becomes 'o' and the case is lowered, giving "texo1a.png". loadFromAssets opens texture
      // files under this name, so the asset on disk must be spelled that way.
      return n[n.length-1].replace("-", "").replace("_", "").replace("0", "o").toLowerCase();
      }

   /** Returns the stem of the last path component, normalized like normalizeName. */
   public String normalizeStem(String s)
      {
      String n[]=s.split("\\\\");
      if (n.length==1) n=s.split("/");
      String nn[]=n[n.length-1].split("\\.");
      // Applies the same steps as normalizeName after dropping everything from the first '.', so
      // "Textures\Tex_01-A.PNG" gives "texo1a". loadFromRaw passes this as the second argument of
      // loadDrawable.
      return nn[0].replace("-", "").replace("_", "").replace("0", "o").toLowerCase();
      }

   /** Returns the last component of a path separated by '\' or '/'. */
   public String leafName(String s)
      {
      String n[]=s.split("\\\\");
      if (n.length==1) n=s.split("/");
      // Behaves exactly like fileName. The loaders also pass numeric attributes such as count
      // through it, and a value without separators comes back unchanged, so "36" stays "36".
      return n[n.length-1];
      }

   /**
    * Reads the XML at path + "/" + asset and resolves every texture, vertex and index file it
    * names under the same path. Returns false only when the asset cannot be opened; otherwise it
    * returns true, even if an exception stopped parsing partway. shader becomes the source of each
    * material whose texture group is found.
    */
   public boolean loadFromAssets(String path,String asset,ShaderProgram shader,Scene scene)
      {
      InputStream is=null;
      XmlPullParserFactory factory;
      XmlPullParser xml;
      // Depth of nested t_scene_graph_node tags. A t_mesh seen at depth 1 or more only advances
      // mesh_index instead of defining a mesh.
      int node_level=0;
      // Depth of nested t_octree_node tags. At depth 1 or more, object, mesh, primitive group and
      // primitive tags act on the actors anchored in the current octree node.
      int octree_level=0;
      // Position in anchor_object_list of the actor that primitive groups and primitives currently
      // apply to. It is set to -1 at each octree start and end tag.
      int mesh_index=0;
      // name_id of the latest t_dx9_vertex_buffer_group. Vertex buffers are stored under this
      // group key, not under their own name, so a group holding several buffers keeps only the
      // last one that loaded.
      String current_vb_name="";
      // Registry key of the latest t_deferred_material; the texture_group tags that follow attach
      // to this material.
      String current_material_name="";
      // Leaf name of the latest t_texture_group, which the following texture tags fill and whose
      // end tag checks for frames.
      String current_texgroup_name="";
      // Key of the latest t_material_group, which the following material tags fill.
      String current_materialgroup_name="";
      // Vertex buffers by group key, looked up by a t_mesh's vbGroup attribute.
      HashMap<String, Buffer2> current_vb_map=new HashMap<String, Buffer2>();
      // Index buffers by their own name_id, looked up by a t_mesh's ib attribute.
      HashMap<String, ShortBuffer> current_ib_map=new HashMap<String, ShortBuffer>();
      // Texture groups by leaf name only, with no id suffix; a later group of the same name
      // replaces the earlier entry.
      HashMap<String, FrameList> current_texturegroup_map=new HashMap<String, FrameList>();
      // Material groups by name_id, looked up by a t_mesh_object's materialGroup attribute.
      HashMap<String, SceneGroup> current_materialgroup_map=new HashMap<String, SceneGroup>();
      // Mesh nodes built by t_mesh tags outside the scene graph, keyed by name_id. Both
      // t_mesh_object tags and octree mesh references look them up here.
      HashMap<String, ParticleNode> current_node_map=new HashMap<String, ParticleNode>();
      // Actors built by t_mesh_object tags, keyed by name_id and looked up by object tags.
      HashMap<String, Actor> current_object_map=new HashMap<String, Actor>();
      // Actors created from mesh references inside the current octree node, in document order,
      // so that mesh_index can address them positionally.
      List<Actor> anchor_object_list=new ArrayList<Actor>();
      // Material group of the latest dummy object found in an octree; each following octree mesh
      // reference takes it. It starts null and is never reset, so it carries over into later
      // octree nodes.
      SceneGroup contextGroup=null;

      try
         {
         // Opening is tried before anything else, so a missing asset returns false with no
         // texture, material or buffer registered.
         is=context.getAssets().open(path+"/"+asset);
         }
      //Catches the situation where the asset does not exist.
      catch (Exception exc)
         {
         return false;
         }
      
      try
         {
         factory=XmlPullParserFactory.newInstance();
         // With namespace processing off, getName returns each tag as written, and the name checks
         // below compare it verbatim. The reader decodes with the platform default charset.
         factory.setNamespaceAware(false);
         xml=factory.newPullParser();
         xml.setInput(new InputStreamReader(is));

         // Only START_TAG and END_TAG events are handled; text, comments and other events fall
         // through to next().
         int eventType=xml.getEventType();
         
         while (eventType!=XmlPullParser.END_DOCUMENT)
            {
            if(eventType==XmlPullParser.START_TAG)
               {
               if(xml.getName().equals("t_texture"))
                  {
                  // The texture is registered under the leaf of its name, while the file name is
                  // normalized. For example, name "tex\Wall" with file "Wall_01.png" loads
                  // "wallo1.png" from path under the key "Wall".
                  String n=leafName(xml.getAttributeValue(null,"name"));
                  String f=normalizeName(xml.getAttributeValue(null,"file"));
	                  // A name already present in the texture manager is not loaded again, so a
	                  // texture listed twice, or already loaded by an earlier call, is loaded
	                  // once.
	                  if (engine.getTextureManager().getTexture(n)==null)
	                     {
	                     // A failed load is only logged. Texture tags that name it later then find
	                     // nothing and add no frame.
	                     if (engine.getTextureManager().loadAssetTexture(n,path+"/"+f)!=null) Log.e("t3x", "texture loaded");
	                     else Log.e("t3x","texture load error!");
	                     }
	                  else
	                     {
	                     Log.e("t3x", "Texture already loaded");
	                     }
                  }
               else
               if(xml.getName().equals("t_texture_group"))
                  {
                  Log.e("t3x", "Found texture group name "+leafName(xml.getAttributeValue(null, "name")));
                  // Every group starts empty and becomes the current group, and the texture tags
                  // inside it append frames in document order.
                  FrameList g=new FrameList();
                  current_texgroup_name=leafName(xml.getAttributeValue(null, "name"));
                  g.setLabel(current_texgroup_name);
                  current_texturegroup_map.put(current_texgroup_name,g);
                  }
               else
               if(xml.getName().equals("texture"))
                  {
                  Log.e("t3x", "Found texture IN group name "+leafName(xml.getAttributeValue(null, "name")));
	                  FrameList grp=current_texturegroup_map.get(current_texgroup_name);
	                  // The texture is looked up by name in the manager, so it must have been
	                  // registered by an earlier t_texture or another load. A missing one is
	                  // logged and skipped.
	                  Texture tex=engine.getTextureManager().getTexture(leafName(xml.getAttributeValue(null, "name")));
	                  if (tex==null)
	                     {
	                     Log.e("t3x", "texture group cannot find texture "+leafName(xml.getAttributeValue(null, "name")));
	                     }
	                  else
	                     {
	                     grp.frames.add(new TextureBinding(tex,0));
	                     }
                  }
               else
               if(xml.getName().equals("t_deferred_material"))
                  {
                  Log.e("t3x", "Found material name "+leafName(xml.getAttributeValue(null, "name"))+"_"+leafName(xml.getAttributeValue(null, "id")));
                  // The element is created in the engine's scene registry, not in a local map, so
                  // it stays available after this call. Name "stone" with id "3" gives the key
                  // "stone_3".
                  engine.getSceneRegistry().createElement(leafName(xml.getAttributeValue(null, "name"))+"_"+leafName(xml.getAttributeValue(null, "id")));
                  current_material_name=leafName(xml.getAttributeValue(null, "name"))+"_"+leafName(xml.getAttributeValue(null, "id"));
                  }
               else
               if(xml.getName().equals("texture_group"))
                  {
                  Log.e("t3x", "Found texture group inside material name "+leafName(xml.getAttributeValue(null, "name")));
	                  // The material is the latest t_deferred_material, not one named by this tag.
	                  SceneElement mat=engine.getSceneRegistry().getElement(current_material_name);
	                  if (mat==null)
	                     {
	                     Log.e("t3x", "cannot find material "+current_material_name);
	                     }
	                  else
	                     {
	                     FrameList grp=current_texturegroup_map.get(leafName(xml.getAttributeValue(null, "name")));
	                     // constraints is assigned before the null check, so an unknown group name
	                     // leaves it null, while the shader is set only when the group exists.
	                     mat.constraints=grp;
	                     if (grp==null) Log.e("t3x", "cannot find texture group "+leafName(xml.getAttributeValue(null, "name")));
	                     else
	                        {
	                        Log.e("t3x", "correctly attached texture group "+leafName(xml.getAttributeValue(null, "name")));
	                        mat.source=shader;
	                        }
	                     }
                  }
               else
               if(xml.getName().equals("t_material_group"))
                  {
                  Log.e("t3x", "Found material group name "+leafName(xml.getAttributeValue(null, "name"))+"_"+leafName(xml.getAttributeValue(null, "id")));
                  SceneGroup g=new SceneGroup();
                  // leafName wraps the whole name_id string here. For names without separators the
                  // key keeps the usual form, e.g. "mats" and "2" give "mats_2", which a
                  // t_mesh_object's materialGroup must match.
                  current_materialgroup_name=leafName(xml.getAttributeValue(null, "name")+"_"+leafName(xml.getAttributeValue(null, "id")));
                  g.setLabel(current_materialgroup_name);
                  current_materialgroup_map.put(current_materialgroup_name,g);
                  }
               else
               if(xml.getName().equals("material"))
                  {
                  Log.e("t3x", "Found material in material group name "+leafName(xml.getAttributeValue(null, "name")));
	                  SceneGroup grp=current_materialgroup_map.get(current_materialgroup_name);
	                  // The lookup uses the attribute's leaf as the whole registry key, so the XML
	                  // must give the material's full name_id, e.g. "stone_3". A match is appended
	                  // to the current material group.
	                  SceneElement mat=engine.getSceneRegistry().getElement(leafName(xml.getAttributeValue(null, "name")));
	                  if (mat==null)
	                     {
	                     Log.e("t3x", "material group cannot find material "+leafName(xml.getAttributeValue(null, "name")));
	                     }
	                  else
	                     {
	                     grp.elements.add(mat);
	                     Log.e("t3x", "material group added material "+leafName(xml.getAttributeValue(null, "name")));
	                     }
                  }
               else
               if(xml.getName().equals("t_dx9_vertex_buffer_group"))
                  {
                  Log.e("t3x", "Found VB group name "+leafName(xml.getAttributeValue(null, "name"))+"_"+leafName(xml.getAttributeValue(null, "id")));
                  // A group tag only sets the key that the buffers inside it are stored under.
                  current_vb_name=leafName(xml.getAttributeValue(null, "name"))+"_"+leafName(xml.getAttributeValue(null, "id"));
                  }
               else
               if(xml.getName().equals("t_flex_vertex_buffer"))
                  {
                  Log.e("t3x", "Found VB name "+leafName(xml.getAttributeValue(null, "name"))+"_"+leafName(xml.getAttributeValue(null, "id")));
                  // mm names this buffer for the buffer renderer, while ff keeps the file's leaf
                  // with its extension, without the normalization that texture files get.
                  String mm=leafName(xml.getAttributeValue(null,"name"))+"_"+leafName(xml.getAttributeValue(null, "id"));
                  String ff=fileName(xml.getAttributeValue(null,"file"));
                  Log.e("t3x", ff);
	                  // allocBuffer runs before the file is read, and a failed read is only
	                  // logged, so in that case nothing is stored for the group.
	                  Buffer2 vb=engine.getBufferRenderer().allocBuffer(mm);
	                  if (readVertexBufferAsset(vb,path+"/"+ff))
	                     {
	                     Log.e("t3x", "Loaded VB "+ff);
	                     current_vb_map.put(current_vb_name, vb);
	                     }
	                  else
	                     {
	                     Log.e("t3x", "Error loading VB "+ff);
	                     }
                  }
               else
               if(xml.getName().equals("t_index_buffer"))
                  {
                  Log.e("t3x", "Found IB name "+leafName(xml.getAttributeValue(null, "name"))+"_"+leafName(xml.getAttributeValue(null, "id")));
                  // The index buffer is keyed by its own name_id, which a t_mesh's ib attribute
                  // must match exactly.
                  String mm=leafName(xml.getAttributeValue(null,"name"))+"_"+leafName(xml.getAttributeValue(null, "id"));
                  String ff=fileName(xml.getAttributeValue(null,"file"));
                  // A null result covers an unopenable file, a stride above 2, more than 65535
                  // indexes, or a read error.
                  ShortBuffer ibuf=readIndexBufferAsset(path+"/"+ff);
	                  if (ibuf!=null)
	                     {
	                     current_ib_map.put(mm,ibuf);
	                     Log.e("t3x", "Loaded IB "+ff);
	                     }
	                  else
	                     {
	                     Log.e("t3x", "Error loading IB "+ff);
	                     }
                  }       
               else
               if(xml.getName().equals("t_mesh_object"))
                  {
                  Log.e("t3x", "Found Mesh object name "+leafName(xml.getAttributeValue(null, "name"))+"_"+leafName(xml.getAttributeValue(null, "id")));
	                  // A mesh object pairs a mesh node from an earlier t_mesh with a material
	                  // group. Both must already be in the maps, or the mesh object is logged and
	                  // dropped.
	                  ParticleNode node=current_node_map.get(leafName(xml.getAttributeValue(null,"mesh")));
	                  if (node==null)
	                     {
	                     Log.e("t3x", "Cannot find mesh "+leafName(xml.getAttributeValue(null,"mesh")));
	                     }
	                  else
	                     {
	                     SceneGroup grp=current_materialgroup_map.get(leafName(xml.getAttributeValue(null,"materialGroup")));
	                     if (grp==null) Log.e("t3x", "mesh object cannot attach material group "+leafName(xml.getAttributeValue(null,"materialGroup")));
	                     else
	                        {
	                        Log.e("t3x", "mesh attaching material group "+leafName(xml.getAttributeValue(null,"materialGroup")));
	                        Actor obj=new Actor();
	                        obj.setMaterials(grp);
	                        obj.setShader(node);
	                        // Stored under the mesh object's own name_id. The actor enters the
	                        // scene only when an object tag outside any octree names it, and a
	                        // later mesh object with the same key replaces this one.
	                        current_object_map.put(leafName(xml.getAttributeValue(null, "name"))+"_"+leafName(xml.getAttributeValue(null, "id")),obj);
	                        }
	                     }
                  }
               else
               if(xml.getName().equals("t_mesh"))
                  {
                  // Inside a scene-graph node a t_mesh defines nothing; it only advances
                  // mesh_index so that the primitive groups that follow go to the next anchored
                  // actor. Outside, it builds a mesh node from buffers loaded earlier.
                  if (node_level>=1)
                     {
                     Log.e("t3x", "Found Mesh INSIDE SCENE name "+leafName(xml.getAttributeValue(null, "name"))+"_"+leafName(xml.getAttributeValue(null, "id")));
                     mesh_index++;
                     }
                  else
                     {
                     Log.e("t3x", "Found Mesh OUTSIDE SCENE name "+leafName(xml.getAttributeValue(null, "name"))+"_"+leafName(xml.getAttributeValue(null, "id")));
                     // The ib and vbGroup attributes are used as written, without leafName, so
                     // they must equal the map keys exactly.
                     ShortBuffer idx=current_ib_map.get(xml.getAttributeValue(null,"ib"));
                     Buffer2 buf=current_vb_map.get(xml.getAttributeValue(null,"vbGroup"));
                     if (idx==null)
                        {
                        Log.e("t3x", "unable to find index buffer "+ xml.getAttributeValue(null,"ib"));
                        }
                     else
                        {
                        Log.e("t3x", "mesh associated to index buffer "+ xml.getAttributeValue(null,"ib"));
	                        if (buf==null)
	                           {
	                           Log.e("t3x", "unable to find vertex buffer "+ xml.getAttributeValue(null,"vbGroup"));
	                           }
	                        else
	                           {
	                           Log.e("t3x", "mesh associated to vertex buffer "+ xml.getAttributeValue(null,"vbGroup"));
	                           // The index buffer is attached to the vertex buffer, so a mesh that
	                           // found both buffers draws with these indices.
	                           buf.indices=idx;
	                           String m=leafName(xml.getAttributeValue(null, "name"))+"_"+leafName(xml.getAttributeValue(null, "id"));
	                           // The object is a ParticleNode held through the ModelNode type, so
	                           // the cast when storing it holds. setModel links the vertex buffer
	                           // that now carries the indices.
	                           ModelNode node=new ParticleNode();
	                           node.setModel(buf);
	                           current_node_map.put(m,(ParticleNode)node);
	                           }
	                        }
                     }
                  }
               else
               if(xml.getName().equals("object"))
                  {
                  // An object tag has two meanings. Inside an octree it names a mesh object whose
                  // material group becomes the context for the following mesh references, and an
                  // unknown name keeps the previous context. Outside an octree it places that mesh
                  // object in the scene.
                  if (octree_level>=1)
                     {
                     Log.e("t3x", "Found DUMMY Object in OCTREE name "+leafName(xml.getAttributeValue(null, "name")));
                     Actor o=current_object_map.get(leafName(xml.getAttributeValue(null, "name")));
                     if (o!=null) contextGroup=o.getMaterials();
                     }
                  else
                     {
                     Log.e("t3x", "Found Object name "+leafName(xml.getAttributeValue(null, "name")));
	                     String n=leafName(xml.getAttributeValue(null, "name"));
	                     Actor obj=current_object_map.get(n);
	                     if (obj!=null)
	                        {
	                        ParticleNode p=(ParticleNode)obj.getShader();
	                        // The buffer is uploaded only when its model does not report valid, so
	                        // a mesh node shared by several objects is not uploaded again once it
	                        // reports valid.
	                        if (p.getModel().isValid()==false) p.getModel().upload();
	                        // The scene node is app.scene.node.ModelNode, written in full because
	                        // the imported ModelNode is the render node class of the same simple
	                        // name. Each object tag adds a new node, even for a name already
	                        // placed.
	                        scene.addNode(new app.scene.node.ModelNode(current_object_map.get(n)));
	                        }
                     }
                  }
               else
               if(xml.getName().equals("mesh"))
                  {
                  // Each reference creates a fresh actor with the current contextGroup but shares
                  // the mesh node from the map with every other actor of that mesh. The actor is
                  // placed in the scene at once and appended to anchor_object_list.
                  if (octree_level>=1)
                     {
                     Log.e("t3x", "Found MESH REFERENCE in Octree"+leafName(xml.getAttributeValue(null, "mesh")));
	                     ModelNode node=current_node_map.get(leafName(xml.getAttributeValue(null, "mesh")));
	                     Actor obj=new Actor();
	                     obj.setMaterials(contextGroup);
	                     obj.setShader(node);
	                     if (!node.getModel().isValid()) node.getModel().upload();
	                     scene.addNode(new app.scene.node.ModelNode(obj));
	                     anchor_object_list.add(obj);
                     }
                  }
               else
               if(xml.getName().equals("t_indexed_primitive"))
                  {
                  if (octree_level>=1)
                     {
                     Log.e("t3x", "Found Primitive in OCTREE counting "+leafName(xml.getAttributeValue(null, "count")));
                     
                     // The primitive goes to the actor at mesh_index, so its t_mesh must have been
                     // counted first. The index must lie between 0 and the number of anchored
                     // actors minus one, or get throws and parsing ends.
                     Actor obj=anchor_object_list.get(mesh_index);
                     ParticleNode node=(ParticleNode)obj.getShader();

                        {
                        // The range joins the group added last to the actor's node, so each
                        // t_indexed_primitive must follow its t_indexed_primitive_group. For
                        // example, count="36" type="4" startIndex="120" gives count 36, index 4
                        // and offset 120.
                        ElementGroup p=node.getLastPoint();
                        ElementRange r=new ElementRange();
                        // Integer.parseInt throws NumberFormatException on a non-numeric value,
                        // which ends the parse through the catch below.
                        r.count=Integer.parseInt(leafName(xml.getAttributeValue(null, "count")));
                        r.index=Integer.parseInt(leafName(xml.getAttributeValue(null, "type")));
                        r.offset=Integer.parseInt(leafName(xml.getAttributeValue(null, "startIndex")));
                        p.ranges.add(r);
                        }
                     }
                  else
                     {
                     Log.e("t3x", "Found Primitive in mesh counting "+leafName(xml.getAttributeValue(null, "count")));
                     }
                  }
               else
               if(xml.getName().equals("t_indexed_primitive_group"))
                  {
                  // A primitive group adds a new ElementGroup with its materialIndex to the
                  // anchored actor's node. That node is shared by every actor of the same mesh, so
                  // groups from several references accumulate on one node.
                  if (octree_level>=1)
                     {
                     Actor o=anchor_object_list.get(mesh_index);
                     if (o!=null)
                        {
                        ParticleNode n=(ParticleNode)o.getShader();
                        ElementGroup p=new ElementGroup();
                        p.materialIndex=Integer.parseInt(leafName(xml.getAttributeValue(null, "materialIndex")));
                        n.addPoint(p);
                        Log.e("t3x", "Found Primitive Group in OCTREE with material index "+leafName(xml.getAttributeValue(null, "materialIndex")));
                        }
                     }
                  else
                     {
                     Log.e("t3x", "Found Primitive Group in MESH with material index "+leafName(xml.getAttributeValue(null, "materialIndex")));
                     }
                  }
               else
               if(xml.getName().equals("t_scene_graph_node"))
                  {
                  // A depth counter rather than a flag keeps nested scene-graph nodes inside the
                  // scene until the outermost end tag.
                  node_level++;
                  if (node_level==1) Log.e("t3x", "INSIDE SCENE");
                  }
               else
               if(xml.getName().equals("t_octree_node"))
                  {
                  // Octree nodes also use a depth counter. Entering any octree node, nested or
                  // not, restarts the anchored actor list.
                  octree_level++;
                  if (octree_level==1) Log.e("t3x", "INSIDE OCTREE");
                  // mesh_index and the anchored actors start anew on entry, so the first t_mesh
                  // inside the node raises it to 0, this node's first actor.
                  mesh_index=-1;
                  anchor_object_list.clear();
                  }
               }
            else
            if(eventType==XmlPullParser.END_TAG)
               {
               if(xml.getName().equals("t_scene_graph_node"))
                  {
                  node_level--;
                  if (node_level==0) Log.e("t3x", "OUTSIDE SCENE");
                  }
               else
               if(xml.getName().equals("t_octree_node"))
                  {
                  octree_level--;
                  if (octree_level==0) Log.e("t3x", "OUTSIDE OCTREE");
                  // Leaving an octree node resets mesh_index but keeps anchor_object_list, which
                  // is cleared only on the next t_octree_node start.
                  mesh_index=-1;
                  }
               else
               if(xml.getName().equals("t_texture_group"))
                  {
                  // An empty group is only logged; it stays in the map and can still be attached
                  // to materials.
                  FrameList grp=current_texturegroup_map.get(current_texgroup_name);
                  if (grp.frames.size()==0) Log.e("t3x", "TEXTURE GROUP WITH NO TEXTURES");
                  }
               }

            //Get the next XML parsing event.
            eventType=xml.next();
            }
         }
      catch (Exception exc)
         {
         // Any exception, including a parse error, a bad number or a missing map entry, stops
         // parsing here; objects already added to the scene remain.
         exc.printStackTrace();
         }
      finally
         {
         // Runs after success or after a caught exception. The stream is closed here; the
         // InputStreamReader wrapping it is not closed separately.
         closeQuietly(is);
         }
      
      // Returns true whenever the asset opened, whether or not parsing reached the end.
      return true;
      }

   /**
    * Runs the same walk as loadFromAssets, but the XML is the raw resource id, textures load
    * through loadDrawable under their normalized stem, and vertex and index files are found as raw
    * resources by file stem. openRawResource runs outside any try, so an unknown id throws
    * Resources.NotFoundException to the caller; otherwise the result is always true.
    */
   public boolean loadFromRaw(int id,ShaderProgram shader,Scene scene)
      {
      InputStream is=null;
      XmlPullParserFactory factory;
      XmlPullParser xml;
      // The counters, names and maps below play the same roles as in loadFromAssets and start
      // fresh for each call.
      int node_level=0;
      int octree_level=0;
      int mesh_index=0;
      String current_vb_name="";
      String current_material_name="";
      String current_texgroup_name="";
      String current_materialgroup_name="";
      HashMap<String, Buffer2> current_vb_map=new HashMap<String, Buffer2>();
      HashMap<String, ShortBuffer> current_ib_map=new HashMap<String, ShortBuffer>();
      HashMap<String, FrameList> current_texturegroup_map=new HashMap<String, FrameList>();
      HashMap<String, SceneGroup> current_materialgroup_map=new HashMap<String, SceneGroup>();
      HashMap<String, ParticleNode> current_node_map=new HashMap<String, ParticleNode>();
      HashMap<String, Actor> current_object_map=new HashMap<String, Actor>();
      List<Actor> anchor_object_list=new ArrayList<Actor>();
      SceneGroup contextGroup=null;

      is=context.getResources().openRawResource(id);
      
      try
         {
         factory=XmlPullParserFactory.newInstance();
         factory.setNamespaceAware(false);
         xml=factory.newPullParser();
         xml.setInput(new InputStreamReader(is));

         int eventType=xml.getEventType();
         
         while (eventType!=XmlPullParser.END_DOCUMENT)
            {
            if(eventType==XmlPullParser.START_TAG)
               {
               if(xml.getName().equals("t_texture"))
                  {
                  String n=leafName(xml.getAttributeValue(null,"name"));
                  // The file becomes a normalized stem with no folders or extension, e.g.
                  // "Textures\Wall_01.png" gives "wallo1".
                  String f=normalizeStem(xml.getAttributeValue(null,"file"));
	                  if (engine.getTextureManager().getTexture(n)==null)
	                     {
	                     // loadDrawable receives the registry name and that stem; a failure is
	                     // only logged, as in the asset loader.
	                     if (engine.getTextureManager().loadDrawable(n,f)!=null) Log.e("t3x", "texture loaded");
	                     else Log.e("t3x","texture load error!");
                        }
	                  else
	                     {
	                     Log.e("t3x", "Texture already loaded");
	                     }
                  }
               else
               if(xml.getName().equals("t_texture_group"))
                  {
                  Log.e("t3x", "Found texture group name "+leafName(xml.getAttributeValue(null, "name")));
                  FrameList g=new FrameList();
                  current_texgroup_name=leafName(xml.getAttributeValue(null, "name"));
                  g.setLabel(current_texgroup_name);
                  current_texturegroup_map.put(current_texgroup_name,g);
                  }
               else
               if(xml.getName().equals("texture"))
                  {
                  Log.e("t3x", "Found texture IN group name "+leafName(xml.getAttributeValue(null, "name")));
	                  FrameList grp=current_texturegroup_map.get(current_texgroup_name);
	                  Texture tex=engine.getTextureManager().getTexture(leafName(xml.getAttributeValue(null, "name")));
	                  if (tex==null)
	                     {
	                     Log.e("t3x", "texture group cannot find texture "+leafName(xml.getAttributeValue(null, "name")));
	                     }
	                  else
	                     {
	                     grp.frames.add(new TextureBinding(tex,0));
	                     }
                  }
               else
               if(xml.getName().equals("t_deferred_material"))
                  {
                  Log.e("t3x", "Found material name "+leafName(xml.getAttributeValue(null, "name"))+"_"+leafName(xml.getAttributeValue(null, "id")));
                  engine.getSceneRegistry().createElement(leafName(xml.getAttributeValue(null, "name"))+"_"+leafName(xml.getAttributeValue(null, "id")));
                  current_material_name=leafName(xml.getAttributeValue(null, "name"))+"_"+leafName(xml.getAttributeValue(null, "id"));
                  }
               else
               if(xml.getName().equals("texture_group"))
                  {
                  Log.e("t3x", "Found texture group inside material name "+leafName(xml.getAttributeValue(null, "name")));
	                  SceneElement mat=engine.getSceneRegistry().getElement(current_material_name);
	                  if (mat==null)
	                     {
	                     Log.e("t3x", "cannot find material "+current_material_name);
	                     }
	                  else
	                     {
	                     FrameList grp=current_texturegroup_map.get(leafName(xml.getAttributeValue(null, "name")));
	                     mat.constraints=grp;
	                     if (grp==null) Log.e("t3x", "cannot find texture group "+leafName(xml.getAttributeValue(null, "name")));
	                     else
	                        {
	                        Log.e("t3x", "correctly attached texture group "+leafName(xml.getAttributeValue(null, "name")));
	                        mat.source=shader;
	                        }
	                     }
                  }
               else
               if(xml.getName().equals("t_material_group"))
                  {
                  Log.e("t3x", "Found material group name "+leafName(xml.getAttributeValue(null, "name"))+"_"+leafName(xml.getAttributeValue(null, "id")));
                  SceneGroup g=new SceneGroup();
                  current_materialgroup_name=leafName(xml.getAttributeValue(null, "name")+"_"+leafName(xml.getAttributeValue(null, "id")));
                  g.setLabel(current_materialgroup_name);
                  current_materialgroup_map.put(current_materialgroup_name,g);
                  }
               else
               if(xml.getName().equals("material"))
                  {
                  Log.e("t3x", "Found material in material group name "+leafName(xml.getAttributeValue(null, "name")));
	                  SceneGroup grp=current_materialgroup_map.get(current_materialgroup_name);
	                  SceneElement mat=engine.getSceneRegistry().getElement(leafName(xml.getAttributeValue(null, "name")));
	                  if (mat==null)
	                     {
	                     Log.e("t3x", "material group cannot find material "+leafName(xml.getAttributeValue(null, "name")));
	                     }
	                  else
	                     {
	                     grp.elements.add(mat);
	                     Log.e("t3x", "material group added material "+leafName(xml.getAttributeValue(null, "name")));
	                     }
                  }
               else
               if(xml.getName().equals("t_dx9_vertex_buffer_group"))
                  {
                  Log.e("t3x", "Found VB group name "+leafName(xml.getAttributeValue(null, "name"))+"_"+leafName(xml.getAttributeValue(null, "id")));
                  current_vb_name=leafName(xml.getAttributeValue(null, "name"))+"_"+leafName(xml.getAttributeValue(null, "id"));
                  }
               else
               if(xml.getName().equals("t_flex_vertex_buffer"))
                  {
                  Log.e("t3x", "Found VB name "+leafName(xml.getAttributeValue(null, "name"))+"_"+leafName(xml.getAttributeValue(null, "id")));
                  String mm=leafName(xml.getAttributeValue(null,"name"))+"_"+leafName(xml.getAttributeValue(null, "id"));
                  // Here the stem of the file is used as written, without the normalization
                  // applied to texture names, e.g. "vb\Hull.vb" gives "Hull".
                  String ff=fileStem(xml.getAttributeValue(null,"file"));
	                  // getIdentifier returns 0 when the package has no raw resource of that name.
	                  // That case skips the buffer before anything is allocated.
	                  int resID=context.getResources().getIdentifier(ff,"raw",context.getPackageName());
	                  if (resID==0)
	                     {
	                     Log.e("t3x", "VB not found in raw: "+ff);
	                     }
	                  else
	                     {
                        Buffer2 vb=engine.getBufferRenderer().allocBuffer(mm);
                        if (readVertexBufferRaw(vb,resID))
                           {
                           Log.e("t3x", "Loaded VB "+ff);
                           // Stored under the current group key, as in loadFromAssets.
                           current_vb_map.put(current_vb_name, vb);
                           }
                        else
                           {
                           Log.e("t3x", "Error loading VB "+ff);
                           }
	                     }
                  }
               else
               if(xml.getName().equals("t_index_buffer"))
                  {
                  Log.e("t3x", "Found IB name "+leafName(xml.getAttributeValue(null, "name"))+"_"+leafName(xml.getAttributeValue(null, "id")));
                  String mm=leafName(xml.getAttributeValue(null,"name"))+"_"+leafName(xml.getAttributeValue(null, "id"));
                  String ff=fileStem(xml.getAttributeValue(null,"file"));
	                  // Index files are found the same way; a zero id is logged and no buffer is
	                  // stored.
	                  int resID=context.getResources().getIdentifier(ff,"raw",context.getPackageName());
	                  if (resID==0)
	                     {
	                     Log.e("t3x", "IB not found in raw: "+ff);
	                     }
	                  else
	                     {
                        ShortBuffer ibuf=readIndexBufferRaw(resID);
                        if (ibuf!=null)
                           {
                           current_ib_map.put(mm,ibuf);
                           Log.e("t3x", "Loaded IB "+ff);
                           }
                        else
                           {
                           Log.e("t3x", "Error loading IB "+ff);
                           }
	                     }
                  }       
               else
               if(xml.getName().equals("t_mesh_object"))
                  {
                  Log.e("t3x", "Found Mesh object name "+leafName(xml.getAttributeValue(null, "name"))+"_"+leafName(xml.getAttributeValue(null, "id")));
	                  ParticleNode node=current_node_map.get(leafName(xml.getAttributeValue(null,"mesh")));
	                  if (node==null)
	                     {
	                     Log.e("t3x", "Cannot find mesh "+leafName(xml.getAttributeValue(null,"mesh")));
	                     }
	                  else
	                     {
	                     SceneGroup grp=current_materialgroup_map.get(leafName(xml.getAttributeValue(null,"materialGroup")));
	                     if (grp==null) Log.e("t3x", "mesh object cannot attach material group "+leafName(xml.getAttributeValue(null,"materialGroup")));
	                     else
	                        {
	                        Log.e("t3x", "mesh attaching material group "+leafName(xml.getAttributeValue(null,"materialGroup")));
	                        Actor obj=new Actor();
	                        obj.setMaterials(grp);
	                        obj.setShader(node);
	                        current_object_map.put(leafName(xml.getAttributeValue(null, "name"))+"_"+leafName(xml.getAttributeValue(null, "id")),obj);
	                        }
	                     }
                  }
               else
               if(xml.getName().equals("t_mesh"))
                  {
                  if (node_level>=1)
                     {
                     Log.e("t3x", "Found Mesh INSIDE SCENE name "+leafName(xml.getAttributeValue(null, "name"))+"_"+leafName(xml.getAttributeValue(null, "id")));
                     mesh_index++;
                     }
                  else
                     {
                     Log.e("t3x", "Found Mesh OUTSIDE SCENE name "+leafName(xml.getAttributeValue(null, "name"))+"_"+leafName(xml.getAttributeValue(null, "id")));
                     ShortBuffer idx=current_ib_map.get(xml.getAttributeValue(null,"ib"));
                     Buffer2 buf=current_vb_map.get(xml.getAttributeValue(null,"vbGroup"));
                     if (idx==null)
                        {
                        Log.e("t3x", "unable to find index buffer "+ xml.getAttributeValue(null,"ib"));
                        }
                     else
                        {
                        Log.e("t3x", "mesh associated to index buffer "+ xml.getAttributeValue(null,"ib"));
	                        if (buf==null)
	                           {
	                           Log.e("t3x", "unable to find vertex buffer "+ xml.getAttributeValue(null,"vbGroup"));
	                           }
	                        else
	                           {
	                           Log.e("t3x", "mesh associated to vertex buffer "+ xml.getAttributeValue(null,"vbGroup"));
	                           // Attached only when both buffers were found, as in the asset loader.
	                           buf.indices=idx;
	                           ModelNode node=new ParticleNode();
	                           node.setModel(buf);
	                           current_node_map.put(leafName(xml.getAttributeValue(null, "name"))+"_"+leafName(xml.getAttributeValue(null, "id")),(ParticleNode)node);
	                           }
	                        }
                     }
                  }
               else
               if(xml.getName().equals("object"))
                  {
                  if (octree_level>=1)
                     {
                     Log.e("t3x", "Found DUMMY Object in OCTREE name "+leafName(xml.getAttributeValue(null, "name")));
                     Actor o=current_object_map.get(leafName(xml.getAttributeValue(null, "name")));
                     if (o!=null) contextGroup=o.getMaterials();
                     }
                  else
                     {
                     Log.e("t3x", "Found Object name "+leafName(xml.getAttributeValue(null, "name")));
                     String n=leafName(xml.getAttributeValue(null, "name"));
                     Actor obj=current_object_map.get(n);
                     if (obj!=null)
                        {
                        ParticleNode p=(ParticleNode)obj.getShader();
                        if (p.getModel().isValid()==false) p.getModel().upload();
                        scene.addNode(new app.scene.node.ModelNode(current_object_map.get(n)));
                        }
                     }
                  }
               else
               if(xml.getName().equals("mesh"))
                  {
                  if (octree_level>=1)
                     {
                     Log.e("t3x", "Found MESH REFERENCE in Octree"+leafName(xml.getAttributeValue(null, "mesh")));
                     ModelNode node=current_node_map.get(leafName(xml.getAttributeValue(null, "mesh")));
                     Actor obj=new Actor();
                     obj.setMaterials(contextGroup);
                     obj.setShader(node);
                     if (!node.getModel().isValid()) node.getModel().upload();
                     scene.addNode(new app.scene.node.ModelNode(obj));
                     anchor_object_list.add(obj);
                     }
                  }
               else
               if(xml.getName().equals("t_indexed_primitive"))
                  {
                  if (octree_level>=1)
                     {
                     Log.e("t3x", "Found Primitive in OCTREE counting "+leafName(xml.getAttributeValue(null, "count")));
                     
                     // The same ordering rules as in loadFromAssets hold: the t_mesh that selects
                     // the actor comes first, then its group, then the group's primitives.
                     Actor obj=anchor_object_list.get(mesh_index);
                     ParticleNode node=(ParticleNode)obj.getShader();

                        {
                        ElementGroup p=node.getLastPoint();
                        ElementRange r=new ElementRange();
                        r.count=Integer.parseInt(leafName(xml.getAttributeValue(null, "count")));
                        r.index=Integer.parseInt(leafName(xml.getAttributeValue(null, "type")));
                        r.offset=Integer.parseInt(leafName(xml.getAttributeValue(null, "startIndex")));
                        p.ranges.add(r);
                        }
                     }
                  else
                     {
                     Log.e("t3x", "Found Primitive in mesh counting "+leafName(xml.getAttributeValue(null, "count")));
                     }
                  }
               else
               if(xml.getName().equals("t_indexed_primitive_group"))
                  {
                  if (octree_level>=1)
                     {
                     Actor o=anchor_object_list.get(mesh_index);
                     if (o!=null)
                        {
                        ParticleNode n=(ParticleNode)o.getShader();
                        ElementGroup p=new ElementGroup();
                        p.materialIndex=Integer.parseInt(leafName(xml.getAttributeValue(null, "materialIndex")));
                        n.addPoint(p);
                        Log.e("t3x", "Found Primitive Group in OCTREE with material index "+leafName(xml.getAttributeValue(null, "materialIndex")));
                        }
                     }
                  else
                     {
                     Log.e("t3x", "Found Primitive Group in MESH with material index "+leafName(xml.getAttributeValue(null, "materialIndex")));
                     }
                  }
               else
               if(xml.getName().equals("t_scene_graph_node"))
                  {
                  node_level++;
                  if (node_level==1) Log.e("t3x", "INSIDE SCENE");
                  }
               else
               if(xml.getName().equals("t_octree_node"))
                  {
                  octree_level++;
                  if (octree_level==1) Log.e("t3x", "INSIDE OCTREE");
                  mesh_index=-1;
                  anchor_object_list.clear();
                  }
               }
            else
            if(eventType==XmlPullParser.END_TAG)
               {
               if(xml.getName().equals("t_scene_graph_node"))
                  {
                  node_level--;
                  if (node_level==0) Log.e("t3x", "OUTSIDE SCENE");
                  }
               else
               if(xml.getName().equals("t_octree_node"))
                  {
                  octree_level--;
                  if (octree_level==0) Log.e("t3x", "OUTSIDE OCTREE");
                  mesh_index=-1;
                  }
               else
               if(xml.getName().equals("t_texture_group"))
                  {
                  FrameList grp=current_texturegroup_map.get(current_texgroup_name);
                  if (grp.frames.size()==0) Log.e("t3x", "TEXTURE GROUP WITH NO TEXTURES");
                  }
               }

            //Get the next XML parsing event.
            eventType=xml.next();
            }
         }
      catch (Exception exc)
         {
         exc.printStackTrace();
         }
      finally
         {
         // As in loadFromAssets, the stream is closed whether parsing finished or stopped on an
         // exception.
         closeQuietly(is);
         }
      
      return true;
      }

   /**
    *
    * Read vertex data into a buffer from a binary asset file.
    *
    * @param buffer The vertex buffer to be populated.
    * @param name The asset path containing the vertex buffer.
    */
   public boolean readVertexBufferAsset(Buffer2 buffer,String name)
      {
      //Input stream for the byte converter.
      InputStream inp=null;
      
      //This index is for the data.
      BinaryReader reader;
      
      //Maps to the appropriate VBO definition.
      ArrayList<Integer> format_map=new ArrayList<Integer>();
      
      // Returns false without touching the buffer when the asset cannot be opened. The file holds
      // an int header field, an int vertex count, a list of int attribute flags ending in 0, and
      // then one record per vertex.
      try
         {
         //Open the specified file for binary reading.
         inp=context.getAssets().open(name);
         }
      catch (Exception e)
         {
         return false;
         }

      //Construct a new binary reader with the input.
      reader=new BinaryReader(inp);
      
      format_map.clear();
      
      try
         {
         // The first header int is read and not used; the second gives the number of vertex
         // records.
         reader.readInt();
         int vertexcount=reader.readInt();
         
         //Extract attributes from input.
         int v=reader.readInt();
         // Each known flag adds one entry to format_map. A positive entry is a byte size read as
         // a/4 floats, and a negative entry is a byte count to skip. Flags outside the switch add
         // no entry, so their data is taken as absent from each record.
         while (v!=0)
            {
            switch (v)
               {
               case 2:
                  {
                  // Attributes are added in the order the flags appear, which is also the order in
                  // which their floats are written for each vertex.
                  buffer.getAttributes().add(new String("V"),1,4,3);
                  format_map.add(12);
                  break;
                  }
               case 32:
                  {
                  buffer.getAttributes().add(new String("N"),2,4,3);
                  format_map.add(12);
                  break;
                  }
               case 64:
                  {
                  //CM.
                  format_map.add(-12);
                  break;
                  }
               case 128: 
                  {
                  //CB.                  
                  format_map.add(-12);
                  break;
                  }
               case 256: 
                  {
                  buffer.getAttributes().add(new String("T"),4,4,2);
                  format_map.add(8);
                  break;
                  }
               }
            v=reader.readInt();
            }
         //Tell the VB to start writing.
         buffer.getVertices().allocate(buffer.getAttributes().getVertexSize()*vertexcount);
         VertexWriter writer=buffer.getVertices();
   
         //Vertex loop.
         for (int x=0;x<vertexcount;x++)
            {
            //Attribute loop.
            for (int i=0;i<format_map.size();i++)
               {
               int a=format_map.get(i);
               //Skip or read ...
               if (a<0) reader.skipBytes(-a);
               else
                  {
                  //Now parse and sub-parse according to the number and type of components.
                  for (int y=0;y<a/4;y++)
                     writer.put(reader.readFloat());
                  }
               }
            }
         //Tell the VB that we have finished writing.
         writer.rewind();
         // On an IOException the buffer may be partly written.
         reader.close();
         inp.close();
         }
      catch (IOException e)
         {
         e.printStackTrace();
         closeQuietly(inp);
         // A read error closes the stream quietly and returns false; attributes already added to
         // the buffer stay.
         return false;
         }
      return true;
      }

   /**
    * Uses the same layout and steps as readVertexBufferAsset, read from the raw resource id.
    * openRawResource is outside the try, so an unknown id throws Resources.NotFoundException
    * instead of returning false.
    */
   public boolean readVertexBufferRaw(Buffer2 buffer,int id)
      {
      //Input stream for the byte converter.
      InputStream inp=null;
      
      //This index is for the data.
      BinaryReader reader;
      
      //Maps to the appropriate VBO definition.
      ArrayList<Integer> format_map=new ArrayList<Integer>();
      
      //Open the specified resource for binary reading.
      inp=context.getResources().openRawResource(id);

      //Construct a new binary reader with the input.
      reader=new BinaryReader(inp);
      
      format_map.clear();
      
      try
         {
         // As in the asset reader, the first header int is unused and the second is the vertex
         // count.
         reader.readInt();
         int vertexcount=reader.readInt();
         
         //Extract attributes from input.
         int v=reader.readInt();
         while (v!=0)
            {
            switch (v)
               {
               case 2:
                  {
                  // Flag values map to the same attributes and byte sizes as in
                  // readVertexBufferAsset.
                  buffer.getAttributes().add(new String("V"),1,4,3);
                  format_map.add(12);
                  break;
                  }
               case 32:
                  {
                  buffer.getAttributes().add(new String("N"),2,4,3);
                  format_map.add(12);
                  break;
                  }
               case 64:
                  {
                  //CM.
                  format_map.add(-12);
                  break;
                  }
               case 128: 
                  {
                  //CB.                  
                  format_map.add(-12);
                  break;
                  }
               case 256: 
                  {
                  buffer.getAttributes().add(new String("T"),4,4,2);
                  format_map.add(8);
                  break;
                  }
               }
            v=reader.readInt();
            }
         //Tell the VB to start writing.
         buffer.getVertices().allocate(buffer.getAttributes().getVertexSize()*vertexcount);
         VertexWriter writer=buffer.getVertices();
   
         //Vertex loop.
         for (int x=0;x<vertexcount;x++)
            {
            //Attribute loop.
            for (int i=0;i<format_map.size();i++)
               {
               int a=format_map.get(i);
               //Skip or read ...
               if (a<0) reader.skipBytes(-a);
               else
                  {
                  //Now parse and sub-parse according to the number and type of components.
                  for (int y=0;y<a/4;y++)
                     writer.put(reader.readFloat());
                  }
               }
            }
         //Tell the VB that we have finished writing.
         writer.rewind();
         reader.close();
         // These closes run only on success; a read error closes the stream quietly and returns
         // false.
         inp.close();
         }
      catch (IOException e)
         {
         e.printStackTrace();
         closeQuietly(inp);
         return false;
         }
      return true;
      }

   /**
    *
    * Read index data into a short buffer from a binary asset file.
    *
    * @param name The asset path containing the index buffer.
    */
   public ShortBuffer readIndexBufferAsset(String name)
      {
      //This index is for the data.
      BinaryReader reader;
      InputStream  inp;
      int i;
      // minus starts at 65535 and maxus at 0, and each index read narrows them; both values are
      // only logged.
      int minus=65535,maxus=0;
      //The index buffer to be populated.
      ShortBuffer buffer=null;

      try
         {
         //Open the specified file for binary reading.
         inp=context.getAssets().open(name);
         }
      catch (Exception e)
         {
         // Returns null without reading when the asset cannot be opened. The file holds an int
         // stride, an int index count, and then that many shorts.
         return null;
         }
      
      reader=new BinaryReader(inp);
      
      try
         {
         //Read in the stride of the buffer.
         int stride=reader.readInt();
         //It must not be larger than 2.
         if (stride>2)
            {
            reader.close();
            inp.close();
            return null;
            }
            
         //We cannot have more than 65535 indexes in this buffer.
         int no_of_indexes=reader.readInt();
         // Exactly 65535 is still accepted, and the count also sizes the buffer below.
         if (no_of_indexes>65535)
            {
            reader.close();
            inp.close();
            return null;
            }

         //A short has a length of 2.
         ByteBuffer tmpBuffer=ByteBuffer.allocateDirect(no_of_indexes*2);
         //Use the native byte order.
         tmpBuffer.order(ByteOrder.nativeOrder());
         // The short view shares the direct buffer's memory and byte order. Puts advance its
         // position and nothing here rewinds it, so it is returned with the position after the
         // last index.
         buffer=tmpBuffer.asShortBuffer();
         for (i=0;i<no_of_indexes;i++)
            {
            // s is signed, so an index of 40000 is held as -25536. The 16 bits stored are
            // unchanged, but the logged minimum goes negative.
            short s=reader.readShort();
            if (s<minus) minus=s;
            if (s>maxus) maxus=s;
            buffer.put(s);
            }
         reader.close();
         inp.close();
         Log.e("t3x", "Index buffer maximum: "+Integer.toString(maxus));
         Log.e("t3x", "Index buffer minimum: "+Integer.toString(minus));
         }
      catch (IOException e)
         {
         e.printStackTrace();
         Log.e("t3x", "Index buffer error: "+e.toString());
         Log.e("t3x", "Index buffer maximum: "+Integer.toString(maxus));
         Log.e("t3x", "Index buffer minimum: "+Integer.toString(minus));
         // On a read error the partly filled buffer is dropped and null is returned; the extremes
         // logged cover only the indexes read before the error.
         return null;
         }
      finally
         {
         // Closes the stream on every path after opening, including the early null returns, where
         // it was already closed once.
         closeQuietly(inp);
         }
      //Return the index array.
      return buffer;
      }

   /**
    * Works the same as readIndexBufferAsset but reads the raw resource id. An unknown id throws
    * Resources.NotFoundException from openRawResource, which is outside the try.
    */
   public ShortBuffer readIndexBufferRaw(int id)
      {
      //This index is for the data.
      BinaryReader reader;
      InputStream  inp;
      int i;
      int minus=65535,maxus=0;
      //The index buffer to be populated.
      ShortBuffer buffer=null;

      inp=context.getResources().openRawResource(id);
      reader=new BinaryReader(inp);
      
      try
         {
         //Read in the stride of the buffer.
         int stride=reader.readInt();
         //It must not be larger than 2.
         if (stride>2)
            {
            reader.close();
            inp.close();
            return null;
            }
            
         //We cannot have more than 65535 indexes in this buffer.
         int no_of_indexes=reader.readInt();
         // The same limits as in the asset reader apply: a stride of at most 2 and at most 65535
         // indexes.
         if (no_of_indexes>65535)
            {
            reader.close();
            inp.close();
            return null;
            }

         //A short has a length of 2.
         ByteBuffer tmpBuffer=ByteBuffer.allocateDirect(no_of_indexes*2);
         //Use the native byte order.
         tmpBuffer.order(ByteOrder.nativeOrder());
         // Returned with its position after the last index, as in the asset version.
         buffer=tmpBuffer.asShortBuffer();
         for (i=0;i<no_of_indexes;i++)
            {
            short s=reader.readShort();
            if (s<minus) minus=s;
            if (s>maxus) maxus=s;
            buffer.put(s);
            }
         reader.close();
         inp.close();
         Log.e("t3x", "Index buffer maximum: "+Integer.toString(maxus));
         Log.e("t3x", "Index buffer minimum: "+Integer.toString(minus));
         }
      catch (IOException e)
         {
         e.printStackTrace();
         Log.e("t3x", "Index buffer error: "+e.toString());
         Log.e("t3x", "Index buffer maximum: "+Integer.toString(maxus));
         Log.e("t3x", "Index buffer minimum: "+Integer.toString(minus));
         return null;
         }
      finally
         {
         closeQuietly(inp);
         }
      //Return the index array.
      return buffer;
      }

   /** Closes the given stream, ignoring a null stream and any error on close. */
   private static void closeQuietly(Closeable c)
      {
      if (c==null) return;
      try
         {
         // Called from finally and catch blocks, where the read result is already decided, so a
         // failing close changes nothing.
         c.close();
         }
      catch (IOException e)
         {
         }
      }

   /**
    *
    * Release the references held by this loader.
    */
   public void release()
      {
      // After release, the asset-based methods fail at their first use of context and return false
      // or null, because that call sits in a try that catches Exception. loadFromRaw and the two
      // raw readers throw NullPointerException instead.
      context=null;
      engine=null;
      }
   }
