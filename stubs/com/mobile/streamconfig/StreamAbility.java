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
    final FrameRate[] frameRates;
    final Bitrate[] bitrates;

    StreamAbility(Element stream) {
        List<Resolution> resolutionList = new ArrayList<Resolution>();
        List<FrameRate> frameRateList = new ArrayList<FrameRate>();
        List<Bitrate> bitrateList = new ArrayList<Bitrate>();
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
                    frameRateList.add(new FrameRate(index, Integer.parseInt(item.getAttribute("value").trim())));
                } else if ("Bitrate".equals(name)) {
                    bitrateList.add(new Bitrate(index, Integer.parseInt(item.getAttribute("value").trim())));
                }
            } catch (NumberFormatException e) {
                // an entry without a number is left out
            }
        }
        resolutions = resolutionList.toArray(new Resolution[0]);
        frameRates = frameRateList.toArray(new FrameRate[0]);
        bitrates = bitrateList.toArray(new Bitrate[0]);
    }

    /** True when a setting can be made from each of the three lists. */
    boolean isComplete() {
        return resolutions.length > 0 && frameRates.length > 0 && bitrates.length > 0;
    }

    FrameRate findFrameRate(int index) {
        for (FrameRate frameRate : frameRates) {
            if (frameRate.getIndex() == index) {
                return frameRate;
            }
        }
        return null;
    }

    Bitrate findBitrate(int index) {
        for (Bitrate bitrate : bitrates) {
            if (bitrate.getIndex() == index) {
                return bitrate;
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
        int[] f = new int[frameRates.length];
        for (int i = 0; i < f.length; i++) {
            f[i] = frameRates[i].getValue();
        }
        int[] b = new int[bitrates.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = bitrates[i].getValue();
        }
        Arrays.sort(f);
        Arrays.sort(b);
        return new int[] { r[at(weight, r.length)].getIndex(), f[at(weight, f.length)], b[at(weight, b.length)] };
    }

    private static int at(double weight, int length) {
        return (int) Math.round(weight * (length - 1));
    }
}
