package com.mobile.streamconfig;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG_V30;
import com.hikvision.netsdk.NET_DVR_COMPRESSION_INFO_V30;

/**
 * Stands in for the stream-config library: a channel's stream quality worked out from the
 * device's video ability XML and its compression config, reached only through the three
 * callbacks. Nothing is asked at construction (the channel's device may not be logged in yet):
 * each call asks the device again. The callbacks know the channel, so channelNo is not used.
 *
 * Quality levels: 0 clear (main stream), 1 balanced and 2 fluent (sub stream), 3 custom. Each
 * level 0-2 has a preset per profile (0 Wi-Fi, 1 mobile), taken from the stream's ability lists;
 * Wi-Fi presets are heavier than mobile ones.
 */
public class StreamConfig {
    private static final int GET_COMMAND = 1040;
    private static final int SET_COMMAND = 1041;
    private static final int UNKNOWN_LEVEL = 255;
    private static final int ERROR = -1;

    /** Preset weight (0 lightest .. 1 heaviest) by [level][profile]. */
    private static final double[][] PRESET_WEIGHTS = { { 1.0, 0.67 }, { 1.0, 0.67 }, { 0.33, 0.0 } };

    private final IGetVideoAbility mAbility;
    private final IGetCompressInfo mGetInfo;
    private final ISetCompressInfo mSetInfo;
    private volatile boolean mIsNotSupportSubStream = false;
    /** The level last set per profile, -1 when none. */
    private final int[] mLastLevel = { -1, -1 };

    public StreamConfig(int channelNo, IGetVideoAbility ability, IGetCompressInfo getInfo, ISetCompressInfo setInfo) {
        mAbility = ability;
        mGetInfo = getInfo;
        mSetInfo = setInfo;
    }

    public boolean isSupportSubStream() {
        StreamAbility[] ability = readAbility();
        return ability != null && ability[1] != null;
    }

    /** From now on the sub stream counts as unsupported, whatever the device says. */
    public void setNotSupportSubStream() {
        mIsNotSupportSubStream = true;
    }

    public boolean isSupportQualityLevel(int level) {
        StreamAbility[] ability = readAbility();
        if (ability == null) {
            return false;
        }
        switch (level) {
        case 0:
        case 3:
            return ability[0].isComplete();
        case 1:
        case 2:
            return ability[1] != null && ability[1].isComplete();
        default:
            return false;
        }
    }

    /** The resolutions stream 0 (main) or 1 (sub) allows; null when it is not known. */
    public Resolution[] getSupportedResolutions(int streamType) {
        StreamAbility[] ability = readAbility();
        if (ability == null || ability[streamType] == null) {
            return null;
        }
        return ability[streamType].resolutions;
    }

    /**
     * The level whose preset for the profile the stream's settings hold (the level last set for
     * the profile first), 3 when none does, 255 when they cannot be read. Without a sub stream,
     * the main stream is the one played, so it is the one looked at.
     */
    public int getQualityLevel(int streamType, int profile) {
        StreamAbility[] ability = readAbility();
        NET_DVR_COMPRESSIONCFG_V30 cfg = new NET_DVR_COMPRESSIONCFG_V30();
        if (ability == null || mGetInfo.GetCompressInfoImpl(GET_COMMAND, cfg) != 0) {
            return UNKNOWN_LEVEL;
        }
        if (ability[1] == null) {
            streamType = 0;
        }
        int last = mLastLevel[profile];
        if (last >= 0 && streamOf(last) == streamType && matches(ability, cfg, last, profile)) {
            return last;
        }
        for (int level = 0; level <= 2; level++) {
            if (streamOf(level) == streamType && matches(ability, cfg, level, profile)) {
                return level;
            }
        }
        return 3;
    }

    /** Both streams' current settings, or null when the ability or the config cannot be read. */
    public StreamPara getStreamParameter() {
        StreamAbility[] ability = readAbility();
        NET_DVR_COMPRESSIONCFG_V30 cfg = new NET_DVR_COMPRESSIONCFG_V30();
        if (mGetInfo.GetCompressInfoImpl(GET_COMMAND, cfg) != 0 || ability == null) {
            return null;
        }
        return new StreamPara(ability[0], ability[1], cfg.struMainStream, cfg.struSubStream);
    }

    /** Writes both streams of para to the device; returns 0 or the error code. */
    public int setStreamParameter(StreamPara para) {
        NET_DVR_COMPRESSIONCFG_V30 cfg = new NET_DVR_COMPRESSIONCFG_V30();
        int result = mGetInfo.GetCompressInfoImpl(GET_COMMAND, cfg);
        if (result != 0) {
            return result;
        }
        para.write(0, cfg.struMainStream);
        para.write(1, cfg.struSubStream);
        return mSetInfo.SetCompressInfoImpl(SET_COMMAND, cfg);
    }

    /**
     * Writes the preset of level 0, 1 or 2 for the profile into its stream; returns 0 or an error
     * code (-1 when the level cannot be set), also put in ret.
     */
    public int setQualityLevel(int level, int profile, IntValue ret) {
        int result = ERROR;
        if (level >= 0 && level <= 2 && isSupportQualityLevel(level)) {
            StreamAbility[] ability = readAbility();
            NET_DVR_COMPRESSIONCFG_V30 cfg = new NET_DVR_COMPRESSIONCFG_V30();
            result = ability == null ? ERROR : mGetInfo.GetCompressInfoImpl(GET_COMMAND, cfg);
            if (result == 0) {
                int[] preset = preset(ability, level, profile);
                NET_DVR_COMPRESSION_INFO_V30 info = streamOf(level) == 0 ? cfg.struMainStream : cfg.struSubStream;
                info.byResolution = (byte) preset[0];
                info.dwVideoFrameRate = preset[1];
                info.dwVideoBitrate = preset[2];
                result = mSetInfo.SetCompressInfoImpl(SET_COMMAND, cfg);
            }
            if (result == 0) {
                mLastLevel[profile] = level;
            }
        }
        if (ret != null) {
            ret.value = result;
        }
        return result;
    }

    private static int streamOf(int level) {
        return level == 0 ? 0 : 1;
    }

    private static int[] preset(StreamAbility[] ability, int level, int profile) {
        return ability[streamOf(level)].preset(PRESET_WEIGHTS[level][profile]);
    }

    private static boolean matches(StreamAbility[] ability, NET_DVR_COMPRESSIONCFG_V30 cfg, int level, int profile) {
        StreamAbility stream = ability[streamOf(level)];
        if (stream == null || !stream.isComplete()) {
            return false;
        }
        int[] preset = stream.preset(PRESET_WEIGHTS[level][profile]);
        NET_DVR_COMPRESSION_INFO_V30 info = streamOf(level) == 0 ? cfg.struMainStream : cfg.struSubStream;
        return (info.byResolution & 0xff) == preset[0] && info.dwVideoFrameRate == preset[1]
                && info.dwVideoBitrate == preset[2];
    }

    /**
     * Asks the device for the ability XML and reads {main, sub} from it (sub null when there is
     * no sub stream, or after setNotSupportSubStream); null when there is no usable answer.
     */
    private StreamAbility[] readAbility() {
        String xml = mAbility.GetVideoAbilityImpl(GET_COMMAND);
        if (xml == null || xml.trim().length() == 0) {
            return null;
        }
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml.trim()))).getDocumentElement();
            Element main = child(root, "MainStream");
            if (main == null) {
                return null;
            }
            Element sub = mIsNotSupportSubStream ? null : child(root, "SubStream");
            return new StreamAbility[] { new StreamAbility(main), sub == null ? null : new StreamAbility(sub) };
        } catch (Exception e) {
            return null;
        }
    }

    private static Element child(Element parent, String name) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
                return (Element) node;
            }
        }
        return null;
    }
}
