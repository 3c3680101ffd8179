package com.mobile.streamconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Part of the stream-config replacement: what one stream (MainStream or SubStream element of the
 * ability XML) allows, in the order of the XML.
 */
class StreamAbility {
    final Resolution[] resolutions;
    final IndexedValue[] frameRates;
    final IndexedValue[] bitrates;

    StreamAbility(Element stream) {
        List<Resolution> resolutionList = new ArrayList<Resolution>();
        List<IndexedValue> frameRateList = new ArrayList<IndexedValue>();
        List<IndexedValue> bitrateList = new ArrayList<IndexedValue>();
        NodeList children = stream.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element item = (Element) node;
            try {
                int index = Integer.parseInt(item.getAttribute("index").trim());
                String name = item.getNodeName();
                if ("Resolution".equals(name)) {
                    resolutionList.add(new Resolution(index, item.getAttribute("name")));
                } else if ("FrameRate".equals(name)) {
                    frameRateList.add(new IndexedValue(index, Integer.parseInt(item.getAttribute("value").trim())));
                } else if ("Bitrate".equals(name)) {
                    bitrateList.add(new IndexedValue(index, Integer.parseInt(item.getAttribute("value").trim())));
                }
            } catch (NumberFormatException e) {
                // an entry without a number is left out
            }
        }
        resolutions = resolutionList.toArray(new Resolution[0]);
        frameRates = frameRateList.toArray(new IndexedValue[0]);
        bitrates = bitrateList.toArray(new IndexedValue[0]);
    }

    /** True when a setting can be made from each of the three lists. */
    boolean isComplete() {
        return resolutions.length > 0 && frameRates.length > 0 && bitrates.length > 0;
    }

    /** The entry of the list with the index, or null. */
    static IndexedValue find(IndexedValue[] values, int index) {
        for (IndexedValue value : values) {
            if (value.getIndex() == index) {
                return value;
            }
        }
        return null;
    }

    /**
     * The setting at weight 0 (lightest) to 1 (heaviest) of each list: the entry at that share of
     * the way from the smallest to the largest (resolution by pixels, frame rate and bitrate by
     * value), rounded. Returns {resolution index, frame rate value, bitrate value}.
     */
    int[] preset(double weight) {
        Resolution[] r = resolutions.clone();
        Arrays.sort(r, new Comparator<Resolution>() {
            @Override
            public int compare(Resolution a, Resolution b) {
                return Long.compare(a.getPixels(), b.getPixels());
            }
        });
        int[] f = sortedValues(frameRates);
        int[] b = sortedValues(bitrates);
        return new int[] { r[at(weight, r.length)].getIndex(), f[at(weight, f.length)], b[at(weight, b.length)] };
    }

    private static int[] sortedValues(IndexedValue[] values) {
        int[] sorted = new int[values.length];
        for (int i = 0; i < sorted.length; i++) {
            sorted[i] = values[i].getValue();
        }
        Arrays.sort(sorted);
        return sorted;
    }

    private static int at(double weight, int length) {
        return (int) Math.round(weight * (length - 1));
    }
}
