/*
 * One lazily created instance is shared through getInstance and keeps no state between calls, so
 * each convertVideo call owns its own extractor and muxer. Both are released in the finally block
 * whether or not the copy succeeded.
 */
package com.e510.libutils.utils.videocompressor;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.e510.libutils.utils.LogUtil;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Prepares a picked video for upload: its video and audio tracks are written into dest as an
 * MP4 (MediaExtractor to MediaMuxer), without the metadata and other tracks. The samples are
 * copied as they are, not re-encoded.
 */
public class MediaController {

    private static final String TAG = LogUtil.makeLogTag(MediaController.class);
    private static final int BUFFER_SIZE = 1024 * 1024;
    private static MediaController instance;

    public static synchronized MediaController getInstance() {
        if (instance == null) {
            instance = new MediaController();
        }
        return instance;
    }

    /**
     * False when the source cannot be read or written as MP4; dest is then not to be used.
     */
    public boolean convertVideo(String path, File dest) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(path);
            // The muxer is created before any track is inspected, and creating it opens dest for
            // writing.
            muxer = new MediaMuxer(dest.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            int[] targets = new int[trackCount];
            boolean hasVideo = false;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // -1 marks a track that is not selected; only selected tracks yield samples, so
                // the copy loop never looks up a -1 entry.
                targets[i] = -1;
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    targets[i] = muxer.addTrack(format);
                    hasVideo |= mime.startsWith("video/");
                }
            }
            // Audio alone is rejected, and the muxer is released without ever being started.
            if (!hasVideo) {
                return false;
            }
            muxer.start();
            // Each sample is read whole into this 1 MiB buffer at offset 0 and written out before
            // the next read reuses it.
            ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                info.size = extractor.readSampleData(buffer, 0);
                if (info.size < 0) {
                    break;
                }
                info.offset = 0;
                info.presentationTimeUs = extractor.getSampleTime();
                // Only the sync flag is carried over, mapped to the muxer's key-frame flag.
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                // Maps the extractor's track index to the index addTrack returned: with video at
                // 0, metadata at 1 and audio at 2, targets is {0, -1, 1}.
                muxer.writeSampleData(targets[extractor.getSampleTrackIndex()], buffer, info);
                extractor.advance();
            }
            muxer.stop();
            return true;
        } catch (Exception e) {
            LogUtil.logE(TAG, "convertVideo: " + path, e);
            return false;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception e) {
                    LogUtil.logE(TAG, "convertVideo: release", e);
                }
            }
        }
    }
}
