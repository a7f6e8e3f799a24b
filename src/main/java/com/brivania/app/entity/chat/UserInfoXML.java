package com.brivania.app.entity.chat;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * The sender's avatar time and name, carried in a chat message as
 * &lt;userinfo&gt;&lt;avatar/&gt;&lt;name/&gt;&lt;/userinfo&gt;. No provider is registered for its
 * namespace, so the receiver reads it back as a DefaultExtensionElement.
 */
public class UserInfoXML implements ExtensionElement {

    public static final String ELEMENT = "userinfo";
    /**
     * ELEMENT and NAMESPACE together name the extension to the receiver; both sides must use the
     * same pair.
     */
    public static final String NAMESPACE = "bbvr:chat:userinfo";

    private String avatar;
    private String name;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.rightAngleBracket();
        // Both children are optional: a null avatar or name leaves its element out, so the
        // receiver must allow either to be missing.
        xml.optElement("avatar", avatar);
        xml.optElement("name", name);
        xml.closeElement(this);
        return xml;
    }
}
