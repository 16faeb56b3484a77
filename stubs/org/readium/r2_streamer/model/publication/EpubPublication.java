/*
 * Stand-in for the publication model of the Readium r2-streamer, which no registry here serves:
 * the spine's links in reading order and the cover's link, as the server's manifest gives them.
 */
package org.readium.r2_streamer.model.publication;

import java.util.ArrayList;
import java.util.List;

public class EpubPublication {

    public List<Link> spines = new ArrayList<>();
    public Link coverLink;

    /**
     * A file of the book: its path inside the EPUB and its media type.
     */
    public static class Link {
        public String href;
        public String typeLink;
    }
}
