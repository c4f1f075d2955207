/*
 * Writes a command and a table of properties as a GarlenixLicenseRequest XML element and, as a SAX
 * handler, reads that same shape back. The setters and writeTo fill the table before appendXml
 * writes it. Property names and values pass through sanitize, while the command and the device id
 * are escaped instead. Parsing writes into the same table, so one instance holds both what was set
 * and what was parsed.
 */
package app.license3;

import app.core.CollectionUtils;
import app.core.ConfigTable;
import app.payment.PaymentResult;
import app.service2.Account;

import java.util.Enumeration;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds and parses a license request document.
 */
public class LicenseRequestHandler extends DefaultHandler {
    private String command = null;
    /**
     * Replaced by the caller's table when one is given. That table is used directly, so the
     * setters and parsed properties also change it.
     */
    private ConfigTable properties = new ConfigTable();

    public LicenseRequestHandler(String command, ConfigTable properties) {
        this.command = command;

        if (properties != null) {
            this.properties = properties;
        }
    }

    /**
     * Allows letters, digits, the blank and - _ / : , . @ ;, none of which needs escaping inside a
     * double-quoted XML attribute.
     */
    private static boolean isSafeChar(char c) {
        if (('A' <= c) && (c <= 'Z'))
            return true;
        else if (('a' <= c) && (c <= 'z'))
            return true;
        else if (('0' <= c) && (c <= '9'))
            return true;
        else if ((c == ' ') || (c == '-') || (c == '_') || (c == '/') || (c == ':') || (c == ',') || (c == '.') || (c == '@') || (c == ';'))
            return true;
        return false;
    }

    /**
     * Replaces every character that is not safe with a blank.
     */
    private static String sanitize(String param) {
        // Puts one blank per rejected character, so the length stays the same: a<b"c becomes "a b
        // c".
        StringBuilder clean = new StringBuilder();

        for (int i = 0; i < param.length(); i++) {
            char c = param.charAt(i);

            if (isSafeChar(c))
                clean.append(c);
            else
                clean.append(" ");
        }

        return clean.toString();
    }

    /**
     * Escapes the characters that are special inside an XML attribute value.
     */
    private static String escapeXml(String value) {
        // Replaces & first so that the entities added afterwards are not escaped again: <& becomes
        // &lt;&amp;.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public ConfigTable getProperties() {
        return properties;
    }

    public void setContentId(String contentId) {
        properties.put("contentid", contentId);
    }

    public void setGroupIdShort(String groupIdShort) {
        properties.put("groupidshort", groupIdShort);
    }

    public void writeTo(Account referrer, PaymentResult transaction) {
        if (transaction != null)
            transaction.writeParams(referrer, properties);
    }

    public void setMagic(String magic) {
        properties.put("magic", magic);
    }

    public void setTransactionId(String transactionID) {
        properties.put("transactionid", transactionID);
    }

    public void setUserTokens(String[] tokens) {
        // Joins the tokens with ;, which sanitize keeps, so the separators survive appendXml.
        properties.put("usertokens", CollectionUtils.joinArray(tokens, ";"));
    }

    public void appendXml(String deviceId, StringBuffer sb) {
        // A null command is written as the text null because of the + "" concatenation.
        sb.append("<" + "GarlenixLicenseRequest" + " " + "command" + "=\"" + escapeXml(command + "") + "" + "\" " + ">\n");

        sb.append("    <" + "properties" + ">\n");

        Enumeration e = properties.keys();

        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            Object val = properties.get(key);
            // Null keys or values also become the text null. Unsafe characters turn into blanks
            // rather than entities, so parsing does not bring them back.
            sb.append("        <" + "property" + " " + "name" + "=\"" + sanitize(key + "") + "" + "\" " + "value" + "=\"" + sanitize(val + "") + "" + "\"/>\n");
        }

        // Written after the table's entries, so a deviceid key already in the table produces a
        // second deviceid element.
        if (deviceId != null) {
            sb.append("        <" + "property" + " " + "name" + "=\"" + "deviceid" + "" + "\" " + "value" + "=\"" + escapeXml(deviceId) + "" + "\"/>\n");
        }

        sb.append("    </" + "properties" + ">\n");
        sb.append("</" + "GarlenixLicenseRequest" + ">\n");
    }

    /**
     * Receive notification of the start of an element.
     */
    @Override
    public void startElement(
            java.lang.String uri,
            java.lang.String localName,
            java.lang.String qName,
            Attributes attributes)
    {
        if (qName.equals("GarlenixLicenseRequest")) {
            // The SAX parser has already resolved entities, so the command arrives unescaped.
            command = attributes.getValue("command");
        } else if (qName.equals("property")) {
            properties.put(attributes.getValue("name"), attributes.getValue("value"));
        }
    }

    /**
     * Receive notification of the end of an element.
     */
    @Override
    public void endElement(java.lang.String uri,
            java.lang.String localName,
            java.lang.String qName) {
    }

}
