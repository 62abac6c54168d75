package com.renvozo.library.media.renderarch.util;

/**
 * An action done on each element of a list in turn.
 */
public interface ArrayActionIterator {
    void onAction(Object element);
}
