package com.renvozo.library.media.renderarch.image;

/**
 * The still-image side of a render hub, as the external-camera source controller holds it; its
 * callers call none of its members.
 */
public class MTImageManager {
}
