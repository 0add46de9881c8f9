// Parses the server's XML replies and checks that the server is reachable.
package tr.brirovex.extras;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import cy.brirovex.mobilestore.MyApplication;

public class XMLParser {

    /**
     * Returns null when xml does not parse.
     */
    public Document getDomElement(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Text of the first tag element inside item, "" when there is none.
     */
    public String getValue(Element item, String tag) {
        NodeList n = item.getElementsByTagName(tag);
        if (n.getLength() == 0) {
            return "";
        }
        return n.item(0).getTextContent();
    }

    /**
     * Blocking: GETs MyApplication.online and answers whether its body is ONLINE. Call it off the
     * UI thread.
     */
    public static boolean isOnline() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(MyApplication.online).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line, body = "";
            while ((line = reader.readLine()) != null) {
                body += line;
            }
            reader.close();
            return body.contentEquals("ONLINE");
        } catch (Exception e) {
            return false;
        }
    }
}
