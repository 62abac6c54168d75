// Stand-in for the native MTEE render engine's ImageData object: the values set on it are kept (see
// MTEENativeData).
package com.renvozo.mtee.data;

public class MTEEImageData extends MTEENativeData {
}
