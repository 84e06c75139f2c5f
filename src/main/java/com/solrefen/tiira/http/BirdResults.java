/*
 * Holds one results page's parsed observations and whether more pages follow.
 */
package com.solrefen.tiira.http;

import java.util.List;

public class BirdResults {

    public List<BirdInfo> birds;
    public boolean hasMorePages;
}
