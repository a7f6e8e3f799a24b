package library.mlibrary.util.inject;

import android.view.View;

import java.lang.reflect.Field;

/**
 * Fills the @Inject fields of an object (its class and superclasses) with views found under a root.
 */
public class InjectUtil {

    public static void inject(Object target, View root) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            String name = c.getName();
            // framework classes carry no @Inject fields
            if (name.startsWith("android.") || name.startsWith("java.")) {
                break;
            }
            for (Field field : c.getDeclaredFields()) {
                Inject inject = field.getAnnotation(Inject.class);
                if (inject == null) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    // An id that is not found assigns null. A view of the wrong type makes
                    // Field.set throw, and the error is rethrown unchecked with the field name.
                    field.set(target, root.findViewById(inject.value()));
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new RuntimeException("inject " + c.getName() + "." + field.getName(), e);
                }
            }
        }
    }
}
