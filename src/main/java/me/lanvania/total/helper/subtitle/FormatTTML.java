package me.lanvania.total.helper.subtitle;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * TTML (.ttml): the p elements of the body, timed by begin with end or dur, each relative to the
 * begin of the div or body around it; one without end or dur lasts as long as that. Times are
 * clock times (00:00:01.500, or with frames 00:00:01:12) or offsets (1.5s, 500ms, 2m, 1h, 30f,
 * 100t), frames at ttp:frameRate (30 if not given) times ttp:frameRateMultiplier, ticks at
 * ttp:tickRate. A br element breaks the line.
 */
public class FormatTTML implements TimedTextFileFormat {
    static final Pattern CLOCK = Pattern.compile("(\\d{1,3}):(\\d{2}):(\\d{2})(?:\\.(\\d+)|:(\\d{1,3})(?:\\.\\d+)?)?");
    static final Pattern OFFSET = Pattern.compile("(\\d+(?:\\.\\d+)?)(h|m|s|ms|f|t)");
    double frameRate, tickRate;

    @Override
    public Object toFile(TimedTextObject timedTextObject) {
        // The player only reads subtitles; nothing in the program writes them.
        throw new UnsupportedOperationException("writing TTML is not supported");
    }

    @Override
    public TimedTextObject parseFile(String fileName, InputStream fis, String charset) throws IOException, FatalParsingException {
        // A document that names its encoding, or starts with a byte order mark, is read in it;
        // others in the given charset.
        BufferedInputStream in = new BufferedInputStream(fis);
        in.mark(200);
        byte[] head = new byte[200];
        String start = new String(head, 0, Math.max(in.read(head), 0), "ISO-8859-1");
        in.reset();
        InputSource source = start.matches("(?s)(\u00ef\u00bb\u00bf|\u00fe\u00ff|\u00ff\u00fe|<\\?xml[^>]*encoding).*")
                ? new InputSource(in) : new InputSource(new InputStreamReader(in, charset));
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            feature(factory, XMLConstants.FEATURE_SECURE_PROCESSING, true);
            feature(factory, "http://xml.org/sax/features/external-general-entities", false);
            feature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
            feature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Element root = factory.newDocumentBuilder().parse(source).getDocumentElement();
            String rate = parameter(root, "frameRate", null);
            String[] multiplier = parameter(root, "frameRateMultiplier", "1 1").trim().split("\\s+");
            frameRate = Double.parseDouble(rate == null ? "30" : rate) * Double.parseDouble(multiplier[0])
                    / Double.parseDouble(multiplier.length > 1 ? multiplier[1] : "1");
            // Ticks default to frames where the frame rate is given, else to seconds.
            tickRate = Double.parseDouble(parameter(root, "tickRate", rate == null ? "1" : String.valueOf(frameRate)));
            TimedTextObject tto = new TimedTextObject();
            for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
                if ("body".equals(child.getLocalName()))
                    walk((Element) child, 0, Integer.MAX_VALUE, tto);
            }
            if (tto.captions.isEmpty())
                throw new FatalParsingException("no timed p elements");
            return tto;
        } catch (ParserConfigurationException | SAXException | NumberFormatException e) {
            throw new FatalParsingException(e.getMessage());
        }
    }

    /** Sets a parser feature where the parser knows it. */
    private static void feature(DocumentBuilderFactory factory, String name, boolean value) {
        try {
            factory.setFeature(name, value);
        } catch (ParserConfigurationException e) {
            // this parser does not offer the feature
        }
    }

    /** A ttp: parameter of the root, in whichever namespace. */
    static String parameter(Element root, String name, String otherwise) {
        NamedNodeMap attributes = root.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            if (name.equals(attributes.item(i).getLocalName()))
                return attributes.item(i).getNodeValue();
        }
        return otherwise;
    }

    void walk(Element element, int offset, int parentEnd, TimedTextObject tto) throws FatalParsingException {
        int begin = offset + time(element.getAttribute("begin"));
        int end = element.hasAttribute("end") ? offset + time(element.getAttribute("end"))
                : element.hasAttribute("dur") ? begin + time(element.getAttribute("dur")) : parentEnd;
        if ("p".equals(element.getLocalName())) {
            StringBuilder text = new StringBuilder();
            text(element, text);
            tto.add(begin, end, text.toString());
            return;
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element)
                walk((Element) child, begin, end, tto);
        }
    }

    /** Milliseconds of a time expression; an empty one is 0. */
    int time(String value) throws FatalParsingException {
        Matcher clock = CLOCK.matcher(value.trim());
        Matcher offset = OFFSET.matcher(value.trim());
        if (value.trim().isEmpty())
            return 0;
        if (clock.matches())
            return Time.ms(clock.group(1), clock.group(2), clock.group(3), clock.group(4))
                    + (clock.group(5) == null ? 0 : (int) Math.round(Integer.parseInt(clock.group(5)) * 1000 / frameRate));
        if (!offset.matches())
            throw new FatalParsingException("bad time expression \"" + value + "\"");
        String metric = offset.group(2);
        double unit = metric.equals("h") ? 3600000 : metric.equals("m") ? 60000 : metric.equals("s") ? 1000
                : metric.equals("ms") ? 1 : metric.equals("f") ? 1000 / frameRate : 1000 / tickRate;
        return (int) Math.round(Double.parseDouble(offset.group(1)) * unit);
    }

    /** The text of a node: white space collapses, br breaks the line, spans give their text. */
    static void text(Node node, StringBuilder out) {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
                out.append(child.getNodeValue().replaceAll("\\s+", " "));
            else if ("br".equals(child.getLocalName()))
                out.append('\n');
            else
                text(child, out);
        }
    }
}
