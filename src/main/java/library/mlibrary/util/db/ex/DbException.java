package library.mlibrary.util.db.ex;

/**
 * Checked failure of a database operation.
 */
public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    /**
     * Wraps reflection failures so callers only handle DbException.
     */
    public DbException(Throwable cause) {
        super(cause);
    }
}
