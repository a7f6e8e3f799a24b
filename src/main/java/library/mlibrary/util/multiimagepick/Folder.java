package library.mlibrary.util.multiimagepick;

import java.io.Serializable;
import java.util.ArrayList;

/** A gallery folder: its name and its pictures, newest first. */
public class Folder implements Serializable {
    private String name;
    /**
     * Filled by the picker's loader. getImages returns this same list, not a copy.
     */
    private ArrayList<Image> images = new ArrayList<>();

    public Folder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Image> getImages() {
        return images;
    }
}
