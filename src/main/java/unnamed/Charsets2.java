/*
 * Holds one shared UTF-8 Charset, looked up when the class loads.
 */
package unnamed;

import java.nio.charset.Charset;

public class Charsets2 {

    public static final Charset UTF8 = Charset.forName("UTF-8");

}
