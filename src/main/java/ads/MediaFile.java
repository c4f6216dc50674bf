/*
 * Reads a media file node's bitrate, width and height attributes and its text URL from a DOM node
 * on each call; a missing attribute or non-numeric value throws at call time.
 */
package ads;

import org.w3c.dom.Node;

public class MediaFile {

	private final Node node;

	public MediaFile(Node node) {
		this.node = node;
	}

	public int getBitrate() {
		return Integer.valueOf(node.getAttributes().getNamedItem("bitrate")
				.getNodeValue());
	}

	public int getWidth() {
		return Integer.valueOf(node.getAttributes().getNamedItem("width")
				.getNodeValue());
	}

	public int getHeight() {
		return Integer.valueOf(node.getAttributes().getNamedItem("height")
				.getNodeValue());
	}

	public String getUrl() {
		return node.getFirstChild().getNodeValue();
	}

}
