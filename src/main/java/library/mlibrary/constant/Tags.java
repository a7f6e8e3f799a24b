/*
 * Holds string tag constants, one per logging or error category, such as file, HTTP, database and
 * crash records.
 */
package library.mlibrary.constant;

public class Tags {

    public final static String FILE = "tag_file";
    public final static String HTTP = "tag_http";
    public final static String DB = "tag_db";
    public final static String DEBUG = "tag_DeBug";
    public final static String EXCEPTION = "tag_exception";
    public final static String CRASH = "tag_crash";

}
