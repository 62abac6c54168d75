/*
 * Narrows a list of camera sizes through a chain of filters and then picks one element by its
 * position in what survives. Filters are registered with addFilter and kept in the picker's list.
 * applyFilters feeds the input to the first filter, and each later filter gets the previous
 * filter's output. An empty result at any stage ends the chain with null. selectSize runs that
 * chain, then takes the element at a percentage of the filtered list's length, and falls back to
 * the caller's default size when nothing is left. List order is kept throughout, so which element
 * a percentage lands on depends on how the caller ordered the input.
 */
package com.renvozo.library.account.camera.library;

import androidx.annotation.Nullable;

import com.renvozo.library.account.util.AccountSdkLog;

import java.util.ArrayList;
import java.util.List;

public class MTCameraSizePicker {
    /**
     * Filters run in applyFilters in the order they were registered, and nothing here removes one
     * once added.
     */
    private List<SizeFilter> filters = new ArrayList();

    /**
     * Keeps sizes whose width divided by height matches one of several target ratios, trying an
     * exact pass and then a near pass for each ratio.
     */
    public static class AspectRatioFilter implements SizeFilter {
        /**
         * Ratios are width over height, tried in the order given; a null array makes filter return
         * an empty list.
         */
        private float[] ratios;

        public AspectRatioFilter(float... ratios) {
            this.ratios = ratios;
        }

        private boolean isWithinTolerance(float ratio, float targetRatio, float tolerance) {
            return Math.abs(ratio - targetRatio) <= tolerance;
        }

        // Returns the sizes matching the first ratio that has any exact match, or else a near match.
        @Override
        public <Size extends MTCamera.Size> List<Size> filter(List<Size> list) {
            // One result list serves every ratio, but a non-empty result returns at once, so each
            // ratio's pass starts with it empty.
            ArrayList arrayList = new ArrayList();
            float[] ratios = this.ratios;
            if (ratios != null) {
                for (float ratio : ratios) {
                    for (Size size : list) {
                        // Tolerance zero demands float equality, so 640x480 matches only a ratio
                        // computed the same way, such as 4f/3f; a typed 1.3333f falls through to
                        // the near pass.
                        if (isWithinTolerance((float) size.width / size.height, ratio, 0.0f)) {
                            arrayList.add(size);
                        }
                    }
                    AccountSdkLog.debug("Filter exact sizes by aspect ratio: " + arrayList);
                    if (arrayList.isEmpty()) {
                        for (Size size : list) {
                            // Near pass: with ratios {4/3, 16/9} and only 1280x720 and 1920x1080
                            // offered, neither size is within 0.05 of 1.333 (both are about
                            // 1.778), so the loop moves on and returns both under 16/9.
                            if (isWithinTolerance((float) size.width / size.height, ratio, 0.05f)) {
                                arrayList.add(size);
                            }
                        }
                        AccountSdkLog.debug("Filter near sizes by aspect ratio: " + arrayList);
                    }
                    if (!arrayList.isEmpty()) {
                        return arrayList;
                    }
                }
            }
            return arrayList;
        }
    }

    /**
     * Keeps every size near a single ratio, with no separate exact pass.
     */
    public static class ScreenAspectRatioFilter implements SizeFilter {
        private float aspectRatio;

        public ScreenAspectRatioFilter(float aspectRatio) {
            this.aspectRatio = aspectRatio;
        }

        private boolean isAspectRatioClose(float ratio, float targetRatio) {
            // Strict less-than, unlike the inclusive check in AspectRatioFilter, so a ratio
            // exactly 0.05 away is rejected here.
            return Math.abs(ratio - targetRatio) < 0.05f;
        }

        @Override
        public <Size extends MTCamera.Size> List<Size> filter(List<Size> list) {
            ArrayList arrayList = new ArrayList();
            for (Size size : list) {
                if (isAspectRatioClose((float) size.width / size.height, this.aspectRatio)) {
                    arrayList.add(size);
                }
            }
            return arrayList;
        }
    }

    public static class PixelsFilter implements SizeFilter {
        private int atLeast;
        private int pixelLimit;

        @Override
        public <Size extends MTCamera.Size> List<Size> filter(List<Size> list) {
            ArrayList arrayList = new ArrayList();
            for (Size size : list) {
                // A zero flag keeps sizes whose int area width*height is at least pixelLimit; any
                // other value keeps those at or below it.
                if (this.atLeast == 0) {
                    if (size.width * size.height >= this.pixelLimit) {
                        arrayList.add(size);
                    }
                } else if (size.width * size.height <= this.pixelLimit) {
                    arrayList.add(size);
                }
            }
            return arrayList;
        }
    }

    public static class ScreenSizeLimitFilter implements SizeFilter {
        private int minHeight;
        private int minWidth;
        private int useMaxLimit;

        @Override
        public <Size extends MTCamera.Size> List<Size> filter(List<Size> list) {
            ArrayList arrayList = new ArrayList();
            for (Size size : list) {
                // Zero keeps sizes at least as large as the bounds in both dimensions; non-zero
                // keeps sizes no larger in both, and a size that passes in only one dimension is
                // dropped.
                if (this.useMaxLimit == 0) {
                    if (size.width >= this.minWidth && size.height >= this.minHeight) {
                        arrayList.add(size);
                    }
                } else if (size.width <= this.minWidth && size.height <= this.minHeight) {
                    arrayList.add(size);
                }
            }
            return arrayList;
        }
    }

    public static class SizeLimitFilter implements SizeFilter {
        private int maxHeight;
        private int maxWidth;
        private int useMaxLimit;

        public SizeLimitFilter(int maxHeight, int maxWidth, int useMaxLimit) {
            this.maxHeight = maxHeight;
            this.maxWidth = maxWidth;
            this.useMaxLimit = useMaxLimit;
        }

        @Override
        public <Size extends MTCamera.Size> List<Size> filter(List<Size> list) {
            ArrayList arrayList = new ArrayList();
            for (Size size : list) {
                // With useMaxLimit 0 the bounds act as minimums: for width 1280 and height 720,
                // 1920x1080 is kept and 640x480 dropped; any other value reverses this and keeps
                // 640x480.
                if (this.useMaxLimit == 0) {
                    if (size.width >= this.maxWidth && size.height >= this.maxHeight) {
                        arrayList.add(size);
                    }
                } else if (size.width <= this.maxWidth && size.height <= this.maxHeight) {
                    arrayList.add(size);
                }
            }
            return arrayList;
        }
    }

    /**
     * Each implementation here builds and returns a new list and leaves its input untouched; a
     * null or empty return stops applyFilters.
     */
    public interface SizeFilter {
        <Size extends MTCamera.Size> List<Size> filter(List<Size> list);
    }

    // Picks the element at the given percentage (clamped to 0..100) of the list.
    private <Size extends MTCamera.Size> Size selectSizeByPercent(List<Size> list, int percent) {
        // A one-element list needs no index arithmetic, since any percentage picks that element.
        if (list == null || list.isEmpty()) {
            return null;
        }
        if (list.size() == 1) {
            return list.get(0);
        }
        int size = list.size();
        // Out-of-range percentages are clamped, so -10 picks the first element and 150 the last.
        if (percent <= 100) {
            if (percent < 0) {
                percent = 0;
            }
        } else {
            percent = 100;
        }
        int index = 0;
        if (percent != 0) {
            // The index is ceil(size*percent/100)-1. With 5 sizes, 50 gives ceil(2.5)-1 = 2, 100
            // gives 4, and 1 gives ceil(0.05)-1 = 0. Percent 0 is handled before this because the
            // formula would yield -1.
            index = ((int) Math.ceil((size * percent) / 100.0f)) - 1;
        }
        return list.get(index);
    }

    public void addFilter(SizeFilter sizeFilter) {
        // Duplicates are accepted, and the same filter then runs twice.
        this.filters.add(sizeFilter);
    }

    @Nullable
    public <Size extends MTCamera.Size> List<Size> applyFilters(List<Size> list) {
        // Null, never an empty list, is what signals that no size is usable, so callers must check
        // for it.
        if (list == null || list.isEmpty()) {
            return null;
        }
        for (int i = 0; i < this.filters.size(); i++) {
            // Each filter sees only the survivors of the filters before it.
            list = this.filters.get(i).filter(list);
            if (list == null || list.isEmpty()) {
                return null;
            }
        }
        return list;
    }

    @Nullable
    public <Size extends MTCamera.Size> Size selectSize(List<Size> list, int percent, @Nullable Size size) {
        List<Size> applyFilters = applyFilters(list);
        if (applyFilters == null || applyFilters.isEmpty()) {
            // The fallback may itself be null; it is returned when the input is null or empty or
            // when the filters removed every size.
            return size;
        }
        Size selected = selectSizeByPercent(applyFilters, percent);
        return selected != null ? selected : size;
    }
}
