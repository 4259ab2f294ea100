/*
 * Reads values from a CSC XML file, which it opens when constructed, and finds nodes by dotted
 * paths. get chains search and getValue; getAttrbute splits a path into a parent path, a child tag
 * and an attribute, then picks one matching child. The static getters return file locations, and
 * changeXmlPath moves the customer and others paths to /data/omc, so later getCustomerPath and
 * getOthersPath calls return those copies.
 */
package com.samsung.sec.android.application.csc;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CscParser extends CscXMLParser {

    private static final String OMC_PATH = "/data/omc/";
    /**
     * Only changeXmlPath changes these two fields; getOrgCustomerPath keeps returning the /system
     * path after the switch.
     */
    private static String sCustomerPath = "/system/csc/customer.xml";
    private static String sOthersPath = "/system/csc/others.xml";

    public CscParser(String path) {
        super(path);
        openXML();
    }

    public static String getCustomerPath() {
        return sCustomerPath;
    }

    public static String getOthersPath() {
        return sOthersPath;
    }

    public static String getOrgCustomerPath() {
        return "/system/csc/customer.xml";
    }

    public static String getOmcCustomerPath() {
        return OMC_PATH + "customer.xml";
    }

    public static String getIDPath() {
        return "/system/csc/sales_code.dat";
    }

    public static String getChameleonPath() {
        return "/carrier/chameleon.xml";
    }

    // the OMC update reads the customer files that the OMC agent placed under /data/omc
    public static void changeXmlPath() {
        sCustomerPath = getOmcCustomerPath();
        sOthersPath = OMC_PATH + "others.xml";
    }

    public String get(String path) {
        return getValue(search(path));
    }

    public Node search(String path) {
        // Answers null without calling getNode while rootElement is null.
        return rootElement == null ? null : getNode(path);
    }

    public Node search(Node parent, String tag) {
        return parent == null ? null : new CscXMLElement((Element) parent, doc).searchTag(tag);
    }

    public NodeList searchList(Node parent, String tag) {
        if (parent == null) {
            return null;
        }
        final List<Node> nodes = rootElement.searchTags(parent, tag);
        // An index past the end answers null instead of throwing.
        return new NodeList() {
            public Node item(int index) {
                return index < nodes.size() ? nodes.get(index) : null;
            }

            public int getLength() {
                return nodes.size();
            }
        };
    }

    public String getValue(Node node) {
        return node == null ? null : node.getTextContent();
    }

    // "Settings.Main.Sound.RingTone.src": the src attribute of the index-th RingTone;
    // mode 0 answers the value as written, mode 1 only its file name.
    public String getAttrbute(String path, int index, int mode) {
        // In "Settings.Main.Sound.RingTone.src", attrIdx is the dot before "src" and tagIdx the
        // dot before "RingTone", so the parent path is "Settings.Main.Sound". A path with fewer
        // than two dots leaves tagIdx at -1 and returns null.
        int attrIdx = path.lastIndexOf('.');
        int tagIdx = path.lastIndexOf('.', attrIdx - 1);
        if (tagIdx < 0) {
            return null;
        }
        NodeList list = searchList(search(path.substring(0, tagIdx)), path.substring(tagIdx + 1, attrIdx));
        Node node = list == null ? null : list.item(index);
        // A missing attribute gives null here rather than the empty string that getAttribute would
        // return.
        if (node == null || !((Element) node).hasAttribute(path.substring(attrIdx + 1))) {
            return null;
        }
        String value = ((Element) node).getAttribute(path.substring(attrIdx + 1));
        // Mode 1 turns "/system/media/ring.ogg" into "ring.ogg", and a value without '/' comes
        // back whole. Any mode other than 1 returns the value as written.
        return mode == 1 ? value.substring(value.lastIndexOf('/') + 1) : value;
    }
}
