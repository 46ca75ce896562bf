/*
 * Holds static classpath-style locations of the binary data files and folders the game loads, plus
 * a helper that scans a text resource past its HTML closing tag. The fields are mutable public
 * strings, so any code can repoint them before loading.
 */
package game.entity;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;

/** Stores paths to resource files and folders. */
public final class ResourcePaths {
    /** Parent folder of all split resources. */
    public static String splitPath = "/bin/split/";
    /** Script resources folder. */
    public static String scriptPath = "/bin/Script/";
    public static int counter = 0;

    public static String animationPath = "/bin/ani/animation.bin";
    public static String choicePath = "/bin/ani/choice.bin";
    public static String configPath = "/bin/ani/config.bin";
    public static String cssPath = "/bin/ani/CSS.bin";
    public static String flyerPath = "/bin/ani/flyer.bin";
    public static String gameDataPath = "/bin/ani/gameData.bin";
    public static String keyArrayPath = "/bin/ani/keyArray.bin";
    public static String mapPath = "/bin/ani/map.bin";
    public static String questVarPath = "/bin/ani/questvar.bin";
    public static String resPath = "/bin/ani/res.bin";
    public static String scenesPath = "/bin/ani/scenes.bin";
    public static String scriptBinPath = "/bin/ani/script.bin";
    public static String stringPath = "/bin/ani/string.bin";
    public static String uiFormPath = "/bin/ani/uiform.bin";
    public static String uiResPath = "/bin/ani/uires.bin";

    /**
     * Reads lines until one contains "</HTML>" or "</html>", or until the end of the stream, and
     * discards them; exceptions are printed, and the finally block closes the stream on every
     * path, including the early return.
     */
    public static void skipHtmlHeader() {
        DataInputStream din = null;
        try {
            din = GameUtils.openDataStream("/bin/ani/reName");
            BufferedReader reader = new BufferedReader(new InputStreamReader(din));

            String line;
            do {
                line = reader.readLine();
                // A null line means the end of the stream, so the scan stops without finding the
                // tag.
                if (line == null) return;
            } while (line.indexOf("</HTML>") == -1 && line.indexOf("</html>") == -1);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (din != null) {
                    din.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
