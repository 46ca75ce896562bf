/*
 * Opens a named asset stream through the framework file accessor, returning null if opening throws
 * IOException.
 */
package app.assets;

import java.io.IOException;
import java.io.InputStream;

public final class AssetLoader {

  public static InputStream openAsset(String fileName){
    InputStream temp=null;
    try {
      temp = com.yc.framework.core.io.FileAccess.openStream(fileName);
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    return temp;
  }
}
