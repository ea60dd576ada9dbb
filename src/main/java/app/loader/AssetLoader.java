package app.loader;

/**
 * Common base for loaders; holds no state.
 */
public class AssetLoader {
	
	public AssetLoader () {
		
	}
	
}//end class
