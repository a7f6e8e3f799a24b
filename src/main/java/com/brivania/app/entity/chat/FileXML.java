package com.brivania.app.entity.chat;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * A file sent in a chat message: its URL, the message type and the voice length, carried as
 * &lt;fileinfo&gt;&lt;filename/&gt;&lt;type/&gt;&lt;time/&gt;&lt;/fileinfo&gt;. No provider is
 * registered for its namespace, so the receiver reads it back as a DefaultExtensionElement.
 */
public class FileXML implements ExtensionElement {

    public static final String ELEMENT = "fileinfo";
    public static final String NAMESPACE = "bbvr:chat:fileinfo";

    private String filename;
    private int type;
    private long time;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public CharSequence toXML() {
        // The receiver finds this element by ELEMENT and NAMESPACE, so both sides must keep the
        // same pair.
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.rightAngleBracket();
        // A null filename leaves its element out, while type and time are always written, as 0
        // when unset.
        xml.optElement("filename", filename);
        xml.element("type", String.valueOf(type));
        xml.element("time", String.valueOf(time));
        xml.closeElement(this);
        return xml;
    }
}
