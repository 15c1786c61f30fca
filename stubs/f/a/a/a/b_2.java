// Stand-in for an unserved library's string helper.
package f.a.a.a;

/**
 * Stands in for a string helper of an unserved library: gives the text as it is.
 */
public class b_2 {

    public static String a(String s) {
        return s;
    }
}
