package com.renvozo.vchatbeauty.widget.seekbar;

// The settings of a BubbleSeekBar as BubbleSeekBar.getConfigBuilder() copies them out.
public class BubbleConfigBuilder {
    final BubbleSeekBar seekBar;
    public float min;
    public float max;
    public float progress;
    public boolean floatType;
    public int trackSize;
    public int secondTrackSize;
    public int thumbRadius;
    public int thumbRadiusOnDragging;
    public int trackColor;
    public int secondTrackColor;
    public int thumbColor;
    public int sectionCount;
    public boolean showSectionMark;
    public boolean autoAdjustSectionMark;
    public boolean showProgressInFloat;
    public boolean touchToSeek;
    public boolean seekBySection;

    BubbleConfigBuilder(BubbleSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
