package library.mlibrary.util.multiimagepick;

import java.io.Serializable;

/** One picture of the device gallery; equal when the paths are equal. */
public class Image implements Serializable {
    private String path;

    public Image(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * Equality by path lets a selection built from plain paths match the loaded images.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Image && path != null && path.equals(((Image) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
