/*
 * Wraps one DOM element and finds descendants by dotted paths such as "A.B.C", going down one
 * child level per token and always taking the first child with a matching name. getValue joins the
 * node values of the found node's direct children. getFullTagSet walks the whole subtree and
 * collects the dotted path of every element that holds non-blank text.
 */
package com.samsung.sec.android.application.csc;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CscXMLElement {
    private Element  element;
    Document doc;

    public CscXMLElement(Element element, Document doc) {
        this.element  = element;
        this.doc               = doc;
    }

    /**
     * A path that matches nothing yields "" rather than null. Example: for <Name>ab</Name> the
     * single text child gives "ab".
     */
    public String getValue(String tag) {
        Node node = searchTag(tag);
        StringBuffer value = new StringBuffer();
        if ( node != null ) {
            for ( int i = 0; i < node.getChildNodes().getLength(); i++ ) {
                value.append(node.getChildNodes().item(i).getNodeValue());
            }
        }

        return value.toString();
    }

    public Node searchTag(String tag) {
        Node targetNode = element;

        // StringTokenizer skips empty tokens, so "A..B" acts like "A.B", and an empty tag returns
        // the wrapped element itself. The search stops as soon as a level is not found.
        StringTokenizer tokenizer = new StringTokenizer(tag, ".");
        while ( tokenizer.hasMoreTokens() && targetNode != null) {
            String token = tokenizer.nextToken();
            targetNode = searchTag(targetNode, token);
        }
        return targetNode;
    }

    /**
     * Only direct children are matched, by exact name and in document order; the result is an
     * empty list, never null.
     */
    List<Node> searchTags(Node node, String tag) {
        NodeList childNodes = node.getChildNodes();
        List<Node> retNode = new ArrayList<Node>();

        if ( childNodes != null ) {
            int i = 0;
            int NodeLength = childNodes.getLength();
            while(i < NodeLength) {
                Node s = childNodes.item(i);
                if (s.getNodeName().equals(tag) ) {
                    retNode.add(s);
                }
                i++;
            }
        }
        return retNode;
    }

    private Node searchTag(Node node, String tag) {
        List<Node> nodeList = searchTags(node, tag);

        return nodeList.size()>0 ? nodeList.get(0):null;
    }

    /**
     * Climbs from the node towards the root, prepending each name with a "." separator. It stops
     * at CustomerData when that is the document element, or when the next parent would be the
     * Document. Example: text inside CustomerData/Settings/Main gives "Settings.Main".
     */
    private String getFullNodeName(Node node) {
        String fullTagPath = "";
        String nodeName;
        do {
            nodeName = node.getNodeName();
            if (nodeName != null && nodeName.length() > 0) {
                if ("CustomerData".equals(nodeName) &&
                    node.getParentNode() != null &&
                    node.getParentNode().getParentNode() == null ) {
                    break;
                }
                if (fullTagPath.length() > 0) {
                    fullTagPath = "." + fullTagPath;
                }
                fullTagPath = nodeName + fullTagPath;
            }
            else {
                android.util.Log.w("CscXMLElement",
                                   "getFullNodeName(): nodeName is null / tag:" + fullTagPath);
                break;
            }
            node = node.getParentNode();
        } while ( node != null && node.getParentNode() != null);

        return fullTagPath;
    }

    /**
     * Recurses into every child that has children. A childless child, such as a text node, adds
     * its parent's path when its trimmed value is not empty, so whitespace-only text between tags
     * is ignored and repeated paths collapse in the set.
     */
    private void getFullTagSet(Set<String> fullpathNodeSet, Node node) {
        NodeList childNodes = node.getChildNodes();

        if ( childNodes != null ) {
            int i = 0;
            int NodeLength = childNodes.getLength();
            while(i < NodeLength) {
                Node s = childNodes.item(i);
                NodeList nl = s.getChildNodes();

                if (nl != null && nl.getLength() > 0) {
                    getFullTagSet(fullpathNodeSet, s);
                }
                else {
                    String nodeValue = s.getNodeValue();
                    // The path belongs to the parent element, not to the text node, whose own name
                    // would be "#text".
                    String fullNodeName = getFullNodeName(node);
                    if (fullNodeName != null && fullNodeName.length() > 0 &&
                        nodeValue != null && nodeValue.length() > 0) {
                        nodeValue = nodeValue.trim();
                        if (nodeValue.length() > 0) {
                            fullpathNodeSet.add(fullNodeName);
                        }
                    }
                }
                i++;
            }
        }
    }

    Set<String> getFullTagSet() {
        Set<String> fullpathNodeSet = new HashSet<String>();
        getFullTagSet(fullpathNodeSet, element);
        return fullpathNodeSet;
    }
}
