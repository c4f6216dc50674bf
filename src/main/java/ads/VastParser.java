/*
 * Turns a VAST XML string into a DOM document and wraps every Ad element as a VastAd. The parser
 * coalesces CDATA sections into adjacent text, so a URL wrapped in CDATA becomes the single first
 * child that VastAd reads as the value. Parse failures escape as the original exception, rethrown
 * unchecked, which is why the public methods declare the checked parser exceptions.
 */
package ads;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class VastParser {
    /**
     * @param vastXml the VAST document to parse
     * @return the first Ad element in the vast document.
     */
    public static VastAd parseFirstAd(String vastXml) throws ParserConfigurationException, SAXException, IOException {
        // Throws IndexOutOfBoundsException when the document has no Ad element.
        return parseAds(vastXml).get(0);
    }

    /**
     * @param vastXml the VAST document to parse
     * @return a list of VastAd
     */
    public static List<VastAd> parseAds(String vastXml) throws ParserConfigurationException, SAXException, IOException {
        Document document = parseDocument(vastXml);
        return extractAds(document);
    }

    @NonNull
    private static List<VastAd> extractAds(Document document) {
        List<VastAd> ads = new ArrayList<>();
        // getElementsByTagName matches Ad elements at any depth, in document order, so nested ads
        // each become an entry.
        NodeList elementsByTagName = document.getElementsByTagName("Ad");
        for (int i = 0; i < elementsByTagName.getLength(); i++) {
            Node node = elementsByTagName.item(i);
            VastAd ad = new VastAd(node);
            ads.add(ad);
        }
        return ads;
    }

    private static Document parseDocument(String vastXml) {
        DocumentBuilder documentBuilder;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setCoalescing(true);
            documentBuilder = factory.newDocumentBuilder();
            documentBuilder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // external entities are never loaded
                    return new InputSource(new StringReader(""));
                }
            });
            InputSource source = new InputSource(new StringReader(vastXml));
            return documentBuilder.parse(source);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        throw (T) ex;
    }
}
