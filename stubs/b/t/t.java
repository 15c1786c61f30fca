package b.t;

import java.lang.reflect.Field;

/**
 * Stands in for the reflection helper of an unserved library: reads a field of an object.
 */
public class t {

    /**
     * Looks for the field on the object's class and then up its superclasses; force makes a
     * private field readable. A missing field throws NoSuchFieldException.
     */
    public static Object m0(Object obj, String fieldName, boolean force) throws ReflectiveOperationException {
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(fieldName);
                if (force) {
                    f.setAccessible(true);
                }
                return f.get(obj);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(fieldName);
    }
}
