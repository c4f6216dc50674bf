/*
 * Wraps one Ad node of a parsed VAST document and answers queries by running XPath expressions
 * relative to it, so only that ad's descendants are searched. Each getter re-evaluates its query
 * on every call and builds a new result. On an XPath error the getters fall back to an empty
 * collection, false, or an empty string.
 */
package ads;

import android.support.annotation.NonNull;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VastAd {
    private final Node node;
    /**
     * One XPath instance per ad, reused by every query on this node.
     */
    private final XPath xpath;

    public VastAd(Node node) {
        this.node = node;
        XPathFactory xPathfactory = XPathFactory.newInstance();
        xpath = xPathfactory.newXPath();
    }

    /**
     * One MediaFile per MediaFile element under this ad, at any depth, in document order.
     */
    public List<MediaFile> getMediaFiles() {
        List<MediaFile> mediaFiles = new ArrayList<>();
        try {
            NodeList mediaFileNodes = (NodeList) xpath.evaluate(".//MediaFile", node, XPathConstants.NODESET);
            for (int i = 0; i < mediaFileNodes.getLength(); i++) {
                Node mediaFileNode = mediaFileNodes.item(i);
                mediaFiles.add(new MediaFile(mediaFileNode));
            }
        } catch (XPathExpressionException e) {
            SdkLog.logWarning("Error while retrieving any MediaFile element from VAST response");
        }
        return mediaFiles;
    }

    /**
     * Collects the URLs in document order and keeps duplicates.
     */
    public List<String> getImpressions() {
        List<String> impressionUrls = new ArrayList<>();
        try {
            NodeList impressionNodes = (NodeList) xpath.evaluate(".//Impression", node, XPathConstants.NODESET);
            for (int i = 0; i < impressionNodes.getLength(); i++) {
                // The first child is the text node holding the URL; an empty Impression element
                // has none and adds no URL.
                Node trackingNode = impressionNodes.item(i).getFirstChild();
                if (trackingNode != null) {
                    impressionUrls.add(trackingNode.getNodeValue());
                }
            }
        } catch (XPathExpressionException e) {
            SdkLog.logWarning("Error while retrieving any Impression element from VAST response");
        }

        return impressionUrls;
    }

    /**
     * Groups tracking URLs by event, keeping document order within each event. For example, two
     * Tracking elements with event start and one with event midpoint map start to two URLs and
     * midpoint to one. Event names must equal an enum constant name exactly, case included, so
     * firstQuartile matches and FirstQuartile is skipped.
     */
    public Map<TrackingEvent, List<String>> getTrackingEvents() {
        Map<TrackingEvent, List<String>> trackingUrls = new HashMap<>();

        try {
            NodeList trackingEventNodes = (NodeList) xpath.evaluate(".//Tracking", node, XPathConstants.NODESET);
            for (int i = 0; i < trackingEventNodes.getLength(); i++) {
                Node trackingEventNode = trackingEventNodes.item(i);
                // A Tracking element without an event attribute is skipped.
                Node event = trackingEventNode.getAttributes().getNamedItem("event");
                if (event == null) {
                    continue;
                }
                String eventValue = event.getNodeValue();
                try {
                    // valueOf throws IllegalArgumentException for names outside the enum, and that
                    // exception is caught below.
                    TrackingEvent trackingEvent = TrackingEvent.valueOf(eventValue);
                    List<String> urls = addTrackingUrl(trackingUrls, trackingEventNode, trackingEvent);
                    trackingUrls.put(trackingEvent, urls);
                } catch (IllegalArgumentException | DOMException e) {
                    //We should not add the tracking event. e.g. progress event
                }
            }
        } catch (XPathExpressionException e) {
            SdkLog.logWarning("Error while retrieving any Tracking element from VAST response");
        }

        return trackingUrls;
    }

    @NonNull
    private List<String> addTrackingUrl(Map<TrackingEvent, List<String>> trackingUrls, Node trackingEventNode, TrackingEvent trackingEvent) {
        Node trackingNode = trackingEventNode.getFirstChild();
        List<String> urls;

        if (trackingUrls.containsKey(trackingEvent)) {
            urls = trackingUrls.get(trackingEvent);
        } else {
            urls = new ArrayList<>();
        }
        // An empty Tracking element adds no URL.
        if (trackingNode != null) {
            urls.add(trackingNode.getNodeValue());
        }
        return urls;
    }

    /**
     * True when any Wrapper element lies under this ad; an XPath error leaves it false.
     */
    public boolean hasWrapper() {
        boolean hasWrapper = false;
        try {
            NodeList wrapperNodes = (NodeList) xpath.evaluate(".//Wrapper", node, XPathConstants.NODESET);
            hasWrapper = wrapperNodes.getLength() > 0;
        } catch (XPathExpressionException e) {
        }
        return hasWrapper;
    }

    /**
     * Tries the VASTAdTagURI element first and the VASTAdTagURL spelling only when that gives no
     * text. A STRING evaluation yields the first match's text, or an empty string when nothing
     * matches, so the result is empty when neither element exists.
     */
    public String getAdTagUri() {
        String vastAdTagUri = "";

        try {
            vastAdTagUri = (String) xpath.evaluate(".//VASTAdTagURI/text()", node, XPathConstants.STRING);
        } catch (XPathExpressionException ignored) {
        }

        if (vastAdTagUri.isEmpty()) {
            try {
                vastAdTagUri = (String) xpath.evaluate(".//VASTAdTagURL/text()", node, XPathConstants.STRING);
            } catch (XPathExpressionException e) {
                SdkLog.logWarning("Error while retrieving any VASTAdTagURI element from VAST response");
            }
        }

        return vastAdTagUri;
    }

    @Override
    public String toString() {
        return nodeToString(node);
    }

    /**
     * Serializes the node with indentation and without an XML declaration; if the transform fails,
     * whatever reached the writer is returned, possibly nothing.
     */
    private String nodeToString(Node node) {
        StringWriter stringWriter = new StringWriter();
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();

            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");

            DOMSource source = new DOMSource(node);
            StreamResult streamResult = new StreamResult(stringWriter);
            transformer.transform(source, streamResult);
        } catch (TransformerException ignore) {
            System.out.println("nodeToString Transformer Exception");
        }
        return stringWriter.toString();
    }
}
