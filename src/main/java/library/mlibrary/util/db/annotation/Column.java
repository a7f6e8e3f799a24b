package library.mlibrary.util.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field to a column; isId marks the primary key (auto increment for int/long fields).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name();

    /**
     * Marks the primary key. SQLite generates an int or long id on insert.
     */
    boolean isId() default false;
}
