/*
 * True for null or zero length; whitespace such as " " counts as not empty.
 */
package epic.mychart.android.library.utilities;

public class StringUtils {

    public static boolean isNullOrEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }
}
