/*
 * Builds per-track sample tables from a parsed movie atom tree. A pre-order walk records the movie
 * timescale, the media timescale and the latest edit list in a shared cache, and at each
 * sample-table atom it gathers the child tables. Sample file offsets and sizes are computed first
 * from the chunk offsets, the sample-to-chunk runs and the sample sizes. Timestamps and sync flags
 * are then expanded from the decoding-time, composition-offset and sync tables and adjusted by the
 * edit list. The order matters because the edit-list step reads and replaces the offsets and sizes
 * that the first step stored.
 */
package com.renvozo.lib.videocache3.mp4;

import com.renvozo.lib.videocache3.mp4.atom.Atom;
import com.renvozo.lib.videocache3.mp4.atom.CttsAtom;
import com.renvozo.lib.videocache3.mp4.atom.ElstAtom;
import com.renvozo.lib.videocache3.mp4.atom.MdhdAtom;
import com.renvozo.lib.videocache3.mp4.atom.MvhdAtom;
import com.renvozo.lib.videocache3.mp4.atom.SampleSizeAtom;
import com.renvozo.lib.videocache3.mp4.atom.StblAtom;
import com.renvozo.lib.videocache3.mp4.atom.StcoAtom;
import com.renvozo.lib.videocache3.mp4.atom.StscAtom;
import com.renvozo.lib.videocache3.mp4.atom.StsdAtom;
import com.renvozo.lib.videocache3.mp4.atom.StssAtom;
import com.renvozo.lib.videocache3.mp4.atom.StszAtom;
import com.renvozo.lib.videocache3.mp4.atom.SttsAtom;
import com.renvozo.lib.videocache3.mp4.atom.TrackAtom;
import com.renvozo.lib.videocache3.util.Util;

import java.util.Arrays;
import java.util.List;

public class TrackSampleTable {
    //sample的数量
    public int sampleCount;
    /**
     * Handler code from the sample description; parse picks the result slot from it, and
     * populateSamples treats the audio value specially.
     */
    private int handlerType;
    //sample在文件中的offset
    public long[] sampleOffsets;
    //sample的size
    public long[] sampleSizes;
    //每个sample的时间(dts+cts)
    public long[] timestamps;
    //每个sample是否是同步帧
    public int[] syncSamples;
    //movie timescale
    private int movieTimescale;
    //track timescale
    private int mediaTimescale;

    /**
     * State shared across the whole recursive walk; each value is overwritten whenever a matching
     * atom is met, so a sample-table atom sees whatever was recorded last before it in pre-order.
     */
    private static class AtomParserCache {
        int movieTimescale;
        int mediaTimescale;
        ElstAtom elstAtom;
    }

    public TrackSampleTable(int handlerType) {
        this.handlerType = handlerType;
    }

    /**
     * Accepts the edit only if start falls between the first timestamp and the one at index 4, and
     * end falls after the one at index length minus 4 without passing duration, both indices
     * bounded by Util.constrainValue to 0 and length minus 1. With 10 timestamps the indices are 4
     * and 6; an empty array throws on timestamps[0].
     */
    private static boolean isEditRangeValid(long[] timestamps, long duration, long start,
            long end) {
        int startTimesIndex = Util.constrainValue(4, 0, timestamps.length - 1);
        int endTimesIndex = Util.constrainValue(timestamps.length - 4, 0,
                timestamps.length - 1);
        return timestamps[0] <= start && start < timestamps[startTimesIndex]
                && timestamps[endTimesIndex] < end && end <= duration;
    }

    /**
     * 解析moov，获取视频track和音频track的TrackSampleTable
     *
     * @return TrackSampleTable[2]
     **/

    public static TrackSampleTable[] parse(Atom atom) {
        // Slot 0 receives the video table and slot 1 the audio table, and a slot stays null when
        // no such track is met. Any exception during the walk, including index errors from
        // inconsistent tables, is printed and makes the whole result null.
        try {
            TrackSampleTable[] list = new TrackSampleTable[2];
            collectTables(list, atom, new AtomParserCache());
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void collectTables(TrackSampleTable[] tables, Atom atom, AtomParserCache cache) {
        if (atom instanceof MvhdAtom) {
            cache.movieTimescale = ((MvhdAtom) atom).timescale;
        }

        if (atom instanceof MdhdAtom) {
            cache.mediaTimescale = ((MdhdAtom) atom).timescale;
        }

        if (atom instanceof ElstAtom) {
            cache.elstAtom = (ElstAtom) atom;
        }

        // Clearing at each track atom keeps one track's edit list from reaching a later track that
        // has none; the edit list must be visited inside the track before its sample table.
        if (atom instanceof TrackAtom) {
            cache.elstAtom = null;
        }

        if (atom instanceof StblAtom) {
            ElstAtom elstAtom = cache.elstAtom;
            List<Atom> children = atom.getChildren();
            // Returning here, as with the handler check below, also skips recursing into this
            // atom's children.
            if (children == null || children.isEmpty()) {
                return;
            }

            StsdAtom stsd = null;
            StcoAtom stco = null;
            StscAtom stsc = null;
            SampleSizeAtom stsz = null;

            SttsAtom stts = null;
            StssAtom stss = null;
            CttsAtom ctts = null;
            // If a kind of child appears more than once, the last one wins.
            for (Atom child : children) {
                if (child instanceof StsdAtom) {
                    stsd = (StsdAtom) child;
                }

                if (child instanceof StcoAtom) {
                    stco = (StcoAtom) child;
                }

                if (child instanceof StscAtom) {
                    stsc = (StscAtom) child;
                }

                if (child instanceof SampleSizeAtom) {
                    stsz = (SampleSizeAtom) child;
                }

                if (child instanceof SttsAtom) {
                    stts = (SttsAtom) child;
                }

                if (child instanceof StssAtom) {
                    stss = (StssAtom) child;
                }

                if (child instanceof CttsAtom) {
                    ctts = (CttsAtom) child;
                }
            }

            TrackSampleTable table = null;

            if (stsd != null) {
                int handlerType = stsd.getHandlerType();
                // 只处理视频('vide')和音频('soun')track
                if (handlerType != 1986618469 && handlerType != 1936684398) {
                    return;
                }
                table = new TrackSampleTable(handlerType);
                // A later sample table with the same handler type overwrites the earlier one in
                // its slot.
                int index = handlerType == 1986618469 ? 0 : 1;
                tables[index] = table;
            }

            // Requiring stsd guarantees table is non-null; offsets must be built before
            // populateSamples, whose edit-list path copies them.
            if (stsd != null && stco != null && stsc != null && stsz != null) {
                buildSampleOffsets(table, stco, stsc, stsz);
            }

            if (stsz != null && stsd != null && stts != null) {
                populateSamples(table, stsz.getSampleCount(), stts, stss, ctts, elstAtom, cache.movieTimescale,
                        cache.mediaTimescale);
            }
        }

        List<Atom> children = atom.getChildren();
        if (children != null && !children.isEmpty()) {
            for (Atom child : children) {
                collectTables(tables, child, cache);
            }
        }
    }

    /**
     * 计算出所有sample的时间
     **/
    private static void populateSamples(TrackSampleTable table, int count, SttsAtom stts,
            StssAtom stss, CttsAtom ctts, ElstAtom elst, int movieTimeScale, int trackTimeScale) {
        long[] timestamps = new long[count];
        int[] syncs = new int[count];
        CttsAtom.CompositionOffsetItem[] times = (ctts == null) ? null : ctts.getCompositionOffsetItems();
        StssAtom.SyncSampleBox[] syncSet =
                (stss != null) ? stss.getSyncSampleBoxes() : null;
        SttsAtom.TimeToSampleItem[] timestampsItem = stts.getTimeToSampleItems();
        ElstAtom.EditListTableItem[] edits =
                (elst != null) ? elst.editListItems : null;

        // Cursors over the run-length entries: each stts or ctts entry covers sampleCount
        // consecutive samples, and each remaining counter holds how many more samples the current
        // entry applies to.
        int timeIndex = 0;
        int remainingCttsSamples = 0;
        int syncIndex = 0;
        int sttsIndex = 0;
        int remainingSttsSamples = 0;

        long timestampTimeUnits = 0;
        int sttsDuration = 0;
        long cttsVal = 0;
        for (int i = 0; i < count; i++) {
            if (ctts != null) {
                if (timeIndex < times.length && remainingCttsSamples == 0) {
                    CttsAtom.CompositionOffsetItem offset = times[timeIndex];
                    remainingCttsSamples = offset.sampleCount;
                    cttsVal = offset.sampleOffset;
                    ++timeIndex;
                }
                --remainingCttsSamples;
            }
            // After the last stts entry, remainingSttsSamples goes negative and sttsDuration keeps
            // the last delta, so any extra samples reuse it; cttsVal likewise keeps the last
            // offset once the ctts entries run out.
            if (sttsIndex < timestampsItem.length) {
                if (remainingSttsSamples == 0) {
                    SttsAtom.TimeToSampleItem timeToSampleItem = timestampsItem[sttsIndex];
                    remainingSttsSamples = timeToSampleItem.sampleCount;
                    sttsDuration = timeToSampleItem.sampleDelta;
                    sttsIndex++;
                }
            }
            --remainingSttsSamples;
            // Decoding time plus composition offset: one stts entry of 3 samples with delta 512
            // and no ctts gives 0, 512, 1024, and timestampTimeUnits ends at 1536.
            timestamps[i] = timestampTimeUnits + cttsVal;
            syncs[i] = stss == null ? 1 : 0;
            // Sync sample numbers are 1-based and matched in one forward pass, so they must be
            // ascending; without stss every sample counts as sync.
            if (syncSet != null && syncIndex < syncSet.length
                    && i + 1 == syncSet[syncIndex].sampleNumber) {
                syncIndex++;
                syncs[i] = 1;
            }
            timestampTimeUnits += sttsDuration;
        }

        // Duration in track units is the end of the last decoding interval plus the last
        // composition offset.
        long duration = timestampTimeUnits + cttsVal;
        boolean timestampsScaled = false;
        // Without an edit list, every timestamp is rescaled by 1,000,000 over the track timescale;
        // with a timescale of 44100, the value 44100 becomes 1,000,000.
        if (edits == null) {
            Util.scaleLargeTimestampsInPlace(timestamps, 1_000_000L, trackTimeScale);
            timestampsScaled = true;
        }
        // For a single edit on an audio track, the end is mediaTime plus the segment duration
        // converted from the movie to the track timescale; if that range spans nearly all samples,
        // the edit is ignored and the plain rescale is used.
        if (timestampsScaled == false && edits.length == 1 && table.getHandlerType()
                == 1936684398) {
            long editDuration = edits[0].segmentDuration;
            long editMediaTime = edits[0].mediaTime;
            long editStartTime = editMediaTime;
            long editEndTime = editStartTime +
                    Util.scaleLargeTimestamp(editDuration, trackTimeScale, movieTimeScale);
            if (isEditRangeValid(timestamps, duration, editStartTime, editEndTime)) {
                Util.scaleLargeTimestampsInPlace(timestamps, 1_000_000, trackTimeScale);
                timestampsScaled = true;
            }
        }

        // A single edit with zero segment duration only shifts: each timestamp moves back by
        // mediaTime before rescaling, so samples before mediaTime get negative times.
        if (timestampsScaled == false && edits.length == 1 && edits[0].segmentDuration == 0) {
            long editMediaTime = edits[0].mediaTime;
            for (int i = 0; i < count; i++) {
                timestamps[i] = Util.scaleLargeTimestamp(timestamps[i] - editMediaTime, 1_000_000, trackTimeScale);
            }
            timestampsScaled = true;
        }

        // General case: each edit selects a range of the original samples and appends it to new
        // arrays, with times laid out on the movie timeline; audio passes true as the clipping
        // flag to the end search.
        if (timestampsScaled == false) {
            boolean omitClippedSample = table.getHandlerType() == 1936684398;
            int nextSampleIndex = 0;
            long pts = 0;
            long[] originalTimestamps = timestamps;
            int[] originalSyncs = syncs;
            long[] originalOffsets = table.sampleOffsets;
            long[] originalSizes = table.sampleSizes;
            timestamps = new long[0];
            syncs = new int[0];
            long[] editedOffsets = new long[0];
            long[] editedSizes = new long[0];
            for (int i = 0; i < edits.length; i++) {
                long mediaTime = edits[i].mediaTime;
                // A mediaTime of -1 marks an empty edit, which adds no samples but still advances
                // pts by its segment duration.
                if (mediaTime != -1) {
                    long duration1 = Util.scaleLargeTimestamp(edits[i].segmentDuration,
                            trackTimeScale, movieTimeScale);
                    int startIndex =
                            Util.binarySearchFloor(originalTimestamps, mediaTime, true,
                                    true);
                    int endIndex =
                            Util.binarySearchCeil(
                                    originalTimestamps, duration1 + mediaTime,
                                    omitClippedSample, false);
                    // 跳过开头的非同步帧
                    while (startIndex < endIndex && originalSyncs[startIndex] == 0) {
                        startIndex++;
                    }
                    // The arrays grow by copying once per edit; editedCount is the number of
                    // samples kept so far plus this edit's range, and an empty or inverted range
                    // adds nothing.
                    int editedCount = nextSampleIndex + Math.max(0, endIndex - startIndex);
                    timestamps = Arrays.copyOf(timestamps, editedCount);
                    syncs = Arrays.copyOf(syncs, editedCount);
                    editedOffsets = Arrays.copyOf(editedOffsets, editedCount);
                    editedSizes = Arrays.copyOf(editedSizes, editedCount);
                    for (int j = startIndex; j < endIndex; j++) {
                        // Time is the edit's start on the movie timeline plus the sample's
                        // distance past mediaTime, each part rescaled with its own timescale. With
                        // movie timescale 1000, pts 2000 gives 2,000,000, and track timescale
                        // 90000 with a sample 9000 units past mediaTime adds 100,000, for
                        // 2,100,000. Samples before mediaTime clamp to the edit start.
                        timestamps[nextSampleIndex] = Util.scaleLargeTimestamp(pts, 1_000_000, movieTimeScale)
                                + Util.scaleLargeTimestamp(Math.max(0, originalTimestamps[j] - mediaTime),
                                1_000_000, trackTimeScale);
                        syncs[nextSampleIndex] = originalSyncs[j];
                        if (originalOffsets != null) {
                            editedOffsets[nextSampleIndex] = originalOffsets[j];
                            editedSizes[nextSampleIndex] = originalSizes[j];
                        }
                        nextSampleIndex++;
                    }
                }
                pts += edits[i].segmentDuration;
            }
            // Offsets, sizes and count are replaced only when buildSampleOffsets ran; otherwise
            // sampleCount keeps its earlier value while the timestamps hold the edited list.
            if (originalOffsets != null) {
                table.setSampleCount(nextSampleIndex);
                table.setSampleOffsets(editedOffsets);
                table.setSampleSizes(editedSizes);
            }
        }
        table.setMovieTimescale(movieTimeScale);
        table.setMediaTimescale(trackTimeScale);
        table.setTimestamps(timestamps);
        table.setSyncSamples(syncs);
    }

    /**
     * 计算出所有sample的偏移
     **/
    private static void buildSampleOffsets(TrackSampleTable table, StcoAtom stco, StscAtom stsc,
            SampleSizeAtom stsz) {
        StscAtom.SampleToChunkItem[] samplePerChunkItemArray = stsc.getSampleToChunkItems();
        StcoAtom.ChunkOffsetItem[] chunkOffsetItemArray = stco.getChunkOffsetItems();
        StszAtom.SampleSizeItem[] sampleSizeTableArray = stsz.getSampleSizeItems();

        int chunkTotal = chunkOffsetItemArray.length;
        int sampleCount = stsz.getSampleCount();
        int sampleSizeFixed = stsz.getSampleSize();
        int sampleTotal = 0;
        long[] sampleOffsets = new long[sampleCount];
        long[] sampleSizes = new long[sampleCount];
        // Each stsc run covers chunks from its 1-based firstChunk up to the next run's firstChunk,
        // and the last run extends through chunkTotal. Runs (1,2) and (3,1) over 4 chunks give 2
        // samples in each of chunks 1 and 2 and 1 sample in each of chunks 3 and 4, so 6 samples
        // in all.
        for (int i = 0; i < samplePerChunkItemArray.length; i++) {
            int sampleChunkIndex = i < samplePerChunkItemArray.length - 1
                    ? samplePerChunkItemArray[i + 1].firstChunk : chunkTotal + 1;
            int j = samplePerChunkItemArray[i].firstChunk;
            int samplePerChunk = samplePerChunkItemArray[i].samplesPerChunk;
            for (; j < sampleChunkIndex; j++) {
                // Chunk j is read at index j - 1, and samples inside a chunk sit back to back from
                // the chunk offset: a chunk at 1000 with sizes 100 and 200 yields offsets 1000 and
                // 1100.
                long fileOffset = chunkOffsetItemArray[j - 1].offset;
                for (int k = 0; k < samplePerChunk; k++, ++sampleTotal) {
                    sampleOffsets[sampleTotal] = fileOffset;
                    // A nonzero fixed size in stsz applies to every sample; otherwise the size
                    // comes from the per-sample table.
                    sampleSizes[sampleTotal] =
                            (sampleSizeFixed != 0) ? sampleSizeFixed : sampleSizeTableArray[sampleTotal].size;
                    fileOffset += sampleSizes[sampleTotal];
                }
            }
        }

        // The count comes from stsz, not from the samples placed: if the runs cover fewer samples
        // the remaining entries stay 0, and if they cover more an index error is thrown and parse
        // catches it.
        table.setSampleCount(sampleCount);
        table.setSampleOffsets(sampleOffsets);
        table.setSampleSizes(sampleSizes);
    }

    public int getHandlerType() {
        return handlerType;
    }

    /**
     * These setters are package-private, so only code in this package fills in the table.
     */
    void setSyncSamples(int[] syncSamples) {
        this.syncSamples = syncSamples;
    }

    void setMovieTimescale(int movieTimescale) {
        this.movieTimescale = movieTimescale;
    }

    void setSampleOffsets(long[] sampleOffsets) {
        this.sampleOffsets = sampleOffsets;
    }

    void setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
    }

    void setSampleSizes(long[] sampleSizes) {
        this.sampleSizes = sampleSizes;
    }

    void setMediaTimescale(int mediaTimescale) {
        this.mediaTimescale = mediaTimescale;
    }

    void setTimestamps(long[] timestamps) {
        this.timestamps = timestamps;
    }
}
