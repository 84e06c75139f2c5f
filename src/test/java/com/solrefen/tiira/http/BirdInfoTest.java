/*
 * Tests BirdInfo.parse on observation table rows built by record(), checking that each row's
 * fields are read. They show that a place comes from a link or span, that entities are decoded,
 * that a Swedish title still yields the species, and that missing cells leave fields null.
 */
package com.solrefen.tiira.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BirdInfoTest {

    /**
     * The id is the argument of the javascript link, and the title attribute varies by page
     * language; a null info drops both the info and the observer cells.
     */
    private static String record(String title, String place, String info) {
        return "<tr><!-- 20100427 AJL --><td><!-- päivämäärä -->01.12.2026</td>"
                + "<td><a href=\"javascript:naytahavis('7')\" title=\"" + title + "\">tilhi</a></td>"
                + "<!-- LUKUMÄÄRÄ --><td>4</td><!-- KUNTA --><td>Espoo</td><!-- PAIKKA --><td>" + place + "</td>"
                + (info == null ? "" : "<!-- LISÄTIEDOT --><td>" + info + "</td><td>A. Havainnoija</td>") + "</tr>";
    }

    @Test
    public void placeIsReadFromLinkOrSpanAndEntitiesAreDecoded() {
        // Two concatenated rows give two birds, each parsed on its own.
        List<BirdInfo> birds = BirdInfo.parse(
                record("Näytä havainnon tiedot", "<a href=\"#\">Otaniemi <span>(kartta)</span></a>", "pari &amp; poikaset")
                + record("Näytä havainnon tiedot", "<span class=\"p\"> Laajalahti &lt;etelä&gt; </span>", "x"));
        assertEquals(2, birds.size());
        BirdInfo first = birds.get(0);
        assertEquals("7", first.getId());
        assertEquals("tilhi", first.getSpecies());
        assertEquals("01.12.2026", first.getDate());
        assertEquals("4", first.getCount());
        assertEquals("Espoo", first.getState());
        // The link text is cut at the inner span and keeps its trailing space, while the span text
        // in the second row is trimmed and its entities are decoded.
        assertEquals("Otaniemi ", first.getPlace());
        assertEquals("pari & poikaset", first.getInfo());
        assertEquals("A. Havainnoija", first.getObserver());
        assertEquals("Laajalahti <etelä>", birds.get(1).getPlace());
    }

    @Test
    public void swedishPageUsesItsSpeciesTitle() {
        // The Swedish title still yields the species from the link text.
        List<BirdInfo> birds = BirdInfo.parse(record("Mina uppgifter", "<a href=\"#\">Otnäs</a>", "x"));
        assertEquals("tilhi", birds.get(0).getSpecies());
        BirdInfo finnish = BirdInfo.parse(record("Näytä havainnon tiedot", "Otaniemi", "x")).get(0);
        assertEquals("tilhi", finnish.getSpecies());
        // A place written as plain text, with no link or span, is read as null.
        assertNull(finnish.getPlace());
    }

    @Test
    public void recordMissingAFieldLeavesItNull() {
        // The first row lacks info and observer, and the cells of the next row do not fill them.
        BirdInfo bird = BirdInfo.parse(record("Näytä havainnon tiedot", "<a href=\"#\">Otaniemi</a>", null)
                + record("Näytä havainnon tiedot", "Laajalahti", "x")).get(0);
        assertNull(bird.getInfo());
        assertNull(bird.getObserver());
        // The place is still read even when the later cells are missing.
        assertEquals("Otaniemi", bird.getPlace());
    }
}
