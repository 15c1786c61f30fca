// Stand-in for an unserved library's reflection helper; hands on to commons-lang3.
package b.t;

import org.apache.commons.lang3.reflect.FieldUtils;

/**
 * Stands in for the reflection helper of an unserved library: reads a field of an object, handed on
 * to commons-lang3's FieldUtils.
 */
public class t {

    /**
     * Looks for the field on the object's class and then up its superclasses; force makes a
     * private field readable. A missing field throws IllegalArgumentException.
     */
    public static Object m0(Object obj, String fieldName, boolean force) throws ReflectiveOperationException {
        return FieldUtils.readField(obj, fieldName, force);
    }
}
