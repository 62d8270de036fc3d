/*
 * Turns a "stw:" link into an AAC stream URL. The StreamTheWorld livestream API is queried for the
 * station, and its XML mountpoint list is parsed into Mount objects holding Server entries. The
 * first mount whose codec mentions aac is preferred, one of its servers is picked at random, and a
 * generated session id is appended. The chosen mount, server and session id live in static fields,
 * so they reflect the latest call across all instances.
 */
package app.resolver.providers;

import app.util.HttpClient;

import android.util.Log;

import app.common.Task;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import app.net.HttpException;

import app.radio.Resolver;

public final class StreamTheWorldResolver implements Resolver {
    /**
     * Cleared at the start of every resolve call and set only when a URL is built, so it stays
     * null after an empty lookup.
     */
    public static String sessionId;
    public static Server currentServer;
    public static Mount selectedMount;

    @Override
    public String resolve(String link) throws IOException, HttpException {
        if (!link.startsWith("stw:")) return null;

        // Drops the four-character prefix, so "stw:ABC" gives station id "ABC".
        String radioId = link.substring(4);
        String mountpointDiscoverUrl =
                "https://playerservices.streamtheworld.com/api/livestream?station={radioId}&transports=http%2Chls%2Chlsts&version=1.9";
        String url = mountpointDiscoverUrl.replace("{radioId}", radioId);
        Log.d("StreamTheWorldResolver", "handle " + url);

        sessionId = null;

        byte[] xmlBytes = HttpClient.get(url);

        ByteArrayInputStream body = new ByteArrayInputStream(xmlBytes);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // Makes the parser reject any document containing a DOCTYPE declaration; parsers
            // lacking this feature leave it unset and parsing goes on.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // Feature not supported by this parser
        }
        factory.setExpandEntityReferences(false);

        DocumentBuilder builder;
        Element root;
        ArrayList<Mount> validMounts = new ArrayList<>();

        try {
            builder = factory.newDocumentBuilder();
            Document doc = builder.parse(body);
            doc.getDocumentElement().normalize();

            root = doc.getDocumentElement();
        } catch (Exception e) {
            // Any parser setup or parse failure surfaces as an HttpException wrapping the cause.
            throw new HttpException("Error parsing XML", e);
        }

        Element mountpoints = Task.firstChild(root, "mountpoints");
        ArrayList<Element> mountpoint = Task.children(mountpoints, "mountpoint");

        for (Element elem : mountpoint) {
            Element mediaFormat = Task.firstChild(elem, "media-format");
            Element audio = Task.firstChild(mediaFormat, "audio");

            Mount validMount = new Mount();

            ArrayList<Element> mountNameElem = Task.children(elem, "mount");
            validMount.mountName = mountNameElem.size() > 0 ? Task.text(mountNameElem.get(0)) : null;

            // A mountpoint without an audio element leaves codec null, which keeps it out of the
            // aac preference below.
            Node codec = audio != null ? audio.getAttributes().getNamedItem("codec") : null;

            validMount.codec = codec != null ? codec.getNodeValue() : null;

            Element servers = Task.firstChild(elem, "servers");
            ArrayList<Element> serverElems = Task.children(servers, "server");

            for (Element server : serverElems) {
                ArrayList<Element> ports = Task.children(Task.firstChild(server, "ports"), "port");

                // Only the first port of each server is used; a server listing no ports is skipped
                // entirely.
                if (ports.isEmpty()) {
                    continue;
                }

                Element port = ports.get(0);
                Server selectedServer = new Server();

                ArrayList<Element> hosts = Task.children(server, "ip");
                selectedServer.host = hosts.size() > 0 ? Task.text(hosts.get(0)) : null;
                selectedServer.port = Task.text(port);

                Node protocol = port == null ? null
                        : port.getAttributes().getNamedItem("type");

                selectedServer.protocol = protocol != null
                        ? protocol.getNodeValue() : null;

                validMount.servers.add(selectedServer);
            }

            // Mounts with no usable server are dropped, so every mount in validMounts has at least
            // one server for the random pick.
            if (validMount.servers.size() == 0) continue;

            validMounts.add(validMount);
        }

        if (validMounts.size() == 0) {
            Log.d("StreamTheWorldResolver", "No valid mount points for " + url);
            return null;
        }

        // Falls back to the first valid mount when none has a codec containing "aac".
        selectedMount = validMounts.get(0);

        for (Mount mount : validMounts) {
            if (mount.codec != null && mount.codec.contains("aac")) {
                selectedMount = mount;
                break;
            }
        }

        // Math.random is in [0,1), so the index covers 0 to size-1; with three servers, 0.7 gives
        // floor(2.1) = 2.
        int serverIndex = (int) Math.floor(Math.random() * selectedMount.servers.size());
        currentServer = selectedMount.servers.get(serverIndex);

        String baseUrl = currentServer.baseUrl();
        StringBuffer streamUrl = new StringBuffer();
        streamUrl.append(baseUrl);
        streamUrl.append("/");
        streamUrl.append(selectedMount.mountName);
        streamUrl.append(".aac");
        streamUrl.append("?sbmid=");

        // Build a UUID-shaped session id from the pattern
        String uuid = "";
        String pattern = "xxxxxxxx-xxxx-4xxx-yxxx-xxxxxxxxxxxx";
        long time = System.currentTimeMillis() / 1000L;

        for(int i = 0; i < pattern.length(); i++) {
            char symbol = pattern.charAt(i);
            String replacement;

            if(symbol == 'x' || symbol == 'y') {
                // Adds a random fraction in [0,16) to the seconds value, truncates to int and
                // keeps the remainder mod 16, giving one hex digit from 0 to 15.
                int r = (int)(time + Math.random() * 16) % 16;

                if(symbol == 'y') {
                    // Forces the y digit into 8..b by keeping its low three bits and setting bit
                    // 3; r = 5 becomes 5 & 7 | 8 = 13, printed "d".
                    r = r & 0x7 | 0x8;
                }

                replacement = String.format("%x", r);
            } else {
                replacement = String.valueOf(symbol);
            }

            uuid += replacement;
            // The time drops one hex digit after every character, dashes and the fixed 4 included;
            // once it reaches zero, each digit comes from Math.random alone.
            time /= 16;
        }

        sessionId = uuid;
        streamUrl.append(sessionId);

        Log.d("StreamTheWorldResolver", "built " + streamUrl.toString());
        return streamUrl.toString();
    }

    public final class Mount {
        public String codec;
        public String mountName;
        public ArrayList<Server> servers;

        public Mount() {
            servers = new ArrayList<>();
        }
    }

    public final class Server {
        public String protocol;
        public String port;
        public String host;

        public String baseUrl() {
            StringBuffer url = new StringBuffer();
            url.append(protocol);
            url.append("://");
            url.append(host);

            if ((protocol.equals("http") && !port.equals("80")) || (
                    protocol.equals("https") && !port.equals("443")
            ) ) {
                url.append(":");
                url.append(port);
            }

            return url.toString();
        }
    }
}
