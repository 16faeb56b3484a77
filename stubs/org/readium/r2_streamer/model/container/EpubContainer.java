/*
 * Stand-in for the EPUB container of the Readium r2-streamer, which no registry here serves: it
 * opens the EPUB as a zip, reads META-INF/container.xml and the OPF's manifest, spine and cover,
 * and gives each file by its path inside the zip.
 */
package org.readium.r2_streamer.model.container;

import org.readium.r2_streamer.model.publication.EpubPublication;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

public class EpubContainer {

    private final ZipFile zipFile;
    private final EpubPublication publication = new EpubPublication();
    private final Map<String, String> mediaTypes = new HashMap<>();

    public EpubContainer(String path) throws IOException {
        zipFile = new ZipFile(path);
        String opf = ((Element) parse("META-INF/container.xml").getElementsByTagName("rootfile").item(0)).getAttribute("full-path");
        // Hrefs in the OPF are relative to its folder; links carry the path inside the zip.
        String base = opf.substring(0, opf.lastIndexOf('/') + 1);
        Document document = parse(opf);
        Map<String, EpubPublication.Link> items = new HashMap<>();
        NodeList nodes = document.getElementsByTagName("item");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element item = (Element) nodes.item(i);
            EpubPublication.Link link = new EpubPublication.Link();
            link.href = base + item.getAttribute("href");
            link.typeLink = item.getAttribute("media-type");
            items.put(item.getAttribute("id"), link);
            mediaTypes.put(link.href, link.typeLink);
            if (item.getAttribute("properties").contains("cover-image")) {
                publication.coverLink = link;
            }
        }
        nodes = document.getElementsByTagName("meta");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element meta = (Element) nodes.item(i);
            if (meta.getAttribute("name").equals("cover")) {
                publication.coverLink = items.get(meta.getAttribute("content"));
            }
        }
        nodes = document.getElementsByTagName("itemref");
        for (int i = 0; i < nodes.getLength(); i++) {
            publication.spines.add(items.get(((Element) nodes.item(i)).getAttribute("idref")));
        }
    }

    private Document parse(String href) throws IOException {
        try (InputStream stream = rawDataInputStream(href)) {
            if (stream == null) {
                throw new IOException("Missing in the EPUB: " + href);
            }
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
        } catch (Exception e) {
            throw new IOException("Unreadable in the EPUB: " + href, e);
        }
    }

    /**
     * Returns null when the EPUB holds no such file.
     */
    public InputStream rawDataInputStream(String href) {
        try {
            ZipEntry entry = zipFile.getEntry(href);
            return entry == null ? null : zipFile.getInputStream(entry);
        } catch (IOException e) {
            return null;
        }
    }

    public EpubPublication getPublication() {
        return publication;
    }

    public String getMediaType(String href) {
        return mediaTypes.get(href);
    }
}
